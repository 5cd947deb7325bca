/*
 * Returning true tells the WebView that each console message was handled, so only VASTLog.d
 * records it.
 */
package com.privito.sdk.vast.widget;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.privito.sdk.vast.util.VASTLog;

/**
 * Passes the html's console messages to the VAST log.
 */
class VastWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        VASTLog.d(consoleMessage.message());
        return true;
    }
}
