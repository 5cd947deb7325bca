/*
 * Creates and stores a visitor id once; run does nothing if an id is already stored.
 * createVisitorId prefers the advertising id, then ANDROID_ID, then a random UUID, and always adds
 * the app package name.
 */
package com.privito.sdk.insights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.device.AdvertisingIdInfoRetriever;

import java.util.UUID;

class VisitorIdGenerator implements Runnable {

    @NonNull
    private final Context context;

    VisitorIdGenerator(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        VisitorId visitorId = VisitorIdStorage.load(context);
        if (null == visitorId) {
            VisitorId newVisitorId = createVisitorId();
            if (null != newVisitorId) {
                VisitorIdStorage.save(context, newVisitorId);
            }
        }
    }

    @SuppressLint("HardwareIds")
    @Nullable
    VisitorId createVisitorId() {
        VisitorId.Builder builder = new VisitorId.Builder();
        String advertisingId = new AdvertisingIdInfoRetriever(context).getAdvertisingId();
        // A null or empty advertising id falls through to ANDROID_ID, and an empty ANDROID_ID
        // falls through to INTERNAL_ID.
        if (!TextUtils.isEmpty(advertisingId)) {
            builder.withType(VisitorId.Type.GAID).withValue(advertisingId);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                builder.withType(VisitorId.Type.ANDROID_ID).withValue(androidId);
            } else {
                // Each call makes a new UUID, so this id stays the same only because run saves it
                // and later loads it.
                builder.withType(VisitorId.Type.INTERNAL_ID).withValue(UUID.randomUUID().toString());
            }
        }
        // Type and value are always set by now, so build returns null only when the package name
        // is null.
        return builder.withPackageName(context.getPackageName()).build();
    }
}
