/*
 * Creates an Encoder for a key; SignalDispatcher passes the factory itself to SignalFile.append.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;

import java.io.IOException;

class EncoderFactory {

    @NonNull
    Encoder createEncoder(@NonNull String key) throws IOException {
        return new Encoder(key);
    }
}
