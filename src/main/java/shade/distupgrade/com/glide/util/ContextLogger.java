/*
 * Keeps one ContextLogger per name in a static map guarded by the class lock in getLogger and
 * removeLogger. log attaches a slice of the caller's stack as text and runs it through the filter
 * list, which addFilter or a polled file fills. Each logger owns a daemon Timer that runs the file
 * reader. The hit counter set by start is shared with log, which calls stop when it runs out.
 */
package shade.distupgrade.com.glide.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * Logs a message together with the calling stack trace to the debug log once started.
 * Filters starting with '+' or '-' include or exclude contexts containing the rest of the filter;
 * the first matching filter decides. Filters can also be read from a file that is polled every 5 seconds.
 * Logging stops after the given number of hits when started with a limit.
 */
public class ContextLogger {
	
	private static  final int DEFAULT_CONTEXT_DEPTH=7;
	private static  final int START_DEPTH=2;
	private static  final  long FILE_READ_INTERVAL = 5000;
	
	private static HashMap fLoggers = new HashMap();
	private volatile String fName;
	private volatile int fContextDepth;
	private volatile boolean fStarted;
 	private volatile ArrayList fFilters;

	private volatile File fFiltersFile;
	private volatile Timer fTimer;
	private volatile FilterFileReader fFileReader;

	/**
	 * Negative means unlimited, zero means nothing more is logged, and a positive value counts the
	 * messages still allowed.
	 */
	private volatile int fHitCounter;
	
	private ContextLogger(String name) {
		fName = name;		
		fContextDepth = DEFAULT_CONTEXT_DEPTH;
		fFilters = new ArrayList();
		fStarted = false;
		boolean isDaemon = true;
		fTimer = new Timer(isDaemon);
		fFileReader = null;
	}

	public static synchronized ContextLogger getLogger(String name) {
		ContextLogger result = (ContextLogger) fLoggers.get(name);
		if (result == null) {
			result = new ContextLogger(name);
			fLoggers.put(name, result);
		}
		return result;
	}

	public static synchronized void removeLogger(String name) {
		fLoggers.remove(name);
	}

	/**
	 * Each accepted message lowers a positive counter, and reaching zero calls stop, so start(3)
	 * lets three accepted messages through and start(0) lets none through.
	 */
	public void log(String msg) {
		if (!fStarted) 
			return;
		if (fHitCounter == 0)
			return;
		String context = getContext();
		if (isLoggable(context)) {
			if (fHitCounter > 0) {
				fHitCounter--;
				if (fHitCounter == 0) {
					stop();
				}
			}
			Log.debug("ContextLogger " +fName +": "+ msg +"; context:\n"+context);
		}
	}

	public void start(int maxHits) {
		fHitCounter = maxHits;
		fStarted = true;
	}

	public void start() {
		start(-1);
	}

	/**
	 * Clearing the reader lets a later setFiltersFile schedule a new one; filters already loaded
	 * stay.
	 */
	public void stop() {
		fStarted = false;
		if (fFileReader != null) {
			fFileReader.cancel();
			fFileReader = null;
		}
	}

	public void addFilter(String filter) {
		synchronized (fFilters) {
			fFilters.add(filter);
		}
	}
	
	public void setContextDepth(int depth) {
		fContextDepth = depth;
	}
	
	/**
	 * Only the first call counts while a reader is scheduled. The task runs at once and then every
	 * 5 seconds on a daemon timer, which does not keep the JVM alive.
	 */
	public void setFiltersFile(String filePath) {
		if (fFileReader == null) {
			fFiltersFile = new File(filePath);
			fFileReader = new FilterFileReader();
			fTimer.schedule(fFileReader, 0, FILE_READ_INTERVAL);	
		}
	}
	
	/**
	 * Filters whose first character is neither '+' nor '-' are skipped, and with no deciding
	 * filter nothing is logged. With '-Cache' before '+Service', a context containing both is
	 * excluded.
	 */
	private boolean isLoggable(String context) {
		boolean loggable = false;
		boolean hit = false;
		synchronized (fFilters) {
			for (int i=0; !hit && i < fFilters.size(); i++) {
			String filter = (String) fFilters.get(i);
			if (filter.length() >= 2) {
				char cmd = filter.charAt(0);
				if (context.indexOf(filter.substring(1)) >= 0) {
					switch (cmd) {
						case '+' : {
							loggable = true;
							hit = true;
							break;
						}
						case '-' : {
							loggable = false;
							hit = true;
							break;
						}
					}
				}
			}
		}
		}
		return loggable;
	}
	
	/**
	 * Frames 0 and 1 are getContext and log; with the default depth of 7, frames 2 to 8 become one
	 * indented 'Class.method() Line n' each.
	 */
	private String getContext()  {
		StackTraceElement[] stack = null;
		try {
			throw new Exception();
		} catch (Exception e) {
			stack = e.getStackTrace();
			StringBuffer buf = new StringBuffer();
			for (int i=START_DEPTH; i<stack.length && i < START_DEPTH + fContextDepth; i++) {
				if (buf.length() > 0) 
					buf.append("\n");
				
				StackTraceElement ste = stack[i];
				buf.append("    ");
				buf.append(ste.getClassName());
				buf.append(".");
				buf.append(ste.getMethodName());
				buf.append("() Line ");
				buf.append(ste.getLineNumber());
			}
			return buf.toString();
		}
	}
	
	private class FilterFileReader extends  TimerTask {
		
		/**
		 * Recorded before reading, so a failed read is not retried until the file changes again.
		 */
		private long fLastVersionRead = 0;

		@Override
		public void run() {
			if (!fFiltersFile.exists()) {
				return;
			}
			
			if (!fFiltersFile.isFile()) {
				return;
			}
	
			if (!fFiltersFile.canRead()) {
				return;
			}
			
			long lastMod = fFiltersFile.lastModified();
			if(fLastVersionRead == lastMod) {
				return;
			}
			ArrayList lines = new ArrayList();
			fLastVersionRead = lastMod;
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fFiltersFile));
				String line = null;
				while ((line = br.readLine()) != null) {
					lines.add(line);
				}
			} catch (Exception e) {
				Log.error("Problem reading ContextLogger stop filter file",e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {}
				}
			}

			// The list is replaced wholesale, dropping filters from addFilter; after a read error,
			// the lines read so far become the filters.
			synchronized (fFilters) {
				fFilters.clear();
				fFilters.addAll(lines);
			}
		}		
	}
}
