package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A class for accessing system properties and default properties through a common
 * interface.
 */
@GlideScriptable(name="GlideProperty")
public class GlideProperty implements IPropertyChangeListener, IConstants {		  
	private String fName;
	private String fValue;
	private int		fInt;
	private boolean	fBoolean;
	private ArrayList<String>	fArrayValue;
	private WeakHashMap<IPropertyChangeListener, IPropertyChangeListener>	fChangeListeners;
	/**
	 * Get a property without a default value.
	 * @param name the name of the property
	 */
	public GlideProperty(String name) {
		this(name, (String) null);
	}
	
	/**
   * Get a property of type int.
   * This is used so that script creates ints as ints and not bools
   */
   @GlideScriptable
   public GlideProperty(String name, int defaultValue) {
      this(name, Integer.toString(defaultValue));
   }	

	/**
	 * Get a property with a default value.
	 * @param name the name of the property
	 * @param defaultValue the value to use if the property is not set
	 */
	public GlideProperty(String name, String defaultValue) {
		fName = name;
		// An empty stored value also falls back to the default.
		fValue = GlideProperties.get(name);
		if (StringUtil.nil(fValue) && defaultValue != null)
			fValue = defaultValue;
		parse();
		// The property registers itself, so this object follows later changes to the value.
		GlideProperties.registerListener(name, this);
	}
	
	/**
   * Get a property of type boolean.
   * This is used so that script creates bools as bools
   */
   @GlideScriptable
   public GlideProperty(String name, boolean defaultValue) {
      this(name, Boolean.toString(defaultValue));
   } 
   
	private void parse() {
		// Values "true" and "false" and values that fail to parse all leave the int at 0; e.g. "
		// 42 " gives 42.
		fInt = 0;
		if (!StringUtil.nil(fValue) && !"true".equals(fValue) && !"false".equals(fValue))  {
			// still not sure that try/catch is best way to determine an integer					
		   try {					
		      fInt = Integer.parseInt(fValue.trim());
		   } catch(Exception ex) {
		   }
		}
		fBoolean = StringUtil.toBoolean(fValue);
		fArrayValue = StringUtil.split(fValue);
	}

	@Override
	public void notify(String propertyName, String changedFrom, String changedTo)
	{
		// The default is not reapplied on change, so a removed or empty value stays empty.
		fValue = changedTo;
		parse();
		processListeners(changedFrom, changedTo);
	}
		
	public final void set(String value) {				
		// The cached value only changes once the store notifies this object.
		GlideProperties.set(fName, value);
	}

	public final void set(boolean value) {				
      GlideProperties.set(fName, Boolean.toString(value));
   }	
	
	/**	 
	 * @return the property key name
	 */
	public final String getName() { return fName; }

	/**
	 * @return the property string value. Returns null is the property is not defined and has not default value.
	 */
	public final String getValue() { return fValue; }

	/**
    * @return the property int value. Returns 0 is the property is not defined and has not default value.
    */
	public int getInt() { return fInt; }

	/**
	 * @return the property value split into a list of strings
	 */
	public final ArrayList<String> getArrayList() {
        return fArrayValue;
    }
	
	/**
	 * @return interpret this property as a boolean.
	 */
	public final boolean isTrue() { return fBoolean; } 
		
	/**
	 * @return the boolean inverse of isTrue().
	 */
	public final boolean isFalse() { return ! fBoolean; }

	/**
	 * @return true if {@link #getValue()} returns a nil or empty string.
	 */
	public final boolean nil() { 
	return StringUtil.nil(fValue); 
	}
	
	@Override
	public String toString() { 
	return getValue(); 
	}

	//Property Listeners *****************************************

	private void processListeners(String oldValue, String newValue) {		
		ArrayList<IPropertyChangeListener> list = getListenerSnapShot();
		if (list == null)
			return;
		for (IPropertyChangeListener listener : list) {
			listener.notify(fName, oldValue, newValue);
		}		
	}	
	/**
	 * A copy is used so that listeners can register or remove listeners during a callback.
	 */
	private synchronized ArrayList<IPropertyChangeListener> getListenerSnapShot () {
		if ( fChangeListeners == null)
			return null;
		else
			return new ArrayList<IPropertyChangeListener>(fChangeListeners.keySet());
	}
	
	public synchronized void registerListener(IPropertyChangeListener listener) {
		if (fChangeListeners == null)
			fChangeListeners = new WeakHashMap<IPropertyChangeListener, IPropertyChangeListener>();
		fChangeListeners.put(listener, null);
	}

	public synchronized void removeListener(IPropertyChangeListener listener) {
		if (fChangeListeners != null)
			fChangeListeners.remove(listener);
	}
}
