/*
 * Shows a VastModel's media fullscreen and reports playback events to a VASTPlayerListener.
 * buildIntent parks the model and listener in the static pending slot, and onCreate takes that
 * slot and clears it, so each buildIntent serves exactly one activity start and must come right
 * before it. onCreate stacks the VideoView, a hidden companion HtmlWebView and the OverlayView in
 * one FrameLayout. onResume starts playback and reports the show once, and onCompletion swaps in
 * the companion html. The overlay's callbacks pause, replay, close or open the click-through.
 */
package com.privito.sdk.vast.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.privito.sdk.utils.BrowserUtils;
import com.privito.sdk.vast.R;
import com.privito.sdk.vast.VASTPlayer;
import com.privito.sdk.vast.domain.VastModel;

/**
 * Plays a VAST model fullscreen: the media in a VideoView under the OverlayView's controls, then
 * the companion html. It reports show, click, complete, close and dismiss to the player's listener.
 */
public class VastPlayerActivity extends Activity implements OverlayView.OverlayListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * The model and listener of the play being started; a model is no Parcelable.
     */
    private static final class Play {
        @NonNull
        final VastModel model;
        /**
         * Whether the overlay's close control is enabled from the start; onCompletion and onError
         * enable it anyway.
         */
        final boolean closeEnabled;
        @NonNull
        final VASTPlayer.VASTPlayerListener listener;

        Play(@NonNull VastModel model, boolean closeEnabled, @NonNull VASTPlayer.VASTPlayerListener listener) {
            this.model = model;
            this.closeEnabled = closeEnabled;
            this.listener = listener;
        }
    }

    /**
     * Holds one Play from buildIntent until the next onCreate takes it. A second buildIntent
     * before then replaces the first, and an activity recreated later finds it null and finishes
     * at once.
     */
    @Nullable
    private static Play pending;

    /**
     * The Play this activity took in onCreate; it is null only when onCreate finished early, which
     * onResume and onBackPressed check for.
     */
    @Nullable
    private Play play;
    private VideoView videoView;
    private OverlayView overlayView;
    private HtmlWebView companionView;
    /**
     * Keeps vastShow to one call per activity, though onResume runs again after every pause.
     */
    private boolean shown;
    /**
     * Set by onCompletion and cleared by a replay; while it is set, onResume does not restart the
     * video and back is allowed.
     */
    private boolean completed;

    /**
     * The intent carries no extras because the model travels through pending, so the activity must
     * be started with this intent before buildIntent is called again.
     */
    @NonNull
    public static Intent buildIntent(@NonNull Context context, @NonNull VastModel model, boolean closeEnabled,
                                     @NonNull VASTPlayer.VASTPlayerListener listener) {
        pending = new Play(model, closeEnabled, listener);
        return new Intent(context, VastPlayerActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        play = pending;
        pending = null;
        // Without a play or a media model there is nothing to show, so the activity closes before
        // any view exists; onPause checks videoView for null for this case.
        if (play == null || play.model.mediaModel == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getResources().getColor(R.color.amp_vast_fullscreen_background));

        videoView = new VideoView(this);
        videoView.setId(R.id.amp_vast_surface);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // The VideoView only gets the media model's play url here; playback begins in onResume.
        videoView.setVideoURI(Uri.parse(play.model.mediaModel.playUrl()));
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The companion stays gone until onCompletion has html to load, and then it fills the
        // whole root above the video.
        companionView = new HtmlWebView(this);
        companionView.setId(R.id.amp_vast_companion);
        companionView.setVisibility(View.GONE);
        companionView.setOnVastClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click-through is read at click time; when there is none, the click reports
                // nothing and opens nothing.
                String clickThrough = play.model.companionClickThrough();
                if (clickThrough != null) {
                    infoClicked(clickThrough);
                }
            }
        });
        root.addView(companionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Added last, the overlay is drawn over both the video and the companion, pinned to the
        // bottom edge.
        overlayView = new OverlayView(this);
        overlayView.setId(R.id.amp_vast_overlay_view);
        overlayView.setCloseEnabled(play.closeEnabled);
        // The overlay gets the model's own click-through, and its info button comes back through
        // infoClicked.
        overlayView.setInfoUrl(play.model.clickThrough());
        overlayView.setListener(this);
        root.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (play == null) {
            return;
        }
        // A finished video is not restarted on resume, so the companion stays on screen after a
        // pause.
        if (!completed) {
            videoView.start();
            overlayView.showPauseButton();
        }
        if (!shown) {
            shown = true;
            play.listener.vastShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion always enables close, whatever closeEnabled was, and reports vastComplete.
        // The companion replaces the video only when the model has companion html.
        completed = true;
        overlayView.showPlayButton();
        overlayView.setCloseEnabled(true);
        play.listener.vastComplete();
        if (play.model.companionHtml != null) {
            videoView.setVisibility(View.GONE);
            companionView.setVisibility(View.VISIBLE);
            companionView.loadHtml(play.model.companionHtml);
        }
    }

    /**
     * A video that cannot play is no completion: nothing is reported, and the player can be closed.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        overlayView.showPlayButton();
        overlayView.setCloseEnabled(true);
        // Returning true marks the error as handled, so the MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void playbackClicked() {
        // A tap while playing pauses. Otherwise playback restarts from a paused, completed or
        // failed state, hiding the companion and clearing completed so that back and onResume
        // treat the video as unfinished again.
        if (videoView.isPlaying()) {
            videoView.pause();
            overlayView.showPlayButton();
        } else {
            completed = false;
            videoView.setVisibility(View.VISIBLE);
            companionView.setVisibility(View.GONE);
            videoView.start();
            overlayView.showPauseButton();
        }
    }

    @Override
    public void closeClicked() {
        // Close reports vastClose, while back reports vastDismiss instead.
        play.listener.vastClose();
        finish();
    }

    @Override
    public void infoClicked(@NonNull String url) {
        // Both the overlay's info button and the companion click end here, so each reports
        // vastClick before the url opens.
        play.listener.vastClick();
        BrowserUtils.openUrl(this, url, null, null);
    }

    /**
     * Back leaves only where close would: once the video is over, or when close is enabled.
     */
    @Override
    public void onBackPressed() {
        // With no play, onCreate has already called finish, so back goes through without reporting
        // anything.
        if (play == null || completed || play.closeEnabled) {
            if (play != null) {
                play.listener.vastDismiss();
            }
            super.onBackPressed();
        }
    }
}
