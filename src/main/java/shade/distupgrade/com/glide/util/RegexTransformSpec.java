/*
 * Pairs a compiled pattern with the string that replaces its matches; the constructor rejects null
 * for either, so a newly built spec always holds both.
 */
package shade.distupgrade.com.glide.util;

import java.util.regex.Pattern;

public class RegexTransformSpec {
	Pattern fReplaceThis;
	String fReplaceWith;
	
	public RegexTransformSpec(Pattern pReplaceThis, String pReplaceWith) {
		if (pReplaceThis == null || pReplaceWith == null)
			throw new IllegalArgumentException("pReplaceThis and pReplaceWith may not be null!");
		fReplaceThis = pReplaceThis;
		fReplaceWith = pReplaceWith;
	}
	
	public Pattern getReplaceThis() {
		return fReplaceThis;
	}
	
	public String getReplaceWith() {
		return fReplaceWith;
	}
	
}
