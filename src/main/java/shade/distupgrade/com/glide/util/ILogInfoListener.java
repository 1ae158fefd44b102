package shade.distupgrade.com.glide.util;

/**
 * If you want to provide a different kind of informational log output (other than the one typically written into slogdebug.0.log) then register for this listener.
 */

public interface ILogInfoListener {
    /**
     * Receives only the message text; no level or source is passed.
     */
    public void logInfoMessage( String msg );
}
