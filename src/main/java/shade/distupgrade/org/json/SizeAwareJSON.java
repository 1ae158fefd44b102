package shade.distupgrade.org.json;

/**
 * The part that JSONObject and JSONArray share: the thresholds they have reached, and the
 * notification of their size after a change.
 */
abstract class SizeAwareJSON implements ISizeAwareJSON {

	/**
	 * Held per object; this class only stores them.
	 */
	private int fReachedWarningThreshold;
	private int fReachedStacktraceThreshold;

	/**
	 * Tells JSONSizeNotifier's handler the new size, when measuring is enabled.
	 */
	void notifySize() {
		JSONSizeNotifier notifier = JSONSizeNotifier.get();
		// Checked on every change, so sizeBytes is only computed while measuring is on.
		if (notifier.isEnabled())
			notifier.notifyBytesAllocated(this, sizeBytes());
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
}
