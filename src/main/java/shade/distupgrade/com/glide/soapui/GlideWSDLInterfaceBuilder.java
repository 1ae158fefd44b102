/*
 * Works in two passes. importWsdl first walks the WSDL and, recursively, every WSDL and schema
 * document it imports. That pass fills name-keyed maps of messages, port types, bindings, schema
 * elements and types, and a list of ports. build then goes from each port to its binding, then to
 * each bound operation and the port type's input message, and fills one SOAPFunction per
 * operation. The maps are keyed by the bare name attribute, and references are looked up after
 * dropping their prefix.
 */
package shade.distupgrade.com.glide.soapui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shade.distupgrade.com.glide.communications.IWSDLConstants;
import shade.distupgrade.com.glide.util.StringUtil;

/**
 * Reads a WSDL 1.1 document, the WSDL documents it imports and its schemas, inline or imported,
 * into the SOAP 1.1 operations of a GlideWSDLInterface: document/literal ones, whose request body
 * is the element of the input message's part, and rpc ones, whose body is the operation with one
 * child for each part.
 */
public class GlideWSDLInterfaceBuilder implements IWSDLConstants {

	private final GlideWSDLLoader fLoader;
	/**
	 * Holds both WSDL and schema URLs once read, so a cycle of imports or a document imported
	 * twice is read only once.
	 */
	private final Set<String> fRead = new HashSet<String>();
	/**
	 * Keys carry no namespace, so a later definition with the same name replaces an earlier one,
	 * even from another document.
	 */
	private final Map<String, Element> fMessages = new HashMap<String, Element>();
	private final Map<String, Element> fPortTypes = new HashMap<String, Element>();
	private final Map<String, Element> fBindings = new HashMap<String, Element>();
	/**
	 * Kept in document order; build adds endpoints in this order, so the first usable port becomes
	 * the default endpoint.
	 */
	private final List<Element> fPorts = new ArrayList<Element>();
	private final Map<String, Element> fSchemaElements = new HashMap<String, Element>();
	private final Map<String, Element> fSchemaTypes = new HashMap<String, Element>();

	private GlideWSDLInterfaceBuilder(GlideWSDLLoader loader) {
		fLoader = loader;
	}

	/**
	 * @throws IOException if the WSDL, or a document it imports, can't be read
	 */
	public static GlideWSDLInterface importWsdl(GlideWSDLLoader loader) throws IOException {
		// A new builder for each call, since its maps accumulate everything read.
		GlideWSDLInterfaceBuilder builder = new GlideWSDLInterfaceBuilder(loader);
		// Every document must be read before build, because a port in one document may name a
		// binding defined in an imported one.
		builder.readDefinitions(loader.getUrl());
		return builder.build();
	}

	private void readDefinitions(String url) throws IOException {
		if (!fRead.add(url))
			return;

		// An unreadable document throws IOException here, which ends the whole import.
		Element definitions = fLoader.getDocument(url).getDocumentElement();
		// A null local name takes every WSDL child; children in other namespaces are ignored.
		for (Element e : children(definitions, WSDL_NS, null)) {
			String kind = e.getLocalName();
			if (kind.equals("import"))
				readDefinitions(fLoader.resolve(url, e.getAttribute("location")));
			else if (kind.equals("types"))
				for (Element schema : children(e, XSD_NS, "schema"))
					readSchema(url, schema);
			else if (kind.equals("message"))
				fMessages.put(e.getAttribute("name"), e);
			else if (kind.equals("portType"))
				fPortTypes.put(e.getAttribute("name"), e);
			else if (kind.equals("binding"))
				fBindings.put(e.getAttribute("name"), e);
			else if (kind.equals("service"))
				fPorts.addAll(children(e, WSDL_NS, "port"));
		}
	}

	private void readSchema(String url, Element schema) throws IOException {
		for (Element e : children(schema, XSD_NS, null)) {
			String kind = e.getLocalName();
			// Only top-level element and complexType declarations are recorded, so readRequest can
			// take an element's parent as its schema.
			if (kind.equals("element"))
				fSchemaElements.put(e.getAttribute("name"), e);
			else if (kind.equals("complexType"))
				fSchemaTypes.put(e.getAttribute("name"), e);
			else if ((kind.equals("import") || kind.equals("include")) && e.hasAttribute("schemaLocation")) {
				String location = fLoader.resolve(url, e.getAttribute("schemaLocation"));
				// The location is marked read before it is parsed, so a schema that includes
				// itself stops here.
				if (fRead.add(location))
					readSchema(location, fLoader.getDocument(location).getDocumentElement());
			}
		}
	}

	private GlideWSDLInterface build() {
		GlideWSDLInterface answer = new GlideWSDLInterface();
		for (Element port : fPorts) {
			// The binding attribute is a QName, so "tns:FooBinding" is looked up as "FooBinding".
			Element binding = fBindings.get(localName(port.getAttribute("binding")));
			Element address = first(children(port, WSDL_SOAP_NS, "address"));
			// Ports without a SOAP 1.1 address, an unknown binding, or a binding lacking a
			// soap:binding child add no endpoint and no operations.
			if (binding == null || address == null || first(children(binding, WSDL_SOAP_NS, "binding")) == null)
				continue;

			String endpoint = address.getAttribute("location");
			answer.addEndpoint(port.getAttribute("name"), endpoint);
			// getAttribute gives "" when style is absent, and anything but "rpc" is treated as
			// document style.
			String bindingStyle = first(children(binding, WSDL_SOAP_NS, "binding")).getAttribute("style");
			// A missing port type leaves this null; inputMessage then finds no operations and the
			// function gets no parameters.
			Element portType = fPortTypes.get(localName(binding.getAttribute("type")));
			for (Element operation : children(binding, WSDL_NS, "operation")) {
				SOAPFunction function = new SOAPFunction(operation.getAttribute("name"));
				// addFunction keeps the first function of a name, so an operation bound on two
				// ports keeps the first port's endpoint.
				function.fEndpoint = endpoint;
				Element soapOperation = first(children(operation, WSDL_SOAP_NS, "operation"));
				String style = bindingStyle;
				if (soapOperation != null) {
					// An absent soapAction attribute gives "".
					function.fSoapAction = soapOperation.getAttribute("soapAction");
					if (soapOperation.hasAttribute("style"))
						style = soapOperation.getAttribute("style");
				}
				// children(null) is empty, so an operation with no input element gives a null
				// soapBody and a null namespace.
				Element soapBody = first(children(first(children(operation, WSDL_NS, "input")), WSDL_SOAP_NS, "body"));
				String namespace = soapBody == null ? null : soapBody.getAttribute("namespace");
				// The operation's own style, when given, overrides the binding's.
				readRequest(function, style.equals("rpc"), namespace, inputMessage(portType, function.getName()));
				answer.addFunction(function);
			}
		}
		return answer;
	}

	private Element inputMessage(Element portType, String operationName) {
		for (Element operation : children(portType, WSDL_NS, "operation")) {
			Element input = first(children(operation, WSDL_NS, "input"));
			// Operations with the same name are matched in order; the first that has an input
			// wins.
			if (operation.getAttribute("name").equals(operationName) && input != null)
				return fMessages.get(localName(input.getAttribute("message")));
		}
		return null;
	}

	/**
	 * A document/literal request is the element of the message's part; any other is the operation
	 * with one unqualified child for each part.
	 */
	private void readRequest(SOAPFunction function, boolean rpc, String namespace, Element message) {
		List<Element> parts = children(message, WSDL_NS, "part");
		// Example: a document operation with one part whose element "tns:Req" is found in the
		// schema maps becomes element Req. Two parts, rpc style, or an unresolved element all take
		// the other shape; an rpc operation "add" with parts a and b gives body add with children
		// a and b.
		Element element = parts.size() == 1 && !rpc ? fSchemaElements.get(localName(parts.get(0).getAttribute("element"))) : null;
		if (element == null) {
			function.fBodyNamespace = namespace;
			function.fBodyName = function.getName();
			for (Element part : parts)
				function.fParameters.add(part.getAttribute("name"));
			return;
		}

		// The element was recorded as a direct child of a schema, so its parent is that schema.
		Element schema = (Element) element.getParentNode();
		function.fBodyNamespace = schema.getAttribute("targetNamespace");
		function.fBodyName = element.getAttribute("name");
		// An absent elementFormDefault reads as "" and so as unqualified.
		function.fParametersQualified = "qualified".equals(schema.getAttribute("elementFormDefault"));
		// An inline anonymous type is preferred, and otherwise the named complexType. If neither
		// is found, type stays null and no parameters are added.
		Element type = first(children(element, XSD_NS, "complexType"));
		if (type == null && element.hasAttribute("type"))
			type = fSchemaTypes.get(localName(element.getAttribute("type")));
		addChildElements(type, function.fParameters);
	}

	/**
	 * The names of the elements of a type's sequence, all or choice groups, nested ones included.
	 */
	private static void addChildElements(Element type, List<String> names) {
		// Groups recurse in document order, so sequence(a, choice(b, c)) yields a, b, c. A null
		// type gives no children.
		for (Element e : children(type, XSD_NS, null)) {
			String kind = e.getLocalName();
			if (kind.equals("element"))
				names.add(e.hasAttribute("ref") ? localName(e.getAttribute("ref")) : e.getAttribute("name"));
			else if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice"))
				addChildElements(e, names);
		}
	}

	/**
	 * The child elements of parent in the namespace, with the local name unless that is null; none
	 * for a null parent.
	 */
	private static List<Element> children(Element parent, String namespace, String localName) {
		List<Element> answer = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// namespace is never null here, so nodes without a namespace never match; this relies
			// on namespace-aware parsing.
			if (n.getNodeType() == Node.ELEMENT_NODE && namespace.equals(n.getNamespaceURI())
					&& (localName == null || localName.equals(n.getLocalName())))
				answer.add((Element) n);
		}
		return answer;
	}

	private static Element first(List<Element> elements) {
		return elements.isEmpty() ? null : elements.get(0);
	}

	private static String localName(String qualifiedName) {
		// With no prefix, indexOf gives -1 and the whole name is kept: "tns:Foo" gives "Foo",
		// "Foo" stays "Foo".
		return StringUtil.nil(qualifiedName) ? qualifiedName : qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	/**
	 * The WSDL and schema import and include elements of the document that name a location in the
	 * attribute.
	 */
	static List<Element> elementsWithAttribute(Document d, String attribute) {
		List<Element> answer = new ArrayList<Element>();
		for (String namespace : new String[] { WSDL_NS, XSD_NS }) {
			for (String localName : new String[] { "import", "include" }) {
				// Unlike children, this searches the whole document at any depth. Results are
				// grouped by namespace and then by name, not in document order.
				NodeList nl = d.getElementsByTagNameNS(namespace, localName);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (e.hasAttribute(attribute))
						answer.add(e);
				}
			}
		}
		return answer;
	}
}
