/*
 * Drives UpdateManager's update dialog. init reads forceUpdate and newPackage from JSON,
 * startForceUpdate shows an AlertDialog on the activity, and pressing the positive button starts
 * an ACTION_VIEW intent. setUp resets the static fields and the language before each test, because
 * static state would otherwise carry over from the previous test. A forced update gives a dialog
 * that cannot be cancelled and has no visible negative button, and it turns a package name into a
 * store details link. An optional update can be cancelled and passes a URL through unchanged.
 */
package com.es.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.es.ESSetting;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The message and button texts asserted below are the English ones, so the language is
		// fixed here.
		ESSetting.currentLanguage = "en";
		UpdateManager.forceUpdate = false;
		UpdateManager.isURL = false;
		UpdateManager.newPackage = "";
	}

	private AlertDialog showUpdate(String updateData) throws Exception {
		UpdateManager.init(new JSONObject(updateData));
		UpdateManager.startForceUpdate(activity);
		// ShadowAlertDialog returns the dialog shown most recently, which is the one
		// startForceUpdate just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent install(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void forcedUpdateHasOnlyInstallAndOpensTheStore() throws Exception {
		AlertDialog dialog = showUpdate("{\"forceUpdate\":true,\"newPackage\":\"com.example.next\"}");
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		// The negative button still exists for a forced update but is GONE, so getButton does not
		// return null here.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("Please update the lastest version!", shadowOf(dialog).getMessage().toString());
		Intent intent = install(dialog);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.next", intent.getDataString());
	}

	@Test
	public void optionalUpdateCanBeDeclinedAndOpensAnUrlAsItIs() throws Exception {
		AlertDialog dialog = showUpdate("{\"forceUpdate\":false,\"newPackage\":\"http://127.0.0.1/next.apk\"}");
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("http://127.0.0.1/next.apk", install(dialog).getDataString());
	}
}
