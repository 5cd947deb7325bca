/*
 * Countdown whose every tick and finish asks the ad SDK to display an interstitial on the activity
 * in the static meapp field, which the game activity's onCreate sets.
 */
package com.mivevia;

import android.os.CountDownTimer;

import com.heyzap.sdk.ads.InterstitialAd;

class InterstitialTimer extends CountDownTimer {

	final tienlen_multiplatform activity;

	InterstitialTimer(tienlen_multiplatform activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		InterstitialAd.display(tienlen_multiplatform.meapp);
	}

	@Override
	public void onFinish() {
		InterstitialAd.display(tienlen_multiplatform.meapp);
	}

}
