/*
 * Checks that the upgrade tmp dir exists and is writable, creating it and any missing parents when
 * absent. execute reports problems as ConfigurationException so callers can refuse the upgrade.
 * executePreTransitionWar runs the same check on a runner's tmp dir but only logs a refusal
 * instead of throwing.
 */
package com.glide.dist.upgrade.runner;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import shade.distupgrade.org.apache.commons.io.FileUtils;

public class PrepareVerifyEnvironment {

    private static Logger LOG = Logger.getLogger(PrepareVerifyEnvironment.class.getName());

    /**
     * Both failures are logged and swallowed, so the caller gets no return value or exception
     * telling it the check failed.
     */
    public static void executePreTransitionWar(DistUpgradeRunner runner) {
        PrepareVerifyEnvironment env = new PrepareVerifyEnvironment();
        try {
            env.execute(runner.getTmpDir());
        } catch (ConfigurationException e) {
            LOG.severe("Upgrade refused: " + e.toString());
        } catch (IOException e) {
            LOG.severe("Upgrade refused: " + e.toString());
        }
    }

    public void execute(File tmpDir) throws IOException, ConfigurationException {

        // ensure tmp directory exists

        if (!tmpDir.exists()) {
            try {
                FileUtils.forceMkdir(tmpDir);
            } catch (IOException e) {
                // The original IOException is kept as the cause.
                throw new ConfigurationException(tmpDir.getPath() +
                        " directory required to perform an upgrade does not exist " +
                        "(and could not be created)", e);
            }
        }

        // ensure tmp directory has write perms
        if (!tmpDir.canWrite()) {
            // Checked after any creation step, so a freshly created directory is tested too.
            throw new ConfigurationException(tmpDir.getPath() +
                    " does not have write permissions");
        }
    }
}
