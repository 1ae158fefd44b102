package shade.distupgrade.com.glide.util;

/**
 * An implementation of this class is used to query for summary or count data.
 * 
 * Different from GlideRecord, it is possible to query for "select" data like:
 * 
 *     select state, priority, count(impact) from incident group by state, priority;
 * 
 * GlideAggregate is intended for cases where you need summary information from a table. In this example above
 * you get 1 result for each distinct group.
 * 
 * For such a select you can use the following API:
 * 
 *     ga.addQuery( "active", "true" );
 *     ga.addAggregate( "count", "impact" );
 *     ga.groupBy( "state" );
 *     ga.groupBy( "priority" );
 *     ga.query();
 *     while( ga.next() ) {
 *          ga.getValue( "state" );
 *          ga.getValue( "priority" );
 *          ga.getAggregate( "count", "impact" );
 *          ... 
 * 
 * The supported aggregate functions are listed in SUPPORTED_AGGREGATES_FUNCTIONS:
 * avg, min, max, sum, count
 * For using them just call addAggregate(), for instance:
 * 
 *   ga.addAggregate( "sum", "number" );
 * 
 * Then, when iterating the result set, call getAggregate() to get the result:
 * 
 *       ...
 *       String sum = ga.getAggregate( "sum", "number" );
 *       ...
 */

public interface IGlideAggregate {

	/**
	 * The class comment lists exactly these five names, in this lowercase form; keep the two in
	 * step when adding a function.
	 */
	public static final String[] SUPPORTED_AGGREGATES_FUNCTIONS = {"avg","min","max","sum","count"};
	public static final String AGGREGATE = "aggregate";
	
    // Query methods, basically all from IGlideRecord
    public void addQuery( String field );
    public void addQuery( String field, String operator, String value );
    public void addQuery( String field, String value );
    public String getFullQuery();
    public void groupBy( String field );
    public boolean query();
    
    /**
     * Counts result rows, one per distinct group-by combination as in the example above, not one
     * per source record.
     */
    public int getRowCount(); 
    public int getRowNumber();
    
    public boolean hasNext();
    public boolean next();
    public String getDisplayValue( String field ); // gets the display value for the current record
    public String getValue( String name ); // gets the value from the most recently advanced-to record
    
    /**
     * The function and field pair must match one given to addAggregate before query(), as in the
     * example above.
     */
    public String getAggregate( String function, String field );
    public int getIntAggregate( String function, String field );
    public double getDecimalAggregate( String function, String field ); // can be a float

    /**
     * Add a Having condition to the query
     *
     * @param aggregate, the aggregate function.
     * @param field, the field to aggregate on.
     * @param operator, the operator for the aggregate.
     * @param value, the value of the aggregate.
     */
    public void addHaving(String aggregate, String field, String operator, String value);
    
    /**
     * The example calls this and groupBy before query(); aggregates added later are not part of
     * that sequence.
     */
    public void addAggregate( String function, String field );

    /**
     * There are two error accessors, and this interface does not say how they differ.
     */
    public String getErrorMessage();
    public String getLastErrorMessage();
    
}
