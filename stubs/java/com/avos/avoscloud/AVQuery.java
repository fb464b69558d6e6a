// Local stand-in for the cloud SDK: a query over the local store that filters, sorts, includes, skips and limits.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The query runs at once, in memory, whatever thread calls find or count; its callback is posted to the
 * main looper. Every result is a new object.
 */
public class AVQuery<T extends AVObject> {
	/** There is no cache here: every policy reads the store once and calls back once. */
	public enum CachePolicy {
		NETWORK_ONLY, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
	}

	private final String className;
	/** Conditions as { operator, key, value }. */
	private final List<Object[]> conditions = new ArrayList<Object[]>();
	/** Sort keys, a leading "-" for descending. */
	private final List<String> order = new ArrayList<String>();
	private final List<String> includes = new ArrayList<String>();
	private int limit = 100;
	private int skip = 0;

	public AVQuery(String className) {
		this.className = className;
	}

	public static <T extends AVObject> AVQuery<T> getQuery(String className) {
		return new AVQuery<T>(className);
	}

	private AVQuery<T> where(String operator, String key, Object value) {
		conditions.add(new Object[] { operator, key, value });
		return this;
	}

	/** The field equals the value (a pointer equals an AVObject of its class and id; an array equals any element). */
	public AVQuery<T> whereEqualTo(String key, Object value) {
		return where("eq", key, value);
	}

	/** The opposite of whereEqualTo: objects without the field match. */
	public AVQuery<T> whereNotEqualTo(String key, Object value) {
		return where("ne", key, value);
	}

	/** The field equals one of the values; an empty collection matches nothing. */
	public AVQuery<T> whereContainedIn(String key, Collection<? extends Object> values) {
		return where("in", key, new ArrayList<Object>(values));
	}

	/** The text field holds the substring, case counting. */
	public AVQuery<T> whereContains(String key, String substring) {
		return where("contains", key, substring);
	}

	/** The text field holds a match of the regular expression; modifiers may hold i, m, s and x. */
	public AVQuery<T> whereMatches(String key, String regex, String modifiers) {
		return where("matches", key, new String[] { regex, modifiers == null ? "" : modifiers });
	}

	public AVQuery<T> whereGreaterThan(String key, Object value) {
		return where("gt", key, value);
	}

	/** The field points, alone or as one element of an array, to an object that the inner query finds. */
	public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
		return where("inQuery", key, query);
	}

	/** Reads the pointers on the path (e.g. "father.from") in full; a path through other values is ignored. */
	public AVQuery<T> include(String key) {
		includes.add(key);
		return this;
	}

	/** Sorts by this key alone, replacing any earlier sort. */
	public AVQuery<T> orderByAscending(String key) {
		order.clear();
		return addAscendingOrder(key);
	}

	/** Sorts by this key alone, replacing any earlier sort. */
	public AVQuery<T> orderByDescending(String key) {
		order.clear();
		return addDescendingOrder(key);
	}

	/** Sorts ties of the earlier keys by this key. */
	public AVQuery<T> addAscendingOrder(String key) {
		order.add(key);
		return this;
	}

	/** Sorts ties of the earlier keys by this key, descending. */
	public AVQuery<T> addDescendingOrder(String key) {
		order.add("-" + key);
		return this;
	}

	public AVQuery<T> limit(int limit) {
		this.limit = limit;
		return this;
	}

	public AVQuery<T> setLimit(int limit) {
		return limit(limit);
	}

	public AVQuery<T> skip(int skip) {
		this.skip = skip;
		return this;
	}

	public AVQuery<T> setSkip(int skip) {
		return skip(skip);
	}

	public AVQuery<T> setCachePolicy(CachePolicy cachePolicy) {
		return this;
	}

	public void findInBackground(final FindCallback<T> callback) {
		List<T> found = null;
		AVException error = null;
		try {
			found = find();
		} catch (RuntimeException e) {
			error = new AVException(className + " query failed: " + e.getMessage(), e);
		}
		final List<T> objects = found;
		final AVException exception = error;
		AVOSCloud.post(new Runnable() {
			public void run() {
				callback.done(objects, exception);
			}
		});
	}

	/** Counts every match; skip and limit do not apply. */
	public void countInBackground(final CountCallback callback) {
		int found = 0;
		AVException error = null;
		try {
			found = matches().size();
		} catch (RuntimeException e) {
			error = new AVException(className + " count failed: " + e.getMessage(), e);
		}
		final int count = found;
		final AVException exception = error;
		AVOSCloud.post(new Runnable() {
			public void run() {
				callback.done(count, exception);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private List<T> find() {
		synchronized (AVOSCloud.store) {
			List<Map<String, Object>> rows = matches();
			Collections.sort(rows, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
					for (String key : order) {
						boolean descending = key.startsWith("-");
						String field = descending ? key.substring(1) : key;
						int result = compareValues(lhs.get(field), rhs.get(field));
						if (result != 0) {
							return descending ? -result : result;
						}
					}
					return 0;
				}
			});
			Map<String, Object> includeTree = new LinkedHashMap<String, Object>();
			for (String path : includes) {
				Map<String, Object> node = includeTree;
				for (String key : path.split("\\.")) {
					if (!(node.get(key) instanceof Map)) {
						node.put(key, new LinkedHashMap<String, Object>());
					}
					node = (Map<String, Object>) node.get(key);
				}
			}
			List<T> objects = new ArrayList<T>();
			int end = (int) Math.min(rows.size(), (long) Math.max(skip, 0) + Math.max(limit, 0));
			for (int i = Math.max(skip, 0); i < end; i++) {
				objects.add((T) AVObject.fromRow(className, rows.get(i), includeTree));
			}
			return objects;
		}
	}

	/** The stored rows that meet every condition, in stored order; none without a network. */
	private List<Map<String, Object>> matches() {
		if (!AVOSCloud.connected()) {
			throw new IllegalStateException("no network");
		}
		synchronized (AVOSCloud.store) {
			List<Set<String>> innerIds = new ArrayList<Set<String>>();
			for (Object[] condition : conditions) {
				Set<String> ids = null;
				if ("inQuery".equals(condition[0])) {
					ids = new HashSet<String>();
					for (Map<String, Object> row : ((AVQuery<?>) condition[2]).matches()) {
						ids.add((String) row.get("objectId"));
					}
				}
				innerIds.add(ids);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : AVOSCloud.rows(className)) {
				boolean match = true;
				for (int i = 0; i < conditions.size() && match; i++) {
					match = meets(row.get((String) conditions.get(i)[1]), conditions.get(i), innerIds.get(i));
				}
				if (match) {
					rows.add(row);
				}
			}
			return rows;
		}
	}

	private static boolean meets(Object field, Object[] condition, Set<String> innerIds) {
		String operator = (String) condition[0];
		Object value = condition[2];
		if ("eq".equals(operator)) {
			return equalsValue(field, value);
		} else if ("ne".equals(operator)) {
			return !equalsValue(field, value);
		} else if ("in".equals(operator)) {
			for (Object element : (List<?>) value) {
				if (equalsValue(field, element)) {
					return true;
				}
			}
			return false;
		} else if ("contains".equals(operator)) {
			return field instanceof String && ((String) field).contains((String) value);
		} else if ("matches".equals(operator)) {
			String[] regex = (String[]) value;
			int flags = 0;
			flags |= regex[1].contains("i") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
			flags |= regex[1].contains("m") ? Pattern.MULTILINE : 0;
			flags |= regex[1].contains("s") ? Pattern.DOTALL : 0;
			flags |= regex[1].contains("x") ? Pattern.COMMENTS : 0;
			return field instanceof String && Pattern.compile(regex[0], flags).matcher((String) field).find();
		} else if ("gt".equals(operator)) {
			return field != null && value != null && rank(field) == rank(value) && rank(field) < 5 && compareValues(field, value) > 0;
		} else if ("inQuery".equals(operator)) {
			AVQuery<?> inner = (AVQuery<?>) condition[2];
			List<?> elements = field instanceof List ? (List<?>) field : Collections.singletonList(field);
			for (Object element : elements) {
				if (element instanceof AVObject.Pointer && inner.className.equals(((AVObject.Pointer) element).className)
						&& innerIds.contains(((AVObject.Pointer) element).objectId)) {
					return true;
				}
			}
			return false;
		}
		throw new IllegalStateException(operator);
	}

	/** Whether a stored field equals a caller's value; an array field equals each of its elements. */
	private static boolean equalsValue(Object field, Object value) {
		if (field instanceof List && !(value instanceof Collection)) {
			for (Object element : (List<?>) field) {
				if (equalsValue(element, value)) {
					return true;
				}
			}
			return false;
		}
		if (value instanceof AVObject) {
			AVObject object = (AVObject) value;
			return field instanceof AVObject.Pointer && object.getClassName().equals(((AVObject.Pointer) field).className)
					&& object.objectId != null && object.objectId.equals(((AVObject.Pointer) field).objectId);
		}
		if (field == null || value == null) {
			return field == value;
		}
		return rank(field) == rank(value) && (rank(field) < 5 ? compareValues(field, value) == 0 : field.equals(value));
	}

	/** Values order by type first: missing, booleans, numbers, text, dates, others. */
	private static int rank(Object value) {
		if (value == null) {
			return 0;
		} else if (value instanceof Boolean) {
			return 1;
		} else if (value instanceof Number) {
			return 2;
		} else if (value instanceof String) {
			return 3;
		} else if (value instanceof Date) {
			return 4;
		}
		return 5;
	}

	private static int compareValues(Object a, Object b) {
		int rankA = rank(a);
		int rankB = rank(b);
		if (rankA != rankB) {
			return rankA < rankB ? -1 : 1;
		} else if (rankA == 1) {
			return ((Boolean) a).compareTo((Boolean) b);
		} else if (rankA == 2) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		} else if (rankA == 3) {
			return ((String) a).compareTo((String) b);
		} else if (rankA == 4) {
			return ((Date) a).compareTo((Date) b);
		}
		return 0;
	}
}
