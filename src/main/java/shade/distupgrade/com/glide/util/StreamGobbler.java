package shade.distupgrade.com.glide.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Gobbles data from an input stream.
 */
public class StreamGobbler extends Thread {
	/**
	 * Time to check for more data.
	 */
	private static final int POLL_INTERVAL_MS = 10;
	
	private static final int LF = 10;
	private static final int CR = 13;
	
	private static final String UTF8_CHARSET = "UTF-8";
	
	/**
	 * This is the UTF-8 byte order mark (BOM) represented as a string.
	 */
	private static final String UTF8_BOM = "\uFEFF";
	
	private InputStream fInputStream;
	private ArrayList fOutputLines = new ArrayList();

	private boolean fEcho;
	private String fThreadName;
	private volatile boolean fStop;
	
	/**
	 * Create a stream gobbler.
	 * 
	 * @param is Stream from which data is read.
	 */
	public StreamGobbler(InputStream is) {
		this(is,null /*name*/);
	}
	
	/**
	 * Create a stream gobbler.
	 * 
	 * @param is Stream from which data is read.
	 * @param threadName Thread name.
	 */
	public StreamGobbler(InputStream is, String threadName) {
		fInputStream = is;
		fThreadName = threadName;
		boolean daemon = true;
		setDaemon(daemon);
	}
	
	public void run() {
		if (fThreadName != null)
			setName(fThreadName);
		
		try {
			fStop = false;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			boolean lastWasLineTerm = false;
			while (!fStop) {	//read the stream line by line
				// The loop polls available() every 10 ms instead of blocking on read(), so that a
				// close() call can stop it.
				while ((!fStop) && (fInputStream.available() <= 0)) {
					try {
						sleep(POLL_INTERVAL_MS);
					} catch (InterruptedException ie) {
					}
				}
				if (!fStop) {
					int c = fInputStream.read();
					if (c < 0) {
						if (bytes.size() > 0) {
							dumpLine(bytes);
						}
						fStop = true;
						continue;
					}
					if (c != LF && c != CR) {
						bytes.write((byte) c);
						lastWasLineTerm = false;
						continue;
					}
					// A CR followed by LF ends only one line. The flag alternates, so two CRs in a
					// row also count as a single terminator.
					if (!lastWasLineTerm) {
						dumpLine(bytes);
					}
					lastWasLineTerm = !lastWasLineTerm;
				}
			}
			if (bytes.size() > 0) {
				dumpLine(bytes);
			}
		} catch (IOException ioe) {
			// An IOException caused by close() shutting the stream is expected and is not logged.
			if (!fStop) {
				Log.error("IOException while gobbling stream",ioe);  //$NON-NLS-1$
			}
		} finally {
			try {
				fInputStream.close();
			} catch (IOException ioe2) {
			}
		}
	}

	/**
	 * Clear the output buffer and add the contents as an output line in the list of output lines.
	 * 
	 * @param bytes
	 */
	private void dumpLine(ByteArrayOutputStream bytes) {
		String line;
		try {
			line = bytes.toString(UTF8_CHARSET);
		} catch (UnsupportedEncodingException e) {
			line = bytes.toString();
		}
		// A leading BOM is removed only from the start of a line.
		if (line.startsWith(UTF8_BOM)) {
			if (line.length() == 1) {
				line = "";
			} else {
				line = line.substring(1);
			}
		}
		fOutputLines.add(line);
		if (fEcho) {
			Log.info("Gobbled: " + line);
		}
		bytes.reset();
	}

	/**
	 * Shut the streamgobbler down.
	 */
	public void close() {
		fStop = true;
		try {
			fInputStream.close();
		} catch (IOException e) {
		}
		try {
			// This gives the reader thread one or two poll intervals to notice the stop flag.
			sleep(POLL_INTERVAL_MS * 2);
		} catch (InterruptedException ie) {
		}
	}
	
	/**
	 * Get the output lines.
	 * 
	 * @return output lines.
	 */
	public ArrayList getOutputLines() {
		return fOutputLines;
	}
	
	/**
	 * Turn on echo mode (used for debugging)
	 * 
	 * @param echo
	 */
	public void setEcho(boolean echo) {
		fEcho = echo;
	}		
			
	/**
	 * Occasionally it is useful to tack a line onto the output which was not gobbled
	 * 
	 * @param line
	 */
	public void forceLeadingOutputLine(String line) {
		// The list is shared with the reader thread without synchronization.
		fOutputLines.add(0,line);
	}
}
