/*
 * Keeps string attributes per thread in one static map keyed by thread name, so threads sharing a
 * name share one attribute map. Entries stay until clearThreadAttributes runs on that thread. All
 * five methods are static and synchronized on the class.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.HashMap;

/**
 * Class that allows script interface to a thread object.
 */
@GlideScriptable(name="GlideThreadAttributes")
public class GlideThreadAttributes {
	
	// There is one entry per thread name, keyed by the thread name.
	private static HashMap fThreadAttributes = new HashMap();

	public static synchronized void clearThreadAttributes() {
		Thread t = Thread.currentThread();
		if( fThreadAttributes.containsKey(t.getName()) ) {
			fThreadAttributes.remove(t.getName());
		}
	}			
	
	@GlideScriptable
	public static synchronized void createThreadAttribute( 
			String name, String value) {
		Thread t = Thread.currentThread();	
		if( !fThreadAttributes.containsKey(t.getName()) ) {
			// The inner map is created on the first attribute set under this thread name.
			fThreadAttributes.put(t.getName(), new HashMap());
		}
		HashMap attrs = (HashMap)fThreadAttributes.get(t.getName());
		attrs.put(name, value);
		fThreadAttributes.put(t.getName(), attrs);
	}
	
	public static synchronized String getThreadAttribute( String name ) {
		return getThreadAttribute(Thread.currentThread(), name);
	}
	
	public static synchronized String getThreadAttribute(Thread t, String name ) {
		HashMap attrs = getThreadAttributes(t);
		if( attrs == null )
			return null;
		return (String)attrs.get(name);
	}
	
	/**
	 * Returns the stored inner map itself, so a caller's changes to it show in later lookups and
	 * happen outside the class lock.
	 */
	public static synchronized HashMap getThreadAttributes(Thread t) {
		if( !fThreadAttributes.containsKey(t.getName()) ) 
			return null;
		else
			return (HashMap)fThreadAttributes.get(t.getName());
	}			
}
