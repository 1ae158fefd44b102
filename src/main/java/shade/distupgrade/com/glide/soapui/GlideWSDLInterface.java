package shade.distupgrade.com.glide.soapui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import shade.distupgrade.com.glide.communications.IWSDLConstants;
import shade.distupgrade.com.glide.util.StringUtil;
import shade.distupgrade.com.glide.util.WSException;
import shade.distupgrade.com.glide.util.XMLUtil;

/**
 * The SOAP 1.1 operations of a WSDL, with their endpoints and actions, and the request skeleton of
 * each.
 *
 * @see GlideWSDLInterfaceBuilder
 */
public class GlideWSDLInterface implements IWSDLConstants {

	private static final String BODY_PREFIX = "ns";

	/**
	 * Insertion order follows the WSDL, so getAllFunctions and the default endpoint come in
	 * document order.
	 */
	private final Map<String, SOAPFunction> fFunctions = new LinkedHashMap<String, SOAPFunction>();
	private final Map<String, String> fEndpoints = new LinkedHashMap<String, String>();

	void addEndpoint(String portName, String location) {
		fEndpoints.put(portName, location);
	}

	/**
	 * The first function added under a name wins. A later port with an operation of the same name
	 * keeps the earlier endpoint and action.
	 */
	void addFunction(SOAPFunction function) {
		if (!fFunctions.containsKey(function.getName()))
			fFunctions.put(function.getName(), function);
	}

	public Set<String> getAllFunctions() {
		return fFunctions.keySet();
	}

	/**
	 * The address of each SOAP port, by port name
	 */
	public Map<String, String> getEndpoints() {
		// The map itself is returned, so changes made to it change this interface.
		return fEndpoints;
	}

	/**
	 * The address of the first SOAP port, or null if there is none
	 */
	public String getDefaultEndpoint() {
		return fEndpoints.isEmpty() ? null : fEndpoints.values().iterator().next();
	}

	/**
	 * The address of the first port whose binding has the function, or null
	 */
	public String getEndpoint(SOAPFunction function) {
		// Looked up by name only, so any SOAPFunction with that name gives the stored function's
		// endpoint.
		SOAPFunction known = fFunctions.get(function.getName());
		return known == null ? null : known.fEndpoint;
	}

	public String getSoapAction(String method) {
		SOAPFunction known = fFunctions.get(method);
		return known == null ? null : known.fSoapAction;
	}

	/**
	 * A SOAP envelope whose body holds the method's element, with one child element for each
	 * input parameter holding the text "?".
	 *
	 * @throws WSException if the WSDL has no such method
	 */
	public String createSoapMessage(String method) throws WSException {
		SOAPFunction function = fFunctions.get(method);
		if (function == null)
			throw new WSException("No SOAP operation " + method + " in the WSDL");

		Document d = XMLUtil.newDocument();
		Element envelope = d.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Envelope");
		// The soapenv prefix is declared on the envelope so the text carries its binding.
		envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soapenv", SOAP_ENVELOPE_NS);
		d.appendChild(envelope);
		envelope.appendChild(d.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Header"));
		Element body = d.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Body");
		envelope.appendChild(body);

		String namespace = function.fBodyNamespace;
		// With no body namespace, no ns prefix is declared and the method element and its
		// parameters are unqualified.
		if (!StringUtil.nil(namespace))
			envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + BODY_PREFIX, namespace);
		Element call = createElement(d, namespace, function.fBodyName);
		body.appendChild(call);
		for (String parameter : function.fParameters) {
			// a qualified parameter takes its namespace with no prefix, so its node name is its own
			Element e = d.createElementNS(function.fParametersQualified ? namespace : null, parameter);
			e.appendChild(d.createTextNode("?"));
			call.appendChild(e);
		}
		return XMLUtil.toString(d);
	}

	/**
	 * For namespace urn:a and name get, the element is ns:get in urn:a, bound by the xmlns:ns
	 * declared on the envelope.
	 */
	private static Element createElement(Document d, String namespace, String name) {
		if (StringUtil.nil(namespace))
			return d.createElementNS(null, name);
		return d.createElementNS(namespace, BODY_PREFIX + ":" + name);
	}
}
