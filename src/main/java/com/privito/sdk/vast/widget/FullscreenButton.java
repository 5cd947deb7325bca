/*
 * Image button that switches between a fullscreen icon and an exit-fullscreen icon and reports
 * clicks through FullscreenListener. Only showFullscreenIcon and showExitFullscreenIcon change the
 * icon; a click does not swap it, so the icon stays the same until the owner calls one of them.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.privito.sdk.vast.R;

public class FullscreenButton extends ImageButton {

    private static class FullscreenClickListener implements OnClickListener {
        @NonNull
        private final FullscreenListener listener;

        public FullscreenClickListener(@NonNull final FullscreenListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View v) {
            listener.onFullscreenClicked();
        }
    }

    interface FullscreenListener {
        void onFullscreenClicked();
    }

    public FullscreenButton(@NonNull final Context context) {
        super(context);
        // Starts with the enter-fullscreen icon.
        showFullscreenIcon();
        setEnabled(true);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(0);
        setId(R.id.amp_vast_fullscreen);
    }

    public void showFullscreenIcon() {
        setImageDrawable(getResources().getDrawable(R.drawable.amp_vast_ic_fullscreen_24dp));
    }

    public void showExitFullscreenIcon() {
        setImageDrawable(getResources().getDrawable(R.drawable.amp_vast_ic_fullscreen_exit_24dp));
    }

    /**
     * Null removes the click listener; otherwise each call installs a new wrapper around the given
     * listener.
     */
    public void setListener(@Nullable FullscreenListener listener) {
        setOnClickListener(listener == null ? null : new FullscreenClickListener(listener));
    }

}
