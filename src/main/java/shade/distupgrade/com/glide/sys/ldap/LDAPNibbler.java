/*
 * Generates a series of LDAP filters that split a search into value ranges of one attribute. Each
 * getQuery call advances fIndex through an optional empty filter, a low range, a high range, and
 * then adjacent fScan characters appended to the prefix fLow. getNextNibbler turns the range just
 * queried into a child whose prefix is one character longer, and fProcessed can be shared so that
 * each entry is recorded once.
 */
package shade.distupgrade.com.glide.sys.ldap;

import java.util.Hashtable;

import shade.distupgrade.com.glide.util.StringUtil;

public class LDAPNibbler {
	
	private static final String DEFAULT_QUERY_FIELD = "sAMAccountName";
	/**
	 * These are 38 sorted characters, so the last middle range is at index 36 and runs from "y" to
	 * "z".
	 */
	private static final String[] fScan = {"-", 
										   "_",
										   "0",	
										   "1",
										   "2",
										   "3",
										   "4",
										   "5",
										   "6",
										   "7",
										   "8",
										   "9",
										   "a",
										   "b",
										   "c",
										   "d",
										   "e",
										   "f",
										   "g",
										   "h",
										   "i",
										   "j",
										   "k",
										   "l",
										   "m",
										   "n",
										   "o",
										   "p",
										   "q",
										   "r",
										   "s",
										   "t",
										   "u",
										   "v",
										   "w",
										   "x",
										   "y",
										   "z"};	
	
	private static final int NO_RANGE 		= -3;
	private static final int LOW_RANGE 		= -2;
	private static final int HIGH_RANGE 	= -1;
	
	private String 	fQueryField;
	
	/**
	 * Starts one below NO_RANGE, so a full-set nibbler's first query is the empty filter.
	 */
	private int 	fIndex = -4;
	private String 	fLow;
	private String 	fHigh;
	private boolean fSkipHigh;
	private Hashtable	fProcessed;
	
	private boolean fFullSet;
	
	// ==> New nibbler
	
	public LDAPNibbler(boolean fullSet) {
		fFullSet = fullSet;
		if (!fFullSet) {
			fIndex = NO_RANGE;
		}
	}
	
	// ==> Inner nibbler
	
	public LDAPNibbler(String low, String high) {
		fLow = low;
		fHigh = high;
		fIndex = NO_RANGE;
		if (StringUtil.nil(high)) fSkipHigh = true;

	}	
	
	// ==> Configuration
	
	public void setQueryField(String queryField) {		
		fQueryField = queryField;		
		if (StringUtil.nil(fQueryField)) fQueryField = DEFAULT_QUERY_FIELD;
	}
	
	public void setProcessed(Hashtable p) {
		fProcessed = p;
	}
	
	public Hashtable getProcessed() {
		return fProcessed;
	}
	
	
	// ==> Query
	
	public String getQuery() {
		
		if (StringUtil.nil(fQueryField)) {
			// Without a query field, jumping to the last index returns no filter and makes atEnd
			// true.
			fIndex = fScan.length - 2;
			return "";
		}				
		
		// Increments before dispatching: a nibbler starting at NO_RANGE goes to -2 for the low
		// range, then -1 for the high range, then 0, 1 and so on for the middle pairs.
		fIndex++;
		
		if (fIndex == NO_RANGE) {
			return "";			
		} else if (fIndex == LOW_RANGE) {
			return getLowRange();
		} else if (fIndex == HIGH_RANGE) {
			return getHighRange();
		} else {
			return getMiddleRange();
		}
	}


	private String getMiddleRange() {
		if (StringUtil.nil(fLow)) {
			return doRange(fScan[fIndex], fScan[fIndex + 1]);
		} else {
			return doRange(fLow+fScan[fIndex], fLow+fScan[fIndex + 1]);
		}
	}


	private String getHighRange() {
		
		// A child with no high bound, such as one made from the "z" range, goes straight to its
		// first middle pair.
		if (fSkipHigh) {			
			fIndex = 0;
			return getMiddleRange();
		}
		
		if (StringUtil.nil(fLow)) {
			return new StringBuffer("(").append(fQueryField).append(">=z").append(")").toString();
		} else {
			// Example: fLow "ab" and fHigh "ac" give (&(f>=abz)(f<=ac)).
			return doRange(fLow+"z", fHigh);
		}	
		
	}


	private String getLowRange() {
		
		if (StringUtil.nil(fLow)) {
			return new StringBuffer("(").append(fQueryField).append("<=_").append(")").toString();
		} else {
			return doRange(fLow, fLow+fScan[0]);
		}
		
	}
	
	private String doRange(String low, String high) {
		StringBuffer ret = new StringBuffer();
		ret.append("(&(");
		ret.append(fQueryField);
		ret.append(">=");
		ret.append(low);
		ret.append(")(");
		ret.append(fQueryField);
		ret.append("<=");
		ret.append(high);
		ret.append("))");
		return ret.toString();
	}	

	
	
	// ==> General
	
	public boolean atEnd() {
		return fFullSet || fIndex == (fScan.length - 2);
	}
	
	public boolean canNibble() {
		// Returns false during the empty and low-range steps, whose fIndex has no fScan entry to
		// give a child its bounds.
		return fIndex >= HIGH_RANGE || fFullSet;
	}
	
	
	public LDAPNibbler getNextNibbler() {
		if (fFullSet) {
			return new LDAPNibbler(false);
		} else {
			return new LDAPNibbler(getCurrentLow(), getCurrentHigh());
		}
	}
	
	public String getCurrentLow() {		
		if (fIndex == HIGH_RANGE) {
			// The high range is open-ended, so its child gets "z" and a null high.
			return "z";
		} else {
			if (StringUtil.nil(fLow)) {
				return fScan[fIndex];
			} else {
				return fLow+fScan[fIndex];
			}			
		}		
	}
	
	public String getCurrentHigh() {
		if (fIndex == HIGH_RANGE) {
			return null;
		} else {
			if (StringUtil.nil(fLow)) {
				return fScan[fIndex + 1];
			} else {
				return fLow+fScan[fIndex + 1];
			}			
		}		
	}
	
	/**
	 * Records each new object and returns true only for repeats; the table is created lazily.
	 */
	public boolean processed(Object object) {
		if (fProcessed == null) {
			fProcessed = new Hashtable();			
		}
		if (fProcessed.containsKey(object)) {
			return true;
		} else {
			fProcessed.put(object, object);
			return false;
		}
	}
}
