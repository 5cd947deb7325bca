package com.games;

import android.view.View;

public interface IGame {
    boolean isInitOnCreate();

    long getVideoInterstitialExchangeTime();

// ------------------- INFORMATION -------------------

    //========== Main Activity Class Name
    String getMainActivityClassName();

    String getAdsId(String type, String id);

    String getBannerPosition();

    boolean isHaveVideoReward();

    boolean isInitBannerFirst();

    String getMessage(String id);

    String getTrackingId();

    String getTrackingName();

    int fixedBannerHeight();

    int timeInterstitialThread();

    long getInterstitialDelayTime();

// ------------------- VIDEO REWARD -------------------
    void onVideoReward(String tag);
    void onVideoCountReward();
    void onNoVideoReward();

    String getVideoRewardMessage(String tag);
    String getVideoRewardMessageConfirm(String tag);
    String getVideoCountReward(int totalVideo);
    String getNoVideoRewardMessage();

// ------------------- MAIN PROCESS ------------------
    void onInitAdManager();
    void onInitActivity();
    void setupGameBanner(View refBanner);
}
