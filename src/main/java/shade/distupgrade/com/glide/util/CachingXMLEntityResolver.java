package shade.distupgrade.com.glide.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides a DTD resolver that looks first at DTDs which have been embedded into the
 * glide delivery and cached by public id. That way, if no network is available,
 * the resolution of these DTDs can still be performed. Entities without a public id
 * or with a file: system id are denied; otherwise the provided system url is used.
 */
class CachingXMLEntityResolver implements EntityResolver {

	private static GlideProperty fDebug = new GlideProperty("glide.xmlutil.caching_entity_resolver.debug", false);

	/**
	 * Shared by all instances and filled once in the static block; lookups after that only read
	 * it.
	 */
	private static Map fDTDBytesCache = new HashMap(); 

	private static final String fResourceBasePath = "shade/distupgrade/com/glide/util/dtd/";
	private static HashMap fEntityMap = new HashMap();
	
	static {
		fEntityMap.put("-//W3C//DTD XHTML 1.0 Transitional//EN", fResourceBasePath + "xhtml1-transitional.dtd");
		fEntityMap.put("-//W3C//ENTITIES Latin 1 for XHTML//EN", fResourceBasePath + "xhtml-lat1.ent");
		fEntityMap.put("-//W3C//ENTITIES Special for XHTML//EN", fResourceBasePath + "xhtml-special.ent");
		fEntityMap.put("-//W3C//ENTITIES Symbols for XHTML//EN", fResourceBasePath + "xhtml-symbol.ent");
		fEntityMap.put("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN", fResourceBasePath + "web-app_2_3.dtd");

		Iterator i = fEntityMap.keySet().iterator();
		while(i.hasNext()) {
			String key = (String) i.next();
			String resource = (String) fEntityMap.get(key);
			try {
				// Each resource is loaded separately so one unreadable file is logged without
				// stopping the others.
				loadResourceIntoCache(key, resource);
			} catch (IOException e) {
				Log.error(e);
			}
		}

	}

	private static final void loadResourceIntoCache(String publicId, String resource) throws IOException {
		// The context class loader of the thread that first touches this class decides which
		// resources are found.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream(resource);
		// A missing resource simply leaves that public id uncached; it then resolves through deny
		// or the system id.
		if (inputStream == null) {
			Log.warn("CachingXMLEntityResolver DTD entity not found in classpath:" + publicId);
			return;
		}
		byte[] bytes = getBytes(inputStream);
		fDTDBytesCache.put(publicId, bytes);
	}

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		
		// The lookup happens before deny, so a cached public id resolves even when its system id
		// is a file: URL.
		byte[] cachedBytes = (byte[]) fDTDBytesCache.get(publicId);
		if (cachedBytes != null) {
			// use key DTD resources that are cached from the classpath.
			debug("CachingXMLEntityResolver resolving entity from static cache", publicId, systemId);
			// A fresh stream over the shared bytes is created on each call, so one parse cannot
			// use up another's copy.
			return new InputSource(new ByteArrayInputStream(cachedBytes));
		} else if (deny(publicId, systemId)) {
			// return something that is not null so the parser does not resolve it itself
			debug("CachingXMLEntityResolver denying entity", publicId, systemId);
			// Returning null would let the parser fetch the entity itself; empty content stops
			// that.
			return new InputSource(new StringReader(""));
		} else {
			//pass to parser to resolve via system id
			return new InputSource(systemId);
		}
	}

	private boolean deny(String publicId, String systemId) {
		// systemId must not be null here or this throws; the file: test runs before the null
		// public id test.
		if (systemId.trim().toLowerCase().startsWith("file:")) {
			return true;
		}
		if (publicId == null) {
			return true;
		}
		return false;
	}

	private static byte[] getBytes(InputStream is) throws IOException {
		byte buffer[] = new byte[8192];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		int n;
		while ((n = is.read(buffer, 0, buffer.length)) != -1) {
			baos.write(buffer, 0, n);
		}
		return baos.toByteArray();
	}

	private void debug(String message, String publicId, String systemId) {
		if (fDebug.isTrue()) {
			Log.info(message + " \"" + publicId + "\" \"" + systemId + "\"");
		}
	}

}
