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
 * A WebView showing MRAID markup. The page gets a small mraid object with MRAID 2.0's functions;
 * those that the host acts on navigate to mraid:// urls (close, expand, open?url=…, resize?width=…,
 * playVideo?url=…, storePicture?url=…, createCalendarEvent?eventJSON=…). Those, tel: and sms: links
 * and other link navigation reach the listeners.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public class MRAIDView extends WebView {

    /**
     * %s is the placement type. The state is loading until the page's load, which fires ready.
     */
    private static final String MRAID_BRIDGE = "<script>(function(){var state='loading',ready=[],"
            + "expandProperties={},resizeProperties=null,orientationProperties={},"
            + "call=function(c,q){location.href='mraid://'+c+(q?'?'+q:'');},"
            + "url=function(u){return 'url='+encodeURIComponent(u);},"
            + "position=function(){return {x:0,y:0,width:innerWidth,height:innerHeight};};"
            + "addEventListener('load',function(){state='default';ready.forEach(function(f){setTimeout(f,0);});});"
            + "window.mraid={"
            + "getVersion:function(){return '2.0';},getState:function(){return state;},"
            + "getPlacementType:function(){return '%s';},isViewable:function(){return true;},"
            + "addEventListener:function(e,f){if(e==='ready'){if(state==='loading'){ready.push(f);}else{setTimeout(f,0);}}},"
            + "removeEventListener:function(e,f){var i=ready.indexOf(f);if(i>=0){ready.splice(i,1);}},"
            + "open:function(u){call('open',url(u));},"
            + "expand:function(){call('expand');},close:function(){call('close');},useCustomClose:function(){},"
            + "getExpandProperties:function(){return expandProperties;},setExpandProperties:function(p){expandProperties=p;},"
            + "getResizeProperties:function(){return resizeProperties;},setResizeProperties:function(p){resizeProperties=p;},"
            + "getOrientationProperties:function(){return orientationProperties;},"
            + "setOrientationProperties:function(p){orientationProperties=p;},"
            + "resize:function(){var p=resizeProperties;if(p){call('resize','width='+(p.width|0)+'&height='+(p.height|0)"
            + "+'&offsetX='+(p.offsetX|0)+'&offsetY='+(p.offsetY|0));}},"
            + "getCurrentPosition:position,getDefaultPosition:position,"
            + "getMaxSize:function(){return {width:innerWidth,height:innerHeight};},"
            + "getScreenSize:function(){return {width:screen.width,height:screen.height};},"
            + "supports:function(){return false;},"
            + "playVideo:function(u){call('playVideo',url(u));},storePicture:function(u){call('storePicture',url(u));},"
            + "createCalendarEvent:function(p){call('createCalendarEvent','eventJSON='+encodeURIComponent(JSON.stringify(p)));}};"
            + "})();</script>";

    // Receives open, media, calendar, tel, sms and plain link requests; when null, every one of
    // them is ignored.
    @Nullable
    private final MRAIDNativeFeatureListener featureListener;
    @Nullable
    private final MRAIDViewListener viewListener;
    // Kept because onPageFinished can fire more than once for a page, and mraidViewLoaded must be
    // reported only once.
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
                // Only the first finished page counts, so later loads in the same view never
                // report mraidViewLoaded again.
                if (!loaded) {
                    loaded = true;
                    if (MRAIDView.this.viewListener != null) {
                        MRAIDView.this.viewListener.mraidViewLoaded(MRAIDView.this);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every url keeps the WebView on the ad page; each link becomes
                // a listener call instead of a navigation.
                handleUrl(url);
                return true;
            }
        });
        // The bridge goes after a doctype, which must stay first for the page's standards mode.
        int start = data.trim().regionMatches(true, 0, "<!doctype", 0, 9) ? data.indexOf('>') + 1 : 0;
        // The bridge's getPlacementType returns "interstitial" or "inline" from this flag; the
        // bridge holds no other % sign, so format touches only that slot.
        String bridge = String.format(MRAID_BRIDGE, isInterstitial ? "interstitial" : "inline");
        // For data "<!DOCTYPE html><html>…", start is the index of the first '>' plus one (15), so
        // the script lands right after the doctype; otherwise start is 0 and the script comes
        // first.
        loadDataWithBaseURL(baseUrl, data.substring(0, start) + bridge + data.substring(start), "text/html", "UTF-8", null);
    }

    // A request whose listener is null, an unknown mraid command, or an open with no url parameter
    // falls through every branch and does nothing.
    private void handleUrl(@NonNull String url) {
        Uri uri = Uri.parse(url);
        if ("mraid".equals(uri.getScheme())) {
            String command = uri.getHost();
            if ("close".equals(command) && viewListener != null) {
                viewListener.mraidViewClose(this);
            } else if ("expand".equals(command) && viewListener != null) {
                viewListener.mraidViewExpand(this);
            } else if ("resize".equals(command) && viewListener != null) {
                // The bridge sends resize only after setResizeProperties, and truncates each value
                // with |0 (320.7 becomes 320, a missing value 0), so number gets integer text. The
                // listener's boolean result is not used here.
                viewListener.mraidViewResize(this, number(uri, "width"), number(uri, "height"),
                        number(uri, "offsetX"), number(uri, "offsetY"));
            } else if ("open".equals(command) && featureListener != null && uri.getQueryParameter("url") != null) {
                // getQueryParameter decodes the value that encodeURIComponent produced in the
                // page, so the listener gets the plain url.
                featureListener.mraidNativeFeatureOpenBrowser(uri.getQueryParameter("url"));
            } else if ("playVideo".equals(command) && featureListener != null) {
                featureListener.mraidNativeFeaturePlayVideo(uri.getQueryParameter("url"));
            } else if ("storePicture".equals(command) && featureListener != null) {
                featureListener.mraidNativeFeatureStorePicture(uri.getQueryParameter("url"));
            } else if ("createCalendarEvent".equals(command) && featureListener != null) {
                featureListener.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("eventJSON"));
            }
        } else if ("tel".equals(uri.getScheme()) && featureListener != null) {
            // The full tel: url is passed, not just the number.
            featureListener.mraidNativeFeatureCallTel(url);
        } else if ("sms".equals(uri.getScheme()) && featureListener != null) {
            featureListener.mraidNativeFeatureSendSms(url);
        } else if (featureListener != null) {
            // Every other scheme, such as http or https, counts as a link to open in a browser.
            featureListener.mraidNativeFeatureOpenBrowser(url);
        }
    }

    // Parses the named query value as a base-10 int.
    private static int number(@NonNull Uri uri, @NonNull String name) {
        return Integer.parseInt(uri.getQueryParameter(name));
    }
}
