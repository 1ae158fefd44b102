package shade.distupgrade.com.glide.sys.ldap;

import java.io.IOException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

import shade.distupgrade.com.glide.util.GlideProperties;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.sun.jndi.ldap.ctl.PagedResultsControl;
import shade.distupgrade.com.sun.jndi.ldap.ctl.PagedResultsResponseControl;

public class LDAPPaging implements ILDAPConstants
{

	private static final String PAGING_OID = "1.2.840.113556.1.4.319";

	private InitialLdapContext fCtx;
	boolean fSupported;

	private int fMaxRecords;
	private String fSearchRDN;
	private String fSearchFilter;
	private SearchControls fSearchCtls;
	private boolean fServerUsePaging;

	// ==> Constructor

	public LDAPPaging(InitialLdapContext ctx)
	{
		this(ctx, false);
	}


	public LDAPPaging(InitialLdapContext ctx, boolean serverUsePaging)
	{
		super();
		fCtx = ctx;
		fServerUsePaging = serverUsePaging;
		setSupported();
	}

	// ==> Init Methods

	private void setSupported()
	{
		// Paging neither enabled by property nor requested by the server => Return

		fSupported = GlideProperties.getBoolean("glide.ldap.paging");

		// The root DSE is queried only when paging is wanted; otherwise fSupported stays false
		// with no server round trip.
		if (!fSupported && !fServerUsePaging)
		{
			return;
		}

		// Control not found	=> Not supported

		fSupported = isControlSupported(fCtx, PAGING_OID);
	}


	static boolean isControlSupported (InitialLdapContext rootContext, String OID)
	{
		return CommonLDAPUtil.isControlSupported(rootContext, OID);
	}

	public boolean isSupported()
	{
		return fSupported;
	}

	/**
	 * @param maxRecords The maximum records in a result set.
	 */

	public void setControl(int maxRecords, String rdn, String search, SearchControls ctls)
	{
		try
		{
			fMaxRecords = maxRecords;
			Control[] ctlPage = new Control[1];
	        // Builds the first page request, which has no cookie; later pages are requested by
	        // next().
	        ctlPage [0] = new PagedResultsControl(fMaxRecords);
	        fCtx.setRequestControls(ctlPage);

	        fSearchRDN = rdn;
	        fSearchFilter = search;
	        fSearchCtls = ctls;
		}
		catch (Exception e)
		{
			// If the paging control cannot be set, paging is turned off and the search falls back
			// to a plain count limit of maxRecords.
			fSupported = false;
			ctls.setCountLimit(maxRecords);
		}

	}

   // ==> Continuation

	public NamingEnumeration next()
	{
		byte[] cookie = getCookie();

		// An empty or missing cookie means the server has no more pages, and a failed read of the
		// response controls counts the same way.
		if (cookie == null || cookie.length == 0) return null;
	        // Resend the paging control, indicate the cookie in the control

		try
		{

	        fCtx.setRequestControls( new Control[] {
        	        new PagedResultsControl(fMaxRecords, cookie, Control.CRITICAL) } );
			return fCtx.search(fSearchRDN, fSearchFilter, fSearchCtls);
		}
		catch (Exception e)
		{
			Log.warn("LDAP SEARCH: Next Page: Exception", e);
			return null;
		}

	}

   // ==> Utilities

	private byte[] getCookie() {
		try {

			return parseControls(fCtx.getResponseControls());
		}
		catch (NamingException e) {
			return new byte[0];
		}
   }

   /**
    * Parse the controls sent by the directory server looking for
    * controls of type PagedResultsResponseControl.
    * <p/>
    * Each control is handed to getControl() for decoding.
    * <p/>
    * If a control of type PagedResultsResponseContol is found, the
    * cookie is extracted from the control and returned.
    *
    * @param controls the server controls sent to the LDAP client
    * @return The cookie sent back from the server
    */
   private byte[] parseControls(Control[] controls)
   {
       if (controls == null) return new byte[0];

       byte[] cookie = null;
       Object o = null;
       PagedResultsResponseControl prrc = null;

       for (int i = 0; i < controls.length; i++)
       {
           o = getControl(controls[i]);

           if (o instanceof PagedResultsResponseControl)
           {
               prrc = (PagedResultsResponseControl) o;
               // If more than one paging control is present, the last one's cookie is used.
               cookie = prrc.getCookie();
               Log.info("LDAP SEARCH: >>Next Page \n");
           }
       }

       return (cookie == null) ? new byte[0] : cookie;
   }

    /**
     * Decodes the given control into a PagedResultsResponseControl
     * when it carries the paging OID.
     *
     * @param control the control sent by the server
     * @return <code>null</code> if the control is not a paging control or cannot be decoded
     */
    private Object getControl(Control control)
    {
        String inOID = control.getID();
        PagedResultsResponseControl control1 = null;

        // Only controls with the paging OID are decoded; others give null and are ignored.
        if (inOID.equals(PAGING_OID))
        {
            try
            {
                // A control that cannot be decoded gives null, so its cookie is lost and paging
                // ends after the current page.
                control1 = new PagedResultsResponseControl(inOID, control.isCritical(), control.getEncodedValue());
            }
            catch (IOException e){}
        }

        return control1;
    }

}
