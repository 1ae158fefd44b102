/*
 * Turns clear into a deferred flush. The first call starts a daemon thread that ticks once a
 * second, and each later call resets its quiet count. The thread empties the cache through the
 * superclass clear once 60 quiet seconds or 300 total seconds pass, so a burst of clears costs one
 * flush. The thread holds the cache only weakly.
 */
package shade.distupgrade.com.glide.sys.cache;

import java.lang.ref.WeakReference;

public class LazyFlushCache extends SynchronizedLRUCache implements IClearableCacheProvider
{
	private static final int SECOND = 1000;
	private static final int QUIET_TIME = 60;
	private static final int MAX_TIME = 300;
	private static final long serialVersionUID = 1L;

	/**
	 * Defers the clear to a monitor thread; each call restarts the quiet period.
	 */
	@Override
	public void clear()
	{
		ensureMonitor();

		// Restarting the quiet count postpones the flush, but fMaxSeconds is not reset, so the
		// delay is capped at 300 seconds.
		fMonitor.fQuietSeconds = 0;
	}

	private synchronized void ensureMonitor()
	{
		if (fMonitor == null || !fMonitor.isAlive())
		{
			fMonitor = new FlushMonitor();
			fMonitor.setName("glide.cache.flush."+getName());
			fMonitor.setDaemon(true);
			fMonitor.start();
		}
	}

	private void clearInternal()
	{
		super.clear();
	}

	private class FlushMonitor extends Thread
	{
		FlushMonitor()
		{
			fCache = new WeakReference(LazyFlushCache.this);
		}
		public void run()
		{
			while (true)
			{
				if (fQuietSeconds >= QUIET_TIME || fMaxSeconds >= MAX_TIME)
					break;  // guaranteed flush

				try
				{
					sleep(SECOND);
				}
				catch (InterruptedException ie)
				{
				}

				fQuietSeconds++;	
				fMaxSeconds++;
			}

			LazyFlushCache c = (LazyFlushCache)fCache.get();
			if (c != null)
				c.clearInternal();

		}
		private WeakReference fCache;
		private volatile int fQuietSeconds;
		private int fMaxSeconds;
		
	}


	private FlushMonitor fMonitor;
	
	
}
