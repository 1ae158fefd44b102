package shade.distupgrade.com.glide.util;

/**
 * If you want to provide a different kind of warning log output (other than the one typically written into slogdebug.0.log) then register for this listener.
 */

public interface ILogWarningListener {
    /**
     * Receives only the message text; no level or source is passed.
     */
    public void logWarningMessage( String msg );
}
