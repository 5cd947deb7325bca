/*
 * An IOException that keeps a message and its cause, so handlers written for I/O failures also
 * catch it.
 */
package com.privito.sdk.network.response;

import java.io.IOException;

/**
 * The ad server's answer is not what it should be.
 */
public class ParseException extends IOException {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
