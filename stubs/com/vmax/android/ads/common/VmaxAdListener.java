// Stand-in for the Vmax ad SDK's listener: every callback with an empty default.
package com.vmax.android.ads.common;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.exception.VmaxAdError;

public abstract class VmaxAdListener {
    public void onAdReady(VmaxAdView adView) {
    }

    public void onAdError(VmaxAdError error) {
    }

    public void onAdStarted(VmaxAdView adView) {
    }

    public void onAdEnd(boolean videoComplete, long completionTimeInSeconds) {
    }

    public void onAdDismissed(VmaxAdView adView) {
    }
}
