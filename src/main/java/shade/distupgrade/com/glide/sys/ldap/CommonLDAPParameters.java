package shade.distupgrade.com.glide.sys.ldap;

import java.util.Hashtable;

import shade.distupgrade.com.glide.util.ElementIterator;
import shade.distupgrade.com.glide.util.StringUtil;
import org.w3c.dom.Element;

/**
 * <p>
 * Manages the fields from the LDAP parameters file.  It also translates the attribute name into a Glide name.
 * </p>
 *
 */


class CommonLDAPParameters
{

	protected String	 fAttributeName;

	protected String	 fGlideName;
	protected Hashtable  fValueMap;

   /**
	* Null constructor
	*/

	CommonLDAPParameters()
	{
	}

   /**
	* DOM constructor
	* @param  attributeName  The name of the attribute stored on the LDAP.
	* @param  glideName	    The name of the attribute used within Glide.
	* @param  eLdap		    A DOM element parsed from the XML file.
	*/

	CommonLDAPParameters(String attributeName, String glideName, Element eLdap)
	{
		super();

		fAttributeName = attributeName;
		fGlideName = glideName;

		ElementIterator  ei;
		Element			 e;

		ei = new ElementIterator(eLdap, "value");
		String aValue;
		String gValue;

		fValueMap =  new Hashtable();

		// A later value element with the same attribute replaces the earlier mapping; a missing
		// attribute reads as an empty key.
		while ((e = ei.next()) != null)
		{
			aValue = e.getAttribute("attribute");
			gValue = e.getAttribute("glide");
			fValueMap.put(aValue, gValue);
		}

	}

    /**
	 * Returns the LDAP attribute
	 * @return String
	 */

   public String getAttributeName()
	{
		return fAttributeName;
	}

	/**
	 * Translates an LDAP value into its Glide value, or returns it unchanged when no mapping exists.
	 * @param  value the LDAP value
	 * @return Object
	 */

	public Object getGlideValue(String value)
	{
		String gValue = (String) fValueMap.get(value);

		// An empty mapped value counts as unmapped, so a mapping can never turn a value into an
		// empty string.
		if (!StringUtil.nil(gValue))
		{
			return gValue;
		}

		return value;
	}

	/**
	 * Returns the Glide field name
	 * @return String
	 */

	public String getGlideName()
	{
		return fGlideName;
	}

}
