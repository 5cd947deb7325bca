/*
 * Keeps process-wide launch and ad state in static fields and mirrors it in the private
 * SharedPreferences file "ESSetting". init loads every stored value and must be called before
 * either save method, because both of them use the preferences it opens. updateCross saves the
 * launch count, and updateAds saves the ad timing and video fields.
 */
package com.es;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.games.IGame;
import com.games.mivevia.MiveViaGame;

import java.util.Locale;

public class ESSetting {
	public static SharedPreferences preferences;
	public static int currentLaunchCount = 0;
	public static long lastVideoTime = 0, lastInterstitialTime = 0;
	public static int videoCount = 0;
	public static boolean videoCountRewarded = false;

	/**
	 * Fixed game instance whose hooks ESActivity uses for its startup and ad timing decisions.
	 */
	public static IGame currentGame = new MiveViaGame();
	public static String currentLanguage = "en";

	public static void init(Activity activity) {
		currentLanguage = Locale.getDefault().getLanguage();
		preferences = activity.getApplicationContext().getSharedPreferences(
				"ESSetting", Context.MODE_PRIVATE);
		// Each value falls back to zero or false on a first run, when nothing is stored yet.
		currentLaunchCount = preferences.getInt("currentLaunchCount", 0);
		lastVideoTime = preferences.getLong("lastVideoTime", 0);
		lastInterstitialTime = preferences.getLong("lastInterstitialTime", 0);
		videoCount = preferences.getInt("videoCount", 0);
		videoCountRewarded = preferences.getBoolean("videoCountRewarded", false);
	}

	public static void updateCross() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("currentLaunchCount", currentLaunchCount);
		// commit writes synchronously, so the value is on disk before the caller continues.
		editor.commit();
	}

	public static void updateAds() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastVideoTime", lastVideoTime);
		editor.putLong("lastInterstitialTime", lastInterstitialTime);
		editor.putInt("videoCount", videoCount);
		editor.putBoolean("videoCountRewarded", videoCountRewarded);
		editor.commit();
	}
}
