/*
 * Every accessor delegates to one controller filled once by the static initializer, so reads never
 * see it empty. The no-default forms pass null, false or 0 as the default. set and
 * registerListener also act on that same controller.
 */
package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.List;

import shade.distupgrade.com.glide.security.CryptoService;

/**
 * Static access to the Glide properties. At class load they are read through
 * GlidePropertiesLoader: the properties files it names under glide.home and glide.home.dist, then
 * the "glide*" system properties, which win.
 */
public class GlideProperties {

	public static final String PROPERTY_GLIDE_HOME = "glide.home";

	private static final GlidePropertiesController fProperties = new GlidePropertiesController();

	static {
		GlidePropertiesLoader loader = new GlidePropertiesLoader(fProperties, CryptoService.getInstance());
		// When glide.home is unset, properties files are looked for from the current directory
		// ".".
		loader.loadProperties(System.getProperty(PROPERTY_GLIDE_HOME, "."), System.getProperties());
		loader.loadSystemProperties();
	}

	public static String get(String key) {
		return fProperties.getProperty(key, null);
	}

	public static String get(String key, String defaultValue) {
		return fProperties.getProperty(key, defaultValue);
	}

	public static boolean getBoolean(String key) {
		return fProperties.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return fProperties.getBoolean(key, defaultValue);
	}

	public static int getInt(String key) {
		return fProperties.getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		return fProperties.getInt(key, defaultValue);
	}

	public static ArrayList<String> getArrayList(String key, String defaultValue) {
		return fProperties.getArrayList(key, defaultValue);
	}

	public static List<String> getKeysStartingWith(String prefix) {
		// Copies the keys into a new list, so the caller may change it without touching the
		// properties.
		return new ArrayList<String>(fProperties.getPropertiesStartingWith(prefix).keySet());
	}

	public static void set(String key, String value) {
		fProperties.setProperty(key, value);
	}

	public static void registerListener(String key, IPropertyChangeListener listener) {
		fProperties.registerListener(key, listener);
	}
}
