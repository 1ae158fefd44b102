package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.File;

import javax.xml.transform.TransformerException;

import shade.distupgrade.org.apache.xpath.CachedXPathAPI;
import shade.distupgrade.org.apache.xpath.domapi.XPathStylesheetDOM3Exception;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * XMLDocument
 * 
 */
@GlideScriptable(name = "GlideXMLDocument")
public class XMLDocument implements IXMLDocument {

    /**
     * New, emtpy document
     */
    @GlideScriptable
    public XMLDocument() {
        // Starts with no root element; the first createElement call becomes the root and the
        // current element.
        fDocument = XMLUtil.newDocument();
    }
    
    /**
     * Use the passed in document
     * @param d
     */
    @GlideScriptable
    public XMLDocument(Document d) {
        // The passed document is kept as is; the current element stays null, so the next
        // createElement becomes the current element and is appended to it only if the document has
        // no root yet.
        fDocument = d;
    }
    
    /**
     * Create a new document with the specified root element
     * @param rootName
     */
    @GlideScriptable
    public XMLDocument(String rootName) {
        // Chaining to the no-arg constructor creates the empty document that createElement needs;
        // a nil name leaves it without a root.
        this();
        if (!StringUtil.nil(rootName))
            createElement(rootName);
    }
    
    /**
     * Load from a file
     * @param file
     */
    @GlideScriptable
    public XMLDocument(File file) {
        // The document is whatever XMLUtil.load returns; isValid reports whether that is non-null.
        load(file);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.glide.util.IXMLDocument#createElement(java.lang.String,
     * java.lang.String)
     */
    @GlideScriptable
    public Element createElement(String name, String value) {
        // The element is attached under the current element (or becomes the root) before its text
        // is added.
        Element e = createElement(name);
        if (value != null) {
            // Stripping is off unless setStripInvalidChars(true) was called, so by default the
            // value is written unchanged. A null value yields an element with no text node.
            if (fStripInvalidChars)
                value = XMLUtil.stripNonValidXMLCharacters(value);
            Text tn = fDocument.createTextNode(value);
            e.appendChild(tn);
        }

        return e;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#createCDATAElement(java.lang.String, java.lang.String)
     */
    public Element createCDATAElement(String name, String value) {
        // CDATA content is never stripped of invalid characters, unlike createElement(name,
        // value).
        Element e = createElement(name);
        if (value != null) 
            e.appendChild(fDocument.createCDATASection(value));
        
        return e;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#newDocument(java.lang.String)
     */
    public void newDocument(String name) {
        // The current element is reset, so the new element becomes this document's root.
        fDocument = XMLUtil.newDocument();
        fCurrentElement = null;
        createElement(name);
    }
    
    /**
     * Create an element, and add to current element
     * 
     * @param name
     * @return
     */
    @GlideScriptable
    public Element createElement(String name) {
        Element e = fDocument.createElement(name);
        // The first element created becomes both the current element and the document root; later
        // elements nest under the current element, which does not move to them.
        if (fCurrentElement != null)
            fCurrentElement.appendChild(e);
        else
            setCurrent(e);

        return e;
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#createComment(java.lang.String)
     */
    public Comment createComment(String msg) {
        Comment e = fDocument.createComment(msg);
        // With no current element the comment is created but attached nowhere.
        if (fCurrentElement != null)
            fCurrentElement.appendChild(e);
        return e;
    }

    /**
     * Set the current element
     * 
     * @param e
     */

    @GlideScriptable
    public void setCurrent(Element e) {
        // A null element is ignored, keeping the previous current element.
        if (e == null)
            return;

        fCurrentElement = e;
        // Only the first element set ever becomes the root; later ones just move the insertion
        // point.
        if (fDocument.getDocumentElement() == null)
            fDocument.appendChild(e);        
    }

    /**
     * Pops up one level
     */
    @GlideScriptable
    public void pop() {
        // Fails with a NullPointerException if no current element is set. Popping from the root
        // gives a Document parent, and the cast to Element throws.
        fCurrentElement = (Element) fCurrentElement.getParentNode();
    }

    /**
     * Returns a nicely indented string equivalent
     * 
     * @return
     */
    @GlideScriptable
    public String toIndentedString() {
        return XMLUtil.toIndentedString(fDocument);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#toString()
     */
    @GlideScriptable
    public String toString() {
        return XMLUtil.toString(fDocument);
    }

    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setNamespaceAware(boolean)
     */
    @GlideScriptable
    public void setNamespaceAware(boolean nsAware) {
    	fNamespaceAware = nsAware;
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#isNamespaceAware()
     */
    public boolean isNamespaceAware() {
        return fNamespaceAware;
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setAttribute(java.lang.String, java.lang.String)
     */
    @GlideScriptable
    public void setAttribute(String name, String value) {
        // Fails with a NullPointerException if no current element has been set yet.
        if (fStripInvalidChars)
            value = XMLUtil.stripNonValidXMLCharacters(value);
        fCurrentElement.setAttribute(name, value);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setText(shade.distupgrade.org.w3c.dom.Element, java.lang.String)
     */
    public void setText(Element e, String text) {
        XMLUtil.setText(e, text);
    }

    /**
     * Set the underlying document
     * @param document
     */
    @GlideScriptable
    public void setDocument(Document document) {
        fDocument = document;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setDocument(java.lang.String)
     */
    @GlideScriptable
    public void setDocument(String document) {
        // The namespace flag must be set before this call to affect parsing.
        fDocument = XMLUtil.parse(document, fNamespaceAware);
    }

    /**
     * Parse this XML string into a document ready to add elements to
     * 
     * @param xml
     * @return false if XML parse fails
     */
    @GlideScriptable
    public boolean parse(String xml) {
    	// A nil string yields a fresh empty document, so parse returns true even with no content.
    	if (!StringUtil.nil(xml))
            fDocument = XMLUtil.parse(xml, fNamespaceAware);
        else
            fDocument = XMLUtil.newDocument();
        return isValid();
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#load(java.io.File)
     */
    public void load(File f) {
        fDocument = XMLUtil.load(f);
    }

    /**
     * Is this a valid XML document?
     * 
     * @return true/false
     */
    @GlideScriptable
    public boolean isValid() {
        return (fDocument != null);
    }

    /**
     * Select a list of nodes using the given xpath expression. Returns null if
     * there is no document or the xpath cannot be evaluated.
     * 
     * @param xpath
     * @return NodeSet
     */
    @GlideScriptable
    public NodeList selectNodes(String xpath) {
        // Returns null both here and when the expression fails, so callers cannot tell the two
        // cases apart.
        if (!isValid()) {
            Log.warn("selectNodes called with null document");
            return null;
        }
        
        NodeList answer = null;
        try {
            answer = getXPathAPI().selectNodeList(fDocument, xpath);
        }
        catch (TransformerException e) {
        	Log.error(e);
        }
        return answer;
    }
    
    /**
     * Returns null for a missing document, no match, or a failed expression. A DOM3 XPath error is
     * logged as a warning, other transform errors as errors.
     */
    @GlideScriptable
    public Node selectSingleNode(String xpath){
        if (!isValid()) {
            Log.warn("selectSingleNode called with null document");
            return null;
        }
        
        Node answer = null;
        try {
            answer = getXPathAPI().selectSingleNode(fDocument, xpath);
        }
        catch (XPathStylesheetDOM3Exception e) {
        	Log.warn("XMLDocument.selectSingleNode", e);
        } catch (TransformerException e) {
            Log.error(e);
		} 
        return answer;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#selectSingleNode(shade.distupgrade.org.w3c.dom.Node, java.lang.String)
     */
    @GlideScriptable
    public Node selectSingleNode(Node currentNode, String xpath){
        
        // Unlike the single-argument form, this does not check for a document; a null node goes
        // straight to the XPath API.
        Node answer = null;
        try {
            answer = getXPathAPI().selectSingleNode(currentNode, xpath);
        }
        catch (TransformerException e) {
        	Log.error(e);
        }
        return answer;
    }

    /**
     * One CachedXPathAPI is created lazily and reused by every select call on this instance.
     */
    private CachedXPathAPI getXPathAPI() {
        if (fXP == null)
            fXP = new CachedXPathAPI();
        return fXP;
    }

    /**
     * @param xpath
     * @return
     */
    @GlideScriptable
    public String selectSingleNodeText(String xpath) {
        // Returns null with no document or no match; otherwise returns all text beneath the
        // matched node.
        if (!isValid()) {
            Log.warn("selectSingleNodeText called with null document");
            return null;
        }

        Node node = selectSingleNode(xpath);

        if (node == null)
            return null;

        return XMLUtil.getAllText(node);
    }

    /**
     * Import the passed in element into this XML document
     * @param e
     * @return
     */
    public Element importElement(Element e) {
    	// The copy is deep and belongs to this document, but it is not attached anywhere.
    	return (Element)fDocument.importNode(e, true);
    }
    
    /**
     * Import the passed in element into this XML document and make it a child of an existing
     * parent node that lives in this document
     * @param e
     * @return
     */
    @GlideScriptable
    public Element importElementToParent(Element e, Element parent) {
    	// The parent must belong to this document, or appendChild fails.
    	Element newEl = (Element)fDocument.importNode(e, true);
    	parent.appendChild(newEl);
        return newEl;
    	
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getDocument()
     */
    @GlideScriptable
    public Document getDocument() {
        return fDocument;
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getDocumentElement()
     */
    @GlideScriptable
    public Element getDocumentElement() {
    	return fDocument.getDocumentElement();
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#writeFile(java.lang.String)
     */
    public void writeFile(String file) {
        XMLUtil.writeFile(fDocument, file);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getChildTextByTagName(shade.distupgrade.org.w3c.dom.Element, java.lang.String)
     */
    @GlideScriptable
    public String getChildTextByTagName(Element parent, String tagName) {
        return XMLUtil.getChildTextByTagName(parent, tagName);
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getElementByTagName(java.lang.String)
     */
    @GlideScriptable
    public Element getElementByTagName(String tagName) {
        return XMLUtil.getElementByTagName(fDocument, tagName);
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getElementValueByTagName(java.lang.String)
     */
    @GlideScriptable
    public String getElementValueByTagName(String tagName) {
        return XMLUtil.getElementValueByTagName(fDocument, tagName);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#selectFirstNode(java.lang.String)
     */
    public Node selectFirstNode(String xpath) {
    	// Starts a new iteration and replaces any earlier one. Item 0 of an empty list is null.
    	fNodeList = XMLUtil.selectNodes(getDocument(), xpath);
        fCurrentItem = 1; // item 0 is returned here, iteration continues from 1
        return fNodeList.item(0);
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#selectNextNode(shade.distupgrade.org.w3c.dom.Node)
     */
    public Node selectNextNode(Node prev) {
        // Return the next item unless we've run past the end of the list
        if (fCurrentItem < fNodeList.getLength())
            return fNodeList.item(fCurrentItem++); 
        
        // selectNextNode ignores prev; position comes only from fCurrentItem, so selectFirstNode
        // must be called first, or the null fNodeList throws.
        return null;
    }

	/* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getCurrentElement()
     */
    public Element getCurrentElement() {
		return fCurrentElement;
	}
    
    /**
     * @param b
     */
    public void setStripInvalidChars(boolean b) {
        fStripInvalidChars = b;
    }
    
    /**
     * Package-private so subclasses in this package can read it; it is false by default.
     */
    boolean fStripInvalidChars;
    protected Document fDocument;
    private Element fCurrentElement;
    private CachedXPathAPI fXP;
    private boolean fNamespaceAware;
    private NodeList fNodeList;
    private int fCurrentItem;
}
