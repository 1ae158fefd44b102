/*
 * Records counters and size figures for one named cache. LRUCache bumps the increment methods on
 * each hit, miss and eviction, and hands out a clone with the current size and max stamped on.
 * SingletonCache instead builds a fresh instance from its own atomic counters. Instances sort by
 * name and print as one line of formatted counts.
 */
package shade.distupgrade.com.glide.sys.cache;

import java.text.NumberFormat;

public class CacheMetrics implements Cloneable, Comparable
{
	@Override
	protected Object clone()
	{
		try
		{
			// Field-by-field copy. Every field is a primitive or a String, so the copy shares
			// nothing mutable with the original.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}

	}

	CacheMetrics(String name)
	{
		fName = name;
	}
	CacheMetrics(String name, long queries, long hits, long misses)
	{
		fQueries = queries;
		fHits = hits;
		fMiss = misses;
		fName = name;
	}

	public String getName()
	{
		return fName;
	}

	public long getFlushed()
	{
		return fFlushed;
	}

	public long getHits()
	{
		return fHits;
	}

	public long getMiss()
	{
		return fMiss;
	}

	public long getQueries()
	{
		return fQueries;
	}

	public long getReclaims()
	{
		return fReclaims;
	}

	public long getMax()
	{
		return fMax;
	}

	public int getSize()
	{
		return fSize;
	}

	public long getMaxSizeBytes()
	{
		return fMaxSizeBytes;
	}

	public long getSizeBytes()
	{
		return fSizeBytes;
	}

	public String getComment()
	{
		return  fComment;
	}

	public boolean isSizeLimited()
	{
		return fSizeLimited;
	}


	void setReclaims(int reclaims)
	{
		fReclaims = reclaims;
	}


	void setMax(int max)
	{
		fMax = max;
	}

	void setSize(int size)
	{
		fSize = size;
	}
	public void setSizeLimited(boolean sizeLimited)
	{
		fSizeLimited = sizeLimited;
	}
	void setComment(String comment)
	{
		fComment = comment;
	}

	public final void incrementFlushed()
	{
		fFlushed++;
	}

	final void incrementQueryMiss()
	{
		// A counted miss is also a query, so when only these two paths are used, hits plus misses
		// equals queries.
		fQueries++;
		fMiss++;
	}

	final void incrementQueryHit()
	{
		fQueries++;
		fHits++;
	}

	final void incrementQueries()
	{
		fQueries++;
	}

	final void incrementHits()
	{
		fHits++;
	}

	final void incrementMiss()
	{
		fMiss++;
	}

	public void setName(String name)
	{
		fName = name;
	}

	public void setMaxSizeBytes(long size)
	{
		fMaxSizeBytes = size;
	}
	public void setSizeBytes(long size)
	{
		fSizeBytes = size;
	}
	@Override
	public String toString()
	{
		// Uses the default locale's number format, so large counts get grouping separators. The
		// byte-size fields, reclaims, comment and size-limit flag are left out of the text.
		NumberFormat nf = NumberFormat.getInstance();
		String answer = "name: \"" + fName + "\", max: " +
				nf.format(fMax) + ", size: " +
				nf.format(fSize) + ", seeks: " +
				nf.format(fQueries) + ", hits: " +
				nf.format(fHits) + ", misses: " +
				nf.format(fMiss) + ", flushed: " +
				nf.format(fFlushed);

		return answer;
	}

	/** sort by name */
	public int compareTo(Object other)
	{
		if (!(other instanceof CacheMetrics))
			return -1;

		// A metrics object with a null name sorts after the one it is compared with.
		if (fName == null)
			return 1;

		CacheMetrics metrics = (CacheMetrics)other;

		return fName.compareTo(metrics.fName);
	}
	private String fName;
	private long fFlushed;
	private long fQueries;
	private long fHits;
	private long fMiss;
	private long fReclaims;
	private int fMax;
	private int fSize;
	private long fMaxSizeBytes;
	private long fSizeBytes;
	private String fComment;
	private boolean fSizeLimited;

}
