package shade.distupgrade.com.glide.util;

/**
 * Raised when a SOAP call returns an empty body.
 */
public class WSException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for WSException.
     */
    public WSException() {
        super();
    }

    /**
     * Constructor for WSException.
     *
     * @param s
     */
    public WSException(String s) {
        super(s);
    }

    /**
     * Constructor for WSException.
     *
     * @param t
     */
    public WSException(Throwable t) {
        super(t);
    }

    /**
     * Constructor for WSException.
     *
     * @param message
     * @param cause
     */
    public WSException(String message, Throwable cause) {
        super(message, cause);
    }

}
