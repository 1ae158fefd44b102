package shade.distupgrade.com.glide.sys.cache;

/** 
 * Interface used to express a cache entry that is intended to 
 * have the property that it will no longer be available from the
 * LRU cache once expired
 */
public interface IExpiringCacheEntry
{

	/**
	 * LRUCache.get checks this on every lookup and drops expired entries.
	 */
	public boolean isExpired();
}
