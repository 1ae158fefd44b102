package shade.distupgrade.com.glide.util;

import java.io.File;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encapsulates a DOM based XML document. This is meant to be a slightly string based way of working with the DOM document
 * where tags, attributes and node values can simply
 * be copies.
 */

public interface IXMLDocument {

	public Element createElement(String tag, String value);

	public Element createCDATAElement(String tag, String value);

	public void newDocument(String root);

	public void setDocument(String xml);

	public Element createElement(String tag);

	public Comment createComment(String text);

	public void setCurrent(Element element);

	public Element getCurrentElement();

	public void pop();

	public Document getDocument();

	public Element getDocumentElement();

	public Element getElementByTagName(String tag);

	public String getElementValueByTagName(String tag);

	public String getChildTextByTagName(Element element, String tagName);

	public String toIndentedString();

	/**
	 * Redeclared here only to list it with the API; Object already supplies toString, so
	 * implementers aren't forced to override it.
	 */
	@Override
	public String toString();

	public void setAttribute(String name, String value);

	public void setText(Element e, String text);

	/**
	 * Has no modifier, but interface methods are public anyway.
	 */
	boolean parse(String xml);

	public void load(File file);

	public void writeFile(String fileName);

	public boolean isValid();

	public Node selectSingleNode(String path);

	public Node selectSingleNode(Node node, String path);

	public String selectSingleNodeText(String path);

	/**
	 * Turns namespace awareness on or off. Must be called before any document parsing.
	 */
	public void setNamespaceAware(boolean bool);
	
	/**
	 * @return True if you are NamespaceAware
	 */
	public boolean isNamespaceAware();
	
	public Node selectFirstNode(String path);

	public Node selectNextNode(Node node);
}
