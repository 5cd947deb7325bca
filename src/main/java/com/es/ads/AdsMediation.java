/*
 * Contract each ad backend fulfils so AdsManager can drive any network the same way: init with the
 * activity, per-format setup with ad ids, readiness checks before show calls, and a listener told
 * when a rewarded video completes or fails.
 */
package com.es.ads;

import android.app.Activity;
import android.view.View;

public interface AdsMediation {
    public void init(Activity activity);
    public void initInterstitial(String id);
    public void initVideoReward(String id);
    public void initBanner(View adsView,String id,int height,String position);
    public void showInterstitial();
    public void showVideoReward();
    public boolean isInterstitialReady();
    public boolean isInterstitialShowing();
    public boolean isVideoRewardReady();
    public void setRewardListener(onRewardListener rewardListener);
    public void reloadBanner();
    public void onResume();
    public void onPause();
    public void onDestroy();
    public interface  onRewardListener{
        public void onComplete();
        public void onFailed();
    }
}
