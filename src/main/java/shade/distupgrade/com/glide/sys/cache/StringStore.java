/*
 * Wraps a cached string with a use count that starts at 1 and that StringCache bumps on each
 * repeat lookup. The ordering puts higher counts first, so StringCache.dump lists the most used
 * strings at the top.
 */
package shade.distupgrade.com.glide.sys.cache;

import shade.distupgrade.com.glide.util.MathUtil;

class StringStore implements Comparable
{
	StringStore(String s)
	{
		fString = s;
		fUseCount = 1;
	}
	
	String getString()
	{
		return fString;
	}

	void setString(String string)
	{
		fString = string;
	}
	
	int getUseCount()
	{
		return fUseCount;
	}
	
	void bump()
	{
		fUseCount++;
	}
	/** the most frequently used is lowest, then less used...*/
	public int compareTo(Object other)
	{
		if (!(other instanceof StringStore))
			return 0;
		
		StringStore left = this;
		StringStore right = (StringStore)other;
		
		return MathUtil.compSignum(right.fUseCount, left.fUseCount);
	}
	
	private String fString;
	private int fUseCount;
}
