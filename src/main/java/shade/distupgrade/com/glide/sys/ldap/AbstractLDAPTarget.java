/*
 * Holds one configured LDAP target record and its server configuration, and hands out directory
 * records one at a time through next(). Records come from a preset list when one is set; a DN
 * string in the list is looked up on the server, and a table is returned as it is. Otherwise they
 * come from a lazily created LDAPResultSet. loadMap picks the target's own map or else the
 * configuration's default, builds the mapping and attaches it to the LDAP object; getMatchName and
 * getMapping rebuild it on every call.
 */
package shade.distupgrade.com.glide.sys.ldap;

import java.util.ArrayList;
import java.util.Hashtable;

import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.IConstants;
import shade.distupgrade.com.glide.util.IGlideRecord;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.StringUtil;

public abstract class AbstractLDAPTarget implements ILDAPConstants, IConstants {
	
	protected AbstractLDAPConfig fConfig;
	protected IGlideRecord fTarget;
	protected String fMappingID;
	protected AbstractLDAPMapping fMapping;
	protected AbstractLDAP fLDAP;
	protected String fTableName;
	protected String fMatchName;
	protected LDAPResultSet fResultSet;
	protected ArrayList fListenerList;
	protected int fListenerIndex;
	protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, getClass().getSimpleName());
	
	/**
	 * Setting a list switches next() to list mode and restarts it from the first entry.
	 */
	public void setRecordList(ArrayList list)
	{
		fListenerList = list;
		fListenerIndex = 0;
	}
	public String getTableName()
	{
		return fTableName;
	}
	public String getMatchName()
	{
		loadMap();
		return fMatchName;
	}
	public AbstractLDAPMapping getMapping()
	{
		loadMap();
		return fMapping;
	}
	public boolean active()
	{
		return fTarget.getBooleanValue("active") && fConfig.active();
	}
	public String getInitialQuery()
	{
		return fTarget.getValue("filter").trim();
	}
	
	public String getRDN()
	{
		return fTarget.getValue("ou");
	}
	
	public String getQueryField()
	{
		return fTarget.getValue("query_field");
	}
	
	public AbstractLDAPConfig getConfig()
	{
		return fConfig;
	}
	public String getID()
	{
		return fTarget.getValue("sys_id");
	}
	protected abstract AbstractLDAPMapping getLDAPMapping();
	protected void loadMap()
	{
		String mID = fTarget.getValue("map");
		if (!StringUtil.nil(mID))
			fMappingID = mID;
		else
			fMappingID = fConfig.getMappingID();
		fMapping = getLDAPMapping();
		fMapping.setID(fMappingID);
		fLDAP.setMapping(fMapping);
		fMatchName = fMapping.getCoalesceName();
	}
	/**
	 * samples is checked before it is incremented, so the record that triggers the break has
	 * already been added to answer.
	 */
	public void getSampleData(ArrayList answer, int maxResults)
	{
		int samples = 0;
		Hashtable lRecord;
		while ( (lRecord = next()) != null)
		{
			answer.add(lRecord);
			if (samples > maxResults)
				break;
			samples++;
		}
		// Closing and dropping the result set makes the next call to next() start a new search.
		if (fResultSet != null)
			fResultSet.close();
		fResultSet = null;
	}
	public LDAPResultSet getResultSet()
	{
		// No mapping is set on the result set here.
		LDAPResultSet lr = new LDAPResultSet();
		lr.setTarget(this);
		lr.setMapping(null);
		lr.query();
		return lr;
	}
	public Hashtable next()
	{
		if (fListenerList != null)
			return nextListenerRecord();
		if (fResultSet == null)
			fResultSet = getResultSet();
		Hashtable answer = fResultSet.next();
		// The exhausted set is closed but not dropped, so later calls do not start a new search.
		if (answer == null)
			fResultSet.close();
		return answer;
	}
	protected Hashtable nextListenerRecord()
	{
		if (fListenerIndex >= fListenerList.size())
			return null;
		// A String entry is treated as a DN and fetched from the server; any other entry is cast
		// to a record table.
		Object dnObj = fListenerList.get(fListenerIndex);
		if (dnObj instanceof String)
		{
			String dn = (String)fListenerList.get(fListenerIndex++);
			return fLDAP.getLDAPRecord(dn, false);
		}
		else
			return (Hashtable)fListenerList.get(fListenerIndex++);
	}
}
