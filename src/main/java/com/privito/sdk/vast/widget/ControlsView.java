/*
 * Bottom control bar for video playback that holds mute, replay and fullscreen buttons in a
 * RelativeLayout, with replay to the left of mute and fullscreen to its right. Button clicks reach
 * a single ControlsListener through small forwarder classes that setListener installs. The owner
 * drives the bar's visibility through show and hide, and through a delayed auto-hide posted to a
 * handler on the main looper.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

public class ControlsView extends RelativeLayout {

    interface ControlsListener {
        void onMuteClicked(final boolean mute);

        void onFullscreenClicked();

        void onReplayClicked();
    }

    /**
     * Maps the mute button's toggle to onMuteClicked: true when the button switches to muted,
     * false when it switches back.
     */
    private static class MuteForwarder implements MuteButton.MuteListener {
        @NonNull
        private final ControlsListener listener;

        private MuteForwarder(@NonNull final ControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMute() {
            listener.onMuteClicked(true);
        }

        @Override
        public void onUnmute() {
            listener.onMuteClicked(false);
        }
    }

    private static class FullscreenForwarder implements FullscreenButton.FullscreenListener {
        @NonNull
        private final ControlsListener listener;

        private FullscreenForwarder(@NonNull final ControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFullscreenClicked() {
            listener.onFullscreenClicked();
        }
    }

    private static class ReplayForwarder implements ReplayButton.ReplayListener {
        @NonNull
        private final ControlsListener listener;

        private ReplayForwarder(@NonNull final ControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReplayClicked() {
            listener.onReplayClicked();
        }
    }

    /**
     * Static, so every ControlsView posts its hide runnables to the same main-thread handler;
     * removal targets only this instance's runnable.
     */
    @NonNull
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @NonNull
    private final MuteButton muteButton;

    @NonNull
    private final ReplayButton replayButton;

    @NonNull
    private final FullscreenButton fullscreenButton;

    /**
     * The pending auto-hide task, or null when none is scheduled; cancelHide uses it to remove
     * exactly that post.
     */
    @Nullable
    private Runnable hideRunnable;

    public ControlsView(@NonNull Context context) {
        super(context);
        final int buttonSize = WidgetDimens.getTouchTargetSize(context);
        final int controlMargin = WidgetDimens.getDefaultTouchTargetSize(context);

        muteButton = new MuteButton(context);
        // Starts in the selected (muted) state, the same state that setMuted sets.
        muteButton.select();
        addView(muteButton, new LayoutBuilder()
            .setWidth(buttonSize)
            .setHeight(buttonSize)
            .addRule(CENTER_HORIZONTAL)
            .addRule(ALIGN_PARENT_BOTTOM)
            .setLeftMargin(controlMargin)
            .setRightMargin(controlMargin)
            .build());

        replayButton = new ReplayButton(context);
        // Positioned relative to the mute button through its id, which MuteButton sets in its
        // constructor; the replay button itself starts GONE.
        addView(replayButton, new LayoutBuilder()
            .setWidth(buttonSize)
            .setHeight(buttonSize)
            .addRuleWithValue(LEFT_OF, muteButton.getId())
            .addRule(ALIGN_PARENT_BOTTOM)
            .build());

        fullscreenButton = new FullscreenButton(context);
        addView(fullscreenButton, new LayoutBuilder()
            .setWidth(buttonSize)
            .setHeight(buttonSize)
            .addRuleWithValue(RIGHT_OF, muteButton.getId())
            .addRule(ALIGN_PARENT_BOTTOM)
            .build());

        // Horizontal padding only; top and bottom stay 0, so ALIGN_PARENT_BOTTOM places the
        // buttons on the bar's bottom edge.
        final int viewPadding = WidgetDimens.getTenthOfMinScreen(context);
        setPadding(viewPadding, 0, viewPadding, 0);
    }

    void show() {
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Also makes the whole bar visible, since a visible replay button inside an invisible bar
     * would not show.
     */
    void showReplayButton() {
        show();
        replayButton.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its slot in the layout; only the button is
     * hidden, not the bar.
     */
    void hideReplayButton() {
        replayButton.setVisibility(INVISIBLE);
    }

    void setMuted() {
        muteButton.select();
    }

    void setUnmuted() {
        muteButton.deselect();
    }

    public void showFullscreenButtonIcon() {
        fullscreenButton.showFullscreenIcon();
    }

    public void showExitFullscreenIcon() {
        fullscreenButton.showExitFullscreenIcon();
    }

    /**
     * Cancelling first keeps at most one hide pending; each call restarts the 3000 ms countdown,
     * so calls at 0 ms and again at 2000 ms hide the bar at 5000 ms.
     */
    void scheduleHide() {
        cancelHide();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        handler.postDelayed(hideRunnable, 3000);
    }

    void cancelHide() {
        if (hideRunnable != null){
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
    }

    /**
     * Each call wraps the listener in new forwarders; null detaches all three buttons, so clicks
     * do nothing.
     */
    void setListener(@Nullable ControlsListener listener) {
        if (listener != null) {
            muteButton.setListener(new MuteForwarder(listener));
            fullscreenButton.setListener(new FullscreenForwarder(listener));
            replayButton.setListener(new ReplayForwarder(listener));
        } else {
            muteButton.setListener(null);
            fullscreenButton.setListener(null);
            replayButton.setListener(null);
        }
    }
}
