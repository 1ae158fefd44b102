package shade.distupgrade.org.json;

/**
 * A JSON structure that can report its own memory footprint and remember which thresholds it has
 * already reached.
 */
public interface ISizeAwareJSON {

	/**
	 * Returns the real size of the data structure
	 * @return the size of the data structure in bytes
	 */
	int sizeBytes();

	int getReachedWarningThreshold();

	void setReachedWarningThreshold(int th);

	int getReachedStacktraceThreshold();

	void setReachedStacktraceThreshold(int th);
}
