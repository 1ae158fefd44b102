package shade.distupgrade.com.glide.util;

import java.text.MessageFormat;

/**
 * 	Utility class for logging jobs with long operations
 * 
 *  By default, when a log poller is advanced beyond its configured increment, 
 *  log messages are generated.  If you wish to use the log poller for blocking
 *  or other operations to occur, but not create log messages on each increment, 
 *  you can use the skip() method (in place of increment(), or set the jobDetail holder)
 */
public class LogPoller extends AbstractPoller implements IConstants {
	/**
	 * Argument {0} is the job ID and {1} the expected total.
	 */
	private static final String DEFAULT_BEGIN = "Beginning {0} with an expected total of {1} operations";
	private static final String DEFAULT_END = "Completed {0} after {1} operations";
	/**
	 * Argument {0} is the current row, {1} the max and {2} the job detail.
	 */
	private static final String DEFAULT_INCREMENT = "Executing operation {0} of {1}";
	private static final String DEFAULT_SKIP = "Skipping operation {0} of {1}";

	private String fJobID;
	private String fJobDetail;
	private String fBeginMessage = DEFAULT_BEGIN;
	private String fCompleteMessage = DEFAULT_END;
	private String fIncrementMessage = DEFAULT_INCREMENT;
	private String fSkipMessage = DEFAULT_SKIP;

	public LogPoller() {
	}

	public LogPoller(long increment) {
		fIncrement = increment;
	}

	@Override
	public void begin(long max) {
		fMax = max;
		// An ID from Counter is assigned only when none was set, so setJobID must be called before
		// begin to take effect.
		if (fJobID == null)
			fJobID = Counter.next("sys_poll");
		String message = MessageFormat.format(fBeginMessage, new Object[] { fJobID, fMax });
		Log.info(message);
	}

	@Override
	public void complete() {
		String message = MessageFormat.format(fCompleteMessage, new Object[] { fJobID, fMax });
		Log.info(message);
	}

	@Override
	protected void onIncrement() {
		incMessage(fIncrementMessage);
	}

	@Override
	public boolean increment(String s) {
		// The template is kept and used for later increments too, not just this call.
		fIncrementMessage = s;
		return increment();
	}

	public boolean skip(String s) {
		fSkipMessage = s;
		return skip();
	}

	public boolean skip() {
		fCurrentRow++;
		// With fIncrement 100, a message is logged only at rows 100, 200 and so on; an fIncrement
		// of 0 throws ArithmeticException.
		if ((fCurrentRow % fIncrement) == 0)
			incMessage(fSkipMessage);
		// Returns false once the poller has been cancelled, so callers can stop their loop.
		return !fCancelled;
	}

	/**
	 * Logs the progress message built from the template, current row, max and job detail.
	 *
	 * @param template message format pattern
	 */
	private void incMessage(String template) {
		// MessageFormat formats the numbers with locale grouping, so row 1500 appears as "1,500".
		String message = MessageFormat.format(template, new Object[] { fCurrentRow, fMax, fJobDetail });
		Log.info(message);
	}

	public void setBeginMessage(String beginMessage) {
		fBeginMessage = beginMessage;
	}

	public void setCompleteMessage(String completeMessage) {
		fCompleteMessage = completeMessage;
	}

	public void setIncrementMessage(String incrementMessage) {
		fIncrementMessage = incrementMessage;
	}

	public void setJobID(String jobID) {
		fJobID = jobID;
	}

	public void setSkipMessage(String skipMessage) {
		fSkipMessage = skipMessage;
	}

	public void setJobDetail(String jobDetail) {
		fJobDetail = jobDetail;
	}
}
