package shade.distupgrade.org.json;

/**
 * The JSONException is thrown by the JSON.org classes when things are amiss.
 */
public class JSONException extends Exception {
	
	/**
	 * Carries only a message; there is no cause-taking constructor.
	 */
	public JSONException(String message) {
        super(message);
    }
}
