/*
 * An Activity that runs a full-screen camera screen with the screen kept on, stacking a
 * BlindOverlay on top of a BlindFrame that draws the camera. Before the views are built, it fills
 * in missing preference defaults and locks the screen orientation from the stored "Orientation"
 * value. An inner sensor listener passes coarse device orientation to the frame while the Activity
 * is resumed. Opening the options menu stops the preview and closing it restarts it. Choosing
 * Settings opens BlindSetting and finishes this Activity. The hardware camera key triggers a
 * picture.
 */
package com.draravex.mk.BlindCameraFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.draravex.mk.BlindCommon.BlindFunc;
import com.draravex.mk.BlindCommon.BlindInterface;
import com.draravex.mk.BlindSetting.BlindSetting;
import com.draravex.mk.BlindView.BlindFrame;
import com.draravex.mk.BlindView.BlindOverlay;

public class BlindCameraFree extends Activity implements BlindInterface {
	/**
	 * Created in onCreate, disabled in onPause and enabled again in onResume, so it only delivers
	 * sensor updates while the Activity is in the foreground.
	 */
	private OrientationListener orientationListener;
	private BlindFrame view;
	private BlindOverlay overlay;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Android requires window features to be requested before any content is added, so this
		// has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// These params are used only for the overlay: FILL_PARENT on both axes makes it cover the
		// whole frame beneath it.
		LayoutParams fill = new LayoutParams(FILL, FILL);

		// This also calls setRequestedOrientation, so it runs before any view exists.
		PreferencesParamCheck();
		overlay = new BlindOverlay(this);
		// The overlay is built first because the frame takes a reference to it.
		view = new BlindFrame(this, overlay);
		setContentView(view);
		// addContentView adds the overlay after the frame, so the overlay is drawn on top of it.
		addContentView(overlay, fill);

		orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_UI);
		orientationListener.enable();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		orientationListener.enable();
		view.cameraStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sensor listener and camera are released on every pause; onResume enables the
		// listener again and reopens the camera when the surface outlived the pause.
		orientationListener.disable();
		view.cameraStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		orientationListener = null;
		// This must run before overlay is set to null below, or it would throw a
		// NullPointerException.
		overlay.overlayRecycle();

		view = null;
		overlay = null;
		System.gc();
	}

	private void PreferencesParamCheck() {
		// The file name is used exactly as written; every key below lives in this private file.
		SharedPreferences pref = getSharedPreferences("BindCamera-Free-", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 透過設定
		if (pref.contains("Alpha") == false) {
			editor.putInt("Alpha", 127);
		}
		// ブレンド設定
		if (pref.contains("Mix") == false) {
			editor.putInt("Mix", MIX_ON);
		}
		editor.putString(BlindFunc.getResourceString(this, R.string.composite_on), "ok");
		editor.putString(BlindFunc.getResourceString(this, R.string.composite_off), "ok");

		// 解像度/色効果/フラッシュ/フォーカス/シーン/ホワイトバランス/方向
		if (pref.contains("Size") == false) {
			editor.putInt("Size", CAMERA_SELECT_NONE);
		}
		if (pref.contains("Color") == false) {
			editor.putInt("Color", CAMERA_SELECT_NONE);
		}
		if (pref.contains("Flash") == false) {
			editor.putInt("Flash", CAMERA_SELECT_NONE);
		}
		if (pref.contains("Focus") == false) {
			editor.putInt("Focus", CAMERA_SELECT_NONE);
		}
		if (pref.contains("Scene") == false) {
			editor.putInt("Scene", CAMERA_SELECT_NONE);
		}
		if (pref.contains("White") == false) {
			editor.putInt("White", CAMERA_SELECT_NONE);
		}

		if (pref.contains("Orientation") == false) {
			editor.putInt("Orientation", CAMERA_SELECT_NONE);
		}
		editor.putString(BlindFunc.getResourceString(this, R.string.landscape), "ok");
		editor.putString(BlindFunc.getResourceString(this, R.string.portrait), "ok");

		// 色調変換/画質/スタンプ
		if (pref.contains("Convert") == false) {
			editor.putInt("Convert", CAMERA_SELECT_NONE);
		}
		if (pref.contains("Quality") == false) {
			editor.putInt("Quality", CAMERA_SELECT_NONE);
		}
		if (pref.contains("Stamp") == false) {
			editor.putInt("Stamp", CAMERA_SELECT_NONE);
		}

		// This is the value stored for each effect, quality and stamp entry below, while the plain
		// convert options get "ok".
		String free = "free";
		editor.putString(BlindFunc.getResourceString(this, R.string.convert_none), "ok");
		editor.putString(BlindFunc.getResourceString(this, R.string.convert_mono), "ok");
		editor.putString(BlindFunc.getResourceString(this, R.string.convert_sepia), "ok");
		editor.putString(BlindFunc.getResourceString(this, R.string.negative), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.twocolor), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.twogradation), free);

		editor.putString(BlindFunc.getResourceString(this, R.string.redworld), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.greenworld), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.blueworld), free);

		editor.putString(BlindFunc.getResourceString(this, R.string.redonly), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.greenonly), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.blueonly), free);

		editor.putString(BlindFunc.getResourceString(this, R.string.channel1), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.channel2), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.poster), free);

		editor.putString(BlindFunc.getResourceString(this, R.string.mosaic_small), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.mosaic_medium), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.mosaic_large), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.block), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.blur), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.edge), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.emboss), free);

		editor.putString(BlindFunc.getResourceString(this, R.string.quality_high), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.quality_fine), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.quality_normal), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.quality_low), free);

		editor.putString(BlindFunc.getResourceString(this, R.string.stamp_on), free);
		editor.putString(BlindFunc.getResourceString(this, R.string.stamp_off), free);

		// その他設定
		if (pref.contains("VeilFolder") == false) {
			editor.putBoolean("VeilFolder", false);
		}
		if (pref.contains("ImageFolder") == false) {
			editor.putBoolean("ImageFolder", false);
		}
		if (pref.contains("SDCard") == false) {
			// This stores the literal text "NULL", not a Java null.
			editor.putString("SDCard", "NULL");
		}
		if (pref.contains("Sample") == false) {
			editor.putInt("Sample", 0);
		}

		// commit writes synchronously, so the getInt below sees the defaults just added. For
		// example, on a first launch "Orientation" is absent, gets CAMERA_SELECT_NONE, and that
		// value is not 1, so portrait is chosen.
		editor.commit();

		// 1 は横向き
		int orientation = pref.getInt("Orientation", CAMERA_SELECT_NONE);
		// Only the stored value 1 gives landscape; every other value, including the
		// CAMERA_SELECT_NONE default, gives portrait.
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * This is the item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int SETTINGS = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// メニューアイテムを追加（グループＩＤ，アイテムＩＤ，順番，タイトル）
		menu.add(0, SETTINGS, 0, BlindFunc.getResourceString(this, R.string.settings))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This runs each time the menu is about to be shown, and onOptionsMenuClosed restarts the
		// preview, so the two calls pair up.
		view.cameraPreviewStop();
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		view.cameraPreviewStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == SETTINGS) {
			Intent intent = new Intent(this, BlindSetting.class);
			startActivity(intent);
			// Finishing means this Activity is not left on the back stack behind the settings
			// screen.
			view.cameraPreviewStop();
			finish();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			// The event still goes on to super afterwards, so the default key handling also runs.
			view.cameraPicture();
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final int FILL = LayoutParams.FILL_PARENT;

	private class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// view is set to null in onDestroy, and this guard keeps a late sensor callback from
			// dereferencing it.
			if (view != null) {
				// Angles 45–135 and 225–315 map to "landscape", and everything else maps to
				// "portrait". For example, 90 gives landscape, while 10, 200 and
				// ORIENTATION_UNKNOWN (-1, reported when the device lies flat) give portrait.
				if (orientation >= 45 && orientation <= 135) {
					view.setSystemOrientation("landscape");
				}
				else if (orientation >= 225 && orientation <= 315) {
					view.setSystemOrientation("landscape");
				}
				else {
					view.setSystemOrientation("portrait");
				}
			}
		}
	}
}
