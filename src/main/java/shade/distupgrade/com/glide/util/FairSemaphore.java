package shade.distupgrade.com.glide.util;

import java.util.LinkedList;

/**
 * A FairSemaphore is a semaphore which guarantees that waiting threads are serviced in a
 * first-in, first-out order.  An acquire() with a value larger than 1 is granted its permits
 * once it reaches the front of the queue and enough permits are free.  Note that the limit can
 * be changed after construction.  Lowering while in use allows existing threads to finish, but
 * prevents further new thread concurrency.
 */
public class FairSemaphore {

	private int fLimit;
	private int fCurrent; // current permits
	private LinkedList fFIFO; // ordered token holders by arrival semantics
	/**
	 * A private monitor object, so outside code synchronizing on the semaphore cannot interfere.
	 */
	private Boolean fMonitor = new Boolean (true);
	
	/**
	 * Construct a semaphore with the given limit to the number of acquires before threads
	 * would block.
	 * <p><b>@param</b> aLimit - the permits available, must be >= 1
	 */
	public FairSemaphore (int aLimit) {
		fCurrent = 0;
		setLimit (aLimit);
		fFIFO = new LinkedList ();
	}

	/**
	 * A convenience method which is the same as a call to acquire(1) thus blocking
	 * until current < fLimit
	 * <p><b>@return</b> boolean - is the acquire successful?
	 */
	public boolean acquire () {
		return acquire (1);
	}
	
	/**
	 * Acquire the specified number of tokens before proceeding.  Note that it is not required but
	 * is expected that an equal amount of permits will perform release().  Acquire will only return
	 * true once the number of tokens can be added to the current count without exceeding the limit.
	 * A thread cannot release unless current >= permits to release.
	 * <p><b>@param</b> aPermits - the number of permits/tokens to acquire
	 * <p><b>@return</b> boolean - were permits obtained?
	 */
	public boolean acquire (int aPermits) {
		if (aPermits < 1) {
			throw new IllegalArgumentException ("FairSemaphore acquire() invoked with < 1 permit!");
		}
		// A request larger than the limit could never be granted and would block the queue
		// forever.
		if (aPermits > fLimit) {
			throw new IllegalArgumentException ("FairSemaphore acquire() invoked with permits > limit!");
		}
		Token t = new Token (aPermits);
		synchronized (fMonitor) { // queue token and notify dispatcher
			fFIFO.add (t);
			dispatch (); // grant permits to the front of the queue if possible
		}
		// The wait happens outside fMonitor, so that release and dispatch can run in the meantime.
		if (t.acquire ()) {
			return true;
		}
		synchronized (fMonitor) { // interrupted: leave the queue, or give back permits granted since
			if (!fFIFO.remove (t)) {
				fCurrent -= aPermits;
			}
			dispatch ();
		}
		return false;
	}

	/**
	 * Release a token and possibly permit more threads to proceed.  Release ensures that
	 * current >= permits
	 */
	public void release () {
		release (1);
	}
	
	/**
	 * Release the specified permits from permit consideration and alert any threads
	 * ahead of the queue for this instance.
	 * <p><b>@param</b> aPermits - the number of tokens to give back
	 */
	public void release (int aPermits) {
		if (aPermits < 1) {
			throw new IllegalArgumentException
				("FairSemaphore release() invoked with < 1 permit!");
		}
		// This check runs before the lock is taken, so concurrent releases can race on fCurrent.
		if (fCurrent < aPermits) {
			throw new IllegalArgumentException
				("FairSemaphore release() invoked with permits > current!");
		}
		synchronized (fMonitor) { // decrement current and let free informally
			fCurrent -= aPermits;
			dispatch ();
		}
	}
	
	/**
	 * An internal method called by synchronized acquire/release calls.  Grants permits
	 * to tokens in queue order, stopping at the first one that does not fit.
	 */
	private void dispatch () {
		Token t;
		boolean working = true;
		while (working && fFIFO.size() > 0) {
			t = (Token) fFIFO.getFirst ();
			// A request at the front that does not fit blocks everyone behind it, which keeps the
			// order strictly first in, first out.
			if (fCurrent + t.getPermits() <= fLimit) {
				fFIFO.removeFirst (); // await t.release to get thread moving
				fCurrent += t.getPermits ();
				t.release ();
			} else {
				working = false;
			}
		}
	}

	/**
	 * Set the limit.  Can be done without otherwise stopping the queueing mechanism.
	 * Limit should be set to 1 to obtain binary semaphore behavior.
	 * <p><b>@param</b> aLimit - the permits before threads must block.
	 */
	public void setLimit (int aLimit) {
		if (aLimit < 1) {
			throw new IllegalArgumentException ("FairSemaphore limit must be >= 1!");
		}
		synchronized (fMonitor) {
			// Raising the limit does not dispatch, so waiters are only served at the next acquire
			// or release.
			fLimit = aLimit;
		}
	}
	
	public int getLimit () {
		return fLimit;
	}
	
	public int getCurrent () {
		return fCurrent;
	}
	
	/**
	 * The individual elements which have acquire()/release() and are passed thru the FIFO.
	 */
	private static class Token {
		private int fPermits; // the number of permits requested, 0 once granted
		private Boolean fMonitor;
		private Token (int aPermits) {
			fPermits = aPermits;
			fMonitor = new Boolean (true);
		}
		
		/**
		 * This method is called by the thread which instantiated the token and waits until
		 * the permits have been granted by dispatch.
		 * <p><b>@return</b> boolean - false if interrupted while waiting
		 */
		private boolean acquire () {
			synchronized (fMonitor) {
				boolean result = false;
				try {
					// The loop guards against spurious wakeups; permits are set to 0 only in
					// release.
					while (fPermits > 0) {
						fMonitor.wait ();
					}
					result = true;
				} catch (InterruptedException ie) {
					// Swallow exception
				}
				return result;
			}
		}

		/**
		 * This is called from the dispatch and wakes the thread waiting in acquire.
		 */
		private void release () {
			synchronized (fMonitor) {
				fPermits = 0;
				fMonitor.notifyAll ();
			}
		}

		private int getPermits() {
			return fPermits;
		}
	} // inner class Token
}
