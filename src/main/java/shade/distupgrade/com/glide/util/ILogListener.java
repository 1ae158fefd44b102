/*
 * Receives each log message as a single string through one callback.
 */
package shade.distupgrade.com.glide.util;

public interface ILogListener {
    public void logMessage( String msg );
}
