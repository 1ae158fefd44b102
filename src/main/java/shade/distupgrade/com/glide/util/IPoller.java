package shade.distupgrade.com.glide.util;

/**
 * Provide a polling interface that users can implement based on various needs, for example to do batching or 
 * exporting to an external file. All implementations must be thread safe. 
 */
public interface IPoller {
	
	/**
	 * Called by the caller to indicate how much work is expected. Callers should call
	 * begin() in order to initialize their data structures. Internal structures that are
	 * still expected to expand should use the size -1 to indicate that they can't take
	 * advance parameters such as e.g. memory allocation or even batch size.
	 */
	public void begin( long size );

    /**
     * Called by the caller for every unit of processing to be done up to the expected size.
     * Exceeding or falling short of the expected size is undefined.
     */
	public boolean increment();
	/**
	 * Called by the caller if something went wrong in processing.
	 */
	public void cancel();
	
	/**
	 * Called if the caller completed processing.
	 * Must be always called after calling begin().
	 */
	public void complete();

	/**
	 * Return the maximum size running on this poller or -1 if the maximum is not known a priori.
	 */
	public long getMax();

	/**
	 * Return the current size on this poller if known else -1.
	 */
	public long getCurrent();
}
