/*
 * String constants naming caches and cache-flush keys, gathered in one interface so implementers
 * such as LRUCache can use them unqualified, alongside those inherited from IConstants.
 */
package shade.distupgrade.com.glide.sys.cache;

import shade.distupgrade.com.glide.util.IConstants;

public interface ICacheConstants extends IConstants
{
	String SYS_DB_CACHE = "sys_db_cache";
	String SYS_CACHE_FLUSH = "sys_cache_flush";

	String CATALOG = "catalog";
	String KEY = "key";
	
	String SYSCACHE_EXPRESSION = "syscache_expression";
	String SYSCACHE_REALFORM = "syscache_realform";
	
	String SYSCACHE_JELLY_SCRIPT = "syscache_jelly_script";
	
	String SYSCACHE_JELLY_UI_JTEMPLATES = "syscache_jelly_ui_jtemplates";
	
	String SYS_NOT_CACHEABLE_MAP = "sys_not_cacheable_map";
	
	String SYSCACHE_MESSAGE = "syscache_message";
	
	String SYSCACHE_EVERYTHING = "syscache_everything";
	
	String INVALIDATE_EVERYTHING = "invalidate_everything";

	String PREFIX_FLUSH = "PREFIX_FLUSH:";
	
	String SERVICE_CACHE = "service_cache";
	
	String SERVICE_BASELINE_CACHE = "service_baseline_cache";
}
