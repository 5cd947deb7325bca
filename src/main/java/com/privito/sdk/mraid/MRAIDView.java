package com.privito.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView showing MRAID markup. The page gets a small mraid object whose calls navigate to
 * mraid:// urls (close, expand, open?url=…); those and link navigation reach the listeners.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public class MRAIDView extends WebView {

    private static final String MRAID_BRIDGE = "<script>window.mraid={"
            + "getVersion:function(){return '2.0';},getState:function(){return 'default';},"
            + "isViewable:function(){return true;},"
            + "addEventListener:function(e,f){if(e==='ready'){setTimeout(f,0);}},removeEventListener:function(){},"
            + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},"
            + "expand:function(){location.href='mraid://expand';},close:function(){location.href='mraid://close';}};"
            + "</script>";

    @Nullable
    private final MRAIDNativeFeatureListener featureListener;
    @Nullable
    private final MRAIDViewListener viewListener;
    private boolean loaded;

    public MRAIDView(@NonNull Context context, @Nullable String baseUrl, @NonNull String data,
                     @Nullable MRAIDNativeFeatureListener featureListener,
                     @Nullable MRAIDViewListener viewListener, boolean isInterstitial) {
        super(context);
        this.featureListener = featureListener;
        this.viewListener = viewListener;
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loaded) {
                    loaded = true;
                    if (MRAIDView.this.viewListener != null) {
                        MRAIDView.this.viewListener.mraidViewLoaded(MRAIDView.this);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                return true;
            }
        });
        loadDataWithBaseURL(baseUrl, MRAID_BRIDGE + data, "text/html", "UTF-8", null);
    }

    private void handleUrl(@NonNull String url) {
        Uri uri = Uri.parse(url);
        if ("mraid".equals(uri.getScheme())) {
            String command = uri.getHost();
            if ("close".equals(command) && viewListener != null) {
                viewListener.mraidViewClose(this);
            } else if ("expand".equals(command) && viewListener != null) {
                viewListener.mraidViewExpand(this);
            } else if ("open".equals(command) && featureListener != null && uri.getQueryParameter("url") != null) {
                featureListener.mraidNativeFeatureOpenBrowser(uri.getQueryParameter("url"));
            }
        } else if (featureListener != null) {
            featureListener.mraidNativeFeatureOpenBrowser(url);
        }
    }
}
