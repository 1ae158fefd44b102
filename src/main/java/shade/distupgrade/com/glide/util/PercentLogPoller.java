/*
 * Counts progress toward a maximum given to begin, and logs a percent line each time progress has
 * grown by at least the set step since the last logged percent; cancel and complete throw.
 */
package shade.distupgrade.com.glide.util;

import shade.distupgrade.org.apache.commons.lang.NotImplementedException;

/**
 * Logs percent completed
 *
 */
public class PercentLogPoller implements IPoller
{
	private String fName;
	private int fPctIncrement;
	
	private long fSize;
	private long fCurrent;
	private int fLastPct;

	public PercentLogPoller(String name, int pctIncrement) {
		fName = name;
		fPctIncrement = pctIncrement;
	}
	
	public PercentLogPoller(String name) {
		this(name, 1);
	}
	
	@Override
	public void begin(long max) {
		fSize = max;
		Log.info(fName + ": starting");
	}
	
	@Override
	public boolean increment() {
		return increment(1);
	}
	
	public boolean increment(long inc) {
		fCurrent += inc;
		return incremented();
	}
	
	@Override
	public void cancel() {
		throw new NotImplementedException("PercentLogPoller.cancel() is not implemented");
	}
	
	@Override
	public void complete() {
		throw new NotImplementedException("PercentLogPoller.complete() is not implemented");
	}
	
	@Override
	public long getCurrent() {
		return fCurrent;
	}
	
	@Override
	public long getMax() {
		return fSize;
	}
	
	private boolean incremented() {
		// Whole-percent integer math, e.g. 37 of 200 gives 3700 / 200 = 18; begin must run first
		// with a nonzero max, or this divides by zero.
		int pct = (int)(100 * fCurrent / fSize);
		// With step 5 and 10 last logged, 14% logs nothing and 15% logs.
		if (pct < fLastPct + fPctIncrement)
			return false;
		fLastPct = pct;
		Log.info(fName + ": " + pct + "%");
		return false;
	}
	
}
