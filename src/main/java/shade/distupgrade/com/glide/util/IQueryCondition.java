/*
 * Declares a query condition that exposes its name, operator and value and accepts further AND or
 * OR conditions. The name-based adders return an IQueryCondition, so calls can chain.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

/**
 * This is a base class for query conditions for a record. 
 */
@GlideScriptable(name="GlideIQueryCondition")
public interface IQueryCondition {   
    public String getName();
    public String getOperator();
    public String getValue();
    
    public IQueryCondition addCondition( String name, Object value );
    public IQueryCondition addCondition( String name, String operator, Object value );
    /**
     * These two overloads take a prebuilt condition and return nothing, so unlike the name-based
     * adders they cannot be chained.
     */
    public void addCondition( IQueryCondition cond );
    public void addOrCondition( IQueryCondition cond );
    
    @GlideScriptable
    public IQueryCondition addOrCondition( String name, Object value );
    public IQueryCondition addOrCondition( String name, String operator, Object value );
}
