/*
 * Lists application keys under a "system." prefix alongside five standard JVM system property
 * names, and inherits the members of IConstants.
 */
package shade.distupgrade.com.glide.util;

/**
 * Names of system properties and JVM property keys.
 */
public interface ISystemConstants extends IConstants {
	
    public static final String SYSTEM_OS_NAME = "system.os.name";
    public static final String SYSTEM_MEMORY_MAX = "system.memory.max";
    public static final String SYSTEM_STARTUP = "system.startup";
    public static final String SYSTEM_SESSION_TIMEOUT = "system.session.timeout";
    public static final String SYSTEM_BUILD_DATE = "system.build.date";
    public static final String SYSTEM_HOSTNAME = "system.hostname";
    public static final String SYSTEM_OS_VERSION = "system.os.version";
    public static final String SYSTEM_OS_ARCH = "system.os.arch";
    public static final String SYSTEM_JAVA_HOME = "system.java.home";
    public static final String SYSTEM_JAVA_VERSION = "system.java.version";
    
    /**
     * These five are standard JVM properties, so System.getProperty(OS_NAME) and the like return a
     * value on any JVM. The system.* keys above are not JVM-defined and resolve only where
     * something sets them.
     */
    public static final String OS_NAME = "os.name";
    public static final String OS_VERSION = "os.version";
    public static final String OS_ARCH = "os.arch";
    public static final String JAVA_VERSION = "java.version";
    public static final String JAVA_HOME = "java.home";

}
