// Stand-in for the Vmax ad SDK's inline ad player: an empty view.
package com.vmax.android.ads.mediation.partners;

import android.content.Context;
import android.widget.FrameLayout;

public class VmaxAdPlayer extends FrameLayout {
    public VmaxAdPlayer(Context context) {
        super(context);
    }
}
