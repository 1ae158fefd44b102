package shade.distupgrade.com.glide.communications;

/**
 * Namespaces of WSDL 1.1 documents and the SOAP 1.1 messages they describe.
 */
public interface IWSDLConstants {

	/**
	 * These are compared exactly with element namespace URIs, so a trailing slash matters.
	 */
	String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	String WSDL_SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
	String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
}
