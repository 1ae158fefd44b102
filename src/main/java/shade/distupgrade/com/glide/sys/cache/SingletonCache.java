/*
 * Keeps at most one key/value pair. Each put swaps in a new Tuple, and get and remove read the
 * volatile field once into a local so they work on one consistent pair. Lookups and removals count
 * queries and misses in atomic counters, and hits are derived when metrics are built.
 */
package shade.distupgrade.com.glide.sys.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import shade.distupgrade.com.glide.util.Guid;
import shade.distupgrade.com.glide.util.IConstants;

/**
* This cache only ever holds one key/value pair at any time.
 */
public class SingletonCache implements ICacheProvider, IConstants
{
	@Override
	public void initialize()
	{
		
	}

	public Object put(Object key, Object value)
	{
		fTuple = new Tuple(key, value);
		
		// Returns the value just stored, not the one it replaced, and counts nothing.
		return value;
	}

	public Object get(Object key)
	{
		Tuple t = fTuple;
		
		if (t == null)
			return null;  // empty cache is not counted in the stats
		
		Object answer;
		if (t.matches(key))
			answer = incStats(t.fValue);
		else
			answer = incStats(null);
		
		return answer;
	}

	public Object remove(Object key)
	{
		Tuple t = fTuple;
		if (t == null)
			return incStats(null);
	
		if (!t.matches(key))
			return incStats(null);
		
		// clear
		Object v = t.fValue;
		fTuple = null;
		
		return incStats(v);
	}

	public int size()
	{
		if (fTuple == null)
			return 0;
		// A stored pair with a null key reports size 0, though keySet still returns that null key.
		if (fTuple.fKey == null)
			return 0;

		return 1;
	}

	public Set keySet()
	{
		HashSet set = new HashSet(1);
		
		if (fTuple != null)
			set.add(fTuple.fKey);
		
		return set;
	}

	/**
	 * Counts every call as a query and a null answer as a miss, then passes the answer through so
	 * callers can return it directly.
	 */
	private final Object incStats(Object answer)
	{
		fQueries.incrementAndGet();
		
		if (answer == null)
		{
			fMiss.incrementAndGet();
			return null;
		}
		
		return answer;
	}
	
	public void setName(String name)
	{
		fName = name;
	}
	public String getName()
	{
		return fName;
	}
	
	public String getStats()
	{
		return getMetrics().toString();
	}

	public void setMaxSize(int maxSize)
	{
		// noop -- not relevant
	}
	public String getFlushStamp()
	{
		return fFlushStamp;
	}

	/** get the cache statistics */
	public CacheMetrics getMetrics()
	{
		// Hits are queries minus misses; for example, 10 queries with 3 misses give 7 hits.
		CacheMetrics m = new CacheMetrics(fName, fQueries.longValue(), 
					fQueries.longValue() - fMiss.longValue(), 
					fMiss.longValue());
		
		// Size and max are reported as 1 even when the cache is empty.
		m.setSize(1);
		m.setMax(1);
		
		return m;
	}

	// ----------------------------------------------------------------
	private class Tuple
	{
		private Tuple(Object key, Object value)
		{
			fKey = key;
			fValue = value;
		}

		private boolean matches(Object key)
		{
			// two cases...
			
			if (key == null)
				return (fKey == null);
			
			return key.equals(fKey);
		}

		private Object fKey;
		private Object fValue;
		
	}
	
	// ----------------------------------------------------------------
	private String fName = "unknown";
	private String fFlushStamp = Guid.generate(this);
	private AtomicLong fQueries = new AtomicLong(0);
	private AtomicLong fMiss = new AtomicLong(0); 
	private volatile Tuple fTuple;
}
