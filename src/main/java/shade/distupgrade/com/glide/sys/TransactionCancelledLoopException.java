/*
 * Unchecked exception with no message or cause; its type alone carries meaning.
 */
package shade.distupgrade.com.glide.sys;

public class TransactionCancelledLoopException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
