/*
 * Tests the LDAP base classes through subclasses whose abstract members return null or do nothing,
 * with the configuration record faked by a dynamic proxy over a map of field values. The first
 * test starts a loopback socket server on a daemon thread that answers only bind requests, so a
 * lookup can bind but never gets any other reply. It checks that the configured read timeout ends
 * the wait and that each failed call closes its connection. The second test checks the filter text
 * a nibbler builds.
 */
package shade.distupgrade.com.glide.sys.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import shade.distupgrade.com.glide.util.IGlideRecord;

/**
 * The smallest platform subclasses of the LDAP classes, against a server on 127.0.0.1 that
 * accepts the connection, answers a bind and nothing else.
 */
public class AbstractLDAPTest {

    /**
     * The JUnit timeout bounds the whole test, so a lookup that ignores the read timeout fails the
     * test instead of hanging the build.
     */
    @Test(timeout = 10000)
    public void lookupGivesUpAfterTheConfiguredReadTimeout() throws Exception {
        // Port 0 takes any free port on the loopback address, with a backlog of one; closing the
        // socket at the end of the try block makes the server thread's accept fail and its loop
        // end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // One countdown for each ended connection, matching the two failing LDAP calls below.
            CountDownLatch closed = new CountDownLatch(2);
            Thread server = new Thread(() -> answerBindsOnly(silent, closed));
            // As a daemon, the thread cannot keep the JVM alive if its loop is still blocked when
            // the tests finish.
            server.setDaemon(true);
            server.start();
            Map<String, String> values = new HashMap<String, String>();
            values.put("server_url", "ldap://127.0.0.1:" + silent.getLocalPort());
            // Read through getIntValue below, so "1" becomes the int 1; the timing assertion
            // expects it to be taken as about one second.
            values.put("read_timeout", "1");
            values.put("rdn", "dc=example,dc=test");
            AbstractLDAPConfig config = new Config();
            // The proxy treats every call's first argument as the field name: getIntValue parses
            // the value or gives 0 when it is absent, getBooleanValue always gives false, and any
            // other method returns the raw string or null.
            config.fConfig = (IGlideRecord) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { IGlideRecord.class }, (proxy, method, args) -> {
                        String value = values.get(args[0]);
                        if (method.getName().equals("getIntValue"))
                            return value == null ? 0 : Integer.parseInt(value);
                        return method.getName().equals("getBooleanValue") ? Boolean.FALSE : value;
                    });
            AbstractLDAP ldap = new LDAP();
            ldap.setConfig(config);

            // a missing context factory fails at once; an unread read timeout waits until the test times out
            long start = System.currentTimeMillis();
            assertNull(ldap.getLDAPRecord("cn=nobody", false));
            long elapsed = System.currentTimeMillis() - start;
            // At least 900 ms shows the call waited for the one-second timeout; under 5000 ms
            // shows it did not wait much longer.
            assertTrue("gave up after " + elapsed + " ms", elapsed >= 900 && elapsed < 5000);
            // A filter with no closing parenthesis must also give null rather than throw.
            assertNull(ldap.getMatchingAllAttrs(null, "(uid=*", false));
            // The latch reaches zero only once the server thread has seen both connections end,
            // each through an IOException from the closed stream.
            assertTrue("a failed call's connection is still open", closed.await(2, TimeUnit.SECONDS));
        }
    }

    @Test
    public void nibblerRangesAreValidFilters() {
        // The expected filter is one AND of a lower and an upper comparison on the field set by
        // setQueryField.
        LDAPNibbler nibbler = new LDAPNibbler("a", "b");
        nibbler.setQueryField("cn");
        assertEquals("(&(cn>=a)(cn<=a-))", nibbler.getQuery());
    }

    /**
     * Reads LDAP messages and answers a bind request with success; any other request waits. Counts
     * down as each connection ends, then takes the next one.
     */
    private static void answerBindsOnly(ServerSocket server, CountDownLatch closed) {
        // Each pass serves one connection; the loop stops once the test closes the server socket.
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    // The message's first byte, its tag, is read and ignored.
                    in.readUnsignedByte();
                    int length = in.readUnsignedByte();
                    // In the long form the low seven bits give how many length bytes follow, and
                    // length is reset to zero before they are shifted in, most significant first;
                    // for example 0x82 0x01 0x2c reads two bytes and gives 0x012c, which is 300.
                    if (length > 0x80)
                        for (int bytes = length & 0x7f, i = length = 0; i < bytes; i++)
                            length = length << 8 | in.readUnsignedByte();
                    byte[] message = new byte[length];
                    // Blocks until the whole message is in; when the client closes, the reads
                    // throw EOFException, an IOException, which ends this connection.
                    in.readFully(message);
                    // the message id's integer (02 01 id), then the operation's tag
                    if (message[3] == 0x60)
                        socket.getOutputStream().write(new byte[] { 0x30, 0x0c, 0x02, 0x01, message[2], 0x61, 0x07,
                                0x0a, 0x01, 0x00, 0x04, 0x00, 0x04, 0x00 });
                }
            }
            catch (IOException e) {
                // the client closed the connection, or the test has ended
                closed.countDown();
            }
        }
    }

    /**
     * Returns null from each abstract factory, so the lookups get their settings only through the
     * configuration passed to setConfig.
     */
    private static class LDAP extends AbstractLDAP {
        protected AbstractLDAPResult getLDAPResult() {
            return null;
        }

        protected AbstractLDAPMapping getLDAPMapping(String url) {
            return null;
        }

        protected AbstractLDAPConfig getLDAPConfig(String serverID) {
            return null;
        }
    }

    /**
     * Returns null or does nothing for each abstract member; its settings come only from the proxy
     * assigned to fConfig.
     */
    private static class Config extends AbstractLDAPConfig {
        public AbstractLDAP getLDAP() {
            return null;
        }

        protected AbstractLDAPMapping getLDAPMapping() {
            return null;
        }

        public AbstractLDAPTarget getTarget(String table, String rdn) {
            return null;
        }

        protected void getOURecords() {
        }
    }
}
