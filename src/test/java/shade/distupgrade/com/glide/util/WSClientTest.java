/*
 * Runs WSClient against a JDK HttpServer started on a free loopback port before each test and
 * stopped after it. The server serves two WSDL documents, one behind Basic authentication and one
 * with a qualified schema. It also serves a /calc endpoint that checks credentials, records each
 * request's SOAP action and body in fRequests, and answers with the sum of the a and b values it
 * finds. The tests cover a document/literal WSDL fetched by URL, a qualified schema, an RPC WSDL
 * loaded as text with an imported schema, and WSDL that cannot be read or fetched.
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A WSClient against an endpoint on 127.0.0.1 that adds the numbers it is sent.
 */
public class WSClientTest {

    /**
     * The exact Authorization header the server accepts: Basic followed by the Base64 form of
     * user:pw.
     */
    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());

    private HttpServer fServer;
    private String fBase;
    /**
     * Filled by the server's handler thread and read by the tests; JUnit makes a new instance for
     * each test, so index 0 is the current test's first call.
     */
    private final List<String> fRequests = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, and fBase is built from the port actually bound; the WSDL text
        // reads fBase when a request arrives.
        fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fBase = "http://127.0.0.1:" + fServer.getAddress().getPort();
        fServer.createContext("/calc.wsdl", exchange -> {
            // When authorized returns false it has already sent a 401, so nothing more is written.
            if (authorized(exchange))
                answer(exchange, 200, docLiteralWsdl(""));
        });
        // Served without a credential check, unlike calc.wsdl.
        fServer.createContext("/qualified.wsdl", exchange -> answer(exchange, 200,
                docLiteralWsdl(" elementFormDefault=\"qualified\"")));
        fServer.createContext("/calc", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!authorized(exchange))
                return;
            // Records the SoapAction header, a space, then the body, which the tests check by its
            // start.
            fRequests.add(exchange.getRequestHeaders().getFirst("SoapAction") + " " + request);
            // The pattern allows attributes on a and b but no prefix on their names, so parameters
            // must arrive as plain a and b elements; when nothing matches, the reply carries none.
            Matcher m = Pattern.compile("<a[^>]*>(\\d+)</a><b[^>]*>(\\d+)</b>").matcher(request);
            String sum = m.find() ? String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) : "none";
            answer(exchange, 200, "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soapenv:Body><addResponse><sum>" + sum + "</sum></addResponse></soapenv:Body></soapenv:Envelope>");
        });
        fServer.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        fServer.stop(0);
    }

    @Test
    public void docLiteralWsdlByUrlBuildsRequestAndInvokes() throws Exception {
        // This constructor fetches and parses the WSDL with the given credentials, so listMethods
        // works without a call to parse.
        WSClient client = new WSClient(fBase + "/calc.wsdl", "user", "pw");
        assertArrayEquals(new String[] { "add" }, client.listMethods());
        // The endpoint and action come from the WSDL's soap:address and soap:operation.
        assertEquals(fBase + "/calc", client.getSoapEndpoint());
        assertEquals(fBase + "/calc", client.getSoapEndpoint("add"));
        assertEquals("urn:calc#add", client.getSoapAction("add"));

        client.setMethodName("add");
        client.setParameter("a", "2");
        client.setParameter("b", "3");
        // Either namespace form is accepted for the wrapper element; the optional note, never set,
        // must not be sent.
        String request = client.getSoapRequest("add");
        assertTrue(request, request.contains("<ns:add xmlns:ns=\"urn:calc\"><a>2</a><b>3</b></ns:add>")
                || request.contains("<ns:add><a>2</a><b>3</b></ns:add>"));
        assertFalse(request.contains("<note>"));

        // invoke posts the request and applies the XPath to the reply, where 2 + 3 gives 5.
        assertEquals("5", client.invoke("//sum"));
        assertEquals(1, fRequests.size());
        // The recorded request starts with the SOAP action, then the body's XML declaration.
        assertTrue(fRequests.get(0).startsWith("urn:calc#add <?xml"));
        // An XPath that matches nothing gives null.
        assertNull(client.invoke("//missing"));
    }

    @Test
    public void qualifiedSchemaSendsItsParameters() throws Exception {
        // The one-argument constructor takes only the URL, and parse fetches and reads the WSDL.
        WSClient client = new WSClient(fBase + "/qualified.wsdl");
        client.parse();
        client.setMethodName("add");
        client.setParameter("a", "8");
        client.setParameter("b", "9");
        // The qualified WSDL needs no credentials, but /calc does, so they are set before invoke.
        client.setBasicAuth("user", "pw");
        // 8 + 9 gives 17 only if the qualified parameters still match the server's unprefixed
        // pattern.
        assertEquals("17", client.invoke("//sum"));
    }

    @Test
    public void rpcWsdlAsTextWithImportedSchema() throws Exception {
        WSClient client = new WSClient();
        // A null URL with the WSDL as text; its schema imports other.xsd, whose location
        // listSchemaLocations reports.
        client.loadWSDLDocument(null, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:tns=\"urn:calc\" targetNamespace=\"urn:calc\">"
                + "<types><xsd:schema><xsd:import namespace=\"urn:other\" schemaLocation=\"other.xsd\"/></xsd:schema></types>"
                + "<message name=\"addIn\"><part name=\"a\" type=\"xsd:int\"/><part name=\"b\" type=\"xsd:int\"/></message>"
                + "<portType name=\"Calc\"><operation name=\"add\"><input message=\"tns:addIn\"/></operation></portType>"
                + "<binding name=\"CalcRpc\" type=\"tns:Calc\"><soap:binding style=\"rpc\""
                + " transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"add\">"
                + "<soap:operation soapAction=\"rpc-add\"/><input><soap:body use=\"literal\" namespace=\"urn:calc\"/></input>"
                + "</operation></binding><service name=\"CalcService\"><port name=\"CalcPort\" binding=\"tns:CalcRpc\">"
                + "<soap:address location=\"" + fBase + "/calc\"/></port></service></definitions>");
        String[] locations = client.listSchemaLocations();
        assertEquals(1, locations.length);
        // The imported schema's text is supplied for the listed location before parse.
        client.loadImportDocument(locations[0], "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>");
        client.parse();

        client.setMethodName("add");
        client.setParameter("a", "4");
        client.setParameter("b", "5");
        client.setBasicAuth("user", "pw");
        // RPC style with literal use and namespace urn:calc: 4 + 5 gives 9, and the action sent is
        // rpc-add from soap:operation.
        assertEquals("9", client.invoke("//sum"));
        assertTrue(fRequests.get(0).startsWith("rpc-add "));
    }

    @Test
    public void unreadableWsdlLeavesClientInvalid() throws Exception {
        WSClient client = new WSClient();
        // The XML is never closed, so parse fails, the client is left invalid, and invoke gives
        // null.
        client.loadWSDLDocument(null, "<definitions");
        client.parse();
        client.setMethodName("add");
        assertNull(client.invoke("//sum"));
        assertFalse(client.isValid());
        assertTrue(client.getErrorMessage(), client.getErrorMessage().contains("db://wsdl"));

        // Without credentials the server answers 401, and parse leaves the client invalid.
        WSClient unauthorized = new WSClient(fBase + "/calc.wsdl");
        unauthorized.parse();
        assertFalse(unauthorized.isValid());
    }

    /**
     * Returns true only for the exact AUTH header; otherwise it sends a 401 with a Basic
     * challenge, which ends the exchange, so the caller must write nothing more.
     */
    private static boolean authorized(HttpExchange exchange) throws IOException {
        if (AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization")))
            return true;
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"calc\"");
        answer(exchange, 401, "");
        return false;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        // -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Builds a document/literal WSDL: element add of type AddType with ints a and b and an
     * optional string note, the add operation with action urn:calc#add, and the endpoint
     * fBase/calc. schemaAttributes goes inside the xsd:schema tag, for example
     * elementFormDefault="qualified".
     */
    private String docLiteralWsdl(String schemaAttributes) {
        return "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:tns=\"urn:calc\" targetNamespace=\"urn:calc\"><wsdl:types>"
                + "<xsd:schema targetNamespace=\"urn:calc\"" + schemaAttributes + "><xsd:element name=\"add\" type=\"tns:AddType\"/>"
                + "<xsd:complexType name=\"AddType\"><xsd:sequence><xsd:element name=\"a\" type=\"xsd:int\"/>"
                + "<xsd:element name=\"b\" type=\"xsd:int\"/><xsd:element name=\"note\" type=\"xsd:string\" minOccurs=\"0\"/>"
                + "</xsd:sequence></xsd:complexType></xsd:schema></wsdl:types>"
                + "<wsdl:message name=\"addRequest\"><wsdl:part name=\"parameters\" element=\"tns:add\"/></wsdl:message>"
                + "<wsdl:portType name=\"Calc\"><wsdl:operation name=\"add\"><wsdl:input message=\"tns:addRequest\"/>"
                + "</wsdl:operation></wsdl:portType><wsdl:binding name=\"CalcSoap\" type=\"tns:Calc\">"
                + "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
                + "<wsdl:operation name=\"add\"><soap:operation soapAction=\"urn:calc#add\"/>"
                + "<wsdl:input><soap:body use=\"literal\"/></wsdl:input></wsdl:operation></wsdl:binding>"
                + "<wsdl:service name=\"CalcService\"><wsdl:port name=\"CalcSoap\" binding=\"tns:CalcSoap\">"
                + "<soap:address location=\"" + fBase + "/calc\"/></wsdl:port></wsdl:service></wsdl:definitions>";
    }
}
