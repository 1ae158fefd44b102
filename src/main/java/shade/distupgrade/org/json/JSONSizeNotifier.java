package shade.distupgrade.org.json;

/**
 * Singleton handler the JSON classes notify on size changes. 
 */
public class JSONSizeNotifier {
	
	private static JSONSizeNotifier fInstance;
	private IJSONSizeHandler fSizeHandler;
	private boolean fEnabled = true;
	
	/**
	 * Lazily creates the instance without synchronization, so concurrent first calls may each
	 * construct one.
	 */
	public static JSONSizeNotifier get() {
		if(fInstance == null) {
			fInstance = new JSONSizeNotifier();
		}
		return fInstance;
	}
	
	public IJSONSizeHandler getSizeHandler() {
		return fSizeHandler;
	}
	
	public void setSizeHandler(IJSONSizeHandler listener) {
		fSizeHandler = listener;
	}
	
	/**
	 * Does nothing when no handler is registered. The enabled flag is not consulted here, so
	 * callers must check isEnabled themselves.
	 */
	public void notifyBytesAllocated(ISizeAwareJSON json, int sizeBytes) {
		if(fSizeHandler == null) {
			return;
		}
		fSizeHandler.bytesAllocated(json, sizeBytes);
	}
	
	public boolean isEnabled() {
		return fEnabled;
	}
	
	/**
	 * Disable/enable the JSON size measurement.
	 * @param enabled  Whether measurement is enabled.
	 */
    public void enable(boolean enabled) {
        this.fEnabled = enabled;
    }
}
