/*
 * Accepts a message string through one log method that returns nothing.
 */
package shade.distupgrade.com.glide.util;

public interface ISNCWatch {
    public void log( String message );   
}
