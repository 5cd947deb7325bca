/*
 * Inline video view: a VideoView centered in a RelativeLayout with ControlsView along the bottom,
 * acting as the controls' listener and as the media player's callbacks. setVast starts playback of
 * the media model's play url, muted at first; onPrepared captures the MediaPlayer so mute changes
 * can be applied to it. The flags started and playing guard the single onStarted call and whether
 * onResume restarts playback, and clear detaches the listener before stopping.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.privito.sdk.vast.R;
import com.privito.sdk.vast.VASTPlayer;
import com.privito.sdk.vast.domain.VastModel;

/**
 * Plays a VAST model's video inline, muted at first, under ControlsView (mute, fullscreen,
 * replay). Fullscreen opens the model in VastPlayerActivity.
 */
public class NativeVastView extends RelativeLayout implements ControlsView.ControlsListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface Listener {
        void onClick();

        void onError();

        void onCompleted();

        void onStarted();
    }

    @NonNull
    private final VideoView videoView;
    @NonNull
    private final ControlsView controlsView;
    @Nullable
    private Listener listener;
    @Nullable
    private VastModel vastModel;
    @Nullable
    private MediaPlayer mediaPlayer;
    /**
     * Starts true and persists across preparations, since onPrepared reapplies it to each new
     * MediaPlayer.
     */
    private boolean muted = true;
    /**
     * Reset by setVast so onStarted fires once per video even if the player prepares again.
     */
    private boolean started;
    /**
     * Whether playback should be running; onResume restarts only when true, so a finished or
     * failed video is not restarted.
     */
    private boolean playing;

    public NativeVastView(@NonNull Context context) {
        super(context);
        setId(R.id.amp_vast_native_view);
        videoView = new VideoView(context);
        videoView.setId(R.id.amp_vast_surface);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);
        controlsView = new ControlsView(context);
        controlsView.setListener(this);
        // The replay button shows only after a completion.
        controlsView.hideReplayButton();
        LayoutParams controlsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controlsView, controlsParams);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the model's video; a model without media is an error.
     */
    public void setVast(@NonNull VastModel vastModel) {
        this.vastModel = vastModel;
        // Without media the view stays idle and only reports onError.
        if (vastModel.mediaModel == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        started = false;
        videoView.setVideoURI(Uri.parse(vastModel.mediaModel.playUrl()));
        videoView.start();
        playing = true;
    }

    /**
     * Stops the video and forgets the listener.
     */
    public void clear() {
        // The listener is cleared first so any callback after this point reaches no listener;
        // mediaPlayer is dropped so later mute clicks do nothing.
        listener = null;
        videoView.stopPlayback();
        playing = false;
        mediaPlayer = null;
    }

    public void onPause() {
        videoView.pause();
    }

    public void onResume() {
        if (playing) {
            videoView.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        // Applied on every prepare so the current mute choice carries over to a freshly prepared
        // player.
        applyVolume();
        if (!started) {
            started = true;
            if (listener != null) {
                listener.onStarted();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        controlsView.showReplayButton();
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playing = false;
        if (listener != null) {
            listener.onError();
        }
        // Returning true marks the error handled, so VideoView does not show its own error dialog.
        return true;
    }

    @Override
    public void onMuteClicked(boolean mute) {
        muted = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // e.g. muted sets both channels to 0, unmuted sets them to 1.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onFullscreenClicked() {
        if (vastModel == null) {
            return;
        }
        videoView.pause();
        // Pauses inline playback first; the fullscreen activity always gets a close button and a
        // new task, and only its clicks and completion are passed on to this view's listener.
        getContext().startActivity(VastPlayerActivity.buildIntent(getContext(), vastModel, true,
                new VASTPlayer.VASTPlayerListener() {
                    public void vastReady() {
                    }

                    public void vastError(int error) {
                    }

                    public void vastShow() {
                    }

                    public void vastClick() {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }

                    public void vastComplete() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    public void vastDismiss() {
                    }

                    public void vastClose() {
                    }
                }).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onReplayClicked() {
        controlsView.hideReplayButton();
        // Seeking to the start before start makes replay begin at the first frame after a
        // completion.
        videoView.seekTo(0);
        videoView.start();
        playing = true;
    }
}
