package shade.distupgrade.com.glide.sys.cache;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import shade.distupgrade.com.glide.util.GlideProperties;
import shade.distupgrade.com.glide.util.Guid;
import shade.distupgrade.com.glide.util.IProperties;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.glide.util.StringUtil;

/**
 * <p>
 * 		The LRUCache is a hash table that is bounded by the notion of a LRU (Least Recently
 * 		Used) scheme. Given a fixed size, when elements are 'put' into the cache, the LRUCache
 * 		will notice and maintain this set of elements using the get or put as selection in
 * 		determining those entries that have aged.
 * </p>
 */
@GlideScriptable(name="GlideLRUCache")
public class LRUCache extends LinkedHashMap implements IProperties, ICacheConstants, ICacheProvider
{
	private static final long serialVersionUID = 1L;
	private static final String UNNAMED = "*Unnamed*";
	
	/**
	 * Default constructor that builds a 100 element cache
	 */
	@GlideScriptable
	public LRUCache()
	{
		this(100, .75f);
	}
	
	/**
	 * Constructs an LRUCache instance with the maximum number of elements set to initialCapacity.
	 * 
	 * @param initialCapacity something more than '0'.
	 */
	public LRUCache(int initialCapacity, float loadFactor)
	{
		// Access order (true) makes get move an entry to the young end, so the eldest is least
		// recently used.
		super(initialCapacity, loadFactor, true);
	
		// The initial capacity doubles as the entry limit.
		fMaxSize = initialCapacity;
		
		fFlushStamp = Guid.generate(this);
		
	}
	
	@GlideScriptable
	public LRUCache(int initialMaxCapacity)
	{
		this(initialMaxCapacity, .75f);
	}
	
	/**
	 * This is the overriden method from the base class so that it supports the 
	 * LRUCache behavior.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		// Called by LinkedHashMap after each put, and it removes at most one entry per put. After
		// setMaxSize lowers the limit, the size shrinks one entry per put.
		if (size() <= fMaxSize)
			return false;
		
		if (fDebug)
			Log.info("Removing eldest element from cache: \"" + fName + "\" - Key being flushed is: " + eldest.getKey());
		
		// The listener is told before the entry leaves the map.
		Object target = eldest.getValue();
		if (target instanceof ICacheListener)
		{
			ICacheListener listener = (ICacheListener) target;
			
			// If we are over MAX_SIZE, flush the data and notify the listener
			listener.notifyFlush();
		}
		
		// Update the stats on flush...
		incrementFlushed();
		
		// We return true to indicate that this record should be removed 
		return true;
		
	}

	public void initialize()
	{
	}
	
	
	/**
	* returns the maximum size of the cache
	*/
	protected int getMaxSize()
	{
		return fMaxSize;
	}
	
	/** set the maximum size of the cache */
	public void setMaxSize(int maxSize)
	{
		fMaxSize = maxSize;
	}

	/** get the flush stamp -- an id generated when the cache was created */
	public String getFlushStamp()
	{
		return fFlushStamp;
	}
	protected void incrementFlushed()
	{
		fStats.incrementFlushed();
	}

	public String getName()
	{
		return fName;
	}
	public void setName(String name)
	{
		fName = name;
		
		fStats.setName(name);
	}
	
	/**
	 * a method marked with GlideScriptable is made available to script.
	 * Expired entries are removed and answered as null.
	 */
	@GlideScriptable
	@Override
	public Object get(Object key)
	{
		// A value that is not an IExpiringCacheEntry never expires here.
		Object answer = super.get(key);
		if (answer instanceof IExpiringCacheEntry)
		{
			IExpiringCacheEntry e = (IExpiringCacheEntry)answer;
			if (e.isExpired())
			{
				super.remove(key); // counted once, as the miss below
				answer = null;
			}
		}
		// A null answer counts as a miss, so a key stored with a null value reads as a miss.
		incStats(answer);
		return answer;
	}
	

	
	/** remove the element from the cache */
	@Override
	public Object remove(Object key)
	{
		Object answer = super.remove(key);
		// Removals update the same query counters as lookups.
		incStats(answer);

		return answer;
		
	}
	
	/** update statistics */
	protected void incStats(Object answer)
	{
		if (answer == null)
			fStats.incrementQueryMiss();
		else
			fStats.incrementQueryHit();
	}
	/** generate a key set (a comma separated string of keys in the cache currently) */
	public String generateKeySet()
	{
		int len = size();
		// Presizes for about 32 characters per key plus a comma, so 10 keys reserve 330
		// characters.
		StringBuffer buff = new StringBuffer(len * (32+1));

		Iterator it = keySet().iterator();
		
		String s = null;
		while (it.hasNext())
		{
			s = it.next().toString();
			if (buff.length() > 0)
				buff.append(",");
			buff.append(s);
		}

		return buff.toString();
	}
	
	public void fromKeySet(String keySet)
	{
		// Clears first, so a nil string leaves the cache empty.
		this.clear();
		
		if (StringUtil.nil(keySet))
			return;
		
		ArrayList al = StringUtil.split(keySet);
		String s = null;
		for (int i=0; i < al.size(); i++)
		{
			s = al.get(i).toString();
			// Restores only keys, each with a null value. Puts past the limit evict as usual.
			put(s, null);
		}
	}
	
	// ----------------------------------------------------------------
	// IMPLEMENTATION
	// ----------------------------------------------------------------
	/** answer the current cache metrics */
	public CacheMetrics getMetrics()
	{
		CacheMetrics m;
		
		// A clone lets callers keep the figures without seeing later updates.
		m = (CacheMetrics) fStats.clone();
		
		// update current size and max size at time of call
		m.setSize(size());
		m.setMax(fMaxSize);
		
		return m;
	}

	/**
	 * describe current statistics for the cache
	 */
	public String getStats()
	{
		return getMetrics().toString();
	}

	// ----------------------------------------------------------------
	private boolean fDebug = GlideProperties.getBoolean("glide.debug.cache");
	private String fName = UNNAMED;
	private int fMaxSize;
	/**
	 * The name stays "unknown" until setName is called.
	 */
	private CacheMetrics fStats = new CacheMetrics("unknown");  // default
	protected String fFlushStamp;
}
