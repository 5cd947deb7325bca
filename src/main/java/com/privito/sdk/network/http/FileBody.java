/*
 * Sends a file's bytes as a request body. The content length is taken from the file size when the
 * body is created, and writeTo streams the file into the given output, closing the file even if
 * copying fails.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import com.privito.sdk.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileBody extends RequestBody {

    @NonNull
    private final File file;

    public FileBody(@NonNull File file, @NonNull String contentType) {
        super(contentType, file.length());
        this.file = file;
    }

    @Override
    public void writeTo(@NonNull OutputStream out) throws IOException {
        FileInputStream input = new FileInputStream(file);
        try {
            IoUtils.copy(input, out);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }
}
