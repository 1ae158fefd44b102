package shade.distupgrade.com.glide.sys.ldap;

import javax.naming.ldap.BasicControl;

/**
 * Active Directory's change notification request control: a search sent with it stays open and
 * returns each entry in its scope that changes. It is critical and has no value.
 */
public class LDAPADNotify extends BasicControl {

    private static final long serialVersionUID = 1L;

    public static final String OID = "1.2.840.113556.1.4.528";

    public LDAPADNotify() {
        // Critical, so a server that doesn't support the control must refuse the search rather
        // than ignore the control.
        super(OID, true, null);
    }
}
