/*
 * Measures elapsed time from construction with System.nanoTime and reports it in microseconds.
 * stop and getTime remeasure on every call, while log and toString measure only if no time has
 * been recorded yet.
 */
package shade.distupgrade.com.glide.util;

/**
 * A Stopwatch that logs the time elapsed
 * in microseconds.
 */
public final class MicroWatch implements ISNCWatch
{
	private static final String UNITS = "us";

	public static String getUnits()
	{
		return UNITS;
	}

	private long fStart = System.nanoTime();
	private long fTotalTime;

	public void log(String message)
	{
		if (fTotalTime == 0)
			stop();
		Log.info(toString(message));
	}
	
	public long getTime()
	{
		return stop();
	}

	public double getTimeInMS()
	{
		// For example, 2500 microseconds gives 2.5 milliseconds.
		return getTime() / 1e3;
	}

	public String toString(String message)
	{
		return "[" + fTotalTime + UNITS + "] " + message;
	}

	public long stop()
	{
		// nanoseconds to microseconds
		fTotalTime = (System.nanoTime() - fStart) / 1000;
		return fTotalTime;
	}

	public String toString()
	{
		if (fTotalTime == 0.)
			stop();
		return toString("");
	}
}
