/*
 * A base AdsMediation that does nothing: init stores the Activity and registers three fixed test
 * device identifiers with Facebook's AdSettings. Every ad method is empty, and the readiness and
 * showing checks return false. Subclasses override the ad methods and read mainActivity and
 * rewardListener, so init must run before any of their init methods.
 */
package com.es.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.es.ads.AdsMediation;
import com.facebook.ads.AdSettings;

public class BasicMediation implements AdsMediation {
    /**
     * Null until init runs, and subclasses pass it to their ad constructors.
     */
    protected Activity mainActivity;
    /**
     * May stay null if setRewardListener is never called, so subclasses check it before calling
     * onComplete.
     */
    protected onRewardListener rewardListener;

    @Override
    public void init(Activity mainActivity){
        this.mainActivity = mainActivity;

        // Test devices are registered on every init call, before any ad is created.
        AdSettings.addTestDevice("22d4655136a62c63ce2fe62278bfd8f8");
        AdSettings.addTestDevice("877f5d385d21fcbc8ece79f2b660f409");
        AdSettings.addTestDevice("5b6cab23b6789f7b18571ecf06783bbd");
    }

    @Override
    public void initBanner(View parentView, String id, int fixBannerHeight, String position){

    }

    @Override
    public void reloadBanner(){}

    @Override
    public void initInterstitial(String id){}

    @Override
    public void initVideoReward(String id){}

    @Override
    public boolean isInterstitialReady(){ return false;}

    @Override
    public boolean isVideoRewardReady(){ return false; }

    @Override
    public boolean isInterstitialShowing() { return false; }

    @Override
    public void showInterstitial(){}

    @Override
    public void showVideoReward(){}

    @Override
    public void setRewardListener(onRewardListener listener){
        rewardListener = listener;
    }

    public void initVideoReward(){}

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
