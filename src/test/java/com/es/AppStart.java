/*
 * Runs the launch as App does, prints each screen's view tree and writes the screen to a PNG. The
 * system properties app.settings (default es) and app.host (default the current game's main
 * activity class) choose the settings folder and the activity built from the launcher's intent.
 * After two seconds on the host screen, it also shows any open dialog and any started
 * SplashActivity.
 */
package com.es;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The program's start, with Robolectric as its host: the stand-in server serves stubs/standin/www,
 * the launcher ESActivity runs its clock into the game screen, which resumes (cross-promotion or
 * forced update). Each screen is printed and drawn to target/screens/. Not one of the tests: run it
 * with mvn test -Dtest=AppStart (see the README for its options).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private App app;
	private int shot;

	@After
	public void tearDown() {
		if (app != null) {
			app.stop();
		}
	}

	@Test
	public void start() throws Exception {
		String settings = System.getProperty("app.settings", "es");
		String host = System.getProperty("app.host", ESSetting.currentGame.getMainActivityClassName());
		app = new App(StandInServer.start(new File(StandInServer.DATA)), settings);
		System.out.println("Stand-in server at " + app.server.url() + ", settings " + settings + "/com.mivevia");

		Intent next = app.launch(launcher -> show(launcher, launcher.getWindow().getDecorView()));
		System.out.println("ESActivity opened " + next.getComponent().getClassName() + " after 5 s");
		// Only the class name of the launcher's next intent is replaced by app.host, so that
		// intent's package and extras are kept.
		Activity screen = Robolectric.buildActivity(Class.forName(host).asSubclass(Activity.class),
				new Intent(next).setClassName(next.getComponent().getPackageName(), host)).setup().get();
		// Twenty rounds of 100 ms real sleep and 100 ms virtual time give background threads and
		// posted work two seconds to bring up a dialog or an overlay.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		show(screen, screen.getWindow().getDecorView());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
			for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				if (dialog.getButton(button).getVisibility() == View.VISIBLE) {
					System.out.println("  button: " + dialog.getButton(button).getText());
				}
			}
			draw(dialog.getWindow().getDecorView(), "dialog");
		}
		// Any started activity with a component is built as a SplashActivity, whatever class that
		// component names.
		Intent overlay = shadowOf(screen).getNextStartedActivity();
		if (overlay != null && overlay.getComponent() != null) {
			Activity splash = Robolectric.buildActivity(SplashActivity.class, overlay).setup().get();
			show(splash, splash.getWindow().getDecorView());
		}
	}

	private void show(Activity activity, View decor) {
		System.out.println("== " + activity.getClass().getName() + " ==");
		print(activity.findViewById(android.R.id.content), "  ");
		draw(decor, activity.getClass().getSimpleName());
	}

	private static void print(View view, String indent) {
		// Each line holds the indented class name, a visibility note and the laid-out size, plus
		// the text, image size or html where the view has them.
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
		if (view instanceof Button || view instanceof TextView && !(view instanceof Button)) {
			line.append(" \"").append(((TextView) view).getText()).append("\"");
		}
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			line.append(drawable == null ? " no image" : " image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			// Script blocks are cut out of the loaded html, and the rest is shortened to 100
			// characters plus an ellipsis.
			String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<script>.*?</script>", "");
			line.append(" html: ").append(html.length() > 100 ? html.substring(0, 100) + "…" : html);
		}
		System.out.println(line);
		// A WebView's children are not walked; its html line describes its content.
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private void draw(View view, String name) {
		// Views that are not laid out yet have no size and are skipped, since createBitmap needs
		// positive dimensions.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The shot counter numbers files in drawing order, so the launcher's screen comes first as
		// 1-ESActivity.png.
		File file = new File("target/screens/" + (++shot) + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write is rethrown unchecked so the run fails.
			throw new IllegalStateException(e);
		}
		System.out.println("  screenshot: " + file);
	}
}
