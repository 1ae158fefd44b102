/*
 * Tests that run the dist upgrade the way the host does and check the files it leaves behind. Each
 * test builds a dist zip whose wrapper script writes its arguments and environment to started.txt,
 * runs DistUpgradeRunner on it, then reads the signal file, the extracted wrapper and its conf
 * file. setUp gives each test its own node id dir through the glide.node.id.dir property and
 * deletes the shared status file. tearDown deletes that file again, cleans the node tmp dir and
 * clears both properties, so no test sees another's state.
 */
package com.glide.dist.upgrade.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shade.distupgrade.com.glide.sncprovision.signal.SncProvisionSignal;
import shade.distupgrade.com.glide.util.NodeUtil;

/**
 * Runs the upgrade as the host does, on a dist zip whose wrapper script records how it was
 * started.
 */
public class DistUpgradeRunnerTest {

    /**
     * The signal processor's status file sits at one fixed system path, shared by every test.
     * Whether it exists, and how old it is, decides whether the processor counts as running.
     */
    private static final File STATUS_FILE = new File("/var/run/sncprovision.signal_processor");
    /**
     * The runner starts this zip entry. The script changes to its parent's parent,
     * upgrade-wrapper, so started.txt is written into the extracted wrapper directory.
     */
    private static final String SCRIPT = "upgrade-wrapper/bin/glide-dist-upgrade.sh";

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    private String fNodeIdDir;
    private File fCurrentDir;

    @Before
    public void setUp() throws IOException {
        // The name is random for each test because the node tmp dir lies outside the
        // TemporaryFolder and would otherwise clash with other runs.
        fNodeIdDir = "dist-upgrade-test-" + UUID.randomUUID();
        System.setProperty("glide.node.id.dir", fNodeIdDir);
        fCurrentDir = fTemp.newFolder("current");
        // A leftover status file would send the runner down the signal path instead of starting a
        // wrapper.
        STATUS_FILE.delete();
    }

    @After
    public void tearDown() {
        STATUS_FILE.delete();
        new NodeTmpDirExternal(fNodeIdDir).clean();
        System.clearProperty("glide.node.id.dir");
        // Only the signal test sets glide.home.dist, and it is cleared here so that later tests
        // write no signal file.
        System.clearProperty("glide.home.dist");
    }

    @Test
    public void signalUpgradeWritesSignalFileWhileProcessorRuns() throws IOException {
        File homeDist = fTemp.newFolder("home");
        new File(homeDist, "var").mkdir();
        System.setProperty("glide.home.dist", homeDist.getPath());
        // A fresh status file makes the runner signal the processor rather than extract and start
        // the wrapper.
        assertTrue(STATUS_FILE.createNewFile());
        File dist = distZip("jsw3.5.16", 0);

        assertTrue(DistUpgradeRunner.createForGlideWar(dist.getPath(), fCurrentDir.getPath()).runDistUpgrade());

        String signal = read(new File(homeDist, "var/dist_upgrade.sncprovision.signal"));
        // The signal file holds JSON with one key, zip, whose value is the absolute path of the
        // dist zip.
        assertEquals("{\"zip\":\"" + dist.getAbsolutePath() + "\"}", signal.trim());
        // On the signal path nothing is extracted into the node tmp dir.
        assertFalse(new NodeTmpDirExternal(fNodeIdDir).getDir().exists());
    }

    @Test
    public void wrapperUpgradeStartsExtractedWrapper() throws IOException {
        File dist = distZip("jsw3.5.16", 0);

        assertTrue(DistUpgradeRunner.createForGlideWar(dist.getPath(), fCurrentDir.getPath()).runDistUpgrade());

        File tmpDir = new NodeTmpDirExternal(fNodeIdDir).getDir();
        File wrapperDir = new File(tmpDir, "upgrade-wrapper");
        assertTrue(new File(tmpDir, "dist.zip").isFile());
        // Only upgrade-wrapper entries are extracted, so other/file.txt stays in the zip.
        assertFalse(new File(tmpDir, "other").exists());
        assertTrue(new File(wrapperDir, "logs").isDirectory());
        assertTrue(new File(wrapperDir, "var").isDirectory());
        // The test zip stores no file modes, so the runner itself must make wrapper-linux
        // executable.
        assertTrue(new File(wrapperDir, "bin/wrapper-linux").canExecute());

        String conf = read(new File(wrapperDir, "conf/glide-dist-upgrade.conf"));
        // The app parameters are the quoted canonical paths of the copied dist.zip and of the
        // current dir.
        assertTrue(conf.contains("wrapper.app.parameter.4=\"" + new File(tmpDir, "dist.zip").getCanonicalPath() + "\""));
        assertTrue(conf.contains("wrapper.app.parameter.6=\"" + fCurrentDir.getCanonicalPath() + "\""));
        assertTrue(conf.contains("wrapper.name=snc-platform-dist-upgrade-" + NodeUtil.getId()));

        String started = read(new File(wrapperDir, "started.txt"));
        // started.txt begins with the script's arguments, so "start" on its own line shows the
        // wrapper was run with the single argument start.
        assertTrue(started.startsWith("start\n"));
        assertTrue(started.contains("APP_NAME=glide-dist-upgrade_" + fNodeIdDir + "\n"));
        // No variable whose name ends in HOME reaches the script.
        assertFalse(started.contains("HOME="));
    }

    @Test
    public void agentUpgradeUsesSanitizedTokenAndJavaCommand() throws IOException {
        File tmpDir = new File(fTemp.getRoot(), "agent");
        // The '#' in the path checks escaping: in the 3.5.16 conf it appears doubled.
        File java = executable("jdk#1/bin/java");

        assertTrue(DistUpgradeRunner.Builder.forAgent(tmpDir, distZip("jsw3.5.16", 0), fCurrentDir, "Node_01.A", java)
                .build().runDistUpgrade());

        String conf = read(new File(tmpDir, "upgrade-wrapper/conf/glide-dist-upgrade.conf"));
        assertTrue(conf.contains("wrapper.java.command=" + java.getCanonicalPath().replace("#", "##") + "\n"));
        assertTrue(conf.contains("wrapper.java.classpath.1=\"" + new File(tmpDir, "dist.zip").getCanonicalPath() + "\"\n"));
        // The token "Node_01.A" becomes "node-01-a": it is lowercased, and '_' and '.' become '-'.
        assertTrue(conf.contains("wrapper.name=snc-platform-dist-upgrade-node-01-a\n"));
        assertTrue(conf.contains("wrapper.displayname=Example Platform Distribution Upgrade (node-01-a)\n"));
        assertTrue(new File(tmpDir, "upgrade-wrapper/started.txt").exists());
    }

    @Test
    public void olderWrapperConfHasUnquotedClasspathAndServiceKeys() throws IOException {
        File tmpDir = new File(fTemp.getRoot(), "agent");
        File java = executable("jdk#1/bin/java");

        // A null version gives a zip with no upgrade-wrapper.properties, only an empty conf/
        // entry, and the runner then writes the older conf format.
        assertTrue(DistUpgradeRunner.Builder.forAgent(tmpDir, distZip(null, 0), fCurrentDir, "node", java)
                .build().runDistUpgrade());

        String conf = read(new File(tmpDir, "upgrade-wrapper/conf/glide-dist-upgrade.conf"));
        // The older format doubles no '#', leaves the classpath unquoted and uses
        // wrapper.ntservice.name instead of wrapper.name.
        assertTrue(conf.contains("wrapper.java.command=" + java.getCanonicalPath() + "\n"));
        assertTrue(conf.contains("wrapper.java.classpath.1=" + new File(tmpDir, "dist.zip").getCanonicalPath() + "\n"));
        assertTrue(conf.contains("wrapper.ntservice.name=snc-platform-dist-upgrade-node\n"));
        assertFalse(conf.contains("wrapper.name="));
    }

    @Test
    public void failingStartOrEntryOutsideTmpDirGivesFalse() throws IOException {
        File tmpDir = new File(fTemp.getRoot(), "agent");
        // The script exits with 3, so runDistUpgrade returns false even though the script ran, as
        // started.txt shows.
        assertFalse(DistUpgradeRunner.Builder.forAgent(tmpDir, distZip("jsw3.5.16", 3), fCurrentDir, "node", null)
                .build().runDistUpgrade());
        assertTrue(new File(tmpDir, "upgrade-wrapper/started.txt").exists());

        Map<String, String> entries = new LinkedHashMap<String, String>();
        // This entry's path climbs out of the tmp dir, so the run is refused and nothing is
        // written outside it.
        entries.put("upgrade-wrapper/../../escaped.txt", "x");
        File evil = zip("evil.zip", entries);
        File evilTmp = new File(fTemp.getRoot(), "evil/tmp");
        assertFalse(DistUpgradeRunner.Builder.forAgent(evilTmp, evil, fCurrentDir, "node", null)
                .build().runDistUpgrade());
        assertFalse(new File(fTemp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void signalProcessorCountsAsRunningOnlyWithinTheHour() throws IOException {
        assertFalse(SncProvisionSignal.isSignalProcessorRunning());
        assertTrue(STATUS_FILE.createNewFile());
        assertTrue(SncProvisionSignal.isSignalProcessorRunning());
        // Two hours old is past the hour, so the processor no longer counts as running.
        assertTrue(STATUS_FILE.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000L));
        assertFalse(SncProvisionSignal.isSignalProcessorRunning());
    }

    @Test
    public void preTransitionCheckCreatesTmpDirOrRefuses() throws IOException {
        DistUpgradeRunner runner = DistUpgradeRunner.createForGlideWar("dist.zip", fCurrentDir.getPath());
        // executePreTransitionWar creates the runner's tmp dir when it can.
        PrepareVerifyEnvironment.executePreTransitionWar(runner);
        assertTrue(runner.getTmpDir().isDirectory());

        File blocker = fTemp.newFile("blocker");
        try {
            // A tmp dir under a plain file cannot be created, so execute must throw
            // ConfigurationException.
            new PrepareVerifyEnvironment().execute(new File(blocker, "tmp"));
            throw new AssertionError("a tmp dir under a file was accepted");
        } catch (ConfigurationException expected) {
        }
        DistUpgradeRunner blocked = DistUpgradeRunner.Builder.forAgent(new File(blocker, "tmp"), blocker,
                fCurrentDir, "node", null).build();
        // executePreTransitionWar does not throw in this case, and the dir stays absent.
        PrepareVerifyEnvironment.executePreTransitionWar(blocked);
        assertFalse(blocked.getTmpDir().exists());
    }

    @Test
    public void nodeIdDirPropertyOverridesNodeDirUnlessInvalid() {
        // With the property set, the runner's tmp dir is the node tmp dir named by it.
        assertEquals(new NodeTmpDirExternal(fNodeIdDir).getDir(), DistUpgradeRunner.createForGlideWar("dist.zip", "current").getTmpDir());
        System.setProperty("glide.node.id.dir", "a/b");
        // "a/b" is not accepted as a node id dir, so the given default comes back.
        assertEquals("node-1", NodeIdDirResolver.resolveWithDefault("node-1"));

        NodeTmpDirExternal tmp = new NodeTmpDirExternal(fNodeIdDir);
        assertTrue(new File(tmp.getDir(), "sub").mkdirs());
        // clean removes the dir together with its contents.
        tmp.clean();
        assertFalse(tmp.getDir().exists());
    }

    /**
     * A dist zip whose wrapper script records its arguments and environment in
     * upgrade-wrapper/started.txt, then exits with the given code.
     */
    private File distZip(String wrapperVersion, int exitCode) throws IOException {
        Map<String, String> entries = new LinkedHashMap<String, String>();
        // The script changes to upgrade-wrapper, writes its arguments and then env to started.txt,
        // and exits with exitCode.
        entries.put(SCRIPT, "#!/bin/sh\ncd \"$(dirname \"$0\")/..\"\necho \"$@\" > started.txt\nenv >> started.txt\nexit "
                + exitCode + "\n");
        entries.put("upgrade-wrapper/bin/wrapper-linux", "#!/bin/sh\n");
        if (wrapperVersion != null)
            entries.put("upgrade-wrapper/conf/upgrade-wrapper.properties", "snc.wrapper.version=" + wrapperVersion + "\n");
        else
            entries.put("upgrade-wrapper/conf/", null);
        entries.put("other/file.txt", "not extracted");
        return zip("dist.zip", entries);
    }

    private File zip(String name, Map<String, String> entries) throws IOException {
        // Each zip gets a fresh folder, so two zips with the same name don't overwrite each other.
        File zip = new File(fTemp.newFolder(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                if (e.getValue() != null)
                    out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    private File executable(String path) throws IOException {
        File file = new File(fTemp.getRoot(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setExecutable(true);
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
