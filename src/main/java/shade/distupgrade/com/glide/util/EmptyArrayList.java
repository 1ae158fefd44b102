package shade.distupgrade.com.glide.util;

import java.util.ArrayList;

/**
 * EmptyArrayList - the shared static object returned when
 * an empty list is requested.
 * 
 */

public class EmptyArrayList extends java.util.ArrayList {
    private static final long serialVersionUID = 1L;

// This is a private static class instance
    
    private static final EmptyArrayList fThis = new EmptyArrayList ();

    /**
     * Private constructor prevents external
     * construction and enforces static empty list.
     */

    private EmptyArrayList () {
    }
    
    /**
     * Always return the same (empty) list.
     * 
     * @return The empty list object.
     */

    public static final EmptyArrayList get () {
    	return fThis;
    }
    
    /**
     * Return null for null input, the empty instance for an empty list, or the input otherwise
     */

    public static final ArrayList get (ArrayList al) {
    	if (al == null) {
    		return null;
    	}
    	if (al.isEmpty()) {
    		return fThis;
    	} 
    	return al;
    }
    /**
     * Adds may not be done on this object
     * 
     * @return - never returns, always throws
     */
    
    public boolean add (Object value) {
    	throw new IllegalStateException
    		("Cannot put entries into an EmptyArrayList");
    }
}
