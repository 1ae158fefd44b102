/*
 * Declares one check, isClosed, which implementers answer with a boolean.
 */
package shade.distupgrade.com.glide.util;

public interface ILogGate {
    public boolean     isClosed();
}
