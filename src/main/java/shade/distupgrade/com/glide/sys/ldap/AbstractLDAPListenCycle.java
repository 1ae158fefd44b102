package shade.distupgrade.com.glide.sys.ldap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InterruptedNamingException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

import shade.distupgrade.com.glide.script.IScriptConstants;
import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.GlideProperties;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.glide.util.Semaphore;
import shade.distupgrade.com.glide.util.StopWatch;
import shade.distupgrade.com.glide.util.StringUtil;
import shade.distupgrade.com.sun.jndi.ldap.PersistentSearchControl;

/**
 * Utility class for LDAP listen cycle
 *
 * Opens an event listen LDAP connection and queues the changed entries
 * for transformation.
 */
public abstract class AbstractLDAPListenCycle implements ILDAPConstants, IScriptConstants {

    protected static final String LDAP_LISTENER_TIMER = "glide.ldap.listener.timer";
    private static final String LDAP_LISTENER_MAX_ACTIVE_TRANSFORM_THREADS = "glide.ldap.listener.max.active.transform.threads";
    private static final String LDAP_LISTENER_MAX_TOTAL_TRANSFORM_THREADS = "glide.ldap.listener.max.waiting.transform.threads";
    private static final int DEFAULT_MAX_ACTIVE_TRANSFORM_THREADS = 3;
    private static final int DEFAULT_MAX_TOTAL_TRANSFORM_THREADS = 5;
    protected static final int MAX_WAIT_TIME = 600000;
    public static final String INFO = "info";
    public static final String WARNING = "warning";
    protected int fLdapListenTimeout;
    protected String fLdapSync = GlideProperties.get("glide.ldap.sync.method");
    protected int fSpamLimit = GlideProperties.getInt("glide.ldap.spam.threshold");
    protected InitialLdapContext fCtxEvent;
    protected InitialLdapContext fCtxValid;
    protected boolean fShutdown;
    protected AbstractLDAP fLdap;
    protected String fThreadName;
    protected String fThreadNameActive;
    protected String fThreadNameLastChange;
    protected String fThreadNameLastError;
    protected String fThreadNameShutdownPending;
    protected String fThreadNameQueueSize;
    protected String fServerID;
    protected ArrayList fOUValues, fGroupOUValues;
    protected AbstractLDAPConfig fConfig;
    protected String fTargetOU;
    protected AbstractLDAPTransformQueue fTransformQueue;
    protected HashMap fProcessed;
    protected int fSkipped = 0;
    protected StopWatch fStopWatch;
    protected boolean fRestarting;
    protected int fConnectWait = 0;
    protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, this.getClass().getSimpleName());
    protected int fMaxActiveTransformThreads;
    protected int fMaxTotalTransformThreads;
    protected Semaphore fSemaphore;

    /**
     * Basic constructor
     *
     * @param threadName The name of the thread that runs the listen cycle and writes the status
     */
    public AbstractLDAPListenCycle(String sid, String threadName) {
        fServerID = sid;
        fThreadName = threadName;
        fThreadNameActive = fThreadName + "." + "active";
        fThreadNameLastChange = fThreadName + "." + "last_change";
        fThreadNameLastError = fThreadName + "." + "last_error";
        fThreadNameShutdownPending = fThreadName + "." + "shutdown_pending";
        fThreadNameQueueSize = fThreadName + "." + "queue_size";
    }

    /**
     * Run the listener runnable
     */
    @SuppressWarnings("unchecked")
    public boolean ldapListen() {
        // A null environment means no LDAP configuration. Returning true here, as on shutdown or
        // an unexpected error, tells the caller not to reconnect. Every restartable failure
        // returns false and sets fRestarting.
        Hashtable env = setup();
        if (env == null) {
            //Can't start listener thread since there is no configuration
            return true;
        }
        ArrayList fields = new ArrayList();
        fields.add("objectclass");
        SearchControls searchCtls = fLdap.setUpCtls(fields);

        LDAPTimer timer = new LDAPTimer(fLdap.getReadTimeOut());
        timer.start(LDAP_LISTENER_TIMER);

        String searchRDN = fLdap.getSearchRDN(null);
        // Cleared on each call so terminate() only warns about a real stop, not a planned restart.
        fRestarting = false;
        {
            try {
                fCtxEvent = new InitialLdapContext(env, null);
                String searchFilter = "(objectClass=*)";
                // A time limit of 0 lets the search block indefinitely while it waits for change
                // notifications.
                searchCtls.setTimeLimit(0);
                // Only the DN of each changed entry is used, so objectClass is requested just to
                // keep the reply small.
                searchCtls.setReturningAttributes(new String[] {"objectClass"});
                searchCtls.setCountLimit(CommonLDAPUtil.getMaxRecords());
                // The persistent control must be on the event context before search() runs, or the
                // search ends after the first result set.
                Control[] ctls = new Control[] {getPersistentControl(fCtxEvent)};
                fCtxEvent.setRequestControls(ctls);
                fDebugLogger.debug("Starting listen for changes on LDAP server with filter : " + searchFilter + " for attributes : " + fields);
                // When thread capacity is exceeded, that check has already written an error
                // status, and it must not be overwritten with "Listening".
                if (!totalNumberOfTransformThreadsExceeded()) setGlideStatus(fThreadName, "Listening for changes ...", INFO);
                updateQueueSize();
                try {
                    CommonLDAPUtil.releaseResources();
                    NamingEnumeration answer = fCtxEvent.search(searchRDN, searchFilter, searchCtls);
                    AbstractLDAPResult lr = getLDAPResult(fLdap, fCtxEvent, answer);
                    fDebugLogger.debug("Recieved a change from LDAP server, processing the change .. ");
                    lr.setDNOnly(true);
                    // On pause, restart or return, the finally block still closes both contexts
                    // and flushes queued entries unless shutting down.
                    while (!fShutdown) {
                        Hashtable record = null;
                        if (isSystemPaused()) return false;
                        // fLdapListenTimeout is in milliseconds, so a 5 minute interval (300000)
                        // gives 300 here.
                        timer.setTimeOut(fLdapListenTimeout / 1000);
                        timer.start(LDAP_LISTENER_TIMER);
                        {
                            // Before blocking for the next notification, queued entries are
                            // flushed so they are not held for as long as the server stays silent.
                            if (!lr.hasMore()) {
                                transform();
                                Log.info("LDAP resources released, waiting for data");
                                CommonLDAPUtil.releaseResources();
                            }
                            record = lr.next();
                            // A null record is treated as a lost connection and triggers a
                            // restart.
                            if (record == null) {
                                fRestarting = true;
                                return false;
                            }
                        }
                        String dn = (String) record.get("dn");
                        if (fLdap.verbose())
                            logInfo("Notified of change on DN=" + dn);
                        // The count covers entries received before this one, including duplicates,
                        // so repeated notifications of the same DN still trip the limit.
                        if (spam()) {
                            fRestarting = true;
                            //If we get caught in a loop, increase restart time
                            increaseConnectionWaitTime();
                            return false;
                        }
                        if (processed(dn)) continue;
                        // Opened lazily and reopened here after objectOK() discards it on an
                        // error.
                        if (fCtxValid == null) fCtxValid = new InitialLdapContext(env, null);
                        // A group check runs only when the user check did not queue the DN, so one
                        // change is never queued as both.
                        if (!chkUser(record) && !chkGroup(record)) {
                            if (fLdap.verbose())
                                logInfo("Notified and ignored change on DN=" + dn);
                        }
                        timer.end();
                        if (timer.isInterrupted()) {
                            fRestarting = true;
                            return false;
                        }
                    }
                    return true;
                } catch (InterruptedNamingException e) {
                    fRestarting = true;
                    Log.warn("LDAP search interrupted because of timeout and will restart");
                    return false;
                }
            } catch (InterruptedNamingException e) {
                fRestarting = true;
                Log.warn("LDAP interrupted because of timeout and will restart");
                return false;
            } catch (NamingException e) {
                // With the doubling wait this reports the first nine failures (1 s up to 256 s).
                // From 512 s on, it retries without new status or log lines.
                fRestarting = true;
                increaseConnectionWaitTime();
                if (fConnectWait < 300000) {
                    setGlideStatus(fThreadName, "Exception while connecting to LDAP Server ", "error"); //$NON-NLS-1$
                    setErrorStatus("Exception while connecting to LDAP Server, " + e.getMessage());//$NON-NLS-1$
                    new CommonLDAPErrorAnalyzer(e);
                    String msg = "Connection error.  Waiting " + new Integer(fConnectWait / 1000).toString() + " seconds to retry"; //$NON-NLS-1$
                    CommonLDAPUtil.logWarn(msg);
                    setGlideStatus(fThreadName, msg, "error");
                }
                return false;
            } catch (Exception e) {
                setGlideStatus(fThreadName, "Exception while connecting to LDAP server ", "error");//$NON-NLS-1$
                setErrorStatus(e.getMessage());
                CommonLDAPUtil.logError("Error during LDAP Listen", e);
                return true;
            } finally {
                terminate(timer);
                // Pending entries are transformed on every exit except shutdown, so a restart
                // loses nothing that was already queued.
                if (!fShutdown) transform();
            }
        }
    }

    /**
     * Shutdown this monitor
     */
    public void shutdown() {
        fShutdown = true;
    }

    /**
     * Return how long to wait before connecting again
     */
    public int getConnectWait() {
        return fConnectWait;
    }

    /**
     * Write status for current thread
     */
    protected abstract void setGlideStatus(String threadName, String message, String level);

    /**
    *
    * Delete status for given thread
    */
    protected abstract void deleteGlideStatus(String threadName);

    /**
     * Since listener is usually the last thing to get stopped, this allows
     * us to see what is happening in the system
     *
     * @return true if system is paused
     */
    protected abstract boolean isSystemPaused();

    /**
     * Get the appropriate result processor
     */
    protected abstract AbstractLDAPResult getLDAPResult(AbstractLDAP ldap, InitialLdapContext ctx, NamingEnumeration answer);

    /**
     * Get the appropriate ldap
     */
    protected abstract AbstractLDAP getLDAP();

    /**
     * Set the config
     */
    protected abstract void setConfig();

    /**
     * Get the right control for getting persistent update notifications
     */
    protected Control getPersistentControl(InitialLdapContext ctx) throws IOException {
        // Active Directory takes its own change notification control instead of the standard
        // persistent search control.
        if (fConfig.isActiveDirectory()) return new LDAPADNotify();
        return new PersistentSearchControl(15, true, true, true);
    }

    /**
    * Method spam
    *
    * In some vendor implementations, the event notification will report records that were not touched
    * by the application.  On every refresh, the list of objects are reloaded into transform.  Thereby,
    * we'll never get a transform ..
    *
    * We approximate a spam detection system by counting the entries received this cycle.  If the count
    * exceeds the spam threshold, we reestablish the connection.
    *
    * @return boolean
    */
    protected boolean spam() {
        // A limit of 0 or less turns detection off. With a limit of 1000, 990 distinct DNs plus 11
        // repeats (1001) forces a restart. transform() resets both counts.
        if (fProcessed == null) return false;
        if (fSpamLimit <= 0) return false;
        if (fProcessed.size() + fSkipped > fSpamLimit) {
            String msg = "Detected spam after receiving " + new Integer(fProcessed.size() + fSkipped).toString() + " entries and will restart";
            logInfo(msg);
            return true;
        }
        return false;
    }

    /**
    * In some vendor implementations, the event notification will report records that were not touched
    * by the application.  On every refresh, the list of objects are reloaded into transform.  Thereby,
    * we'll never get a transform ..
    *
    * We keep track of the objects we receive during the cycle and if we receive one again, it is
    * skipped.
    *
    * This method checks if the currently received DN has already been processed this cycle
    *
    * @param dn String
    * @return boolean true if record has already been processed this cycle
    */
    protected boolean processed(String dn) {
        if (fProcessed == null) {
            fProcessed = new HashMap();
        }
        // Repeats still run the time check, so a steady stream of duplicates flushes the queue
        // once the listen interval passes.
        if (fProcessed.get(dn) != null) {
            fSkipped++;
            checkTransformTime();
            return true;
        }
        fProcessed.put(dn, dn);
        return false;
    }

    /**
     * Increase the time to wait before trying to reconnect.
     *
     * This is used to make sure we don't try to establish a connection in a tight
     * loop.
     */
    protected void increaseConnectionWaitTime() {
        // The wait goes 1 s, 2 s, 4 s … 512 s and is then capped at 600000 ms (10 minutes).
        if (fConnectWait == 0) {
            fConnectWait = (1000); //Start with 1 second for the initial wait time
        } else {
            fConnectWait = (2 * fConnectWait);
        }
        if (fConnectWait > MAX_WAIT_TIME) fConnectWait = MAX_WAIT_TIME;
    }

    /**
     * Transform changes immediately
     */
    protected void transform() {
        // The total is read before the queue transforms, so the log shows how many entries are
        // about to be processed.
        if (fProcessed != null) {
            String msg = "Transforming " + fTransformQueue.getTotalCount() + " entries out of " + new Integer(fProcessed.size() + fSkipped).toString() + " changes received";
            logInfo(msg);
        }
        // Clearing the DN map, the skip count and the stopwatch starts a fresh cycle for both spam
        // detection and the time check.
        fProcessed = null;
        fSkipped = 0;
        if (!fTransformQueue.transform(fServerID)) {
            String errorMsg = "Failed to process LDAP changes. Maximum number of LDAP transform threads was exceeded.";
            setGlideStatus(fThreadName, errorMsg, "error");
            setErrorStatus(errorMsg);
        }
        fStopWatch = null;
    }

    /**
    * Checks if the total number of LDAP transform threads were exceeded.
    * Returns true and writes an error status if the number of transform threads waiting in queue
    * + max number of active threads > the threshold.
    */
    protected boolean totalNumberOfTransformThreadsExceeded() {
        int queueLength = fSemaphore.getQueueLength();
        if (queueLength > 0)
            fDebugLogger.debug("LDAP server: " + fServerID +
                               ". " + queueLength +
                               " transform threads are waiting in queue. " +
                               "Max active/total (" + fMaxActiveTransformThreads +
                               "/" + fMaxTotalTransformThreads + ")");
        // With the defaults (3 active, 5 total), this is exceeded once 3 or more transform threads
        // are waiting.
        if (queueLength + fMaxActiveTransformThreads > fMaxTotalTransformThreads) {
            String errorMsg = "Failed to process LDAP changes. Maximum number of LDAP transform threads was exceeded.";
            setGlideStatus(fThreadName, errorMsg, "error");
            setErrorStatus(errorMsg);
            return true;
        }
        return false;
    }

    /**
     * Setup the listener
     */
    protected Hashtable setup() {
        fMaxActiveTransformThreads = GlideProperties.getInt(LDAP_LISTENER_MAX_ACTIVE_TRANSFORM_THREADS, DEFAULT_MAX_ACTIVE_TRANSFORM_THREADS);
        fMaxTotalTransformThreads = GlideProperties.getInt(LDAP_LISTENER_MAX_TOTAL_TRANSFORM_THREADS, DEFAULT_MAX_TOTAL_TRANSFORM_THREADS);
        // The semaphore is created once and only resized later, so threads already waiting on it
        // keep the same instance after a restart.
        if (fSemaphore == null) fSemaphore = new Semaphore(fMaxActiveTransformThreads);
        else fSemaphore.setMaxSize(fMaxActiveTransformThreads);
        // fTransformQueue must already be set. It gets the semaphore before any configuration
        // check can return.
        fTransformQueue.setSemaphore(fSemaphore, fMaxTotalTransformThreads);
        fLdap = getLDAP();
        fLdap.setConfigID(fServerID);
        // No configuration is not an error: null is returned before setConfig() and ldapListen()
        // stops without retrying.
        if (fLdap.getConfig() == null) return null;
        setConfig();

        // For example, 5 minutes gives 300000 ms.
        fLdapListenTimeout = fConfig.getListenInteral() * 60 * 1000; //Convert minutes to milliseconds
        fOUValues = fConfig.getUserOUList();
        fGroupOUValues = fConfig.getGroupOUList();
        Hashtable env = fLdap.setup();
        if (env == null) setGlideStatus(fThreadName, "LDAP connection not defined", "warning");
        return env;
    }

    /**
     * Write status for current thread
     */
    protected void setErrorStatus(String message) {
        message = CommonLDAPUtil.cleanMessage(message);
        setGlideStatus(fThreadNameLastError, message, "error");
    }

    /**
     * Check for users that match the current record
     *
     * @return boolean true if one or more users were added
     */
    protected boolean chkUser(Hashtable record) {
        String dn = (String) record.get("dn");
        // fTargetOU is kept as a side effect. A DN outside the user OUs is not a user change.
        fTargetOU = CommonLDAPUtil.validOU(fLdap, dn, fOUValues);
        if (fTargetOU == null) return false;
        AbstractLDAPTarget lt = fConfig.getUserTarget(fTargetOU);
        // Only an existing, active target queues the entry.
        if (!(lt == null || !lt.active())) {
            if (!objectOK(dn, lt.getInitialQuery())) return false;
            addTransformEntry(lt, dn);
            return true;
        }
        return false;
    }

    /**
     * Check for groups that match the current record
     *
     * @return boolean true if one or more groups were added
     */
    protected boolean chkGroup(Hashtable record) {
        String dn = (String) record.get("dn");
        fTargetOU = CommonLDAPUtil.validOU(fLdap, dn, fGroupOUValues);
        if (fTargetOU == null) return false;
        AbstractLDAPTarget lt = fConfig.getGroupTarget(fTargetOU);
        if (!(lt == null || !lt.active())) {
            String groupQuery = getGroupQuery(lt);
            if (!objectOK(dn, groupQuery)) return false;
            addTransformEntry(lt, dn);
            return true;
        }
        return false;
    }

    /**
     * Add an entry for future transformation
     *
     * @param lt LDAP target configuration
     * @param dn String
     */
    protected void addTransformEntry(AbstractLDAPTarget lt, String dn) {
        // Status and log are written only when add() accepts the entry, but the time check runs
        // either way.
        if (fTransformQueue.add(lt.getID(), dn)) {
            setGlideStatus(fThreadNameLastChange, dn, "info");
            logInfo("Notified and will transform change to " + dn);
        }
        checkTransformTime();
    }

    /**
     * Check to see if we've been listening for changes for a long time
     */
    protected void checkTransformTime() {
        // The stopwatch starts at the first entry of a cycle. transform() clears it, so the next
        // entry starts a new interval.
        if (fStopWatch == null) {
            fStopWatch = new StopWatch();
            fStopWatch.start();
        }
        long time = fStopWatch.getTime();
        // When the listen interval elapses before the server goes quiet, queued entries are
        // flushed anyway.
        if (time > fLdapListenTimeout) {
            transform();
        }
    }

    /**
     * Get the group query from the appropriate transform
     */
    protected String getGroupQuery(AbstractLDAPTarget lt) {
        String groupQuery = lt.getInitialQuery();
        // A group target without an initial query only matches entries with objectclass group.
        if (StringUtil.nil(groupQuery)) groupQuery = "(objectclass=group)";
        return groupQuery;
    }

    /**
     * Check to see that this object is interesting
     *
     * @param dn string
     * @param filter string
     * @return boolean - true if user can pass through filter
     */
    protected boolean objectOK(String dn, String filter) {
        // An empty filter accepts every DN without contacting the server.
        if (StringUtil.nil(filter)) return true;
        boolean answer = false;

        {
            try {
                SearchControls ctls = new SearchControls();
                ctls.setReturningObjFlag(true);
                ctls.setReturningAttributes(new String[0]);
                // A base-object search with no attributes returns at most the entry itself, so a
                // result means the DN matches the filter.
                ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
                String edn = StringUtil.escapeLDAPDN(dn);
                NamingEnumeration results = fCtxValid.search(edn, filter, ctls);
                if (results.hasMore()) answer = true;
                results.close();
            } catch (Exception e) {
                Log.error("LDAP exception validating object:" + e.getMessage());
                if (fLdap.verbose()) {
                    Log.error("Exception dn=" + dn);
                    Log.error("Exception filter=" + filter);
                }
                //Close the CtxValid just in case
                if (fCtxValid != null) {
                    try {
                        fCtxValid.close();
                    } catch (NamingException e1) {
                        //Nothing to do here ..
                    }
                }
                fCtxValid = null;
            }
        }

        return answer;
    }

    /**
     * Log to LDAP listener log
     */
    protected void logInfo(String msg) {
        CommonLDAPUtil.logInfo("LDAP Listener for " + getServerName() + ":" + msg);
    }

    /**
     * Get the name for the Glide configuration in use
     */
    protected String getServerName() {
        // Empty when no LDAP object or configuration is loaded yet, so log lines can still be
        // built during setup.
        String answer = "";
        if (fLdap == null) return answer;
        if (fLdap.getConfig() == null) return answer;
        return fLdap.getConfig().getName();
    }

    /**
     * Listening thread is shutown
     */
    protected void terminate(LDAPTimer timer) {
        if (!fRestarting) Log.warn("LDAP listening terminated");
        // Each context is closed even when closing the other throws.
        CommonLDAPUtil.closeContext(fCtxEvent);
        CommonLDAPUtil.closeContext(fCtxValid);
        fCtxEvent = null;
        fCtxValid = null;
        timer.end();
        timer.checkInterrupted();
    }

    /**
     * Update queue size status
     */
    protected void updateQueueSize() {
        // The status value is the number of threads waiting on the semaphore, written as text.
        setGlideStatus(fThreadNameQueueSize, "" + fSemaphore.getQueueLength(), "info");
    }

}
