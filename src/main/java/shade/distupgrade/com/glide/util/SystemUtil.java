package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

@GlideScriptable(name = "GlideSystemUtil")
public class SystemUtil {

    public static final String JAVA_VERSION = "java.version";
    public static final Pattern JAVA_VERSION_EXTRACTOR = Pattern.compile("^([0-9]*)\\.([0-9]]*)\\.([0-9]*).*$");

    public static final int OS_WINDOWS = 0;
    public static final int OS_ANY_UNIX = 1;

    /**
     * Divisor for bytes to megabytes: 1024 * 1024 = 1048576, so 524288000 bytes becomes 500.0.
     */
    public static float MB = 1024 * 1024;

    private static final Runtime s_runtime = Runtime.getRuntime();

    /**
     * Bytes currently held by live or not yet collected objects: allocated heap minus its free
     * part.
     */
    public static float usedMemory() {
        return s_runtime.totalMemory() - s_runtime.freeMemory();
    }

    /**
     * Returns the maximum amount of memory that the virtual machine will attempt to use, measured in bytes.
     */
    public static float maxMemory() {
        return s_runtime.maxMemory();
    }

    /**
     * Returns the maximum amount of memory that the virtual machine will attempt to use, measured in megabytes and rounded.
     */
    @GlideScriptable
    public static float maxMemoryMB() {
        return (float) Math.rint(s_runtime.maxMemory() / MB);
    }

    /**
     * Returns the total amount of memory that the virtual machine has in use, measured in megabytes and rounded
     */
    @GlideScriptable
    public static float totalMemoryMB() {
        return (float) Math.rint(s_runtime.totalMemory() / MB);
    }

    /**
     * Returns total amount of used memory, measured in megabytes and rounded
     */
    @GlideScriptable
    public static float usedMemoryMB() {
        return (float) Math.rint(usedMemory() / MB);
    }

    /**
     * Returns amount of memory available to be allocated, including unused portions of currently allocated heap,
     * measured in megabytes
     */

    public static float availableMemoryMB() {
        // The three values are read one after another, not as one snapshot, so the sum is
        // approximate while other threads allocate.
        long total = s_runtime.totalMemory();
        long max = s_runtime.maxMemory();
        long free = s_runtime.freeMemory();
        // max - total is what the VM can still allocate if needed;
        // free is already allocated but can be reused, so it counts too.
        return (float) Math.rint(free + (max - total)) / MB;
    }

    /**
     * Free share of the currently allocated heap, not of the maximum: 64 MB free of 256 MB total
     * gives 25.
     */
    @GlideScriptable
    public static float memoryPercentFree() {
        float total = s_runtime.totalMemory();
        float free = s_runtime.freeMemory();
        float answer = free / total * 100;
        return (float) Math.rint(answer);
    }

    /**
     * Despite the name, this is allocated heap over maximum heap, so free space inside the
     * allocated heap counts as used: 512 MB total of 2048 MB max gives 25.
     */
    public static float memoryPercentUsed() {
        float total = s_runtime.maxMemory();
        float used = s_runtime.totalMemory();
        float answer = used / total * 100;
        return (float) Math.rint(answer);
    }

    /**
     * Live bytes over maximum heap, rounded to a whole percent: 300 MB used of 2048 MB max gives
     * 14.6, which rounds to 15.
     */
    public static float memoryPercentUsedOfMax() {
        return (float) Math.rint(usedMemory() / maxMemory() * 100);
    }

    /**
     * @return true if this system is running in Windows OS
     */
    @GlideScriptable
    public final static boolean isWindows() {
        boolean answer = false;
        // Plain substring match on the os.name property; every OS check below works the same way.
        String name = System.getProperty("os.name");
        if (name.indexOf("Windows") > -1) {
            answer = true;
        }
        return answer;
    }

    /**
     * @return true if this system is running in any Unix
     */
    public final static boolean isUnix() {
        boolean result = false;
        // SunOS is tested twice because isSolaris and isSunOS match the same string.
        if (isLinux() || isFreeBSD() || isSolaris() || isSunOS() || isAIX() || isHPUX() || isMacOSX()) {
            result = true;
        }
        return result;
    }

    /**
     * @return true if this system is running in Linux or any distribution
     */
    public final static boolean isLinux() {
        String name = System.getProperty("os.name");
        return (name.indexOf("Linux") > -1);
    }

    /**
     * @return true if this system is running in Unix FreeBSD
     */
    public final static boolean isFreeBSD() {
        String name = System.getProperty("os.name");
        return (name.indexOf("FreeBSD") > -1);
    }

    /**
     * @return true if this system is running Mac OSX
     */
    public final static boolean isMacOSX() {
        String name = System.getProperty("os.name");
        return (name.indexOf("Mac OS X") > -1);
    }

    /**
     * @return true if this system is running in any Solaris distribution or its clones
     */
    public final static boolean isSolaris() {
        String name = System.getProperty("os.name");
        return (name.indexOf("SunOS") > -1);
    }

    /**
     * Same as <code>isSolaris</code>
     *
     * @return true if this system is running in any distribution/clone of SunOs
     */
    public final static boolean isSunOS() {
        String name = System.getProperty("os.name");
        return (name.indexOf("SunOS") > -1);
    }

    /**
     * @return true if this system is running in any AIX distribution or its clones
     */
    public final static boolean isAIX() {
        String name = System.getProperty("os.name");
        return (name.indexOf("AIX") > -1);
    }

    /**
     * @return true if this system is running HP-UX
     */
    public final static boolean isHPUX() {
        String name = System.getProperty("os.name");
        return (name.indexOf("HP-UX") > -1);
    }

    /**
     * Works only on Unix where /proc gives a pid; sending SIGQUIT makes the JVM print a thread
     * dump to its own standard output.
     */
    public static void dumpStack() {
        int pid = getpid();

        if (SystemUtil.isUnix() && pid > 0) {
            ProcessRunner pr = new ProcessRunner();
            pr.runCommand("kill -QUIT " + pid);
        }

    }

    @GlideScriptable
    public static String getJavaOpts() {
        String args = "";
        try {
            // Linux only: the file holds the command line with NUL between arguments; on other
            // systems the result is an empty string.
            File f = new File("/proc/self/cmdline");
            if (f.exists() && f.canRead()) {
                String contents = FileUtil.readCharacterFile(f);
                contents = contents.replace('\0', '\n');
                ArrayList opts = StringUtil.split(contents, "\n");
                // The first entry is the executable path, so only the arguments remain.
                opts.remove(0);
                args = StringUtil.join(opts, " ");
            }
        } catch (Exception e) {
            // carry on
        }

        return args;
    }

    /**
     * Returns -1 when /proc/self/status is missing or unreadable, or has no Pid: line, so callers
     * must check for a positive value.
     */
    public static int getpid() {
        int answer = -1;
        try {
            File f = new File("/proc/self/status");
            if (f.exists() && f.canRead()) {
                ArrayList al = FileUtil.readLines(f);
                for (int i = 0; i < al.size(); i++) {
                    String s = (String) al.get(i);
                    // Status lines look like "Pid:<TAB>1234", so the second tab-separated field is
                    // the number.
                    ArrayList v = StringUtil.split(s, "\t");
                    String key = (String) v.get(0);
                    if (key.startsWith("Pid:")) {
                        answer = Integer.parseInt((String) v.get(1));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // keep going
        }
        return answer;
    }

    /**
     * Write the threads to the markup writer
     *
     * @param mw
     */
    public static void writeThreads(MarkupWriter mw) {
        // Climb to the root group so threads in every group are enumerated, not just the caller's.
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        ThreadGroup parent = null;
        while ((parent = group.getParent()) != null) {
            group = parent;
        }

        // Twice the estimated count leaves room for threads started between activeCount and
        // enumerate; enumerate silently drops any that do not fit.
        Thread[] threads = new Thread[(group.activeCount() * 2)];
        int actCount = Math.min(group.enumerate(threads), threads.length);
        Element element = mw.open("threads");
        mw.setAttribute(element, "active", actCount);
        // Walks the whole array, so trailing null slots must be skipped.
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] == null) {
                continue;
            }

            // A thread may end after enumeration, so liveness is checked again before writing.
            if (threads[i].isAlive()) {
                try {
                    Thread thread = threads[i];
                    ThreadGroup tg = thread.getThreadGroup();
                    element = mw.createElement("thread", thread.getName());
                    mw.setAttribute(element, "priority",
                            thread.getPriority());
                    if (tg != null) {
                        mw.setAttribute(element, "threadGroup", tg.getName());
                    } else {
                        mw.setAttribute(element, "threadGroup", "<null>");
                    }
                    mw.setAttribute(element, "alive", thread.isAlive());
                    mw.setAttribute(element, "daemon", thread.isDaemon());
                    mw.setAttribute(element, "interrupted", thread.isInterrupted());
                } catch (Throwable e) {
                    Log.error(e.getMessage(), e);
                }
            }
        }
        mw.close("threads");
    }

    public static void writeMemory(MarkupWriter mw) {
        mw.createElement("system.memory.max", maxMemoryMB());
        mw.createElement("system.memory.total", totalMemoryMB());
        mw.createElement("system.memory.in.use", usedMemoryMB());
        mw.createElement("system.memory.pct.free", memoryPercentFree());
    }

    /**
     * get the Java version as a double based on the
     * <code>System.getProperty(SystemUtil.JAVA_VERSION)</code>: major + minor / 100 + micro / 10000.
     * For example, if Java 1.4.2_10 is running, return 1.0402, so versions can be compared numerically.
     *
     * @return the Java version, or 0.0 if the version string does not match
     */
    public static double getJavaVersion() {
        double result = 0.0;
        String ver = System.getProperty(JAVA_VERSION);
        // The regex needs three dot-separated numeric parts, so a version string like "9" or "17"
        // without them yields 0.0. The second group's character class also contains a literal ']'.
        Matcher mat = JAVA_VERSION_EXTRACTOR.matcher(ver);
        if (mat.matches()) {
            double n1 = Double.parseDouble(mat.group(1));
            // 1.8.0 gives 1 + 0.08 + 0 = 1.08; a minor of 100 or more would overlap the major.
            double n2 = Double.parseDouble(mat.group(2)) / 100.0;
            double n3 = Double.parseDouble(mat.group(3)) / 10000.0;
            result = n1 + n2 + n3;
        }

        return result;
    }


    /**
     * Returns the number of processors available to the Java virtual machine.
     *
     * @return the number of available processors
     */
    @GlideScriptable
    public static int getAvailableProcessors() {
        return SystemUtil.s_runtime.availableProcessors();
    }

    /**
     * Hash of the working directory, so processes started in the same directory get the same
     * value.
     */
    public static int getProcessHashcode() {
        File f = new File(".");
        String path = null;
        try {
            path = f.getCanonicalPath();
        } catch (IOException e) {
            path = f.getAbsolutePath();
        }

        return path.hashCode();
    }

    public static int getThreadCount() {
        int totalCount = 0;
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        ThreadGroup parent = null;
        while ((parent = group.getParent()) != null) {
            group = parent;
        }

        // 1.5 times the estimate as slack; only the first count slots are filled.
        Thread[] threads = new Thread[(group.activeCount() * 3) / 2];
        int count = group.enumerate(threads);
        for (int i = 0; i < count; i++) {
            if (threads[i] == null) {
                continue;
            }

            if (threads[i].isAlive()) {
                totalCount++;
            }
        }

        return totalCount;
    }

}
