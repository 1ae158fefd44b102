package com.glide.dist.upgrade.runner;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

/**
 * Each constant carries the exact string expected in snc.wrapper.version. toString returns that
 * string, so valueOfVersion(v.toString()) gives v back.
 */
public enum WrapperVersion {
    JSW_3_5_16("jsw3.5.16"),
    JSW_3_2_3("jsw3.2.3")
    ;

    private static final String CONF_DIR = "conf";
    private static final String UPGRADE_WRAPPER_PROPERTIES = "upgrade-wrapper.properties";
    private static final String SNC_WRAPPER_VERSION = "snc.wrapper.version";

    private final String fVersion;
    /**
     * Reads upgrade-wrapper.properties in order to get the wrapper version for the current distribution
     * @param upgradeWrapperDir the directory where the dist was created
     * @param defaultVersion the version to return if we can not deduce the version from the file
     * @return the WrapperVersion for the current dist
     */
    public static WrapperVersion readUpgradeWrapperVersion(File upgradeWrapperDir, WrapperVersion defaultVersion){
        // Resolves to <upgradeWrapperDir>/conf/upgrade-wrapper.properties.
        StringBuilder path = new StringBuilder(upgradeWrapperDir.getAbsolutePath())
                .append(File.separatorChar)
                .append(CONF_DIR)
                .append(File.separatorChar)
                .append(UPGRADE_WRAPPER_PROPERTIES);
        File file = new File(path.toString());
        if(!file.exists()){
            return defaultVersion;
        }
        try{
            Properties properties = new Properties();
            properties.load(new FileReader(file));
            // A missing property yields null, which valueOfVersion rejects. That exception and any
            // read error both fall back to defaultVersion.
            String version = properties.getProperty(SNC_WRAPPER_VERSION);
            return valueOfVersion(version);
        } catch (Exception e) {
            return defaultVersion;
        }
    }

    /**
     * Exact, case-sensitive match on the version string, e.g. "jsw3.2.3". Null or unknown input
     * throws IllegalArgumentException.
     */
    public static WrapperVersion valueOfVersion(String versionStr){
        for (WrapperVersion version : values()) {
            if(version.fVersion.equals(versionStr)){
                return version;
            }
        }
        throw new IllegalArgumentException("Invalid wrapper version `" + versionStr + "`");
    }

    WrapperVersion(String version){
        fVersion = version;
    }

    @Override
    public String toString() {
        return fVersion;
    }
}
