package com.nortevia.ralsaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralsaria.custom.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: runs the app as a phone does, prints each screen that
 * opens and saves a PNG of it under target/screens. Surefire's default run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {
	private int count;

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		show(splash);
		// Advances the main looper clock three seconds so the splash's delayed start of the next
		// screen runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity screen = next(splash);
		show(screen);
		// When the terms page opens first, Agree leads on to the home screen.
		if (screen instanceof CustomWebView) {
			screen.findViewById(R.id.agree).performClick();
			screen = next(screen);
			show(screen);
		}
	}

	private void show(Activity activity) throws Exception {
		idle();
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + "\n" + text(decor));
		// Drawn at the decor view's laid-out size; the native graphics mode gives the PNG real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// count numbers the files in the order the screens open, e.g. 1-StartUpActivity.png.
		try (FileOutputStream out = new FileOutputStream(new File(dir, ++count + "-" + activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
