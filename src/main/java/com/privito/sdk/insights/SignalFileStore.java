/*
 * Maps each encryption key to a SignalFile in one directory, named by the key's id and carrying
 * the key's value. The directory is an app-private one unless a storage directory is passed. Each
 * open or delete first makes sure the directory exists; if it can't be created, open returns null
 * and delete does nothing.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

class SignalFileStore {

    @NonNull
    private final File dir;

    SignalFileStore(@NonNull Context context, @Nullable File storageDir) {
        if (null == storageDir) {
            dir = context.getDir("com_privito_insights", Context.MODE_PRIVATE);
        } else {
            dir = storageDir;
        }
    }

    @Nullable
    SignalFile openSignalFile(@NonNull EncryptionKey encryptionKey) {
        SignalFile signalFile = null;
        try {
            signalFile = createSignalFile(encryptionKey.id, encryptionKey.key);
        } catch (IOException ignore) {
        }
        return signalFile;
    }

    void deleteSignalFile(@NonNull EncryptionKey encryptionKey) {
        try {
            // A new SignalFile for the same id points at the same path, so deletion needs no
            // writer instance.
            createSignalFile(encryptionKey.id, encryptionKey.key).delete();
        } catch (IOException ignore) {
        }
    }

    @NonNull
    private SignalFile createSignalFile(@NonNull String filename, @NonNull String key) throws IOException {
        // The final isDirectory check covers mkdirs returning false because the directory appeared
        // in the meantime.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Failure to open [" + dir + "]");
        }
        return new SignalFile(dir, filename, key);
    }
}
