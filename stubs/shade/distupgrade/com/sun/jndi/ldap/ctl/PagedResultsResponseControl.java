/*
 * Replacement for the paged results response control of the old LDAP controls library, whose jar
 * needs a JDK class removed long ago. The BER decoding is handed on to javax.naming.ldap.
 */
package shade.distupgrade.com.sun.jndi.ldap.ctl;

import java.io.IOException;

import javax.naming.ldap.BasicControl;

public class PagedResultsResponseControl extends BasicControl {

    private static final long serialVersionUID = 1L;

    private final byte[] fCookie;

    public PagedResultsResponseControl(String id, boolean criticality, byte[] value) throws IOException {
        super(id, criticality, value);
        fCookie = new javax.naming.ldap.PagedResultsResponseControl(id, criticality, value).getCookie();
    }

    /**
     * The server's cookie for the next page; empty after the last page.
     */
    public byte[] getCookie() {
        return fCookie;
    }
}
