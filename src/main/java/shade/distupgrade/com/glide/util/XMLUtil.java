package shade.distupgrade.com.glide.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import shade.distupgrade.org.apache.xerces.util.XMLChar;

/**
 * Static helpers for DOM documents: parsing, creating, writing, searching by tag name or XPath.
 * A document that can't be parsed or read is logged and answered with null.
 *
 * @see XMLUtilTransform
 * @see XPathUtil
 */
public class XMLUtil {

	/**
	 * New, empty document
	 */
	public static Document newDocument() {
		return newDocumentBuilder(false).newDocument();
	}

	/**
	 * New document with a root element of the given name
	 */
	public static Document newDocument(String rootName) {
		Document d = newDocument();
		d.appendChild(d.createElement(rootName));
		return d;
	}

	public static Document parse(String xml) {
		return parse(xml, false);
	}

	/**
	 * @return the document, or null if xml is not well formed
	 */
	public static Document parse(String xml, boolean namespaceAware) {
		// A null string gives null without a warning; only a failed parse is logged.
		if (xml == null)
			return null;

		try {
			return newDocumentBuilder(namespaceAware).parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.warn("XMLUtil.parse: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the document in the file, or null if it can't be read or parsed
	 */
	public static Document load(File f) {
		try {
			return newDocumentBuilder(false).parse(f);
		} catch (Exception e) {
			Log.warn("XMLUtil.load: " + f + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * A new factory and builder on each call, so no builder is ever shared between callers.
	 */
	private static DocumentBuilder newDocumentBuilder(boolean namespaceAware) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// parse errors are thrown, not printed
			builder.setErrorHandler(null);
			return builder;
		} catch (ParserConfigurationException e) {
			// Thrown unchecked: parse and load catch it with the rest and answer null, newDocument
			// passes it on.
			throw new IllegalStateException(e);
		}
	}

	public static String toString(Node node) {
		// The XML declaration is written unless asked to leave it out.
		return toString(node, false);
	}

	public static String toString(Node node, boolean omitXMLDeclaration) {
		return serialize(node, false, omitXMLDeclaration);
	}

	public static String toIndentedString(Node node) {
		return serialize(node, true, false);
	}

	private static String serialize(Node node, boolean indent, boolean omitXMLDeclaration) {
		if (node == null)
			return null;

		// Null for a null node and for any failure, which is logged.
		try {
			Transformer transformer = XMLUtilTransform.getTransformerFactory().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
			if (indent) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// Two spaces per level, under the Apache serializer's own key; INDENT alone sets
				// no width.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			Log.error(e);
			return null;
		}
	}

	public static void writeStream(Document d, OutputStream stream) {
		new XMLUtilTransform(d).write(stream);
	}

	public static void writeFile(Document d, String file) {
		OutputStream stream = null;
		// A file that can't be opened is logged, not thrown, and the stream is closed in any case.
		try {
			stream = new FileOutputStream(file);
			writeStream(d, stream);
		} catch (IOException e) {
			Log.error("XMLUtil.writeFile: " + file, e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	public static NodeList selectNodes(Node node, String xpath) {
		return XPathUtil.selectNodes(node, xpath);
	}

	public static Node selectSingleNode(Node node, String xpath) {
		return XPathUtil.selectSingleNode(node, xpath);
	}

	public static boolean isValidName(String name) {
		return XPathUtil.isValidName(name);
	}

	public static String cleanElementName(String name) {
		return XPathUtil.cleanElementName(name);
	}

	/**
	 * True if the markup is well formed once wrapped in one root element.
	 */
	public static boolean isValidHTML(String html) {
		// The wrapper lets bare text and several top-level elements pass, but HTML-only forms
		// fail: "a<b>c</b>" passes, "<br>" and "&nbsp;" don't.
		return parse("<html>" + html + "</html>") != null;
	}

	/**
	 * All the text beneath the node
	 */
	public static String getAllText(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * Replaces the element's children with one text node.
	 */
	public static void setText(Element e, String text) {
		e.setTextContent(text);
	}

	public static Element createTextElement(Document d, String name, String value) {
		Element e = d.createElement(name);
		// A null value gives an element with no children; "" gives one empty text node.
		if (value != null)
			e.appendChild(d.createTextNode(value));
		return e;
	}

	/**
	 * An element with the tag name itself, else the first one at any depth below node, or null.
	 */
	public static Element getElementByTagName(Node node, String tagName) {
		// node must be a Document or an Element, or the cast below fails. Names are compared as
		// qualified tag names.
		if (node instanceof Element && tagName.equals(((Element) node).getTagName()))
			return (Element) node;

		NodeList nl = node instanceof Document ? ((Document) node).getElementsByTagName(tagName)
				: ((Element) node).getElementsByTagName(tagName);
		// Matches come in document order, so this is the first in a depth-first walk; item(0) is
		// null when none match.
		return (Element) nl.item(0);
	}

	public static String getElementValueByTagName(Document d, String tagName) {
		return getAllText(getElementByTagName(d, tagName));
	}

	/**
	 * The first child element of parent with the tag name, or null.
	 */
	public static Node getChildByTagName(Element parent, String tagName) {
		ArrayList<Node> children = getChildrenByTagName(parent, tagName);
		return children.isEmpty() ? null : children.get(0);
	}

	public static ArrayList<Node> getChildrenByTagName(Element parent, String tagName) {
		ArrayList<Node> answer = new ArrayList<Node>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Direct children only; text, comments and deeper elements are passed over, and order
			// is kept.
			if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName()))
				answer.add(n);
		}
		return answer;
	}

	public static String getChildTextByTagName(Element parent, String tagName) {
		return getAllText(getChildByTagName(parent, tagName));
	}

	/**
	 * The string without the characters that XML 1.0 can't hold.
	 */
	public static String stripNonValidXMLCharacters(String s) {
		if (s == null)
			return null;

		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			// A surrogate pair comes back as one code point; a lone surrogate comes back as itself
			// and is dropped as invalid.
			int c = s.codePointAt(i);
			if (XMLChar.isValid(c))
				sb.appendCodePoint(c);
			// Steps over the low half of a pair just read, so an emoji stays as both its chars.
			if (Character.isSupplementaryCodePoint(c))
				i++;
		}
		return sb.toString();
	}

	public static String removeInvalidChars(String s) {
		return stripNonValidXMLCharacters(s);
	}
}
