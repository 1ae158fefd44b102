/*
 * Collects property-name keys for remote record counts, stream reader debugging, HTTP timeouts and
 * SOAP client proxy settings. Each constant names a setting; it does not hold the setting's value.
 */
package shade.distupgrade.com.glide.util;

public interface ICommonsProperties {

	public static final String GLIDE_REMOTE_GLIDE_RECORD_MAX_COUNT = "glide.remote_glide_record.max_count";
	
	// StreamReader debugging
	public static final String GLIDE_STREAMREADER_DEBUG = "glide.streamreader.debug";
	
	// HTTP Client Socket Timeout
	public static final String GLIDE_HTTP_TIMEOUT = "glide.http.timeout";
	
	// HTTP Connection timeout
	public static final String GLIDE_HTTP_CONNECTION_TIMEOUT = "glide.http.connection_timeout";
	
	// GlideSOAP client proxy settings
	public static final String GLIDE_GLIDESOAP_PROXY_HOST = "glide.glidesoap.proxy_host";
	/**
	 * The host, port, user name and password keys describe one SOAP client proxy. The port key is
	 * a string, whatever type its value has.
	 */
	public static final String GLIDE_GLIDESOAP_PROXY_PORT = "glide.glidesoap.proxy_port";
	public static final String GLIDE_GLIDESOAP_PROXY_USERNAME = "glide.glidesoap.proxy_username";
	public static final String GLIDE_GLIDESOAP_PROXY_PASSWORD = "glide.glidesoap.proxy_password";

	// NTLM 
	public static final String GLIDE_GLIDESOAP_PROXY_NTUSERNAME = "glide.glidesoap.proxy_ntusername";
	/**
	 * These NT keys give a second credential set for the same proxy, separate from the plain user
	 * name and password above.
	 */
	public static final String GLIDE_GLIDESOAP_PROXY_NTPASSWORD = "glide.glidesoap.proxy_ntpassword";
	public static final String GLIDE_GLIDESOAP_PROXY_NTHOST = "glide.glidesoap.proxy_nthost";
	public static final String GLIDE_GLIDESOAP_PROXY_NTDOMAIN = "glide.glidesoap.proxy_ntdomain";

}
