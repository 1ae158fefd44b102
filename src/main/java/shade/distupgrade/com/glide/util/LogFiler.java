/*
 * Writes the info, error and warning messages that Log broadcasts to the file named by the
 * glide.log.file property, one timestamped line per message. Log creates one instance in a static
 * field. The constructor opens the file and registers with Log, and log writes nothing unless that
 * setup succeeded.
 */
package shade.distupgrade.com.glide.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class to support logging to a file.  The file name is given by property
 * "glide.log.file".  If glide.log.file is not set, nothing is done.
 */

public class LogFiler implements ILogInfoListener, ILogErrorListener, ILogWarningListener, IProperties {
    GlideProperty fLogFileName = new GlideProperty("glide.log.file");
    GlideProperty fLogFileAppend = new GlideProperty("glide.log.append_file", true);

    File fFile;
    FileWriter fWriter;

    boolean fIsEnabled;

    LogFiler() {
        String name = fLogFileName.getValue();
        // With no file name there is no writer and no registration, so fIsEnabled stays false.
        if (StringUtil.nil(name))
            return;

        fFile = new File(name);
        try {
            fWriter = new FileWriter(fFile, fLogFileAppend.isTrue());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // This runs during Log's static initialization, so it depends on Log declaring its
        // listener lists before fFiler.
        Log.addInfoListener(this);
        Log.addErrorListener(this);
        Log.addWarningListener(this);

        fIsEnabled = true;
    }

    @Override
    public void logInfoMessage(String message) {
        log(message);
    }

    @Override
    public void logErrorMessage(String message) {
        log(message);
    }

    private void log(String message) {
        if (!fIsEnabled)
            return;

        try {
            String dt = DateUtil.getDateAndTimeAndMS();
            fWriter.write(dt + " " + Thread.currentThread().getName() + " " + message + "\n");
            // Each line is flushed so the file is current after every message.
            fWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logErrorMessage(String message, Throwable t) {
        log(message);
    }

    @Override
    public void logWarningMessage(String message) {
        log(message);
    }
}
