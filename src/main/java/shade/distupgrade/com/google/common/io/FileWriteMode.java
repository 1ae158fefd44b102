package shade.distupgrade.com.google.common.io;

import shade.distupgrade.com.google.common.annotations.GwtIncompatible;

/**
 * Enumeration of the different modes that can be specified when opening a file for writing.
 */
@GwtIncompatible
public enum FileWriteMode {

    /**
     * Specifies that writes to the opened file should append to the end of the file.
     */
    APPEND
}
