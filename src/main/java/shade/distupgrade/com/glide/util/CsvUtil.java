/*
 * Converts between delimited strings and lists, sets or row maps, and edits delimited strings by
 * value. Every split goes through toStringList, which uses String.split, so separators are regular
 * expressions; toCsv writes its separator text literally.
 */
package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CsvUtil {

	public static String toCsv(Collection list) {
		return toCsv(list, ",");
	}

	/**
	 * A null collection gives null and an empty one gives an empty string; elements go through
	 * String.valueOf, so a null element is written as 'null'.
	 */
	public static String toCsv(Collection list, String separator) {
		if (list == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();

		String prefix = "";
		for (Object o : list) {
			result.append(prefix).append(String.valueOf(o));
			prefix = separator;
		}

		return result.toString();
	}

	public static List<String> toStringList(String csv) {
		return toStringList(csv, ",");
	}

	public static Set<String> toStringSet(String csv) {
		List<String> list = toStringList(csv);
		Set<String> set = new HashSet<String>();
		set.addAll(list);
		return set;
	}

	/**
	 * split drops trailing empty entries, so 'a,b,,' gives [a, b]; Arrays.asList makes the list
	 * fixed-size, unlike the new list returned for nil input.
	 */
	public static List<String> toStringList(String csv, String separator) {
		if (StringUtil.nil(csv)) {
			return new ArrayList<String>();
		}

		return Arrays.asList(csv.split(separator));
	}

	/**
	 * Entries are trimmed, and unparsable ones are logged and skipped, so ' 1, x,3' gives [1, 3];
	 * toIntList has no such catch and throws NumberFormatException.
	 */
	public static List<Long> toLongList(String csv) {
		if (StringUtil.nil(csv)) {
			return new ArrayList<Long>();
		}

		List<Long> result = new ArrayList<Long>();
		List<String> stringList = toStringList(csv);

		for (String s : stringList) {
			try {
				result.add(Long.valueOf(s.trim()));
			} catch (Exception e) {
				Log.error("Failed to parse CSV: " + csv, e);
			}
		}

		return result;
	}

	public static Set<Long> toLongSet(String csv) {
		if (StringUtil.nil(csv)) {
			return new HashSet<Long>();
		}

		Set<Long> result = new HashSet<Long>();
		List<String> stringList = toStringList(csv);

		for (String s : stringList) {
			try {
				result.add(Long.valueOf(s.trim()));
			} catch (Exception e) {
				Log.error("Failed to parse CSV: " + csv, e);
			}
		}

		return result;
	}

	public static List<Integer> toIntList(String csv) {
		if (StringUtil.nil(csv)) {
			return new ArrayList<Integer>();
		}

		List<Integer> result = new ArrayList<Integer>();
		List<String> stringList = toStringList(csv);

		for (String s : stringList) {
			result.add(Integer.valueOf(s.trim()));
		}

		return result;
	}
	
	/**
	 * Splits lines on LF or CRLF and each line on the delimiter, keying values by column name or
	 * by index string. With header 'a,b', the line '1,2,3' gives {a=1, b=2, 2=3}. Double quotes
	 * are deleted from keys and values, not parsed.
	 */
	public static List<Map<String, Object>> fromCsv(String csv, boolean firstLineAsColNames, String delimiter) {
		
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		List<String> lines = CsvUtil.toStringList(csv, "\r?\n");

		if(lines != null && !lines.isEmpty()) {
			int start = 0;
			List<String> colNames = null;
			if (firstLineAsColNames) {
				String colNamesAsString = lines.get(0);
				colNames = CsvUtil.toStringList(colNamesAsString, delimiter);
				start = 1;
			}

				for (int i = start; i < lines.size(); i++) {
					String valuesAsString = lines.get(i);
					List<String> values = CsvUtil.toStringList(valuesAsString,
							delimiter);
					Map<String, Object> lineResult = new HashMap<String, Object>();
					for (int j = 0; j < values.size(); j++) {
						String key = j + "";
						if (firstLineAsColNames && colNames != null && j < colNames.size()) { // extra fields keep their index
							key = colNames.get(j);
						}
						lineResult.put(escape(key), escape(values.get(j)));
					}
					result.add(lineResult);
				}

				return result;
		}
		return result;
	}
	
	private static String escape(String str) {
		if(str == null)
			return null;
		
		return str.replaceAll("\"", "");
	}

	/**
	 * Copies the fixed-size list from toStringList into a plain array.
	 */
	public static String[] toStringArray(String csv) {
		List<String> list = toStringList(csv);

		if (list == null)
			return null;

		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.get(i);
		}

		return result;
	}
	
	/**
	 * The default comparator is String.compareTo, so a match must be exact and case-sensitive.
	 */
	public static boolean doesExist(String csv, String separator, String what) {
		return doesExist(csv, separator, what, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
	}

	public static boolean doesExist(String csv, String separator, String what, Comparator<String> comparator) {
		for (String item : toStringList(csv, separator)) {
			if (comparator.compare(item, what) == 0) {
				return true;
			}
		}

		return false;
	}

	public static String addIfUnique(String csv, String separator, String what) {
		return addIfUnique(csv, separator, what, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
	}

	/**
	 * An empty csv gives just the value. Otherwise backslashes are stripped from the separator
	 * before joining, so addIfUnique("a|b", "\\|", "c") gives 'a|b|c'.
	 */
	public static String addIfUnique(String csv, String separator, String what, Comparator<String> comparator) {
		if (csv.isEmpty()) {
			return what;
		}

		return doesExist(csv, separator, what, comparator) ? csv : csv + separator.replaceAll("\\\\", "") + what;
	}

	public static String removeIfExists(String csv, String separator, String what) {
		return removeIfExists(csv, separator, what, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
	}

	/**
	 * Every matching item is removed and the rest are joined with the separator text as given, so
	 * removeIfExists("a,b,a", ",", "a") gives 'b'.
	 */
	public static String removeIfExists(String csv, String separator, String what, Comparator<String> comparator) {
		if (!doesExist(csv, separator, what, comparator))
			return csv;

		List<String> resList = new ArrayList<String>();

		for (String item : toStringList(csv, separator)) {
			if (comparator.compare(item, what) != 0) {
				resList.add(item);
			}
		}

		return toCsv(resList, separator);
	}

}
