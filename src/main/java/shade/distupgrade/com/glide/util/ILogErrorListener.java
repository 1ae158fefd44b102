package shade.distupgrade.com.glide.util;

/**
 * If you want to provide a different kind of error log output (other than the one typically written into slogdebug.0.log) then register for this listener.
 */

public interface ILogErrorListener {
    /**
     * Implementations must handle both overloads, with and without a Throwable.
     */
    public void logErrorMessage( String msg, Throwable e );
    public void logErrorMessage( String msg );
}
