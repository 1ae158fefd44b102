package shade.distupgrade.com.glide.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import shade.distupgrade.com.glide.collections.StringList;

/** 
 * Utility method specific to the storing of http urls
 * - checks in the white list of urls (defined as a property)
 */

public class SecurityURLUtil {
	/*
	 * A comma separated list of valid urls that can be used.
	 */
	private static final String PROP_GLIDE_SECURITY_URL_WHITELIST = "glide.security.url.whitelist";
	/**
	 * Both properties feed one list, so a change to either one rebuilds the whole list from the
	 * current values of both.
	 */
	private static final GlideProperty fGlideSecurityUrlWhitelist = new GlideProperty( PROP_GLIDE_SECURITY_URL_WHITELIST,"" ) {
		@Override
		public void notify( String propertyName, String changedFrom, String changedTo) {
			super.notify(propertyName, changedFrom, changedTo);
			fURLWhiteList = loadURLWhiteList();
		}
	};
	private static final String PROP_GLIDE_AUTHENTICATE_SSO_SAML2_IDP_LOGOUT_URL = "glide.authenticate.sso.saml2.idp_logout_url";
	private static final GlideProperty fSAML2LogoutURL = new GlideProperty( PROP_GLIDE_AUTHENTICATE_SSO_SAML2_IDP_LOGOUT_URL,"" ) {
		@Override
		public void notify( String propertyName, String changedFrom, String changedTo) {
			super.notify(propertyName, changedFrom, changedTo);
			fURLWhiteList = loadURLWhiteList();
		}
	};

	/**
	 * Must stay declared after the two properties above: static fields initialize in order, and
	 * loadURLWhiteList reads both of them.
	 */
	private static StringList fURLWhiteList = loadURLWhiteList();

	/**
	 * Rules: empty, relative or full URLs pass while the list is empty; a full URL with no
	 * parsable host fails; otherwise its host must equal a listed host exactly. So "a.mail.com"
	 * does not match a listed "mail.com".
	 */
	static boolean isURLWhiteListed( String urlStr ){
		if ( StringUtil.nil( urlStr ) )
			return true; // empty string is always valid

		// getHostNameFromURLObj will not work without fixing for various
		// different combinations of http:mail.com etc
		urlStr = fixURL( urlStr );
		// relative urls are always allowed
		if ( !hasFullURL( urlStr ))
			return true;
		
		// If property is not yet set, just allow it
		if ( fURLWhiteList.size() == 0 )
			return true;

		// Hosts on both sides come from getHostNameFromURLObj, so both are lowercased and the
		// match ignores case.
		String urlHostName = getHostNameFromURLObj( urlStr );
		if ( StringUtil.nil( urlHostName ) )
			return false; // this is not a valid url either

		Iterator iterator = fURLWhiteList.iterator();
		while ( iterator.hasNext() ){
			String urlHost = (String)iterator.next();
			if ( urlHostName.equals( urlHost ) ) // allow if matches one in the list
				return true;
		}

		return false;
	}

	/**
	 * An empty whitelist property yields an empty list even when the SAML2 logout URL is set,
	 * which leaves every URL allowed.
	 */
	private static StringList loadURLWhiteList(){
		String urls = fGlideSecurityUrlWhitelist.getValue();
		if ( StringUtil.notNil( fGlideSecurityUrlWhitelist.getValue() ) )
			urls = fGlideSecurityUrlWhitelist.getValue().trim();

		if ( StringUtil.nil( urls ) )
			return new StringList();

		// split the input and trim whitespace around commas 
		String[] urlArray = urls.split("\\s*,\\s*");
		StringList urlWhiteList = hostNamesAsList(urlArray);
		// A shorter list means at least one entry gave no host; those entries are dropped, not
		// kept raw.
		if ( urlArray.length!=urlWhiteList.size() )
			Log.error("Malformed URL's may be present on property " + PROP_GLIDE_SECURITY_URL_WHITELIST);

		if ( StringUtil.notNil( fSAML2LogoutURL.getValue() ) ){
			String idpLogoutHost = getHostNameFromURLObj( fSAML2LogoutURL.getValue().toLowerCase() );
			if ( StringUtil.notNil( idpLogoutHost ) )
				urlWhiteList.add( idpLogoutHost );
			else
				Log.error("Error configuring IDP Logout URL onto URL Whitelist " + PROP_GLIDE_AUTHENTICATE_SSO_SAML2_IDP_LOGOUT_URL ); 
		}

		return urlWhiteList;
	}

	private static StringList hostNamesAsList(String... urlList){
		StringList hostNamesList = new StringList();
		for( String s : urlList ){
			String urlHostName = getHostNameFromURLObj( s );
			if (StringUtil.notNil( urlHostName ) )
				hostNamesList.add( urlHostName );
			else
				Log.error("Malformed URL " + s );
		}
		return hostNamesList;
	}

	/**
	 * Returns the lowercased host, or null if the URL cannot be parsed or has no host. Example:
	 * "//Mail.com/" loses its trailing slash, gets "http:" in place of "//", and yields
	 * "mail.com".
	 */
	private static String getHostNameFromURLObj( String urlStr ){
		if ( urlStr.endsWith("/") )
			urlStr = urlStr.substring(0, urlStr.length()-1);

		// Fix it so it would always create the URL object properly
		if ( !urlStr.startsWith( "http://" ) && !urlStr.startsWith( "https://" ) )
			urlStr = "http://" + urlStr.replaceFirst("^(//|\\\\\\\\)", "");

		URL urlObj = null;
		try {
			urlObj = new URL(urlStr);
		
		} catch(MalformedURLException e) {
			Log.error("Malformed URL, URL="+urlStr, e);
			return null;
		}
		
		if ( StringUtil.nil( urlObj.getHost() ) )
			return null;

		return urlObj.getHost().toLowerCase();
	}

	private static boolean hasFullURL( String urlStr ){
		return SecurityUtils.hasFullURI( urlStr );
	}

	static String fixURL( String urlStr ){
		urlStr = urlStr.trim(); // leave case
		String urlStrLC = urlStr.toLowerCase();
		if ( !urlStrLC.startsWith( "http://" ) && urlStrLC.startsWith( "http:" ) )
			urlStr = urlStr.replaceFirst(":", "://");
		else if ( !urlStrLC.startsWith( "https://" ) && urlStrLC.startsWith( "https:" ) )
			urlStr = urlStr.replaceFirst(":", "://");

		return urlStr;
	}

}
