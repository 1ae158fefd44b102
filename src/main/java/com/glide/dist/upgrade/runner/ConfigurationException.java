package com.glide.dist.upgrade.runner;

/**
 * Thrown when the environment cannot hold an upgrade, such as a tmp dir that cannot be created or
 * written.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        // Keeps the underlying failure as the cause, so its stack trace is printed too.
        super(message, cause);
    }
}
