/*
 * Locates a per-node directory by joining the basename given at construction onto a fixed base:
 * /glide/temp if that directory exists at call time, otherwise /tmp. clean deletes that directory
 * and everything under it, wrapping IO failures as RuntimeException.
 */
package com.glide.dist.upgrade.runner;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import shade.distupgrade.org.apache.commons.io.FileUtils;

public class NodeTmpDirExternal {

    private static final Logger LOG = Logger.getLogger(NodeTmpDirExternal.class.getName());

    private static final File TMP_DIR = new File(File.separator, "tmp");
    private static final File TMP_DIR_GLIDE = new File(File.separator + "glide" + File.separator + "temp");

    private String fBasename;

    public NodeTmpDirExternal(String basename) {
        fBasename = basename;
    }

    /**
     * Rechecks the base on every call, so the result changes if /glide/temp appears or disappears;
     * with basename node1 and no /glide/temp it returns /tmp/node1.
     */
    public File getDir() {
        File baseTmpDir = getBaseTmpDir();

        return new File(baseTmpDir, fBasename);
    }

    public void clean() {
        File dir = getDir();

        try {
            LOG.info("cleaning node specific external tmp dir: " + dir.getPath());
            // Removes the whole tree; a directory that does not exist is not an error.
            FileUtils.deleteDirectory(dir);
            LOG.info("cleaning node specific external tmp dir complete: " + dir.getPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private File getBaseTmpDir() {
        File answer = null;

        if (TMP_DIR_GLIDE.exists()) {
            answer = TMP_DIR_GLIDE;
        } else {
            answer = TMP_DIR;
        }

        return answer;
    }
}
