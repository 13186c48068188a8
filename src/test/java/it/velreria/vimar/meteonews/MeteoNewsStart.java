/*
 * Launches MainActivity with the favourite's forecast shown, prints the visible texts of its
 * window, and writes the window's pixels as a PNG. Native graphics mode is what makes draw paint
 * real pixels into the bitmap.
 */
package it.velreria.vimar.meteonews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import it.velreria.vimar.meteonews.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the weather service stand-in if it is down, then MainActivity as Android
 * starts it; it prints what the screen shows once the favourite's forecast is there, and draws it
 * to target/meteonews.png. Not a test: the default run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeteoNewsStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Screen.launchShowingForecast();
		View screen = activity.getWindow().getDecorView();
		System.out.println("---- MeteoNews screen ----\n" + Screen.texts(screen) + "--------------------------");
		// Sized from the laid-out decor view; ARGB_8888 keeps full colour and alpha for each
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target directory, so it must exist before this
		// runs.
		try (FileOutputStream png = new FileOutputStream("target/meteonews.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
