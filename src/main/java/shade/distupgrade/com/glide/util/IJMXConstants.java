/*
 * Holds the tag, attribute and key names for the jmx.xml metrics export as plain strings, so a
 * writer and any reader of that XML can share one spelling.
 */
package shade.distupgrade.com.glide.util;

/**
 * XML Constants used in the jmx.xml exporter for system metrics 
 */
public interface IJMXConstants {
	
    public static final String XML_TAG_JMX = "jmx";
    public static final String XML_TAG_MBEAN = "mbean";
    public static final String XML_TAG_KEY = "key";
    public static final String XML_TAG_VALUE = "value";
    public static final String XML_TAG_ARRAY = "array";
    public static final String XML_TAG_SET = "set";
    public static final String XML_TAG_LIST = "list";
    
    public static final String XML_ATTR_DESC = "description";
    public static final String XML_ATTR_DOMAIN = "domain";
    public static final String XML_ATTR_CLASS = "class";
    public static final String XML_ATTR_NAME = "name";
    public static final String XML_ATTR_VALUE = "value";
    
    /**
     * JMX_KEY_VALUE, XML_TAG_VALUE and XML_ATTR_VALUE all hold "value" but are separate constants,
     * so editing one leaves the other two unchanged.
     */
    public static final String JMX_KEY_VALUE = "value" ;
    
}
