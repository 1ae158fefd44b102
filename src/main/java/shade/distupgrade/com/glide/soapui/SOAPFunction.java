package shade.distupgrade.com.glide.soapui;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation of a SOAP binding: its action, the endpoint of its port, and the body element of
 * its request with one child element for each input parameter.
 */
public class SOAPFunction {

	final String fName;
	/**
	 * Stays "" when the binding has no soap:operation.
	 */
	String fSoapAction = "";
	String fEndpoint;
	String fBodyNamespace;
	String fBodyName;
	final List<String> fParameters = new ArrayList<String>();
	/**
	 * When true, the parameters take the body namespace.
	 */
	boolean fParametersQualified;

	public SOAPFunction(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}
}
