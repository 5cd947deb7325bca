package com.mivevia;

import com.google.android.gms.ads.AdListener;

/**
 * Ad load listener that asks for a new layout of the activity's container on the UI thread after
 * an ad loads, and only prints failures.
 */
class AdLoadListener extends AdListener {

	final tienlen_multiplatform activity;

	AdLoadListener(tienlen_multiplatform activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		System.out.print("load ok");
		activity.runOnUiThread(new LayoutRequestRunnable(this));

	}

	@Override
	public void onAdFailedToLoad(int errorcode) {
		System.out.print("Failed to load");
	}

}
