package shade.distupgrade.com.glide.util;

/**
 * The interface to the fast reference resolver
 */
public interface IFastResolver {
    /**
     * Look up a cached entry
     * @param key is the table and sys_id in the form table:sysid
     * @return the display value or null if not found
     */
    public String get( String key );
    /**
     * Add the display value to the cache
     * @param key is the table and sysid in the form table:sysid
     * @param displayValue is the display value to cache for the given table:sysid
     */
    public void put( String key, String displayValue );
}
