/*
 * Reads the settings of one LDAP server from its config record, filling in defaults for timeouts
 * and the listen interval and decrypting the stored password. Subclasses supply the record, the
 * LDAP connection, mapping and target objects, and the OU records that getUserOUList and
 * getGroupOUList sort by table. AbstractLDAP.loadConfig reads its connection settings through
 * these getters.
 */
package shade.distupgrade.com.glide.sys.ldap;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;

import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.Encrypter;
import shade.distupgrade.com.glide.util.IConstants;
import shade.distupgrade.com.glide.util.IGlideRecord;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.StringUtil;
import shade.distupgrade.com.snc.commons.jdbc.IDataSource;
import shade.distupgrade.org.apache.commons.lang.StringUtils;

/**
 * Configuration of an LDAP server, read from its config record.
 */

public abstract class AbstractLDAPConfig implements ILDAPConstants, IConstants, IDataSource {

    protected static final String MID_SERVER_NAME = "mid_server.name";
    protected static final String LISTENER = "listener";
    protected static final String VENDOR = "vendor";
    protected static final String ACTIVE_DIRECTORY = "active_directory";
    protected static final int DEFAULT_TIMEOUT = 30;
    protected static final int DEFAULT_INTERVAL = 5;
    /**
     * Source of every setting; it must be positioned on the server's record before any getter is
     * called.
     */
    protected IGlideRecord fConfig;
    /**
     * Cursor over OU records, filled by getOURecords before each OU list is read.
     */
    protected IGlideRecord fOU;
    protected String fID;
    protected String fMappingID;
    protected AbstractLDAP fLDAP;
    protected boolean fActive;
    protected boolean fWantsListener;
    public final static String PASSWORD = "password";
    protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, getClass().getSimpleName());

    public String getDN() {
        return fConfig.getValue("dn");
    }

    public String getPassword() {

        String password = fConfig.getValue(PASSWORD);
        try {
            Encrypter encrypter = new Encrypter();
            password = encrypter.decrypt(password);
        }
        catch (Exception ex) {
            // blank catch block : Trying to decrypt the value, if it fails, we get the value stored in the record.
        }

        return password;
    }

    public String getRDN() {
        return fConfig.getValue("rdn");
    }

    public boolean getPaging() {
        return fConfig.getBooleanValue("paging");
    }

    public String getURL() {
        return fConfig.getValue("server_url");
    }

    public String getMappingID() {
        return fMappingID;
    }

    /**
     * Returns null when the config names no mapping; otherwise each call creates a new subclass
     * mapping and gives it the ID.
     */
    public AbstractLDAPMapping getMapping() {
        String id = getMappingID();
        if (StringUtil.nil(id))
            return null;

        AbstractLDAPMapping lm = getLDAPMapping();
        lm.setID(id);

        return lm;
    }

    public AbstractLDAPTarget getUserTarget(String rdn) {
        return getTarget("sys_user", rdn);

    }

    @GlideScriptable
    public AbstractLDAPTarget getGroupTarget(String rdn) {
        return getTarget("sys_user_group", rdn);
    }

    public abstract AbstractLDAP getLDAP();

    protected abstract AbstractLDAPMapping getLDAPMapping();

    public abstract AbstractLDAPTarget getTarget(String table, String rdn);

    protected abstract void getOURecords();

    @GlideScriptable
    public String getServerID() {
        return fID;
    }

    /**
     * For a server ID of x the name is glide.ldap.listener-x.
     */
    public String getThreadName() {
        return "glide.ldap.listener-" + getServerID();
    }

    @GlideScriptable
    public String getName() {
        return fConfig.getValue("name");
    }

    public String getDNField() {
        if (!isValidField("dn_field"))
            return null;

        return fConfig.getValue("dn_field");

    }

    /**
     * Returns true for any non-empty name, so the getters that pass a literal column name always
     * go on to read that column.
     */
    protected boolean isValidField(String columnName) {
        if (StringUtil.nil(columnName))
            return false;

        return true;
    }

    public boolean getSSL() {
        return fConfig.getBooleanValue("ssl");
    }

    /**
     * A stored value of 0 or below falls back to DEFAULT_TIMEOUT; for example -5 gives 30 seconds.
     */
    public int getReadTimeout() {
        if (isValidField("read_timeout"))
            return checkValue(fConfig.getIntValue("read_timeout"), DEFAULT_TIMEOUT);
        else
            return DEFAULT_TIMEOUT;
    }

    public int getConnectTimeout() {
        if (isValidField("connect_timeout"))
            return checkValue(fConfig.getIntValue("connect_timeout"), DEFAULT_TIMEOUT);
        else
            return DEFAULT_TIMEOUT;
    }

    /**
     * Same rule with DEFAULT_INTERVAL, so a stored 0 gives 5.
     */
    public int getListenInteral() {
        if (isValidField("listen_interval")) {
            return checkValue(fConfig.getIntValue("listen_interval"), DEFAULT_INTERVAL);
        }
        else {
            return DEFAULT_INTERVAL;
        }
    }

    /**
     * An empty vendor also counts as Active Directory.
     */
    public boolean isActiveDirectory() {
        String ldapVendor = fConfig.getValue(VENDOR);
        if (StringUtils.isEmpty(ldapVendor) || ldapVendor.equals(ACTIVE_DIRECTORY)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Only positive values are kept; zero and negatives give the default.
     */
    protected int checkValue(int value, int defaultValue) {
        if (value <= 0) {
            return defaultValue;
        }
        return value;
    }

    /**
     * A server counts as active only when its flag is set and it has a URL.
     */
    public boolean active() {
        return fActive && !StringUtil.nil(getURL());
    }

    /**
     * Each call re-reads the OU records through getOURecords, since the loop moves fOU to its end;
     * rows whose ou is empty are skipped.
     */
    public ArrayList getUserOUList() {

        ArrayList answer = new ArrayList();

        getOURecords();
        while (fOU.next()) {
            String rdn = fOU.getValue("ou");
            if (userMapping()) {
                if (!StringUtil.nil(rdn))
                    answer.add(rdn);
            }
        }
        return answer;
    }

    public ArrayList getGroupOUList() {

        ArrayList answer = new ArrayList();

        getOURecords();
        while (fOU.next()) {
            String rdn = fOU.getValue("ou");
            // Rows for any table other than sys_user go here; rows with no table go to the user
            // list instead.
            if (!userMapping()) {
                if (!StringUtil.nil(rdn))
                    answer.add(rdn);
            }
        }

        return answer;
    }

    /**
     * Reads the table of the current OU row; an empty table counts as a user row.
     */
    protected boolean userMapping() {
        String table = fOU.getValue("table");
        if (!StringUtil.nil(table) && !"sys_user".equals(table))
            return false;

        return true;
    }

    public ArrayList getAttributes() {
        if (!isValidField("attributes"))
            return null;

        // A missing attribute list returns null, which leads AbstractLDAP to request all
        // attributes when no mapping supplies them.
        String attrs = fConfig.getValue("attributes");
        if (StringUtil.nil(attrs))
            return null;

        ArrayList list = StringUtil.split(attrs);

        ArrayList answer = new ArrayList();

        // Entries are trimmed so spaces around separators don't become part of attribute names.
        for (int i = 0; i < list.size(); i++) {
            String s = (String) list.get(i);
            answer.add(s.trim());
        }
        return answer;
    }

    protected boolean wantsListener() {
        return fWantsListener;
    }

    public String getMidServerId() {
        return fConfig.getValue("mid_server");
    }

    public String getMidServerName(){
        return fConfig.getValue(MID_SERVER_NAME);
    }

}
