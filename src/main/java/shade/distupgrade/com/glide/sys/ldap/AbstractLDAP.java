/*
 * Connects to an LDAP server through JNDI and runs lookups and searches against it. Subclasses
 * supply the config, mapping and result types. Settings come either from a config looked up by
 * server ID or from a config object passed in; loadConfig copies them into fields, and setup turns
 * those fields into the JNDI environment that every query builds its context from. getLDAPRecord
 * opens and closes its own context, while getMatching and getMatchingAllAttrs keep theirs in fCtx
 * and hand it to the returned result for reading. Each new search first closes the context that
 * the previous search left in fCtx.
 */
package shade.distupgrade.com.glide.sys.ldap;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;

import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.GlideProperties;
import shade.distupgrade.com.glide.util.IConstants;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.StringUtil;

public abstract class AbstractLDAP implements ILDAPConstants, IConstants {

    /**
     * Page size used by getMatchingAllAttrs when the server supports paging.
     */
    protected static final int PAGING_INCREMENT = 1000;
    /**
     * Attribute names, from a property defaulting to objectsid, that JNDI is told to return as
     * bytes; setup joins them with spaces, and isBinaryAttribute matches names against them
     * exactly.
     */
    protected ArrayList fBinaryAttributes = GlideProperties.getArrayList("glide.ldap.binary_attributes", "objectsid");

    protected boolean fVerbose = GlideProperties.getBoolean("glide.ldap.listen.verbose");

    protected boolean fFollowRefs = GlideProperties.getBoolean("glide.ldap.follow_referral");

    /**
     * Connect and read timeouts in seconds; these defaults hold only until loadConfig replaces
     * them with the config's values.
     */
    protected int fLdapTimeout = 10;
    protected int fLdapReadTimeout = 30;

    protected String fLDAPrdn;
    protected String fLDAPUrl;
    protected boolean fUseSSL;
    protected String fInitialQuery;

    protected String fDN;
    protected String fPassword;
    /**
     * Context of the latest search, left open so the returned result can keep reading from it; the
     * next search closes it before opening its own.
     */
    protected InitialLdapContext fCtx;

    protected AbstractLDAPMapping fMapping;
    protected AbstractLDAPConfig fConfig;

    protected String fServerID;
    /**
     * Set true when a search starts and back to false when that search yields no result.
     */
    protected boolean fConnected;
    protected ArrayList fAttributes;
    protected boolean fSynchronous;
    protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, getClass().getSimpleName());

    public AbstractLDAP() {

    }

    public AbstractLDAP(String dn, String password) {
        setCredentials(dn, password);
    }

    public void setCredentials(String dn, String password) {
        fDN = dn;
        fPassword = password;
    }

    /**
     * An empty ID is ignored and keeps the current config; if the subclass finds no config for the
     * ID, the connection fields keep their earlier values even though fServerID has already
     * changed.
     */
    public void setConfigID(String sysID) {
        if (StringUtil.nil(sysID))
            return;
        fServerID = sysID;
        setConfig();
        if (fConfig != null)
            loadConfig();
    }

    public AbstractLDAPConfig getConfig() {
        return fConfig;
    }

    /**
     * lc must not be null; its server ID replaces fServerID and its settings are loaded at once.
     */
    public void setConfig(AbstractLDAPConfig lc) {
        fServerID = lc.getServerID();
        fConfig = lc;
        loadConfig();
    }

    public void setMapping(AbstractLDAPMapping lm) {
        fMapping = lm;
    }

    public void setInitialQuery(String query) {
        fInitialQuery = query;
    }

    protected void setConfig() {
        if (StringUtil.notNil(fServerID)) {
            fConfig = getLDAPConfig(fServerID);
        }
    }

    /**
     * Requires fConfig to be set; the DN and password from the config overwrite any credentials
     * given to the constructor or to setCredentials.
     */
    protected void loadConfig() {

        // Get connection settings from the config
        fLDAPrdn = fConfig.getRDN();
        fLDAPUrl = fConfig.getURL();
        fUseSSL = fConfig.getSSL();
        fLdapTimeout = fConfig.getConnectTimeout();
        fLdapReadTimeout = fConfig.getReadTimeout();

        // Now we can set credentials and begin
        String password = fConfig.getPassword();
        String dn = fConfig.getDN();
        fAttributes = fConfig.getAttributes();

        setCredentials(dn, password);

    }

    /**
     * Returns null when no URL is set, and every query method then returns null without
     * connecting.
     */
    public Hashtable setup() {

        if (StringUtil.isWhiteSpace(fLDAPUrl))
            return null;

        Hashtable env = new Hashtable();

        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, fLDAPUrl);

        // Alias entries are returned as stored rather than resolved.
        env.put("java.naming.ldap.derefAliases", "never");

        if (fFollowRefs)
            env.put(Context.REFERRAL, "follow");

        // A DN makes the bind simple with the password, otherwise the bind carries no credentials;
        // the password must not be null here, since Hashtable rejects null values.
        if (!StringUtil.nil(fDN)) {
            env.put(Context.SECURITY_PRINCIPAL, fDN);
            env.put(Context.SECURITY_CREDENTIALS, fPassword);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
        }

        else
            env.put(Context.SECURITY_AUTHENTICATION, "none");

        env.put("java.naming.ldap.attributes.binary", StringUtil.join(fBinaryAttributes, " "));

        // timeouts are configured in seconds, JNDI expects milliseconds
        Integer timeout = new Integer(fLdapTimeout * 1000);
        // For example the default 10 seconds gives "10000".
        env.put("com.sun.jndi.ldap.connect.timeout", timeout.toString());

        timeout = new Integer(fLdapReadTimeout * 1000);
        env.put("com.sun.jndi.ldap.read.timeout", timeout.toString());

        return env;
    }

    protected abstract AbstractLDAPResult getLDAPResult();

    protected abstract AbstractLDAPMapping getLDAPMapping(String url);

    protected abstract AbstractLDAPConfig getLDAPConfig(String serverID);

    /**
     * Returns the entry's attributes as a record, or null when no URL is set or when the lookup or
     * the read fails, the error having been logged.
     */
    public Hashtable getLDAPRecord(String dn, boolean mappingApplies) {

        Hashtable env = setup();
        if (env == null)
            return null;

        fDebugLogger.debug("Using DN : " + dn);
        DirContext ctx = null;
        try {
            fDebugLogger.debug("Getting results from LDAP server ..");
            ctx = new InitialDirContext(env);
            // lookup fails with a NamingException if the entry does not exist
            String escapedDN = StringUtil.escapeLDAPDN(dn);
            ctx.lookup(escapedDN);
            // A null or empty fAttributes gives a null array, which asks for all of the entry's
            // attributes.
            Attributes attr = ctx.getAttributes(escapedDN, getAttributeArray(fAttributes));
            AbstractLDAPResult lr = getLDAPResult();

            if (mappingApplies) {
                // The mapping is built from the server URL only on first need and then kept in
                // fMapping for later calls.
                if (fMapping == null)
                    fMapping = getLDAPMapping(getLDAPUrl());

                lr.setMapping(fMapping);
            }

            Hashtable record = lr.formatAttributes(dn, attr);
            // Set after formatting so these two keys replace any of the same name; the record
            // keeps the DN as given, unescaped, so a DN of cn=x,dc=y gives source ldap:cn=x,dc=y.
            record.put("dn", dn);
            record.put("source", "ldap:" + dn);

            // The script runs whenever a mapping is held, even when mappingApplies is false, if an
            // earlier call or setMapping stored one.
            if (fMapping != null) {
                fMapping.runScript(record);
            }

            ctx.close();
            fDebugLogger.debug("Received results from LDAP server ");
            return record;
        }
        catch (NamingException e) {
            CommonLDAPUtil.logWarn(e);
        }
        catch (Exception e) {
            CommonLDAPUtil.logError("Error getting specific LDAP record", e);
        }
        finally {
            CommonLDAPUtil.closeContext(ctx); // also on a failed lookup; a second close does nothing
        }
        return null;
    }

    /**
     * Returns a result still reading from fCtx, or null after logging when no URL is set or the
     * search fails; the caller must finish with one result before starting the next search, since
     * that search closes the context the result uses.
     */
    public AbstractLDAPResult getMatching(String rdnAddOn, String search, boolean initialQuery, int maxRecords) {

        AbstractLDAPResult lr = null;

        ArrayList fields = getFields();
        fDebugLogger.debug("Requesting attributes : " + fields);
        Hashtable env = setup();
        if (env == null)
            return null;

        fConnected = true;

        // An empty add-on becomes null so getQueryRDN uses the base RDN alone.
        if (StringUtil.nil(rdnAddOn))
            rdnAddOn = null;

        LDAPTimer timer = new LDAPTimer(fLdapReadTimeout);
        timer.start("ldap.search");
        try {

            fDebugLogger.debug("Getting results from LDAP server ..");
            // Closing here also ends the reading of any result returned by the previous search.
            CommonLDAPUtil.closeContext(fCtx); // a dropped connection does not stop the new search
            fCtx = new InitialLdapContext(env, null);
            SearchControls ctls = setUpCtls(fields);

            // The stored initial query is applied only when the caller asks for it; with search
            // cn=a and initial query objectClass=person the filter becomes
            // (&(cn=a)(objectClass=person)), and with no search the initial query is used alone.
            if (!StringUtil.nil(fInitialQuery) && initialQuery) {
                if (StringUtil.nil(search))
                    search = fInitialQuery;
                else
                    search = "(&(" + search + ")(" + fInitialQuery + "))";
            }

            // With neither a search nor an initial query, every entry under the RDN matches.
            if (StringUtil.nil(search))
                search = "objectClass=*";

            String rdn = getSearchRDN(rdnAddOn);
            // Needs fConfig to be set, since its paging flag is read here.
            LDAPPaging lp = new LDAPPaging(fCtx, fConfig.getPaging());
            fDebugLogger.debug("Using RDN : " + rdn + " and search filter : " + search);
            // With paging, maxRecords is the size of each page, so more records can come back
            // across pages; without it, maxRecords caps the total count.
            if (lp.isSupported()) {
                lp.setControl(maxRecords, rdn, search, ctls);
                fDebugLogger.debug("LDAP paging enabled with " + maxRecords + " on a page");
            }
            else
                ctls.setCountLimit(maxRecords);

            fDebugLogger.debug("Using filter : " + search);
            NamingEnumeration results = fCtx.search(rdn, search, ctls);
            // Ending the timer here and again in finally makes sure it ends even when the search
            // throws.
            timer.end();
            lr = getLDAPResult();
            lr.setfCtx(fCtx);
            lr.setfResults(results);
            lr.setPaging(lp);
            lr.setMapping(fMapping);

            fDebugLogger.debug("Received results from LDAP server ");
        }

        catch (PartialResultException e) {
            CommonLDAPUtil.logWarn("LDAP Query partial result exception:" + fConfig.getName());
        }
        catch (InterruptedNamingException e) {
            CommonLDAPUtil.logWarn("LDAP query timed out waiting for a response:" + fConfig.getName());
        }
        catch (NamingException e) {
            new CommonLDAPErrorAnalyzer(e, rdnAddOn, getRDN());
        }

        catch (Exception e) {
            CommonLDAPUtil.logError("Error doing LDAP query:" + fConfig.getName(), e);
        }

        finally {
            timer.end();
            timer.checkInterrupted();
        }
        
        // Any failure leaves lr null, so the half-opened context is closed and dropped and
        // connected() reports false.
        if (lr == null) {
            fConnected = false;
            CommonLDAPUtil.closeContext(fCtx); // close() throws an exception if the connection is down.
            fCtx = null;
        }


        return lr;
    }

    /**
     * Mapping attributes take precedence over the configured attribute list.
     */
    protected ArrayList getFields() {
        if (fMapping != null)
            return fMapping.getAttributes();

        return fAttributes;
    }

    /**
     * Like getMatching, the earlier fCtx is closed, and so is the new one when the search fails;
     * unlike it, there is no count limit when paging is unsupported.
     */
    public AbstractLDAPResult getMatchingAllAttrs(String rdnAddOn, String search, boolean oneLevel) {

        Hashtable env = setup();
        if (env == null)
            return null;

        if (StringUtil.nil(rdnAddOn))
            rdnAddOn = null;

        ArrayList fields = getFields();
        fDebugLogger.debug("Requesting attributes : " + fields);

        String rdn = getSearchRDN(rdnAddOn);
        fDebugLogger.debug("Using RDN : " + rdn + " and search filter : " + search);

        try {
            fDebugLogger.debug("Getting results from LDAP server ..");
            CommonLDAPUtil.closeContext(fCtx);
            fCtx = new InitialLdapContext(env, null);
            SearchControls ctls = new SearchControls();
            setAttributes(ctls, fields);
            ctls.setReturningObjFlag(true);
            // One-level scope reaches only the direct children of the RDN; subtree scope reaches
            // all descendants.
            if (oneLevel)
                ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            else
                ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            LDAPPaging lp = new LDAPPaging(fCtx, fConfig.getPaging());

            if (lp.isSupported()) {
                // The page size is fixed at PAGING_INCREMENT rather than passed in by the caller.
                lp.setControl(PAGING_INCREMENT, rdn, search, ctls);
                fDebugLogger.debug("LDAP paging enabled with " + PAGING_INCREMENT + " on a page");
            }
            // The filter is used as given, with no initial query and no default when it is empty.
            NamingEnumeration results = fCtx.search(rdn, search, ctls);
            AbstractLDAPResult lr = getLDAPResult();
            // Unlike getMatching, the result is linked back to this object but given no mapping.
            lr.setLDAP(this);
            lr.setfCtx(fCtx);
            lr.setfResults(results);
            lr.setPaging(lp);
            fDebugLogger.debug("Received results from LDAP server ");
            return lr;

        }

        catch (NamingException e) {
            new CommonLDAPErrorAnalyzer(e, rdn, getRDN());
        }

        catch (Exception e) {
            CommonLDAPUtil.logError("Error during LDAP query", e);
        }

        CommonLDAPUtil.closeContext(fCtx);
        fCtx = null;
        return null;

    }

    public String getLDAPUrl() {
        return fLDAPUrl;
    }

    public void setLDAPUrl(String ldapURL) {
        fLDAPUrl = ldapURL;
    }

    public String getRDN() {
        return fLDAPrdn;
    }

    public int getReadTimeOut() {
        return fLdapReadTimeout;
    }

    /**
     * Escapes the combined RDN for use as a JNDI name.
     */
    public String getSearchRDN(String rdnAddOn) {
        return StringUtil.escapeLDAPDN(getQueryRDN(rdnAddOn));
    }

    /**
     * Prefixes the add-on to the base RDN when both are set: ou=People with base dc=ex,dc=com
     * gives ou=People,dc=ex,dc=com. With no base the add-on alone is used. The base RDN must not
     * be null when the add-on is empty, since the result is trimmed.
     */
    public String getQueryRDN(String rdnAddOn) {
        String rdn = getRDN();
        if (!StringUtil.nil(rdnAddOn)) {
            if (!StringUtil.nil(rdn))
                rdn = rdnAddOn + "," + rdn;
            else
                rdn = rdnAddOn;
        }
        return rdn.trim();
    }

    public boolean verbose() {
        return fVerbose;
    }

    public String getInitialQuery() {
        return fInitialQuery;
    }

    public boolean isBinaryAttribute(String name) {
        return fBinaryAttributes.contains(name);
    }

    public SearchControls setUpCtls(ArrayList fields) {
        SearchControls ctls = new SearchControls();
        setAttributes(ctls, fields);
        ctls.setReturningObjFlag(true);
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return ctls;
    }

    /**
     * With null fields the controls keep their default and return all attributes.
     */
    protected void setAttributes(SearchControls ctls, ArrayList fields) {
        if (fields == null)
            return;

        ctls.setReturningAttributes(getAttributeArray(fields));
    }

    /**
     * Returns null for a null or empty list, which JNDI reads as a request for all attributes.
     */
    protected String[] getAttributeArray(ArrayList fields) {
        if (fields == null || fields.size() == 0)
            return null;

        String[] rFields = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++)
            rFields[i] = (String) fields.get(i);

        return rFields;
    }

    public boolean connected() {
        return fConnected;
    }

    public void setSynchronous(boolean b) {
        fSynchronous = b;
    }

    public void setAttributes(String attributes) {
        fAttributes = StringUtil.split(attributes);
    }
}
