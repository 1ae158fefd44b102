package shade.distupgrade.com.glide.util;

import java.util.LinkedList;

/**
 * This utility class provides a simple FIFO-style queue.
 * If a maxSize is set, calling put() when the queue is full
 * will cause to the caller to block until space becomes available.
 * Once a maxSize is set, it cannot be changed.
 * If no maxSize is set (or is set to 0), then the queue may grow
 * without bounds
 *
 */

public class BlockingFIFO {
  private int fMaxSize;
  private Boolean fMonitor;
  private LinkedList fFIFO;
  private int fTakeWaiting;
  private int fPutWaiting;

  public BlockingFIFO() {
    this(0);
  }

  public BlockingFIFO(int maxSize) {
    fMaxSize = maxSize;
    // A new Boolean gives a private lock object, unlike Boolean.TRUE, which other code could lock
    // on.
    fMonitor = new Boolean(true);
    fFIFO = new LinkedList();
    fTakeWaiting = 0;
    fPutWaiting = 0;
  }

  public void put(Object o) {
    synchronized (fMonitor) {
      try {
        
        // The waiting counts let put and take skip notifyAll when no one is waiting.
        fPutWaiting++;
        // A maxSize of zero or less never blocks.
        while ((fMaxSize > 0) && (fFIFO.size() >= fMaxSize)) {
          fMonitor.wait();
        }
        fPutWaiting--;
        
        fFIFO.add(o);
        if (fTakeWaiting > 0) {
        	fMonitor.notifyAll();
        }
      	} catch (InterruptedException ie) {
        	Log.error("BlockingFIFO put() interrupted!");
    	}
    }
  }

  /**
   * Blocks until an item is available. An interrupt is passed to the caller.
   */
  public Object take() throws InterruptedException {
    synchronized (fMonitor) {
      Object result = null;
      fTakeWaiting++;
      while (fFIFO.size() == 0) {
        fMonitor.wait();
      }
      fTakeWaiting--;
      result = fFIFO.removeFirst();
      if (fPutWaiting > 0) { 
    	  fMonitor.notifyAll();
      }
      return result;
    }
  }

  public void clear() {
  	synchronized (fMonitor) {
      fFIFO.clear();
      fMonitor.notifyAll(); // producers blocked on a full queue may go on
  	}
  }

  public int size() {
    synchronized (fMonitor) {
      return fFIFO.size();
    }
  }
}
