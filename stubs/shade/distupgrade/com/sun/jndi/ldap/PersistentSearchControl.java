/*
 * Replacement for the persistent search request control of the old LDAP controls library, whose
 * jar needs a JDK class removed long ago. The JDK has no such control, so this one encodes its own
 * value: SEQUENCE { changeTypes INTEGER, changesOnly BOOLEAN, returnECs BOOLEAN }.
 */
package shade.distupgrade.com.sun.jndi.ldap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.naming.ldap.BasicControl;

public class PersistentSearchControl extends BasicControl {

    private static final long serialVersionUID = 1L;

    public static final String OID = "2.16.840.1.113730.3.4.3";

    public PersistentSearchControl(int changeTypes, boolean changesOnly, boolean returnControls,
                                   boolean criticality) throws IOException {
        super(OID, criticality, encode(changeTypes, changesOnly, returnControls));
    }

    private static byte[] encode(int changeTypes, boolean changesOnly, boolean returnControls) {
        byte[] types = BigInteger.valueOf(changeTypes).toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(2 + types.length + 6);
        out.write(0x02);
        out.write(types.length);
        out.write(types, 0, types.length);
        for (boolean b : new boolean[] { changesOnly, returnControls }) {
            out.write(0x01);
            out.write(0x01);
            out.write(b ? 0xff : 0x00);
        }
        return out.toByteArray();
    }
}
