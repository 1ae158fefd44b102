package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import shade.distupgrade.com.google.common.collect.Lists;
import shade.distupgrade.com.google.common.collect.Maps;

/**
 * Implementation of a GlideProperties that provides put/get methods
 */
public class GlidePropertiesController {
	/**
	 * Any key whose lowercase form contains "password" is logged with this mask instead of its
	 * value.
	 */
	private static final String MASKED_PASSWORD = "******";
    private static final String PASSWORD = "password";
    public static final String COLLECTION_KEY_STARTS_WITH_MAP_STRIPPED = "swms";
	public static final String COLLECTION_KEY_STARTS_WITH_MAP = "swm";
	public static final String COLLECTION_KEY_ENDS_WITH_MAP = "ewm";
	private Properties							fProperties;
	private Map<String, WeakHashMap<IPropertyChangeListener, Object>>	fChangeListeners;
	/**
	 * Cache of filtered views keyed by collection prefix plus match string, e.g. "swm" + "glide."
	 * gives "swmglide.". The whole map is replaced, never edited in place, so unlocked readers
	 * always see a complete map.
	 */
	private Map<String, Map<String, String>>				fFilteredPropertiesCollections;
	
	public GlidePropertiesController() {
		fProperties = new Properties();
		fChangeListeners = Maps.newHashMap();
		fFilteredPropertiesCollections = Maps.newHashMap();
	}

	/**
	 * True if the property is defined.
	 */
	public boolean isDefined(String key) {
		String answer = fProperties.getProperty(key);
		if (answer != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get a property with the specified key or a default value if the key is not
	 * found.
	 *
	 * @pre key != null
	 */
	public String getProperty(String key, String defaultValue) {
		return fProperties.getProperty(key, defaultValue);
	}

	/**
	 * Get a property as an boolean.
	 *
	 * @param key
	 *            the property
	 * @param defaultBoolean
	 *            the default value
	 *
	 * @return the value of the property or the default value if the property is
	 *         not defined
	 */
	public boolean getBoolean(String key, boolean defaultBoolean) {
		String s = this.getProperty(key, null);
		if (StringUtil.nil(s))
			return defaultBoolean;
		else
			return StringUtil.toBoolean(s);
	}

    /**
     * Get a property as an int.
     * 
     * @param key
     *            the property
     * @param defaultInt
     *            the default value
     * 
     * @post trims white space from property
     * 
     * @return the value of the property or the default value if the property is
     *         not defined
     */
	public int getInt(String key, int defaultInt) {
		String s = this.getProperty(key, null);
		if (StringUtil.nil(s))
			return defaultInt;
		s = s.trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			return defaultInt;
		}
	}
	
	  /**
     * Get a property as a long.
     * 
     * @param key
     *            the property
     * @param defaultLong
     *            the default value
     * 
     * @post trims white space from property
     * 
     * @return the value of the property or the default value if the property is
     *         not defined
     */
	public long getLong(String key, long defaultLong) {
      String s = this.getProperty(key, null);
      if (StringUtil.nil(s))
         return defaultLong;
      s = s.trim();
      try {
         return Long.parseLong(s);
      } catch (NumberFormatException nfe) {
         return defaultLong;
      }
	}

	/**
	 * Get a property as an array strings. the array elements are delimited by a
	 * comma. Whitespace before and after "," are removed from the each entry in
	 * the resulting string array.
	 *
	 * @param key
	 *            the property key
	 *
	 * @return a string array
	 */
	public String[] getArray(String key) {
		String value = this.getProperty(key, null);
        if (StringUtil.nil(value))
        	return new String[0];
        else {
            String[] result = value.split(",");
            for(int i=0; i < result.length; i++)
                result[i] = result[i].trim();
            return result;
        }
    }
	
	public ArrayList<String> getArrayList(String key, String defaultValue)
	{
		String value = this.getProperty(key, null);
		if (StringUtil.nil(value))
			value = defaultValue;
		return StringUtil.split(value);
	}
	
	@SuppressWarnings("unchecked")
	public synchronized Properties snapshot() {
		Properties result = new Properties();
		for (Map.Entry<Object, Object> e : fProperties.entrySet()) {
			result.put(e.getKey(), e.getValue());
		}
		return result;
	}
	
	public void dump() {
		Log.info("Property dump: ");
		for (Map.Entry<Object, Object> e : fProperties.entrySet()) {
			Object key = e.getKey();
			Object val = e.getValue();
			if(key!=null && key.toString().toLowerCase().contains(PASSWORD)) {
				val = MASKED_PASSWORD;
			}
			Log.info("Property: '"+key+"' = '"+val+"'");
		}
	}

	/**
	 * Set the property with the specified key to the specified value.
	 *
	 * @pre name != null && value != null
	 */
	public Object setProperty(String name, String value) {
		// The cache is dropped before the write and again with it in updateProperty, so a
		// filtered view built from the old value is not served after the change.
		invalidateCollections();
		return updateProperty(name, value);
	}

	/**
	 * Remove the property with the specified key.
	 */
	public void removeProperty(String key) {
		// Removal drops the cache, after the change, but does not notify listeners.
		fProperties.remove(key);
		invalidateCollections();
	}

	/**
	 * Update a property and process listeners if the value really changed.
	 */
	private Object updateProperty(String name, String value) {
		// Only the store write is locked; listeners run outside the lock so a listener that reads
		// or sets properties cannot block on this object.
		String old;

		synchronized(this) {
			old = (String) fProperties.setProperty(name, value);
			invalidateCollections(); // under the lock that filtered views are built under
		}
		processListeners(name, old, value);
		return old;
	}

	/**
	 * Process the change listeners
	 */
	private void processListeners(String propertyName, String oldValue, String newValue) {
		// Listeners are notified only on a real change: null to null or equal strings are skipped,
		// while null to a value counts as a change.
		if (!propertyChanged(oldValue, newValue))
			return;

		for (IPropertyChangeListener l : getListenerSnapShot(propertyName)) {
			l.notify(propertyName, oldValue, newValue);
		}
	}

	private boolean propertyChanged(String oldValue, String newValue) {
		if (oldValue == null) {
			return newValue != null;  
		} else {
			return !oldValue.equals(newValue);
		}
	}
	/**
	 * Listeners are copied under the lock so callbacks can register or remove listeners without a
	 * concurrent modification error. Listeners are weak keys, so one no longer referenced
	 * elsewhere drops out on its own.
	 */
	private synchronized List<IPropertyChangeListener> getListenerSnapShot (String propertyName) {
		WeakHashMap<IPropertyChangeListener, Object> listeners = fChangeListeners.get(propertyName); 
		if ( listeners == null)
			return Collections.emptyList();
		else
			return Lists.newArrayList(listeners.keySet());
	}

	/**
	 * Register a property listener.
	 *
	 * This listener will receive a callback if the specified property
	 * changes.
	 *
	 * @param listener
	 *            a non-null PropertyChangeListener
	 */
	public synchronized void registerListener(String propertyName, IPropertyChangeListener listener) {
		WeakHashMap<IPropertyChangeListener, Object> listeners = fChangeListeners.get(propertyName);
		if (listeners == null) {
			listeners = new WeakHashMap<IPropertyChangeListener, Object>();
			fChangeListeners.put(propertyName, listeners);
		}
		// The value is unused; the weak map serves as a set of listeners.
		listeners.put(listener, null);
	}

	/**
	 * Remove a property change listener.
	 *
	 * @param listener
	 *            a non-null PropertyChangeListener
	 */
	public synchronized void removeListener(String propertyName, IPropertyChangeListener listener) {
		WeakHashMap listeners = fChangeListeners.get(propertyName); 
		if (listeners == null)
			return;
		listeners.remove(listener);
	}


	/**
	 * Get a unique map of all properties starting a with a given string.
	 */
	public Map<String, String> getPropertiesStartingWith(String prefix) {
		boolean strip = false;
		boolean matchPrefix = true;
		return filterProperties(COLLECTION_KEY_STARTS_WITH_MAP, prefix, matchPrefix, strip);
	}
	
	/**
   * Get a unique map of all properties ending a with a given string.
   */
  public Map<String, String> getPropertiesEndingWith(String suffix) {
    boolean strip = false;
    boolean matchPrefix = false;
    return filterProperties(COLLECTION_KEY_ENDS_WITH_MAP, suffix, matchPrefix, strip);
  }

	//////////////////////////////////////////////////////////////////////
	// Impl. Detail
	//////////////////////////////////////////////////////////////////////

	/**
	 * Get a unique map of all properties starting a with a given string,
	 * with that string removed from the keys.
	 */
	public Map<String, String> getPropertiesWithPrefixStripped(String prefix) {
		boolean strip = true;
		boolean matchPrefix = true;
		return filterProperties(COLLECTION_KEY_STARTS_WITH_MAP_STRIPPED, prefix, matchPrefix, strip);
	}

	/**
	 * Returns a cached map shared by all callers, so callers must not modify it. Entries with a
	 * null or empty value are left out. When stripping, e.g. prefix "a." turns key "a.b" into "b";
	 * two source keys can collapse to one key, and the last one read wins.
	 */
	private Map<String, String> filterProperties(String collectionKeyPrefix, String match, boolean matchPrefix, boolean stripMatch) {
		String cacheKey = collectionKeyPrefix + match;
		Map<String, String> result = fFilteredPropertiesCollections.get(cacheKey);

		// First check is unlocked for speed; the check is repeated under the lock because another
		// thread may have built the same view meanwhile.
		if (result != null)			
			return result;

		synchronized (this) {
			result = fFilteredPropertiesCollections.get(cacheKey);
			if (result != null)
				return result;

			result = Maps.newHashMap();
			for (Map.Entry<Object, Object> e : fProperties.entrySet()) {
				// Keys are assumed to be strings; a non-string key would throw ClassCastException
				// here.
				String key = (String) e.getKey();

				// if we're matching prefix and this property does't match
				// or if we're not matching prefix and it doesn't match suffix then there's no match
				if ((matchPrefix && !key.startsWith(match)) ||
					((!matchPrefix && !key.endsWith(match))))
					continue;

				String value = (String) e.getValue();
				if (stripMatch)
					key = matchPrefix ? key.substring(match.length()) : key.substring(0, key.length() - match.length()); 
				if (!StringUtil.nil(value))
					result.put(key, value);
			}

			// A copy is published rather than the shared map changed, so unlocked readers never
			// iterate a map while it is being written.
			Map<String, Map<String, String>> newCache = Maps.newHashMap(fFilteredPropertiesCollections);
			newCache.put(cacheKey, result);
			fFilteredPropertiesCollections = newCache;
			return result;
		}
	}

	/**
	 * Imports all the properties from a Properties object into the internal store
	 * of properties.  These may override properties already stored.
	 * @param props
	 */
	public void importProperties(Properties props)
	{
		// Each key goes through updateProperty, so listeners fire per changed key and the filter
		// cache is dropped.
		for(Object e : props.keySet())
		{
			String keyText = getPropString(e);
			if(null==keyText)
				continue;
			// A value that is not a string reads as null here and would fail in
			// Properties.setProperty.
			String valText = props.getProperty(keyText);
			updateProperty(keyText, valText);
		}
	}
	
	/**
	 * In theory there should be no non-string properties, 
	 * but safety checks should be included anyway.
	 */
	private String getPropString(Object prop)
	{
		if(null==prop) return null;
		if(prop instanceof String)			
			return (String)prop;		
		return prop.toString();
	}
	
	/**
	 * Invalidating the collections means pointing at a new HashMap that will
	 * be populated when requested later
	 */
	public void invalidateCollections()
	{
		// Assigning a fresh map, not clearing the old one, leaves any reader already holding the
		// old map with a consistent view.
		fFilteredPropertiesCollections = new HashMap<String, Map<String, String>>();
	}	
}
