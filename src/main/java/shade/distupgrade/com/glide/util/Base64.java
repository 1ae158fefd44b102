package shade.distupgrade.com.glide.util;

/**
 * Base 64 encoding and decoding of byte arrays.
 */
public class Base64 {

	/**
	 * Encodes without line breaks.
	 */
	public static String encode(byte[] bytes) {
		return new String(encodeToChar(bytes, false));
	}

	/**
	 * Encodes, with a line break after every 76 characters when lineSep is true.
	 */
	public static char[] encodeToChar(byte[] bytes, boolean lineSep) {
		// The MIME encoder ends each 76-character line with CRLF, with no break after the last.
		java.util.Base64.Encoder encoder = lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder();
		return encoder.encodeToString(bytes).toCharArray();
	}

	/**
	 * Decodes, skipping line breaks and other characters outside the alphabet.
	 */
	public static byte[] decode(String s) {
		// The MIME decoder ignores characters outside the alphabet, so text from either encoder
		// decodes.
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
