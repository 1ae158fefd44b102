package shade.distupgrade.com.glide.sys.cache;

/**
* Cache provider that can be cleared as a whole.
*/
public interface IClearableCacheProvider extends ICacheProvider
{
	/**
	 * Clears the cache; an implementation may defer the actual clearing.
	 */
	void clear();
}
