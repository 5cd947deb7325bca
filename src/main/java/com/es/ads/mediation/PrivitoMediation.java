/*
 * Adapts the Privito SDK to AdsMediation with three ads: a banner placed in a new LinearLayout
 * added to the parent view, an interstitial and a rewarded video. Each init method creates its ad
 * once and loads it at once. The callbacks reload the same object after it closes or completes, so
 * one instance is reused for the whole session. The two readiness checks also start a new load
 * when the ad is not ready, and both show methods go through them. Lifecycle calls are passed to
 * whichever ads exist. mainActivity must already be set by init.
 */
package com.es.ads.mediation;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;

public class PrivitoMediation extends BasicMediation {

    String TAG = "PrivitoMediation";

    StandardAd bannerAd;
    InterstitialAd interstitialAd;
    VideoAd videoAd;
    /**
     * Set only by the interstitial callbacks: true after onAdOpened, and false after close,
     * completion or a click.
     */
    boolean isShowing = false;

    @Override
    public void initBanner(View parentView, String id, int fixBannerHeight, String position) {
        // The 400dp and 700dp thresholds are converted to pixels for the current density; at
        // density 2.0 they come to 800px and 1400px.
        int heightXLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, mainActivity.getResources().getDisplayMetrics());
        int heightXXLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, mainActivity.getResources().getDisplayMetrics());

        // Taken from the system display metrics, so the container is as wide as the whole screen,
        // whatever the width of parentView.
        final int mWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // Default height is 50dp, which is 100px at density 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mainActivity.getResources().getDisplayMetrics());

        // Small screens may use a reduced banner height, large ones a 90dp banner
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // A request below 50dp is used only on screens under 400dp tall. Example: density 2.0, a
        // 720px screen (under 800px) and fixBannerHeight 32 give 64px. A value of 0 gives a
        // container of zero height.
        if (screenHeight < heightXLarge && fixBannerHeight < 50) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fixBannerHeight, mainActivity.getResources().getDisplayMetrics());
        }

        // 90 is the only larger value that is used, and only on screens at least 700dp tall; any
        // other request keeps the 50dp default.
        if (screenHeight >= heightXXLarge && fixBannerHeight == 90) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, mainActivity.getResources().getDisplayMetrics());
        }

        final LinearLayout advLayout = new LinearLayout(mainActivity);
        // Any position other than "bottom" aligns the banner to the top, and a null position
        // throws here.
        if (position.equals("bottom")) {
            advLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } else {
            advLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        advLayout.setLayoutParams(
                new ViewGroup.LayoutParams(mWidth,
                        height));
        advLayout.setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) parentView).addView(advLayout);

        // Banner callbacks reload only after close or completion; a failed load is not retried
        // here.
        AdEventCallback adListener = new AdEventCallback() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed(@NonNull ResponseStatus status) {
            }

            @Override
            public void onAdClosed() {
                bannerAd.loadAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdCompleted() {
                bannerAd.loadAd();
            }

            @Override
            public void onAdClicked() {

            }
        };

        // The SDK is always asked for 320x50, whatever container height was worked out above.
        bannerAd = new StandardAd(mainActivity, advLayout, id, BannerSize.BANNER_SIZE_320x50, adListener);
        bannerAd.loadAd();
    }

    @Override
    public void reloadBanner() {
        // Does nothing until initBanner has created bannerAd.
        if(bannerAd != null){
            bannerAd.loadAd();
        }
    }

    @Override
    public void initInterstitial(String id) {
        AdEventCallback adListener = new AdEventCallback() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed(@NonNull ResponseStatus status) {
            }

            @Override
            public void onAdClosed() {
                // Reloading on close means the next isInterstitialReady call can find an ad ready
                // again.
                interstitialAd.loadAd();
                isShowing = false;
            }

            @Override
            public void onAdCompleted() {
                interstitialAd.loadAd();
                isShowing = false;
            }

            @Override
            public void onAdOpened() {
                isShowing = true;
            }

            @Override
            public void onAdClicked() {
                // A click also clears the flag.
                isShowing = false;
            }
        };

        interstitialAd = new InterstitialAd(mainActivity, id, adListener);
        interstitialAd.loadAd();
    }

    @Override
    public boolean isInterstitialShowing(){
        return isShowing;
    }

    @Override
    public void initVideoReward(String id) {
        AdEventCallback adListener = new AdEventCallback() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed(@NonNull ResponseStatus status) {
                // A failed load starts a new load at once.
                Log.d(TAG, "Video Load Failed "+status.name());
                videoAd.loadAd();
            }

            @Override
            public void onAdClosed() {
                videoAd.loadAd();
            }

            @Override
            public void onAdCompleted() {
                // The reward fires only on completion, before the reload; a close without
                // completion reloads with no reward.
                if(rewardListener != null){
                    rewardListener.onComplete();
                }
                videoAd.loadAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        };

        videoAd = new VideoAd(mainActivity, id, adListener);
        videoAd.loadAd();
    }

    @Override
    public boolean isInterstitialReady(){
        // Besides checking, this starts a load when the ad is not ready. An exception, such as the
        // NullPointerException thrown when initInterstitial has not run, is printed and reported
        // as false.
        try {
            if(interstitialAd.isReady()){
                return true;
            }else{
                interstitialAd.loadAd();
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isVideoRewardReady(){
        // Same check-and-reload as isInterstitialReady, but an exception is dropped without
        // printing.
        try {
            if(videoAd.isReady()){
                return true;
            }else{
                Log.d(TAG, "Video Not Ready");
                videoAd.loadAd();
                return false;
            }
        }catch(Exception e){
        }
        return false;
    }

    @Override
    public void showInterstitial() {
        Log.d(TAG, "Show Interstitial");
        // Going through isInterstitialReady means a not-ready call also starts a load, and the
        // caller gets no sign of whether an ad was shown.
        if (isInterstitialReady()) {
            interstitialAd.showAd();
        }else{
            Log.d(TAG, "Interstitial Not Ready");
        }
    }

    @Override
    public void showVideoReward() {
        Log.d(TAG, "showVideoReward");
        // If the video is not ready, this starts a load and shows nothing.
        if (isVideoRewardReady()) {
            videoAd.showAd();
        }
    }

    @Override
    public void onResume(){
        // The null checks allow lifecycle calls before some or all ads have been created.
        if(bannerAd != null){
            bannerAd.onActivityResumed();
        }
        if(interstitialAd != null){
            interstitialAd.onActivityResumed();
        }
        if(videoAd != null){
            videoAd.onActivityResumed();
        }
    }

    @Override
    public void onPause(){
        if(bannerAd != null){
            bannerAd.onActivityPaused();
        }
        if(interstitialAd != null){
            interstitialAd.onActivityPaused();
        }
        if(videoAd != null){
            videoAd.onActivityPaused();
        }
    }

    @Override
    public void onDestroy(){
        // Lets the SDK release each ad that was created.
        if(bannerAd != null){
            bannerAd.onActivityDestroyed();
        }
        if(interstitialAd != null){
            interstitialAd.onActivityDestroyed();
        }
        if(videoAd != null){
            videoAd.onActivityDestroyed();
        }
    }
}
