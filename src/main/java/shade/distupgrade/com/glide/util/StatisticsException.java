/*
 * Checked exception that carries only a message, for statistics that cannot be computed.
 */
package shade.distupgrade.com.glide.util;

public class StatisticsException extends Exception {

	private static final long serialVersionUID = 1L;

	public StatisticsException(String cause) {
		super(cause);
	}
}
