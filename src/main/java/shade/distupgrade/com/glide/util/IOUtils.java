package shade.distupgrade.com.glide.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IOUtils {

	/**
	 * Closes the stream, ignoring a null stream and any error on close.
	 */
	public static void closeQuietly(Closeable closeable) {
		// Used in finally blocks, where a failed close must not hide an earlier exception.
		shade.distupgrade.org.apache.commons.io.IOUtils.closeQuietly(closeable);
	}
}
