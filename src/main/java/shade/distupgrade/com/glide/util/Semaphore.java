/*
 * Extends the JDK counting semaphore to record who holds permits and the highest number of permits
 * held at once. get acquires a permit and, when given a name and a thread name, fills the first
 * free slot of three parallel arrays holding names, threads and start times. release(name,
 * threadName) returns the permit and clears the first slot matching both names. acquire updates
 * the peak concurrency after each acquisition, and setMaxSize changes the permit total at run
 * time.
 */
package shade.distupgrade.com.glide.util;

import java.util.Arrays;
import java.util.Date;

/**
 * A specialized Semaphore class that extends the jdk-provided Semaphore.
 * This class provides the following:
 * 
 *    - on get permit entry/owner names stored in string array cleared on release
 *    - maintain count of concurrent permit owners (owner count == permit count)
 */
public class Semaphore extends java.util.concurrent.Semaphore {
	private String[] fNames;
	private String[] fThreads;
	private Date[] fStarted;
	private volatile int fMaxSize;
	private int fMaxConcurrency;
	private boolean fQuiet;

	private static final long serialVersionUID = 1084362241155971314L;

	/**
	 * Defaults to a fair semaphore, so waiting threads receive permits in arrival order.
	 */
	public Semaphore(int count) {
		// Start with fair equal to true
		super(count, true);
		init(count);
	}

	public Semaphore(int count, boolean fair) {
		super(count, fair);
		init(count);
	}

	private void init(int count) {
		fMaxSize = count;
		fNames = new String[count];
		fThreads = new String[count];
		fStarted = new Date[count];

	}

	public boolean get(ICancellable trans, String name, String threadName) {
		if (get(trans)) {
			registerPermitOwner(name, threadName);
			return true;
		}

		return false;
	}

	public boolean get(ICancellable trans) {
		try {
			acquire();
		} catch (InterruptedException ie) {

			// Restores the interrupt flag that the exception cleared, calls cancelIfRequested on
			// the transaction if one was given, and reports failure.
			Thread.currentThread().interrupt();
			if (trans != null) {
				trans.cancelIfRequested();
			}
			return false;
		}

		return true;
	}

	/*
	 * get() attempts to acquire the semaphore without a transaction.
	 * Returns false if interrupted while waiting.
	 */
	public boolean get() {
		return get(null);
	}

	@Override
	public void acquire() throws InterruptedException {
		super.acquire();
		trackConcurrency();
	}

	@Override
	public void acquireUninterruptibly() {
		throw new UnsupportedOperationException("acquireUninterruptibly() not supported in Glide");
	}

	public int getCount() {
		return availablePermits();
	}

	public void release(String name, String threadName) {

		release();

		unregisterPermitOwner(name, threadName);
	}

	public void log(String msg) {
		if (fQuiet)
			return;

		Log.info(msg);
	}

	/**
	 * Returns the live arrays rather than copies, so callers see later changes, and free slots are
	 * null.
	 */
	public synchronized String[] getNames() {
		return fNames;
	}

	public synchronized String[] getThreadNames() {
		return fThreads;
	}

	public synchronized Date[] getStartDates() {
		return fStarted;
	}

	public void setQuiet(boolean q) {
		fQuiet = q;
	}

	public int getMaxConcurrency() {
		return fMaxConcurrency;
	}

	public int getMaxSize() {
		return fMaxSize;
	}

	/**
	 * Lowering the size removes permits with reducePermits, which can make available permits
	 * negative while owners still hold permits; the arrays keep their old length. Raising the size
	 * releases one permit per added slot and extends the arrays. For example, going from 5 to 8
	 * releases three permits and grows each array to 8.
	 */
	public synchronized void setMaxSize(int newSize) {
		if (newSize == fMaxSize)
			return;

		if (newSize < fMaxSize) {
			reducePermits(fMaxSize - newSize);
			fMaxSize = newSize;
			return;
		}

		int increasedPermits = newSize - fMaxSize;
		fMaxSize = newSize;
		while (increasedPermits-- > 0) {
			release();
		}

		fNames = Arrays.copyOf(fNames, fMaxSize);
		fThreads = Arrays.copyOf(fThreads, fMaxSize);
		fStarted = Arrays.copyOf(fStarted, fMaxSize);
	}

	private void trackConcurrency() {
		// Permits in use equal the size minus the free permits; for example, a size of 10 with 7
		// free gives a depth of 3.
		int depth = fMaxSize - availablePermits();
		fMaxConcurrency = Math.max(depth, fMaxConcurrency);
	}

	private synchronized void registerPermitOwner(String name, String threadName) {
		// An owner with a null name or thread name is not recorded; an owner is also left
		// unrecorded when every slot is full.
		if (name == null || threadName == null)
			return;

		for (int i = 0; i < fNames.length; i++) {
			if (fNames[i] == null) {
				fNames[i] = name;
				fThreads[i] = threadName;
				fStarted[i] = new Date();
				break;
			}
		}
	}

	public synchronized void unregisterPermitOwner(String name, String threadName) {
		if (name == null || threadName == null)
			return;

		for (int i = 0; i < fNames.length; i++) {
			if (name.equals(fNames[i]) && threadName.equals(fThreads[i])) {
				fNames[i] = null;
				fThreads[i] = null;
				fStarted[i] = null;
				break;
			}
		}
	}
}
