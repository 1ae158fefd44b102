package shade.distupgrade.com.glide.communications;

import shade.distupgrade.org.apache.commons.httpclient.HttpClient;

/**
 * An HTTP client whose state (credentials and cookies) serves every method it executes.
 */
public class HTTPClient extends HttpClient implements IHTTPConstants {
}
