/*
 * Wraps a watch with a type, a name and a creation order. It forwards a formatted log line to the
 * watch only when a boolean property, read once at construction, is true.
 */
package shade.distupgrade.com.glide.util;

public class WatchControl {

    static long fOrder = 0;
    private String fType;
    private String fName;
    private ISNCWatch fWatch;
    private long fInsOrder;
    private boolean fShowTiming;

    public WatchControl(String type, String name, ISNCWatch sncWatch, String property) {
        fType = type;
        fName = name;
        fWatch = sncWatch;
        // fOrder is static, so each instance takes the next number in one sequence shared by all
        // instances.
        fOrder++;
        fInsOrder = fOrder;
        fShowTiming = GlideProperties.getBoolean(property, false);
    }

    public boolean show() {
        return fShowTiming;
    }

    public void log() {
        log("");
    }

    public void log(String message) {
        if (!fShowTiming) {
            return;
        }

        String messagePart = "";
        if (!message.isEmpty()) {
            messagePart = " [" + message + "]";
        }

        // The current stack depth is included to show nesting; the line reads type, optional
        // message, order, depth, then name.
        int depth = Thread.currentThread().getStackTrace().length;
        fWatch.log("[" + fType + "]" + messagePart + " " + fInsOrder + " " + depth + " " + fName);
    }

    public ISNCWatch watch() {
        return fWatch;
    }
}
