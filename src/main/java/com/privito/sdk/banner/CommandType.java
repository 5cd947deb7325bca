/*
 * Names the two kinds of server command; each MediationCommand subclass fixes its own.
 */
package com.privito.sdk.banner;

import android.support.annotation.Nullable;

/**
 * What a command from the ad server asks for: show the ad it carries, or get the ad from a
 * mediated server.
 */
public enum CommandType {
    SHOW_AD, GET_SERVER_AD;

    /**
     * Null for an unknown name.
     */
    @Nullable
    public static CommandType parse(@Nullable String name) {
        // The match on the name is exact and case-sensitive; a null name matches nothing.
        for (CommandType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
