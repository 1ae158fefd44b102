package shade.distupgrade.com.glide.sys.ldap;

import java.util.ArrayList;
import java.util.Hashtable;

import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.Log;

/**
 * Basic LDAP query interface
 * This gets records based on the query field. If a single LDAP query does not
 * return the entire set of records, the query is narrowed down with a stack of
 * nibblers, each one refining the one before it.
 */

public class LDAPResultSet implements ILDAPConstants {

    private ArrayList fNibblers;
    private String fQueryField;
    private AbstractLDAPConfig fConfig;
    private AbstractLDAP fLDAP;
    private AbstractLDAPResult fResults;
    private String fRDN;
    private long fProcessed; // Number of records read from the current cursor
    private AbstractLDAPMapping fMapping;
    private Hashtable fNextRecord;
    private Hashtable fQueuedRecord; // Read ahead buffer
    private java.util.ArrayList fPhase2; // DNs of split records to load individually

    public LDAPResultSet() {
        fPhase2 = new java.util.ArrayList();
    }

    /**
     * Starts over with one root nibbler built from the query field and opens the first cursor.
     * setConfig or setTarget must run first, because getRecords queries through fLDAP.
     */
    public void query() {
        fNibblers = new ArrayList();
        LDAPNibbler lb = new LDAPNibbler(true);
        lb.setQueryField(fQueryField);
        fNibblers.add(lb);
        getRecords();
    }

    /**
     * Returns null only when the connection is down or every nibbler has run out of sets.
     * Otherwise it keeps advancing the nibbler stack until a record turns up.
     */
    public Hashtable next() {
        while (!hasMore()) {
            if (checkNibble())
                return null;
        }
        return fNextRecord;
    }

    /**
     * Leaves the found record in fNextRecord as a side effect. Any exception ends the current
     * cursor rather than the whole result set.
     */
    private boolean hasMore() {
        if (fResults == null)
            return false;
        try {
            LDAPNibbler lb;
            do { // Loop while duplicate records are processed
                // Try to read as much as possible from the current cursor
                fNextRecord = getNextCompleteRecord();
                if (fNextRecord == null)
                    fNextRecord = getNextPhase2Record();
                if (fNextRecord == null)
                    return false;
                // Counted before the duplicate check, so fProcessed counts every record read from
                // this cursor. checkNibble compares that count with the server's record limit.
                fProcessed++;
                // If paging, then there are no duplicates to worry about
                if (fResults.paging())
                    return true;
                // Check for known duplicates
                lb = getCurrentNibbler();
                // Keep looping if this is a duplicate record
            } while (lb.processed(fNextRecord.get("dn")));
            return true;
        } catch (Exception e) { // Stop looking on any problems
            Log.error("LDAP exception retrieving results", e);
            return false;
        }
    }

    private Hashtable getNextPhase2Record() {
        if (fPhase2.size() == 0) {
            return null;
        }
        // Split records are reloaded oldest first, one full lookup per DN.
        String dn = (String) fPhase2.get(0);
        fPhase2.remove(0);
        return loadRecord(dn);
    }

    private Hashtable loadRecord(String dn) {
        // Set again before each lookup because setMapping clears the mapping on fLDAP.
        fLDAP.setMapping(fMapping);
        // Apply mapping only if one is set
        return fLDAP.getLDAPRecord(dn, fMapping != null);
    }

    /**
     * Reads one record ahead. Consecutive records with the same dn are pieces of one split record:
     * its dn goes to fPhase2 and all the pieces are skipped. This relies on the pieces arriving
     * next to each other. For a cursor of a, b, b, c, calls return a, then c, then null, and
     * hasMore then reloads b from fPhase2.
     */
    private Hashtable getNextCompleteRecord() {
        // If the last read was deferred send it
        if (fQueuedRecord == null) {
            fQueuedRecord = getNextLdapRecord();
        }
        while (fQueuedRecord != null) {
            Hashtable nextRecord = getNextLdapRecord();
            if (nextRecord == null) {
                Hashtable answer = fQueuedRecord;
                fQueuedRecord = null;
                return answer;
            } else if (different(fQueuedRecord, nextRecord)) {
                Hashtable answer = fQueuedRecord;
                fQueuedRecord = nextRecord;
                return answer;
            } else {
                // The record has a field that was split into multiple LDAP records.
                // Queue the DN for a 2nd phased lookup and defer the next read
                String dn = (String) fQueuedRecord.get("dn");
                fPhase2.add(dn);
                // Discard additional records for phase 2, essentially a "distinct" operation
                while (!different(fQueuedRecord, nextRecord)) {
                    nextRecord = getNextLdapRecord();
                }
                fQueuedRecord = nextRecord;
            }
        }
        // End of records
        return null;
    }

    /**
     * A null on either side counts as different, so the loops above always stop at the end of the
     * cursor.
     */
    private boolean different(Hashtable record1, Hashtable record2) {
        // Break out immediately if we're at the end of a result set
        if (record1 == null || record2 == null) {
            return true;
        } else {
            String dn1 = (String) record1.get("dn");
            String dn2 = (String) record2.get("dn");
            if (!dn1.equals(dn2)) {
                return true;
            } else {
                CommonLDAPUtil.logInfo("LDAP DN:" + dn1 + "(" + dn2 + ") was split into multiple records");
                return false;
            }
        }
    }

    /**
     * Any failure reading the cursor is treated as the end of its records.
     */
    private Hashtable getNextLdapRecord() {
        try {
            if (!fResults.hasMore()) {
                return null;
            }
            return fResults.next();
        } catch (Exception e) { // All problems mean the same thing
            Log.error("LDAP exception retrieving results", e);
            return null;
        }
    }

    /**
     * Returns true when the result set is finished. Exactly getMaxRecords records from a non-paged
     * cursor means the server may have cut the result short, so the query is narrowed with a new
     * nibbler. Fewer records mean this set is complete.
     */
    private boolean checkNibble() {
        if (!fLDAP.connected()) {
            return true;
        }
        if (fProcessed == CommonLDAPUtil.getMaxRecords()
                && !fResults.paging()) {
            return newNibbler();
        }
        return nextSet();
    }

    /**
     * Pops exhausted nibblers. Returns true only when the root nibbler itself is at its end.
     */
    private boolean nextSet() {
        LDAPNibbler lb = getCurrentNibbler();
        while (lb.atEnd()) {
            if (previousNibbler())
                return true;
            lb = getCurrentNibbler();
        }
        getRecords();
        return false;
    }

    /**
     * The child takes over the parent's processed records so that records already returned are
     * skipped as duplicates. A nibbler that cannot narrow further just moves on to its next set.
     */
    private boolean newNibbler() {
        LDAPNibbler lb = getCurrentNibbler();
        if (!lb.canNibble()) {
            return nextSet();
        }
        LDAPNibbler nb = lb.getNextNibbler();
        nb.setQueryField(fQueryField);
        nb.setProcessed(lb.getProcessed());
        fNibblers.add(nb);
        getRecords();
        return false;
    }

    private boolean previousNibbler() {
        // The root nibbler is never popped; reaching it means there is nothing left.
        if (fNibblers.size() == 1) {
            return true;
        }
        fNibblers.remove(fNibblers.size() - 1);
        return false;
    }

    private void getRecords() {
        LDAPNibbler lb = getCurrentNibbler();
        String filter = lb.getQuery();
        String msg = "Querying LDAP Server with RDN " + fRDN;
        CommonLDAPUtil.logInfo(msg);
        // Each cursor is capped at getMaxRecords. The count restarts at zero for the new cursor.
        fResults = fLDAP.getMatching(fRDN, filter, true, CommonLDAPUtil.getMaxRecords());
        if (fResults != null && fMapping != null)
            fResults.setMapping(fMapping);
        fProcessed = 0;
    }

    private LDAPNibbler getCurrentNibbler() {
        return (LDAPNibbler) fNibblers.get(fNibblers.size() - 1);
    }

 
    public void setQueryField(String name) {
        fQueryField = name;
    }

    public void setConfig(AbstractLDAPConfig config) {
        fConfig = config;
        fLDAP = fConfig.getLDAP();
    }

    public void setRDN(String rdn) {
        fRDN = rdn;
    }

    /**
     * fLDAP must already be set, so setConfig has to come before this. The mapping is applied per
     * cursor and per lookup instead of on fLDAP.
     */
    public void setMapping(AbstractLDAPMapping mapping) {
        fMapping = mapping;
        fLDAP.setMapping(null);
    }

    /**
     * Order matters: setConfig provides fLDAP, which setMapping uses.
     */
    public void setTarget(AbstractLDAPTarget target) {
        setRDN(target.getRDN());
        setQueryField(target.getQueryField());
        setConfig(target.getConfig());
        setMapping(target.getMapping());
    }

    /**
     * Safe to call more than once; later calls do nothing.
     */
    public void close() {
        if (fResults == null)
            return;
        fResults.close();
        fResults = null;
    }
}
