/*
 * Blocks callers of await until a counter, changed by countDown and countUp, is exactly zero. All
 * methods lock one per-instance monitor object, and waiters are woken when the count reaches zero
 * from either direction.
 */
package shade.distupgrade.com.glide.util;

/**
 * Perform: await countDown() Thread1: cd= CountDownLatch(5)
 * cd.await(); -->Should Wait Thread2: cd.countDown()--> 4 Thread3:
 * cd.countDown()--> 3 Thread4: cd.countDown()--> 2 Thread5: cd.countDown()--> 1
 * Thread6: cd.countDown()--> 0
 */

public class CountDownLatch {
  private int fCount;
  private Boolean fMonitor;

  public CountDownLatch(int count) {
    fCount = count;
    fMonitor = new Boolean(true);
  }

  /**
   * The loop tests for zero, so a negative count keeps waiting until countUp restores it; an
   * interrupt is logged and rethrown as IllegalStateException.
   */
  public void await() {
    synchronized (fMonitor) {
      try {
        while (fCount != 0) {
          fMonitor.wait();
        }
      } catch (InterruptedException ie) {
        Log.error("CountDownLatch interrupted!");
        throw new IllegalStateException("CountDownLatch interrupted!");
      }
    }
  }

  public void countDown() {
    synchronized (fMonitor) {
      fCount--;
      if (fCount == 0) {
        fMonitor.notifyAll();
      }
    }
  }

  public void countUp() {
    synchronized (fMonitor) {
      fCount++;
      if (fCount == 0) {
        fMonitor.notifyAll();
      }
    }
  }

  public int getCount() {
    synchronized (fMonitor) {
      return fCount;
    }
  }

  @Override
  public String toString() {
    return "CountdownLatch: " + getCount();
  }
}
