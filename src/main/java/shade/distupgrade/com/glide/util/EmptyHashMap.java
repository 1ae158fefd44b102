package shade.distupgrade.com.glide.util;

import java.util.HashMap;

/**
 * EmptyHashMap - the shared static object returned when
 * an empty map is requested.
 * 
 */

public class EmptyHashMap extends java.util.HashMap {
    private static final long serialVersionUID = 1L;

// This is a private static class instance
    
    private static final EmptyHashMap fThis = new EmptyHashMap ();

    /**
     * Private constructor prevents external
     * construction and enforces static empty map.
     */

    private EmptyHashMap () {
    }
    
    /**
     * Always return the same (empty) map.
     * 
     * @return The empty map object.
     */

    public static final EmptyHashMap get () {
    	return fThis;
    }

    /**
     * Puts may not be done on this object
     * 
     * @return - never returns, always throws
     */
    
    public Object put (Object key, Object value) {
    	throw new IllegalStateException
    		("Cannot put entries into an EmptyHashMap");
    }
}
