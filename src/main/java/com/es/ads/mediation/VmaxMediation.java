/*
 * Adapts the Vmax SDK to AdsMediation. The banner view is put into the parent layout only when it
 * reports ready. The interstitial and the rewarded video are each one VmaxAdView, cached at init
 * and cached again after dismissal or end. Readiness is read from the view's ad state: the
 * readiness checks also cache again when the state is not-requested or dismissed, but the show
 * methods only check the state. The video calls rewardListener only when the SDK reports it
 * completed. reloadBanner and the lifecycle methods do nothing.
 */
package com.es.ads.mediation;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

public class VmaxMediation extends BasicMediation{
    String TAG = "VmaxMediation";

    /**
     * Holds parentView cast to LinearLayout, and is replaced on each initBanner.
     */
    LinearLayout bannerAdLayout;
    VmaxAdView interstitialAd;
    VmaxAdView videoRewardAd;

    public void initBanner(View parentView, String id, int fixBannerHeight, String position){

        // The cast throws unless parentView is a LinearLayout; fixBannerHeight and position are
        // not used.
        bannerAdLayout = (LinearLayout)parentView;

        // The banner view is local, so nothing later can reload it.
        VmaxAdView bannerAd = new VmaxAdView(mainActivity, id, VmaxAdView.UX_BANNER);
        bannerAd.setAdListener(new VmaxAdListener() {
            public void onAdReady(VmaxAdView adView) {
                // Clearing the layout first makes each ready banner replace what was shown before,
                // rather than stack under it.
                bannerAdLayout.removeAllViews();
                adView.setGravity(Gravity.CENTER);
                bannerAdLayout.addView(adView);
                bannerAdLayout.setVisibility(View.VISIBLE);
            }
            public void onAdError(VmaxAdError error) {

            }
            public void onAdDismissed(VmaxAdView adView) {

            }
            public void onAdStarted(VmaxAdView adView) {
                bannerAdLayout.setVisibility(View.VISIBLE);
            }
            public void onAdEnd(boolean videoComplete, long completionTimeInSeconds) {

            }
        });

        bannerAd.loadAd();
    }

    @Override
    public void reloadBanner(){}

    @Override
    public void initInterstitial(String id){
        Log.d(TAG, "initInterstitial");
        interstitialAd = new VmaxAdView(mainActivity, id, VmaxAdView.UX_INTERSTITIAL);
        interstitialAd.setAdListener(new VmaxAdListener() {
            public void onAdReady(VmaxAdView adView) {
            }
            public void onAdError(VmaxAdError error) {
            }
            public void onAdDismissed(VmaxAdView adView) {
                interstitialAd.cacheAd();
            }
            public void onAdEnd(boolean videoComplete, long completionTimeInSeconds) {
                interstitialAd.cacheAd();
            }
        });
        // Caching starts at once, so the ad may already be ready at the first readiness check.
        interstitialAd.cacheAd();

    }

    @Override
    public boolean isInterstitialShowing(){
        // Throws NullPointerException if initInterstitial has not run, as do the ready and show
        // methods for the interstitial.
        return interstitialAd.isAdInView();
    }

    @Override
    public boolean isInterstitialReady(){
        // Only STATE_AD_READY counts as ready. A not-requested or dismissed state starts cacheAd,
        // and any other state is left alone and reported as false.
        if(interstitialAd.getAdState() == VmaxAdView.AdState.STATE_AD_READY){
            return true;
        }else{
            if(interstitialAd.getAdState() == VmaxAdView.AdState.STATE_AD_NOT_REQUESTED || interstitialAd.getAdState() == VmaxAdView.AdState.STATE_AD_DISMISSED){
                interstitialAd.cacheAd();
            }
        }
        return false;
    }


    @Override
    public boolean isVideoRewardReady(){
        if(videoRewardAd.getAdState() == VmaxAdView.AdState.STATE_AD_READY){
            return true;
        }else{
            if(videoRewardAd.getAdState() == VmaxAdView.AdState.STATE_AD_NOT_REQUESTED || videoRewardAd.getAdState() == VmaxAdView.AdState.STATE_AD_DISMISSED){
                videoRewardAd.cacheAd();
            }
        }
        return false;
    }

    @Override
    public void showInterstitial(){
        Log.d(TAG, "Show Interstitial");
        // Checks the state directly instead of calling isInterstitialReady, so a not-ready call
        // does not start caching.
        if(interstitialAd.getAdState() == VmaxAdView.AdState.STATE_AD_READY){
            interstitialAd.showAd();
        }
    }

    @Override
    public void showVideoReward(){
        Log.d(TAG, "Show VideoReward");
        if(videoRewardAd.getAdState() == VmaxAdView.AdState.STATE_AD_READY){
            videoRewardAd.showAd();
        }
    }

    @Override
    public void initVideoReward(String id){
        Log.d(TAG, "initVideoReward");
        // Created with UX_INTERSTITIAL, the same type as the interstitial.
        videoRewardAd = new VmaxAdView(mainActivity, id, VmaxAdView.UX_INTERSTITIAL);
        videoRewardAd.setAdListener(new VmaxAdListener() {
            public void onAdReady(VmaxAdView adView) {
            }
            public void onAdError(VmaxAdError error) {
                Log.d(TAG, "Video Error "+error.getErrorTitle());
                // Only these listed error codes lead to a new cacheAd; other errors do not start
                // caching here.
                if(error.getErrorCode() == 1009 ||
                        error.getErrorCode() == 1010 ||
                        error.getErrorCode() == 1011 ||
                        error.getErrorCode() == 1013 ||
                        error.getErrorCode() == 1014){
                    videoRewardAd.cacheAd();
                }
            }
            public void onAdDismissed(VmaxAdView adView) {
                videoRewardAd.cacheAd();
            }
            public void onAdEnd(boolean videoComplete, long completionTimeInSeconds) {
                // The reward needs both a completed video and a set listener, and the ad is cached
                // again either way.
                if(videoComplete && rewardListener != null){
                    rewardListener.onComplete();
                }
                videoRewardAd.cacheAd();
            }
        });
        videoRewardAd.cacheAd();
    }

    @Override
    public void onResume(){
    }

    @Override
    public void onPause(){
    }

    @Override
    public void onDestroy(){
    }

}
