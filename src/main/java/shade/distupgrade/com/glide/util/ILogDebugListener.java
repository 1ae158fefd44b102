package shade.distupgrade.com.glide.util;

/**
 * If you want to provide a different kind of debug log output (other than the one typically written into slogdebug.0.log) then register for this listener.
 */

public interface ILogDebugListener {
    /**
     * Receives only the message text; no level or source is passed.
     */
    public void logDebugMessage( String msg );
}
