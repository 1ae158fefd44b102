/*
 * Checks text and network helpers: HTML mail bodies turned into plain text, MAC address and
 * netmask formatting, local MAC addresses, GUIDs, IPv4 validation and lookup, the client IP behind
 * a forwarding header, URL whitelisting, and a process runner that does not wait for its command.
 * GlideProperties.set changes global state that stays set after the test.
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shade.distupgrade.com.snc.commons.networks.IPAddressV4;
import shade.distupgrade.com.snc.commons.networks.MACAddress;

public class EmailAndNetworkTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void htmlBodyBecomesPlainText() {
        // With true the body is HTML, so tags and style contents are dropped and entities such as
        // &amp; are decoded; with false the text comes back as given, angle brackets and all.
        String text = EmailUtil.getTextPlain("<html><head><style>p { color: red }</style></head>"
                + "<body><p>Hello &amp; welcome</p><br>Bye</body></html>", true);
        assertTrue(text, text.contains("Hello & welcome"));
        assertTrue(text, text.contains("Bye"));
        assertFalse(text, text.contains("<") || text.contains("color"));
        assertEquals("plain <text>", EmailUtil.getTextPlain("plain <text>", false));
    }

    @Test
    public void macAddressesNetmasksAndIPv4Addresses() {
        // Groups may use dashes, either case and a single digit, and each comes out as two
        // lowercase hex digits joined by colons; five groups give null.
        assertEquals("00:1a:2b:03:04:05", NetUtil.formatMacAddress("0-1A-2b-3-4-5"));
        assertNull(NetUtil.formatMacAddress("00:1a:2b:03:04"));
        // A netmask may be eight hex digits or a prefix length: 20 leading ones fill two octets
        // and put four ones, 240, in the third. A mask whose ones are not contiguous gives null.
        assertEquals("255.255.255.0", NetUtil.formatNetmask("ffffff00"));
        assertEquals("255.255.240.0", NetUtil.formatNetmask("20"));
        assertNull(NetUtil.formatNetmask("255.0.255.0"));
        // Each local MAC address found must be unicast and globally administered.
        for (Object mac : NetUtil.getLocalMACAddresses())
            assertFalse(((MACAddress) mac).isMulticast() || !((MACAddress) mac).isGlobal());

        // A GUID is 32 lowercase hex digits, and two calls give different values.
        String guid = Guid.generate(null);
        assertTrue(guid, guid.matches("[0-9a-f]{32}"));
        assertNotEquals(guid, Guid.generate(null));

        assertTrue(IPAddressUtil.isValid("10.0.0.255"));
        assertFalse(IPAddressUtil.isValid("10.0.0.256"));
        assertFalse(IPAddressUtil.isValid("10.0.0"));
        List addresses = HostUtil.getAllByName("127.0.0.1");
        assertEquals("127.0.0.1", ((IPAddressV4) addresses.get(0)).getAddressAsString());
    }

    @Test
    public void clientIPAndURLChecksSeeThroughProxiesAndProtocolRelativeHosts() {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> method.getName().equals("getHeader") ? "10.0.0.9, 10.0.0.7" : "10.0.0.1");
        assertEquals("10.0.0.7", HTTPUtil.getClientIP(request).toString());

        // Protocol-relative URLs are judged by their host, and a backslash path naming another
        // host is refused; enforceRelativeURL keeps only page.do from such a value.
        GlideProperties.set("glide.security.url.whitelist", "good.example.com");
        assertTrue(SecurityUtils.isURLWhiteListed("https://good.example.com/page"));
        assertTrue(SecurityUtils.isURLWhiteListed("//good.example.com/page"));
        assertFalse(SecurityUtils.isURLWhiteListed("//evil.example.com/page"));
        assertFalse(SecurityUtils.isURLWhiteListed("\\\\evil.example.com\\page"));
        assertEquals("page.do", SecurityUtils.enforceRelativeURL("\\\\evil.example.com\\page.do"));
    }

    @Test
    public void processRunnerLeavesACommandItDoesNotWaitForRunning() throws Exception {
        File done = new File(fTemp.getRoot(), "done");
        ProcessRunner runner = new ProcessRunner();
        runner.setWaitFor(false);
        // With waitFor off, runCommand returns NO_RC without waiting; the file appears only after
        // the sleep, so the loop polls up to 50 times at 100 ms, five seconds in all.
        assertEquals(ProcessRunner.NO_RC, runner.runCommand("sleep 1; touch " + done.getPath()));
        for (int i = 0; i < 50 && !done.exists(); i++)
            Thread.sleep(100);
        assertTrue(done.exists());
    }
}
