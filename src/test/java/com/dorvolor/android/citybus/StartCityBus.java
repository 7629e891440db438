/*
 * Starts CityBusActivity as the launcher does, prints its title and every visible TextView's text
 * and hint depth-first, and saves the drawn screen to target/citybus-start.png. NATIVE graphics
 * mode makes drawing produce real pixels. It asserts nothing and fails only if something throws.
 */
package com.dorvolor.android.citybus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, prints what its screen shows and saves a screenshot
 * to target/citybus-start.png. Run it with the command in README.md.
 */
@RunWith(CityBusTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCityBus {

	@Test
	public void start() throws Exception {
		CityBusActivity main = Robolectric.buildActivity(CityBusActivity.class).setup().get();
		// Runs the work posted during startup before the screen is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		System.out.println("title: " + main.getTitle());
		print(screen);
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/citybus-start.png")) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// isShown requires the view and all its ancestors to be visible.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + " " + (text.getHint() == null ? "" : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
