/*
 * Takes pictures from the camera screen as a user does, by a touch or the camera key, and checks
 * the saved JPEG, its media-store row and the toast. Each test seeds preferences first, then
 * open() builds the screen, creates its surface and feeds one grey preview frame, since the
 * capture works from a frame already received. The capture ends in a toast, so awaitToast runs the
 * looper until one appears. The error path leaves storage unmounted and expects no folder, file or
 * insert.
 */
package com.draravex.mk.BlindView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.draravex.mk.BlindCameraFree.BlindCameraFree;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Taking a picture from the camera screen, as a user does, and its error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
	private Context app;
	private Sensor accelerometer;
	private ActivityController<BlindCameraFree> controller;
	private BlindFrame frame;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// The accelerometer is registered before any activity is built, so the screen can find it.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	private void open() {
		controller = Robolectric.buildActivity(BlindCameraFree.class).setup();
		frame = Host.frame(controller.get());
		Host.showSurface(frame);
		// A grey frame: Y, U and V at 128 decode to (130, 130, 130).
		Host.sendFrame(frame, Host.solidFrame(frame, 128, 128, 128));
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		// A touch down alone is enough to start a capture.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** Runs the main looper until the capture task has shown its toast. */
	private String awaitToast() throws InterruptedException {
		// Up to 200 rounds of running the looper and sleeping 25 ms, about five seconds of real
		// time.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private Bitmap savedPicture(String toast) {
		// The toast reads "Saved: " and the file name; those 7 characters are why substring(7)
		// appears below.
		String name = toast.substring("Saved: ".length());
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/BlindCameraFree/" + name);
		assertTrue(file.getPath(), file.isFile());
		return BitmapFactory.decodeFile(file.getPath());
	}

	private static void assertColour(int r, int g, int b, int pixel) {
		assertEquals("red", r, Color.red(pixel), 6);
		assertEquals("green", g, Color.green(pixel), 6);
		assertEquals("blue", b, Color.blue(pixel), 6);
	}

	@Test
	public void tapSavesTheFrameWithTheVeilAndTheMark() throws Exception {
		Host.mountStorage();
		open();
		tap();
		String toast = awaitToast();
		// The name is 14 digits and .jpg.
		assertTrue(toast, toast.matches("Saved: \\d{14}\\.jpg"));
		Bitmap picture = savedPicture(toast);
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		// Grey frame under the blue veil at alpha 127.
		assertColour(65, 65, 192, picture.getPixel(320, 240));
		boolean mark = false;
		// Searches a strip near the bottom right for a strongly red pixel.
		for (int x = 460; x < 620 && !mark; x++) {
			for (int y = 440; y < 470 && !mark; y++) {
				int p = picture.getPixel(x, y);
				mark = Color.red(p) > 180 && Color.green(p) < 90 && Color.blue(p) < 120;
			}
		}
		assertTrue("red mark at the bottom right", mark);
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		// Each saved picture adds exactly one row to the media store.
		assertEquals(1, resolver.getInsertStatements().size());
		ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
		assertTrue(row.getAsString(MediaStore.Images.ImageColumns.DATA).endsWith(toast.substring(7)));
	}

	@Test
	public void effectAndUprightDeviceAfterPauseAndResume() throws Exception {
		Host.mountStorage();
		// Negative is withheld in the free edition: the test stores it as the dialog would.
		app.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE).edit().putInt("Convert", 3).commit();
		open();
		// The screen turned off and on: the surface outlives the pause.
		controller.pause().resume();
		Host.sendFrame(frame, Host.solidFrame(frame, 128, 128, 128));
		// The device held upright: gravity along its y axis.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 9.8f, 0f}).build());
		controller.get().onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		Bitmap picture = savedPicture(awaitToast());
		// Upright gravity turns the picture: 480 wide and 640 high.
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
		// The negative of the veiled grey (65, 65, 192) is 255 minus each channel: (190, 190, 63).
		assertColour(190, 190, 63, picture.getPixel(240, 320));
	}

	@Test
	public void twoPicturesInOneSecondAreBothKept() throws Exception {
		Host.mountStorage();
		open();
		tap();
		String first = awaitToast();
		ShadowToast.reset();
		Host.sendFrame(frame, Host.solidFrame(frame, 128, 128, 128));
		tap();
		String second = awaitToast();
		// Two captures within one second must still get different file names.
		assertNotEquals(first, second);
		savedPicture(first);
		savedPicture(second);
		ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues();
		assertTrue(row.getAsString(MediaStore.Images.ImageColumns.DATA).endsWith(second.substring(7)));
		// The display name stored in the media store is the file name alone.
		assertEquals(second.substring(7), row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test
	public void storedSizeBeyondTheStampTablesStillSaves() throws Exception {
		Host.mountStorage();
		// Sizes are withheld in the free edition: the test stores one as the dialog would.
		app.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE).edit().putInt("Size", 5).commit();
		open();
		tap();
		savedPicture(awaitToast());
	}

	@Test
	public void focusModeTheCameraLacksIsNotAsked() throws Exception {
		Host.mountStorage();
		app.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE).edit().putInt("Focus", 2).commit();
		open();
		// The stored focus choice is one the camera shadow lacks, so the camera stays on auto and
		// the capture still goes ahead.
		assertEquals("auto", Host.camera(frame).getParameters().getFocusMode());
		tap();
		savedPicture(awaitToast());
	}

	@Test
	public void focusModeZeroWaitsForTheAutofocus() throws Exception {
		Host.mountStorage();
		app.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE).edit().putInt("Focus", 0).commit();
		open();
		tap();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Host.camera(frame)).hasRequestedAutoFocus());
		// No toast yet: the capture waits for the autofocus result.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Host.camera(frame)).invokeAutoFocusCallback(true, Host.camera(frame));
		savedPicture(awaitToast());
	}

	@Test
	public void storageNotMountedSavesNothing() throws Exception {
		// Storage is never mounted here.
		open();
		tap();
		assertEquals("Could not save the picture", awaitToast());
		// Neither the folder nor a media-store row is created when saving fails.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/BlindCameraFree").exists());
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
	}
}
