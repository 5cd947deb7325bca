/*
 * Hosts an interstitial MRAIDView full screen. The html comes from the intent built by
 * buildIntent, and a 48dp close button sits above the view. The activity broadcasts show once when
 * first resumed, click on each link or open request, and hide when it is destroyed. Each broadcast
 * goes to the app's own package and carries the EXTRA_AD int from the starting intent. Closing
 * from the page or from the button both end in finish.
 */
package com.privito.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privito.sdk.utils.BrowserUtils;
import com.privito.sdk.vast.R;
import com.privito.sdk.vast.widget.CloseButton;

/**
 * Shows fullscreen MRAID html with a close button, and broadcasts its show, clicks and hide to
 * the MRAIDBroadcastReceiver that addressed its intent.
 */
public class MraidActivity extends Activity implements MRAIDViewListener, MRAIDNativeFeatureListener {

    private static final String EXTRA_HTML = "com.privito.sdk.mraid.HTML";

    @Nullable
    private MRAIDView mraidView;
    /**
     * Makes the show broadcast fire once per activity instance, not on every resume.
     */
    private boolean shown;

    @NonNull
    public static Intent buildIntent(@NonNull Context context, @NonNull String html) {
        return new Intent(context, MraidActivity.class).putExtra(EXTRA_HTML, html);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String html = getIntent().getStringExtra(EXTRA_HTML);
        // Finishing before mraidView is set means neither show nor hide is ever broadcast for this
        // instance.
        if (html == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getResources().getColor(R.color.amp_vast_fullscreen_background));
        // The activity is both listeners, and true makes the page see the interstitial placement.
        mraidView = new MRAIDView(this, null, html, this, this, true);
        root.addView(mraidView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        CloseButton closeButton = new CloseButton(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Converts 48dp to pixels; at a density of 2.0 the button is 96 by 96 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // Added after the web view, so the button draws on top of the ad in the top end corner.
        root.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mraidView != null && !shown) {
            shown = true;
            broadcast(MRAIDBroadcastReceiver.ACTION_SHOW);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check ties hide to a view that was really created, and nulling mraidView keeps
        // a second destroy from repeating it.
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
            broadcast(MRAIDBroadcastReceiver.ACTION_HIDE);
        }
    }

    private void broadcast(@NonNull String action) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(MRAIDBroadcastReceiver.EXTRA_AD,
                getIntent().getIntExtra(MRAIDBroadcastReceiver.EXTRA_AD, 0)));
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        // A close request from the page ends the activity the same way the close button does, so
        // onDestroy sends hide.
        finish();
    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        // Resizing is refused, since the ad stays full screen.
        return false;
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The click is broadcast before the browser opens, for page links and mraid open alike.
        broadcast(MRAIDBroadcastReceiver.ACTION_CLICK);
        BrowserUtils.openUrl(this, url, null, null);
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
    }
}
