package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

@GlideScriptable(name="GlideStopWatch")
public class StopWatch extends 
            shade.distupgrade.org.apache.commons.lang.time.StopWatch
            implements ISNCWatch {

  private static final int MAX_LOG_LENGTH = 1000;
  
  private boolean fIsStarted,
						      fIsSuspended;
  
  @GlideScriptable
  public StopWatch() {
    super();
    // The watch starts running as soon as it is constructed.
    start();
    fIsSuspended = false;
  }
  
  /**
   * Starts the stopwatch, stopping it first if it is running.
   **/
  
  @GlideScriptable
  public void start() {
    if (fIsStarted) {
      stop();
      super.reset(); // the underlying watch starts again only after a reset
      fIsStarted = false;
    }
    // An IllegalStateException from the underlying watch is swallowed, and the started flag is
    // left as it was.
    try {
      super.start();
      fIsStarted = true;      
    } catch (IllegalStateException ignore) { 
    }
  }

  @GlideScriptable
  public void stop() {
    if (!fIsStarted) 
      return;
    
    try {
      super.stop();
      fIsStarted = false;
    } catch (IllegalStateException ignore) {    
    }
  }
  
  /**
   * Simple logs the current time.
   **/
  
  @GlideScriptable
  public void log(String string) {
    String logString = toString(string);
    Log.infoNoBroadcast(logString);
  }

  /**
    * Returns the message, truncated to MAX_LOG_LENGTH characters, prefixed with the current time.
    **/
  
  public String toString(String message) {
    // Messages longer than 1000 characters are cut to 1000 and then "..." is appended.
    if(message.length()> MAX_LOG_LENGTH)
      message = message.substring(0, MAX_LOG_LENGTH) + "...";
    return "[" + toString() + "] " + message + ""; //$NON-NLS-1$
  }

	/**
	 * Return a time with leading zeros and colons trimmed.
	 * 
	 * @return
	 */
	public String getTrimmedTime() {
		String raw = super.toString();
		int i = 0;
		// This strips up to 6 leading '0' and ':' characters. For example, "0:00:01.250" becomes
		// "1.250".
		for (; i < 6; i++) {
			char c = raw.charAt(i);
			if (c != '0' && c != ':') {
				break;
			}
		}
		return raw.substring(i);
	}
  
  /**
   * Logs the message with the current time at debug level.
   * @param string
   */ 
  public void debug(String string) {
    Log.debug(string + ": " + toString()); //$NON-NLS-1$
  }
    
  @GlideScriptable
  public void suspend() {
  	super.suspend();
    fIsSuspended = true;
  }

  @GlideScriptable
  public void resume() {
    if (!fIsSuspended) 
      return;
    super.resume();
    fIsSuspended = false;
  }

  @GlideScriptable
  public void reset() {
  	super.reset();
  	fIsSuspended = false;
  }
}
