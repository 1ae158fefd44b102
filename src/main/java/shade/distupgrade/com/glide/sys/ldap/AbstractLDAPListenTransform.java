package shade.distupgrade.com.glide.sys.ldap;

import java.util.HashMap;

import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.IConstants;
import shade.distupgrade.com.glide.util.ILDAPConstants;
import shade.distupgrade.com.glide.util.Semaphore;

/**
 * Utility class for LDAP event listener update cycle
 *
 * Holds a list of objects to transform.
 *
 */
public abstract class AbstractLDAPListenTransform extends Thread implements IConstants, ILDAPConstants {
    protected HashMap fList;
    protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, this.getClass().getSimpleName());
    protected Semaphore fSemaphore;

    protected void setList(HashMap list) {
        fList = list;
    }

    protected void setSemaphore(Semaphore semaphore) {
        fSemaphore = semaphore;
    }

    /**
     * Start this thread as a daemon with the given name
     */
    protected void startThread(String name) {
        // Daemon status must be set before start(), and it keeps these threads from holding the
        // JVM open.
        this.setDaemon(true);
        this.setName(name);
        this.start();
    }

    /**
     * Run the update runnable
     */
    public abstract void run();

    /**
     * Wait for transformation capacity
     */
    protected void allocateSemaphore() {
        // Each get() must be paired with releaseSemaphore(), or capacity is lost. Without a
        // semaphore there is no limit.
        if (fSemaphore != null) fSemaphore.get();
    }

    /**
     * Release transformation capacity
     */
    protected void releaseSemaphore() {
        if (fSemaphore != null) fSemaphore.release();
    }
}
