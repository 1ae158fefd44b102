package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import shade.distupgrade.com.snc.commons.networks.IPAddressV4;
import shade.distupgrade.org.xbill.DNS.ARecord;
import shade.distupgrade.org.xbill.DNS.Lookup;
import shade.distupgrade.org.xbill.DNS.NSRecord;
import shade.distupgrade.org.xbill.DNS.Name;
import shade.distupgrade.org.xbill.DNS.Record;
import shade.distupgrade.org.xbill.DNS.Type;
import shade.distupgrade.org.xbill.DNS.ZoneTransferIn;

public class DNSUtil {
    /**
     * Find the name servers for the given domain.
     *
     * @param domain FQN (e.g. xyz.mydomain.com)
     * @return Resulting array list, empty if none were found or the lookup failed
     */
    public static ArrayList getNameServers(String domain) {
        ArrayList nameServers = new ArrayList();
        try {
            // Lookup.run() returns null when nothing is found, so records.length then throws and
            // the catch yields the empty list; the same catch absorbs a ClassCastException if a
            // record is not an NSRecord.
            Record[] records = new Lookup(domain, Type.NS).run();
            for (int i = 0; i < records.length; i++) {
                NSRecord nsr = (NSRecord) records[i];
                // Targets keep the form Name.toString() gives them, usually with a trailing dot,
                // unlike reverseDns which strips it.
                nameServers.add(nsr.getTarget().toString());
            }
        } catch (Exception e) {
            // lookup failures yield an empty list
        }
        return nameServers;
    }


    /**
     * Run an DNS zone transfer on a specified name server.
     *
     * @param domain    FQ domain name (e.g. my.domain.com)
     * @param dnsServer name server address or host name
     * @return Resulting array list of distinct A record addresses, empty if the transfer failed
     */
    public static ArrayList getARecordsFromZone(String domain, String dnsServer) {
        ArrayList ipList = new ArrayList();
        try {
            // A null key means the AXFR request is sent unsigned; the server must allow zone
            // transfers to this host or run() throws.
            ZoneTransferIn xfr = ZoneTransferIn.newAXFR(new Name(domain), dnsServer, null);
            List records = xfr.run();

            for (Iterator it = records.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof ARecord) {
                    ARecord ar = (ARecord) o;
                    String ipAddr = new IPAddressV4(ar.getAddress()).getAddressAsString();
                    // Linear contains() keeps the list distinct in first-seen order, at quadratic
                    // cost for large zones.
                    if (!ipList.contains(ipAddr))
                        ipList.add(ipAddr);
                }
            }
        } catch (Exception e) {
            // transfer failures yield an empty list
        }
        return ipList;
    }


    /**
     * Run a reverse lookup on a IP address.
     *
     * @param ip IP address. (v4 only at this time)
     * @return reverse name, the given IP if no name was found, or null if the IP is not IPv4
     */
    public static String reverseDns(String ip) {
        DirContext ctx = null;
        if (!IPAddressUtil.isIPv4Address(ip)) return null;
        String[] split = ip.split("\\.");
        StringBuilder address4lookup = new StringBuilder();
        for (int i = split.length - 1; i >= 0; i--) {
            address4lookup.append(split[i]).append(".");
        }
        address4lookup.append("in-addr.arpa");
        byte[] addr = IPAddressV4.getIPAddressV4Instance(ip).getAddressAsBytes();
        // A null byte form falls back to the caller's own string, the same result as a failed
        // lookup.
        if (addr == null) return ip;

        try {

            // reverse look up
            Hashtable<String, String> env = new Hashtable<>();
            // The DNS provider is named explicitly so JNDI does not fall back to another default
            // factory.
            env.put("java.naming.factory.initial",
                    "com.sun.jndi.dns.DnsContextFactory");
            ctx = new InitialDirContext(env);

            Attributes attrs = ctx.getAttributes(address4lookup.toString(),
                    new String[]{"PTR"});
            for (NamingEnumeration<?extends Attribute> ae = attrs.getAll(); ae
                    .hasMoreElements();) {
                Attribute attr = ae.next();
                for (Enumeration<?> vals = attr.getAll(); vals
                        .hasMoreElements();) {
                    // Collections.list drains the enumeration, so the inner loop body runs at most
                    // once and returns.
                    List lst = Collections.list(vals);
                    // Sorting makes the choice among several PTR names repeatable; an empty list
                    // would throw here and fall through to returning the IP.
                    Collections.sort(lst);
                    String result = String.valueOf(lst.get(0));
                    // PTR values are absolute names ending in a dot, e.g. host.example.com.
                    // becomes host.example.com.
                    if (result.endsWith("."))
                        result = result.substring(0, result.length() - 1);
                    return result;
                }
            }
        } catch (Exception e) {
            Log.debug("Failed to run reverse DNS on IP: " + ip + "." + e.getMessage());
        } finally {
            // The context is closed on every path, including the early return with a result.
            if (ctx != null)
                try {
                    ctx.close();
                } catch (NamingException e) {
                    Log.error("", e);
                }
        }
        return ip;
    }
}
