package shade.distupgrade.com.glide.util;

import java.util.HashSet;

/**
 * EmptyHashSet - the shared static object returned when
 * an empty set is requested.
 * 
 */

public class EmptyHashSet extends java.util.HashSet {
    private static final long serialVersionUID = 1L;

// This is a private static class instance
    
    private static final EmptyHashSet fThis = new EmptyHashSet ();

    /**
     * Private constructor prevents external
     * construction and enforces static empty set.
     */

    private EmptyHashSet () {
    }
    
    /**
     * Always return the same set.
     * 
     * @return The empty set object.
     */

    public static final EmptyHashSet get () {
    	return fThis;
    }

    /**
     * Adds may not be done on this object
     * 
     * @return - never returns, always throws
     */
    
    public boolean add (Object value) {
    	throw new IllegalStateException
    		("Cannot put entries into an EmptyHashSet");
    }
}
