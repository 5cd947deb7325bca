/*
 * Gives each interstitial its own receiver id, so the SHOW, CLICK and HIDE broadcasts of its
 * MraidActivity reach only its listener. The constructor registers on the application context,
 * address stamps the id onto the intent that starts the activity, and onReceive drops broadcasts
 * with another id. unregister must be called when done.
 */
package com.privito.sdk.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Receives what the MraidActivity that it addressed broadcasts (show, click, hide), from its
 * creation until unregister.
 */
public class MRAIDBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION_SHOW = "com.privito.sdk.mraid.SHOW";
    static final String ACTION_CLICK = "com.privito.sdk.mraid.CLICK";
    static final String ACTION_HIDE = "com.privito.sdk.mraid.HIDE";
    static final String EXTRA_AD = "com.privito.sdk.mraid.AD";

    /**
     * A counter shared by all receivers for their ids; the first receiver gets 1.
     */
    private static int lastAd;

    public interface Listener {
        void mraidInterstitialShow();

        void mraidInterstitialHide();

        void mraidInterstitialClick();
    }

    @NonNull
    private final Context context;
    @NonNull
    private final Listener listener;
    private final int ad = ++lastAd;

    public MRAIDBroadcastReceiver(@NonNull Context context, @NonNull Listener listener) {
        // The application context is kept, so registration is not bound to an activity and
        // unregister uses the same context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW);
        filter.addAction(ACTION_CLICK);
        filter.addAction(ACTION_HIDE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED limits the receiver
            // to broadcasts from this app.
            this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
    }

    /**
     * Addresses the broadcasts of the MraidActivity that the intent starts to this receiver alone.
     */
    @NonNull
    public Intent address(@NonNull Intent intent) {
        return intent.putExtra(EXTRA_AD, ad);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ids start at 1, so a broadcast lacking the extra reads as 0 and every receiver ignores
        // it.
        if (intent.getIntExtra(EXTRA_AD, 0) != ad) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            listener.mraidInterstitialShow();
        } else if (ACTION_CLICK.equals(action)) {
            listener.mraidInterstitialClick();
        } else if (ACTION_HIDE.equals(action)) {
            listener.mraidInterstitialHide();
        }
    }
}
