package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import shade.distupgrade.com.glide.collections.StringList;

/**
 * A list of strings, used to hold a list of strings for queries and so forth:
 * this can be created from a delimited string, or created and then items added to it.
 * Entries are lower-cased unless that is turned off. Also scriptable as GlideVector.
 * 
 */

@GlideScriptable ( name = "GlideVector")
public class GlideVector extends StringList
{
    private static final long serialVersionUID = 1L;
    private boolean fForceLower = true;
    
    /**
     * Builds a new vector from a delimited string
     * @param strVector
     */
    public GlideVector( String strVector )
    {
        set(strVector);
    }

    /**
     * Builds a new vector from a delimited string
     * @param strVector
     * @param forceLower whether entries are lower-cased
     */
    public GlideVector( String strVector, boolean forceLower )
    {
        // Must be set before set() runs, since add reads it while filling the vector.
        fForceLower = forceLower;
        set(strVector);
    }

    /**
     * Build a new, empty vector
     */
    public GlideVector()
    {
    }
    
    /**
     * Return true if the vector contains the requested candidate (used by both javascript
     * and java)
     */
    @Override
    @GlideScriptable
    public boolean contains(Object elem) {
        Object candidate = elem;
        // Lower-casing the probe matches how add stores entries, so lookups are case-insensitive
        // while lower-casing is forced.
        if ( candidate instanceof String && fForceLower )
        {
            String s = (String)candidate;
            candidate = s.toLowerCase();
        }

        return super.contains(candidate) ;
    }

    /**
     * If you want to add a role, but only if it isn't already in there
     * just ignores the role if it's already there
     * @param role
     */
    public void addRole(String role)
    {
        if ( contains(role))
            return;
        
        add(role);
    }
    
    /**
     * Builds an empty vector, passing the given size on to StringList
     * @param entries
     */
    public GlideVector(int entries)
    {
        super(entries);
    }

    /**
     * Returns a list in our serialized form
     */
    @Override
    @GlideScriptable
    public String toString()
    {
        return StringUtil.join(this);
    }
    
    /**
     * Adds the entries of a delimited string to the vector. The input string is not
     * validated.
     * @param itemString
     */
   public void set(String itemString)
    {
        if (StringUtil.nil(itemString))
            return;
        
        // Entries go through add, so split items are lower-cased and duplicates are kept.
        StringList al = StringUtil.split(itemString);
        for(String x : al)
            add(x);
    }

   /**
    * Add the given string to the vector, lower-cased if lower case is forced.
    */
    @Override
    public boolean add(String candidate)
    {
        if (fForceLower) {
            // A null candidate fails here with a NullPointerException when lower-casing is forced.
            String s = candidate.toString();
            return super.add(s.toLowerCase());
        } else {
            return super.add(candidate);
        }
    }

}
