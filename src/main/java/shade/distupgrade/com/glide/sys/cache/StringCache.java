package shade.distupgrade.com.glide.sys.cache;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.Collections;

import shade.distupgrade.com.glide.util.Log;

/** 
 * Caches name values that are both short and expected to be held for a long time while being commonly 
 * used.
 */
@GlideScriptable(name="GlideStringCache")
public class StringCache extends SynchronizedLRUCache
{

	private static final long serialVersionUID = 1L;
	
	public static String intern(String s)
	{
		// Answers the first instance seen for equal strings while it stays cached. Once evicted
		// from the 1000-entry cache, a later call stores a new instance.
		return get().getString(s);
	}
	
	private static StringCache get()
	{
		return fAccum;	
	}
	
	private static StringCache fAccum = new StringCache(1000);
	public StringCache(int size)
	{
		super(size);
	}
	
	/**
	 * Synchronized so the get-then-put below is one step, as the class comment for
	 * SynchronizedLRUCache asks.
	 */
	public synchronized String getString(String s)
	{
		StringStore ss = (StringStore) get(s);
		
		if (ss == null)
		{
			ss = new StringStore(s);
			put(s, ss);
			// The first use is already counted by the StringStore constructor.
			return s;
		}
		else
		{
			ss.bump();
			return ss.getString();
			
		}
	}
	
	/** 
	 * log every cached string with its use count, most used first
	 */
	@GlideScriptable
	public static void dump()
	{
		// values() is a live view, so the copy is taken here before sorting.
		ArrayList al = new ArrayList(get().values());
		Collections.sort(al);
		
		StringStore ss = null;
		for (int i=0; i < al.size(); i++)
		{
			ss = (StringStore)al.get(i);
			Log.info("Use count: " + ss.getUseCount() + ", string: '" + ss.getString() + "'");
		}
	}
}
