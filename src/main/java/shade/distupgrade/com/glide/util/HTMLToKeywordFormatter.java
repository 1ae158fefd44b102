package shade.distupgrade.com.glide.util;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.internet.ParseException;

/**
 * Formatter to take in and output text for keyword search during email processing.
 */
public class HTMLToKeywordFormatter implements HTMLTextFormatter {

    /**
     * Converts HTML read from the stream to plain text with EmailUtil's getTextPlain,
     * using the given charset. Returns null if the content type cannot be interpreted.
     */
    @Override
    public String format(InputStream inputStream, String charsetName) throws IOException {
        EmailUtil eu = new EmailUtil();
        try {
            // The charset name is appended unchecked into the content-type header text.
            return eu.getTextPlain(inputStream, "text/html; charset=" + charsetName, true);
        } catch (ParseException ex) {
            // A content-type that cannot be parsed is logged and gives null rather than an
            // exception.
            Log.error("HTMLToText failure to interpret content-type");
        }
        return null;
    }
    
    /**
     * Converts HTML text to plain text for keyword search
     * 
     * @param htmlString
     * @return String containing the result of running the text thru EmailUtil.getTextPlain
     */
    @Override
    public String format(String htmlString) {
        // The string form uses the static helper; no charset is involved.
        return EmailUtil.getTextPlain(htmlString, true);
    }

    
}
