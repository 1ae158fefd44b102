/*
 * Chooses the node-specific directory name: the glide.node.id.dir system property when it is
 * non-empty and contains no forward slash, otherwise the caller's default, with a warning logged
 * for a rejected value.
 */
package com.glide.dist.upgrade.runner;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeIdDirResolver {

    private static final Logger LOG = Logger.getLogger(NodeIdDirResolver.class.getName());

    private static final String PROPERTY_GLIDE_NODE_ID_DIR = "glide.node.id.dir";

    /**
     * Requires at least one character and rejects any slash; e.g. node-a passes, while a/b and an
     * empty string fall back to the default.
     */
    private static final Pattern PATTERN_NODE_ID_DIR = Pattern.compile("^[^\\/]+$");

    private NodeIdDirResolver() {
    }

    public static String resolveWithDefault(String defaultNodeIdDir) {
        return new NodeIdDirResolver().resolve(defaultNodeIdDir);
    }

    private String resolve(String defaultNodeIdDir) {
        String answer = defaultNodeIdDir;

        // Read on every call, so a changed property takes effect on the next resolution.
        String nodeIdDir = System.getProperty(PROPERTY_GLIDE_NODE_ID_DIR);

        if (nodeIdDir != null) {
            Matcher matcher = PATTERN_NODE_ID_DIR.matcher(nodeIdDir);
            if (matcher.matches()) {
                answer = nodeIdDir;
            } else {
                LOG.warning("Invalid " + PROPERTY_GLIDE_NODE_ID_DIR + " property: " + "'" + nodeIdDir + "', must match pattern: '" + PATTERN_NODE_ID_DIR.pattern() + "'");
            }
        }

        return answer;
    }
}
