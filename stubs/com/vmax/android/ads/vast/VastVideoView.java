// Stand-in for the Vmax ad SDK's VAST video view: the platform's VideoView.
package com.vmax.android.ads.vast;

import android.content.Context;
import android.widget.VideoView;

public class VastVideoView extends VideoView {
    public VastVideoView(Context context) {
        super(context);
    }
}
