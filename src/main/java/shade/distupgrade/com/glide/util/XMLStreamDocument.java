package shade.distupgrade.com.glide.util;

import java.io.File;
import java.io.InputStream;

import shade.distupgrade.com.snc.xpath.SNXPath;
import shade.distupgrade.com.snc.xpath.SNXPathNavigator;
import shade.distupgrade.org.apache.axiom.om.OMDocument;
import shade.distupgrade.org.apache.axiom.om.OMElement;
import shade.distupgrade.org.apache.axiom.om.OMNode;
import shade.distupgrade.org.jaxen.UnresolvableException;
import shade.distupgrade.org.jaxen.saxpath.SAXPathException;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLStreamDocument implements IXMLDocument {
    /**
     * New, emtpy document
     */
    public XMLStreamDocument() {
        // Uses the navigator built at field initialization; this constructor creates an empty
        // document with no root.
        fDocument = fNavigator.newDocument();
    }

    /**
     * Create a new document with the specified root element
     * @param rootName
     */
    public XMLStreamDocument(String rootName) {
        this();
        if (!StringUtil.nil(rootName))
            createElement(rootName);
    }
    
    /**
     * Load from a file
     * @param file
     */
    public XMLStreamDocument(File file) {
        // The file constructor does not throw on a bad file; the load failure is logged and
        // fDocument stays null.
        load(file);
    }

    /**
     * Load from an input stream
     * @param is
     */
    public XMLStreamDocument(InputStream is) {
        try {
            // Unlike the file constructor, a bad stream throws IllegalArgumentException after the
            // warning is logged.
            fDocument = fNavigator.getDocument(is);
        } catch (Exception e) {
            Log.warn(e);
            throw new IllegalArgumentException("Invalid stream passed to XMLStreamDocument constructor");
        }    
    }

    /**
     * Force close the OMDocument stream so the backing file resource is
     * released.
     */
    public void close() {
        // Assumes the document is an OMDocument; any other type fails the cast.
        if (fDocument != null)
            ((OMDocument)fDocument).close(false);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.glide.util.IXMLDocument#createElement(java.lang.String,
     * java.lang.String)
     */
    public Element createElement(String name, String value) {
        Element e = createElement(name);
        if (value != null) {
            // Invalid characters are always removed here, with no toggle as in XMLDocument.
            value = XMLUtil.removeInvalidChars(value);
            Text tn = fDocument.createTextNode(value);
            e.appendChild(tn);
        }
        return e;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#createCDATAElement(java.lang.String, java.lang.String)
     */
    public Element createCDATAElement(String name, String value) {
        Element e = createElement(name);
        if (value != null) 
            e.appendChild(fDocument.createCDATASection(value));
        
        return e;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#newDocument(java.lang.String)
     */
    public void newDocument(String name) {
        fDocument = fNavigator.newDocument();
        fCurrentElement = null; // the new element becomes this document's root
        createElement(name);
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setDocument(java.lang.String)
     */
    public void setDocument(String document) {
        // A parse failure leaves a null document and is not reported.
        parse(document);
    }

    /**
     * Create an element, and add to current element
     * 
     * @param name
     * @return
     */
    public Element createElement(String name) {
        Element e = fDocument.createElement(name);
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
        if (fCurrentElement != null)
            fCurrentElement.appendChild(e);
        return e;
    }

    /**
     * Set the current element
     * 
     * @param e
     */

    public void setCurrent(Element e) {
        if (e == null)
            return;

        fCurrentElement = e;
        // The first element set becomes the root of a document that has none.
        if (fDocument.getDocumentElement() == null)
            fDocument.appendChild(e);        
    }

    /**
     * Pops up one level
     */
    public void pop() {
        // Fails if no current element is set, or if the parent is not an Element.
        fCurrentElement = (Element) fCurrentElement.getParentNode();
    }

    /**
     * Returns a nicely indented string equivalent
     * 
     * @return
     */
    public String toIndentedString() {
        return XMLUtil.toIndentedString(fDocument);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#toString()
     */
    public String toString() {
        return XMLUtil.toString(fDocument);
    }

    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setAttribute(java.lang.String, java.lang.String)
     */
    public void setAttribute(String name, String value) {
        value = XMLUtil.removeInvalidChars(value);
        fCurrentElement.setAttribute(name, value);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setText(shade.distupgrade.org.w3c.dom.Element, java.lang.String)
     */
    public void setText(Element e, String text) {
        // Only OMElement is handled; any other element type is left unchanged with no error.
        if (e instanceof OMElement)
            ((OMElement)e).setText(text);
    }

    /**
     * Parse an XML string into a document using the SNXPath navigator
     * 
     * @param xml
     * @return
     */
    private Document parseString(String xml) {
        try {
            // If parsing fails, null is returned, so parse reports the failure.
            fDocument = fNavigator.getDocument(StringInputStream.get(xml));
        } catch (Exception e) {
            Log.warn(e);
            return null;
        }
        return fDocument;
    }

    /**
     * Parse this XML string into a document ready to add elements to
     * 
     * @param xml
     * @return false if XML parse fails
     */
    public boolean parse(String xml) {
        if (!StringUtil.nil(xml))
			fDocument = parseString(xml);
        else
            fDocument = fNavigator.newDocument();
        return isValid();
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#load(java.io.File)
     */
    public void load(File f) {
        try {
            fDocument = fNavigator.getDocument(f);
        }
        catch (Exception e) {
            Log.warn(e);
        }
    }

    /**
     * Is this a valid XML document?
     * 
     * @return true/false
     */
    public boolean isValid() {
        // We need to have an actual document and the document needs to have
        // a root element or we should consider this document isn't valid
        return (fDocument != null && getDocumentElement() != null);
    }

    /*
     * Build or reuse the SNXPath instance for the given expression.
     */
    private void getSNXPath(String xpath) {
        try {
            // The navigator is created at field initialization, so this branch runs only if it was
            // cleared.
            if (fNavigator == null)
                fNavigator = new SNXPathNavigator((OMDocument)fDocument);

            // Recompiles only when the expression changes; the compiled XPath keeps the cursor
            // that selectNextNode continues from.
            if (fSNXPath == null || !xpath.equals(fXPathExpr)) {
                fSNXPath = fNavigator.getXPath(xpath);
                fXPathExpr = xpath;
            }
            
            // Applies the current discard setting even when the compiled XPath is reused.
            fSNXPath.setDiscard(fXPathDiscard);
        }
        catch (Exception e) {
            Log.error(e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#selectFirstNode(java.lang.String)
     */
    public Node selectFirstNode(String xpath) {
        return selectFirstNode(fDocument, xpath);
    }

    public Node selectFirstNode(Node fromNode, String xpath) {
        if (!isValid()) {
            Log.warn("selectFirstNode called with null document");
            return null;
        }
        
        Node answer = null;
        try {
            // Iteration state is held per instance, so a second selectFirstNode restarts it, even
            // for a different node.
            getSNXPath(xpath);
            fSNXPath.setNamespaceAware(fNamespaceAware);
            
            return (Node)fSNXPath.selectFirstNode(fromNode);
        }
        catch (Exception e) {
            Log.error(e);
        }
        
        return answer;
    }
    
    public Node selectNextNode() {
        return selectNextNode(null);
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#selectNextNode(shade.distupgrade.org.w3c.dom.Node)
     */
    public Node selectNextNode(Node prev) {
        if (!isValid()) {
            Log.warn("selectNextNode called with null document");
            return null;
        }
        
        if (fSNXPath == null) {
            Log.warn("selectNextNode called with no prior call to selectFirstNode");
            return null;
        }
        
        Node answer = null;
        try {
            // prev is discarded only after the next node is read, so the stream can move past it.
            answer = (Node)fSNXPath.selectNextNode();
            if (prev != null)
                releaseNode(prev);            
        }
        catch (SAXPathException e) {
            Log.error(e);
        }
                
        return answer;
    }
    
    /**
     * Only OMNode instances are discarded; other nodes are ignored.
     */
    public void releaseNode(Node n) {
        if (n instanceof OMNode) {
        	((OMNode)n).discard();
        }
    }
    
    public String selectSingleNodeText(String xpath) {
        Node node = selectSingleNode(xpath);
        return (node instanceof OMElement) ? ((OMElement)node).getText() : null;
    }
    
    public Node selectSingleNode(String xpath) {
        return selectSingleNode(fDocument, xpath);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#selectSingleNode(shade.distupgrade.org.w3c.dom.Node, java.lang.String)
     */
    public Node selectSingleNode(Node fromNode, String xpath) {
        Node answer = null;
        if (!isValid()) {
            Log.warn("selectSingleNode called with null document");
            return null;
        }
        
        try {
            // A fresh SNXPath is built each time, so a single select leaves the selectFirstNode
            // iteration alone.
            SNXPath gxp = new SNXPath(xpath);
            boolean discard = getDiscard();
            // keep nodes while selecting, then restore the previous discard setting
            setDiscard(false);
            answer = (Node) gxp.selectSingleNode(fromNode);
            setDiscard(discard);
        }
        catch (UnresolvableException e) {
            Log.warn(e);
        }
        catch (SAXPathException e) {
            Log.error(e);
        }
        
        return answer;
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getDocument()
     */
    public Document getDocument() {
        return fDocument;
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getDocumentElement()
     */
    public Element getDocumentElement() {
        // The root is cached until fDocument is replaced.
        if (fDocumentElement == null || fDocumentElement.getOwnerDocument() != fDocument) {
            fDocumentElement = null;
            try {
                fDocumentElement = fDocument.getDocumentElement();
            }
            catch (Exception e) {
                Log.error(e);
            }
        }
        
        return fDocumentElement;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#writeFile(java.lang.String)
     */
    public void writeFile(String file) {
        XMLUtil.writeFile(fDocument, file);
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getElementByTagName(java.lang.String)
     */
    public Element getElementByTagName(String tagName) {
        // Searches the whole document for the first element with this name.
        tagName = "//" + tagName;
        return (Element) selectSingleNode(tagName);        
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getElementValueByTagName(java.lang.String)
     */
    public String getElementValueByTagName(String tagName) {
        Element e = getElementByTagName(tagName);
        return (e instanceof OMElement) ? ((OMElement)e).getText() : null;
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getChildTextByTagName(shade.distupgrade.org.w3c.dom.Element, java.lang.String)
     */
    public String getChildTextByTagName(Element parent, String tagName) {
        // tagName is taken as an XPath relative to parent.
        Element e = (Element) selectSingleNode(parent, tagName);
        return (e instanceof OMElement) ? ((OMElement)e).getText() : null;
    }
    
	/* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getCurrentElement()
     */
    public Element getCurrentElement() {
		return fCurrentElement;
	}
    

    /**
     * @param discard
     */
    public void setDiscard(boolean discard) {
        fXPathDiscard = discard;
        if (fSNXPath != null)
            fSNXPath.setDiscard(discard);
    }
    
    /**
     * @return this.fXPathDiscard
     */
    public boolean getDiscard() {
        return fXPathDiscard;
    }
    
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#setNamespaceAware(boolean)
     */
    public void setNamespaceAware(boolean nsAware) {
    	// The argument is ignored; the flag is always set to true.
    	fNamespaceAware = true; // don't take, always ns aware!
    }
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#isNamespaceAware()
     */
    public boolean isNamespaceAware() {
        return fNamespaceAware;
    }
    
    protected Document fDocument;
    private Element fCurrentElement;
    private Element fDocumentElement;
    /**
     * Created here so the constructors can build documents before any XPath call.
     */
    private SNXPathNavigator fNavigator = new SNXPathNavigator();
    private SNXPath fSNXPath;
    private String fXPathExpr;
    private boolean fXPathDiscard;
    private boolean fNamespaceAware;
}
