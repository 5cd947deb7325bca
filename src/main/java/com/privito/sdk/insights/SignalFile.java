/*
 * Appends batches of signals to one file as encoded text lines, and exposes that file as an upload
 * body. The writer and the encoder for the key are created lazily on the first non-empty append
 * and reused after that. Each append writes one line: the batch's JSON array passed through the
 * encoder. isReadable, createHttpBody and delete act on the file path alone and need no writer.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.network.http.RequestBody;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class SignalFile {

    @NonNull
    private final File file;

    @NonNull
    private final String key;

    @Nullable
    private Encoder encoder;

    @Nullable
    private PrintWriter writer;

    SignalFile(@NonNull File source, @NonNull String filename, @NonNull String key) {
        this.file = new File(source, filename);
        this.key = key;
    }

    @NonNull
    private static PrintWriter openWriter(@NonNull File filename) throws IOException {
        // On failure this closes whichever wrapper was built, since closing the BufferedWriter
        // also closes the stream beneath it, then rethrows; if the FileOutputStream itself failed
        // there is nothing to close.
        BufferedWriter bw = null;
        OutputStreamWriter fw = null;
        try {
            // Append mode keeps lines already in the file, so batches from earlier instances for
            // the same key survive.
            fw = new OutputStreamWriter(new FileOutputStream(filename, true), Charset.defaultCharset());
            bw = new BufferedWriter(fw);
            return new PrintWriter(bw);
        } catch (Exception e) {
            try {
                if (bw != null) {
                    bw.close();
                } else if (fw != null) {
                    fw.close();
                }
            } catch (IOException ignore) {
            }
            throw e;
        }
    }

    @NonNull
    String getKey() {
        return key;
    }

    void append(@NonNull List<Signal> signals, @NonNull EncoderFactory encoderFactory) {
        // An empty list creates no file or encoder and writes nothing.
        if (!signals.isEmpty()) {
            try {
                if (null == writer) {
                    writer = openWriter(file);
                }
                if (null == encoder) {
                    encoder = encoderFactory.createEncoder(key);
                }
            } catch (IOException ignore) {
                // If the writer or encoder cannot be created, the batch is dropped silently.
                return;
            }
            JSONArray list = new JSONArray();
            for (Signal signal : signals) {
                try {
                    // Signals that fail to serialize are skipped; the rest of the batch is still
                    // written.
                    list.put(signal.toJson());
                } catch (JSONException ignore) {
                }
            }
            try {
                // For example, 3 signals become one JSON array string, encoded into one line; if
                // encode throws, the whole batch is lost.
                writer.println(encoder.encode(list.toString()));
            } catch (IOException ignore) {
            }
        }

    }

    void close() {
        if (null != writer) {
            writer.close();
        }
    }

    boolean isReadable() {
        return file.exists() && file.canRead();
    }

    @Nullable
    RequestBody createHttpBody() {
        return file.exists() && file.canRead() ?
                new com.privito.sdk.network.http.FileBody(file, "application/x-privito-signals") :
                null;
    }

    boolean delete() {
        // Returns true when the file was absent, was deleted, or is gone after a delete call that
        // reported failure.
        return !file.exists() || file.delete() || !file.exists();
    }
}
