// Stand-in for the Vmax ad SDK's ad view: no ad server, a load or cache is ready at once (on the
// main looper), and a shown ad plays for a few seconds to its end and is dismissed.
package com.vmax.android.ads.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vmax.android.ads.common.VmaxAdListener;

public class VmaxAdView extends LinearLayout {
    public static final int UX_INTERSTITIAL = 1;
    public static final int UX_BANNER = 4;
    /** How long a shown ad plays. */
    public static final long PLAY_MILLIS = 5000;

    public enum AdState {
        STATE_AD_NOT_REQUESTED, STATE_AD_REQUESTED, STATE_AD_READY, STATE_AD_STARTED, STATE_AD_DISMISSED
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VmaxAdListener listener = new VmaxAdListener() {
    };
    private AdState adState = AdState.STATE_AD_NOT_REQUESTED;
    private boolean adInView;

    public VmaxAdView(Context context, String adSpotId, int uxType) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Vmax ad " + adSpotId);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(40, 53, 147));
        addView(label);
    }

    public void setAdListener(VmaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request();
    }

    public void cacheAd() {
        request();
    }

    private void request() {
        adState = AdState.STATE_AD_REQUESTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adState = AdState.STATE_AD_READY;
                listener.onAdReady(VmaxAdView.this);
            }
        });
    }

    public void showAd() {
        if (adState != AdState.STATE_AD_READY) {
            return;
        }
        adState = AdState.STATE_AD_STARTED;
        adInView = true;
        listener.onAdStarted(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adInView = false;
                adState = AdState.STATE_AD_DISMISSED;
                listener.onAdEnd(true, PLAY_MILLIS / 1000);
                listener.onAdDismissed(VmaxAdView.this);
            }
        }, PLAY_MILLIS);
    }

    public AdState getAdState() {
        return adState;
    }

    public boolean isAdInView() {
        return adInView;
    }
}
