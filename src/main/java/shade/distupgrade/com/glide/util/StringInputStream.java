/*
 * Exposes a string's UTF-8 bytes as an in-memory byte stream, so text can be read wherever an
 * InputStream is expected; the static factory hides the checked encoding exception.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

@GlideScriptable(name="GlideStringInputStream")
public class StringInputStream extends ByteArrayInputStream implements
    ICharsetConstants {

  @GlideScriptable
  public static StringInputStream get(String input) {
    StringInputStream answer = null;
    try {
      answer = new StringInputStream(input);
    }
    catch (UnsupportedEncodingException ignore) {}
    // Null is returned only if the encoding lookup threw.
    return answer;
  }

  public StringInputStream(String input) throws UnsupportedEncodingException {
    super(input.getBytes("UTF-8"));
  }
}
