package shade.distupgrade.com.glide.util;

import java.io.IOException;
import java.io.InputStream;

/** 
 * Interface to convert HTML code into other text.
 */
public interface HTMLTextFormatter {
    /**
     * csName names the charset used to decode the stream.
     */
    String format(InputStream html, String csName) throws IOException;
    String format(String html);
}
