// Stand-in for Heyzap's interstitial: display() counts the displays and remembers the activity.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
    public static int displayCount;
    public static Activity lastActivity;

    public static void display(Activity activity) {
        displayCount++;
        lastActivity = activity;
    }
}
