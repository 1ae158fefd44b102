package shade.distupgrade.org.json;

/**
 * Receives size notifications relayed by JSONSizeNotifier, which skips the call when no handler is
 * set.
 */
public interface IJSONSizeHandler {

	/**
	 * Will be called when a JSON object allocates buffers or is
	 * removed/modified with respect to its size.
	 * 
	 * @param json The JSON object that allocates buffers
	 * @param sizeBytes The overall size of the object
	 */
	void bytesAllocated(ISizeAwareJSON json, int sizeBytes);
}
