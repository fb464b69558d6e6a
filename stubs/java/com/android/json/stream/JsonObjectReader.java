// Local stand-in for the JSON stream reader library: fills an object's public fields from a JSON object, by name.
package com.android.json.stream;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

import android.util.JsonToken;

public class JsonObjectReader {
	private static final Object SKIP = new Object();
	private final JsonReader reader;

	public JsonObjectReader(JsonReader reader) {
		this.reader = reader;
	}

	/**
	 * Sets each public field of target whose name is a key of the JSON object: text, whole and decimal
	 * numbers, booleans, and nested objects into fields of a class with a no-argument constructor. Where a
	 * subclass hides a field, the subclass's field is set. Other keys, arrays, nulls and values that do not
	 * fit the field's type are skipped.
	 */
	public void readObject(Object target) throws IOException {
		readInto(reader.reader, target);
	}

	private static void readInto(android.util.JsonReader in, Object target) throws IOException {
		if (in.peek() != JsonToken.BEGIN_OBJECT) {
			in.skipValue();
			return;
		}
		in.beginObject();
		while (in.hasNext()) {
			Field field = publicField(target.getClass(), in.nextName());
			if (field == null) {
				in.skipValue();
				continue;
			}
			Object value = readValue(in, field.getType());
			if (value == SKIP) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(target, value);
			} catch (IllegalAccessException e) {
				// a field that cannot be set stays as it was
			}
		}
		in.endObject();
	}

	private static Field publicField(Class<?> type, String name) {
		try {
			Field field = type.getField(name);
			int modifiers = field.getModifiers();
			return Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) ? null : field;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/** Reads the next value as the type, or skips it and returns SKIP. */
	private static Object readValue(android.util.JsonReader in, Class<?> type) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.BEGIN_OBJECT) {
			Object bean = newBean(type);
			if (bean != null) {
				readInto(in, bean);
				return bean;
			}
		} else if (token == JsonToken.STRING || token == JsonToken.NUMBER || token == JsonToken.BOOLEAN) {
			String text = token == JsonToken.BOOLEAN ? String.valueOf(in.nextBoolean()) : in.nextString();
			try {
				if (type == String.class) {
					return text;
				} else if (type == int.class || type == Integer.class) {
					return new BigDecimal(text).intValueExact();
				} else if (type == long.class || type == Long.class) {
					return new BigDecimal(text).longValueExact();
				} else if (type == double.class || type == Double.class) {
					return Double.parseDouble(text);
				} else if ((type == boolean.class || type == Boolean.class) && token != JsonToken.NUMBER
						&& (text.equals("true") || text.equals("false"))) {
					return Boolean.valueOf(text);
				}
			} catch (NumberFormatException e) {
				// not a number: skipped
			} catch (ArithmeticException e) {
				// not a whole number, or out of range: skipped
			}
			return SKIP;
		}
		in.skipValue();
		return SKIP;
	}

	/** A new instance of a plain class with a no-argument constructor, or null for any other type. */
	private static Object newBean(Class<?> type) {
		if (type.isPrimitive() || type.isArray() || type.isInterface() || type.isEnum()
				|| Modifier.isAbstract(type.getModifiers()) || type.getName().startsWith("java.")
				|| type.getName().startsWith("android.")) {
			return null;
		}
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
