package shade.distupgrade.com.google.common.io;

import java.io.IOException;

import shade.distupgrade.com.google.common.annotations.Beta;
import shade.distupgrade.com.google.common.annotations.GwtIncompatible;
import shade.distupgrade.com.google.errorprone.annotations.CanIgnoreReturnValue;

/**
 * A callback to be used with the streaming {@code readLines} methods.
 */
@Beta
@GwtIncompatible
public interface LineProcessor<T> {

    /**
     * This method will be called once for each line.
     *
     * @param line the line of text to process (without any line terminator characters)
     * @return {@code true} to continue processing, {@code false} to stop
     * @throws IOException if this processor chooses to throw an I/O exception
     */
    @CanIgnoreReturnValue
    boolean processLine(String line) throws IOException;

    /**
     * Return the result of processing all the lines.
     */
    T getResult();
}
