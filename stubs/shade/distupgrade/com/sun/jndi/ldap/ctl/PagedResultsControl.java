/*
 * Replacement for the paged results request control of the old LDAP controls library, whose jar
 * needs a JDK class removed long ago. The BER encoding is handed on to javax.naming.ldap.
 */
package shade.distupgrade.com.sun.jndi.ldap.ctl;

import java.io.IOException;

import javax.naming.ldap.BasicControl;

public class PagedResultsControl extends BasicControl {

    private static final long serialVersionUID = 1L;

    /**
     * A critical request for the first page.
     */
    public PagedResultsControl(int pageSize) throws IOException {
        this(pageSize, null, true);
    }

    /**
     * A request for the page after the one whose response carried the cookie.
     */
    public PagedResultsControl(int pageSize, byte[] cookie, boolean criticality) throws IOException {
        super(javax.naming.ldap.PagedResultsControl.OID, criticality,
                new javax.naming.ldap.PagedResultsControl(pageSize, cookie, criticality).getEncodedValue());
    }
}
