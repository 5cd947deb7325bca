/*
 * Maps each media url to a fixed file under a privito_media folder in the app's cache directory,
 * and tells whether that file exists yet.
 */
package com.privito.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The local copies of media files, one file a url in the app's cache.
 */
public class MediaStorage {

    @NonNull
    private final File dir;

    public MediaStorage(@NonNull Context context) {
        dir = new File(context.getCacheDir(), "privito_media");
    }

    /**
     * Where the media of the url is cached.
     */
    @NonNull
    public File getFile(@NonNull String url) {
        // A name-based UUID of the url's UTF-8 bytes gives the same file name for the same url on
        // every run; the folder itself is not created here.
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes(Charset.forName("UTF-8"))).toString());
    }

    /**
     * The local file of the url once cached, else null.
     */
    @Nullable
    public String getCachedUrl(@NonNull String url) {
        File file = getFile(url);
        // Only a regular file counts, and it is returned as a file: URI string rather than a path.
        return file.isFile() ? file.toURI().toString() : null;
    }
}
