package com.games.mivevia;

import android.view.View;

import com.es.ESSetting;
import com.games.IGame;

public class MiveViaGame implements IGame {

    //========== Main Activity Class Name
    public String getMainActivityClassName() { return "com.mivevia.tienlen_multiplatform"; }

    public boolean isInitOnCreate() {
        return true;
    }

    public long getVideoInterstitialExchangeTime() {
        //30 phut
        return 30 * 60 * 1000;
    }

    // ------------------- INFORMATION -------------------
    public String getTrackingId() {
        return "UA-00000000-0";
    }
    public String getTrackingName() {
        return "TienLen5 Screen";
    }

    public String getAdsId(String type, String id){
        if(type.equals("privito")) {
            if(id.equals("banner"))
                return "YOUR_PRIVITO_BANNER_ID";
            else if(id.equals("interstitial"))
                return "YOUR_PRIVITO_INTERSTITIAL_ID";
            else if(id.equals("rewardedVideo"))
                return "YOUR_PRIVITO_REWARDED_VIDEO_ID";
        }
        //vmax
        else if(type.equals("vmax")) {
            if(id.equals("banner"))
                return "YOUR_VMAX_BANNER_ID";
            else if(id.equals("interstitial"))
                return "YOUR_VMAX_INTERSTITIAL_ID";
            else if(id.equals("rewardedVideo"))
                return "YOUR_VMAX_REWARDED_VIDEO_ID";
        }

        return "";
    }

    public String getBannerPosition() {
        return "top";
    }

    public boolean isHaveVideoReward() {
        return false;
    }

    public boolean isInitBannerFirst() {
        return true;
    }

    public int fixedBannerHeight() {
        return 40;
    }

    public String getMessage(String id) {
        if (id.equals("videoCountRewardFinish"))
            return getVideoCountRewardFinish();
        return "";
    }

    public void setupGameBanner(View refBanner) {
    }

// ------------------- VIDEO REWARD -------------------
    public void onVideoReward(String key) {
    }


    public void onVideoCountReward() {
    }

    public void onNoVideoReward() {
    }

    public String getVideoRewardMessage(String key) {
        String message = ESSetting.currentLanguage.equals("vi") ? "Chúc mừng bạn nhận được Vàng" : "Thanks for watching video, you get free gold now";
        return message;
    }
    public String getVideoRewardMessageConfirm(String key) {
        String message = ESSetting.currentLanguage.equals("vi") ? "Xem video để được tặng Vàng" : "Watch video to get free gold";
        return message;
    }

    public String getNoVideoRewardMessage() {
        String message = ESSetting.currentLanguage.equals("vi") ? "Video chưa sẵn sàng. Hãy thử lại sau!" : "Video is not ready, try again later";
        return message;
    }

    public String getVideoCountReward(int totalVideo) {
        String mess = "";
        if(ESSetting.currentLanguage.equals("vi")) {
            mess = "Bạn cần phải xem " + totalVideo + " video để trở thành VIP! Bạn có muốn xem video ngay?";
        }
        else {
            mess = "You need to watch " + totalVideo + " videos to become VIP! Do you want to watch video now?";
        }

        return mess;
    }

    public String getVideoCountRewardFinish() {
        String mess = "";
        if(ESSetting.currentLanguage.equals("vi")) {
            mess = "Chúc mừng bạn đã trở thành VIP";
        }
        else {
            mess = "Congratuation, you are VIP now";
        }

        return mess;
    }

    public long getInterstitialDelayTime() {
        return 20000;
    }

// ------------------- MAIN PROCESS ------------------
    public int timeInterstitialThread() {
        //1000 = 1 giay
        return 1000 * 60 * 3 + 30000;
    }

    public static String lastVideoId;

    public void onInitAdManager() {
    }

    public void onInitActivity() {
    }
}
