package shade.distupgrade.com.glide.sys.ldap;

/* Thread that interrupts the thread that created it once the timeout
 * elapses, unless it is shut down first. */
public class LDAPTimeKeeper extends Thread {
    
    long timerStart;
    long timeout;
    Thread parent;
    String fName;
    String fStatus;
    boolean shutdown = false;
    private LDAPTimer fTimer; //  Timer that spawned this one

    /**
     * Captures the constructing thread as the one to interrupt and starts at once. It must be
     * created on the thread that the timeout applies to.
     */
    LDAPTimeKeeper(LDAPTimer timer, long duration, String name) {
        parent = Thread.currentThread();
        timeout = duration;
        fName = name;
        fTimer = timer;
        this.start();
    }

    public void shutdown() {
        shutdown = true;
    }

    public void run() {
        this.setName(fName);
        timerStart = System.currentTimeMillis();
        long sleepTime = timeout;
        // The remaining time is recomputed after each wake, so an interrupt without shutdown does
        // not shorten the timeout.
        while (sleepTime > 0) {
            try {
                fStatus = "sleeping";
                sleep(sleepTime); // sleep the rest of the time
            } catch (InterruptedException ie) {
                if (shutdown)
                    break;
            }
            sleepTime = timeout - (System.currentTimeMillis() - timerStart);                    
        }
        fStatus = "popped";
        // Interrupts the parent only if not shut down and the parent is still alive. The timer is
        // flagged before the interrupt so checkInterrupted can tell the two kinds of interrupt
        // apart.
        if (!shutdown) {
            if (parent.isAlive()) {
                fStatus = "parent iterrupted";
                fTimer.setInterruped();
                parent.interrupt();
            }
        }
    }
}
