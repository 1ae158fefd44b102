package shade.distupgrade.com.glide.util;

public class DebugLogger {

	private final String fClassName;
	private final boolean fIsDebugEnabled;
	private final Timer fTimer;
	private final DebugLogProperty fProperty;
	/**
	 * @param property
	 * @param className
	 */
	private DebugLogger(DebugLogProperty property, String className){
		fProperty = property;
		fClassName = className;
		fTimer = new Timer();
		fIsDebugEnabled = GlideProperties.getBoolean(property.toString());
	}
	
	/**
	 * @param property
	 * @param className
	 * @return the DebugLogger for the specified property and class
	 */
	public static DebugLogger getLogger(DebugLogProperty property, String className){
		// Creates a new logger and timer on every call. Nothing is cached.
		return new DebugLogger(property, className);		
	}
	
	/**
	 * Prints the msg to log if the DebugLog property is enabled
	 * @param msg
	 */
	public void debug(String msg){
		if(fIsDebugEnabled){
			Log.debug(getLogMsg(msg));
		}
	}

	/**
	 * Prints an error message along with a stack trace
	 * This will not respect the debug enabled property
	 * @param msg
	 * @param t
	 */
	public void error(String msg, Throwable t){
		Log.error(getLogMsg(msg), t);
	}

	/**
	 * Prints an error message
	 * This will not respect the debug enabled property
	 * @param msg
	 */
	public void error(String msg){
		Log.error(getLogMsg(msg));
	}

	/**
	 * Prints a stack trace
	 * This will not respect the debug enabled property
	 * @param t
	 */
	public void error(Throwable t){
		Log.error(t);
	}
	
	/**
	 * Always logged, whatever the debug property says, like error.
	 */
	public void warn(String msg) {
		Log.warn(getLogMsg(msg));
	}

	public void info(String msg) {
		Log.info(getLogMsg(msg));
	}
	
	/**
	 * Log an elapsed kind of event
	 * @param msg
	 */
	public void logDuration(String msg){
		if(fIsDebugEnabled)
			Log.debug(getLogMsg(msg) + " duration_milliseconds=" + fTimer.getDuration());
	}

	/**
	 * Log a time event
	 * @param msg
	 */
	public void logTime(String msg) {
		if (fIsDebugEnabled)
			Log.debug(getLogMsg(msg) + " total_time_to_now_milliseconds=" + fTimer.getTime());
	}
	
	public boolean isDebugEnabled(){
		return fIsDebugEnabled;
	}
	
	/**
	 * Currently only a single timer is supported, resetting the timer to 0
	 */
	public void startTimer(){
		fTimer.startTimer();
	}
	
	public String getProperty(){
		return fProperty.toString();
	}
	
	/**
	 * Format is "feature - className : msg".
	 */
	String getLogMsg(String msg){
		StringBuilder sb = new StringBuilder();
		sb.append(fProperty.getFeature());
		sb.append(" - ");
		sb.append(fClassName);
		sb.append(" : ");
		sb.append(msg);
		return sb.toString();
	}
	
	private static class Timer {
		private StopWatch stopWatch;
		private long lastDurationStartTime;
		
		
		public Timer(){
			stopWatch = new StopWatch();
			lastDurationStartTime = -1;
		}
		
		public void startTimer(){
			stopWatch.reset();
			stopWatch.start();
			lastDurationStartTime = -1;
		}
		
		public long getDuration(){
			long now = stopWatch.getTime();
			long durationTime;
			// A negative value means no duration has been read since the start or last reset.
			if(lastDurationStartTime < 0){
				// Amount of time since the Timer has started
				durationTime = now;
			} else {
				durationTime = now - lastDurationStartTime;
			}
			// The next duration starts where this one ended
			lastDurationStartTime = now;
			
			return durationTime;
		}
		
		public long getTime(){
			return stopWatch.getTime();
		}
	}
}
