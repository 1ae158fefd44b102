/*
 * Calls SOAP web services described by a WSDL. The WSDL, from a URL or supplied XML, is parsed
 * into an interface on first use and yields a skeleton SOAP message per method. Callers set a
 * method name and parameters, then invoke: the skeleton is filled with parameter values, stripped
 * of unset elements and comments, and posted to the port location, and the raw response or an
 * XPath-selected value comes back. invoke sends nothing until a parse has succeeded, so parse, or
 * a call like listMethods that triggers it, must come first. Failures are kept in an error
 * message.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import shade.distupgrade.com.glide.communications.HTTPClient;
import shade.distupgrade.com.glide.soapui.GlideWSDLInterface;
import shade.distupgrade.com.glide.soapui.GlideWSDLInterfaceBuilder;
import shade.distupgrade.com.glide.soapui.GlideWSDLLoader;
import shade.distupgrade.com.glide.soapui.SOAPFunction;
import shade.distupgrade.org.apache.commons.httpclient.HttpException;
import shade.distupgrade.org.apache.commons.httpclient.UsernamePasswordCredentials;
import shade.distupgrade.org.apache.commons.httpclient.auth.AuthScope;
import shade.distupgrade.org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import shade.distupgrade.org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import shade.distupgrade.org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

@GlideScriptable(name = "GlideWSClient")
public class WSClient extends HTTPClient implements ICharsetConstants {

    /**
     * Maps "wsdlUrl_methodName" to the generated SOAP skeleton string. The cache belongs to this
     * instance and is guarded by locking the map itself in createSoapRequest.
     */
    HashMap fSoapDocCache = new HashMap();

    String fParentElementName;
    String fMethodName;
    String fMessageName; // if the message name is different than the method name, then this is populated
    /**
     * Maps parameter names to element values; only body elements whose names are keys here survive
     * in the request.
     */
    HashMap fParameters = new HashMap();

    private String fUserName; // for basic auth.
    private String fPassword; // for basic auth.

    private String fWSDLURL;
    private String fPortLocation;
    private boolean fTrace;
    private boolean fIsNameSpaceAware;
    private GlideWSDLInterface iFace;
    /**
     * WSDL_STR_URL is a compile-time constant, so it already holds its value here even though it
     * is declared below. It is also the default key for WSDL XML supplied directly.
     */
    private GlideWSDLLoader loader = new GlideWSDLLoader(WSDL_STR_URL);
    private static final String WSDL_STR_URL = "db://wsdl";
    /**
     * Becomes true only through a successful parse and is never set back to false here; invoke
     * refuses to send until it is true.
     */
    private boolean isValid;

    /**
     * Holds the text of the latest parse or skeleton failure; a later success does not clear it.
     */
    private String error_message;

    /**
     * Constructor for WSClient.
     */
    @GlideScriptable
    public WSClient() {
        super();
    }

    @GlideScriptable
    public WSClient(String wsdlurl) {
        this();
        // Only records the URL; nothing is fetched or parsed until parse or getGlideWsdlInterface
        // runs.
        setWSDLUrl(wsdlurl);
    }

    @GlideScriptable
    public WSClient(String wsdlurl, String userName, String password) {
        this();
        setWSDLUrl(wsdlurl);
        setBasicAuth(userName, password);
    }

    @GlideScriptable
    public void setWSDLUrl(String url) {
        fWSDLURL = url;
        // Keeps the field and the loader in step; the field is also the first part of the skeleton
        // cache key.
        loader.setUrl(url);
    }

    @GlideScriptable
    public void parse() {
        try {
            // On failure iFace keeps its previous value and the exception text is logged as a
            // warning instead of being thrown.
            iFace = GlideWSDLInterfaceBuilder.importWsdl(loader);
            isValid = true;
        } catch (Exception e) {
            error_message = e.toString() + ":" + e.getMessage();
            Log.warn(error_message);
        }
    }

    @GlideScriptable
    public void loadWSDLDocument(String url, String xml) {
        if (StringUtil.nil(url))
            url = WSDL_STR_URL;
        setWSDLUrl(url);
        // The document is stored under the URL just set, so a later parse imports from the place
        // this XML was put.
        loader.addDocument(url, xml);
    }

    @GlideScriptable
    public void loadImportDocument(String url, String xml) throws Exception {
        // Unlike loadWSDLDocument, this leaves the WSDL URL unchanged and only adds another
        // document to the loader.
        if (loader == null)
            loader = new GlideWSDLLoader(WSDL_STR_URL);
        loader.addDocument(url, xml);
    }


    public String invoke() throws TransformerException, IOException, WSException {
        String response = null;

        // invokeNode itself calls invoke(null), so this goes through the full raw-response path.
        Node node = invokeNode();

        if (node != null)
            response = node.toString();
        return response;
    }

    public Node invokeNode() throws TransformerException, IOException, WSException {
        String response = invoke(null);
        if (response == null) return null;
        Document returnDoc = XMLUtil.parse(response);

        // Prefers the element named after the method plus "Response", for example
        // //getUserResponse for method getUser, and falls back to the document root.
        Node node = XMLUtil.selectSingleNode(returnDoc, "//" + getMethodName() + "Response");
        if (node == null) {
            node = returnDoc.getDocumentElement();
        }
        return node;
    }

    /**
     * Posts the SOAP request for the current method. With a null xpath the whole response is returned,
     * otherwise the value of the first child of the node it selects.
     */
    @GlideScriptable
    public String invoke(String xpath) throws TransformerException, IOException, WSException {
        String ret;
        ret = null;

        // Registers basic-auth credentials for any host, realm and scheme on the inherited client
        // state before anything is posted.
        if (fUserName != null) {
            getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(fUserName, fPassword));
        }

        StopWatch sw = new StopWatch();

        // Requires an earlier successful parse; otherwise the call returns null without sending
        // anything.
        if (!isValid()) return null;

        String soapRequest = getSoapRequest(fMethodName);

        // An explicit port location takes priority. Otherwise the WSDL default endpoint is stored
        // in the field and reused by later calls.
        if (fPortLocation == null) {
            fPortLocation = getGlideWsdlInterface().getDefaultEndpoint();
        }

        PostMethod post = new PostMethod(fPortLocation);

        post.setRequestHeader("Content-Type", "text/xml");
        // Asks the server to close the connection after the response.
        post.setRequestHeader("Connection", "Close");
        post.setRequestHeader("SoapAction", getSoapAction(fMethodName));
        setRequestContent(post, soapRequest);
        if (fTrace)
            Log.info("posting: " + sw);
        executeMethod(post);
        // The body is read before the connection is released, and the check for an empty body
        // follows.
        ret = post.getResponseBodyAsString();
        post.releaseConnection();
        if (fTrace)
            Log.info("response: " + sw);
        // An empty body counts as failure, and the error reports the method and the endpoint.
        if (ret.length() == 0)
            throw new WSException("Call to " + fMethodName + " on " + fPortLocation + " failed, no content retrieved.");

        if (xpath == null)
            return ret;

        // Only the xpath path parses the response, with namespace awareness taken from
        // setNameSpaceAware.
        Document returnDoc = XMLUtil.parse(ret, fIsNameSpaceAware);
        Node node = XMLUtil.selectSingleNode(returnDoc, xpath);
        if (node == null) return null;
        // Returns the value of the first child, so xpath //result on <result>42</result> gives
        // "42". A selected node with no children returns the whole raw response instead.
        node = node.getFirstChild();
        if (node != null) {
            return node.getNodeValue();
        } else {
            if (fTrace)
                Log.info("finished: " + sw);
            return ret;
        }
    }

    private void setRequestContent(EntityEnclosingMethod m, String content) {

        byte[] bytesOut = null;
        try {
            if (content == null)
                content = "";
            // Content-Length is the UTF-8 byte count, not the character count, and a null body
            // becomes an empty entity of length 0. If encoding fails, the error is logged and no
            // entity is set.
            bytesOut = content.getBytes("UTF-8");
        } catch (Exception e) {
            Log.error(e);
            return;
        }
        m.setRequestHeader("Content-Length", String.valueOf(bytesOut.length));
        m.setRequestEntity(new ByteArrayRequestEntity(bytesOut));
    }

    /**
     * Builds the SOAP request for the method from the set parameters.
     *
     * @param methodName
     * @return the SOAP request as a string
     * @throws TransformerException
     */
    public String getSoapRequest(String methodName) throws TransformerException {

        Document soapDoc = getSoapDoc(methodName);

        // Priority is parent element name, then message name, then method name; for example,
        // method getUser with message getUserRequest targets //getUserRequest/<param>.
        String parentName = fMessageName == null ? methodName : fMessageName;
        if (!StringUtil.nil(fParentElementName))
            parentName = fParentElementName;

        // fill in the body element values; elements the client did not
        // specify are deleted below

        Iterator it = fParameters.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // get its value
            String value = (String) fParameters.get(name);
            // Parameters with no matching element are skipped by modifyNode.
            modifyNode(soapDoc, "//" + parentName + "/" + name, value);
        }
        // remove elements that have no parameter set
        NodeIterator ni = XPathUtil.selectNodeIterator(soapDoc, "//" + parentName + "/*");
        Node n = ni.nextNode();
        while (n != null) {
            String name = n.getNodeName();
            // Names are compared with getNodeName, so a prefixed element such as ns:id is kept
            // only for a key "ns:id".
            if (!fParameters.containsKey(name)) {
                n.getParentNode().removeChild(n);
            }
            n = ni.nextNode();
        }

        // remove all comments
        ni = XPathUtil.selectNodeIterator(soapDoc, "//" + parentName + "/comment()");
        // Comment nodes are removed only from direct children of the same parent element.
        n = ni.nextNode();
        while (n != null) {
            n.getParentNode().removeChild(n);
            n = ni.nextNode();
        }

        return XMLUtil.toString(soapDoc);
    }


    private Document getSoapDoc(String methodName) {
        // A fresh DOM is parsed from the cached string on every call, so filling in values never
        // changes the cached skeleton.
        String soapRequest = createSoapRequest(methodName);
        return XMLUtil.parse(soapRequest);
    }

    @GlideScriptable
    public String[] listSchemaLocations() {
        return loader.listSchemaLocations();
    }

    @GlideScriptable
    public String getImportedDocument(String schemaLocation) {
        return loader.getImportedDocument(schemaLocation);
    }

    @GlideScriptable
    public String[] listMethods() {
        // A first call parses the WSDL, which also marks the client valid for invoke.
        Set<String> functions = getGlideWsdlInterface().getAllFunctions();
        return functions.toArray(new String[0]);
    }

    public String[] listMethodPorts(String methodName) {
        return getGlideWsdlInterface().getEndpoints().keySet().toArray(new String[0]);
    }

    @GlideScriptable
    public String getSoapAction(String methodName) {
        return getGlideWsdlInterface().getSoapAction(methodName);
    }

    @GlideScriptable
    public String getSoapEndpoint() {
        return getGlideWsdlInterface().getDefaultEndpoint();
    }

    @GlideScriptable
    public String getSoapEndpoint(String methodName) {
        return getGlideWsdlInterface().getEndpoint(new SOAPFunction(methodName));
    }

    /**
     * Creates a skeleton SOAP message for the method, cached per WSDL URL and method name
     */
    @GlideScriptable
    public String createSoapRequest(String methodName) {

        GlideWSDLInterface glideWSDLInterface = getGlideWsdlInterface();
        // A null interface means no parse has succeeded. The reason is kept for getErrorMessage
        // and null is returned instead of thrown.
        if (glideWSDLInterface == null) {
            Log.warn("WSClient didn't parse the WSDL or had exception parsing WSDL");
            error_message = "WSClient didnt properly parse the WSDL or had exception parsing WSDL";
            return null;
        }
        // Locking the map makes the lookup, the creation and the store one atomic step for threads
        // sharing this instance.
        synchronized (fSoapDocCache) {

            String key = fWSDLURL + "_" + methodName;
            String answer = (String) fSoapDocCache.get(key);
            if (answer != null) {
                return answer;
            }

            try {
                answer = glideWSDLInterface.createSoapMessage(methodName);
            } catch (Exception e) {
                error_message = e.getMessage();
                Log.warn(e.getMessage());
                // Failures are not cached, so a later call tries to generate the skeleton again.
                return null;
            }
            fSoapDocCache.put(key, answer);
            return answer;
        }

    }

    @GlideScriptable
    public String getWSDL() throws HttpException, IOException {
        // Returns the stored document for the current WSDL URL, or for the default key when none
        // has been set.
        return fWSDLURL != null ? loader.getImportedDocument(fWSDLURL) : loader.getImportedDocument(WSDL_STR_URL);
    }

    private void modifyNode(Document soapDoc, String xpath, String value) {

        // The xpath is evaluated from the document element, and a missing node is ignored.
        Node node = XMLUtil.selectSingleNode(soapDoc.getDocumentElement(), xpath);
        if (node != null) {
            // The element must already have a child node, such as skeleton placeholder text; only
            // that child's value is replaced.
            node.getFirstChild().setNodeValue(value);
        }
    }

    public String getMethodName() {
        return fMethodName;
    }

    @GlideScriptable
    public void setMethodName(String methodName) {
        fMethodName = methodName;
    }

    /**
     * @return Returns the fMessageName.
     */
    public String getMessageName() {
        return fMessageName;
    }

    /**
     * @param messageName the fMessageName to set.
     */
    public void setMessageName(String messageName) {
        fMessageName = messageName;
    }

    @GlideScriptable
    public void setParameter(String name, String value) {
        // Setting a name again replaces its value; the keys also decide which body elements are
        // kept.
        fParameters.put(name, value);
    }

    public void removeParameter(String name) {
        fParameters.remove(name);
    }

    public void setNameSpaceAware(boolean isNameSpaceAware) {
        fIsNameSpaceAware = isNameSpaceAware;
    }

    /**
     * Sets the authentication that will be used for the entire session.
     *
     * @param user The user name to use for authentication.
     * @param pass The password to use for authoriziation.
     */
    @GlideScriptable
    public void setBasicAuth(String user, String pass) {
        fUserName = user;
        fPassword = pass;
        // The credentials are passed to the loader as well as used for the SOAP post in invoke.
        loader.setBasicAuth(user, pass);
    }

    public String getPortLocation() {
        return fPortLocation;
    }

    public void setPortLocation(String portLocation) {
        // invoke fills this from the WSDL default only while it is null.
        fPortLocation = portLocation;
    }

    /**
     * Copies input parameters for WS call
     *
     * @param map
     */
    public void setParameters(Map map) {
        // Merges into the existing parameters; keys in the map overwrite same-named ones and other
        // entries stay.
        fParameters.putAll(map);
    }

    @GlideScriptable
    public boolean isValid() {
        return isValid;
    }

    @GlideScriptable
    public void setParentElementName(String parentElementName) {
        fParentElementName = parentElementName;
    }

    @GlideScriptable
    public String getErrorMessage() {
        return error_message;
    }

    public GlideWSDLInterface getGlideWsdlInterface() {
        // If parsing fails, iFace stays null, so every later call tries to parse again.
        if (iFace == null)
            parse();
        return iFace;
    }
}
