/*
 * Checks ProbeResultsCacheHelper's key and value builders against fixed inputs: keys joined from
 * hex ids, and values that stay the same when nested result order changes.
 */
package shade.distupgrade.com.snc.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ProbeResultsCacheHelperTest {

    private final ProbeResultsCacheHelper fHelper = new ProbeResultsCacheHelper();

    @Test
    public void keyIsBase64OfHexIds() {
        // Each hex id becomes bytes, then Base64: "0aff" is 0x0a 0xff, giving "Cv8="; "0001" is
        // 0x00 0x01, giving "AAE=".
        assertEquals("Cv8=AAE=", fHelper.createKey("0aff", "0001"));
        assertNull(fHelper.createKey("0aff", "not-hex"));
        // An odd count of hex digits yields null, just as non-hex text does.
        assertNull(fHelper.createKey("abc", "0001"));
    }

    @Test
    public void valueIgnoresResultOrderAndRefusesErrors() {
        String value = fHelper.createValue("<results><result><output>a</output></result>"
                + "<result><results><result><output>b</output></result></results></result></results>");
        assertEquals(24, value.length());
        assertEquals(value, fHelper.createValue("<results><result><results><result><output>b</output></result>"
                + "</results></result><result><output>a</output></result></results>"));
        assertNotEquals(value, fHelper.createValue("<results><result><output>c</output></result></results>"));
        // A result with an error attribute makes the value null, not a hash.
        assertNull(fHelper.createValue("<results><result error=\"failed\"><output>a</output></result></results>"));
        assertEquals("", fHelper.createValue(""));
    }
}
