/*
 * Shows a launch screen with a bundled logo while a background task fetches server settings and an
 * optional promo image, then opens the game's main activity. A ten-second timer and the task meet
 * through the fields secondWait and fetchFinished: the game starts at least five ticks in once the
 * fetch is done, and otherwise when the timer ends. The static hooks are called from the game
 * activity's lifecycle methods. Through them the fetched data leads to a forced update or a
 * SplashActivity, and ads are set up.
 */
package com.es;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.es.ads.AdsManager;
import com.es.cross.CrossManager;
import com.es.tracking.DeviceTracker;
import com.es.update.UpdateManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ESActivity extends Activity {
	/**
	 * Written by MyTask.onPostExecute and read by startSplashActivityFromGame in the game
	 * activity; a non-null bitmap is what opens SplashActivity.
	 */
	static Bitmap splashBitmap = null;
	private CountDownTimer countdown;
	/**
	 * Process-wide guard so the update or splash check in startSplashActivityFromGame runs on the
	 * first game resume only.
	 */
	static boolean alreadyStart = false;
	/**
	 * Address of the settings server; the package name and query are appended.
	 */
	public static String settingsUrl = "https://api.crosspromo.example/es/";
	/**
	 * Counts timer ticks; it is set to -100 once the game has started, so later ticks and onFinish
	 * do nothing.
	 */
	int secondWait = 0;
	/**
	 * Set on the UI thread in onPostExecute, the same thread the timer callbacks run on.
	 */
	boolean fetchFinished = false;

	private AssetManager assetManager;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the increment below, because it loads the stored launch count; the
		// increment then builds on that value.
		ESSetting.init(this);
		// Incremented and saved before the fetch, so a first launch is stored as 1. A launch screen
		// recreated with its saved state (a rotation) is the same launch.
		if (savedInstanceState == null) {
			ESSetting.currentLaunchCount++;
		}
		ESSetting.updateCross();
		assetManager = getAssets();

		Bitmap bitmap = null;

		try {
			// If the asset is missing, the error is logged and the image view is given a null
			// bitmap, so the screen stays white.
			InputStream is = assetManager.open("es/logo.png");
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e1) {
			Log.e("ESError", e1.getMessage());
		}

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL); // you can use
															// VERTICAL or
															// HORIZONTAL
		linearLayout.setBackgroundColor(0xffffffff);

		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER);
		imageView = new ImageView(this);
		imageView.setImageBitmap(bitmap);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				linearLayout.getLayoutParams().width / 2, linearLayout
						.getLayoutParams().height / 2));
		linearLayout.addView(imageView);
		setContentView(linearLayout);
		// Ten seconds in one-second ticks, for example a fetch done after two seconds still waits
		// until the fifth tick, while a fetch that never ends is cut off by onFinish.
		countdown = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				secondWait++;
				if (secondWait > 4 && fetchFinished == true) // đợi tối thiểu
																// 5s nếu đã lấy
																// được dữ liệu
				{
					startNextActivity();
					// From -100, the at most ten remaining ticks leave it negative, so neither
					// this branch nor onFinish starts the game again.
					secondWait = -100;
				}

			}

			@Override
			public void onFinish() {
				// Starts the game here unless a tick already started it (secondWait is then
				// negative), also when the fetch finished after the last tick.
				if (secondWait >= 0) {
					startNextActivity();
				}
			}
		};

		countdown.start();

		MyTask myTask = new MyTask();
		// getESData does network I/O, so it runs in doInBackground and off the UI thread.
		myTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A launch screen destroyed before its timer ends (a rotation) leaves the game to the new one.
		countdown.cancel();
	}

	/**
	 * Runs on the UI thread from the timer. If the class name cannot be resolved, the error is
	 * only printed, and finish still closes the launch screen.
	 */
	public void startNextActivity() {
		ESSetting.currentGame.onInitActivity();
		Class mainActivityClass;
		try {
			mainActivityClass = Class.forName(ESSetting.currentGame
					.getMainActivityClassName());
			Intent intent = new Intent(this, mainActivityClass);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	// onResume
	public static void onResume(Activity activity) {
		// Called from the game activity's onResume; the splash or update check runs once per
		// process, while the ads resume on every call.
		startSplashActivityFromGame(activity);
		AdsManager.onResume(activity);
	}

	// onCreate
	public static void onCreate(Activity activity) {
		DeviceTracker.init(activity);
		// Ads start here only for games that want them at creation; for the others, the first
		// onResume starts them.
		if (ESSetting.currentGame.isInitOnCreate()) {
			AdsManager.init(activity);
		}
	}

	// onPause
	public static void onPause(Activity activity) {
		AdsManager.onPause(activity);
	}

	// onDestroy
	public static void onDestroy(Activity activity) {
		AdsManager.onDestroy(activity);
	}

	// Runs once: forces an update if one is pending, otherwise shows the splash when an image was fetched
	public static void startSplashActivityFromGame(final Activity ac) {

		if (alreadyStart == false) {
			alreadyStart = true;
			// A pending update package takes precedence, so no splash is shown when an update is
			// forced.
			if (UpdateManager.newPackage.equals("") == false) {
				UpdateManager.startForceUpdate(ac);
			} else if (splashBitmap != null) {
				ac.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The Handler is made inside runOnUiThread so it binds to the main looper;
						// SplashActivity opens one second later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(ac,
										SplashActivity.class);
								ac.startActivity(intent);
							}
						}, 1000);
					}
				});
			}
			// Still inside the once-only guard, so deferred ad setup also happens just once per
			// process.
			if (ESSetting.currentGame.isInitOnCreate() == false) {
				AdsManager.init(ac);
			}
		}

	}

	/**
	 * Blocking request to settingsUrl + package name + query, for example
	 * "?versioncode=12&androidid=<id>&lang=en", whose JSON result feeds the three managers.
	 */
	public void getESData() {
		// version code=..&androidid=..&lang=..
		String packagename = getPackageName();
		try {

			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			String androidId = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);

			String params = "?versioncode=" + versionCode + "&androidid="
					+ androidId + "&lang=" + ESSetting.currentLanguage;
			URL url = new URL(settingsUrl + packagename
					+ params);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// Sends the request; for an error status, getInputStream below throws an IOException,
			// which is caught and leaves every manager untouched.
			urlConnection.getResponseCode();

			BufferedInputStream is = new BufferedInputStream(
					urlConnection.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();

			String inputLine = "";
			// Lines are joined without separators, which JSON parsing tolerates.
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			br.close();
			urlConnection.disconnect();
			JSONObject jo = new JSONObject(sb.toString());
			// A missing "result" key makes getBoolean throw, and nothing is applied; each section
			// is applied only if its key is present and not null.
			if (jo.getBoolean("result")) {
				if (jo.isNull("crossData") == false) {
					CrossManager.init(jo.getJSONObject("crossData"));
				}
				if (jo.isNull("updateData") == false) {
					UpdateManager.init(jo.getJSONObject("updateData"));
				}
				if (jo.isNull("mediationData") == false) {
					AdsManager
							.onMediationData(jo.getJSONObject("mediationData"));
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			try {
				getESData();
				// A launchCount of -1 turns the promo off; with 3, the first two launches skip the
				// image and the third and later ones download it.
				if (CrossManager.launchCount != -1
						&& ESSetting.currentLaunchCount >= CrossManager.launchCount) {
					String imageurl = CrossManager.ads_p;
					// Picks the landscape image when the launch screen is in landscape, and the
					// portrait image otherwise.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						imageurl = CrossManager.ads_l;
					}
					// An empty address means no image, so splashBitmap stays null and no splash
					// follows.
					if (imageurl.equals("") == false) {
						URL url = new URL(imageurl);
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						InputStream inputStream = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						connection.disconnect();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null whenever no image was fetched, but onPostExecute still sets fetchFinished, so
			// the game starts regardless.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			splashBitmap = result;
			fetchFinished = true;

		}
	}

}
