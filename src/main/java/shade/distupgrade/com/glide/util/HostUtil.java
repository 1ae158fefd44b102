package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import shade.distupgrade.com.snc.commons.networks.IPAddressV4;
import shade.distupgrade.com.snc.discovery.IDiscoveryConstants;

@GlideScriptable(name = "GlideHostUtil")

public class HostUtil implements IDiscoveryConstants {

    private static final Pattern IS_LOCALHOST = Pattern.compile("localhost|127\\.0\\.0\\.1", Pattern.CASE_INSENSITIVE);

    /**
     * Returns the hostname for the local machine.  If this fails, it returns null.
     */
    public static String getHostname() {
        return getHostname(true);
    }

    /**
     * Returns null only when the local host cannot be resolved. getCanonicalHostName returns the
     * address text when its reverse lookup fails.
     */
    public static String getHostname(boolean logError) {
        ThresholdStopWatch tsw = new ThresholdStopWatch();
        String hostname = null;

        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getCanonicalHostName();
        } catch (UnknownHostException e) {
            if (logError)
                Log.error(e);
        }

        tsw.log("HostUtil.getHostname: " + hostname);

        return hostname;
    }

    /**
     * returns the first IP address to the local machine based on its internet address.  If this fails, it returns 0.0.0.0
     */
    public static String getIPAddress() {
        // getNonLoopbackIPs reverses discovery order, so this is the last address found.
        ArrayList ipAddrs = HostUtil.getNonLoopbackIPs();
        if (ipAddrs.size() > 0) {
            return (String) ipAddrs.get(0);
        }

        try {
            // This fallback may return a loopback address.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            Log.warn(e);
        }

        return "0.0.0.0";
    }

    /**
     * Try to guess the corresponding public IP address.
     */
    @GlideScriptable
    public static String getPublicIPAddress() {
        // A null hostname resolves to the loopback address. That address is never in the interface
        // list, so the result falls back to getIPAddress.
        String hostName = HostUtil.getHostname();

        InetAddress inAddr = getInetAddressFromString(hostName);
        String addr = inAddr == null ? null : inAddr.getHostAddress();

        ArrayList ipAddrs = HostUtil.getNonLoopbackIPs();
        if (ipAddrs.contains(addr)) return addr;

        return HostUtil.getIPAddress();
    }

    /**
     * Wrapper for InetAddress.getAllByName() that returns only the IPv4 addresses;
     * an empty list if the host is unknown.
     */
    public static List getAllByName(String hostOrIP) {
        // IPv6 results are dropped, and an unknown host gives an empty list rather than an
        // exception.
        List result = new ArrayList();

        InetAddress[] all = new InetAddress[0];
        try {
            all = InetAddress.getAllByName(hostOrIP);
        } catch (UnknownHostException e) {
        }

        for (int i = 0; i < all.length; i++) {
            InetAddress addx = all[i];
            if (addx instanceof Inet4Address)
                result.add(new IPAddressV4(addx));
        }

        return result;
    }

    public static InetAddress getInetAddressFromString(String s) {

        try {
            return InetAddress.getByName(s);
        } catch (UnknownHostException e) {
            Log.error(e);
        }

        return null;
    }

    /**
     * Returns an arraylist of all of the non-loopback IPv4 addresses obtained through all available
     * network interface cards, in reverse order of discovery.
     */
    @GlideScriptable
    public static ArrayList getNonLoopbackIPs() {
        // Any exception while walking interfaces is logged, and the addresses gathered so far are
        // still returned.
        ArrayList ips = new ArrayList();
        Enumeration e;
        try {
            e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface n = (NetworkInterface) e.nextElement();
                Enumeration eips = n.getInetAddresses();
                while (eips.hasMoreElements()) {
                    InetAddress ip = (InetAddress) eips.nextElement();
                    if (ip.isLoopbackAddress())
                        continue;
                    if (ip.isMulticastAddress())
                        continue;
                    // Addresses longer than 4 bytes, such as 16-byte IPv6 ones, are skipped below.
                    byte[] bytes = ip.getAddress();
                    // only IPV4 addresses are collected
                    if (bytes.length > 4)
                        continue;

                    ips.add(ip.getHostAddress());
                }
            }
        } catch (Exception e1) {
            Log.error(e1);
        }

        // Reverses the list; getIPAddress relies on this to pick the last discovered address.
        ArrayList reverseList = new ArrayList();
        for (int i = ips.size(); i > 0; i--) {
            reverseList.add(ips.get(i - 1));
        }
        return reverseList;
    }

    @GlideScriptable
    public static boolean isLocalhost(String host) {
        if (StringUtil.nil(host))
            return false;

        return IS_LOCALHOST.matcher(host).find();
    }

    /**
	 *	getHostByAddr function is used to find the host name of a given ipaddress.
	 *	This method does a reverse DNS look up and returns the host name,
	 *	or null if the address cannot be resolved.
	 */
    public static String getHostByAddr(String addr) {
        // A host name is first resolved forward, then looked up in reverse. Returns null when
        // either lookup fails.
        try {
            InetAddress iAddress = InetAddress.getByName(addr);
            byte[] b = iAddress.getAddress();
            return getHostByAddr(b);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static String getHostByAddr(IPAddressV4 ip) {
    	return (ip != null) ? getHostByAddr(ip.toString()) : null;
    }

    /**
     * PTR lookup through the JNDI DNS provider. Any failure, including a null attribute set, is
     * rethrown as UnknownHostException, and an empty result gives "".
     */
    public static String getHostByAddr(byte[] addr) throws UnknownHostException {
        try {
            String literalip = formLiteralIP(addr);
            String[] ids = new String[1];
            ids[0] = "PTR";
            Map map = resolve("dns:///" + literalip, ids);

            Set entrySet = map.entrySet();
            String host = "";
            Iterator itr = entrySet.iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                // With several attributes the last one read wins, and only its first value is
                // kept.
                host = (String) ((ArrayList) entry.getValue()).get(0);
            }
            // Drops the trailing root dot, so "db1.corp." gives "db1.corp". Names of 2 characters
            // or fewer are returned as is.
            if (host.length() > 2)
                host = host.substring(0, host.length() - 1);
            return host;
        } catch (Exception e) {
            throw new UnknownHostException(e.getMessage());
        }
    }


    private static Map resolve(String name, String[] attrIds) throws NamingException {
        Map map = new HashMap();
        DirContext ctx = new InitialDirContext();
        Attributes attrs = ctx.getAttributes(name, attrIds);
        if (attrs == null) {
            return null;
        }
        NamingEnumeration ae = attrs.getAll();

        while ((ae != null) && (ae.hasMoreElements())) {
            Attribute attr = (Attribute) ae.next();
            String attrID = attr.getID();
            List l = new ArrayList();
            NamingEnumeration e = attr.getAll();
            while (e.hasMoreElements()) {
                String literalip = (String) e.nextElement();
                l.add(literalip);
            }
            map.put(attrID, l);
        }
        return map;
    }


    private static String formLiteralIP(byte[] addr) {

        // Builds the reverse-lookup name: the address bytes in reverse order separated by dots,
        // followed by "IN-ADDR.ARPA." for IPv4 (4 bytes) or "IP6.ARPA." for IPv6 (16 bytes).
        // For IPv6 each byte contributes its lower and upper nibble, in hex.

        String literalip = "";

        if (addr.length == 4) {
            for (int i = (addr.length) - 1; i >= 0; i--) {
                // "& 0xFF" turns the signed byte into 0-255.
                literalip = literalip + (addr[i] & 0xFF) + ".";
            }
        } else if (addr.length == 16) {
            for (int i = (addr.length) - 1; i >= 0; i--) {
                // Low nibble comes before high nibble, which with the reversed byte order reverses
                // every hex digit: byte 0xAB gives "b.a.".
                literalip = literalip + Integer.toHexString(addr[i] & 0x0F) + "." + Integer.toHexString((addr[i] & 0xF0) >> 4) + ".";
            }
        }

        if (addr.length == 4)
            literalip = literalip + "IN-ADDR.ARPA.";
        else if (addr.length == 16)
            literalip = literalip + "IP6.ARPA.";

        return literalip;
    }



}
