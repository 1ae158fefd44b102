package shade.distupgrade.com.glide.util;

/**
 * This exception indicates that some markup parsing wasn't done
 * completely, and thus a message should be delivered upstream. For example,
 * if after parsing markup tags appear to be incomplete.
 *
 */

public class MarkupException extends Exception {

	private static final long serialVersionUID = 1L;
	private String fMessage;

    public MarkupException(String string) {
        // The message is kept in this class, not passed to Exception, so only these overrides
        // expose it.
        fMessage = string;
    }

    @Override
    public String getMessage() {
        return fMessage;
    }

    @Override
    public String toString() {
        // Overridden to print just the message, without the class name.
        return fMessage;
    }
}
