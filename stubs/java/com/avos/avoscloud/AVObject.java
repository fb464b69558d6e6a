// Local stand-in for the cloud SDK: one object of a backend class, read from or saved to the local store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every query hands back new instances, and equality is identity: two reads of one stored object are
 * two objects that callers compare by getObjectId().
 */
public class AVObject {
	static final List<String> BUILT_IN = Arrays.asList("objectId", "createdAt", "updatedAt");

	/** A stored reference to another object. */
	static final class Pointer {
		final String className;
		final String objectId;

		Pointer(String className, String objectId) {
			this.className = className;
			this.objectId = objectId;
		}
	}

	private final String className;
	String objectId;
	Date createdAt;
	Date updatedAt;
	/** Values as callers read them: AVObject for a pointer, ArrayList for an array, HashMap for a JSON object. */
	final Map<String, Object> data = Collections.synchronizedMap(new HashMap<String, Object>());

	public AVObject(String className) {
		this.className = className;
	}

	/** A reference to a stored object, with no fields read. */
	public static AVObject createWithoutData(String className, String objectId) {
		AVObject object = newInstance(className);
		object.objectId = objectId;
		return object;
	}

	static AVObject newInstance(String className) {
		return "_User".equals(className) ? new AVUser() : new AVObject(className);
	}

	public String getClassName() {
		return className;
	}

	public String getObjectId() {
		return objectId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	/** Pointer JSON, alone or in a JSONArray or JSONObject, is kept as AVObjects; null is a value. */
	public void put(String key, Object value) {
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number) {
			value = toClient(toStored(value), null);
		}
		data.put(key, value);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value instanceof String ? (String) value : null;
	}

	public int getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public Date getDate(String key) {
		Object value = data.get(key);
		return value instanceof Date ? (Date) value : null;
	}

	public AVObject getAVObject(String key) {
		Object value = data.get(key);
		return value instanceof AVObject ? (AVObject) value : null;
	}

	public AVUser getAVUser(String key) {
		Object value = data.get(key);
		return value instanceof AVUser ? (AVUser) value : null;
	}

	public JSONArray getJSONArray(String key) {
		Object value = data.get(key);
		return value instanceof List ? (JSONArray) toJson(value) : null;
	}

	public void save() throws AVException {
		saveNow();
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		saveNow();
		if (callback != null) {
			AVOSCloud.post(new Runnable() {
				public void run() {
					callback.done(null);
				}
			});
		}
	}

	/** Stores this object's fields (an unsaved object it points to is saved first) and sets its id and dates. */
	void saveNow() {
		synchronized (AVOSCloud.store) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			synchronized (data) {
				for (Map.Entry<String, Object> entry : data.entrySet()) {
					row.put(entry.getKey(), toStored(entry.getValue()));
				}
			}
			Date now = AVOSCloud.now();
			if (objectId == null) {
				objectId = AVOSCloud.newObjectId();
			}
			if (createdAt == null) {
				Map<String, Object> stored = AVOSCloud.row(className, objectId);
				createdAt = stored != null && stored.get("createdAt") instanceof Date ? (Date) stored.get("createdAt") : now;
			}
			updatedAt = now;
			row.put("objectId", objectId);
			row.put("createdAt", createdAt);
			row.put("updatedAt", updatedAt);
			AVOSCloud.saveRow(className, row);
		}
	}

	/** A caller's or a JSON file's value in stored form (see AVOSCloud.store). */
	static Object toStored(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		} else if (value instanceof AVObject) {
			AVObject object = (AVObject) value;
			if (object.objectId == null) {
				object.saveNow();
			}
			return new Pointer(object.className, object.objectId);
		} else if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			String type = json.optString("__type");
			if ("Pointer".equals(type)) {
				return new Pointer(json.optString("className"), json.optString("objectId"));
			} else if ("Date".equals(type)) {
				return AVOSCloud.parseDate(json.optString("iso"));
			}
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toStored(json.opt(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray json = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < json.length(); i++) {
				list.add(toStored(json.opt(i)));
			}
			return list;
		} else if (value instanceof Collection) {
			List<Object> list = new ArrayList<Object>();
			for (Object element : (Collection<?>) value) {
				list.add(toStored(element));
			}
			return list;
		} else if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
			}
			return map;
		} else if (value instanceof Date) {
			return new Date(((Date) value).getTime());
		} else if (value instanceof Long || value instanceof Short || value instanceof Byte) {
			long number = ((Number) value).longValue();
			return number == (int) number ? Integer.valueOf((int) number) : value;
		} else if (value instanceof Float) {
			return Double.valueOf(((Float) value).doubleValue());
		}
		return value;
	}

	/**
	 * A stored value as callers read it. A pointer whose path is in include (a tree of field names) is read
	 * from the store; any other pointer is an object with only its objectId.
	 */
	static Object toClient(Object value, Map<String, Object> include) {
		if (value instanceof Pointer) {
			Pointer pointer = (Pointer) value;
			Map<String, Object> row = include == null ? null : AVOSCloud.row(pointer.className, pointer.objectId);
			return row == null ? createWithoutData(pointer.className, pointer.objectId) : fromRow(pointer.className, row, include);
		} else if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object element : (List<?>) value) {
				list.add(toClient(element, include));
			}
			return list;
		} else if (value instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put((String) entry.getKey(), toClient(entry.getValue(), null));
			}
			return map;
		} else if (value instanceof Date) {
			return new Date(((Date) value).getTime());
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	static AVObject fromRow(String className, Map<String, Object> row, Map<String, Object> include) {
		AVObject object = newInstance(className);
		object.objectId = (String) row.get("objectId");
		object.createdAt = (Date) toClient(row.get("createdAt"), null);
		object.updatedAt = (Date) toClient(row.get("updatedAt"), null);
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			if (!BUILT_IN.contains(entry.getKey())) {
				Map<String, Object> subInclude = include == null ? null : (Map<String, Object>) include.get(entry.getKey());
				object.data.put(entry.getKey(), toClient(entry.getValue(), subInclude));
			}
		}
		return object;
	}

	/** A caller's value as JSON, pointers and dates in the backend's JSON form. */
	static Object toJson(Object value) {
		try {
			if (value == null) {
				return JSONObject.NULL;
			} else if (value instanceof AVObject) {
				AVObject object = (AVObject) value;
				return new JSONObject().put("__type", "Pointer").put("className", object.className).put("objectId", object.objectId);
			} else if (value instanceof Date) {
				return new JSONObject().put("__type", "Date").put("iso", AVOSCloud.formatDate((Date) value));
			} else if (value instanceof List) {
				JSONArray array = new JSONArray();
				for (Object element : (List<?>) value) {
					array.put(toJson(element));
				}
				return array;
			} else if (value instanceof Map) {
				JSONObject json = new JSONObject();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
				}
				return json;
			}
			return value;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
