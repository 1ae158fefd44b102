/*
 * Wraps a JNDI search enumeration and turns each SearchResult into a Hashtable of attribute
 * strings keyed by attribute ID, plus "dn" and "source" entries. Callers loop on next(), which
 * calls hasMore() and then formatResult(). When the current enumeration runs dry, checkPaging()
 * swaps in the next page from the LDAPPaging object. Only when no page remains does close()
 * release the enumeration and, if fCloseCtx is set, the context. Multi-valued attributes are
 * joined with fSeparator, binary ones are base64-encoded, and ranged attributes are completed by
 * extra lookups in getAllValues(). An optional mapping decides how keys are stored and runs its
 * script on each record.
 */
package shade.distupgrade.com.glide.sys.ldap;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.StringUtil;

public abstract class AbstractLDAPResult implements ILDAPConstants{

	protected NamingEnumeration fResults;
	protected AbstractLDAPMapping fMapping;
	protected InitialLdapContext fCtx;
	/**
	 * When false, close() leaves the context open, so a context owned by the caller outlives this
	 * result.
	 */
	protected boolean fCloseCtx = true;
	protected LDAPPaging fPaging;
	protected AbstractLDAP fLdap;
	/**
	 * Joins the values of one attribute into one string; getAllValues splits on it again, so a
	 * value that contains the separator is split there.
	 */
	protected String fSeparator = "^";
	/**
	 * When set, attributes are skipped and each record carries only dn and source.
	 */
	protected boolean fDNValueOnly;
	protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, getClass().getSimpleName());
	
	/**
	 * Parses a ranged attribute ID such as member;range=0-1499 into name, start and end, and steps
	 * the window forward by its own width.
	 */
	public class AttributeRange
	{
		protected String fAttrID;
		protected int fStart;
		protected int fEnd;
		protected boolean fValid;
		protected int fIncrement;
		
		public AttributeRange(String rangeID)
		{
			init(rangeID);
		}
		protected void init(String rangeID)
		{
			// Any part count other than two at any split leaves fValid false, so getAllValues
			// ignores the ID.
			ArrayList parts = StringUtil.split(rangeID, ";");
			if (parts.size() != 2)
				return;
			fAttrID = (String)parts.get(0);
			ArrayList range = StringUtil.split((String)parts.get(1), "=");
			if (range.size() != 2)
				return;
			ArrayList rvs = StringUtil.split((String)range.get(1), "-");
			if (rvs.size() != 2)
				return;
			
			// A non-numeric bound, such as a trailing "*", throws here; the catch leaves fValid
			// false.
			try
			{
				fStart = new Integer((String)rvs.get(0));
				fEnd = new Integer((String)rvs.get(1));
				if (fStart > fEnd)
					return;
				// For 0-1499 the increment is 1500, so one incrementRange call moves the window to
				// 1500-2999.
				fIncrement = fEnd - fStart + 1;
				fValid = true;
			}
			catch (Exception e) {
			
			}
		}
		public Object getAttrID()
		{
			return fAttrID;
		}
		public void incrementRange()
		{
			fStart += fIncrement;
			fEnd += fIncrement;
		}
		
		public Object getRange()
		{
			return new Integer(fStart).toString() + "-" + new Integer(fEnd).toString();	
		}
		
		/**
		 * Rebuilds the ID with a "Range=" key for the next request.
		 */
		public String getRangeAttrID()
		{
			return getAttrID() + ";Range=" + getRange();
		}
		
		public boolean isValid()
		{
			return fValid;
		}
	}
	
	public AbstractLDAPResult(AbstractLDAP ldap, InitialLdapContext ctx, NamingEnumeration answer)
	{
		fCtx = ctx;
		fLdap = ldap;
		fResults = answer;
	}
	public void setfResults(NamingEnumeration fResults) {
		this.fResults = fResults;
	}
	public void setfCtx(InitialLdapContext fCtx) {
		this.fCtx = fCtx;
	}
	public void setCloseCtx(boolean closeCtx)
	{
		fCloseCtx = closeCtx;
	}
	public void setLDAP(AbstractLDAP ldap)
	{
		fLdap = ldap;
	}
	public AbstractLDAPResult(AbstractLDAP ldap)
	{
		fLdap = ldap;
	}
	public void setSeparator(String separator)
	{
		fSeparator = separator;
	}
	/**
	 * A non-interrupt exception from the enumeration is treated as the end of the current page and
	 * falls through to paging, while an interruption is rethrown so a cancelled run stops.
	 */
	public boolean hasMore() throws Exception
	{
		if (fResults == null)
			return false;
		try {
			boolean answer = fResults.hasMore();
			if (answer)
				return answer;
			return checkForPaging();
		} catch (InterruptedNamingException e) {
			throw e;
		} catch (Exception e) {
			return checkForPaging();
		}
	}
	/**
	 * Resources are released only once neither the current enumeration nor a further page has
	 * entries.
	 */
	protected boolean checkForPaging()
	{
		boolean answer = checkPaging();
		if (!answer)
			close();
		return answer;
	}
	public void close()
	{
		try {
			if (fResults != null)
				fResults.close();
			if (fCloseCtx && fCtx != null)
				fCtx.close();
		} catch (NamingException e) {
			//ignore
		}
		// Nulling both fields makes later hasMore calls return false at once.
		fResults = null;
		fCtx = null;
	}
	/**
	 * Returns null both at the end of results and when formatting fails with a non-interrupt
	 * error, so a caller cannot tell the two apart.
	 */
	@GlideScriptable
	public Hashtable next() throws Exception
	{
		if (!hasMore())
			return null;
		try {
			return formatResult();
		} catch (InterruptedNamingException e) {
			throw e;
		} catch (Exception e) {
			CommonLDAPUtil.logWarn("Exception formatting LDAP Result", e);
			return null;
		}
	}
	
	public void setMapping(AbstractLDAPMapping map)
	{
		fMapping = map;
	}
	protected abstract AbstractLDAP getLDAP();
	protected Hashtable formatResult() throws Exception
	{
		try {
			if (!fResults.hasMore())
				return null;
			SearchResult sr = (SearchResult)fResults.next();
			String dn = getDistinguishedName(sr);
			Hashtable result = formatAttributes(dn, sr);
			if (result == null)
				return null;
			// dn and source are added after the attributes, so they replace any attribute with the
			// same key, and before the mapping script, so the script can read them.
			result.put("dn", dn);
			result.put("source", "ldap:" + dn);	
			if (fMapping != null)
				fMapping.runScript(result);
			if (fDebugLogger.isDebugEnabled())
				logLDAPResult(result);
			return result;
		} catch (InterruptedNamingException e) {
			CommonLDAPUtil.logWarn("Interrupted formatting LDAP results", e);
			throw e;
		} catch (NamingException e) {
			CommonLDAPUtil.logWarn("Exception formatting LDAP results", e);
			return null;
		} catch (Exception e) {
			throw e; // reported by next(), not dropped
		}
	}
	/**
	 * If the bound object is not a Context, the DN is taken from the text after the last colon of
	 * the exception message; a message "x: cn=a,dc=b" yields "cn=a,dc=b", and a null message
	 * yields null.
	 */
	protected String getDistinguishedName(SearchResult sr)
	{
		String dn = null;
		
		try {
			dn = ((Context)sr.getObject()).getNameInNamespace();
		} catch (Exception e) {
			CommonLDAPUtil.logWarn("Exception " + e.getClass().getName() + " getting distinquished name from LDAP context", e);
			dn = e.getMessage();
			if (!StringUtil.nil(dn))
			{
				ArrayList list = StringUtil.split(dn, ":");
				dn = (String)list.get(list.size() -1);
				dn = dn.trim();
			}
		}
		return dn;
	}
	/**
	 * Errors here yield an empty table rather than null, so formatResult still returns a record
	 * with dn and source.
	 */
	protected Hashtable formatAttributes(String dn, SearchResult sr)
	{
		if (fDNValueOnly)
			return new Hashtable();
		try {
			return formatAttributes(dn, sr.getAttributes());
		} catch (Exception e) {
			CommonLDAPUtil.logError("Exception formatting LDAP attributes", e);
			return new Hashtable();
		}
	}
	
	public Hashtable formatAttributes(String dn, Attributes attrs) throws Exception
	{
		if (attrs == null)
			return null;
		boolean doRangeQuery = false;
		String rangeID = null;
		try
		{
			Hashtable results = new Hashtable();
			NamingEnumeration en = attrs.getAll();
			while (en.hasMore())
			{
				Attribute attrib = (Attribute)en.next();
				String id = attrib.getID();
				// Only the last ranged attribute seen is kept; the match is on the lower-case
				// ";range=" at a position past zero.
				if (id.indexOf(";range=") > 0)
				{
					rangeID = id;
					doRangeQuery = true;
				}
				String sid = id.toLowerCase();
				StringBuffer values = new StringBuffer();
				// Binary status is checked under both the lower-cased and the original ID.
				if (!fLdap.isBinaryAttribute(sid) && !fLdap.isBinaryAttribute(id))
				{
					NamingEnumeration e = attrib.getAll();
					while (e.hasMore()) {
						Object ldapObject = e.next();
						String ldapValue = ldapObject.toString();
						if (values.length() > 0)
							values.append(fSeparator);
						values.append(ldapValue);
					}
				}
				else
				{
					// Only the first value of a binary attribute is encoded.
					Object objectSid = attrib.get();
					if (objectSid instanceof byte[])
						values.append(StringUtil.base64Encode((byte[])objectSid));
					else
						values.append(StringUtil.base64Encode(objectSid.toString()));
				}
			    Object value = values.toString();
			    // Without a mapping the raw attribute ID is the key; with one, the mapping decides
			    // where the value goes.
			    if (fMapping == null)
			    	results.put(id, value);
			    else
			    	fMapping.addResult(results, id, value);
			}
			// Range completion runs after every attribute is stored, because getAllValues reads
			// the partial value under rangeID.
			if (doRangeQuery)
				getAllValues(dn, rangeID, results);
			return results;
		} catch (InterruptedNamingException e) {
			CommonLDAPUtil.logWarn("Interrupted formatting LDAP attributes", e);
			throw e;
		} catch (NamingException e) {
			CommonLDAPUtil.logError("Naming Exception formatting LDAP attributes", e);
			return null;
		}
		
	}
	
	/**
	 * Replaces fResults with the next page; a missing page, an empty page or a failing page all
	 * end the iteration.
	 */
	protected boolean checkPaging()
	{
		if (fPaging == null)
			return false;
		fResults = fPaging.next();
		if (fResults == null)
			return false;
		try {
			return fResults.hasMore();
		} catch (NamingException e) {
			return false;
		}
	}
	public void setPaging(LDAPPaging paging)
	{
		fPaging = paging;
	}
	public boolean paging()
	{
		if (fPaging == null)
			return false;
		return fPaging.isSupported();
	}
	public void setDNOnly(boolean dnOnly)
	{
		fDNValueOnly = dnOnly;
	}
	// Fetches the remaining values of a ranged attribute, one range at a time,
	// until the server marks the last range with a trailing '*'.
	protected void getAllValues(String dn, String rangeID, Hashtable results)
	{
		// A new AbstractLDAP from the subclass, given this result's config, supplies the
		// connection environment; a null environment abandons completion.
		AbstractLDAP ldap = getLDAP();
		ldap.setConfig(fLdap.getConfig());
		Hashtable env = ldap.setup();
		if (env == null)
			return;
		AttributeRange ar = new AttributeRange(rangeID);
		if (!ar.isValid())
			return;
		// The values already received are split back into a list, and the ranged key is removed so
		// the joined value ends up under the plain attribute name.
		String t = (String)results.get(rangeID);
		results.remove(rangeID);
		ArrayList attrValues = StringUtil.split(t, fSeparator);
		
		try {
			boolean done= false;
			while (!done)
			{
				// New contexts are opened per range and closed after it; the loop ends only when a
				// returned id ends with '*'.
				InitialLdapContext lctx = new InitialLdapContext(env, null);
				DirContext  ctx = new InitialDirContext(env);
				String dns = StringUtil.escapeLDAPDN(dn);
				ctx.lookup(dns);
				
				// Advancing before the request skips the range that the search already returned.
				ar.incrementRange();
				String[] returnedAtts={ar.getRangeAttrID()};
				Attributes attr = ctx.getAttributes(dns, returnedAtts);
				NamingEnumeration en = attr.getAll();
				while (en.hasMore())
				{
					Attribute attrib = (Attribute)en.next();
					String id = attrib.getID();
					NamingEnumeration e = attrib.getAll();
					while (e.hasMore()) {
						Object ldapObject = e.next();
						String ldapValue = ldapObject.toString();
						attrValues.add(ldapValue);
					}
					if (id.endsWith("*"))
						done = true;
				}
				lctx.close();
				ctx.close();
			}
			
			// If any lookup throws, this put is skipped and the ranged key stays removed from
			// results.
			results.put(ar.getAttrID(), StringUtil.join(attrValues, fSeparator));

		} catch (NamingException e) {
			CommonLDAPUtil.logWarn(e);
		} catch (Exception e) {
			CommonLDAPUtil.logError("Error getting specific LDAP record", e);
		}
		
	}
	private void logLDAPResult(Hashtable result)
	{
		if (result != null && result.containsKey("dn"))
			fDebugLogger.debug("Recieved LDAP record from server with DN: " + result.get("dn"));
	}
}
