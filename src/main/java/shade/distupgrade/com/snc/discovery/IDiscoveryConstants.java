/*
 * Collects fixed string and integer values for code that implements or references this interface.
 * It extends IConstants, so an implementer sees both sets of names unqualified. Every field is
 * implicitly public, static and final, so there is no instance state and no order of calls to
 * keep. Most values are string literals, which the compiler copies into each class that reads
 * them; the six port strings near the end are instead computed when the interface is initialized.
 * Several names share one value, so comparing by value cannot tell those names apart.
 */
package shade.distupgrade.com.snc.discovery;

import shade.distupgrade.com.glide.util.IConstants;

/**
 * Implementing this interface brings every constant into the implementer's namespace, so a field
 * with the same name declared there hides the one here.
 */
public interface IDiscoveryConstants
        extends IConstants {

    /**
     * Lowercase underscore-separated literals; because they are compile-time constants, a change
     * to one here reaches a referencing class only after that class is recompiled.
     */
    static final String CMDB_DISCOVERY = "cmdb_discovery";
    static final String DISCOVERY_LOG = "discovery_log";
    static final String DISCOVERY_DEVICE_HISTORY = "discovery_device_history";

    static final String DISCOVERY_RANGE = "discovery_range";
    static final String DISCOVERY_IP_ADDRESS = "discovery_ip_address";
    static final String DISCOVERY_RANGE_ITEM = "discovery_range_item";
    static final String DISCOVERY_RANGE_ITEM_EXCLUDE = "discovery_range_item_exclude";
    static final String DISCOVERY_RANGE_ITEM_IP = "discovery_range_item_ip";
    static final String DISCOVERY_RANGE_ITEM_ZONE = "discovery_range_item_zone";
    static final String DISCOVERY_CREDENTIALS = "discovery_credentials";
    static final String DISCOVERY_CLASS_CRITERIA = "discovery_class_criteria";
    static final String DISCOVERY_CLASSY = "discovery_classy";
    static final String DISCOVERY_CLASSY_PROC = "discovery_classy_proc";
    static final String DISCOVERY_CLASSY_OPERSYS = "discovery_classy_opersys";
    static final String DISCOVERY_SNMP_OID_CLASSIFIER = "discovery_snmp_oid_classifier";

    static final String DISCOVERY_PORT_PROBE = "discovery_port_probe";

    static final String DISCOVERY_SCHEDULE = "discovery_schedule";
    static final String DISCOVERY_SCHEDULE_MID = "discovery_schedule_mid";
    static final String DISCOVERY_SCHEDULE_RANGE = "discovery_schedule_range";

    static final String DISCOVERY_STATUS = "discovery_status";
    static final String DISCOVERY_STATUS_HTHD = "discovery_status_hthd";
    static final String DISCOVERY_STATUS_LOG = "discovery_status_log";

    static final String CMDB_MODEL = "cmdb_model";

    static final String DISCOVERY_PROBES = "discovery_probes";
    static final String DISCOVERY_PROBES_SNMP = "discovery_probes_snmp";
    static final String DISCOVERY_PROBES_WMI = "discovery_probes_wmi";
    static final String DISCOVERY_PROBES_CIM = "discovery_probes_cim";
    static final String DISCOVERY_PROBE_PARAMETER = "discovery_probe_parameter";
    static final String DISCOVERY_CLASSIFIER_PROBE = "discovery_classifier_probe";

    static final String PORT_PROBE = "port_probe";
    static final String DISCOVERY_PROBES_MULTI = "discovery_probes_multi";
    static final String DISCOVERY_PROBES_MULTI_PROBE = "discovery_probes_multi_probe";

    /**
     * These three values keep mixed case, so String.equals matches only the exact spelling; for
     * example "snmp" does not equal DISCOVERY_TOPIC_SNMP.
     */
    static final String DISCOVERY_TOPIC_SNMP = "SNMP";
    static final String DISCOVERY_TOPIC_WMI = "WMIRunner";
    static final String DISCOVERY_TOPIC_CIM = "CimProbe";


    static final String CLASSY = "classy";
    static final String CLASSIFIER = "classifier";

    static final String LOCALHOST = "localhost";
    /**
     * COMMAND, COMMAND_TO_RUN and COMPLETED carry a dotted prefix in their values, so a comparison
     * against the bare words command or completed will not match them.
     */
    static final String COMMAND = "shade.distupgrade.command";
    static final String COMMAND_TO_RUN = "shade.distupgrade.command_to_run";
    static final String PROBE_NAME = "probe_name";
    static final String DEBUG = "debug";
    static final String COMPLETED = "shade.distupgrade.completed";
    static final String LONG_RUNNER = "long_runner";
    static final String LONG_SENSOR = "long_sensor";
    static final String SET_PATH = "set_path";
    static final String CREDENTIAL_ID = "credential_id";
    static final String CREDENTIAL_TAG = "credential_tag";
    static final String FIXED_CREDENTIAL_ID = "fixed_credential_id";
    static final String TAG = "tag";
    static final String USE_HIGH_SECURITY = "use_high_security";
    static final String SCRATCHPAD = "scratchpad";
    static final String PORTS = "ports";
    /**
     * These single-character values are Strings, not chars, so they suit String methods such as
     * startsWith or indexOf(String), and comparing one with == to a char does not compile.
     */
    static final String POUND_PREFIX = "#";
    static final String LEFT_CURLY_BRACE = "{";
    static final String RIGHT_CURLY_BRACE = "}";
    /**
     * The severity words are all uppercase, so a mixed-case Warning would not equal DS_WARNING
     * under equals.
     */
    static final String DS_WARNING = "WARNING";
    static final String DS_ERROR = "ERROR";
    static final String DS_INFO = "INFO";
    static final String START_PROBE = "start_probe";
    static final String DSCHEDULER = "dscheduler";
    static final String MAX_RUN = "max_run";
    static final String CANCELED = "Canceled";
    static final String SCHEDULER_JOB = "scheduler_job";
    static final String MID = "mid";
    static final String DSTATUS = "dstatus";
    static final String LOG = "log";
    static final String PING_PROBE = "Ping";
    static final String SNMP_SCANNER_PROBE = "SNMP Scanner";
    static final String MID_RUN_DIR = "MID_RUN_DIR";
    /**
     * FIRST_DISCOVERED and LAST_DISCOVERED hold the same strings as CI_FIRST_DISCOVERED and
     * CI_LAST_DISCOVERED further down. Either name of a pair can therefore stand for the other,
     * and a switch that lists both as case labels fails to compile as a duplicate label.
     */
    static final String FIRST_DISCOVERED = "first_discovered";
    static final String LAST_DISCOVERED = "last_discovered";
    static final String START_DATE = "start_date";
    static final String MAJOR_VERSION = "major_version";
    static final String MINOR_VERSION = "minor_version";
    static final String G_DEVICE = "g_device";
    static final String G_PROBE = "g_probe";
    static final String PSYSID = "psysid";
    static final String HOST_LIST = "host_list";
    static final String CANCEL = "cancel";
    static final String OID_STR = "oid";
    static final String DISCOVER = "discover";
    static final String DEVICES = "Devices";
    static final String ADVANCED = "Advanced";
    static final String NETWORKS = "Networks";
    static final String LAST_REFRESHED = "last_refreshed";
    static final String PORT_PROBES = "port_probes";
    static final String MIBS = "mibs";
    static final String MIB = "mib";
    static final String ROUTER = "router";
    /**
     * The value ends in @, so appending text builds a tagged string directly; for example
     * IPADDRESS_PREFIX + host gives IPAddress@ followed by the host text, with no extra separator.
     */
    static final String IPADDRESS_PREFIX = "IPAddress@";
    static final String DOMAIN = "domain";
    static final String NAME_SERVER = "name_server";
    /**
     * These are dotted lowercase names, unlike the underscore names above. The ones split across
     * two lines are still single literals.
     */
    static final String GLIDE_DISCOVERY_SENSORS_SAVE_ATTACHMENTS = "glide.discovery.sensors.save_attachments";
    static final String GLIDE_DISCOVERY_SENSORS_DEBUGGING = "glide.discovery.sensors.debugging";
    static final String GLIDE_DISCOVERY_HOSTNAME_CASE = "glide.discovery.hostname.case";
    static final String GLIDE_DISCOVERY_HOSTNAME_INCLUDE_DOMAIN = "glide.discovery.hostname.include_domain";
    static final String GLIDE_DISCOVERY_HOSTNAME_ALWAYS_UPDATE
            = "glide.discovery.hostname.always_update";
    static final String GLIDE_DISCOVERY_PROBE_RESULTS_CACHE_DEBUG
            = "glide.discovery.probe.results.cache.debug";
    static final String GLIDE_DISCOVERY_LOG_MESSAGE_LENGTH
            = "glide.discovery.log_message_length";
    static final String GLIDE_DISCOVERY_DISABLE_MID_PROBE_CACHE
            = "glide.discovery.disable_mid_probe_cache";
    /**
     * These two values differ from their field names, so searching the code for either value will
     * not lead to these constants by name.
     */
    static final String SENSOR_TRANSACTION_ATTRIBUTE_STATUS = "discovery_status_sys_id";
    static final String SENSOR_TRANSACTION_ATTRIBUTE_QUEUE = "ecc_queue_sys_id";

    /**
     * These readable values contain spaces and capitals, so a match with equals needs the exact
     * spelling; for example "lower case" does not equal LOWER_CASE.
     */
    static final String LOWER_CASE = "Lower case";
    static final String UPPER_CASE = "Upper case";
    static final String NO_CHANGE = "No change";


    /**
     * These are well-known port numbers: SSH 22, HTTP 80, NetBIOS name service 137, NetBIOS
     * session 139, SNMP 161 and Microsoft-DS 445.
     */
    static final int SSH_PORT_INT = 22;
    static final int HTTP_PORT_INT = 80;
    static final int NETBIOS_NS_PORT_INT = 137;
    static final int NETBIOS_PORT_INT = 139;
    static final int SNMP_PORT_INT = 161;
    static final int MICROSOFT_DS_INT = 445;
    /**
     * Each String form comes from the int above through an Integer; for example SSH_PORT_INT 22
     * gives "22". These are not compile-time constants, so they are set when the interface is
     * initialized, are read from it at run time rather than copied into callers, and cannot be
     * used as switch case labels.
     */
    static final String SSH_PORT = new Integer(SSH_PORT_INT).toString();
    static final String HTTP_PORT = new Integer(HTTP_PORT_INT).toString();
    static final String MICROSOFT_DS = new Integer(MICROSOFT_DS_INT).toString();
    static final String NETBIOS_NS_PORT = new Integer(NETBIOS_NS_PORT_INT).toString();
    static final String NETBIOS_PORT = new Integer(NETBIOS_PORT_INT).toString();
    static final String SNMP_PORT = new Integer(SNMP_PORT_INT).toString();

    static final String OPEN = "open";
    /**
     * CI_VENDOR and VENDOR below both hold vendor, so a value compared against either name gives
     * the same result.
     */
    static final String CI_VENDOR = "vendor";
    static final String MANUFACTURER = "manufacturer";
    static final String MODEL = "model";
    static final String CLASSIFY_AS = "classify_as";
    static final String CI_DISCOVERY_SOURCE = "discovery_source";
    static final String CI_FIRST_DISCOVERED = "first_discovered";
    static final String CI_LAST_DISCOVERED = "last_discovered";
    static final String CPU_MANUFACTURER = "cpu_manufacturer";
    static final String UP = "Up";
    static final String DOWN = "Down";
    static final String ADAPTER_MANUFACTURER = "adapter_manufacturer";
    static final String MAC_VENDOR = "mac_vendor";
    static final String MAC_MANUFACTURER = "mac_manufacturer";
    static final String IP_DOMAIN = "ip_domain";
    static final String IP_HOST = "ip_host";

    static final String CI_SERVER_HOST_NAME = "host_name";
    static final String CI_DEVICE_TYPE = "device_type";
    static final String CI_TYPE = "type";

    /**
     * The cluster values mix readable phrases with spaces and capitals, such as Cluster type, with
     * the underscore form cluster_id, so one name's style gives no hint about how its neighbour is
     * spelled.
     */
    static final String CLUSTER_TYPE = "Cluster type";
    static final String CLUSTER_NAME = "Cluster name";
    static final String CLUSTER_ID = "cluster_id";
    static final String CLUSTER_NODES_COUNT = "Cluster node count";
    static final String DISCOVERER = "discoverer";
    static final String DISCOVERY = "discovery";
    static final String DISCOVERY_ADMIN = "discovery_admin";
    static final String TRIGGERS_PROBE = "triggers_probe";
    static final String RUN_TYPE = "run_type";
    static final String RUN_BY = "run_by";
    static final String DEFAULT = "default";
    static final String ALL = "all";
    static final String BEHAVIOR = "behavior";
    static final String FUNCTIONALITY = "functionality";

    static final String DISCOVERY_FUNCTION_DEF = "discovery_function_def";
    static final String DISCOVERY_BEHAVIOR = "discovery_behavior";

    static final String DNS_DOMAIN = "dns_domain";

    static final String SERVICE = "service";
    static final String PROTOCOL = "protocol";

    /**
     * PORTPROBE has no underscore, unlike PORT_PROBE and PORT_PROBES above, so the three values
     * are three different strings.
     */
    static final String PORTPROBE = "portprobe";
    static final String INSTALL_COUNT = "install_count";
    static final String LICENSE_COUNT = "license_count";
    static final String LICENSE_AVAILABLE = "license_available";
    static final String INSTALLED_ON = "installed_on";

    static final String SOFTWARE = "software";
    static final String PRINTER = "printer";
    static final String VERSION = "version";
    static final String VENDOR = "vendor";
    static final String CATEGORY = "category";
    static final String PATH = "path";
    static final String PRODUCT_KEY = "product_key";
    static final String PRODUCT_ID = "product_id";
    static final String DIGITAL_PRODUCT_ID = "digital_product_id";

    static final String PART_OF = "part_of";

    /**
     * JMX_PORT holds the word port, not a number and not the PORTS value ports, so it matches none
     * of the port strings built above.
     */
    static final String JMX_PORT = "port";
    static final String AUTHENTICATE = "authenticate";
    static final String URL = "url";
    static final String RMI = "rmi";
    static final String JMXMP = "jmxmp";
    static final String JNDI_PATH = "jndi_path";
    static final String OBJECT_NAME_QUERY = "object_name_query";
    static final String ERROR_MSG = "error_msg";

    static final String SCANNER = "scanner";
    /**
     * These protocol words are lowercase, so the uppercase forms TCP or UDP would not equal them
     * under equals.
     */
    static final String TCP = "tcp";
    static final String UDP = "udp";

    static final String UNINSTALL_STRING = "uninstall_string";
    static final String INSTALL_DATE = "install_date";

    static final String NETBIOS = "netbios";
    static final String WINDOWS = "Windows";

    /**
     * DIR_NAME ends with a slash, so joining it to a name and DOT_JS needs no separator; for
     * example DIR_NAME + "probe" + DOT_JS gives work/probe.js.
     */
    static final String DIR_NAME = "work/";
    static final String DOT_JS = ".js";
    /**
     * LOCALHOST_127_0_0_1 holds the numeric loopback form while LOCALHOST holds the name, so a
     * comparison against one does not match the other.
     */
    static final String LOCALHOST_127_0_0_1 = "127.0.0.1";

    static final String JMX = "jmx";

    static final String SERVICE_NOW = "ServiceNow";

}
