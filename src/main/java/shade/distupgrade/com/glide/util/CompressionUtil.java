/*
 * Gzip-compresses strings and byte arrays and expands them back, logging failures rather than
 * throwing them. compress(String) encodes the text as UTF-8 before compressing, and expandToString
 * decodes expanded bytes as UTF-8, so the pair round-trips a string. Null results signal failure
 * on the string path and on the expand side.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@GlideScriptable(name = "GlideCompressionUtil")
public class CompressionUtil implements IConstants, ICharsetConstants {

    @GlideScriptable
    public static byte[] compress(String s) {
        try {
            byte[] b = s.getBytes("UTF-8");
            return compress(b);
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    public static byte[] compress(byte[] toCompress) {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try {
            GZIPOutputStream out = new GZIPOutputStream(compressed);
            out.write(toCompress);
            out.close();
        } catch (IOException e) {
            Log.error(e);
        }
        return compressed.toByteArray();
    }

    /**
     * Passes through expandStream's null on failure, so callers must check for it before using the
     * bytes.
     */
    public static byte[] expand(byte[] compressed) {
        ByteArrayInputStream input = new ByteArrayInputStream(compressed);
        return expandStream(input);
    }

    /**
     * Reads 1024-byte chunks until read returns -1. Any exception, including input that is not
     * gzip data, is logged and yields null instead of partial output.
     */
    public static byte[] expandStream(InputStream input) {
        ByteArrayOutputStream expanded = new ByteArrayOutputStream();
        try {
            GZIPInputStream in = new GZIPInputStream(input);
            BufferedInputStream r = new BufferedInputStream(in);
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = r.read(b, 0, b.length)) >= 0) {
                expanded.write(b, 0, len);
            }
            return expanded.toByteArray();
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    public static String expandToString(byte[] cs) {
        cs = expand(cs);
        String result = null;
        // expand returns null when the data could not be decompressed
        if (cs == null) {
            return result;
        }
        try {
            result = new String(cs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return result;
    }
}
