/*
 * An image button showing the close icon, cropped to fill its bounds with no padding or
 * background, and carrying the amp_vast_close id; its owner attaches the click handling.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageButton;

import com.privito.sdk.vast.R;

public class CloseButton extends ImageButton {

    public CloseButton(@NonNull final Context context) {
        super(context);
        setImageDrawable(context.getResources().getDrawable(R.drawable.amp_vast_ic_highlight_off_24dp));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0);
        setId(R.id.amp_vast_close);
    }

}
