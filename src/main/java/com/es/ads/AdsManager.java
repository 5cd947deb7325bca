/*
 * Static hub that puts ads into a game: it picks one AdsMediation backend, sets up interstitials,
 * banners and rewarded video with ids from ESSetting.currentGame, and shows the dialogs around
 * rewards. init must run first, because it stores the activity and creates the mediation that
 * nearly every other method uses; onMediationData, if used, must come before init to change the
 * backend or the interstitial timer. Counters and timestamps that gate ads live in ESSetting, and
 * each change is followed by ESSetting.updateAds. The show and hide methods post their UI work
 * through runOnUiThread, while onVideoRewardComplete and showNoVideoReward build dialogs on the
 * calling thread.
 */
package com.es.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.es.ESSetting;
import com.es.ads.mediation.PrivitoMediation;
import com.es.ads.mediation.VmaxMediation;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdsManager {
    static String TAG="AdsManager";
    /**
     * Null until init. Most methods dereference it without a check, so they must not be called
     * before init.
     */
    public static AdsMediation mediation;
    private static long lastShowInterstitial = 0;
    public static Activity mainActivity;
    /**
     * Id of the reward in progress; it is set before a video is offered and read when the
     * completion dialog grants the reward.
     */
    public static String lastVideoId;
    /**
     * Container the banner lives in. Each banner setup method replaces it, and showBanner and
     * hideBanner act only on the latest one.
     */
    private static View bannerAdsView;
    private static View bannerParentAdsView;
    public static boolean isLandscape;
    /**
     * Only the exact value "privito" selects PrivitoMediation; any other value selects
     * VmaxMediation.
     */
    public static String mediationType="privito";

    /**
     * These are read when the class loads, so ESSetting.currentGame must be set before AdsManager
     * is first used; onMediationData may overwrite both values later.
     */
    public static int bannerHeight=ESSetting.currentGame.fixedBannerHeight();
    public static int timeInterstitialThread=ESSetting.currentGame.timeInterstitialThread();
    /**
     * Static and never reset, so only the first tick of the first timer is skipped.
     */
    public static boolean ignoreFirstInterstitial=true;
    public static void init(Activity activity) {
        // Any failure during setup is only printed, which can leave mediation null.
        try{
            Log.d(TAG, "init");
            mainActivity = activity;
            isLandscape=false;
            if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape=true;
            }
            lastShowInterstitial=System.currentTimeMillis();
            setupMediationNetwork();
            ESSetting.currentGame.onInitAdManager();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static void setupMediationNetwork(){

        // mediationType is read only here, so later changes do not swap the backend.
        if(mediationType.equals("privito"))mediation=new PrivitoMediation();
        else  mediation=new VmaxMediation();
        mediation.init(mainActivity);

        mediation.initInterstitial(ESSetting.currentGame.getAdsId(mediationType, "interstitial"));

        if (timeInterstitialThread > 0) {
            // Shows an interstitial on each tick, skipping the very first tick
            CountDownTimer waitTimer = new CountDownTimer(timeInterstitialThread*40, timeInterstitialThread) {

                // The timer runs for 40 intervals in all and onFinish does nothing, so automatic
                // interstitials stop after that; a 60000 ms interval gives 40 minutes.
                // CountDownTimer delivers its first tick right at start, and that is the tick
                // skipped. These shows bypass the launch-count and delay checks in
                // showInterstitial.
                public void onTick(long millisUntilFinished) {
                    if(ignoreFirstInterstitial){
                        ignoreFirstInterstitial=false;
                    }else{
                        // Skipping while one is on screen keeps a tick from stacking a second
                        // interstitial.
                        if(mediation.isInterstitialReady()&& !mediation.isInterstitialShowing()){
                            mediation.showInterstitial();
                        }

                    }

                }

                public void onFinish() {
                }
            };
            waitTimer.start();
        }
        if (ESSetting.currentGame.isInitBannerFirst()) {
            setupBannerView(ESSetting.currentGame.getBannerPosition());
        }
        if (ESSetting.currentGame.isHaveVideoReward()) {
            setupVideoReward();
        }
    }
    /**
     * Adopts a view the game already laid out as the banner container. If
     * createBannerView(Activity) is called afterwards, this view must be a LinearLayout, because
     * that method casts it.
     */
    public static void  setupBannerViewFromGame(View view){
        bannerAdsView=view;
        mediation.initBanner(bannerAdsView, ESSetting.currentGame.getAdsId(mediationType, "banner"), bannerHeight, ESSetting.currentGame.getBannerPosition());
    }
    /**
     * Returns a full-screen layout added on top of the activity's content, with gravity aligning
     * the banner to the top or the bottom.
     */
    public static View createBannerView(Activity activity) {

        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (ESSetting.currentGame.getBannerPosition().equals("bottom")) {
            layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        } else {
            layout.setGravity(Gravity.TOP | Gravity.CENTER);
        }
        if(bannerAdsView!=null){
            // Move the existing banner children into the new layout
            LinearLayout bannerLayout=(LinearLayout)bannerAdsView;
            // Children are copied out first and then detached with removeAllViews, because a view
            // that has a parent cannot be added to another; the loaded ad is moved rather than set
            // up again.
            ArrayList<View> listView=new ArrayList<View>();
            for(int i=0;i<bannerLayout.getChildCount();i++){
                View curView=bannerLayout.getChildAt(i);
                listView.add(curView);
            }
            bannerLayout.removeAllViews();
            for(int i=0;i<listView.size();i++){
                layout.addView(listView.get(i));
            }
            listView.clear();
        }else{
            mediation.initBanner(layout, ESSetting.currentGame.getAdsId(mediationType, "banner"), bannerHeight, ESSetting.currentGame.getBannerPosition());
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        activity.addContentView(layout, params);

        // The old container stays where it was, now empty; later show and hide calls act on this
        // new one.
        bannerAdsView = layout;


        return layout;
    }

    /**
     * Returns the existing container unchanged if there is one. Otherwise a new one is created and
     * handed to initBanner but not attached to any window, so the caller must add it.
     */
    public static View createBannerView() {
        View view;
        if (bannerAdsView != null) {
            view = bannerAdsView;

        } else {
            LinearLayout layout = new LinearLayout(mainActivity);
            view = layout;
            layout.setOrientation(LinearLayout.VERTICAL);
            if (ESSetting.currentGame.getBannerPosition().equals("bottom")) {
                layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            } else {
                layout.setGravity(Gravity.TOP | Gravity.CENTER);
            }
            mediation.initBanner(view, ESSetting.currentGame.getAdsId(mediationType, "banner"), bannerHeight, ESSetting.currentGame.getBannerPosition());
            bannerAdsView = view;

        }
        return view;
    }

    /**
     * Always builds and attaches a new full-screen container. Gravity follows the position
     * argument, while initBanner receives the game's configured position.
     */
    public static void setupBannerView(String position) {

        LinearLayout layout = new LinearLayout(mainActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (position.equals("bottom")) {
            layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        } else {
            layout.setGravity(Gravity.TOP | Gravity.CENTER);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainActivity.addContentView(layout, params);
        mediation.initBanner(layout, ESSetting.currentGame.getAdsId(mediationType, "banner"), bannerHeight, ESSetting.currentGame.getBannerPosition());
        bannerAdsView = layout;
        // On the first launch the banner is hidden after 5000 ms. The Handler is created inside
        // runOnUiThread so it binds to the main looper; a Handler built on a thread without a
        // looper throws.
        if (ESSetting.currentLaunchCount <= 1) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideBanner();
                        }
                    }, 5000);
                }
            });

        }

    }

    /**
     * Only keys that are present and non-null override settings. If a value has the wrong type,
     * the exception stops the remaining keys and the earlier ones stay applied. mediationType and
     * timeInterstitialThread are read only by setupMediationNetwork, so they take effect only if
     * this runs before init; bannerHeight applies to any banner set up afterwards.
     */
    public static void onMediationData(JSONObject data) {
        try {
            if (!data.isNull("mediationType")) {
                mediationType = data.getString("mediationType");
            }
            if (!data.isNull("bannerHeight")) {
                bannerHeight = data.getInt("bannerHeight");
            }
            if (!data.isNull("timeInterstitialThread")) {
                timeInterstitialThread = data.getInt("timeInterstitialThread");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the dialog on the calling thread, so it must be called on the UI thread. The dialog
     * cannot be cancelled, so the reward is granted only through Ok, using whatever lastVideoId
     * holds at that moment.
     */
    public static void onVideoRewardComplete() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
        builder1.setMessage(ESSetting.currentGame.getVideoRewardMessage(lastVideoId));
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ESSetting.currentGame.onVideoReward(lastVideoId);
                        dialog.cancel();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Only completion is handled; a failed video reaches onFailed, which does nothing.
     */
    public static void setupVideoReward() {
        AdsMediation.onRewardListener rewardListener =new AdsMediation.onRewardListener() {
            @Override
            public void onComplete() {
                onVideoRewardComplete();
            }

            @Override
            public void onFailed() {

            }
        };
        mediation.initVideoReward(ESSetting.currentGame.getAdsId(mediationType, "rewardedVideo"));
        mediation.setRewardListener(rewardListener);
    }

    public static void onCreate(Activity activity) {

    }

    /**
     * Only resume is forwarded to the backend; the null check allows calls before init.
     */
    public static void onResume(Activity activity) {
        if (mediation != null) mediation.onResume();
    }

    public static void onPause(Activity activity) {

    }

    public static void onDestroy(Activity activity) {
    }


    public static void showInterstitial() {
        // An interstitial is shown only after the first launch, when one is ready and at least the
        // game's delay has passed since the last one. Example: with a 30000 ms delay and the last
        // show 20000 ms ago, the call does nothing. The timestamp is updated before the show, so
        // the delay restarts even if the show itself fails.
        if (ESSetting.currentLaunchCount > 1 && mediation.isInterstitialReady()&& (System.currentTimeMillis() - ESSetting.lastInterstitialTime) >= ESSetting.currentGame.getInterstitialDelayTime()) {
                ESSetting.lastInterstitialTime=System.currentTimeMillis();
                ESSetting.updateAds();
            Log.d(TAG, "showInterstitial");
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediation.showInterstitial();
                }
            });
        }
    }

    public static void showBanner() {
        // Does nothing on the first launch or before a container exists; each show asks the
        // backend to reload the banner.
        if (bannerAdsView != null && ESSetting.currentLaunchCount > 1) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerAdsView.setVisibility(View.VISIBLE);
                    mediation.reloadBanner();

                }
            });

        }
    }


    public static void hideBanner() {
        if (bannerAdsView != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE rather than GONE, so the full-screen container keeps its layout
                    // while hidden.
                    bannerAdsView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }


    public static void showVideoCountRewardMessage(final int countToReward) {

        // Number of videos still needed. Example: countToReward 5 with videoCount 3 gives 2, and
        // the user is offered another video; videoCount 5 or more gives 0 or less, and the
        // count-reward branch runs.
        final int countless = countToReward - ESSetting.videoCount;
        if (countless <= 0) {
            // The reward was already granted, so only an informational dialog appears.
            if (ESSetting.videoCountRewarded) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
                        builder1.setMessage(ESSetting.currentGame.getMessage("videoCountRewarded"));
                        builder1.setCancelable(false);
                        builder1.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                });
            } else {
                // The flag is set and updateAds called before the dialog appears, so a repeat call
                // cannot grant twice; the game's reward fires when Ok is pressed.
                ESSetting.videoCountRewarded = true;
                ESSetting.updateAds();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
                        builder1.setMessage(ESSetting.currentGame.getMessage("videoCountRewardFinish"));
                        builder1.setCancelable(false);
                        builder1.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        ESSetting.currentGame.onVideoCountReward();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                });
            }

        } else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
                    builder1.setMessage(ESSetting.currentGame.getVideoCountReward(countless));
                    builder1.setCancelable(true);

                    // Button labels are Vietnamese when currentLanguage is "vi" and English
                    // otherwise.
                    builder1.setPositiveButton(
                            !ESSetting.currentLanguage.equals("vi") ? "Yes" : "Có",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A fixed id marks this video as part of the count reward, so
                                    // the completion dialog uses it.
                                    lastVideoId="videoCountRewarsd";
                                    showVideoReward();
                                    dialog.cancel();

                                }
                            });

                    builder1.setNegativeButton(
                            !ESSetting.currentLanguage.equals("vi") ? "No" : "Không",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();

                    alert11.show();
                }
            });
        }

    }

    /**
     * The id is stored first because both the confirm message and the later completion reward read
     * lastVideoId.
     */
    public static void showVideoRewardMessage(String videoId) {
        lastVideoId = videoId;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
                builder1.setMessage(ESSetting.currentGame.getVideoRewardMessageConfirm(lastVideoId));
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        !ESSetting.currentLanguage.equals("vi") ? "Yes" : "Có",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showVideoReward();
                                dialog.cancel();

                            }
                        });

                builder1.setNegativeButton(
                        !ESSetting.currentLanguage.equals("vi") ? "No" : "Không",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });
    }

    /**
     * Mirrors the decision in showVideoReward without showing anything. It returns true when a
     * rewarded video is ready, or when the interstitial exchange is enabled (time above 0), an
     * interstitial is ready and that time has passed since lastVideoTime. Example: an exchange
     * time of 60000 ms with the last video 40000 ms ago gives false.
     */
    public static boolean isAllVideoRewardReady() {
        if (ESSetting.currentGame.isHaveVideoReward()) {
            if(mediation.isVideoRewardReady()){
                return true;
            }else{
                if (ESSetting.currentGame.getVideoInterstitialExchangeTime() > 0&& mediation.isInterstitialReady()) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - ESSetting.lastVideoTime) >= ESSetting.currentGame.getVideoInterstitialExchangeTime()) {
                        return true;
                    }
                }
            }

        } else {
            return false;
        }
        return false;

    }

    /**
     * Does nothing at all when the game has no rewarded video.
     */
    public static void showVideoReward() {
        if (ESSetting.currentGame.isHaveVideoReward()) {
            if(mediation.isVideoRewardReady()){
                mediation.showVideoReward();
                updateLastVideoTime();
            }else{
                // Fall back to an interstitial in place of the rewarded video
                if (ESSetting.currentGame.getVideoInterstitialExchangeTime() > 0&& mediation.isInterstitialReady()) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - ESSetting.lastVideoTime) >= ESSetting.currentGame.getVideoInterstitialExchangeTime()) {
                        mediation.showInterstitial();
                        updateLastVideoTime();
                        // The interstitial stands in for the video, so after 1000 ms the reward
                        // dialog is shown as if a video had completed; nothing checks that the
                        // interstitial was watched. The Handler is created on the UI thread for
                        // the same looper reason as in setupBannerView.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {

                                    public void run() {
                                       onVideoRewardComplete();

                                    }
                                }, 1000);
                            }
                        });
                    }else{
                        // Too soon since the last video, so the user is told none is available.
                        showNoVideoReward();
                    }
                }else{
                    showNoVideoReward();
                }

            }

        }
    }

    /**
     * Both real and substitute videos count here: lastVideoTime gates the interstitial exchange,
     * and videoCount feeds showVideoCountRewardMessage.
     */
    public static void updateLastVideoTime() {
        ESSetting.lastVideoTime = System.currentTimeMillis();
        ESSetting.videoCount++;
        ESSetting.updateAds();
    }

    /**
     * Builds the dialog on the calling thread, so it needs the UI thread; the game is notified
     * right after the dialog appears.
     */
    public static void showNoVideoReward() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
        builder1.setMessage(ESSetting.currentGame.getNoVideoRewardMessage());
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
        ESSetting.currentGame.onNoVideoReward();
    }


}
