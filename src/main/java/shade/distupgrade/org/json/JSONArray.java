package shade.distupgrade.org.json;

/**
 * An ordered sequence of values that keeps track of its memory size.
 *
 * @see JSONObject
 */
public class JSONArray implements ISizeAwareJSON {

	private final SizeAwareArrayList fList = new SizeAwareArrayList(JSONSizeNotifier.get().isEnabled());
	private int fReachedWarningThreshold;
	private int fReachedStacktraceThreshold;

	public JSONArray() {
	}

	/**
	 * Appends the value; null is kept as JSONObject.NULL.
	 */
	public JSONArray put(Object value) {
		fList.add(value == null ? JSONObject.NULL : value);
		JSONSizeNotifier notifier = JSONSizeNotifier.get();
		if (notifier.isEnabled())
			notifier.notifyBytesAllocated(this, sizeBytes());
		return this;
	}

	@Override
	public int sizeBytes() {
		return fList.sizeBytes();
	}

	@Override
	public int getReachedWarningThreshold() {
		return fReachedWarningThreshold;
	}

	@Override
	public void setReachedWarningThreshold(int th) {
		fReachedWarningThreshold = th;
	}

	@Override
	public int getReachedStacktraceThreshold() {
		return fReachedStacktraceThreshold;
	}

	@Override
	public void setReachedStacktraceThreshold(int th) {
		fReachedStacktraceThreshold = th;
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
			return null;
		}
	}
}
