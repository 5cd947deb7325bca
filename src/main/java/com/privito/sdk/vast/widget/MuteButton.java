/*
 * Image button whose selected state stands for muted: a click calls onMute or onUnmute and flips
 * the state. select and deselect set the state without calling the listener, which lets the owner
 * keep the button in step with playback.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.privito.sdk.vast.R;

public class MuteButton extends ImageButton {

    interface MuteListener {
        void onMute();

        void onUnmute();
    }

    private static class MuteClickListener implements OnClickListener {
        @NonNull
        private final MuteListener listener;

        private MuteClickListener(@NonNull final MuteListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull final View v) {
            // Reads the state before flipping it: a selected button calls onUnmute and becomes
            // unselected, and an unselected one calls onMute and becomes selected.
            if (v.isSelected()) {
                listener.onUnmute();
                v.setSelected(false);
            } else {
                listener.onMute();
                v.setSelected(true);
            }
        }
    }

    public MuteButton(@NonNull final Context context) {
        super(context);
        setImageDrawable(context.getResources().getDrawable(R.drawable.amp_vast_selector_mute));
        setEnabled(true);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(0);
        setId(R.id.amp_vast_mute);
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    public void setListener(@Nullable MuteListener listener) {
        // Null removes click handling, so clicks no longer toggle the selected state either.
        setOnClickListener(listener != null ? new MuteClickListener(listener) : null);
    }


}
