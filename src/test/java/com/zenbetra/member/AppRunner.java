/*
 * Starts the replacement server, launches the launcher screen and draws its whole decor view into
 * a bitmap written as a PNG. It then walks the view tree and prints the texts shown. The server is
 * stopped in the finally block, even when launching or drawing throws.
 */
package com.zenbetra.member;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Runs the app in its host (README): the replacement server, the launcher started as Android starts it, its screen
 * saved as target/screen.png and its visible texts printed. Not a test; run with mvn -q test -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

	@Test
	public void run() throws Exception {
		AppTestSupport.startServer();
		try {
			Activity activity = AppTestSupport.launch();
			View decor = activity.getWindow().getDecorView();
			// Width and height come from the laid-out decor view, sized by the Config qualifiers.
			// At xhdpi, 360 by 640 dp is 720 by 1280 pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(activity.getClass().getName() + " (target/screen.png):");
			printTexts(decor);
		} finally {
			AppTestSupport.stopServer();
		}
	}

	/**
	 * Depth-first walk that prints a TextView before visiting its children. isShown drops views
	 * hidden by themselves or by an ancestor, and empty texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
