/*
 * Base of the server's commands; each subclass passes its fixed CommandType to the constructor,
 * and getType returns it.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;

/**
 * A command from the ad server.
 */
public abstract class MediationCommand {

    @NonNull
    private final CommandType type;

    protected MediationCommand(@NonNull CommandType type) {
        this.type = type;
    }

    @NonNull
    public CommandType getType() {
        return type;
    }
}
