package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

/**
 * A database query engine.
 */
@GlideScriptable(name="GlideIGlideRecord")
public interface IGlideRecord {
    public boolean setValue( String name, Object value );
    public String getValue( String name );
    public String getDisplayValue( String name );
    public boolean getBooleanValue( String name );
    public int getIntValue( String name );
    public int getRowCount();
    public String getTableName();

    public String insert();
    public boolean update();
    public boolean query();
    public boolean next();
    public boolean hasNext();
    public boolean delete();
    public void setLimit( int value );
    /**
     * The parameter is named poweruser; the setter takes only a flag.
     */
    public void setSystem( boolean poweruser );
    public void setNewGuid( String newGuid );   // e.g. a @pattern variable that we should use
                                                // for new records IF the implementation supports it

    public void initialize();   // initialize the row
    public String getLastErrorMessage();
    
    public boolean get(String id);

    // some old glide record APIs that are still needed as part of our public API
    public boolean isValid();
    public boolean isValidRecord();

    /**
     * Returns the new condition, so callers can attach OR terms to it through IQueryCondition.
     */
    public IQueryCondition addQuery( String name, String operator, Object value );
    
    public IQueryCondition addQuery( String name, Object value );

    public void orderBy(String field);
    public void orderByDesc(String field);
    /**
     * There are two ways to add a whole query string; this interface does not say how their
     * formats differ.
     */
    public void addQueryString( String query );
    public void addEncodedQuery( String query );
}
