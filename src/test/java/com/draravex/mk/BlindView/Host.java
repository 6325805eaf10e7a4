package com.draravex.mk.BlindView;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/**
 * Plays the host's part for the camera screen under Robolectric: mounted storage with a DCIM
 * folder, the window system's surface calls, and preview frames from the camera shadow.
 */
public final class Host {
	private Host() {
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage starts out empty, so the DCIM folder is made here.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
	}

	/** The camera screen's preview, the first view of its content. */
	public static BlindFrame frame(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Preview at index 0 and overlay at index 1. This relies on the order in which the screen
		// adds its views.
		return (BlindFrame) content.getChildAt(0);
	}

	/** The overlay stacked above the preview. */
	public static BlindOverlay overlay(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (BlindOverlay) content.getChildAt(1);
	}

	/** Creates and sizes the preview's surface, as the window system does when it is shown. */
	public static void showSurface(BlindFrame frame) {
		SurfaceHolder holder = frame.getHolder();
		// The cast holds only under Robolectric, whose surface holder keeps its callbacks.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
			// Changed follows created at once, with the view's laid-out size.
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
		}
	}

	/** The camera that the preview opened. */
	public static Camera camera(BlindFrame frame) {
		// Reads a package-private field, which is why Host sits in the same package.
		return frame.camera;
	}

	/** Hands one preview frame (NV21) to the camera that the preview opened. */
	public static void sendFrame(BlindFrame frame, byte[] nv21) {
		// Delivers the frame to whatever preview callback the camera has set.
		shadowOf(frame.camera).invokePreviewCallback(nv21);
	}

	/** An NV21 frame of the camera's preview size in one colour. */
	public static byte[] solidFrame(BlindFrame frame, int y, int u, int v) {
		Camera.Size size = frame.camera.getParameters().getPreviewSize();
		int count = size.width * size.height;
		// NV21 is a full Y plane followed by V, U pairs at quarter resolution: 640 × 480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[count * 3 / 2];
		java.util.Arrays.fill(nv21, 0, count, (byte) y);
		for (int i = count; i < nv21.length; i += 2) {
			// NV21 puts V before U in each pair.
			nv21[i] = (byte) v;
			nv21[i + 1] = (byte) u;
		}
		return nv21;
	}
}
