/*
 * Logs stopwatch output only when the elapsed time is above a threshold. The threshold comes from
 * the glide.debug.trace_threshold property (default 250) unless a constructor supplies one.
 */
package shade.distupgrade.com.glide.util;

public class ThresholdStopWatch extends StopWatch {

    private static final String GLIDE_DEBUG_TRACE_THRESHOLD = "glide.debug.trace_threshold";

    private static final GlideProperty fThreshProperty = new GlideProperty(GLIDE_DEBUG_TRACE_THRESHOLD, 250);

    private int fThresh = fThreshProperty.getInt();

    public ThresholdStopWatch() {
        super();
    }

    public ThresholdStopWatch(int threshold) {
        // The default constructor runs first and loads the property value, which the given
        // threshold then overwrites.
        this();
        fThresh = threshold;
    }
    public void log(String caller, String name) {
        if(!exceededTime())
            return;

        super.log(caller + " of: " + name);
    }

    @Override
    public void log(String string) {
        if(!exceededTime())
            return;

        super.log(string);
    }

    private boolean exceededTime() {
        // stop is called before the time is read, and a time exactly equal to the threshold counts
        // as not exceeded, so nothing is logged.
        stop();
        if (getTime() <= fThresh)
            return false;
        return true;
    }
}
