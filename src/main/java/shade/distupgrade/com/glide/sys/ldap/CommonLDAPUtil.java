package shade.distupgrade.com.glide.sys.ldap;

import java.util.ArrayList;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import shade.distupgrade.com.glide.util.GlideProperties;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.glide.util.StringUtil;

/**
 * Some common utility functions. Not for external use.
 */
public class CommonLDAPUtil implements ILDAPConstants{

    public static ArrayList getVectorFromList(String list){

        ArrayList answer = new ArrayList();
        if (!StringUtil.nil(list))
        {
        	int index = list.indexOf(";");

        	if (index>-1)
        	{
        		answer = StringUtil.split(list, ";");
        	}
        	else
        	{
        		answer = StringUtil.split(list, ",");
        	}
        }

        // Trim the entries and drop the empty ones
        for (int i = answer.size() - 1; i>=0; i--)
        {
        	String v = ((String) answer.get(i)).trim();
            answer.remove(i);
            if (!StringUtil.nil(v))
            {
            	answer.add(i, v);
            }
        }

        return answer;
    }

    public static String validOU(AbstractLDAP l, String dn,ArrayList list){
        if (list.size() == 0) return "";

    	dn = dn.toLowerCase().replaceAll(" ","");
        for (int i=0; i < list.size();i++)
        {
        	String t = (String)list.get(i);
            String rdn = t.trim();

            if (!StringUtil.nil(l.getRDN()))
            {
            	rdn = rdn + "," + l.getRDN();
            }

            rdn = rdn.toLowerCase().replaceAll(" ","");
            if (dn.endsWith(rdn)) return t;
        }

      	return null;
    }

    /**
     * Log an error message with the exception stack trace, only when an exception is given.
     */
    public static void logError(String msg,Exception e){
    	if (e != null) Log.error(msg, e);
    }

    /**
     * Get logger and print exception stack trace.
     */
    public static void logWarn(String msg){
        logWarn(msg, null);
    }

    /**
     * Get logger and print exception stack trace.
     */
    public static void logWarn(String msg, Exception e){
    	if (e != null) Log.warn(msg, e);
    }

    /**
     * Get logger and print exception stack trace.
     */
    public static void logWarn(Exception e){
        logWarn(e.getMessage(),e);
    }

    /**
     * Log an info message.
     */
    public static void logInfo(String msg){
       	Log.info(msg);
    }

    /**
     * Remove null characters from the message, leave the remaining content untouched.
     * @param message
     * @return String
     */

    public static String cleanMessage(String message)
    {
    	return message.replaceAll("\u0000","");
    }


    /**
     *
     * @return the maxinum number of LDAP records to return at a time when paging isn't in effect.
     */
    public static int getMaxRecords()
    {
    	return GlideProperties.getInt("glide.ldap.max_results", 1000);
    }
    public static void releaseResources(){
    }

    /**
     * Closes a directory context, if any; close() throws when the connection is already down.
     */
    public static void closeContext(Context ctx) {
        if (ctx == null)
            return;
        try {
            ctx.close();
        }
        catch (NamingException e) {}
    }

    /**
     *
     * @param rootContext An initialized LDAP context.
     * @param OID The OID for the directory service control being checked.
     * @return True if the server supports the control with the requested OID.
     *
     * Some possible OID values:
     * Control to support returning extra error info to user:
     * 	1.2.840.113556.1.4.529
     * Paging:
     * 	1.2.840.113556.1.4.319
     * VLV:
     * 	2.16.840.1.113730.3.4.9
     * Persistent search:
     * 	2.16.840.1.113730.3.4.3
     *
     */

    public static boolean isControlSupported (InitialLdapContext rootContext, String OID){

        SearchControls searchControls = new SearchControls();
        searchControls.setCountLimit(0L);

        String[] attrNames = {"supportedControl"};
        searchControls.setReturningAttributes(attrNames);

        searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);

        try {

             NamingEnumeration searchResults = rootContext.search("", "(objectClass=*)", searchControls);

             while (searchResults.hasMore())
             {
                 SearchResult rootDSE = (SearchResult) searchResults.next();
                 Attributes attrs = rootDSE.getAttributes();

                 NamingEnumeration attrEnum = attrs.getAll();

                 while (attrEnum.hasMore()) {
                     Attribute attr = (Attribute) attrEnum.next();

                     NamingEnumeration values = attr.getAll();

                     while (values.hasMore()) {
                         String value = (String) values.next();
                         if (value.equals(OID)) return true;
                     }
                 }
             }
                return false;
        } catch (NamingException e) {
            // A failed root DSE lookup is treated as unsupported
        }
        return false;
    }
}
