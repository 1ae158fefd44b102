/*
 * Writes a named signal as a single-line JSON file under the dist home's var directory, and
 * guesses whether a signal processor is active from how recently a fixed status file was modified.
 * Callers configure a Builder with the dist home, which defaults to the glide.home.dist system
 * property, a name and optional parameters. build validates them, and send derives the file path,
 * serialises the parameters and writes them. Failures while checking or writing are caught and
 * logged rather than thrown: the check then reports true and send reports false.
 */
package shade.distupgrade.com.glide.sncprovision.signal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import shade.distupgrade.org.json.JSONObject;

public class SncProvisionSignal {

    private static final Logger LOG = Logger.getLogger(SncProvisionSignal.class.getName());
    private static final String SIGNAL_PROCESSOR_SERVICE_FQFN = "/var/run/sncprovision.signal_processor";
    private static final String SIGNAL_FILE_EXT = ".sncprovision.signal";

    private final File fGlideHomeDist;
    private final String fName;
    private final Map<String,String> fParameters;

    /**
     * Returns true when the status file exists and was modified within the past hour; an exception
     * during the check is logged and also yields true.
     */
    public static boolean isSignalProcessorRunning() {
        boolean result = false;
        try {
            result = isSignalProcessorRunningCore();
        }
        catch(Exception e) {
            LOG.warning(e.toString());
            LOG.warning(getStackTraceAsString(e));
            // On error assume processing signals
            result = true;
        }
        return result;
    }

    /**
     * Renders the full stack trace into a string so it can go to the logger as one warning
     * message.
     */
    private static String getStackTraceAsString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * Treats the status file's modification time as a heartbeat: if it was modified 30 minutes
     * ago, 1,800,000 ms is at most 3,600,000 and the result is true; at 61 minutes it is false; a
     * missing file is false.
     */
    private static boolean isSignalProcessorRunningCore() {
        File statusFile = new File(SIGNAL_PROCESSOR_SERVICE_FQFN);
        if (!statusFile.exists()) {
            return false;
        }

        long lastModified = statusFile.lastModified();
        Date currentTime = new Date();
        // A modification time in the future makes this negative, which still counts as running.
        long milliSecondsSinceLastRun = currentTime.getTime() - lastModified;
        LOG.fine(statusFile + "lastModified: " + lastModified + " milliseconds");
        LOG.fine("currentTime: " + currentTime.getTime() + " milliseconds");
        LOG.fine("milliSecondsSinceLastRun: " + milliSecondsSinceLastRun + " milliseconds");

        // If the file has been modified within the last hour then assume in-use
        return milliSecondsSinceLastRun <= 3600000L;
    }

    /**
     * Only Builder.build calls this, and it has already rejected a null home or name.
     */
    private SncProvisionSignal(File glideHomeDist, String name, Map<String,String> parameters) {
        fGlideHomeDist = glideHomeDist;
        fName = name;
        fParameters = parameters;
    }

    /**
     * Each send replaces any earlier file with the same name, because FileWriter truncates it; the
     * result is false if writing fails.
     */
    public boolean send() {
        File signalFile = getSignalFile(fName);

        // Each map entry becomes a JSON key with its string value; an empty map gives {}.
        JSONObject jsonObj = new JSONObject(fParameters);

        return writeToSignalFile(signalFile, jsonObj);
    }

    private File getSignalFile(String signalName) {
        // For home /opt/x and name restart, the path is /opt/x/var/restart.sncprovision.signal;
        // the var directory is not created here, so if it is missing FileWriter throws and send
        // returns false.
        String signalDirectoryPath = fGlideHomeDist.getPath() + "/var";
        return new File(signalDirectoryPath + "/" + signalName + SIGNAL_FILE_EXT);
    }

    private boolean writeToSignalFile(File signalFile, JSONObject jsonObj) {
        BufferedWriter writer = null;
        try {
            LOG.info(String.format("Writing signal file %s with content: %s",
                                   signalFile, jsonObj.toString()));

            writer = new BufferedWriter(new FileWriter(signalFile));
            writer.write(jsonObj.toString());
            // The JSON is followed by the platform line separator, so the file holds exactly one
            // line.
            writer.newLine();
            return true;
        } catch (Exception e) {
            LOG.warning(e.toString());
            LOG.warning(getStackTraceAsString(e));
            return false;
        } finally {
            try { if (writer != null) writer.close(); }
            catch (Exception e) {
                        LOG.warning(e.toString());
                        LOG.warning(getStackTraceAsString(e));
                        // fall through ...
            }
        }
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() +
            ": glideHomeDist: " + fGlideHomeDist +
            ", name: " + fName +
            ", parameters: " + fParameters +
            "]";
    }

    /**
     * Parameters start as an empty map, so a signal built without them is written as {}.
     */
    public static class Builder {
        private File fGlideHomeDist = null;
        private String fName = null;
        private Map<String,String> fParameters = Collections.emptyMap();

        public Builder() {
            // Read once when the Builder is created; a later glideHomeDist call overrides it.
            String glideHomeDist = System.getProperty("glide.home.dist");
            if (glideHomeDist != null) {
                fGlideHomeDist = new File(glideHomeDist);
            }
        }

        public Builder glideHomeDist(File glideHomeDist) {
            fGlideHomeDist = glideHomeDist;
            return this;
        }

        public Builder name(String name) {
            fName = name;
            return this;
        }

        public Builder parameters(Map<String,String> parameters) {
            fParameters = parameters;
            return this;
        }

        /**
         * Throws IllegalArgumentException if the home or the name is still null.
         */
        public SncProvisionSignal build() {
            if (fGlideHomeDist == null) {
                throw new IllegalArgumentException("A glideHomeDist must be provided");
            }
            if (fName == null) {
                throw new IllegalArgumentException("A name must be provided");
            }
            return new SncProvisionSignal(fGlideHomeDist, fName, fParameters);
        }

    } // class Builder

}
