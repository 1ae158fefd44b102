/*
 * Lets a cached value hear when LRUCache evicts it for size.
 */
package shade.distupgrade.com.glide.sys.cache;

public interface ICacheListener
{
	public void notifyFlush();
}
