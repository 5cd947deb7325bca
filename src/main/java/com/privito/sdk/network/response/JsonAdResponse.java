/*
 * Parses the ad server's JSON body into an AdResponse. Builder.build reads the "commands" array in
 * order and keeps SHOW_AD and GET_SERVER_AD entries as their command objects. It reads
 * "bannerConfig" through BannerConfig.fromJson, and turns any JSONException into a ParseException.
 * The result holds an unmodifiable view of the command list.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad server's JSON answer (described in the README): "bannerConfig" and "commands", each
 * command with its "type". Commands of an unknown type are left out.
 */
public class JsonAdResponse implements AdResponse {

    @NonNull
    private final BannerConfig bannerConfig;
    @NonNull
    private final List<MediationCommand> commands;

    private JsonAdResponse(@NonNull BannerConfig bannerConfig, @NonNull List<MediationCommand> commands) {
        this.bannerConfig = bannerConfig;
        // The wrapped list is created inside build and kept nowhere else, so the commands cannot
        // change after construction.
        this.commands = Collections.unmodifiableList(commands);
    }

    @NonNull
    @Override
    public BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    @NonNull
    @Override
    public List<MediationCommand> getCommands() {
        return commands;
    }

    public static class Builder {
        @NonNull
        private final String content;

        public Builder(@NonNull String content) {
            this.content = content;
        }

        @NonNull
        public AdResponse build() throws ParseException {
            try {
                JSONObject json = new JSONObject(content);
                List<MediationCommand> commands = new ArrayList<>();
                // A missing "commands" array, or a non-object entry in it, throws JSONException
                // and so becomes ParseException.
                JSONArray array = json.getJSONArray("commands");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject command = array.getJSONObject(i);
                    // optString gives "" for a command with no "type", and CommandType.parse
                    // decides what that maps to; anything other than the two types below is
                    // skipped.
                    CommandType type = CommandType.parse(command.optString("type"));
                    if (type == CommandType.SHOW_AD) {
                        commands.add(new ShowAdCommand(command));
                    } else if (type == CommandType.GET_SERVER_AD) {
                        commands.add(new ServerAdCommand(command));
                    }
                }
                // Parsed after the commands, so a body with valid commands but no "bannerConfig"
                // object still fails as a whole.
                return new JsonAdResponse(BannerConfig.fromJson(json.getJSONObject("bannerConfig")), commands);
            } catch (JSONException e) {
                throw new ParseException("Bad answer from the ad server", e);
            }
        }
    }
}
