package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import shade.distupgrade.com.glide.robustness.util.StacktraceUtil;
import shade.distupgrade.com.glide.sys.TransactionCancelledException;
import shade.distupgrade.com.glide.sys.TransactionCancelledLoopException;
import shade.distupgrade.com.google.common.collect.Lists;
import org.xml.sax.SAXException;

/**
 * Logging support.
 */
@GlideScriptable(name="GlideLog")
public class Log implements IConstants {
    /**
     * Prefix for warning messages.
     */
    public static final String WARNING_PREFIX = "*** WARNING *** ";

    /**
     * Prefix for debug messages.
     */
    public static final String DEBUG_PREFIX = "DEBUG: ";

    /**
     * Prefix for error messages.
     */
    public static final String ERROR_PREFIX = "*** ERROR *** ";

    /**
     * Client abort exception property name from glide.properties
     */
    private static final String GLIDE_CLIENT_ABORT_EXCEPTION_NAMES = "glide.client_abort_exception_names";

    /**
     * Property listing exception class names to not log.
     */
    static final String GLIDE_LOG_IGNORE_EXCEPTION_NAMES = "glide.log_ignore_exception_names";

    /**
     * Name of the built-in Glide logger.
     */
    private static final String GLIDE_LOGGER_NAME = "glide";

    private static final String PROPERTY_GLIDE_LOG_HANDLERS = "glide.log.handlers";
    private static final String PROPERTY_GLIDE_LOG_FORMATTER = "glide.log.formatter";

    private static final String GLIDE_LOG_HANDLERS_DEFAULT = "java.util.logging.ConsoleHandler";
    private static final String GLIDE_LOG_FORMATTER_DEFAULT = DefaultLogFormatter.class.getName();

    private static final Logger fLogger = Logger.getLogger(GLIDE_LOGGER_NAME);

    private static int fErrorCount;

    private static final List fLogInfoListeners = Collections
            .synchronizedList(new ArrayList());
    private static final List fLogErrorListeners = Collections
            .synchronizedList(new ArrayList());
    private static final List fLogWarningListeners = Collections
            .synchronizedList(new ArrayList());
    private static final List fLogDebugListeners = Collections
            .synchronizedList(new ArrayList());

    private static final List<ILogGate> fLogGates = Collections.synchronizedList(new ArrayList<ILogGate>());

    /**
     * Thread-local flag indicating whether or not the process is currently logging an error.
     */
    private static final ThreadLocal<Boolean> fIsLogging = new ThreadLocal<Boolean>();

    /**
     * Created during static initialization, so its listeners are registered before adjustHandlers
     * runs and before any caller can log.
     */
    static LogFiler fFiler = new LogFiler();

    static {
        // Runs once when the class loads; handlers and formatters are set up before the first
        // message can reach fLogger.
        adjustHandlers();
    }

    private static void adjustHandlers() {
        configureHandlersIfNoneExist();
        overrideFormatters();
    }

    /**
     * Configures the handlers of the Glide Logger.
     *
     * If any handlers are already configured on the Glide Logger, then handler configuration is skipped.
     * Otherwise load handlers from the following property "glide.log.handlers", for example:
     * <pre>
     * # set up java.util.Logging
     * glide.log.handlers=java.util.logging.ConsoleHandler, java.util.logging.FileHandler
     * </pre>
     */
    private static void configureHandlersIfNoneExist() {
        // Copied into a list so the emptiness check works on a snapshot of the handler array.
        List<Handler> handlers = Lists.newArrayList(fLogger.getHandlers());
        if (handlers.isEmpty()) {
            System.out.println("Logger for '" + GLIDE_LOGGER_NAME + "' has not been configured by the container, configuring now:");

            // Splits on commas with optional surrounding whitespace, so "A , B" yields the two
            // class names "A" and "B".
            String[] handlerStrings = GlideProperties.get(PROPERTY_GLIDE_LOG_HANDLERS, GLIDE_LOG_HANDLERS_DEFAULT).split("\\s*,\\s*");
            for (String handlerString : handlerStrings) {
                Handler handler = null;
                try {
                    Class<?> clazz = Class.forName(handlerString);
                    // A class that loads but is not a Handler throws ClassCastException here,
                    // which none of the catches handle.
                    handler = (Handler) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    System.out.println("Unable to load logging handler: " + handlerString);
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    System.out.println("Unable to load logging handler: " + handlerString);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    System.out.println("Unable to load logging handler: " + handlerString);
                    e.printStackTrace();
                }
                // A handler that failed to load or construct is skipped, and the remaining names
                // are still tried.
                if (handler != null) {
                    System.out.println("Configuring log handler: " + handlerString);
                    handler.setLevel(Level.ALL);
                    fLogger.addHandler(handler);
                }
            }

            // since we added our own handlers, do not also pass records to the parent handlers
            System.out.println("Setting useParentHandlers=false for Logger '" + GLIDE_LOGGER_NAME + "'");
            // Only set when this class added the handlers itself; a container-configured logger
            // keeps its parent delegation.
            fLogger.setUseParentHandlers(false);
        } else {
            // handlers were configured by the container, let the pre-existing handlers output log messages
            System.out.println("Logger for '" + GLIDE_LOGGER_NAME + "' already configured by container. Only formatters will be adjusted:");
        }
    }

    /**
     * Add a configured formatter to all current handlers.
     */
    private static void overrideFormatters() {
        List<Handler> handlers = Lists.newArrayList(fLogger.getHandlers());

        // Applied to every handler, including ones the container configured.
        String formatterClassName = GlideProperties.get(PROPERTY_GLIDE_LOG_FORMATTER, GLIDE_LOG_FORMATTER_DEFAULT);
        for (Handler handler : handlers) {
            // A new formatter instance is created for each handler, so handlers never share one
            // formatter object.
            Formatter formatter = getFormatterInstance(formatterClassName);
            System.out.println("Overriding formatter to: " + formatterClassName + " (for handler: " + handler.getClass().getName() + ")");
            handler.setFormatter(formatter);
        }
    }

    private static Formatter getFormatterInstance(String className) {
        Formatter formatter;
        try {
            // Loaded through the context class loader, unlike handlers, which use Class.forName
            // from this class's loader.
            Class<?> formatterClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            formatter = (Formatter) formatterClass.newInstance();
        } catch (ClassNotFoundException e) {
            // fall back to our own formatter
            formatter = new DefaultLogFormatter();

        } catch (ClassCastException e) {
            // fall back to our own formatter
            formatter = new DefaultLogFormatter();

        } catch (InstantiationException e) {
            // fall back to our own formatter
            formatter = new DefaultLogFormatter();

        } catch (IllegalAccessException e) {
            // fall back to our own formatter
            formatter = new DefaultLogFormatter();
        }
        // Never null: any load, cast or construction failure yields a DefaultLogFormatter.
        return formatter;
    }

    /**
     * Issue an info. message to the logger.
     *
     * @param msg the information to be logged.
     */
    @GlideScriptable
    public static void info(String msg) {
        info0(msg, true);
    }

    public static void infoNoBroadcast(String msg) {
        info0(msg, false);
    }

    private static void info0(String msg, boolean broadcast) {
        // Empty or nil info messages are dropped before the gate check and before listeners see
        // them.
        if (StringUtil.nil(msg))
            return;

        if (gateClosed()) {
            return;
        }

        fLogger.info(msg);
        if (broadcast) {
            broadcastInfo(msg);
        }
    }

    /**
     * Issue a debug message.
     *
     * @param msg the information to be logged.
     */
    @GlideScriptable
    public static void debug(String msg) {
        debug0(msg, true);
    }

    public static void debugNoBroadcast(String msg) {
        debug0(msg, false);
    }

    private static void debug0(String msg, boolean broadcast) {
        if (gateClosed()) {
            return;
        }

        // Debug text is written at INFO level with a prefix, so it passes a logger whose level
        // filters out FINE.
        fLogger.info(DEBUG_PREFIX + msg);
        if (broadcast) {
            broadcastDebug(msg);
        }
    }

    /**
     * Logs an error message.
     *
     * @param message the message to be logged.
     */
    @GlideScriptable
    public static void error(String message) {
        error0(message, null, true);
    }

    /**
     * Logs an error message, and exception information from the error
     *
     * @param t the error to be logged.
     */
    @GlideScriptable
    public static void error(Throwable t) {
        // Falls back to the class name when the throwable has no message, so the logged text is
        // never null.
        String m = t.getMessage();
        if (m == null)
            m = t.getClass().getName();

        error0(m, t, true);
    }

    /**
     * Logs an error message and exception information from the error.
     *
     * @param message message associated with exception
     * @param t       error to be logged.
     */
    @GlideScriptable
    public static void error(String message, Throwable t) {
        error0(message, t, true);
    }

    public static void errorNoBroadcast(String message) {
        error0(message, null, false);
    }

    public static void errorNoBroadcast(Throwable t) {
        String m = t.getMessage();
        if (m == null)
            m = t.getClass().getName();

        error0(m, t, false);
    }

    public static void errorNoBroadcast(String message, Throwable t) {
        error0(message, t, false);
    }

    private static void error0(String message, Throwable t, boolean broadcast) {
        // in case logging during class load of ConsoleHandler or anything
        // else in Java logging, we block recursive calls
        if (alreadyLogging()) {
            return;
        }

        // do not log exceptions configured to be ignored
        if (isIgnoredException(t)) {
            return;
        }

        // a cancelled-loop exception is always rethrown
        if (t instanceof TransactionCancelledLoopException) {
            // Thrown even when a gate is closed, because the gate check comes after this.
            throw (TransactionCancelledLoopException) t;
        }

        // skip logging while a log gate is closed
        if (gateClosed()) {
            return;
        }

        try {
            // Set before the count and the logger call so that anything they log on this thread
            // returns early.
            fIsLogging.set(Boolean.TRUE);
            countErrors();

            fLogger.log(Level.SEVERE, ERROR_PREFIX + message, t);
            if (broadcast) {
                broadcastError(message, t);
            }
        } catch (Throwable e) {
            return;
        } finally {
            // Cleared in finally so the flag cannot stay set after an exception.
            fIsLogging.set(null);
        }
    }

    private static boolean alreadyLogging() {
        final Boolean logging = fIsLogging.get();
        if (logging == null) {
            return false;
        }
        return logging;
    }

    /**
     * Warns about a Throwable
     *
     * @param message Message text
     * @param e       Exception to be warned about
     */
    public static void warn(String message, Throwable e) {
        // A null Throwable here throws NullPointerException before anything is logged.
        warn(message + " : " + e.getMessage());
    }

    /**
     * Warns about a Throwable and dumps the stack.
     *
     * @param e Exception to be warned about
     */
    public static void warn(Throwable e) {
        if (gateClosed()) {
            return;
        }

        // Unlike warn(String), this path is gated and is not broadcast to warning listeners.
        fLogger.log(Level.WARNING, Log.WARNING_PREFIX + e.getMessage(), e);
        String stack = getStackTrace(e);
        fLogger.log(Level.WARNING, Log.WARNING_PREFIX, stack);
    }

    /**
     * Log a message to the Log File.
     *
     * @param msg message describing what is happening, or is about to happen
     */
    public static void logFile(String msg) {
        fFiler.logInfoMessage(msg);
    }

    public static void dumpStack() {
        dumpStack("Dump The Stack");
    }

    /**
     * Log something passed in with the exception then spit a stack dump to the
     * log.
     *
     * @param msg message describing what is happening, or is about to happen
     */
    public static void dumpStack(String msg) {
        dumpStackWarn(new Exception(msg));
    }

    /**
     * Log a warning with the filled in exception then spit a stack dump to the
     * log.
     *
     * @param e exception to log when throwing the stack dump
     */
    public static void dumpStackWarn(Exception e) {
        try {
            // Thrown and caught so the exception passes through the same path as one raised by the
            // caller.
            throw e;
        } catch (Exception ex) {
            warn(ex);
        }
    }

    /**
     * Log a error with the filled in exception then spit a stack dump to the
     * log.
     *
     * @param e exception to log when throwing the stack dump
     */
    public static void dumpStackError(Exception e) {
        try {
            throw e;
        } catch (Exception ex) {
            error(ex);
        }
    }

    /**
     * Warns with a message string.
     *
     * @param message warning message
     */
    @GlideScriptable
    public static void warn(String message) {
        warn0(message, true);
    }

    public static void warnNoBroadcast(String message) {
        warn0(message, false);
    }

    public static void warnNoBroadcast(String message, Exception e) {
        warn0(message + ": " + e.getMessage(), false);
    }

    private static void warn0(String message, boolean broadcast) {
        // Warnings ignore log gates, unlike info, debug and error.
        fLogger.warning(WARNING_PREFIX + message);
        if (broadcast) {
            broadcastWarning(message);
        }
    }

    public static void securityWarn(String message) {
        warn("Security restricted: " + message);
    }

    public static void securityWarnNoBroadcast(String message) {
        warnNoBroadcast("Security restricted: " + message);
    }

    private static void countErrors() {
        // Incremented without synchronization, so concurrent errors can lose counts.
        fErrorCount++;
    }

    /**
     * Returns the number of errors that have occurred during logging.
     *
     * @return code containing the number of errors logged.
     */
    public static int getErrorCount() {
        return fErrorCount;
    }

    /**
     * The listener type decides the callback, not the list: an ILogInfoListener in the error list
     * still gets logInfoMessage.
     */
    public static void broadcast(List listeners, String message) {
        try {
            // Iterating a synchronized list without holding its lock can fail with
            // ConcurrentModificationException when a listener is added or removed concurrently.
            for (Object l : listeners) {
                if (l instanceof ILogInfoListener) {
                    ((ILogInfoListener)l).logInfoMessage(message);
                } else if (l instanceof ILogDebugListener) {
                    ((ILogDebugListener)l).logDebugMessage(message);
                } else if (l instanceof ILogWarningListener) {
                    ((ILogWarningListener)l).logWarningMessage(message);
                } else if (l instanceof ILogErrorListener) {
                    ((ILogErrorListener)l).logErrorMessage(message);
                } else if (l instanceof ILogListener) {
                    ((ILogListener)l).logMessage(message);
                }
            }
        } catch (ConcurrentModificationException ex) {
            // A concurrent change ends delivery for the rest of the listeners for this message
            // only.
            ex.printStackTrace();
        }

    }

    /**
     * Send log message to any listeners
     *
     * @param message information to notify listener about
     */
    public static void broadcastInfo(String message) {
        broadcast(fLogInfoListeners, message);
    }

    /**
     * Send log message to any listeners
     *
     * @param message Warning to notify listener about
     */
    public static void broadcastWarning(String message) {
        broadcast(fLogWarningListeners, message);
    }

    /**
     * Send log message to any listeners
     *
     * @param message Debug message to notify listener about
     */
    public static void broadcastDebug(String message) {
        broadcast(fLogDebugListeners, message);
    }

    /**
     * Returns a stack trace as a <code>String</code>
     *
     * @param e the <code>Throwable</code> instance to retrieve the
     *          stack trace for
     * @return the stack trace as a <code>String</code>
     */
    @GlideScriptable
    public static String getStackTrace(Throwable e) {
        if (e == null)
            return "";
        // Only the frames are rendered; the throwable's message and cause are not part of this
        // string.
        return StacktraceUtil.getStackTrace(e.getStackTrace());
    }

    /**
     * Broadcast an error log
     *
     * @param message Error message
     * @param e       Exception to report
     */
    public static void broadcastError(String message, Throwable e) {
        if (null == e) {
            broadcast(fLogErrorListeners, message + ": no thrown error");
            return;
        }
        String stackTrace = getStackTrace(e);
        // The format is "message: throwable.toString(): stack".
        broadcast(fLogErrorListeners, message + ": " + e.toString() + ": "
                + stackTrace);
    }

    public static void addListener(List listeners, Object listener) {
        // The contains check and the add are separate calls, so two threads can still add the same
        // listener twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(List listeners, Object listener) {
        listeners.remove(listener);
    }

    /**
     * Add a listener to the info, debug, warning and error lists.
     *
     * @param listener listener to add
     */
    public static void addListener(ILogListener listener) {
        // The same listener goes into all four lists, and broadcast picks the callback by its most
        // specific interface.
        addListener(fLogInfoListeners, listener);
        addListener(fLogDebugListeners, listener);
        addListener(fLogWarningListeners, listener);
        addListener(fLogErrorListeners, listener);
    }

    /**
     * Remove a listener from the info, debug, warning and error lists.
     *
     * @param listener listener to remove
     */
    public static void removeListener(ILogListener listener) {
        removeListener(fLogInfoListeners, listener);
        removeListener(fLogDebugListeners, listener);
        removeListener(fLogWarningListeners, listener);
        removeListener(fLogErrorListeners, listener);
    }

    public static void addInfoListener(ILogInfoListener listener) {
        addListener(fLogInfoListeners, listener);
    }

    public static void removeInfoListener(ILogInfoListener listener) {
        removeListener(fLogInfoListeners, listener);
    }

    /*
     * Registers a gate that suppresses logging while it is closed.
     */
    public static void addLogGate(ILogGate gate) {
        // Duplicates are skipped; a gate cannot be removed once added.
        if (fLogGates.contains(gate)) {
            return;
        }

        fLogGates.add(gate);
    }

    public static void addWarningListener(ILogWarningListener listener) {
        addListener(fLogWarningListeners, listener);
    }

    public static void removeWarningListener(ILogWarningListener listener) {
        removeListener(fLogWarningListeners, listener);
    }

    public static void addDebugListener(ILogDebugListener listener) {
        addListener(fLogDebugListeners, listener);
    }

    public static void removeDebugListener(ILogDebugListener listener) {
        removeListener(fLogDebugListeners, listener);
    }

    public static void addErrorListener(ILogErrorListener listener) {
        addListener(fLogErrorListeners, listener);
    }

    @GlideScriptable
    public static void removeErrorListener(ILogErrorListener listener) {
        removeListener(fLogErrorListeners, listener);
    }

    private static boolean isIgnoredException(Throwable t) {
        if (t == null) {
            return false;
        }

        // check TransformerException inline cause
        if (t instanceof TransformerException) {
            TransformerException te = (TransformerException) t;
            // Checks the wrapped exception, so a wrapper is ignored when what it carries is
            // ignored.
            if (isIgnoredException(te.getException())) {
                return true;
            }
        }

        // check SaxException inline cause
        if (t instanceof SAXException) {
            SAXException se = (SAXException) t;
            if (isIgnoredException(se.getException())) {
                return true;
            }
        }

        // Checked before the property lookups, so cancelled transactions are never logged.
        if (t instanceof TransactionCancelledException) {
            return true;
        }

        // An exact class-name match against glide.client_abort_exception_names; subclasses do not
        // match here.
        if (isIgnoredException(t.getClass().getName())) {
            return true;
        }

        // Matches subclasses too, but only for the top-level throwable, not its causes.
        if (isInstanceOfIgnoredClass(t)) {
            return true;
        }

        // check the cause exception chain
        int depth = 0;
        // Causes are matched by exact name only, and at most about 100 levels are walked, so a
        // cyclic cause chain cannot loop forever.
        while ((t = t.getCause()) != null) {
            if (depth++ > 100) {
                return false;
            }

            if (isIgnoredException(t.getClass().getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the throwable is an instance of one of the ignored exception classes.
     *
     * @param t throwable to check
     * @return true if it should not be logged
     */
    static boolean isInstanceOfIgnoredClass(Throwable t) {
        String ignore = GlideProperties.get(GLIDE_LOG_IGNORE_EXCEPTION_NAMES);
        if (StringUtil.nil(ignore)) {
            return false;
        }
        
        Class c = t.getClass();
        ClassLoader cl = c.getClassLoader();

        List<String> parts = StringUtil.split(ignore, true);
        for (String part : parts) {
            try {
                // Resolved with the exception's own loader without initializing; names that cannot
                // be found are skipped.
                Class ignoredClass = Class.forName(part, false, cl);
                if (ignoredClass.isAssignableFrom(c)) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // skip it
            }
        }

        return false;
    }

    private static boolean isIgnoredException(String exception) {
        String n = GlideProperties.get(GLIDE_CLIENT_ABORT_EXCEPTION_NAMES);

        // Called once for each throwable in the chain, so the property is read again each time.
        List<String> parts = StringUtil.split(n, true);
        for (String part : parts) {
            n = part;
            if (exception.equals(n)) {
                return true;
            }
        }

        return false;
    }

    private static boolean gateClosed() {
        try {
            // Any one closed gate suppresses the message.
            for (ILogGate logGate : fLogGates) {
                if (logGate.isClosed()) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException ex) {
            // When the list changes during the scan the gate is treated as open and the message is
            // logged.
            ex.printStackTrace();
        }

        return false;
    }


}
