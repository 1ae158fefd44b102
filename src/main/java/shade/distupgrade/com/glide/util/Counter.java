/*
 * Builds per-name ids from the current millisecond time in hex followed by a sequence number
 * padded to seven hex digits. Counters are created lazily in a static map. next is synchronized
 * per counter and restarts the sequence at 1 whenever the millisecond changes.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.Date;
import java.util.HashMap;

@GlideScriptable(name = "GlideCounter")
public class Counter implements IConstants {
	private static String[] fPads;
	private static HashMap fCounters = new HashMap();
	private int fSequence;
	private long fLastTime = -1;
	
	static {
		// fPads[x] holds 7 - x zeros, so a hex sequence of x digits pads to seven; sequence 26 is
		// '1a' and becomes '000001a'.
		fPads = new String[8];
		String pad = "";
		for (int x=7; x>=0; x--) {
			fPads[x] = pad;
			pad = pad + "0";
		}
	}
	
	@GlideScriptable
	public static String next(String name) {
		Counter c = getCounter(name);
		return c.next();
	}
	
	private synchronized String next() {
		long time = new Date().getTime();
		if(fLastTime != time){
			fSequence = 0;
			fLastTime = time;
		}
		fSequence++;
		return format(time, fSequence);
	}
	
	public String format(long time, int sequence) {
		String low = Integer.toHexString(sequence);
		int len = low.length();
		low = fPads[len] + low;
		String hi = Long.toHexString(time);			
		return hi+low;
	}			
	
	@GlideScriptable
	public String format (long time) {
		return format(time, 0);
	}
	
	private static Counter getCounter(String name) {
		Counter c;
		synchronized (fCounters) {
			c = (Counter)fCounters.get(name);
			if (c == null) {
				c= new Counter();
				fCounters.put(name, c);
			}
		}
		return c;
	}
	
	public static String getMaxPadding() {
		return fPads[0];
	}
	
	/**
	 * Accepts only 18-character ids, 11 hex time digits plus 7 sequence digits, and returns 0 for
	 * anything else.
	 */
	public static long getTime(String counter) {
		if(!isValid(counter)) {
			return 0;
		}
		String timePart = counter.substring(0, 11);
		return Long.parseLong(timePart, 16);
		
	}
	
	@GlideScriptable
	public static Date getDate(String counter) {
		return new Date(getTime(counter));
	}
	
	public static boolean isValid(String counter) {
		if (counter == null || counter.length() != 18)
			return false;
		
		return true;
	}
	
	public static String formatDateTime(String counter){
		Date date = getDate(counter);
		return DateUtil.getDateAndTimeAndMS(date);
	}
	
	@GlideScriptable
	public static String getSequenceFromDate(String dt){
		Date d = DateUtil.getDateFromDateAndTime(dt);
		long time = d.getTime();
		return new Counter().format(time, 1);
	}

}
