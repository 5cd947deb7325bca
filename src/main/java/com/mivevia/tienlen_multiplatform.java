/*
 * Game activity on the Cocos2d-x base that loads the native game library and, on creation, adds a
 * full-window container over the game view and asks for sensor landscape. It stores itself in a
 * static field for ad helpers, and forwards its lifecycle events to the static ESActivity hooks so
 * that ads, tracking and the splash or update check follow the game screen.
 */
package com.mivevia;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.es.ESActivity;
import com.es.ads.AdsManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class tienlen_multiplatform extends Cocos2dxActivity {
	/**
	 * Set in onCreate; InterstitialTimer uses it as the activity for displaying ads.
	 */
	public static tienlen_multiplatform meapp;
	protected RelativeLayout lContainerLayout;

	static {
		// Runs when the class loads, so the native library is present before the Cocos2d-x base
		// uses it.
		System.loadLibrary("game_shared");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void showHZInterstitial() {
		AdsManager.showInterstitial();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		meapp = this;
		try {
			Rect windowRect = new Rect();
			LinearLayout.LayoutParams lmlog;
			int nHeight = 75;
			WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			// The window size comes from the default display, which makes the container as large
			// as the whole screen.
			windowRect.set(0, 0, d.getWidth(), d.getHeight());
			lmlog = new LinearLayout.LayoutParams(
					windowRect.width(), nHeight);
			lmlog.gravity = Gravity.BOTTOM;
			lContainerLayout = new RelativeLayout(this);
			lContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(windowRect
					.width(), windowRect.height()));

			RelativeLayout.LayoutParams lButtonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addContentView(lContainerLayout,
					new ViewGroup.LayoutParams(windowRect.width(),
							windowRect.height()));

			// SENSOR_LANDSCAPE exists only from API 9 on, so older versions keep their default
			// orientation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} catch (Exception e) {
		}

		// Runs after the try block, so ads and tracking still start even if building the layout
		// threw.
		ESActivity.onCreate(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorcode) {
	}

	@Override
	public void onPause() {
		super.onPause();
		ESActivity.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ESActivity.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ESActivity.onDestroy(this);
	}

	public boolean isTablet(Context context) {
		// Masks screenLayout down to its size bits; for example, a value with size XLARGE counts
		// as a tablet, and NORMAL does not.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

}
