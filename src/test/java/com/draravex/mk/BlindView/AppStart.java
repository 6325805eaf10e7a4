package com.draravex.mk.BlindView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.draravex.mk.BlindCameraFree.BlindCameraFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as its host would, then writes a PNG of the screen.
 * Not a test: it asserts nothing, and the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.mountStorage();
		BlindCameraFree activity = Robolectric.buildActivity(BlindCameraFree.class).setup().get();
		BlindFrame frame = Host.frame(activity);
		Host.showSurface(frame);
		// One grey frame (Y, U and V at 128) gives the preview something to draw.
		Host.sendFrame(frame, Host.solidFrame(frame, 128, 128, 128));

		View screen = activity.getWindow().getDecorView();
		// setup has laid out the window, so the decor view already has its screen size here.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// Black goes first, so transparent areas come out black as they would on a device.
		canvas.drawColor(Color.BLACK);
		screen.draw(canvas);
		// A relative path resolves against the working directory. The absolute form is printed so
		// the file can be found.
		File png = new File("target/BlindCameraFree-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}
}
