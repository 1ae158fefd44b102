/*
 * Checks, cleans and escapes URLs and text using settings read from GlideProperty values. The
 * input and output replacement tables are built by loadReplacementPatterns from a built-in
 * comma-separated list of regex=replacement pairs plus the matching property's value, and each
 * table is rebuilt when its property reports a change. sanitizeUrl applies the input table and
 * escapeScript applies the output table, each running its patterns in insertion order. cleanURL,
 * enforceRelativeURL and enforceRelativeUrlAndCleanJavascript form a chain in which each method
 * first calls the one before it, and isURLWhiteListed hands off to SecurityURLUtil.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SecurityUtils class tries to act as a common place to handle all auth and security issues.
 */
@GlideScriptable(name="GlideSecurityUtils")
public class SecurityUtils implements IConstants {

	private static final int DFLT_MAX_URL_LENGTH = 8192;
	private static final String PROP_MAX_URL_LENGTH = "glide.security.input.max.url.length";
	private static final String PROP_SECURITY_REJECT_URI_JAVASCRIPT = "glide.security.reject.uri.javascript";
	private static final String PROP_INPUT_REPLACEMENT_PATTERNS = "glide.security.input.replacement.patterns";
	private static final String PROP_OUTPUT_REPLACEMENT_PATTERNS = "glide.security.output.replacement.patterns";

	/**
	 * Defaults to true, so the "/javascript:" path check in isUrlInsecure runs unless this
	 * property is switched off.
	 */
	private static final GlideProperty fSecurityRejectUriJavascript = new GlideProperty( PROP_SECURITY_REJECT_URI_JAVASCRIPT, true);

	// \x0F is Octal &17

	private static final String DFLT_INPUT_REPLACEMENT_PATTERNS = "[\\x00-\\x0F]=, [\\x10-\\x1F]=, %[0-1][0-9a-fA-F]=," +
																  "%28=(, %29=), %2F=/, %3A=:, %3C=<, %3E=>, ";

	//
	// Removes control characters and leftover %XX escapes, decodes a few escapes
	// and turns script tags into their escaped form.
	//

	private static final String DFLT_OUTPUT_REPLACEMENT_PATTERNS = "[\\x00-\\x08]=, %[0-1][0-9a-fA-F]=, %28=(, %29=), %2F=/, %3A=:, " + 
																   "(%3c|<|&lt;)[\r\n]*s[\r\n]*c[\r\n]*r[\r\n]*i[\r\n]*p[\r\n]*t[\r\n]*(%3e|>|&gt;)=&lt;script&gt;, " + 
																   "(%3c|<|&lt;)[\r\n]*\\/[\r\n]*s[\r\n]*c[\r\n]*r[\r\n]*i[\r\n]*p[\r\n]*t[\\s]*(%3e|>|&gt;)=&lt;/script&gt;, ";

	/**
	 * Maximum URL length in characters, 8192 by default; isUrlInsecure rejects any URL longer than
	 * this.
	 */
	private static final GlideProperty fGlideSecurityInputMaxUrlLength = new GlideProperty(PROP_MAX_URL_LENGTH, DFLT_MAX_URL_LENGTH);

	/**
	 * On change, the input table is rebuilt from the built-in defaults followed by the new value,
	 * so custom patterns are added after the defaults rather than replacing them; a key identical
	 * to a default keeps the default's position in the LinkedHashMap but takes the new
	 * replacement.
	 */
	private static final GlideProperty fGlideSecurityInputReplacementPatterns = new GlideProperty(PROP_INPUT_REPLACEMENT_PATTERNS, "") {
		@Override
		public void notify( String propertyName, String changedFrom, String changedTo) {
			super.notify(propertyName, changedFrom, changedTo);

			String patterns = DFLT_INPUT_REPLACEMENT_PATTERNS + ","
					+ fGlideSecurityInputReplacementPatterns.getValue();
			
			fInputMatcherMap = loadReplacementPatterns(patterns);
		}
	};

	/**
	 * Same rebuild as the input property, but it feeds the table used by escapeScript and
	 * shouldEscapeScript.
	 */
	private static final GlideProperty fGlideSecurityOutputReplacementPatterns = new GlideProperty(PROP_OUTPUT_REPLACEMENT_PATTERNS, "") {
		@Override
		public void notify( String propertyName, String changedFrom, String changedTo) {
			super.notify(propertyName, changedFrom, changedTo);

			String patterns = DFLT_OUTPUT_REPLACEMENT_PATTERNS + ","
					+ fGlideSecurityOutputReplacementPatterns.getValue();
			
			fOutputMatcherMap = loadReplacementPatterns(patterns);
		}
	};

	/**
	 * When true, cleanJavascript returns URLs untouched.
	 */
	private static final GlideProperty GLIDE_USE_SANDBOX_PROPERTY = new GlideProperty("glide.script.use.sandbox");

	/**
	 * Case-insensitive, so "JavaScript:" and "JAVASCRIPT%3a" are matched too.
	 */
	private static final Pattern fMatcherJavascript = Pattern.compile("javascript:|javascript%3A", Pattern.CASE_INSENSITIVE);

	/**
	 * Built once at class load. This works because the property fields above are initialised first
	 * in textual order, so they already exist when this initializer reads their values.
	 */
	private static LinkedHashMap<Pattern, String> fInputMatcherMap = loadReplacementPatterns(DFLT_INPUT_REPLACEMENT_PATTERNS
			+ "," + fGlideSecurityInputReplacementPatterns.getValue());

	private static LinkedHashMap<Pattern, String> fOutputMatcherMap = loadReplacementPatterns(DFLT_OUTPUT_REPLACEMENT_PATTERNS
			+ "," + fGlideSecurityOutputReplacementPatterns.getValue());

	/**
	 * Rejects URLs that are too long or malformed, and, when the
	 * glide.security.reject.uri.javascript property is true, URLs whose path
	 * starts with "/javascript:".
	 * 
	 * @return true if the request should be rejected.
	 */
	public static boolean isUrlInsecure(String fullUrl) {
		// Null or empty input is not treated as insecure.
		if (StringUtil.nil(fullUrl)) {
			return false;
		}
		
		// check length
		if (fullUrl.length() > fGlideSecurityInputMaxUrlLength.getInt()) {
			Log.error("Insecure URL="+fullUrl+"\nThe length="+fullUrl.length()+" is exceeding the allowed max="+fGlideSecurityInputMaxUrlLength.getInt());
			return true;
		}
		
		String path = "/";
		
		try {
			// Decoding first lets an encoded path such as %2Fjavascript%3A be checked in its plain
			// form. Any decode or parse failure, including a relative URL with no scheme, goes to
			// the catch and is rejected.
			String urlD = URLDecoder.decode(fullUrl, "UTF-8");
			URL url = new URL(urlD);
			path = url.getPath();
			// Collapses leading slashes so that a path like "///javascript:x" becomes
			// "/javascript:x" and is still caught by the startsWith check below.
			path = path.replaceAll("^/+", "/");
		}
		catch (Exception ex) {
			Log.error("Malformed URL: "+fullUrl+"; "+ex.getMessage());
			return true;
		}
		if (fSecurityRejectUriJavascript.isTrue()) {
			if (path.startsWith("/javascript:")) {
				Log.error("Insecure URL with direct javascript: "+fullUrl);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Sanitizes the URL by applying regular expression substitutions.
	 */
	public static String sanitizeUrl(String url) {
		if (StringUtil.nil(url)) {
			return url;
		}
		
		// Each pattern runs on the result of the previous one, in insertion order, so the defaults
		// run before any custom patterns.
		for (Map.Entry<Pattern, String> entry : fInputMatcherMap.entrySet()) {
			Pattern pattern = entry.getKey();
			String replacement = entry.getValue();
			
			url = pattern.matcher(url).replaceAll(replacement);
		}
		
		return url;
	}

	/**
	 * Applies the output replacement patterns to any string that matches one of them,
	 * escaping script tags that would otherwise be executed on the page 
	 */
	@GlideScriptable
	public static String escapeScript(String s) {
		if (StringUtil.nil(s)) {
			return s;
		}
		// Returns the input unchanged when no output pattern matches.
		if (!shouldEscapeScript(s)) {
			return s;
		}
		
		for (Map.Entry<Pattern, String> entry : fOutputMatcherMap.entrySet()) {
			Pattern pattern = entry.getKey();
			String replacement = entry.getValue();
			
			s = pattern.matcher(s).replaceAll(replacement);
		}

		return s;
	}

    /**
     * Returns true if any output pattern finds a match anywhere in s. escapeScript uses it as a
     * guard, skipping the replacement pass when no pattern matches.
     */
    public static boolean shouldEscapeScript(String s) {
        if (StringUtil.nil(s)) {
            return false;
        }

        for (Map.Entry<Pattern, String> entry : fOutputMatcherMap.entrySet()) {
            Pattern pattern = entry.getKey();
            Matcher mmatcher = pattern.matcher(s);
            if (mmatcher.find()) {
                return true;
            }
        }

        return false;
    }

	@GlideScriptable
	public static boolean isURLWhiteListed(String urlStr) {
		return SecurityURLUtil.isURLWhiteListed(urlStr);
		
	}

	/**
	 * Returns null for data:, javascript: and vbscript: URIs. The check runs after sanitizing and
	 * trimming, so leading spaces and escaped colons such as javascript%3A are caught. Otherwise
	 * it returns the sanitized URI, with "http:" or "https:" given its double slash by fixURL.
	 */
	@GlideScriptable
	public static String cleanURL(String uri) {
		if (StringUtil.nil(uri))
			return uri;
		
		// Always clean up the URL
		uri = sanitizeUrl( uri );
		
		String uriLC = uri.toLowerCase().trim();
		
		// data: URIs are rejected
		if ( uriLC.startsWith("data:") )
			return null;
		
		if ( uriLC.startsWith("javascript:") || uriLC.startsWith("vbscript:") )
			return null;
		
		uri = SecurityURLUtil.fixURL( uri );
		
		return uri;
	}

	@GlideScriptable
	public static String enforceRelativeURL(String uri) {
		uri = cleanURL(uri);
		if ( StringUtil.nil(uri) )
			return uri;
		
		if ( hasFullURI(uri) ) {
			int lastSlash = Math.max(uri.lastIndexOf("/"), uri.lastIndexOf("\\"));
			uri = uri.substring(lastSlash+1);
		}
		
		return uri;
	}

	public static String enforceRelativeUrlAndCleanJavascript(String uri) {
		if ( StringUtil.nil(uri) )
			return uri;

		uri = enforceRelativeURL( uri );

		// javascript: links are removed unless the script sandbox is in use
		uri = cleanJavascript( uri );

		return uri;
	}

	/**
	 * Treats a URI as absolute if it contains "://" anywhere, or if, after trimming, it starts
	 * with "//" or with two backslashes.
	 */
	public static boolean hasFullURI( String uri ){
		return ( uri.indexOf("://")>-1 || uri.trim().startsWith("//")|| uri.trim().startsWith("\\\\") );
	}


	public static String cleanJavascript(String url) {

		// With the script sandbox enabled, javascript: links are kept.
		if ( GLIDE_USE_SANDBOX_PROPERTY.isTrue() )
			return url;

		return removeJavaScriptLink( url );
	}

	/**
	 * Removes every "javascript:" occurrence, repeating until none is left.
	 */
	public static String removeJavaScriptLink(String url) {
		Matcher m = fMatcherJavascript.matcher( url );
	
		// Loops until no match remains, because removing one occurrence can join its neighbours
		// into a new one. For example, "javajavascript:script:" becomes "javascript:" after the
		// first pass and an empty string after the second.
		while ( m.find() ) {
			url = m.replaceAll("");
			m = fMatcherJavascript.matcher( url );   
		}

		return url;
	}	

	/**
	 * Splits the input on commas into key=value tokens and compiles each key as a case-insensitive
	 * pattern, keeping input order. A token with no "=", or with "=" as its first character, is
	 * used whole as the pattern with an empty replacement, and blank tokens are skipped. A pattern
	 * that fails to compile is logged and left out. Because commas separate tokens, neither a
	 * pattern nor a replacement can contain a comma.
	 */
	private static LinkedHashMap<Pattern, String> loadReplacementPatterns(String patterns) {
		LinkedHashMap<Pattern, String> matcherMap = new LinkedHashMap<Pattern, String>();
		
		StringTokenizer st = new StringTokenizer(patterns, ",", false);
		while (st.hasMoreTokens()) {
			String key, value;
			String p = st.nextToken().trim();
			int idx = p.indexOf("=");
			key = idx>0 ? p.substring(0, idx).trim() : p;
			value = idx>0 ? p.substring(idx+1).trim() : "";
			
			if (StringUtil.nil(p))
				continue;
			
			try {
				matcherMap.put(Pattern.compile(key, Pattern.CASE_INSENSITIVE), value);
			}
			catch (Throwable th) {
				Log.error("Failed to parse/compile the following escape pattern: key="+key+", value="+value);
			}
		}
		
		return matcherMap;
	}

	/**
	 * Percent-encodes only < and >, leaving every other character as it is; null is returned
	 * unchanged.
	 */
	public static String escapePageName(String pageName){
        if (pageName == null) {
            return pageName;
        }
		pageName = pageName.replaceAll("<", "%3C");
		pageName = pageName.replaceAll(">", "%3E");
		return pageName;
	}

	
}
