package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A set of name/value parameters backed by a parameters XML document
 */
@GlideScriptable(name="GlideXMLParameters")
public class XMLParameters extends XMLDocument implements IConstants {
    
    /**
     * Easy constructor for empty set of parameters
     */
	@GlideScriptable
    public XMLParameters() {       
    }
    
    /**
     * Will return an empty set of parameters if you throw in a null one...
     * 
     * @param xml
     */
	@GlideScriptable
    public XMLParameters(String xml) {
    	// if no parms specified, return an empty set
    	if (StringUtil.nil(xml))
    		return;
    	
        load(xml);
    }
    
    /**
     * @param m
     */
    public XMLParameters(Map m) {
    	// The map is only copied in; the dirty flag makes the next document access rebuild the XML
    	// from it.
    	fParameters.putAll(m);
    	fDirty = true;
    }

    public XMLParameters(Document document) {
    	// The parameters are read eagerly from the given document into the map.
    	fDocument = document;
    	loadNodes();
    }

    /**
     * Check to see if a parameter is defined.
     * 
     * @param name
     * @return
     */
    @GlideScriptable
    public boolean containsKey(String name) {
        // Reads the map directly, without populating it from the document first.
        return fParameters.containsKey(name);
    }
    
    public HashMap getParameters() {
    	populateParameters();
    	return fParameters;
    }
    
    private void populateParameters() {
    	// A non-empty map is never re-read from the document, so the map wins once it holds
    	// anything.
    	if (!fParameters.isEmpty())
    		return;
    	
        NodeList nl = selectNodes(PARAMETER_XPATH);
        
        if (nl != null && nl.getLength() != 0) // no parameters specified leaves the set empty
            for (int i = 0; i < nl.getLength(); i++) {
               Node node = nl.item(i);
               NamedNodeMap attr = node.getAttributes();
               // Every parameter node must have a name attribute, or this throws a
               // NullPointerException.
               String name = attr.getNamedItem("name").getNodeValue();
               Node valueNode = attr.getNamedItem("value");
               String value = "";
               // With no value attribute, only the first child is wrapped in an element named
               // after the parameter and serialized as the value.
               if ( valueNode == null && node.hasChildNodes()  ) {
                  XMLDocument doc = new XMLDocument(name);
            	  doc.importElementToParent((Element)node.getFirstChild(), doc.getDocumentElement());
            	  value = XMLUtil.toString(doc.getDocument());
                }
               	else if (valueNode != null) {
               		value = valueNode.getNodeValue();
               	}
                fParameters.put(name,value);
            } 
    }

    /**
     * Get a parameter by name
     * 
     * @param name
     * @return String or null if not there
     */
    @GlideScriptable
    public String get(String name) {
    	populateParameters();
        return (String) fParameters.get(name);
    }

    /**
     * Get a parameter value as an int, zero is undefined or not numeric
     * 
     * @param name
     * @return
     */
    public int getIntValue(String name) {
    	// Goes through get, so the map is populated first.
    	return StringUtil.parseInt(get(name));
    }

    /**
     * Store a parameter
     * 
     * @param name -
     *            the parameter name
     * @param value -
     *            the parameter value
     */
    @GlideScriptable
    public void put(String name, String value) {
        fParameters.put(name, value);
        fDirty = true;
    }

    /**
     * Combine two sets of parameters. Values from the passed in parameters
     * override values of the same name in this set.
     * 
     * @param params
     * @return
     */
    public XMLParameters combine(XMLParameters params) {
    	// The copy is built from the raw map without populating it, so parameters still held only
    	// in the document are left out.
    	XMLParameters combined = new XMLParameters(fParameters);	
        
        
        if (params != null && !params.fParameters.isEmpty())
        	combined.fParameters.putAll(params.fParameters);
        
        
        return combined;
    }

    private boolean load(String xml) {
        if (!parse(xml))
            return false;

        loadNodes();
        
        return true;
    }
    
    private void loadNodes() {
    	NodeList nl = selectNodes(PARAMETER_XPATH);
    	
        if (nl == null)
            return;
        
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String name = e.getAttribute("name");
            String value = e.getAttribute("value");
            // An empty value attribute with children means the value is XML: every child is copied
            // under a root named after the parameter and serialized.
            if (StringUtil.nil(value) && e.hasChildNodes()){
            	Document d = XMLUtil.newDocument();
            	Element root = d.createElement(name);
            	d.appendChild(root);
            	NodeList nl2 = e.getChildNodes();
        		for( int j = 0; j < nl2.getLength(); j++){
        			Node nchild = d.importNode(nl2.item(j), true);
        			root.appendChild(nchild);
        		}
            	value = XMLUtil.toString(d);
            }
            fParameters.put(name, value);
        }
    }

    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#toString()
     */
    public String toString() {
    	populateParameters();
        // The document is rebuilt from the map only when dirty; otherwise the parsed document is
        // printed as it was.
        createDocument();
        return XMLUtil.toIndentedString(fDocument);

    }

    private void createDocument() {
        
        if (!fDirty)
            return;
        
        // newDocument makes the parameters element the current element, so each createElement
        // below becomes its child.
        newDocument(PARAMETERS);
        Iterator it = fParameters.keySet().iterator();
        String key;
        Object value;
        Element e;
        while (it.hasNext()) {
            key = (String) it.next();
            value = fParameters.get(key);
            // Null values are left out of the XML but stay in the map.
            if( value == null ) 
            	continue;
            e = createElement(PARAMETER);
            e.setAttribute("name", key);
            e.setAttribute("value", value.toString());
        }
        
        fDirty = false;
    }
    
    public Map getMap() {
    	// The live map is returned, so writes through it skip the dirty flag and do not reach the
    	// XML.
    	return fParameters;
    }
    
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.glide.util.IXMLDocument#getDocument()
	 */
	public Document getDocument() {
		if (fDirty)
			createDocument();
		return fDocument;
	}
    
    /* (non-Javadoc)
     * @see com.glide.util.IXMLDocument#getDocumentElement()
     */
    @GlideScriptable
    public Element getDocumentElement() {
    	if (fDirty)
    		createDocument();
    	return super.getDocumentElement();
    }

    private static final String PARAMETER = "parameter";

    private static final String PARAMETERS = "parameters";
    
    private static final String PARAMETER_XPATH = "//parameters/parameter";

    private HashMap fParameters = new HashMap();
    
    private boolean fDirty;

}
