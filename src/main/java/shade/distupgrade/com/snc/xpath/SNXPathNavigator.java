package shade.distupgrade.com.snc.xpath;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

import shade.distupgrade.org.apache.axiom.om.OMDocument;
import shade.distupgrade.org.apache.axiom.om.OMFactory;
import shade.distupgrade.org.apache.axiom.om.OMXMLBuilderFactory;
import shade.distupgrade.org.apache.axiom.om.impl.dom.factory.OMDOMMetaFactory;
import shade.distupgrade.org.apache.axiom.om.xpath.DocumentNavigator;
import shade.distupgrade.org.jaxen.JaxenException;

/**
 * Makes axiom documents that are DOM documents as well, built from their stream as it is read, and
 * the XPaths that navigate them. Element names are matched by local name alone unless namespace
 * awareness is set.
 */
public class SNXPathNavigator extends DocumentNavigator {

	private static final long serialVersionUID = 1L;

	private final OMFactory fFactory;
	/**
	 * Starts false, so names match by local name until set.
	 */
	private boolean fNamespaceAware;

	public SNXPathNavigator() {
		// A DOM-backed factory, so its documents can be cast to Document below.
		fFactory = OMDOMMetaFactory.INSTANCE.getOMFactory();
	}

	/**
	 * A navigator that makes documents of the same kind as the given one.
	 */
	public SNXPathNavigator(OMDocument document) {
		// The casts in newDocument and getDocument need this factory to make DOM documents as
		// well.
		fFactory = document.getOMFactory();
	}

	public Document newDocument() {
		return (Document) fFactory.createOMDocument();
	}

	/**
	 * The document is built as it is navigated, so the stream must stay open until then.
	 */
	public Document getDocument(InputStream is) {
		return (Document) OMXMLBuilderFactory.createOMBuilder(fFactory, is).getDocument();
	}

	/**
	 * The file stays open while the document is built from it, until the document is closed.
	 */
	public Document getDocument(File file) {
		return (Document) OMXMLBuilderFactory.createOMBuilder(fFactory, new StreamSource(file)).getDocument();
	}

	/**
	 * The XPath shares this navigator, so setNamespaceAware on either one changes both.
	 */
	public SNXPath getXPath(String xpath) throws JaxenException {
		return new SNXPath(xpath, this);
	}

	public void setNamespaceAware(boolean namespaceAware) {
		fNamespaceAware = namespaceAware;
	}

	@Override
	public String getElementNamespaceUri(Object element) {
		// An empty URI makes every element look unqualified, so an unprefixed step matches it
		// whatever its namespace.
		return fNamespaceAware ? super.getElementNamespaceUri(element) : "";
	}
}
