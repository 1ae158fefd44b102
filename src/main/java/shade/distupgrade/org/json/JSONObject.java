package shade.distupgrade.org.json;

import java.util.Map;

/**
 * An unordered collection of name/value pairs that keeps track of its memory size. Values are
 * Boolean, Number, String, JSONObject, JSONArray or NULL; a null value removes the name.
 *
 * @see JSONArray
 */
public class JSONObject extends SizeAwareJSON {

	/**
	 * The JSON null. It equals Java null, and its text is "null".
	 */
	public static final Object NULL = new Object() {

		@Override
		public boolean equals(Object o) {
			// Equal to null as well as to itself, so areEqual(NULL, null) is true while
			// areEqual(null, NULL) is false.
			return o == null || o == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	};

	private final SizeAwareHashMap fMap = new SizeAwareHashMap(JSONSizeNotifier.get().isEnabled());

	public JSONObject() {
	}

	/**
	 * Holds the map's entries; those with a null value are left out.
	 */
	public JSONObject(Map<String, ?> map) {
		// A null map gives an empty object and sends no size notice.
		if (map == null)
			return;

		for (Map.Entry<String, ?> e : map.entrySet()) {
			if (e.getValue() != null)
				fMap.put(e.getKey(), e.getValue());
		}
		// One notice for all the entries, not one per entry.
		notifySize();
	}

	/**
	 * Puts the value under the key, or removes the key when the value is null.
	 *
	 * @throws JSONException if the key is null or the value is a non-finite number
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null)
			throw new JSONException("Null key.");

		if (value == null) {
			// A removal is reported too, since the size shrinks.
			fMap.remove(key);
		} else {
			testValidity(value);
			fMap.put(key, value);
		}
		notifySize();
		return this;
	}

	@Override
	public int sizeBytes() {
		return fMap.sizeBytes();
	}

	/**
	 * The JSON text, such as {"zip":"/tmp/dist.zip"}.
	 */
	@Override
	public String toString() {
		try {
			JSONStringer stringer = new JSONStringer().object();
			for (Map.Entry<String, Object> e : fMap.entrySet())
				stringer.key(e.getKey()).value(e.getValue());
			return stringer.endObject().toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The string in double quotes, with quotes, backslashes, control characters and "</" escaped.
	 */
	public static String quote(String string) {
		if (string == null || string.length() == 0)
			return "\"\"";

		// Room for the two quotes and a couple of escapes; the builder grows if more are needed.
		StringBuilder sb = new StringBuilder(string.length() + 4);
		sb.append('"');
		char previous = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				sb.append('\\').append(c);
				break;
			case '/':
				// "</" becomes "<\/", so "</script>" inside a string can't end an HTML script
				// element around the JSON.
				if (previous == '<')
					sb.append('\\');
				sb.append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100'))
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			previous = c;
		}
		return sb.append('"').toString();
	}

	/**
	 * The number's text, without trailing zeros after a decimal point: 2.50 gives "2.5", 3.0
	 * gives "3".
	 *
	 * @throws JSONException if the number is null or not finite
	 */
	public static String numberToString(Number n) throws JSONException {
		if (n == null)
			throw new JSONException("Null pointer");
		testValidity(n);

		String s = n.toString();
		// Only a plain decimal is trimmed: "100" has no point and keeps its zeros, and "1.50E10"
		// is left as it is.
		if (s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
			while (s.endsWith("0"))
				s = s.substring(0, s.length() - 1);
			if (s.endsWith("."))
				s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * @throws JSONException if o is a Double or Float that is infinite or not a number
	 */
	public static void testValidity(Object o) throws JSONException {
		// Other Number types, such as BigDecimal, always pass.
		if (o instanceof Double && (((Double) o).isInfinite() || ((Double) o).isNaN()))
			throw new JSONException("JSON does not allow non-finite numbers.");
		if (o instanceof Float && (((Float) o).isInfinite() || ((Float) o).isNaN()))
			throw new JSONException("JSON does not allow non-finite numbers.");
	}
}
