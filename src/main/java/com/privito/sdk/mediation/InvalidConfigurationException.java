/*
 * A checked exception that carries only a message about a command's missing configuration.
 */
package com.privito.sdk.mediation;

/**
 * A command lacks what its adapter needs.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
