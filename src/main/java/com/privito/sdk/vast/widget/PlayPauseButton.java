/*
 * Image button that switches between a play icon and a pause icon, both loaded once in the
 * constructor and reused; it starts on the pause icon and has no click behavior of its own, since
 * its owner attaches one.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageButton;

import com.privito.sdk.vast.R;

public class PlayPauseButton extends ImageButton {

    @Nullable
    private final Drawable playIcon;
    @Nullable
    private final Drawable pauseIcon;

    public PlayPauseButton(@NonNull final Context context) {
        super(context);
        pauseIcon = getResources().getDrawable(R.drawable.amp_vast_ic_pause_circle_outline_24dp);
        playIcon = getResources().getDrawable(R.drawable.amp_vast_ic_play_circle_outline_24dp);
        setEnabled(true);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(0);
        setImageDrawable(pauseIcon);
        setId(R.id.amp_vast_play_pause);
    }

    public void showPlayIcon() {
        setImageDrawable(playIcon);
    }

    public void showPauseIcon() {
        setImageDrawable(pauseIcon);
    }


}
