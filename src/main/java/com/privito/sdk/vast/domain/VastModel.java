/*
 * Bundles a parsed Vast with the choices made from it: Processor.prepare runs the three pickers
 * once, and newBuilder lets only the media model be replaced later while the document, icon and
 * companion stay. Every constructor call recomputes companionHtml from the companion.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What a player needs from a VAST document: the picked media, the click-through, the icon and the
 * companion (its html and click-through).
 */
public final class VastModel {

    /**
     * Receives a builder seeded with the current values and returns it, changed, for
     * setVastMediaModel to build.
     */
    public interface Setter<T> {
        @NonNull
        T set(@NonNull T builder);
    }

    @NonNull
    public final Vast vast;
    @Nullable
    public final VastMediaModel mediaModel;
    @Nullable
    public final Vast.Icon icon;
    @Nullable
    public final Vast.Companion companion;
    @Nullable
    public final String companionHtml;

    private VastModel(@NonNull Vast vast, @Nullable VastMediaModel mediaModel, @Nullable Vast.Icon icon,
                      @Nullable Vast.Companion companion) {
        this.vast = vast;
        this.mediaModel = mediaModel;
        this.icon = icon;
        this.companion = companion;
        this.companionHtml = CompanionAdPicker.html(companion);
    }

    @Nullable
    public String clickThrough() {
        return vast.clickThrough;
    }

    /**
     * Where a tap on the companion leads: its own click-through, else the video's.
     */
    @Nullable
    public String companionClickThrough() {
        // e.g. a companion without its own click-through, or no companion at all, falls back to
        // the document's ClickThrough.
        return companion != null && companion.clickThrough != null ? companion.clickThrough : vast.clickThrough;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        @NonNull
        private final VastModel model;
        @Nullable
        private VastMediaModel mediaModel;

        private Builder(@NonNull VastModel model) {
            this.model = model;
            this.mediaModel = model.mediaModel;
        }

        /**
         * Changes the media model; a model without media stays without.
         */
        @NonNull
        public Builder setVastMediaModel(@NonNull Setter<VastMediaModel.Builder> setter) {
            // With no media model the setter is never called, so a model without media cannot gain
            // one here.
            if (mediaModel != null) {
                mediaModel = setter.set(mediaModel.toBuilder()).build();
            }
            return this;
        }

        @NonNull
        public VastModel build() {
            // Reuses the source model's document, icon and companion, so only the media model can
            // differ from it.
            return new VastModel(model.vast, mediaModel, model.icon, model.companion);
        }
    }

    public static final class Processor {

        private Processor() {
        }

        @NonNull
        public static VastModel prepare(@NonNull Vast vast, @NonNull MediaPicker mediaPicker,
                                        @NonNull IconPicker iconPicker,
                                        @NonNull CompanionAdPicker companionAdPicker) {
            Vast.MediaFile mediaFile = mediaPicker.pick(vast.mediaFiles);
            // No playable media file leaves mediaModel null; a picked file starts with status
            // IS_LOADING through the Builder default.
            return new VastModel(vast,
                    mediaFile == null ? null : new VastMediaModel.Builder(mediaFile.url).build(),
                    iconPicker.pick(vast.icons),
                    companionAdPicker.pick(vast.companions));
        }
    }
}
