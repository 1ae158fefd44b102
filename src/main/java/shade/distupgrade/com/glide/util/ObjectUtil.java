package shade.distupgrade.com.glide.util;

/**
 * Null-safe object helpers.
 */
public class ObjectUtil {

	/**
	 * True if both are null or a equals b.
	 */
	public static boolean areEqual(Object a, Object b) {
		// Only a's equals is asked, so areEqual(a, b) and areEqual(b, a) can differ.
		return a == null ? b == null : a.equals(b);
	}
}
