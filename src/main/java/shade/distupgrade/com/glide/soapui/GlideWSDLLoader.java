package shade.distupgrade.com.glide.soapui;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import shade.distupgrade.com.glide.communications.HTTPClient;
import shade.distupgrade.com.glide.communications.IWSDLConstants;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.glide.util.XMLUtil;
import shade.distupgrade.org.apache.commons.httpclient.HttpStatus;
import shade.distupgrade.org.apache.commons.httpclient.UsernamePasswordCredentials;
import shade.distupgrade.org.apache.commons.httpclient.auth.AuthScope;
import shade.distupgrade.org.apache.commons.httpclient.methods.GetMethod;

/**
 * Gives the WSDL and the documents it imports by URL: a document added as text under its URL
 * (such as "db://wsdl"), or else one fetched over HTTP, with the basic-auth credentials when set.
 */
public class GlideWSDLLoader implements IWSDLConstants {

	private String fUrl;
	private String fUserName;
	private String fPassword;
	/**
	 * Holds both added documents and fetched ones, so a fetched document is not fetched again.
	 */
	private final Map<String, String> fDocuments = new LinkedHashMap<String, String>();

	public GlideWSDLLoader(String url) {
		fUrl = url;
	}

	public void setUrl(String url) {
		fUrl = url;
	}

	/**
	 * The WSDL's URL
	 */
	public String getUrl() {
		return fUrl;
	}

	public void setBasicAuth(String userName, String password) {
		fUserName = userName;
		fPassword = password;
	}

	public void addDocument(String url, String xml) {
		fDocuments.put(url, xml);
	}

	/**
	 * The text of the document at the URL, fetched once over HTTP unless it was added; null if it
	 * can't be had.
	 */
	public String getImportedDocument(String url) {
		String answer = fDocuments.get(url);
		if (answer == null && url != null && url.toLowerCase().startsWith("http")) {
			answer = fetch(url);
			// A failed fetch is not kept, so a later call tries again.
			if (answer != null)
				fDocuments.put(url, answer);
		}
		return answer;
	}

	private String fetch(String url) {
		HTTPClient client = new HTTPClient();
		if (fUserName != null)
			client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(fUserName, fPassword));

		GetMethod get = new GetMethod(url);
		try {
			int status = client.executeMethod(get);
			// Any status other than 200 counts as failure and gives null.
			if (status == HttpStatus.SC_OK)
				return get.getResponseBodyAsString();
			Log.warn("GlideWSDLLoader: " + url + " answered " + status);
		} catch (IOException e) {
			Log.warn("GlideWSDLLoader: " + url + ": " + e);
		} finally {
			// The connection is released on every path, the return included.
			get.releaseConnection();
		}
		return null;
	}

	/**
	 * The document at the URL, parsed namespace aware.
	 *
	 * @throws IOException if it can't be had or isn't XML
	 */
	Document getDocument(String url) throws IOException {
		Document answer = XMLUtil.parse(getImportedDocument(url), true);
		if (answer == null)
			throw new IOException("Cannot read WSDL document " + url);
		return answer;
	}

	/**
	 * The location as written when a document was added under it, else resolved against the URL
	 * of the document that names it.
	 */
	String resolve(String baseUrl, String location) {
		if (fDocuments.containsKey(location))
			return location;
		try {
			return new URI(baseUrl).resolve(new URI(location)).toString();
		} catch (URISyntaxException e) {
			return location;
		} catch (IllegalArgumentException e) {
			return location;
		}
	}

	/**
	 * The URLs of the documents that the WSDL imports or includes, directly or through another
	 * import: WSDL imports and schema imports and includes.
	 */
	public String[] listSchemaLocations() {
		Set<String> locations = new LinkedHashSet<String>();
		Set<String> read = new HashSet<String>();
		// The root is marked read first, so an import pointing back to it is listed but not walked
		// again.
		read.add(fUrl);
		listLocations(fUrl, locations, read);
		return locations.toArray(new String[0]);
	}

	private void listLocations(String url, Set<String> locations, Set<String> read) {
		Document d = XMLUtil.parse(getImportedDocument(url), true);
		// An unreadable document is skipped here, whereas getDocument throws.
		if (d == null)
			return;

		for (String attribute : new String[] { "location", "schemaLocation" }) {
			for (Element e : GlideWSDLInterfaceBuilder.elementsWithAttribute(d, attribute)) {
				String location = resolve(url, e.getAttribute(attribute));
				// Added before the read check, so a location reached twice is listed once, at its
				// first place.
				locations.add(location);
				if (read.add(location))
					listLocations(location, locations, read);
			}
		}
	}
}
