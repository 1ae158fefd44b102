/*
 * Debug switches, each pairing a feature label used as a log message prefix with the name of the
 * property that turns its debug output on. toString returns the property name rather than the
 * constant name, so a constant can be passed straight to a property lookup.
 */
package shade.distupgrade.com.glide.util;

public enum DebugLogProperty {

	REST_OUTBOUND_DEBUG_PROPERTY("REST Msg Outbound", "glide.rest.outbound.debug"),
	SOAP_OUTBOUND_DEBUG_PROPERTY("SOAP Msg Outbound", "glide.soap.outbound.debug"),
	EXPORT_DEBUG_PROPERTY("Export API", "glide.export.debug"),
	EXPORT_SET_DEBUG_PROPERTY("EXPORT SET", "glide.export_set.debug"),
	REST_DEBUG_PROPERTY("REST API", "glide.rest.debug"),
	IMPORT_DEBUG_PROPERTY("Import API", "glide.import.debug"),
	LDAP_DEBUG_PROPERTY("LDAP API", "glide.ldap.debug"),
	REST_CORS_DEBUG_PROPERTY("REST CORS", "glide.rest.cors.debug");
	
	private String value, feature;
	
	/**
	 * @return the feature name used in debug log messages
	 */
	public String getFeature() {
		return feature;
	}
	
	private DebugLogProperty(String feature, String value){
		this.value = value;
		this.feature = feature;
	}

	@Override
	public String toString(){
		return value;
	}
}
