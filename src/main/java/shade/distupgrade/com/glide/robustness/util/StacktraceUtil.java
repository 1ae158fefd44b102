package shade.distupgrade.com.glide.robustness.util;

/**
 * Stack trace formatting.
 */
public class StacktraceUtil {

	/**
	 * One "\tat frame" line for each element, in the form Throwable.printStackTrace uses.
	 */
	public static String getStackTrace(StackTraceElement[] elements) {
		// An empty array gives an empty string. Every line, the last included, ends with the
		// platform line separator.
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : elements)
			sb.append("\tat ").append(element).append(System.lineSeparator());
		return sb.toString();
	}
}
