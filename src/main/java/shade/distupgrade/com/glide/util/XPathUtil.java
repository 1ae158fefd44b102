package shade.distupgrade.com.glide.util;

import javax.xml.transform.TransformerException;

import shade.distupgrade.org.apache.xerces.util.XMLChar;
import shade.distupgrade.org.apache.xpath.XPathAPI;
import shade.distupgrade.org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A body of functions helpful in Glide dealing with XPath operations
 *
 */
public class XPathUtil {
    /**
     * Uses the static {@link XPathAPI} to perform n xpath expression based search
     * relative to the top node.
     *
     * @param d The top node to search
     * @param xpath The xpath expression
     * @return The selected node or null
     */
    public static Node selectSingleNode(Node d, String xpath) {
    	if (d == null) {
    		// A null node is logged and answered with null instead of passing into XPathAPI.
    		Log.warn("XPathUtil.selectSingleNode called with null using xpath: " + xpath);
    		return null;
    	}
        Node answer = null;
        try {
            answer = XPathAPI.selectSingleNode(d, xpath);
        } catch (TransformerException e) {
            // An invalid expression is logged and gives null, the same result as a match that
            // finds nothing.
            Log.error(e);
        }
        return answer;
    }

    /**
     * Uses the static {@link XPathAPI} to perform an xpath expression based search
     * relative to document.
     *
     * @param d The top node to search
     * @param xpath The xpath expression
     * @return a NodeList containing the result of the search
     */
    public static NodeList selectNodes(Node d, String xpath) {
    	if (d == null) {
    		Log.warn("XPathUtil.selectNodes called with null using xpath: " + xpath);
    		return null;
    	}
        NodeList answer = null;
        try {
            answer =  XPathAPI.selectNodeList(d, xpath);
        } catch (TransformerException e) {
            // On an expression error the result is null, not an empty list, so callers must check
            // for null.
            Log.error(e);
        }
        return answer;
    }

    /**
     * Uses the static {@link XPathAPI} to perform an xpath expression based search relative
     * to document.
     *
     * @param doc The document to search
     * @param xpath The xpath expression
     * @return a NodeIterator object containing the result of the search
     */
    public static NodeIterator selectNodeIterator(Document doc, String xpath) {
        try {
            // No null check on doc here, unlike the node selectors.
            return XPathAPI.selectNodeIterator(doc, xpath);
        } catch (TransformerException e) {
            Log.error(e);
            return null;
        }
    }


    public static boolean isNameChar(char c) {
        return XMLChar.isName(c);
    }

    public static boolean isNameFirstChar(char c) {
        return XMLChar.isNameStart(c);
    }

    public static boolean isValidName(String name) {
        return XMLChar.isValidName(name);
    }

    /**
     * Returns a string that is a valid XML element name. This is makes a name by prefixing underscores if the name
     * starts with an invalid character and by replacing any invalid characters with an underscore. The resulting name
     * may not be valid in an XML document, if the string already has a colon (e.g., to specify the document URI),
     * since that would represents a namespace, and most name spaces likely do not exist.
     *
     * @param name the string to make legal
     * @return a version of the name that is legal
     */
    public static String cleanElementName(String name)  {
        String result = name;

        // Null or empty input becomes "_nil_", which also keeps charAt(0) below from failing.
        if (StringUtil.nil(result)) result = "_nil_";

        // first get first char right
        if (!isNameFirstChar(result.charAt(0))) result = "__" + result;

        // now make sure all chars legal
        StringBuffer sb = new StringBuffer();
        // The first character was already checked (or "__" prefixed), so it is copied without the
        // name-character test. For example "1a b" becomes "__1a_b".
        sb.append(result.charAt(0));
        for (int i = 1; i < result.length(); i++) {
            // Colons pass this test, so a prefixed name stays prefixed and may need a declared
            // namespace.
            if (isNameChar(result.charAt(i))) sb.append(result.charAt(i));
            else sb.append('_');
        }

        return sb.toString();
    }

    /**
     * Uses {@link XPathAPI#eval} to evaluate an xpath expression against a node. This should be
     * used in order to get the nice wrapper stuff around the node result (e.g., number).
     *
     * @param d The top node to search
     * @param xpath The xpath expression
     * @return The evaluation result or null
     */
    public static XObject eval(Node d, String xpath) {
        XObject answer = null;
        try {
            answer = XPathAPI.eval(d, xpath);
        } catch (TransformerException e) {
            // No guard on a null node; only TransformerException is caught and turned into null.
            Log.error(e);
        }
        return answer;
    }

}
