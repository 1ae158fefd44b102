package shade.distupgrade.com.glide.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import shade.distupgrade.com.glide.communications.IHTTPConstants;
import shade.distupgrade.com.snc.commons.networks.IPAddressV4;

        /**
         * Static helpers for servlet requests, responses and sessions: cache headers, gzip
         * decisions, log-ready parameter maps, client IP, download file names and host pattern
         * matching.
         */
        public class HTTPUtil implements IHTTPConstants, IProperties, IConstants, ICharsetConstants {
    public static final int NO_GZIP_LIMIT = 255;

    /**
     * Prefixes and formats that control how request parameters appear in logs.
     */
    public static final String TRUNCATE_FORMAT = "%s...%s (length=%d)";
    /**
     * Request names with these prefixes are control parameters. The text after the prefix names
     * the parameter they govern, and the control parameters themselves never appear in
     * getParameters.
     */
    public static final String NI_TRUNCATE_ = "ni.truncate.";
    public static final String NI_NOLOG_ = "ni.nolog.";
    public static final String NI_NOECHO = "ni.noecho.";


    /**
     * The SYSPARM_CK parameter is elided in the logs when it is long enough.
     */
    static final String SYSPARM_CK = "sysparm_ck";

    /**
     * NOT_SET when no ni.nolog entry exists. NOT_VALID covers any value other than "ignore" or
     * "true", and leaves the parameter logged as usual.
     */
    private enum NoLogValue {
        NOT_SET,
        MASK,
        IGNORE,
        NOT_VALID
    }

    /**
     * PARAMETER_PAD is used when dumping parameter names/values when requested.
     */
    private static final String PARAMETER_PAD = "    ";

    /**
     * The string value to use for a no-log ignore value.
     */
    private static final String IGNORE = "ignore";

    /**
     * The string used to mask no_log'd PARAMETER values to prevent credentials from
     * leaking out in logs.
     */
    static final String NOLOG_MASK = "********";

    private static final String HEADER_CLIENT_IP = "x-forwarded-for";
    private static final String DEFAULT_FILE_NAME = "download";


    public static void setNoCache(HttpServletResponse response) {
        response.setHeader("Pragma", "no-store,no-cache");
        response.setHeader("Cache-control", "no-cache,no-store,must-revalidate,max-age=-1");
        response.setHeader("Expires", "0");
    }


    /**
     * When the container gives an empty servlet path, falls back to the request URI minus the
     * context path. For example, URI "/app/x.do" with context "/app" gives "/x.do".
     */
    public static String getServletPath(HttpServletRequest request) {

        String servletPath = request.getServletPath();
        if (StringUtil.notNil(servletPath))
            return servletPath;

        servletPath = request.getRequestURI();
        String contextPath = request.getContextPath();
        if (StringUtil.notNil(contextPath) && servletPath.startsWith(contextPath))
            servletPath = servletPath.substring(contextPath.length());

        return servletPath;
    }

    /**
     * List of agents for which gzip should not be used.  Matching is a plain
     * substring check without wildcards.
     */

    private static String fExcludeAgents = GlideProperties.get("glide.ui.gzip_exclude", "perl,gozilla,traviata,Jakarta,Perl,MS Web Services,Wget");
    /**
     * Parsed once when the class loads, so shouldZip never sees later changes to
     * glide.ui.gzip_exclude.
     */
    private static ArrayList fExcludeAgentList = StringUtil.split(fExcludeAgents);


    /**
     * Order matters. An Accept-Encoding containing gzip always wins, and HTTP/1.1 without it is
     * never zipped. Other protocols are zipped only when glide.ui.always.zip is set and the agent
     * is present and not excluded.
     */
    public static boolean shouldZip(HttpServletRequest request) {

        // First check if the browser has indicated that it supports gzip.
        // If it does, then we definitely should gzip all content
        String encodings = request.getHeader("Accept-Encoding");
        if (encodings != null && encodings.contains("gzip")) {
            return true;
        }

        // agents that send HTTP/1.1 without accepting gzip get no gzip
        String p = request.getProtocol();
        if ("HTTP/1.1".equals(p)) {
            Log.info("User agent with HTTP/1.1 and no encoding: " + request.getHeader("user-agent"));
            return false;
        }


        // zipping without an accepted encoding is controlled by a property
        if (!GlideProperties.getBoolean("glide.ui.always.zip"))
            return false;


        boolean answer = true;

        // check for certain agents that are known not to support gzipping
        String agent = request.getHeader("user-agent");
        if (StringUtil.nil(agent))
            answer = false;
        else {
            Iterator i = fExcludeAgentList.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                String s = (String) o;
                // Case-sensitive substring test, which is why the default list carries both "perl"
                // and "Perl".
                if (agent.contains(s)) {
                    answer = false;
                    break;
                }
            }
        }

        return answer;
    }

    /**
     * One indented "name=value" line per parameter, filtered and masked as by getParameters. Line
     * order follows the HashMap, not the sorted names.
     */
    public static String dumpParameters(HttpServletRequest request) {

        StringBuilder sb = new StringBuilder();
        Map params = getParameters(request);
        for (Object o : params.keySet()) {
            String name = (String) o;
            sb.append("\n");
            sb.append(PARAMETER_PAD);
            sb.append(name);
            sb.append("=");
            sb.append(params.get(name));
        }

        return sb.toString();
    }

    /**
     * Returns a Map of the parameters that were part of this HTTP request, prepared for logging.
     * <p>
     * Parameters whose names start with "ni.nolog." or "ni.noecho." are left out.
     * A parameter or request attribute "ni.nolog.PARAMETER" set to "ignore" leaves PARAMETER out,
     * set to "true" masks its value. "user_password" is always masked.
     * Values of at least 12 characters are elided when "ni.truncate.PARAMETER" is set to "true"
     * or the parameter is sysparm_ck; other values of 1000 characters or more are truncated.
     */
    public static Map getParameters(HttpServletRequest request) {
        final String[] names = getParameterNames(request);
        final Map<String, Object> params = new HashMap<String, Object>();

        for (final String name : names) {
            final String[] parameterValues = request.getParameterValues(name);
            // Only the first value of a multi-valued parameter is logged or tested.
            final String value = parameterValues[0];

            if (name.startsWith(NI_NOLOG_) || name.startsWith(NI_NOECHO))
                continue;

            final NoLogValue noLogValue = getNoLogValueForParameter(name, request);
            // IGNORE is tested before the user_password rule, so ni.nolog.user_password=ignore
            // drops the password entirely. Otherwise the password is always masked.
            if (NoLogValue.IGNORE.equals(noLogValue))
                continue;
            else if ("user_password".equalsIgnoreCase(name))
                params.put(name, NOLOG_MASK);
            else if (NoLogValue.MASK.equals(noLogValue))
                params.put(name, NOLOG_MASK);
            else if (null != value)
                if (parameterCanAndShouldBeElided(name, request))
                    params.put(name, formatElidedParameterValue(value));
                else
                    params.put(name, formatParameterValueTruncateIfTooLong(value));
        }
        return params;
    }

    /**
     * A ni.nolog parameter wins over a request attribute of the same name. Both are compared
     * case-sensitively.
     */
    private static NoLogValue getNoLogValueForParameter(String name, HttpServletRequest request) {
        final String[] noLogParameter = request.getParameterValues(NI_NOLOG_ + name);
        final String noLogAttribute = (String) request.getAttribute(NI_NOLOG_ + name);
        if (noLogParameter == null && noLogAttribute == null)
            return NoLogValue.NOT_SET;

        String noLogValue = null;
        if (noLogParameter != null)
            noLogValue = noLogParameter[0];
        else
            noLogValue = noLogAttribute;
        if (IGNORE.equals(noLogValue))
            return NoLogValue.IGNORE;
        if ("true".equals(noLogValue))
            return NoLogValue.MASK;
        return NoLogValue.NOT_VALID;
    }

    /**
     * Elision needs at least 12 characters so the 5-character head and tail never overlap. Only a
     * request attribute turns ni.truncate on, not a parameter.
     */
    private static boolean parameterCanAndShouldBeElided(final String name, final HttpServletRequest request) {
        final String value = request.getParameterValues(name)[0];
        final Object attribute = request.getAttribute(NI_TRUNCATE_ + name);
        final boolean truncationIsRequested = null != attribute && "true".equals(attribute.toString());
        final boolean valueIsNotLongEnough = value.length() < 12;

        if (valueIsNotLongEnough)
            return false;

        return truncationIsRequested || SYSPARM_CK.equalsIgnoreCase(name);
    }

    /**
     * Expects at least 5 characters. Example: "abcdefghijkl" gives "abcde...hijkl (length=12)".
     */
    private static String formatElidedParameterValue(final String value) {
        final String firstFiveCharacters = value.substring(0, 5);
        final String lastFiveCharacters = value.substring(value.length() - 5);
        return String.format(TRUNCATE_FORMAT, firstFiveCharacters, lastFiveCharacters, value.length());
    }

    /**
     * Values of 1000 or more characters keep 999 of them plus "...", so 1500 characters become
     * 1002.
     */
    private static String formatParameterValueTruncateIfTooLong(final String value) {
        if (value.length() < 1000)
            return value;
        else
            return value.substring(0, 999) + "...";
    }

    /**
     * Returns the clients's IP address. Normally this is held in the request as the remote address
     * but with systems in between, ie load balancers, this usually means that this holds the address
     * of the load balancer, not the real client.  In order to get the real client address, need to
     * get it from the "x-forwarded-for" header if that exists.
     */

    public static IPAddressV4 getClientIP(HttpServletRequest request) {
        // With several proxies the header is a comma list, and only the last entry is used: "a, b"
        // gives "b". Without a comma the whole trimmed value is used.
        String ip = request.getHeader(HEADER_CLIENT_IP);
        if (StringUtil.nil(ip))
            ip = request.getRemoteAddr();
        else
            ip = ip.substring(ip.lastIndexOf(',') + 1).trim(); // the entry added by the nearest proxy
        return IPAddressV4.getIPAddressV4Instance(ip);
    }

    /**
     * Returns the request's parameter names, sorted unless glide.system.sort.parameters is false.
     */
    private static String[] getParameterNames(HttpServletRequest request) {
        Enumeration en = request.getParameterNames();
        ArrayList al = new ArrayList();
        if (null != en)
            while (en.hasMoreElements())
                al.add(en.nextElement());

        final String[] sorted = (String[]) al.toArray(new String[al.size()]);
        // Sorting is on unless the property is explicitly false.
        boolean sort = GlideProperties.getBoolean("glide.system.sort.parameters", true);
        if (sort)
            Arrays.sort(sorted);

        return sorted;
    }

    /**
     * Cleans up a path.
     * Removes a leading slash and a trailing .do
     */
    public static String cleanupPath(String s) {
        // Example: "/form.do" gives "form". Only one leading slash is removed, and the cut is at
        // the first ".do", so "a.do.b.do" gives "a".
        if (s == null) return null;

        if (s.startsWith("/")) {
            s = s.substring(1);
        }

        if (s.endsWith(".do")) {
            s = s.substring(0, s.indexOf(".do"));
        }

        return s;
    }

    /**
     * Remove any parameters from the URI that are marked as "no echo" by the
     * ni.noecho.PARAMETER_NAME request
     * Note that we key off of the "ni.noecho." and then remove the prefixed parameters
     */
    public static String removeNoEchoParameters(String uri) {

        // uri must not be null.
        if (! uri.contains(NI_NOECHO))
            return uri;

        int parmsIndex = uri.indexOf("?");
        // With no '?', or nothing after it, the URI is returned as is.
        if (parmsIndex < 0 || uri.length() <= parmsIndex + 1)
            return uri;

        String qs = uri.substring(parmsIndex + 1);
        // First pass: every "ni.noecho.NAME=..." entry adds NAME to the names to drop. Entries
        // without '=' are skipped.
        ArrayList args = StringUtil.split(qs, "&", false);
        ArrayList<String> noEcho = new ArrayList<String>();
        for (Object o : args) {
            if (o == null)
                continue;

            String s = o.toString();
            int parmNameIndex = s.indexOf("=");
            if (parmNameIndex > -1) {
                String parmName = s.substring(0, parmNameIndex);
                if (parmName.startsWith(NI_NOECHO)) {
                    parmName = parmName.substring(NI_NOECHO.length());
                    noEcho.add(parmName);
                }
            }
        }

        StringBuilder answer = new StringBuilder();
        answer.append(uri.substring(0, parmsIndex + 1));
        int count = 0;

        // Second pass drops entries named in noEcho, comparing raw undecoded names. The ni.noecho
        // markers stay: "?x=1&ni.noecho.x=1&y=2" gives "?ni.noecho.x=1&y=2". If every entry goes,
        // the result ends in "?".
        for (Object o : args) {
            if (o == null)
                continue;

            String parm = o.toString();
            String parmName = parm;
            int parmNameIndex = parmName.indexOf("=");
            if (parmNameIndex > -1)
                parmName = parmName.substring(0, parmNameIndex);

            if (!noEcho.contains(parmName)) {
                if (count != 0)
                    answer.append("&");
                count++;
                answer.append(parm);
            }
        }

        return answer.toString();
    }


    /**
     * Returns a map containing all of the attributes in the session.
     */

    public static Map getAttributes(HttpSession session) {
        // The map is a new name-to-value copy, so adding or removing session attributes afterwards
        // does not change it.
        Map<String, Object> attributes = new HashMap<String, Object>();
        Enumeration e = session.getAttributeNames();
        while (e != null && e.hasMoreElements()) {
            String name = (String) e.nextElement();
            Object value = session.getAttribute(name);
            attributes.put(name, value);
        }
        return attributes;
    }

    public static void setAttributes(HttpSession session, Map attributes) {
        setAttributes(session, attributes, (ArrayList) null);
    }

    public static void setAttributes(HttpSession session, Map attributes, String[] excludeAttributeNames) {
        setAttributes(session, attributes, StringUtil.fromStringArray(excludeAttributeNames));
    }

    /**
     * Keys must be Strings and excluded names are skipped. Session attributes absent from the map
     * are left untouched.
     */
    public static void setAttributes(HttpSession session, Map attributes, ArrayList excludeAttributeNames) {
        for (Object o : attributes.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Object val = entry.getValue();
            if (excludeAttributeNames != null && excludeAttributeNames.contains(key))
                continue;
            session.setAttribute(key, val);
        }
    }

    /**
     * Build the filename for attachment file download based on the user agent
     * <p>
     * For Firefox, a utf-8-encoded file name per IETF RFC5987.
     * <p>
     * For Internet Explorer, the file name percent-encoded.
     * <p>
     * Otherwise the quoted file name, replaced by a generic name when it has non-ASCII characters.
     */
    public static String getAttachmentFileName(HttpServletRequest request, String fileName) {
        // Returns only the filename parameter of a Content-Disposition header.
        String ua = request.getHeader("user-agent");

        // treat a missing user agent as blank
        if (ua == null) {
            ua = "";
        }

        // Firefox is tested before MSIE, so an agent string containing both gets the filename*
        // form.
        if (ua.contains("Firefox/")) {
            fileName = percentEncode(fileName);
            return "filename*=utf-8''" + fileName;
        }

        if (ua.contains("MSIE")) {
            fileName = percentEncode(fileName);
            return "filename=" + fileName;
        }

        // the following code will check to see if any bytes within the file names are negative, which would
        // imply that that the byte is "high-order", and will require a UTF-8 encoding.  If we find any, we
        // replace the whole file name with a generic one.
        try {
            // In UTF-8 every non-ASCII character encodes to bytes above 0x7F, which are negative
            // as Java bytes.
            byte[] ba = fileName.getBytes(UTF_8);
            for (byte b : ba) {
                if (b < 0) {
                    // this means that we've got a high-order byte, and we're going to replace everything with
                    // a generic name with the suffix
                    String[] sa = fileName.split("[.]");
                    // The extension is the text after the last dot, so "résumé.pdf" gives
                    // "download.pdf". split drops trailing empty parts, so a name with no dot or
                    // ending in a dot gives "download".
                    if (sa.length > 1) {
                        fileName = DEFAULT_FILE_NAME + "." + sa[sa.length - 1];
                    } else {
                        // there is nothing we can do if we don't have a valid extension
                        fileName = DEFAULT_FILE_NAME;
                    }
                    break;
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // ignore, there is nothing we can do
        }

        return "filename=\"" + fileName + "\"";
    }

    private static String percentEncode(String fileName) {
        fileName = StringUtil.urlEncode(fileName);
        // A '+' in the encoded text becomes %20, since a '+' in a header file name is not read as
        // a space.
        fileName = fileName.replaceAll("[+]", "%20");
        return fileName;

    }

    /**
     * Host-name characters plus '*'. An empty pattern also passes.
     */
    private static final Pattern VALID_PATTERN = Pattern.compile("[a-zA-Z0-9-\\.\\*]*");


    /**
     * Check whether the host address matches the pattern, which may contain wildcards.
     */
    public static boolean hostAddressMatch(final String hostAddress, String pattern) {
        // Null arguments give false, and a pattern with other characters throws
        // IllegalArgumentException. Matching covers the whole host and is case-sensitive: "web*"
        // matches "web", "web01" and "web.a".
        if (hostAddress == null || pattern == null)
            return false;

        pattern = pattern.trim();
        if (!VALID_PATTERN.matcher(pattern).matches())
            throw new IllegalArgumentException("Incorrect host name pattern (should only contain valid host name characters or * as wild card): " + pattern);

        // Dots are escaped before '*' is expanded. The reverse order would also escape the '.'
        // inside the inserted class.
        String regex = pattern.replace(".", "\\.").replace("*", "[a-zA-Z0-9-\\.]*");
        return Pattern.matches(regex, hostAddress);
    }

    /**
     * checks the input request header for the key "Content-Encoding" and returns true if it is gzipped
     */

    public static boolean isGzipped(HttpServletRequest request) {
        String encoding = request.getHeader("Content-Encoding");
        return isGzipped(encoding);
    }

    /**
     * returns true if the content encoding passed in contains the string gzip
     */
    public static boolean isGzipped(String contentEncoding) {
        // Case-sensitive substring test; null or empty gives false.
        if (StringUtil.notNil(contentEncoding) && contentEncoding.contains("gzip"))
            return true;

        return false;
    }
}
