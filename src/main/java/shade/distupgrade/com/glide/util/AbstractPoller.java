/*
 * Counts rows through increment(), calls the onIncrement() hook each time the count reaches a
 * multiple of fIncrement, and reports cancellation through increment()'s return value.
 */
package shade.distupgrade.com.glide.util;

/**
 * Base poller that counts processed rows, calls onIncrement() every
 * fIncrement rows and can be cancelled.
 */
public abstract class AbstractPoller implements IPoller {

  protected long    fMax;
  protected long    fCurrentRow;
  protected long    fIncrement       = 100;
  protected boolean fCancelled       = false;
  
  public AbstractPoller() {
  }

  public AbstractPoller(long incrementSize) {
    fIncrement = incrementSize;
  }

  @Override
  public void cancel() {
    fCancelled = true;
  }
  
  @Override
  public boolean increment() {
    
      fCurrentRow++;
      
        // With the default of 100 the hook runs on rows 100, 200 and so on. A zero increment makes
        // this modulo throw an ArithmeticException.
        if (fCurrentRow % fIncrement == 0) 
          onIncrement();
      
    // The row still counts after cancel(); only the return value turns false.
    return !fCancelled;
  }    
  
  public boolean increment(String activityName) { 
    return increment();
  }

  @Override
  public long getMax() {
    return fMax;
  }
  
 @Override
  public long getCurrent() {
    return fCurrentRow;
  }

 @Override
  public void begin(long p) {
    fMax = p;
  }
  
  @Override
  public abstract void complete();
  
  protected void onIncrement() { }
}
