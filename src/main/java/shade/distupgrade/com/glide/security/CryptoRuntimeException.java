/*
 * Gives an unchecked exception that carries crypto failures as a message, a cause, or both.
 */
package shade.distupgrade.com.glide.security;

public class CryptoRuntimeException extends RuntimeException {

	
	private static final long serialVersionUID = 2289014906839450377L;

	public CryptoRuntimeException(String msg) {
		super(msg);
	}

	public CryptoRuntimeException(String msg, Throwable t) {
		super(msg, t);
	}

	public CryptoRuntimeException(Throwable t) {
		super(t);
	}
}
