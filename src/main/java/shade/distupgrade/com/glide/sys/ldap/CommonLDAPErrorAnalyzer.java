package shade.distupgrade.com.glide.sys.ldap;

import com.glide.script.api.GlideScriptable;

import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import shade.distupgrade.com.glide.util.StringUtil;
import shade.distupgrade.org.apache.commons.lang.StringUtils;

import sun.security.provider.certpath.SunCertPathBuilderException;
import sun.security.validator.ValidatorException;

/**
 * <p>
 * Parses LDAP exceptions for LDAP error codes:.
 * </p>
<p/>
 * <ul>
 * <li><b>32:</b> LDAP_NO_SUCH_OBJECT - used when the load or modify cannot locate the object that contains or is to contain the attribute.</li>
 * <li><b>34:</b> LDAP_INVALID_DN_SYNTAX - used when the container specified for the load or modify does not include the complete path for the object to store the information.</li>
 * <li><b>49:</b> LDAP_INVALID_CREDENTIALS - used when the bind access is denied for the user specified in the the credentials list.</li>
 * <li><b>53:</b> LDAP_Unwilling_To_Perform - used when the attempt by the system to add modify attributes is denied by the LDAP directory.</li>
 * <li><b>10000:</b> Any other exception.</li>
 * </ul>
<p/>
 * <p>
 * This class also handles activeDirectory exceptions, they are handled the same way as LDAP expection, error code is bind failed.
 * Active directory content is translated into a readable form.
 *
 */

public class CommonLDAPErrorAnalyzer
{

	protected String 		  fRDN;
	protected String 		  fStartRDN ;
	protected List<String>	  messages = new LinkedList<String>();

	private static Map<String, String> ADFSErrorCodeMessages = new HashMap<String, String>();
	private int errorCode = 0;
	private String errorMessage ="";

	public static final int LDAP_ERROR_NAME_NOT_FOUND = 32;
	public static final int LDAP_ERROR_INVALID_DN = 34;
	public static final int LDAP_ERROR_INVALID_CREDENTIAL  = 49;
	public static final int LDAP_ERROR_UNWILLING_TO_PERFORM = 53;

	public static final int LDAP_ERROR_GENEREL = 10000;
	public static final int LDAP_ERROR_MAL_FORMED_URL = 10001;
	public static final int LDAP_ERROR_UNAUTHENTICATED_BIND = 10002;


	public static final int LDAP_ERROR_COMMUNICATION_EXCEPTION = 10300;
	public static final int LDAP_ERROR_SOCKET_TIMEOUT = 10301;
	public static final int LDAP_ERROR_CONNECTION_REFUSED = 10302;
	public static final int LDAP_ERROR_CONNECTION_RESET = 10303;
	public static final int LDAP_ERROR_NO_ROUTE = 10304;
	public static final int LDAP_ERROR_UNKNOW_HOST = 10305;

	public static final int LDAP_ERROR_SSL_EXCEPTION = 10400;
	public static final int LDAP_ERROR_SSL_EMPTY_CERT_STORE = 10401;
	public static final int LDAP_ERROR_SSL_CERT_NOT_FOUND  = 10402;
	public static final int LDAP_ERROR_SSL_CERT_EXPIRED = 10403;

	public static final int LDAP_ERROR_INVALID_SEARCH_FILTER_EXCEPTION = 10500;

	 static
     {
		ADFSErrorCodeMessages.put("525","User not found");
		ADFSErrorCodeMessages.put("52e","Invalid credentials");
		ADFSErrorCodeMessages.put("530","Not permitted to logon at this time");
		ADFSErrorCodeMessages.put("532","Password expired");
		ADFSErrorCodeMessages.put("533","Account disabled");
		ADFSErrorCodeMessages.put("701","Account expired");
		ADFSErrorCodeMessages.put("773","User must reset password");

     }

    /**
	 * Public Constructor.
	 */

	public CommonLDAPErrorAnalyzer(NamingException e, String rdn, String start)
	{
		super();

		fRDN = rdn;
		fStartRDN = start;
		analyze(e);
	}

	public CommonLDAPErrorAnalyzer()
	{
	}

   public CommonLDAPErrorAnalyzer(NamingException e)
	{
    	super();
    	analyze(e);
   	}


	/**
	 * Only the three special codes read arguments[0], and they throw if it is missing; every other
	 * code joins all arguments with spaces, so one null argument gives the text "null".
	 */
	private void setError(int errorCode, String ... arguments)
	{
		this.errorCode = errorCode;
		if (this.errorCode == LDAP_ERROR_SSL_CERT_EXPIRED)
		{
			errorMessage = "Certificate expired on "+arguments[0]+", upload a valid certificate";
		}
		else if (this.errorCode == LDAP_ERROR_SOCKET_TIMEOUT)
		{
			errorMessage = "Connection timed out, failed to connect to server: "+arguments[0];
		}
		else if (this.errorCode == LDAP_ERROR_INVALID_SEARCH_FILTER_EXCEPTION)
		{
			errorMessage = "Invalid filter specified, "+arguments[0];
		}
		else
		{
			errorMessage = StringUtils.join(arguments, " ");
		}
	}

	@GlideScriptable
	public int getErrorCode()
	{
		return errorCode;
	}

	@GlideScriptable
	public String getErrorMessage()
	{
		return errorMessage;
	}

	@GlideScriptable
	public void analyze(NamingException e)
	{
		String 					  m = e.getMessage();

		info(m);
		// Splits on single spaces, so for "[LDAP: error code 49 - ...]" token 3 is the bare code
		// ("49"); a message starting differently shifts every index and drops to the general
		// branch.
		ArrayList				  al = StringUtil.split(m, " ");
		// Read before the type checks because a malformed URL only shows up as the root cause, not
		// as the exception's own type.
		Throwable				  t = e.getRootCause();
		// Order matters: the type checks run first, so a subclass whose message also contains
		// "error code 49" is classed by its type, not by its text.
		if (e instanceof OperationNotSupportedException) {
			operationNotSupportedException((OperationNotSupportedException) e);
		}
		else if (e instanceof InvalidSearchFilterException) {
			searchFilterException((InvalidSearchFilterException) e);
		}
		else if (t instanceof MalformedURLException) {
			urlException((MalformedURLException) t);
		}
		else if (e instanceof CommunicationException){
			commError((CommunicationException) e);
		}
		else if (al.size() > 3 && "49".equals(get(al, 3))){
			adError49(al);
		}
		else if (al.size() > 3 && "34".equals(get(al,3))) {
			setError(LDAP_ERROR_INVALID_DN ,"Invalid distinguished name");
		}
		else if (al.size() > 3 && "32".equals(get(al,3))){
			adError32(al);
		}
		// 32: LDAP: error code 32 - 000020D6
		// 34: LDAP: error code 34 - 00002217 - DN syntax incorrect
		// 49: LDAP: error code 49 - 80090308: LdapErr: DSID-0C090400, comment: AcceptSecurityContext error, data 773, vece
		//10: LDAP: error code 10 - 000004DC: LdapErr: DSID-0C090627, comment: Error in attribute conversion operation, data 0
		else
		{
			setError(LDAP_ERROR_GENEREL,m);
			info(al.toString());
		}

	}

	public List<String> getMessages()
	{
		return this.messages;
	}

	protected void adError49 (ArrayList al)
	{
		setError(LDAP_ERROR_INVALID_CREDENTIAL,"Invalid credentials");

		// 49: LDAP: error code 49 - 80090308: LdapErr: DSID-0C090400, comment: AcceptSecurityContext error, data 773, vece
		if ("AcceptSecurityContext".equals(get(al, 9)))
		{
				info("AD Security error");
				String s = get(al, 12);
				// Removes the trailing comma, so "773," becomes the lookup key "773".
				ArrayList a = StringUtil.split(s, ",");
				// A missing token 12 makes s null; the split result's handling of null is not
				// shown.
				s  = (String) a.get(0);
				// The error code stays 49 for every sub-code; a known sub-code only adds a
				// readable message to the message list.
				if (ADFSErrorCodeMessages.get(s) != null )
				{
					adErrorDecode(s);
					info("AD Error code: "+s);
				}
		}
		else
		{
				info("LDAP Error ");
		}

	}

	private void adError32 (ArrayList al)
	{
		// fRDN and fStartRDN are null when the single-argument constructor is used, so the message
		// then reads "'null' does not exist within 'null'".
		setError(LDAP_ERROR_NAME_NOT_FOUND,"Invalid RDN specified, '"+fRDN+"' does not exist within '"+fStartRDN+"'");

		// 32: LDAP: error code 32 - 000020D6: NameErr: DSID-03100245, problem 2001 (NO_OBJECT), data 0, best match of: 'COMPANY_FULL_NAME'

		if ("NameErr:".equals(get(al, 6)))
		{
				info("AD Naming Error");
				// get returns null when the message has fewer than 14 tokens, and new String(null)
				// then throws.
				String s = new String (get(al, 13));
				if (s.startsWith("best")) info("Invalid Hierarchy: '"+fRDN+"' does not exist within '"+fStartRDN+"'");
		}
		else
		{
				info("LDAP Error ");
		}

	}

	private void adErrorDecode(String code)
	{
		Object o=  ADFSErrorCodeMessages.get(code);
		if (o != null) info(o.toString());
	}

	private String get (ArrayList al, int i)
	{
		if (al.size()<=i) return null;
		return (String) al.get(i);
	}

    private void operationNotSupportedException(OperationNotSupportedException e)
	{
		String errorMessage = e.getMessage();
		if (errorMessage != null && errorMessage.indexOf("unauthenticated bind") >= 0)
		{
			setError(LDAP_ERROR_UNAUTHENTICATED_BIND,"Unauthenticated bind");
		}
		else
		{
			setError(LDAP_ERROR_UNWILLING_TO_PERFORM,errorMessage);
		}
		info("OperationNotSupportedException: "+errorMessage);
    }

    private void searchFilterException(InvalidSearchFilterException e)
    {
		String errorMessage = e.getMessage();
		setError(LDAP_ERROR_INVALID_SEARCH_FILTER_EXCEPTION,errorMessage);
		info("InvalidSearchFilterException: "+errorMessage);
    }


    private void urlException(MalformedURLException e)
	{
    	String errorMessage = e.getMessage();
		setError(LDAP_ERROR_MAL_FORMED_URL,errorMessage);
		info("MalformedURLException: "+errorMessage);
	}

	private void commError (CommunicationException ce)
	{
		info("Communication error: "+ce.getExplanation());
        Throwable t = ce.getRootCause();
        if (t instanceof SSLException) {
            String message = t.getMessage();
            // Set first as the fallback; the more specific checks below replace it when they
            // match.
            setError(LDAP_ERROR_SSL_EXCEPTION, message);
            // There is an exception warning you when there are no certificates to trust.
            if ( message != null && message.indexOf("the trustAnchors parameter must be non-empty") >= 0 ) {

            	setError(LDAP_ERROR_SSL_EMPTY_CERT_STORE,"Certificate trust store is empty");

            } else if (t instanceof SSLHandshakeException) {
                SSLHandshakeException ex = (SSLHandshakeException) t;
                Throwable cause = ex.getCause();

                if (cause instanceof CertificateExpiredException)
                {
                	String message1 = cause.getMessage();
                	// Takes everything after the first colon and the space that follows, so
                	// "NotAfter: <date>" yields "<date>"; a message with no colon gives pos -1 and
                	// starts at index 1.
                	int pos = message1.indexOf(':');
                	String date = message1.substring(pos + 2);

                	setError(LDAP_ERROR_SSL_CERT_EXPIRED,date);

                }
                //Certificate not present
                else if (cause instanceof ValidatorException)
                {
                	ValidatorException ve = (ValidatorException) cause;
                	Throwable c = ve.getCause();
                	// Only a failed certification path counts as a missing certificate; any other
                	// validator failure keeps the general SSL code.
                	if (c instanceof SunCertPathBuilderException)
	                {
                		setError(LDAP_ERROR_SSL_CERT_NOT_FOUND,"Could not find a valid certificate");
	                }


                }

            }
        }else if (t instanceof SocketTimeoutException){
			setError(LDAP_ERROR_SOCKET_TIMEOUT,ce.getMessage());
		} else if (t instanceof NoRouteToHostException){
			setError(LDAP_ERROR_NO_ROUTE,"No route to host");
		} else if (t instanceof UnknownHostException){
			setError(LDAP_ERROR_UNKNOW_HOST,"Unknow host "+t.getMessage());
		} else {
			String msg = ce.getMessage();
			if (msg != null && msg.indexOf("Connection reset") >= 0){
				setError(LDAP_ERROR_CONNECTION_RESET,msg);
			}else{
				setError(LDAP_ERROR_COMMUNICATION_EXCEPTION,msg);
			}
		}

        // Timeouts and plain communication failures can arrive with no root cause, and there is
        // nothing further to log for those.
        if (t==null) return;

        info(t.getClass().getName()+": "+t.getMessage());

	}

	protected void info(String m)
	{
		// Every message is both kept for getMessages and logged, in the order the analysis found
		// it.
		messages.add(m);
		CommonLDAPUtil.logInfo("" + m);
    }

}
