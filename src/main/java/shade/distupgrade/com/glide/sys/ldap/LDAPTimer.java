package shade.distupgrade.com.glide.sys.ldap;

/**
 * Sets up a timer to interrupt the current thread after a timeout.
 */

public class LDAPTimer {

    private int fTimeOut;
    private String fOperation;
    private LDAPTimeKeeper fTimer;
    private boolean fInterrupted;

    public LDAPTimer(int timeout) {
        // Seconds to milliseconds, e.g. 30 gives 30000. A new value takes effect at the next
        // start.
        fTimeOut = timeout * 1000; // MS
    }

    public void setTimeOut(int timeout) {
        fTimeOut = timeout * 1000; // MS
    }

    /**
     * A start while a keeper is already running is ignored.
     */
    public void start(String operation) {
        if (fTimer != null)
            return;
        fOperation = operation;
        fTimer = new LDAPTimeKeeper(this, fTimeOut, fOperation);
    }

    /**
     * shutdown is set before interrupt, so the woken keeper exits without interrupting the parent.
     */
    public void end() {
        if (fTimer == null)
            return;
        if (fTimer.isAlive()) {
            fTimer.shutdown();
            fTimer.interrupt();
        }
        fTimer = null;
    }

    public boolean isInterrupted() {
        return fInterrupted;
    }

    public void setInterruped() {
        fInterrupted = true;
    }

    /**
     * Clears the current thread's interrupt status if the interrupt came from
     * the timer; otherwise the interrupt status is restored.
     */
    public void checkInterrupted() {
        // Thread.interrupted clears the flag. It stays cleared only when the timer caused it.
        // fInterrupted is never reset.
        if (!Thread.interrupted())
            return;
        if (isInterrupted())
            return;
        Thread.currentThread().interrupt();
    }

}
