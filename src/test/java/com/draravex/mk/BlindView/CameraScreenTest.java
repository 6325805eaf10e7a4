/*
 * Checks a first start of the camera screen: the preferences it seeds, the portrait orientation, a
 * preview running once the surface exists, the veil drawn over the screen, and the first menu item
 * handing over to settings.
 */
package com.draravex.mk.BlindView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.draravex.mk.BlindCameraFree.BlindCameraFree;
import com.draravex.mk.BlindCameraFree.R;
import com.draravex.mk.BlindSetting.BlindSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

	@Test
	public void startSeedsSettingsOpensCameraShowsVeilAndMenuOpensSettings() {
		Context app = RuntimeEnvironment.getApplication();
		BlindCameraFree activity = Robolectric.buildActivity(BlindCameraFree.class).setup().get();
		// The same named preference file that the settings tests read.
		SharedPreferences pref = app.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
		assertEquals(127, pref.getInt("Alpha", -1));
		assertEquals(0, pref.getInt("Mix", -1));
		// Options the free edition offers are stored as "ok" and withheld ones as "free".
		assertEquals("ok", pref.getString(app.getString(R.string.convert_mono), ""));
		assertEquals("free", pref.getString(app.getString(R.string.negative), ""));
		assertEquals("free", pref.getString(app.getString(R.string.quality_high), ""));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		BlindFrame frame = Host.frame(activity);
		Host.showSurface(frame);
		// The preview is checked only after showSurface has run the surface callbacks.
		assertTrue(shadowOf(Host.camera(frame)).isPreviewing());
		assertEquals("ok", pref.getString(app.getString(R.string.flash_auto), ""));
		assertEquals("ok", pref.getString(app.getString(R.string.flash_off), ""));

		// The first sample, blue, drawn over the screen at the seeded alpha.
		BlindOverlay overlay = Host.overlay(activity);
		Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// Black underneath, so at alpha 127 a blue veil gives about 127 blue and no red; the
		// tolerance of 2 absorbs rounding.
		canvas.drawColor(Color.BLACK);
		overlay.draw(canvas);
		int centre = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
		assertEquals(0, Color.red(centre));
		assertEquals(127, Color.blue(centre), 2);

		assertTrue(shadowOf(activity).clickMenuItem(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(BlindSetting.class.getName(), next.getComponent().getClassName());
		// The camera screen finishes itself when it starts settings.
		assertTrue(activity.isFinishing());
	}
}
