/*
 * Holds a flat table of string and int compile-time constants: SQL operator spellings, file and
 * path fragments, record, table and field names, attribute keys, state words and small numeric
 * codes. It has no methods and no mutable state, so there is no call order to keep. Every field of
 * an interface is implicitly public, static and final, so the written modifiers change nothing,
 * and any class implementing IConstants can use the names unqualified. It extends IAttributes, so
 * implementers also inherit that interface's members through this one. Each value is a
 * compile-time constant that javac copies into the classes reading it, so changing a value here
 * means recompiling those classes, or they keep the old text.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

/**
 * The annotation is given here with an explicit name attribute, while the five fields that carry
 * it below give no attributes; it changes neither the values nor the Java visibility of any field.
 */
@GlideScriptable(name="GlideIConstants")
public interface IConstants extends IAttributes
{
    
    
    
    
    
    /**
     * The operator and keyword values use SQL spellings and are all upper case, so a
     * case-sensitive String.equals against lower-case input such as "like" or "in" fails; NOT_IN
     * holds exactly one space between its words, and text with other spacing will not match it.
     */
    public static final String EQUALS = "=";

    public static final String NOT_EQUALS = "!=";

    public static final String NOT_IN = "NOT IN";

    public static final String IN = "IN";

    public static final String LIKE = "LIKE";

    /**
     * LESS_THAN is a prefix of LESS_THAN_OR_EQUALS, GREATER_THAN of GREATER_THAN_OR_EQUALS, and
     * NOT_EQUALS ends with EQUALS. Any startsWith scan over these must try the two-character forms
     * first: in the other order, "<=5" matches "<" and leaves "=5" behind.
     */
    public static final String LESS_THAN = "<";

    public static final String LESS_THAN_OR_EQUALS = "<=";

    public static final String GREATER_THAN = ">";

    public static final String GREATER_THAN_OR_EQUALS = ">=";

    public static final String DESC = "DESC";

    public static final String COMMA = ",";  
    /**
     * INCLUDE_FILE_PREFIX ends in a space, while the three include keys after it do not. For
     * example, INCLUDE_FILE_PREFIX + SCRIPT gives "//include script", and all four values begin
     * with the same two slashes.
     */
    public static final String INCLUDE_FILE_PREFIX = "//include ";
    public static final String INCLUDE_PLUGINS_KEY = "//plugin";
    public static final String INCLUDE_UI_SCRIPTS_KEY = "//ui_scripts";
    public static final String INCLUDE_EXTENSION_KEY = "//extension";
    
    /**
     * SCS_PATH is the only value in this group with a leading slash, the directory names carry no
     * slashes, and every extension begins with a dot. Joining them needs explicit separators:
     * SCS_PATH + "/" + SCRIPTS_DIRNAME gives "/scs/scripts", and "name" + JS_EXTENSION gives
     * "name.js".
     */
    public static final String SCS_PATH = "/scs";
    public static final String SCRIPTS_DIRNAME = "scripts";
    public static final String STYLES_DIRNAME = "styles";
    /**
     * HTML_DIRNAME itself contains a dot, so splitting a path on its last dot to find an extension
     * would treat "ui.html" as having the extension "html".
     */
    public static final String HTML_DIRNAME = "ui.html";
    /**
     * STATIC_CONTENT_SUFFIX and X both hold "x" as separate literals, so editing one leaves the
     * other unchanged.
     */
    public static final String STATIC_CONTENT_SUFFIX = "x";
    public static final String XML_EXTENSION = ".xml";
    /**
     * DO_EXTENSION and PAGE_SUFFIX both hold ".do", and XML_EXTENSION and _XML both hold ".xml".
     * Each is an independent literal, so keep each pair in step by hand if one of them changes.
     */
    public static final String DO_EXTENSION = ".do";
    public static final String CSS_EXTENSION = ".css";
    public static final String JS_EXTENSION = ".js";
    /**
     * A name ending in ".jsdb" does not end in ".js", so an endsWith test on JS_EXTENSION never
     * picks up JSDB_EXTENSION names, and each needs its own test.
     */
    public static final String JSDB_EXTENSION = ".jsdb";

    
    public static final String PATH_SYS_REPORT_DISPLAY = "sys_report_display"; 
    public static final String PATH_LOGOUT_REDIRECT = "logout_redirect";

    /**
     * These four values act as prefixes. ITEM_OPTION_FIELD and JAVASCRIPT end in a colon, while
     * QUESTION_SET_PREFIX and QUESTION_VARIABLE_EDITOR_PREFIX end with no separator, so any text
     * appended to those two joins directly onto the last letter.
     */
    public static final String ITEM_OPTION_FIELD = "IO:";
    public static final String QUESTION_SET_PREFIX = "ni.QS";
    public static final String QUESTION_VARIABLE_EDITOR_PREFIX = "ni.VE";
    public static final String JAVASCRIPT = "javascript:";
  
    /**
     * Lower-case snake_case names begin here. Several values differ from their constant names:
     * WEBSVCACCESSONLY, SYS_DOMAIN_ID ("sys_domain") and GRAND_PARENT ("grandparent") are
     * examples. Search by value, not by name, when tracing where a string comes from.
     */
    public static final String SYS_ID = "sys_id";
    public static final String NAME = "name";
    public static final String SYS_NAME = "sys_name";
    public static final String SYS_UPDATE_NAME = "sys_update_name";
    public static final String SYS_CUSTOMER_UPDATE = "sys_customer_update";
    public static final String SYS_REPLACE_ON_UPGRADE = "sys_replace_on_upgrade";
    public static final String SYS_POLICY = "sys_policy";
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String TYPE = "type";
    public static final String KEY = "key";
    public static final String LIST_ACTION = "list_action";
    public static final String COLLECTION = "collection";
    public static final String SYS_M2M = "sys_m2m";
    public static final String M2M_TABLE = "m2m_table";
    public static final String POSITION = "position";
    public static final String TITLE = "title";
    public static final String TITLE_SINGULAR = "title_singular";
    public static final String SECTION = "section";
    public static final String USER_NAME = "user_name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String USER = "user";
    public static final String ELEMENT = "element";
    public static final String COLUMN_LABEL = "column_label";
    public static final String VALUE = "value";
    public static final String LABEL = "label";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String TABLE = "table";
    public static final String SCRIPT = "script";
    public static final String TAGS = "tags";
    public static final String CONDITION_SCRIPT = "condition_script";
    public static final String FILTER_CONDITION = "filter_condition";
    public static final String CHANGE_FIELDS = "change_fields";
    public static final String ABORT_ACTION = "abort_action";
    public static final String ADD_MESSAGE = "add_message";
    public static final String MESSAGE_FIELD = "message";
    public static final String ROLE_CONDITIONS = "role_conditions";
    public static final String TABLE_NAME = "table_name";
    public static final String FIELD_NAME = "field_name";
    public static final String COALESCE = "coalesce";
    public static final String ACTIVE = "active";
    public static final String WEBSVCACCESSONLY = "web_service_access_only";
    public static final String SCALE = "scale";
    public static final String NUMERIC_SCALE = "numericscale";
    public static final String TOTAL = "total";
    public static final String GLOBAL = "global";
    /**
     * GLOBAL_DOMAIN_PATH is the single character "/", unlike GLOBAL above it, which is a word.
     */
    public static final String GLOBAL_DOMAIN_PATH = "/";
    public static final String QUERY = "query";
    public static final String POPULATE_VIEW = "populate_view";
    public static final String VIEW_NAME = "view_name";
    public static final String VIEW = "view";
    public static final String HEADER = "header";
    public static final String WHEN = "when";
    public static final String CONDITION = "condition";
    public static final String LINK = "link";
    public static final String LINK_TYPE = "link_type";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String LANGUAGE = "language";
    public static final String ORDER = "order";
    public static final String SYS_CLASS_NAME = "sys_class_name";
    public static final String SYS_TABLE_NAME = "sys_table_name";
    public static final String SYS_DOMAIN_ID  = "sys_domain";
    public static final String SYS_DOMAIN_NUMBER = "sys_domain_number";
    public static final String SYS_OVERRIDES = "sys_overrides";
    /**
     * SOURCE_SYS_ID is defined as SYS_OVERRIDES rather than as its own literal, so the two always
     * hold the same text, and editing SYS_OVERRIDES's literal moves both. It stays a compile-time
     * constant because it is built only from another constant.
     */
    public static final String SOURCE_SYS_ID = SYS_OVERRIDES;
    public static final String INACTIVE = "inactive";
    public static final String INACTIVITY = "inactivity";
    public static final String SEQUENCE = "sequence";
    public static final String APPLICATION = "application";
    public static final String CAPTION = "caption";
    public static final String PLURAL = "plural";
    public static final String DEPENDENT_VALUE = "dependent_value";
    public static final String JOIN_FIELD = "join_field";
    public static final String PARENT = "parent";
    public static final String GRAND_PARENT = "grandparent";
    public static final String CHILD = "child";
    public static final String QUESTION = "question";
    public static final String QUESTION_TEXT = "question_text";
    public static final String MANDATORY = "mandatory";
    public static final String MANDATORY_POPULATED = "mandatory_populated";
    public static final String INTERCEPTS = "intercepts";
    public static final String TARGET_URL = "target_url";
    public static final String ANSWER = "answer";
    public static final String MATCH_CONDITIONS = "match_conditions";
    public static final String GROUP = "group";
    public static final String ASSIGNMENT_GROUP = "assignment_group";
    public static final String ASSIGNED_TO = "assigned_to";
    /**
     * DISPLAYVALUE is written without an underscore, unlike most multi-word values in this list,
     * so "display_value" does not equal it.
     */
    public static final String DISPLAYVALUE = "displayvalue";
    public static final String PAYLOAD = "payload";
    public static final String PAYLOAD_HASH = "payload_hash";
    public static final String CHANGED = "changed";
    public static final String ACTION = "action";
    public static final String EVENT_NAME = "event_name";
    public static final String SHORT_DESCRIPTION = "short_description";
    public static final String TOP_TASK = "top_task";
    public static final String IP_ADDRESS = "ip_address";
    public static final String HINT = "hint";
    public static final String HINTS = "hints";
    public static final String HELP = "help";
    public static final String ITEM = "item";
    public static final String XML = "xml";
    /**
     * SCRIPT_TAG holds "SCRIPT" while SCRIPT holds "script". String.equals tells them apart, and
     * equalsIgnoreCase treats them as the same.
     */
    public static final String SCRIPT_TAG = "SCRIPT";
    public static final String TEMPLATE = "template";
    public static final String DEFAULT_VALUE = "default_value";
    public static final String EMAIL = "email";
    public static final String SMS = "sms";
    /**
     * SMS and SMSUPPERCASE differ only in letter case, the same split as SCRIPT and SCRIPT_TAG.
     */
    public static final String SMSUPPERCASE = "SMS";
    public static final String VOICE = "voice";
    public static final String ROLES = "roles";
    public static final String VARIABLES = "variables";
    public static final String LABELS = "labels";
    @GlideScriptable
    public static final String SOURCE = "source";
    public static final String SOURCE_TABLE = "source_table";
    public static final String PORT = "port";
    public static final String RANGE = "range";
    public static final String THEME = "theme";
    public static final String STATUS = "status";
    public static final String ATTRIBUTES = "attributes";
    public static final String DOCUMENTATION_FIELD = "documentation_field";
    public static final String TRANSLATED_FIELD = "translated_field";
    public static final String TRANSLATED_TEXT = "translated_text";
    public static final String TRANSLATED_HTML = "translated_html";
    public static final String ENCRYPTION_CONTEXT = "encryption_context";
    /**
     * COMPRESSED, COMMENT and GLIDE_SYSTEM_BASE64_IMPL are the only values that begin with
     * "shade.distupgrade.", the same text that starts this interface's package name. They are
     * plain literals, so renaming the package would not change them.
     */
    public static final String COMPRESSED = "shade.distupgrade.compressed";
    public static final String SCP_PASSWORD = "scp_password";
    public static final String SCP_USER_NAME = "scp_user_name";
    public static final String CACHE_RESULTS = "cache_results";
    public static final String ANY = "ANY";
    public static final String ALL = "ALL";
    /**
     * JOURNAL_FIELD_AUDIT is upper case with spaces, not snake_case, so it matches only text
     * written exactly that way.
     */
    public static final String JOURNAL_FIELD_AUDIT = "JOURNAL FIELD ADDITION";
    public static final String ROW = "row";
    public static final String COLUMN = "column";
    public static final String FACT = "fact";
    public static final String BASE_TABLE = "base_table";
    public static final String SCHEMA = "schema";
    public static final String ATTRIBUTE = "attribute";
    public static final String STAGED = "staged";
    public static final String SYS_MOD_COUNT = "sys_mod_count";
    public static final String SYS_CREATED_BY = "sys_created_by";
    public static final String SYS_CREATED_ON = "sys_created_on";
    public static final String SYS_ROWID = "sys_rowid";
    public static final String SYS_UPDATED_ON = "sys_updated_on";
    public static final String SYS_UPDATED_BY = "sys_updated_by";
    public static final String SUPER_CLASS = "super_class";
    public static final String SYS_VIEW_COUNT = "sys_view_count";
    /**
     * TRUE and FALSE are strings, not booleans. Boolean.parseBoolean(TRUE) returns true, and
     * parseBoolean returns false for FALSE and for any other text.
     */
    public static final String TRUE="true";
    public static final String FALSE="false";
    /**
     * NEW_RECORD_STRING is the text form of NEW_RECORD below: Integer.parseInt("-1") returns -1,
     * which equals NEW_RECORD. MINUS_ONE holds the same "-1". All three are separate literals, so
     * changing one does not change the others.
     */
    public static final String NEW_RECORD_STRING="-1";
    /**
     * The int codes LAST_RECORD (-2), NEW_RECORD (-1), SEARCH (-10) and MULTIPLE_UPDATE (-20) are
     * all negative and distinct. A switch over them compiles, and none of them equals zero or any
     * positive int.
     */
    public static final int LAST_RECORD=-2;
    public static final int NEW_RECORD=-1;
    public static final int SEARCH=-10;
    public static final int MULTIPLE_UPDATE=-20;
    public static final String SYS_DICTIONARY = "sys_dictionary";
    public static final String SYS_DICTIONARY_OVERRIDE = "sys_dictionary_override";
    public static final String SYS_COLLECTION = "sys_collection";
    public static final String SYS_USER ="sys_user";
    public static final String SYS_CHOICE ="sys_choice";
    public static final String SYS_CHOICE_SET ="sys_choice_set";
    public static final String SYS_PROPERTIES ="sys_properties";
    public static final String SYS_TRIGGER ="sys_trigger";
    public static final String SYS_JOB ="sys_job";
    public static final String SYS_SCRIPT ="sys_script";
    public static final String SYS_SCRIPT_INCLUDE ="sys_script_include";
    /**
     * SYS_SCRIPT_INCLUDE_SECURE is the value of SYS_SCRIPT_INCLUDE followed by "_secure", so a
     * startsWith test on SYS_SCRIPT_INCLUDE also matches it. Use equals when the two must be told
     * apart.
     */
    @GlideScriptable
    public static final String SYS_SCRIPT_INCLUDE_SECURE ="sys_script_include_secure";
    public static final String SYS_UI_ACTION ="sys_ui_action";
    public static final String SYS_SCRIPT_AJAX ="sys_script_ajax";
    public static final String SYS_TRANSLATED = "sys_translated";
    public static final String SYS_TRANSLATED_TEXT = "sys_translated_text";
    public static final String SYS_USER_GRMEMBER = "sys_user_grmember";
    public static final String SYS_USER_GROUP = "sys_user_group";
    public static final String SYS_USER_ROLE = "sys_user_role";
    public static final String SYS_WIZARD = "sys_wizard";
    public static final String SYS_WIZARD_ANSWER = "sys_wizard_answer";
    public static final String SYS_WIZARD_CHOICE = "sys_wizard_choice";
    public static final String SYS_WIZARD_PAYLOAD = "sys_wizard_payload";
    /**
     * The SYSPARM_ values share the "sysparm_" prefix, but SYSPARM_WIZARD_PARENT's value is
     * "sysparm_parent", with no wizard part, and "sysparm_wizard_parent" does not equal it.
     */
    public static final String SYSPARM_WIZARD_PARENT = "sysparm_parent";
    public static final String SYSPARM_WIZARD_PAYLOAD = "sysparm_wizard_payload";
    public static final String SYSPARM_TEMPLATE = "sysparm_template";
    public static final String SYSPARM_NAMEOFSTACK = "sysparm_nameofstack";
    public static final String SYS_TIME_DIMENSION = "sys_time_dimension";
    public static final String SYS_FILTER = "sys_filter";
    public static final String SYS_MUTEX = "sys_mutex";
    public static final String CORE_COMPANY = "core_company";
    public static final String SYS_DASHBOARD_TEMPLATE = "sys_dashboard_template";
    public static final String SYS_REPORT_TEMPLATE = "sys_report_template";
    /**
     * WIZARD_VIEW ends with the same ".do" held by PAGE_SUFFIX and DO_EXTENSION, but spells it out
     * rather than concatenating either.
     */
    public static final String WIZARD_VIEW = "wizard_view.do";
    public static final String SYS_PLUGINS= "sys_plugins";
    public static final String SYS_ATTACHMENT= "sys_attachment";
    public static final String SYS_UI_SCRIPT = "sys_ui_script";
    public static final String SYS_PROCESSOR = "sys_processor";
    public static final String SYS_ENCRYPTION_CONTEXT = "sys_encryption_context";
    public static final String SYS_UI_STYLE = "sys_ui_style";
    public static final String SYS_UI_MESSAGE = "sys_ui_message";
    public static final String SYS_SCRIPT_EMAIL = "sys_script_email";
    public static final String SYS_SCHEMA_ATTRIBUTE = "sys_schema_attribute";
    public static final String SYS_SCHEMA_ATTRIBUTE_M2M = "sys_schema_attribute_m2m";
    public static final String KB_KNOWLEDGE = "kb_knowledge";
    public static final String CMDB = "cmdb";
    public static final String CMDB_CI = "cmdb_ci";
    public static final String RELATED_LIST = "related_list";
    public static final String LIST_TYPE_DEFAULT = "";
    public static final String LIST_TYPE_RELATED_1 = "12M";
    public static final String LIST_TYPE_RELATED_MANY = "M2M";
    public static final String LIST_TYPE_RELATIONSHIP = "REL";
    /**
     * REL_PREFIX equals LIST_TYPE_RELATIONSHIP followed by a colon, yet it is its own literal. For
     * example, REL_PREFIX + "x" gives "REL:x", and substring(REL_PREFIX.length()), which is
     * substring(4), recovers "x".
     */
    public static final String REL_PREFIX = "REL:";
    public static final String TASK = "task";
    /**
     * The value is the standard Java system property name that java.awt reads to decide whether it
     * runs without a display; System.setProperty(JAVA_AWT_HEADLESS, TRUE) sets it to "true".
     */
    public static final String JAVA_AWT_HEADLESS = "java.awt.headless";
    public static final String CSS_CACHE = "csscsscsscache";
    public static final String SYS_UI_LIST = "sys_ui_list";
    public static final String SYS_UI_LIST_ELEMENT = "sys_ui_list_element";
    public static final String SYS_UI_VIEW = "sys_ui_view";
    public static final String SYS_UI_FORM = "sys_ui_form";
    public static final String SYS_UI_FORM_SECTIONS = "sys_ui_form_sections";
    public static final String SYS_UI_FORM_SECTION = "sys_ui_form_section";
    public static final String SYS_UI_SECTION = "sys_ui_section";
    public static final String SYS_UI_ELEMENT = "sys_ui_element";
    public static final String SYS_UI_RELATED_LIST = "sys_ui_related_list";
    public static final String SYS_UI_RELATED_LIST_ENTRY = "sys_ui_related_list_entry";
    public static final String SYS_UI_LIST_CONTROL = "sys_ui_list_control";
    public static final String SYS_UI_LIST_CONTROL_EMBEDDED = "sys_ui_list_control_embedded";
    public static final String SYS_UI_LIST_SCRIPT_SERVER = "sys_ui_list_script_server";
    public static final String SYS_UI_FORMATTER = "sys_ui_formatter";
    public static final String SYS_UI_CONTEXT_MENU = "sys_ui_context_menu";
    public static final String SYS_PORTAL = "sys_portal";        
    public static final String SYS_PORTAL_PAGE = "sys_portal_page";        
    public static final String SYS_PORTAL_PREFERENCES= "sys_portal_preferences";        
    public static final String SYS_PERSPECTIVE = "sys_perspective";        
    public static final String SYS_APP_MODULE = "sys_app_module";
    public static final String SYS_APP_APPLICATION = "sys_app_application";
    public static final String SYS_APP_CATEGORY = "sys_app_category";
    public static final String SYS_REPORT = "sys_report";
    public static final String SYS_REPORT_HDRFTR = "sys_report_hdrftr";
    public static final String SYS_REPORT_PAGE_HDRFTR = "sys_report_page_hdrftr";
    public static final String SYS_REPORT_HDRFTR_CONT_LAYOUT = "sys_report_hdrftr_cont_layout";
    public static final String SYS_REPORT_HDRFTR_CELL_LAYOUT = "sys_report_hdrftr_cell_layout";
    public static final String SYS_REPORT_HDRFTR_CELL_DATA = "sys_report_hdrftr_cell_data";
    /**
     * The header and footer codes are 0, 5 and 6. No constants for 1 to 4 are declared here, so an
     * int in that range matches none of them.
     */
    public static final int HDRFTR_REPORT_ATTR = 0;
    public static final int HDRFTR_USER_TEXT = 5;
    public static final int HDRFTR_USER_IMG = 6;
    public static final String SYS_REPORT_CHART_COLOR = "sys_report_chart_color";
    public static final String FILTER = "filter";
    public static final String FIELD = "field";
    public static final String SEARCH_VARIABLE = "search_variable";
    public static final String CHART_SIZE = "chart_size";
    public static final String FIELD_LIST = "field_list";
    public static final String ORDERBY_LIST = "orderby_list";
    public static final String PAGE_HDRFTR = "page_hdrftr";
    public static final String EXP_REPORT_ATTRS = "exp_report_attrs";
    public static final String DATE_STUB = "date_stub";
    public static final String TIMEZONE_STUB = "timezone_stub";
    /**
     * LOAD_DEFAULT and LOAD_INSERT_OR_UPDATE hold the same "INSERT_OR_UPDATE" as two literals, so
     * they compare equal only while both literals stay identical.
     */
    public static final String LOAD_UPDATE ="UPDATE";
    public static final String LOAD_INSERT ="INSERT";
    public static final String LOAD_DELETE ="DELETE";
    public static final String LOAD_INSERT_OR_UPDATE ="INSERT_OR_UPDATE";
    public static final String LOAD_DEFAULT ="INSERT_OR_UPDATE";
    public static final String UPDATE_MULTIPLE = "update_multiple";
    public static final String DELETE_MULTIPLE = "delete_multiple";
    public static final String DELETE_RECLASSIFY = "delete_reclassify";
    public static final String RELATIVE_DATE = "relative_date";
    public static final String RECLASSIFY_PREVIOUS = "reclassify_previous";
    public static final String RECLASSIFY_CURRENT = "reclassify_current";
    public static final String RECLASSIFY_ID = "reclassify_id";
    public static final String CURRENT = "current";
    public static final String PREVIOUS = "previous";
    public static final String WF_VARIABLE = "wf_variable";
    public static final String PUBLIC = "public";
    public static final String ADMIN = "admin";
    public static final String NOBODY = "nobody";
    /**
     * The value is an HTTP Content-Type header value with a charset parameter, with one space
     * after the semicolon.
     */
    public static final String TEXT_HTML_UTF8 = "text/html; charset=UTF-8";
    public static final String TBD_PREFIX = "TBD-";
    public static final String NONE_STRING = "-- None --";
    /**
     * The suffixes append directly to a base name: TASK + LIST_SUFFIX + PAGE_SUFFIX gives
     * "task_list.do", and TASK + SEARCH_SUFFIX gives "task_search".
     */
    public static final String LIST_SUFFIX = "_list";
    public static final String SEARCH_SUFFIX = "_search";
    public static final String CHART_SUFFIX= "_chart";
    public static final String UPDATE_SUFFIX= "_update";
    public static final String PAGE_SUFFIX= ".do";
    public static final String RELATED_ITEMS_NODE= "related_items_node";
    /**
     * _UPDATE + _XML gives ".update.xml". A single endsWith test on _XML cannot show whether
     * _UPDATE came before it.
     */
    public static final String _UPDATE= ".update";
    public static final String _XML= ".xml";
    /**
     * NOT_NULL, NULL and NIL are upper-case words, not Java null: NULL.equals(null) is false, and
     * a null reference never equals any of them.
     */
    public static final String NOT_NULL= "NOT_NULL";
    public static final String NULL= "NULL";
    public static final String NIL= "NIL";
    public static final String SYS_META = "sys_meta";
    public static final String SYS_META_BUILDER = "sys_meta_BUILDER";  
    public static final String META_COMMENT= "System meta data";
    /**
     * The three choice codes are distinct and run from 1 to 3. None is 0, so an int field left at
     * its default of 0 matches none of them.
     */
    public static final int CHOICE_TYPE = 1;
    public static final int PICK_LIST_TYPE = 2;
    public static final int CHOICE_TYPE_NO_NONE = 3;
    /**
     * FOREIGN_ENC_STR uses the same leading double underscore as XML_TAG_NAME and XML_TEXT_NAME
     * further down, but adds a trailing one.
     */
    public static final String FOREIGN_ENC_STR = "__ENC__";
    public static final String MTMLIMITFIELD = "mtmlimitfield";
    public static final String MTMLIMITTABLE = "mtmlimittable";
    public static final String MTMQUERYGENERATOR = "mtmquerygenerator";
    public static final String MTMQUERYSCRIPT = "mtmqueryscript";
/**
 * OTMQUERYSCRIPT and MTMQUERYSCRIPT differ only in their first letter. M2MMAINTAINORDER and
 * M2MRESTRICTOR are camelCase, so an equals test against an all-lower-case spelling of them fails.
 */
public static final String OTMQUERYSCRIPT = "otmqueryscript";    
public static final String OTM = "otm";
public static final String MTM = "mtm";    
public static final String M2MMAINTAINORDER = "m2mMaintainOrder";
public static final String M2MRESTRICTOR = "m2mRestrictor";
public static final String UPDATEM2MONSAVE = "update_m2m_on_bucket_save";
public static final String M2M_PARENT_UPDATE_SYNCH = "m2m_parent_update_synch";
public static final String M2M_FORM_RELATED = "m2m_form_related";
public static final String MTMNAMER = "mtmnamer";
public static final String MTMNAMERSCRIPT = "mtmnamerscript";
public static final String MTMQUERYROLE = "mtmqueryrole";
public static final String REF_LIST_LABEL = "ref_list_label";
public static final String LISTEN = "listen";
public static final String SYS_TEMPLATE = "sys_template";
public static final String UPDATE_SYNCH = "update_synch";
public static final String UPDATE_SYNCH_CUSTOM = "update_synch_custom";
/**
 * UPDATE_SYNCH_CUSTOM starts with UPDATE_SYNCH, so startsWith(UPDATE_SYNCH) is true for it, but
 * UPDATE_SYNCH_ATTACHMENTS holds "synch_attachments", so the same test is false for that one.
 */
public static final String UPDATE_SYNCH_ATTACHMENTS = "synch_attachments";
public static final String SERIALIZER = "serializer";
public static final String ORACLE_LOWER_SYSID = "oracle_lower_sysid";
public static final String READ_REPLICA_BLACKLISTED = "read_replica_blacklisted";
public static final String M2M_TRACK_DEPENDENCY = "m2m_track_dependency";

  
/**
 * The ATTRIBUTE_ values are camelCase except ATTRIBUTE_EMIT_COUNT and ATTRIBUTE_GETKEYS_DIRECT,
 * which use underscores, so no single naming rule maps these constant names to their values.
 */
public static final String ATTRIBUTE_TIME_DIMENSION = "timeDimension";
public static final String ATTRIBUTE_HAS_LISTENERS = "hasListeners";
public static final String ATTRIBUTE_HAS_WORKFLOW = "hasWorkflow";
public static final String ATTRIBUTE_HAS_LABELS = "hasLabels";
public static final String ATTRIBUTE_ITERATIVE_DELETE = "iterativeDelete";
public static final String ATTRIBUTE_ITERATIVE_UPDATE = "iterativeUpdate";
public static final String ATTRIBUTE_LARGE_TABLE = "largeTable";
public static final String ATTRIBUTE_SMALL_TABLE = "smallTable";
public static final String ATTRIBUTE_STATIC_DEPENDENT = "staticDependent";
public static final String ATTRIBUTE_REMOTE_DEPENDENT = "remoteDependent";
public static final String ATTRIBUTE_EMIT_COUNT = "emit_count";
public static final String ATTRIBUTE_GETKEYS_DIRECT = "getkeys_direct";
public static final String ATTRIBUTE_ONLINE_ALTER = "onlineAlter";


  
public static final String DOCUMENT_KEY = "document_key";
public static final String DOCUMENT = "document";
public static final String SYSTEM_ID = "system_id";
public static final String NODE_ID = "node_id";
/**
 * VARIABLE and VARIABLE_LOWERCASE differ only in case, so equalsIgnoreCase matches both against
 * the same text.
 */
public static final String VARIABLE = "VARIABLE";
public static final String VARIABLE_LOWERCASE = "variable";


public static final String SYS_SCRIPT_CLIENT = "sys_script_client";
public static final String SYS_SCRIPT_VALIDATOR = "sys_script_validator";
/**
 * The ON_ values are camelCase with a leading lower-case "on", for example "onCellEdit", and
 * equals on them is case-sensitive.
 */
public static final String ON_SUBMIT = "onSubmit";
public static final String ON_CHANGE = "onChange";
public static final String ON_CELL_EDIT = "onCellEdit";
public static final String ON_LOAD = "onLoad";
public static final String UPDATE_MAP = "update_map";
public static final String LAZY = "lazy";
public static final String VALUE_MAP = "value_map";
public static final String CONTEXT = "context";
public static final String CTI_TEMPLATE = "cti_template";
public static final String CTI_APPLY = "cti_apply";


public static final String APPROVAL = "approval";
/**
 * STATE_NOT_REQUESTED holds a space ("not requested") while STATE_NOT_REQUIRED holds an underscore
 * ("not_required"), so text built with one separator matches only one of them.
 */
public static final String STATE_REQUESTED = "requested";
public static final String STATE_REJECTED = "rejected";
public static final String STATE_NOT_REQUESTED = "not requested";
public static final String STATE_APPROVED = "approved";
public static final String STATE_NOT_REQUIRED = "not_required";

  
/**
 * The value is the two-letter ISO 639-1 language code, in lower case.
 */
public static final String DEFAULT_LANGUAGE = "en";
public static final String SYS_POLL = "sys_poll";
public static final String SESSION_ID = "session_id";
public static final String JOB_ID = "job_id";
@GlideScriptable
public static final String STATE = "state";
public static final String MAX = "max";
public static final String USER_ID = "user_id";
public static final String DEFAULT = "DEFAULT";
public static final String DICTIONARY_XML = "dictionary.xml";
public static final String DICTIONARY = "dictionary";
public static final String SYS_USER_PREFERENCE = "sys_user_preference";


public static final String ADVANCED_CONDITION = "advanced_condition";
  
public static final String SYS_UI_POLICY ="sys_ui_policy";
public static final String SYS_UI_POLICY_ACTION ="sys_ui_policy_action";
public static final String SCRIPT_SYS_ID = "script_sys_id";
public static final String SCRIPT_NAME = "script_name";      
public static final String SCRIPT_IS_CONDITION = "script_is_condition";
/**
 * CONDITION_ID_PREFIX is two characters long, and CONDITION_NAME_SUFFIX begins with a space. For
 * example, SCRIPT + CONDITION_NAME_SUFFIX gives "script (condition)", and CONDITION_ID_PREFIX +
 * "id" gives "c:id".
 */
public static final String CONDITION_ID_PREFIX = "c:";
public static final String CONDITION_NAME_SUFFIX = " (condition)";

  
/**
 * All five TIMESTAMP_ values start with "ts_", so a startsWith("ts_") test selects this whole
 * group.
 */
public static final String TIMESTAMP_SESSIONS = "ts_sessions";
public static final String TIMESTAMP_SCRIPTS = "ts_scripts";
public static final String TIMESTAMP_SOURCE = "ts_source";
public static final String TIMESTAMP_STATE = "ts_state";
public static final String TIMESTAMP_BREAKPOINTS = "ts_breakpoints";

  
/**
 * The number words are strings: Integer.parseInt(THREE) returns 3 and Integer.parseInt(MINUS_ONE)
 * returns -1, while NO, YES and UNKNOWN are lower-case words that would throw
 * NumberFormatException if parsed that way.
 */
public static final String NO= "no";
public static final String YES= "yes";
public static final String UNKNOWN= "unknown";
public static final String THREE = "3";
public static final String TWO = "2";
public static final String ONE = "1";
public static final String ZERO = "0";
public static final String MINUS_ONE = "-1";
public static final String UNBOUNDED = "unbounded";
public static final String SYSTEM = "system";
public static final String TIMEOUT = "timeout";

  
public static final String COUNT = "count";
public static final String SUM = "SUM";
public static final String SIZE = "size";
/**
 * COUNT_DISTINCT has no closing parenthesis, and COUNT_DISTINCT_EXACT is that same text followed
 * directly by "EXACT". startsWith(COUNT_DISTINCT) therefore matches both, so test the longer value
 * first. COUNT is lower case while SUM is upper case.
 */
public static final String COUNT_DISTINCT = "count(distinct";
public static final String COUNT_DISTINCT_EXACT = "count(distinctEXACT";
public static final String INDEX = "index";
public static final String LANDSCAPE = "landscape";
public static final String CALENDAR = "calendar";
public static final String INSTRUCTIONS = "instructions";
public static final String DESCRIPTION = "description";
public static final String FULL_DESCRIPTION = "full_description";
public static final String SYS_REF_LIST = "sys_ref_list";
public static final String SYS_PICK_LIST = "sys_pick_list";
public static final String PROCESSING_DURATION = "processing_duration";
public static final String TRANSACTION_CANCELLED = "Transaction cancelled";
public static final String CLASS_NAME = "class_name";
public static final String MAX_SIZE = "max_size";
public static final String PAGE = "page";  
public static final String URI = "uri";
public static final String USER_PASSWORD = "user_password";
public static final String SYSPARM_EDIT_LINK = "sysparm_edit_link";
/**
 * EMPTY is the seven-character text "(empty)", not an empty string, so EMPTY.isEmpty() is false.
 */
public static final String EMPTY ="(empty)";
/**
 * The value is a date-time pattern: yyyy is the year, MM the month, dd the day, HH the hour from 0
 * to 23, mm the minutes and ss the seconds. A four-digit year gives output 19 characters long
 * (4+1+2+1+2+1+2+1+2+1+2).
 */
public static final String INTERNAL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
public static final String QUOTA = "quota";


/**
 * The five lifecycle words are lower case and pair as STARTING to STARTED and STOPPING to STOPPED,
 * with RUNNING on its own.
 */
public static final String STARTED = "started";
public static final String STOPPED = "stopped";
public static final String RUNNING = "running";
public static final String STARTING = "starting";
public static final String STOPPING = "stopping";

/**
 * These keys are dotted lower-case names. The base64 key is the only one in this group that starts
 * with the package-style prefix rather than "glide.".
 */
public static final String GLIDE_SYSTEM_PAUSE_TRANSACTIONS = "glide.system.pause_transactions";
public static final String GLIDE_SYSTEM_PAUSE_TRANSACTIONS_HANDLER = "glide.system.pause_transactions_handler";
public static final String GLIDE_SYSTEM_BASE64_IMPL = "shade.distupgrade.com.glide.base64.use_apache_commons";  
public static final String GLIDE_SYSTEM_INITIALIZING_MESSAGE = "glide.system.initializing_message";
public static final String INVALID_DATABASE = "Invalid Database";
public static final String GLIDE_SYSTEM_DB_DROPPING = "glide.system.db.dropping";
public static final String GLIDE_UPDATE_FIND_CUSTOMER_UPDATE = "glide.update.find_customer_update";
/**
 * WIKI_URL_TOPIC repeats WIKI_URL's text and ends at the equals sign of a query parameter, so a
 * topic appended directly becomes that parameter's value. It is a separate literal, not built from
 * WIKI_URL.
 */
public static final String WIKI_URL = "http://docs.servicenow.com/";
public static final String WIKI_URL_TOPIC = "http://docs.servicenow.com/?context=";


/**
 * XML_TAG_NAME and XML_TEXT_NAME both begin with a double underscore and carry the annotation, the
 * last two of the five fields that do.
 */
@GlideScriptable
public static final String XML_TAG_NAME = "__tag_name";
@GlideScriptable
public static final String XML_TEXT_NAME = "__text";
/**
 * DB_ ends in a dot so that a name can be appended directly: DB_ + DATABASE gives "db.database",
 * and DB_ + READ_ONLY gives "db.read_only".
 */
public static final String DB_ = "db.";
public static final String READ_ONLY ="read_only";
public static final String DATABASE_NAME = "database_name";
public static final String DATABASE = "database";
public static final String CATALOG = "catalog";
public static final String UNIQUE = "unique";
public static final String SPARSE = "sparse";
public static final String TIME_IN_ROTATION = "TIME_IN_ROTATION";
/**
 * COMMENT holds a dotted key starting with the package-style prefix, not readable text, unlike
 * META_COMMENT above, whose value is a readable phrase with spaces.
 */
public static final String COMMENT = "shade.distupgrade.comment";  
public static final String HELP_TEXT_WINDOW = "help_text_window";
}
