/*
 * Contract implemented by LRUCache and SingletonCache. It covers map-like put, get and remove,
 * whose lookups also count hits and misses, plus naming, a flush stamp and a CacheMetrics
 * snapshot.
 */
package shade.distupgrade.com.glide.sys.cache;

import java.util.Set;

public interface ICacheProvider
{
	public void initialize();
	public Object put(Object key, Object value);
	public Object get(Object key);
	public Object remove(Object key);
	public int size();
	public Set keySet();

	public void setName(String name);
	public String getStats();
	public void setMaxSize(int maxSize);

	public String getFlushStamp();

	/** get the cache metrics for this cache */
	public CacheMetrics getMetrics();
}
