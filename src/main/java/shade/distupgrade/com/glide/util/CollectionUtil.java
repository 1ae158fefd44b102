/*
 * Static helpers that treat null as empty in the emptiness checks and replace null with an empty
 * instance in ensureNeverNull.
 */
package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtil
{
	/**
	 * Sorts a new copy by natural order, leaving the argument untouched; null gives a new,
	 * modifiable empty list.
	 */
	public static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c)
	{
		if (c == null) {
			return new ArrayList<>();
		}
		List<T> list = new ArrayList<>(c);
		java.util.Collections.sort(list);
		return list;
	}


	public static boolean isEmpty(Collection collection) {	
		return (collection == null || collection.isEmpty());	
	}

	public static boolean isEmpty(Map map) {	
		return (map == null || map.isEmpty());	
	}

	public static boolean isNotEmpty(Collection collection) {	
		return !isEmpty(collection);	
	}

	public static boolean containsIgnoreCase(Collection<String> collection, String value) {	
		for (String str : collection) {
			if (StringUtil.areEqualIgnoreCase(str, value)) {
				return true;
			}
		}		
		return false;
	}

	/**
	 * The empty replacements come from Collections and are immutable, so callers must not add to
	 * the result when the input was null.
	 */
	public static <T> List<T> ensureNeverNull(List<T> coll) {
		if (coll == null) {
			coll = Collections.emptyList();
		}
		return coll;
	}

	public static <T> Set<T> ensureNeverNull(Set<T> coll) {
		if (coll == null) {
			coll = Collections.emptySet();
		}
		return coll;
	}

	public static <K, V> Map<K, V> ensureNeverNull(Map<K, V> coll) {
		if (coll == null) {
			coll = Collections.emptyMap();
		}
		return coll;
	}
}
