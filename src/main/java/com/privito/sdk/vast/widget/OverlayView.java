/*
 * Full-size overlay with play/pause at the bottom-left, an info button centered at the bottom and
 * a close button at the bottom-right, each sized from the smaller screen dimension. Clicks go to
 * one OverlayListener, and the info button reports clicks only once it has a URL. The controls are
 * shown and hidden as a group, closeEnabled keeps the close button hidden through showControls,
 * and scheduleHide hides the controls after 3000 ms through a handler on the main looper.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class OverlayView extends RelativeLayout {

    interface OverlayListener {
        void playbackClicked();

        void closeClicked();

        void infoClicked(@NonNull String url);
    }

    /**
     * Shared by all instances; each instance removes only its own runnable.
     */
    @NonNull
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static class PlaybackClickForwarder implements OnClickListener {
        @NonNull
        private final OverlayListener listener;

        private PlaybackClickForwarder(@NonNull final OverlayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.playbackClicked();
        }
    }

    private static class CloseClickForwarder implements OnClickListener {
        @NonNull
        private final OverlayListener listener;

        private CloseClickForwarder(@NonNull final OverlayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.closeClicked();
        }
    }

    private static class InfoClickForwarder implements InfoButton.InfoListener {
        @NonNull
        private final OverlayListener listener;

        private InfoClickForwarder(@NonNull final OverlayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInfoClicked(@NonNull final String url) {
            listener.infoClicked(url);
        }
    }


    @NonNull
    private final PlayPauseButton playPauseButton;

    @NonNull
    private final CloseButton closeButton;

    @NonNull
    private final InfoButton infoButton;

    @Nullable
    private Runnable hideRunnable;

    /**
     * Remembered so that showControls does not bring back a disabled close button.
     */
    private boolean closeEnabled = true;

    public OverlayView(@NonNull final Context context) {
        super(context);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: on a 1080x1920 screen the smaller side is 1080, which gives 108 px side padding
        // and 162 px square buttons.
        final int minDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
        final int paddingSide = (int) (0.1 * minDimension);
        final int controlSize = (int) (0.15 * minDimension);

        playPauseButton = new PlayPauseButton(context);
        addView(playPauseButton, new LayoutBuilder()
            .setWidth(controlSize)
            .setHeight(controlSize)
            .addRule(ALIGN_PARENT_LEFT)
            .addRule(ALIGN_PARENT_BOTTOM)
            .build());

        closeButton = new CloseButton(context);
        addView(closeButton, new LayoutBuilder()
            .setWidth(controlSize)
            .setHeight(controlSize)
            .addRule(ALIGN_PARENT_RIGHT)
            .addRule(ALIGN_PARENT_BOTTOM)
            .build());

        infoButton = new InfoButton(context);
        addView(infoButton,
            new LayoutBuilder()
                .setWidth(controlSize)
                .setHeight(controlSize)
                .addRule(CENTER_HORIZONTAL)
                .addRule(ALIGN_PARENT_BOTTOM)
                .build());

        setPadding(paddingSide, 0, paddingSide, 0);
    }

    public void showPlayButton() {
        playPauseButton.showPlayIcon();
    }

    public void showPauseButton() {
        playPauseButton.showPauseIcon();
    }

    /**
     * Does not cancel a pending hide, so a hide scheduled earlier still runs afterwards.
     */
    void showControls() {
        // Makes play/pause and info visible, even when no info url was set; close only while it
        // is enabled.
        playPauseButton.setVisibility(VISIBLE);
        infoButton.setVisibility(VISIBLE);
        closeButton.setVisibility(closeEnabled ? VISIBLE : GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE; the overlay itself stays visible.
     */
    void hideControls() {
        playPauseButton.setVisibility(GONE);
        infoButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
    }

    /**
     * Cancels any earlier hide first, so only the latest call's 3000 ms countdown is pending.
     */
    void scheduleHide() {
        cancelHide();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };
        handler.postDelayed(hideRunnable, 3000);
    }

    void cancelHide() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
    }


    /**
     * Applies at once and also governs later showControls calls.
     */
    public void setCloseEnabled(final boolean enabled) {
        closeEnabled = enabled;
        closeButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * A null or empty URL does not hide an info button that is already shown.
     */
    public void setInfoUrl(final String infoUrl) {
        infoButton.setInfoUrl(infoUrl);
    }

    /**
     * Play/pause and close get plain click listeners; info goes through InfoButton, so it stays
     * unclickable without a URL. Null detaches all three.
     */
    public void setListener(@Nullable OverlayListener listener) {
        if (listener != null) {
            playPauseButton.setOnClickListener(new PlaybackClickForwarder(listener));
            closeButton.setOnClickListener(new CloseClickForwarder(listener));
            infoButton.setListener(new InfoClickForwarder(listener));
        } else {
            playPauseButton.setOnClickListener(null);
            closeButton.setOnClickListener(null);
            infoButton.setListener(null);
        }
    }

}
