/*
 * Gathers LDAP names as string constants: dotted glide.ldap keys, a listener thread name, a user
 * source value and a log source, and column names grouped under the table comments below. Any
 * class implementing the interface can use them unqualified.
 */
package shade.distupgrade.com.glide.util;

public interface ILDAPConstants {

	// examine the following options:
	public final static String GLIDE_LDAP_RDN = "glide.ldap.user.rdn";
	public final static String GLIDE_LDAP_AUTHENTICATION = "glide.ldap.authentication";
	public final static String GLIDE_LDAP_USER_AUTOPROVISION = "glide.ldap.user.autoprovision";
	public final static String GLIDE_LDAP_INITIAL_DN = "glide.ldap.initial.dn";
	public final static String GLIDE_LDAP_INITIAL_PASSWORD = "glide.ldap.initial.password";
	public final static String GLIDE_LDAP_URL = "glide.ldap.url";
	public final static String GLIDE_LDAP_USER_QUERY_ATTR = "glide.ldap.user.query.attribute";
	public final static String GLIDE_LDAP_SYNC_METHOD = "glide.ldap.sync.method";
	/**
	 * Constant names and key text differ here: GLIDE_LDAP_SPAM_LIMIT holds
	 * "glide.ldap.spam.threshold", and GLIDE_UI_LDAP_PAGING holds "glide.ldap.paging" with no "ui"
	 * part. Search by the string value, not the Java name, when tracing a key.
	 */
	public final static String GLIDE_LDAP_SPAM_LIMIT = "glide.ldap.spam.threshold";
	public final static String GLIDE_LDAP_TARGET_OU = "glide.ldap.target.ou";
	public final static String GLIDE_LDAP_TARGET_GROUPS = "glide.ldap.target.groups";
	public final static String GLIDE_LDAP_INITIAL_QUERY = "glide.ldap.initial.query";
	public final static String GLIDE_LDAP_GROUP_INITIAL_QUERY = "glide.ldap.group.initial.query";
	public final static String GLIDE_LDAP_LISTEN_VERBOSE = "glide.ldap.listen.verbose";
	public final static String GLIDE_UI_LDAP_PAGING = "glide.ldap.paging";
	public final static String GLIDE_LDAP_MAX_RESULTS = "glide.ldap.max_results";  // (over writes glide.ldap.paging)
	public final static String GLIDE_LDAP_FOLLOW_REFERRAL = "glide.ldap.follow_referral";
	public final static String GLIDE_LDAP_BINARY_ATTRIBUTES = "glide.ldap.binary_attributes";
	
	public final static String USER_LDAP = "ldap";
	public final static String DN = "dn";

	public final static String LDAP_SERVER = "ldap_server";
	/**
	 * This thread name starts with the same "glide.ldap." prefix as the keys above, so a text
	 * search for that prefix also matches it.
	 */
	public final static String LISTENER_THREAD_NAME = "glide.ldap.listener";

    public final static String LDAP_CONFIG_SYSID = "ldapconfigsysid";
    public final static String LDAP_SERVER_URL = "ldap_server_url";
	public final static String LDAP_SERVER_CONFIG = "ldap_server_config";

	// fields on sys_ldap_server_config
	public final static String LDAP_OU_CONFIG = "ldap_ou_config";
	public final static String SERVER = "server";
	public final static String OU = "ou";
	/**
	 * IMapConstants also declares MAP as "map". Neither interface extends the other, so in a class
	 * implementing both, a bare MAP is an ambiguous reference and will not compile; write
	 * ILDAPConstants.MAP or IMapConstants.MAP.
	 */
	public final static String MAP = "map";
	// field on sys_ldap_ou_config
	public final static String LDAP_TARGET = "ldap_target";
	// fields on sys_ldap_target
	public final static String SERVER_URL = "server_url";
	public final static String RDN = "rdn";
	public final static String PAGING = "paging";
	public final static String QUERY_FIELD = "query_field";
	public final static String SSL = "ssl";
	public final static String LDAP_READ_TIMEOUT = "read_timeout";
	public final static String LDAP_CONNECT_TIMEOUT = "connect_timeout";
	// fields on sys_ldap_config
        public final static String LDAP_LISTEN_INTERVAL = "listen_interval";
        /**
         * LDAP_LOG_SOURCE is uppercase "LDAP", while USER_LDAP is lowercase "ldap". The two are
         * not interchangeable where comparisons are case-sensitive.
         */
        public final static String LDAP_LOG_SOURCE = "LDAP";
	public final static String LDAP_SHUTDOWN_PENDING = "shutdown_pending";
	public final static String LDAP_QUEUE_SIZE = "queue_size";
	public final static String LDAP_LAST_CHANGE = "last_change";
	public final static String LDAP_LAST_ERROR = "last_error";
	public final static String LDAP_STARTING = "starting";
	public final static String LDAP_ACTIVE = "active";
	public final static String INFO = "info";
	public final static String WARNING = "warning";

	// for ldap_test.jsp result
	public final static String LDAP_TEST_ALL_URLS_RESULT = "ldap_test.all_urls.result";

}
