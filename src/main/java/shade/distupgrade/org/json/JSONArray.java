package shade.distupgrade.org.json;

/**
 * An ordered sequence of values that keeps track of its memory size.
 *
 * @see JSONObject
 */
public class JSONArray extends SizeAwareJSON {

	/**
	 * The flag is read once here; notifySize still checks the current setting on every change.
	 */
	private final SizeAwareArrayList fList = new SizeAwareArrayList(JSONSizeNotifier.get().isEnabled());

	public JSONArray() {
	}

	/**
	 * Appends the value; null is kept as JSONObject.NULL.
	 */
	public JSONArray put(Object value) {
		fList.add(value == null ? JSONObject.NULL : value);
		notifySize();
		return this;
	}

	@Override
	public int sizeBytes() {
		return fList.sizeBytes();
	}

	/**
	 * The JSON text, such as ["a",1].
	 */
	@Override
	public String toString() {
		try {
			JSONStringer stringer = new JSONStringer().array();
			for (Object value : fList)
				stringer.value(value);
			return stringer.endArray().toString();
		} catch (JSONException e) {
			// A value the stringer refuses makes the whole text null instead of an exception.
			return null;
		}
	}
}
