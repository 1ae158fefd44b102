package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import shade.distupgrade.org.mozilla.javascript.GlideInvocationHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Text;

@GlideScriptable(name = "GlideDocument")
public class GlideDocument implements GlideInvocationHandler, ICharsetConstants {
	
	private Document fDocument;
	
	/**
	 * This constructs a new content document
	 * @param d the document that will be proxied.
	 */
	public GlideDocument(Document d) {
		super();
		fDocument = d;
	}
		
	
	/**
	 * Handles createTextNode itself and delegates all other calls to the document.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		//text nodes are created with invalid characters removed
		if ( "createTextNode".equals(name) ) {
			String text = null;
			// A null argument gives a null string, which goes to removeInvalidChars as is.
			if (args != null && args[0] != null) {
				text = args[0].toString();
			}
			return createTextNode(text);
		} 
		//otherwise we pass it on to the delegated Document, logging any failure.
		else {
			try {
				return method.invoke(fDocument, args);
			} catch (Throwable t) {
				String msg = method.getName() + " - " + t.getMessage();
				Log.error(msg, t);
				return null;
			}
		}
	}

	
	/**
	 * @see org.w3c.dom.Document#createTextNode(java.lang.String)
	 */
	public Text createTextNode(String data) {
		
		return fDocument.createTextNode(XMLUtil.removeInvalidChars(data));
	}
	/**
	 * Creates a proxy around the input document.
	 * @param doc the DOM to proxy
	 * @return A proxied document with all operations delegated.
	 */
	public static Document getDocument(Document doc) {
		GlideDocument gd = new GlideDocument(doc);
		Class[] proxyInterfaces = new Class[] { Document.class };
		// Only the Document interface is proxied, so the proxy cannot be cast to other interfaces
		// of the document.
		return (Document) Proxy.newProxyInstance( Document.class.getClassLoader() , proxyInterfaces, gd);
	}
	
	public Class<?> getProxiedClass ( Method m ) {
		return Document.class;
	}
}
