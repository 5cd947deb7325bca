/*
 * Ad network delegate that logs each interstitial, more-apps and rewarded-video callback under the
 * "Chartboost" tag. Each should callback returns true, so every request and display is allowed.
 * Failures to load more apps, to record a click or to load a rewarded video are also shown as a
 * short Toast through the activity's application context.
 */
package com.mivevia;

import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartboostLogger extends ChartboostDelegate {

	final tienlen_multiplatform activity;

	ChartboostLogger(tienlen_multiplatform activity) {
		this.activity = activity;
	}

	/**
	 * Returning true lets the network request the interstitial for any location; null locations
	 * are logged as "null".
	 */
	public boolean shouldRequestInterstitial(String location) {
		Log.i("Chartboost", "SHOULD REQUEST INTERSTITIAL '"
				+ (location != null ? location : "null"));
		return true;
	}

	/**
	 * Returning true allows every cached interstitial to be shown.
	 */
	public boolean shouldDisplayInterstitial(String location) {
		Log.i("Chartboost", "SHOULD DISPLAY INTERSTITIAL '"
				+ (location != null ? location : "null"));
		return true;
	}

	public void didCacheInterstitial(String location) {
		Log.i("Chartboost", "DID CACHE INTERSTITIAL '"
				+ (location != null ? location : "null"));
	}

	public void didFailToLoadInterstitial(String location,
			CBError.CBImpressionError error) {
	}

	public void didDismissInterstitial(String location) {
		Log.i("Chartboost", "DID DISMISS INTERSTITIAL: "
				+ (location != null ? location : "null"));
	}

	public void didCloseInterstitial(String location) {
		Log.i("Chartboost", "DID CLOSE INTERSTITIAL: "
				+ (location != null ? location : "null"));
	}

	public void didClickInterstitial(String location) {
		Log.i("Chartboost", "DID CLICK INTERSTITIAL: "
				+ (location != null ? location : "null"));
	}

	public void didDisplayInterstitial(String location) {
		Log.i("Chartboost", "DID DISPLAY INTERSTITIAL: "
				+ (location != null ? location : "null"));
	}

	/**
	 * Returning true lets the more-apps page be requested for any location.
	 */
	public boolean shouldRequestMoreApps(String location) {
		Log.i("Chartboost", "SHOULD REQUEST MORE APPS: "
			+ (location != null ? location : "null"));
		return true;
	}

	/**
	 * Returning true allows the more-apps page to be shown whenever it is ready.
	 */
	public boolean shouldDisplayMoreApps(String location) {
		Log.i("Chartboost", "SHOULD DISPLAY MORE APPS: "
				+ (location != null ? location : "null"));
		return true;
	}

	/**
	 * Logs the failure with the error's enum name and shows the same text as a Toast.
	 */
	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
		Log.i("Chartboost",
				"DID FAIL TO LOAD MOREAPPS "
			+ (location != null ? location : "null") + " Error: " + error.name());
		Toast.makeText(activity.getApplicationContext(),
				"MORE APPS REQUEST FAILED - " + error.name(), Toast.LENGTH_SHORT)
				.show();
	}

	public void didCacheMoreApps(String location) {
		Log.i("Chartboost", "DID CACHE MORE APPS: "
				+ (location != null ? location : "null"));
	}

	public void didDismissMoreApps(String location) {
		Log.i("Chartboost", "DID DISMISS MORE APPS "
				+ (location != null ? location : "null"));
	}

	public void didCloseMoreApps(String location) {
		Log.i("Chartboost", "DID CLOSE MORE APPS: "
				+ (location != null ? location : "null"));
	}

	public void didClickMoreApps(String location) {
		Log.i("Chartboost", "DID CLICK MORE APPS: "
				+ (location != null ? location : "null"));
	}

	public void didDisplayMoreApps(String location) {
		Log.i("Chartboost", "DID DISPLAY MORE APPS: "
				+ (location != null ? location : "null"));
	}

	/**
	 * Logs the click address, or "null" when it is absent, and the enum name of the error, then
	 * shows the same text as a Toast.
	 */
	public void didFailToRecordClick(String uri, CBError.CBClickError error) {
		Log.i("Chartboost","DID FAILED TO RECORD CLICK "
			+ (uri != null ? uri : "null") + ", error: " + error.name());
		Toast.makeText(activity.getApplicationContext(),
				"FAILED TO RECORD CLICK " + (uri != null ? uri : "null")
						+ ", error: " + error.name(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Returning true allows every rewarded video to be shown.
	 */
	public boolean shouldDisplayRewardedVideo(String location) {
		Log.i("Chartboost", String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'",
				location != null ? location : "null" ));
		return true;
	}

	public void didCacheRewardedVideo(String location) {
		Log.i("Chartboost", String.format("DID CACHE REWARDED VIDEO: '%s'",
				location != null ? location : "null" ));		
	}

	public void didFailToLoadRewardedVideo(String location,
			CBError.CBImpressionError error) {
		Log.i("Chartboost", String.format(
				"DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
				location != null ? location : "null" , error.name()));
		// The location is passed raw here; String.format renders a null argument as "null".
		Toast.makeText(
				activity.getApplicationContext(),
				String.format("DID FAIL TO LOAD REWARDED VIDEO '%s' because %s", location,error.name()), Toast.LENGTH_SHORT)
				.show();
	}

	public void didDismissRewardedVideo(String location) {
		Log.i("Chartboost", String.format("DID DISMISS REWARDED VIDEO '%s'",
				location != null ? location : "null"));
	}

	public void didCloseRewardedVideo(String location) {
		Log.i("Chartboost",String.format("DID CLOSE REWARDED VIDEO '%s'", 
				location != null ? location : "null"));
	}

	public void didClickRewardedVideo(String location) {
		Log.i("Chartboost", String.format("DID CLICK REWARDED VIDEO '%s'",
				location != null ? location : "null" ));
	}

	/**
	 * The reward amount fills the %d slot of the log message.
	 */
	public void didCompleteRewardedVideo(String location, int reward) {
		Log.i("Chartboost", String.format(
				"DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
				location != null ? location : "null", reward));
	}

	/**
	 * Passed without a null check; String.format prints a null location as "null".
	 */
	public void didDisplayRewardedVideo(String location) {
		Log.i("Chartboost", String.format(
				"DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));

	}

	public void willDisplayVideo(String location) {
		Log.i("Chartboost", String.format("WILL DISPLAY VIDEO '%s", location));
	}

}
