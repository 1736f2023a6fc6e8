package com.pro.fitness.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: launches the LAUNCHER activity, follows the activities it starts (the
 * splash screen, then the main screen), saves a picture of the last screen as target/main-screen.png
 * and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity screen = null;
		Class<? extends Activity> type = null;
		// Follows the chain of started activities (launcher, splash, ...) to the main screen, or to a
		// screen that starts no other within ten seconds.
		while (next != null) {
			type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).create();
			screen = controller.get();
			if (!screen.isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			ShadowLooper.idleMainLooper();
			next = shadowOf(screen).getNextStartedActivity();
			boolean mainScreen = screen instanceof com.lannera.point.MainActivity && !screen.isFinishing();
			for (int i = 0; i < 100 && next == null && !mainScreen; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
				next = shadowOf(screen).getNextStartedActivity();
			}
		}
		ShadowLooper.idleMainLooper();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + type.getName() + " (picture: target/main-screen.png)");
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
