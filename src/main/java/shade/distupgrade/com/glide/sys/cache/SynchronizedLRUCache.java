package shade.distupgrade.com.glide.sys.cache;

import com.glide.script.api.GlideScriptable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* <p>
* A synchronized LRU cache. Very similar to LRUCache, with all methods being 
* synchronized, however compound operations are not synchronized as a whole.
* For this cache, if one wished to know if an entry is in the cache, and if it is not,
* to place it in the cache, synchronize on the cache while doing the operation:
* ex:
*
* synchronized (cache)
* {
* 	Object obj = cache.get("some_key");
* 	if (obj == null)
* 	{
* 		cache.put("some_key", new Object());
* 	}
* }
*</p>
 */

@GlideScriptable(name = "GlideSynchronizedLRUCache")
public class SynchronizedLRUCache extends LRUCache
{
	private static final long serialVersionUID = 1L;

	public SynchronizedLRUCache(int initialMaxCapacity)
	{
		super(initialMaxCapacity);
	}
	
	@GlideScriptable
	public SynchronizedLRUCache()
	{
		// This default limit is 10 entries, not LRUCache's 100.
		super(10);
	}

	@Override
	synchronized public Object get(Object key)
	{
		return super.get(key);
	}
	
	@Override
	synchronized public String getStats()
	{
		return super.getStats();
	}
	
	@Override
	@GlideScriptable
	synchronized public Set keySet()
	{
		// answer a copy, not the live key set
		return new HashSet(super.keySet());
	}

	@Override
	synchronized public Set entrySet()
	{
		return new HashSet(super.entrySet());
	}

	@Override
	synchronized public Object put(Object key, Object value)
	{
		return super.put(key, value);
	}

	@Override
	synchronized public Object remove(Object key)
	{
		return super.remove(key);
	}

	@Override
	synchronized public String getFlushStamp()
	{
		return super.getFlushStamp();
	}

	@Override
	synchronized public void clear()
	{
		super.clear();
	}

	@Override
	synchronized public boolean containsKey(Object key)
	{
		return super.containsKey(key);
	}

	@Override
	synchronized public Collection values()
	{
		// This answers a live view, unlike keySet and entrySet. Callers iterating it should
		// synchronize on the cache.
		return super.values();
	}

	/**
	 * Runs inside put, which already holds the lock; the lock is reentrant.
	 */
	@Override
	synchronized protected boolean removeEldestEntry(Map.Entry eldest) 
	{
		return super.removeEldestEntry(eldest);
	}


	@Override
	synchronized public String generateKeySet()
	{
		return super.generateKeySet();
	}

	@Override
	synchronized public void fromKeySet(String keyset)
	{
		super.fromKeySet(keyset);
	}

	@Override
	synchronized public CacheMetrics getMetrics()
	{
		return super.getMetrics();
	}

	
}
