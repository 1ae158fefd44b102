/*
 * Starts a platform distribution upgrade from a dist zip in one of two ways: it sends a
 * dist_upgrade signal to a running signal processor, or it unpacks the bundled upgrade-wrapper
 * into a temporary directory, writes its conf file and launches it as a separate process.
 * Instances come only from the nested Builder, either directly or through createForGlideWar.
 * runDistUpgrade picks the route. The wrapper route runs these steps in order: verify the tmp dir,
 * optionally copy the zip, remove the completion flag, extract, detect the wrapper version,
 * configure and launch. The copy replaces fDistFile, so every later step reads the copy.
 */
package com.glide.dist.upgrade.runner;

import com.glide.script.api.GlideScriptable;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import shade.distupgrade.com.glide.sncprovision.signal.SncProvisionSignal;
import shade.distupgrade.com.glide.util.NodeUtil;
import shade.distupgrade.com.glide.util.ProcessRunner;
import shade.distupgrade.com.glide.util.SystemUtil;
import shade.distupgrade.com.google.common.collect.ImmutableMap;
import shade.distupgrade.org.apache.commons.compress.archivers.ArchiveException;
import shade.distupgrade.org.apache.commons.compress.archivers.ArchiveInputStream;
import shade.distupgrade.org.apache.commons.compress.archivers.ArchiveStreamFactory;
import shade.distupgrade.org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import shade.distupgrade.org.apache.commons.io.FileUtils;
import shade.distupgrade.org.apache.commons.io.IOUtils;
import shade.distupgrade.org.apache.commons.io.filefilter.WildcardFileFilter;
import shade.distupgrade.org.apache.commons.lang.ArrayUtils;
import shade.distupgrade.org.apache.commons.lang.StringUtils;
import shade.distupgrade.org.apache.commons.lang.SystemUtils;

@GlideScriptable(name = "GlideDistUpgradeRunner")
public class DistUpgradeRunner {

    private Logger LOG = Logger.getLogger(DistUpgradeRunner.class.getName());

    /**
     * Base name for the wrapper's conf file and its .bat/.sh launch scripts, and the prefix of
     * APP_NAME in the Unix launch environment.
     */
    private static final String API_DIST_UGPRADE = "glide-dist-upgrade";
    /**
     * Top-level directory name inside the zip; only entries whose names start with it are
     * extracted, and every wrapper path below is built under it.
     */
    private static final String BASENAME_UPGRADE_WRAPPER = "upgrade-wrapper";

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String BIN_CHMOD = "/bin/chmod";

    /**
     Command line mode passed to the wrapper for running the dist upgrade
     @see #configureJSW
      */
    private static final String MODE_DIST_UPGRADE = "dist-upgrade";

    /**
     * Passed as the fallback to WrapperVersion.readUpgradeWrapperVersion; configureJSW treats any
     * version other than JSW_3_5_16 with the older property names and the unquoted classpath
     * outside Windows.
     */
    private static final WrapperVersion DEFAULT_WRAPPER_VERSION = WrapperVersion.JSW_3_2_3;

    // for JSW 3.5.16, # is escaped by doubling the character
    private static final String POUND = "#";
    private static final String POUND_POUND = "##";

    /**
     * When true, configureJSW appends --test-mode as a seventh application parameter.
     */
    private boolean fTestMode;

    private File fTmpDir;

    /**
     * Not final: runLegacyJSWUpgrade replaces it with the copy in fTmpDir when
     * fCopyDistFileTmpLocation is set, so extraction and the conf file both point at that copy.
     */
    private File fDistFile;

    private boolean fCopyDistFileTmpLocation;

    private File fCurrentDir;

    /**
     * Already lowercased and sanitized by Builder.uniqueToken; embedded in the wrapper's service
     * name and display name.
     */
    private final String fUniqueToken;

    /**
     * May be null, in which case buildJSWJavaCommand falls back to the running JVM's java binary.
     */
    private final File fJavaCommand;

    /**
     * Set only by determineWrapperVersion and null until runLegacyJSWUpgrade reaches that step, so
     * configureJSW must not run before it.
     */
    private WrapperVersion fWrapperVersion;

    /**
     * When true, runDistUpgrade tries the signal route first; Builder.forAgent leaves it false.
     */
    private boolean fPreferExternalSignal;

    @GlideScriptable
    public static DistUpgradeRunner createForGlideWar(String distFile, String currentDir) {
        // Test mode and the java command keep the builder defaults here (false and null).
        Builder builder = Builder.forGlide();

        // The node id serves both as the unique token, sanitized by the builder, and as the
        // default node dir name; the system property read by NodeIdDirResolver can override only
        // the dir name.
        String nodeId = NodeUtil.getId();
        String nodeIdDir = NodeIdDirResolver.resolveWithDefault(nodeId);
        // Yields the chosen base joined with the node dir, e.g. /tmp/node1 when the node dir is
        // node1 and the other base directory is absent.
        File tmpDir = new NodeTmpDirExternal(nodeIdDir).getDir();
        builder.tmpDir(tmpDir);
        builder.distFile(distFile);
        // The zip is copied into the per-node tmp dir before extraction, so the wrapper later
        // reads that copy rather than the caller's path.
        builder.copyDistFileTmpLocation(true);
        builder.currentDir(currentDir);
        builder.uniqueToken(nodeId);
        builder.preferExternalSignal(true);

        return builder.build();
    }

    /**
     * Use {@link Builder#build()} to construct
     */
    private DistUpgradeRunner(boolean testMode,
                              File tmpDir,
                              File distFile,
                              boolean copyDistFileTmpLocation,
                              File currentDir,
                              String uniqueToken,
                              File javaCommand,
                              boolean preferExternalSignal) {
        fTestMode = testMode;
        fTmpDir = tmpDir;
        fDistFile = distFile;
        fCopyDistFileTmpLocation = copyDistFileTmpLocation;
        fCurrentDir = currentDir;
        fUniqueToken = uniqueToken;
        fJavaCommand = javaCommand;
        fPreferExternalSignal = preferExternalSignal;
    }

    /**
     * The method is the main entry point.
     *
     * @return Returns false if the runner cannot be initiated.
     */
    @GlideScriptable
    public boolean runDistUpgrade() {
        try {
            // Both branches that finish return true without knowing the wrapper's own outcome;
            // false comes only from an exception escaping either route.
            if (fPreferExternalSignal) {
                if (signalExternalUpgrade()) {
                    LOG.info("Successfully signaled sncprovision");
                    return true;
                } else {
                    // The fallback also covers a running processor whose send() reports failure.
                    LOG.info("Signal method failed, falling back to external JSW method");
                    runLegacyJSWUpgrade();
                    return true;
                }
            } else {
                LOG.info("Using external JSW method");
                runLegacyJSWUpgrade();
                return true;
            }
        } catch (ConfigurationException e) {
            LOG.severe(e.toString());
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
        return false;
    }

    /**
     * Returns false, so the caller falls back, when no signal processor is running or send()
     * fails. The signal carries the dist file's absolute path under the key zip, and this route
     * neither verifies the tmp dir nor copies the zip.
     */
    private boolean signalExternalUpgrade() {
        if (!SncProvisionSignal.isSignalProcessorRunning()) {
            LOG.info("Signal processor is not running");
            return false;
        }

        LOG.info("Signal processor is running, using signal method");

        SncProvisionSignal signal = new SncProvisionSignal.Builder()
                .name("dist_upgrade")
                .parameters(ImmutableMap.of("zip", fDistFile.getAbsolutePath()))
                .build();

        LOG.info("Signaling sncprovision: " + signal);

        if (!signal.send()) {
            LOG.severe("Failed to send signal");
            return false;
        }

        return true;
    }

    private void runLegacyJSWUpgrade() throws IOException, ConfigurationException {
        // verify environment
        PrepareVerifyEnvironment env = new PrepareVerifyEnvironment();
        // Must come first: it creates fTmpDir if missing and refuses an unwritable one, and every
        // later step writes into that directory.
        env.execute(fTmpDir);

        if (fCopyDistFileTmpLocation) {
            // Reassigning fDistFile means extractJSW and the classpath and --dist-file entries
            // written by configureJSW use the copy.
            fDistFile = copyDistFileToTmpDir(fDistFile);
        }

        LOG.info("Dist Upgrade Runner temporary directory: " + fTmpDir.getPath());

        // remove any var/upgrade-complete flag now so if an upgrade executes this time
        // we won't see the flag.
        File upgradeCompleteFlag = getUpgradeWrapperVarUpgradeCompleteFlag(fTmpDir);
        // deleteQuietly also tolerates a missing flag or a missing var directory.
        FileUtils.deleteQuietly(upgradeCompleteFlag);

        extractJSW(fTmpDir);

        // Absolute path of <tmp>/upgrade-wrapper, against which version detection and launching
        // both resolve.
        File extractedUpgradeWrapperDir = new File(fTmpDir, BASENAME_UPGRADE_WRAPPER).getAbsoluteFile();

        determineWrapperVersion(extractedUpgradeWrapperDir);

        // Depends on fWrapperVersion from the previous step to choose property names, quoting and
        // escaping.
        configureJSW(MODE_DIST_UPGRADE, fTmpDir);

        executeJSW(extractedUpgradeWrapperDir);
    }

    /**
     * Copies the dist file into the tmp directory.
     *
     * @param distFile the dist file to copy
     * @return the copy inside the tmp directory
     */
    private File copyDistFileToTmpDir(File distFile) {
        File result = null;
        try {
            // The copy keeps the source's file name, so an existing file of that name in fTmpDir
            // is overwritten.
            result = new File(fTmpDir, distFile.getName());
            FileUtils.copyFile(distFile, result);
        } catch (IOException e) {
            // Unchecked, so runDistUpgrade's generic catch turns a failed copy into a false
            // return.
            throw new RuntimeException(e);
        }

        return result;
    }

    private void extractJSW(File tmpDir) {

        ZipArchiveEntry entry = null;

        InputStream inputStream = null;
        ArchiveInputStream archiveInputStream = null;

        try {

            inputStream = new FileInputStream(fDistFile);
            // Reads the dist file as a zip stream one entry at a time; each getNextEntry positions
            // the stream at that entry's bytes, which IOUtils.copy then reads to the entry's end.
            archiveInputStream = new ArchiveStreamFactory().createArchiveInputStream("zip", inputStream);

            while ((entry = (ZipArchiveEntry) archiveInputStream.getNextEntry()) != null) {
                String name = entry.getName();

                // only extract the JSW
                if (!name.startsWith(BASENAME_UPGRADE_WRAPPER))
                    continue;

                OutputStream outputStream = null;

                try {
                    File output = new File(tmpDir, name);

                    // An entry such as upgrade-wrapper/../../x resolves outside tmpDir and aborts
                    // the whole extraction, leaving any files already written in place.
                    if (!isWithinDir(tmpDir, output))
                        throw new IOException("Entry is outside of the target directory: " + name);

                    if (entry.isDirectory()) {

                        LOG.info("Creating directory: " + output.getPath());

                        if (!output.exists()) {
                            if (!output.mkdirs())
                                throw new IOException("Unable to create directory: " + output.getPath());
                        }
                    } else {
                        // Directory entries may be absent from the zip, so the parents of each
                        // file are created on demand.
                        File parentDir = output.getParentFile();

                        if (!parentDir.exists()) {
                            if (!parentDir.mkdirs()) {
                                throw new IOException("Unable to create directory: " + parentDir.getPath());
                            }
                        }

                        LOG.info("Extracting: " + name + " => " + output.getPath());
                        outputStream = new FileOutputStream(output);
                        IOUtils.copy(archiveInputStream, outputStream);
                    }
                } finally {
                    // Only the per-entry output is closed here; the archive stream must stay open
                    // for the next entry.
                    IOUtils.closeQuietly(outputStream);
                }
            }
        } catch (FileNotFoundException e) {
            // Every failure, including those raised by isWithinDir or mkdirs, surfaces to the
            // caller as RuntimeException.
            throw new RuntimeException(e);
        } catch (ArchiveException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(archiveInputStream);
            IOUtils.closeQuietly(inputStream);
        }

    }

    /**
     * Compares canonical paths, so .. segments are resolved first. The separator-terminated prefix
     * stops a sibling from matching: with dir /tmp/a, /tmp/a/x passes, /tmp/ab fails, and /tmp/a
     * itself passes through the equals check.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    private void determineWrapperVersion(File extractedUpgradeWrapperDir) {
        // The result drives the branches in configureJSW.
        fWrapperVersion = WrapperVersion.readUpgradeWrapperVersion(extractedUpgradeWrapperDir, DEFAULT_WRAPPER_VERSION);
    }

    private void configureJSW(String mode, File tmpDir) throws IOException {

        // The conf file lives in <tmp>/upgrade-wrapper/conf and is named after API_DIST_UGPRADE,
        // like the launch scripts run by executeJSW.
        File confFile = new File(getUpgradeWrapperConfDir(tmpDir), API_DIST_UGPRADE + ".conf");

        StringBuffer confContentsBuffer = new StringBuffer();

        // Only JSW_3_5_16 doubles each # in the java path; e.g. /opt/j#1/bin/java is written as
        // /opt/j##1/bin/java.
        if (fWrapperVersion == WrapperVersion.JSW_3_5_16) {
            String javaCommand = buildJSWJavaCommand().getCanonicalPath();
            javaCommand = javaCommand.replaceAll(POUND, POUND_POUND);
            confContentsBuffer.append("wrapper.java.command=").append(javaCommand).append(LINE_SEPARATOR);
        } else {
            confContentsBuffer.append("wrapper.java.command=" + buildJSWJavaCommand().getCanonicalPath()
                    + LINE_SEPARATOR);
        }
        confContentsBuffer.append(LINE_SEPARATOR);
        confContentsBuffer.append("# Glide Dist Upgrade classpath (ie: location of \"wrapper.java.mainclass\")"
                + LINE_SEPARATOR);

        // quoted classpath for JSW 3.5.16 or on Windows, unquoted otherwise
        if (fWrapperVersion == WrapperVersion.JSW_3_5_16 || SystemUtils.IS_OS_WINDOWS) {
            confContentsBuffer.append("wrapper.java.classpath.1=\"" + fDistFile.getCanonicalPath() + '"'
                    + LINE_SEPARATOR);
        } else {
            confContentsBuffer.append("wrapper.java.classpath.1=" + fDistFile.getCanonicalPath() + LINE_SEPARATOR);
        }
        confContentsBuffer.append(LINE_SEPARATOR);
        confContentsBuffer.append("# Application parameters.  Add parameters as needed starting from 1" + LINE_SEPARATOR);
        confContentsBuffer.append("wrapper.app.parameter.1=--mode" + LINE_SEPARATOR);
        confContentsBuffer.append("wrapper.app.parameter.2=" + mode + LINE_SEPARATOR);
        confContentsBuffer.append("wrapper.app.parameter.3=--dist-file" + LINE_SEPARATOR);
        // The dist path and current dir are quoted for every wrapper version, unlike the classpath
        // entry above.
        confContentsBuffer.append("wrapper.app.parameter.4=\"" + fDistFile.getCanonicalPath() + '"' + LINE_SEPARATOR);
        confContentsBuffer.append("wrapper.app.parameter.5=--current-dir" + LINE_SEPARATOR);
        confContentsBuffer.append("wrapper.app.parameter.6=\"" + fCurrentDir.getCanonicalPath() + '"' + LINE_SEPARATOR);

        // 3.5.16 gets the wrapper.name and wrapper.displayname keys, other versions the
        // ntservice-prefixed keys; both embed fUniqueToken, e.g. snc-platform-dist-upgrade-node1.
        if (fWrapperVersion == WrapperVersion.JSW_3_5_16) {
            confContentsBuffer.append("wrapper.name=snc-platform-dist-upgrade-" + fUniqueToken + LINE_SEPARATOR);
            confContentsBuffer.append("wrapper.displayname=Example Platform Distribution Upgrade (" + fUniqueToken + ")" + LINE_SEPARATOR);
        } else {
            confContentsBuffer.append("wrapper.ntservice.name=snc-platform-dist-upgrade-" + fUniqueToken + LINE_SEPARATOR);
            confContentsBuffer.append("wrapper.ntservice.displayname=Example Platform Distribution Upgrade (" + fUniqueToken + ")" + LINE_SEPARATOR);
        }

        // for testing purposes
        if (fTestMode) {
            // This is the last line written and has no trailing separator.
            confContentsBuffer.append("wrapper.app.parameter.7=--test-mode");
        }

        String confContents = confContentsBuffer.toString();

        LOG.info("Writing JSW configuration: " + confFile.getPath());
        LOG.info("Writing JSW contents: " + LINE_SEPARATOR + confContents);

        // Overwrites any conf file left by an earlier run.
        FileUtils.writeStringToFile(confFile, confContents);

        // Create the required 'logs' and 'var' folders.
        FileUtils.forceMkdir(getUpgradeWrapperLogsDir(tmpDir));
        // forceMkdir succeeds when the directory already exists and throws when it cannot be
        // created.
        FileUtils.forceMkdir(getUpgradeWrapperVarDir(tmpDir));
    }

    /**
     * The argument is the extracted upgrade-wrapper directory. The launch script is addressed as
     * bin/<name> relative to it, because only binDir's last name component is kept.
     */
    private void executeJSW(File tmpDir) {
        File distUpgradeBin = null;

        File binDir = getUpgradeWrapperBinDir(tmpDir);

        if (SystemUtil.isWindows()) {
            distUpgradeBin = new File(binDir.getName(), API_DIST_UGPRADE + ".bat");
        } else {
            distUpgradeBin = new File(binDir.getName(), API_DIST_UGPRADE + ".sh");
        }

        // Linux bin is read/executable by everyone
        chmod(new File(tmpDir, distUpgradeBin.getPath()), "0755");

        // Have to make the wrapper script and binary executable too.
        FileFilter wrapperBins = new WildcardFileFilter("wrapper*");

        // Matches every file in bin whose name starts with wrapper.
        File[] wrapperBinFiles = new File(tmpDir, "bin").listFiles(wrapperBins);

        for (int i = 0; i < wrapperBinFiles.length; i++) {
            File wrapperBinFile = wrapperBinFiles[i];
            chmod(wrapperBinFile, "0755");
        }

        String cmd = null;

        if (SystemUtil.isWindows()) {

            // For windows, remove the service if present; the return code is not checked.
            LOG.info("Removing service: " + distUpgradeBin.getPath());
            ProcessRunner processRunnerRemove = new ProcessRunner();
            processRunnerRemove.runCommand(tmpDir, distUpgradeBin.getPath() + " remove");

            // Kick off the upgrade runner in console mode.
            try {
                // Built from tmpDir because this call passes no working directory.
                File completePathBinFile = new File(new File(tmpDir, "bin").getPath(), API_DIST_UGPRADE + ".bat");
                cmd = completePathBinFile.getPath() + " console";
                ProcessRunner processRunnerConsole = new ProcessRunner();
                // Without waiting, the console process keeps running after this method returns; a
                // -1 return is treated as a failed invocation and reported through
                // getInvocationError.
                processRunnerConsole.setWaitFor(false);
                if (processRunnerConsole.runCommand(cmd) == -1)
                    throw new IOException(processRunnerConsole.getInvocationError());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        } else {
            // Unix launches with start from tmpDir under the environment built by getJSWEnv; any
            // nonzero return code aborts with the command, the code and both output streams.
            cmd = distUpgradeBin.getPath() + " start";
            String[] env = getJSWEnv();

            ProcessRunner processRunner = new ProcessRunner();
            processRunner.setEcho(true);
            processRunner.setEnv(env);

            LOG.info("Executing command: " + cmd + "env= " + ArrayUtils.toString(env));
            int rc = processRunner.runCommand(tmpDir, cmd);

            if (rc != 0) {
                throw new RuntimeException(buildProcessRunnerError(cmd, rc,
                        processRunner.getOutput(), processRunner.getError()));
            }
        }

    }

    /**
     * Prefers fJavaCommand when it is set and exists; otherwise it builds <java.home>/bin/java,
     * e.g. /opt/jdk/bin/java. The %JAVA_HOME% text remains only if java.home is unset.
     */
    private File buildJSWJavaCommand() {
        if (fJavaCommand != null && fJavaCommand.exists())
            return fJavaCommand;

        String answer = "%JAVA_HOME%";

        String javaHome = System.getProperty("java.home");
        if (javaHome != null)
            answer = javaHome;

        answer += File.separator + "bin" + File.separator + "java";

        return new File(answer);
    }

    private void chmod(File file, String mode) {
        // Skipped silently on non-Unix systems.
        if (!SystemUtil.isUnix()) {
            return;
        }

        // The joined string is used only for logging and the error message.
        String[] cmd = new String[]{BIN_CHMOD, mode, file.getPath()};

        ProcessRunner processRunner = new ProcessRunner();

        String cmdString = StringUtils.join(cmd, " ");
        LOG.info("Executing command: " + cmdString);
        int rc = processRunner.runCommand(cmd);

        if (rc != 0) {
            throw new RuntimeException(buildProcessRunnerError(cmdString, rc, processRunner.getOutput(),
                    processRunner.getError()));
        }
    }

    private String[] getJSWEnv() {
        // Insertion order is kept, so the result lists LANG, PATH and JAVA_HOME (each only if set
        // in this process), then APP_NAME and APP_LONG_NAME.
        Map env = new LinkedHashMap();

        preserveEnv("LANG", env);
        preserveEnv("PATH", env);

        // Capture any JAVA_HOME override.
        preserveEnv("JAVA_HOME", env);

        // Set the App name uniquely per node id dir.
        String nodeIdDir = NodeIdDirResolver.resolveWithDefault(NodeUtil.getId());

        env.put("APP_NAME", API_DIST_UGPRADE + "_" + nodeIdDir);
        env.put("APP_LONG_NAME", "Glide Dist Upgrade (" + nodeIdDir + ")");

        return buildEnv(env);
    }

    private void preserveEnv(String name, Map env) {
        // Unset variables are skipped rather than written as empty values.
        String value = System.getenv(name);

        if (value != null) {
            env.put(name, value);
        }
    }

    /**
     * Turns each entry into a key=value string in map iteration order; the array is sized to the
     * map, so every slot is filled.
     */
    private String[] buildEnv(Map env) {
        String[] answer = new String[env.size()];

        Iterator it = env.entrySet().iterator();
        int i = 0;

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            answer[i] = key + "=" + value;

            i++;
        }

        return answer;
    }

    // upgrade-wrapper

    private File getUpgradeWrapperDir(File baseDir) {
        return new File(baseDir, BASENAME_UPGRADE_WRAPPER);
    }

    private File getUpgradeWrapperBinDir(File baseDir) {
        return new File(getUpgradeWrapperDir(baseDir), "bin");
    }

    // upgrade-wrapper/conf

    private File getUpgradeWrapperConfDir(File baseDir) {
        return new File(getUpgradeWrapperDir(baseDir), "conf");
    }

    // upgrade-wrapper/logs

    private File getUpgradeWrapperLogsDir(File baseDir) {
        return new File(getUpgradeWrapperDir(baseDir), "logs");
    }

    // upgrade-wrapper/var

    private File getUpgradeWrapperVarDir(File baseDir) {
        return new File(getUpgradeWrapperDir(baseDir), "var");
    }

    // upgrade-wrapper/var/upgrade-complete

    private File getUpgradeWrapperVarUpgradeCompleteFlag(File baseDir) {
        return new File(getUpgradeWrapperVarDir(baseDir), "upgrade-complete");
    }

    /**
     * Lets PrepareVerifyEnvironment.executePreTransitionWar check the same directory the runner
     * will use.
     */
    public File getTmpDir() {
        return fTmpDir;
    }

    /**
     * stdout and stderr are wrapped in single quotes so that empty output stays visible in the
     * message.
     */
    private String buildProcessRunnerError(String cmd, int rc, String stdout, String stderr) {
        return "Command: " + cmd + LINE_SEPARATOR +
                "Return code: " + rc + LINE_SEPARATOR +
                "stdout: " + "'" + stdout + "'" + LINE_SEPARATOR +
                "stderr: " + "'" + stderr + "'";
    }


    /**
     * NOT THREAD SAFE
     */
    public static class Builder {

        /**
         * After lowercasing, each character other than a-z, 0-9 and dash is replaced by one dash.
         */
        private static final Pattern TOKEN_SANITIZE_PATTERN = Pattern.compile("[^a-z0-9\\-]");

        private static final String DASH = "-";

        private boolean fTestMode = false;

        private File fTmpDir;

        private File fDistFile;

        private boolean fCopyDistFileTmpLocation = false;

        private File fCurrentDir;

        private File fJavaCommand;

        private String fUniqueToken;

        private boolean fPreferExternalSignal;

        /**
         * Private, so instances come only from forGlide or forAgent.
         */
        private Builder() {
        }

        public static Builder forGlide() {
            return new Builder();
        }

        /**
         * Always copies the zip into tmpDir and leaves preferExternalSignal false, so
         * runDistUpgrade goes straight to the wrapper route.
         */
        public static Builder forAgent(File tmpDir,
                                       File distFile,
                                       File currentDir,
                                       String uniqueToken,
                                       File javaCommand) {
            return new Builder()
                    .javaCommand(javaCommand)
                    .tmpDir(tmpDir)
                    .distFile(distFile)
                    .copyDistFileTmpLocation(true)
                    .currentDir(currentDir)
                    .uniqueToken(uniqueToken);
        }


        public Builder testMode(boolean testMode) {
            fTestMode = testMode;

            return this;
        }


        public Builder tmpDir(String tmpDir) {
            return tmpDir(new File(tmpDir));
        }

        public Builder tmpDir(File tmpDir) {
            fTmpDir = tmpDir;

            return this;
        }

        public Builder distFile(String distFile) {
            return distFile(new File(distFile));
        }

        public Builder distFile(File distFile) {
            fDistFile = distFile;

            return this;
        }

        public Builder copyDistFileTmpLocation(boolean copyDistFileTmpLocation) {
            fCopyDistFileTmpLocation = copyDistFileTmpLocation;

            return this;
        }

        public Builder currentDir(String currentDir) {
            return currentDir(new File(currentDir));
        }

        public Builder currentDir(File currentDir) {
            fCurrentDir = currentDir;

            return this;
        }

        public Builder javaCommand(File javaCommand) {
            fJavaCommand = javaCommand;

            return this;
        }

        public Builder uniqueToken(String token) {
            if (token == null)
                throw new IllegalArgumentException("Invalid token");

            // Example: Node_01.A lowercases to node_01.a and becomes node-01-a.
            fUniqueToken = TOKEN_SANITIZE_PATTERN.matcher(token.toLowerCase()).replaceAll(DASH);

            return this;
        }

        public Builder preferExternalSignal(boolean preferExternalSignal) {
            fPreferExternalSignal = preferExternalSignal;

            return this;
        }

        /**
         * Tmp dir, dist file, current dir and token are mandatory; test mode, the copy flag, the
         * java command and the signal preference keep their false or null defaults when unset.
         */
        public DistUpgradeRunner build() {
            if (fTmpDir == null)
                throw new IllegalArgumentException("A tmp dir must be provided");

            if (fDistFile == null)
                throw new IllegalArgumentException("A dist home must be provided");

            if (fCurrentDir == null)
                throw new IllegalArgumentException("A current dir must be provided");

            if (fUniqueToken == null)
                throw new IllegalArgumentException("A unique token must be provided");


            return new DistUpgradeRunner(fTestMode, fTmpDir, fDistFile, fCopyDistFileTmpLocation,
                    fCurrentDir, fUniqueToken, fJavaCommand, fPreferExternalSignal);
        }
    }
}
