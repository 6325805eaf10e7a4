/*
 * Drives the settings screen the way a user reaches it: start the camera activity, click its first
 * menu item, then tap list rows, press dialog buttons and go back, checking both the stored
 * preferences and what the next camera screen shows. Each screen change goes through next(), which
 * requires the previous activity to have finished itself, destroys its controller and builds the
 * activity from the started intent. A test must therefore leave a screen with back() or a click
 * that finishes it before calling next(). Dialogs are fetched as ShadowDialog's latest dialog, and
 * idle() advances the main looper after every interaction so posted work and touch timeouts run.
 */
package com.draravex.mk.BlindSetting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.draravex.mk.BlindCameraFree.BlindCameraFree;
import com.draravex.mk.BlindCameraFree.R;
import com.draravex.mk.BlindGallery.BlindGallery;
import com.draravex.mk.BlindView.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Issue 4: the settings list, its dialogs and the sample gallery, and the veil the camera shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * The colour expected at the centre of the sample at gallery position 2; assertColour compares
	 * hex strings, so the fully opaque alpha that Color.rgb gives is part of the match.
	 */
	private static final int YELLOW = Color.rgb(255, 220, 0);
	/**
	 * Taken from the first camera activity by openSettings; every later screen uses the same named
	 * file, so assertions here see what the dialogs saved.
	 */
	private SharedPreferences pref;
	/**
	 * The camera screen that opened settings; its orientation is checked before any choice is
	 * stored.
	 */
	private BlindCameraFree first;
	/**
	 * The controller of the screen now open; next() asserts it is finishing and tears it down, so
	 * every screen must be built through start() to be recorded here.
	 */
	private ActivityController<?> last;

	@Test
	public void choiceDialogSavesTheChoiceAndTheCameraTurnsLandscape() {
		BlindSetting s = openSettings();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, first.getRequestedOrientation());
		// With no orientation stored, the row shows the dashes and no list item is checked.
		assertEquals("-----", row(s, 11));
		Dialog d = open(s, 11);
		ListView list = list(d);
		assertEquals("Portrait", text(list, 0));
		assertEquals("Landscape", text(list, 1));
		assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
		// Row 11's dialog offers Portrait at 0 and Landscape at 1, and pressing OK stores that
		// index under "Orientation".
		tap(list, 1);
		assertEquals(1, list.getCheckedItemPosition());
		press(d, "OK");
		assertEquals(1, pref.getInt("Orientation", -1));
		assertEquals("Landscape", row(s, 11));
		// Reopening the dialog must show the stored index already checked.
		d = open(s, 11);
		assertEquals(1, list(d).getCheckedItemPosition());
		press(d, "OK");
		back(s);
		BlindCameraFree cam = next(BlindCameraFree.class);
		// The new camera screen reads the stored 1 and requests landscape, where the first one
		// asked for portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cam.getRequestedOrientation());
	}

	@Test
	public void transparencyDialogSavesTheBarAndTheCameraDrawsAtIt() {
		BlindSetting s = openSettings();
		// The camera's first start seeded alpha 127, so the row shows it before the dialog is ever
		// opened.
		assertEquals("127", row(s, 2));
		Dialog d = open(s, 2);
		SeekBar bar = d.findViewById(R.id.SeekBar01);
		TextView shown = d.findViewById(R.id.TextView03);
		assertEquals(255, bar.getMax());
		assertEquals(127, bar.getProgress());
		assertEquals("127", shown.getText().toString());
		// The label follows the bar as soon as it moves, before OK is pressed.
		bar.setProgress(200);
		assertEquals("200", shown.getText().toString());
		press(d, "OK");
		assertEquals(200, pref.getInt("Alpha", 0));
		assertEquals("200", row(s, 2));
		back(s);
		// The next camera screen draws its veil with the paint alpha equal to the saved 200.
		assertEquals(200, Host.overlay(next(BlindCameraFree.class)).getCommonPaint().getAlpha());
	}

	@Test
	public void sampleFromTheGalleryBecomesTheVeil() throws Exception {
		BlindSetting s = openSettings();
		BlindGallery g = openGallery(s);
		AlertDialog confirm = choose(g, 2);
		ImageView large = g.findViewById(R.id.imageView1);
		// The large preview shows the selected sample before the choice is confirmed.
		assertColour(YELLOW, ((BitmapDrawable) large.getDrawable()).getBitmap());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		// Confirming stores the gallery position and switches the veil source away from the image
		// folder.
		assertEquals(2, pref.getInt("Sample", -1));
		assertFalse(pref.getBoolean("ImageFolder", true));
		back(g);
		s = next(BlindSetting.class);
		// The label is one-based with three digits: stored position 2 shows as No003, and the
		// default 0 as No001.
		assertEquals("Sample -No003-", row(s, 1));
		back(s);
		BlindCameraFree cam = next(BlindCameraFree.class);
		assertColour(YELLOW, Host.overlay(cam).getCommonBitmap());
		// Choosing a sample leaves the stored alpha untouched; the camera paints with whatever is
		// saved.
		assertEquals(pref.getInt("Alpha", -1), Host.overlay(cam).getCommonPaint().getAlpha());
	}

	@Test
	public void pickedFileBecomesTheVeil() throws Exception {
		BlindSetting s = openSettings();
		int colour = Color.rgb(200, 40, 40);
		// The confirm dialog shows a preview of the picked file and its path before anything is
		// saved.
		Dialog d = pickFile(s, colour);
		String path = Media.path;
		assertNotNull(((ImageView) d.findViewById(R.id.imageView2)).getDrawable());
		assertEquals(path, ((TextView) d.findViewById(R.id.FileName)).getText().toString());
		press(d, "OK");
		// OK stores the path, switches to the image folder, and row 1 then shows the path in place
		// of a sample label.
		assertEquals(path, pref.getString("SDCard", ""));
		assertTrue(pref.getBoolean("ImageFolder", false));
		assertEquals(path, row(s, 1));
		back(s);
		assertColour(colour, Host.overlay(next(BlindCameraFree.class)).getCommonBitmap());
	}

	@Test
	public void pickedItemWithoutAFilePathOpensNothing() {
		BlindSetting s = openSettings();
		// With a null path the provider answers with an empty cursor, so the item has no file to
		// open.
		Media.path = null;
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(s).callOnActivityResult(999, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// A second result whose URI lies outside the media provider must open nothing either.
		shadowOf(s).callOnActivityResult(999, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/7")));
		idle(100);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void galleryClosedWhileLoading() throws Exception {
		BlindSetting s = openSettings();
		tap(list(open(s, 1)), 1);
		// Only create() is called, so the gallery never resumes while its loader runs.
		ActivityController<BlindGallery> g = Robolectric.buildActivity(BlindGallery.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
		// The loader has sent its message before the screen is closed.
		Field loader = BlindGallery.class.getDeclaredField("loadGalleryThread");
		loader.setAccessible(true);
		((Thread) loader.get(g.get())).join();
		g.destroy();
		// Idling delivers the queued message to the destroyed screen; the test passes when nothing
		// throws.
		idle(100);
	}

	@Test
	public void withheldChoicesCannotBeChosen() {
		BlindSetting s = openSettings();
		String free = s.getString(R.string.free);
		Dialog d = open(s, 13);
		ListView list = list(d);
		// Withheld choices carry the free-edition suffix after their label.
		assertEquals("Negative" + free, text(list, 3));
		tap(list, 3);
		assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
		press(d, "OK");
		// OK with nothing checked stores -1, and the row falls back to the dashes.
		assertEquals(-1, pref.getInt("Convert", 0));
		assertEquals("-----", row(s, 13));
		d = open(s, 13);
		list = list(d);
		assertEquals("Monochrome", text(list, 1));
		tap(list, 1);
		press(d, "OK");
		assertEquals(1, pref.getInt("Convert", 0));
		assertEquals("Monochrome", row(s, 13));

		Dialog folder = open(s, 1);
		list = list(folder);
		// In the image-source dialog the SD card choice is withheld: tapping it keeps the dialog
		// open, stores nothing and starts no screen.
		assertEquals("SD card" + free, text(list, 0));
		tap(list, 0);
		assertTrue(folder.isShowing());
		assertFalse(pref.getBoolean("VeilFolder", true));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		press(folder, "Cancel");
		assertFalse(folder.isShowing());
	}

	@Test
	public void cancelAndNoSaveNothing() throws Exception {
		BlindSetting s = openSettings();
		Dialog alpha = open(s, 2);
		((SeekBar) alpha.findViewById(R.id.SeekBar01)).setProgress(10);
		press(alpha, "Cancel");
		assertFalse(alpha.isShowing());
		assertEquals(127, pref.getInt("Alpha", 0));
		assertEquals("127", row(s, 2));

		assertEquals("Sample -No001-", row(s, 1));
		Dialog image = pickFile(s, Color.GREEN);
		press(image, "Cancel");
		// "NULL" is the stored default for the picked path; cancelling the picked file keeps it,
		// and row 1 keeps the sample label.
		assertEquals("NULL", pref.getString("SDCard", ""));
		assertFalse(pref.getBoolean("ImageFolder", true));
		assertEquals("Sample -No001-", row(s, 1));

		AlertDialog confirm = choose(openGallery(s), 2);
		// The negative button of the sample confirmation keeps the stored position at 0.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertEquals(0, pref.getInt("Sample", -1));
		assertFalse(pref.getBoolean("ImageFolder", true));
	}

	// ---- the app's path between screens

	/** Starts the app, then its menu's Settings item: the settings list. */
	private BlindSetting openSettings() {
		// Storage is mounted and its DCIM folder made before the camera screen is built.
		Host.mountStorage();
		first = start(Robolectric.buildActivity(BlindCameraFree.class));
		pref = first.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
		Host.showSurface(Host.frame(first));
		// The first menu item starts settings and finishes the camera screen, which next()
		// requires.
		assertTrue(shadowOf(first).clickMenuItem(0));
		return next(BlindSetting.class);
	}

	private <T extends Activity> T start(ActivityController<T> c) {
		last = c;
		// setup() runs the activity from create through resume and makes it visible.
		return c.setup().get();
	}

	/** Closes the screen that finished itself and opens the one it started. */
	private <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started screen can be opened only
		// once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertTrue(last.get().isFinishing());
		// The old screen is torn down before the new one is built, so one screen is live at a
		// time.
		last.pause().stop().destroy();
		return start(Robolectric.buildActivity(cls, intent));
	}

	private static void back(Activity a) {
		// Only the key-down event is sent, straight to onKeyDown; the screens finish themselves
		// and start the previous screen there, which is what the following next() expects.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Image source → Sample: the gallery, once its samples have loaded. */
	private BlindGallery openGallery(BlindSetting s) throws InterruptedException {
		// Row 1 opens the image-source dialog, and position 1 in it picks Sample, which also
		// stores VeilFolder as false.
		tap(list(open(s, 1)), 1);
		assertFalse(pref.getBoolean("VeilFolder", true));
		BlindGallery g = next(BlindGallery.class);
		// Right after the gallery starts, its latest dialog is the progress dialog shown while the
		// samples load.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Gallery gallery = g.findViewById(R.id.gallery1);
		// The samples load on another thread, so each round sleeps real time and then runs the
		// looper; up to 500 rounds, ending once the progress dialog is gone and all 8 images are
		// in the adapter.
		for (int i = 0; i < 500 && (progress.isShowing() || gallery.getAdapter().getCount() < 8); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertFalse(progress.isShowing());
		assertEquals(8, gallery.getAdapter().getCount());
		return g;
	}

	/** Selects a sample and presses the button: the confirm dialog. */
	private static AlertDialog choose(BlindGallery g, int position) {
		((Gallery) g.findViewById(R.id.gallery1)).setSelection(position);
		// The looper must run after setSelection so the gallery settles on that position before
		// the button reads it.
		idle(100);
		g.findViewById(R.id.button1).performClick();
		idle(10);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog is the sample confirmation, recognised by its message string.
		assertEquals(g.getString(R.string.imageok), shadowOf(confirm).getMessage().toString());
		return confirm;
	}

	/** The image picker's answer: a one-colour PNG on the card, as the media provider gives it. */
	private static Dialog pickFile(BlindSetting s, int colour) throws Exception {
		// The DCIM folder exists because openSettings mounted storage first.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/veil.png");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The provider hands out this path for any query, so the screen reads the file just
		// written.
		Media.path = file.getPath();
		// The provider is registered under the media store's authority, so queries on
		// EXTERNAL_CONTENT_URI reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The result is delivered directly, as if the image picker had returned this item.
		shadowOf(s).callOnActivityResult(999, Activity.RESULT_OK, new Intent().setData(uri));
		idle(100);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * A media provider that answers every query with one DATA column: one row holding path when it
	 * is set, no rows when it is null; writes do nothing.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; each test sets it
		 * before registering.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (path != null) c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	// ---- lists, dialogs and taps

	/** Taps a settings row: its dialog, laid out. */
	private static Dialog open(BlindSetting s, int row) {
		// performItemClick acts on the settings row; the idle lets the dialog show and lay out its
		// views.
		shadowOf(s.getListView()).performItemClick(row);
		idle(100);
		return ShadowDialog.getLatestDialog();
	}

	/** The text a settings row shows as its choice. */
	private static String row(BlindSetting s, int position) {
		// A fresh row view is built from the adapter, so it reflects current data without waiting
		// for the list to relayout.
		View v = s.getListAdapter().getView(position, null, s.getListView());
		return ((TextView) v.findViewById(R.id.TextView02)).getText().toString();
	}

	private static ListView list(Dialog d) {
		return d.findViewById(R.id.custom_dialog_list);
	}

	private static String text(ListView list, int position) {
		// getChildAt counts from the first visible row, hence the offset.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	/** A finger's tap at the centre of a list row. */
	private static void tap(ListView list, int position) {
		// A real down and up is dispatched, rather than performItemClick, so the ListView's own
		// checking rules run, including refusing withheld items.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waiting past the tap timeout lets the press register; waiting past the pressed-state
		// duration lets the posted click run.
		idle(ViewConfiguration.getTapTimeout() + 10);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(ViewConfiguration.getPressedStateDuration() + 10);
	}

	private static void press(Dialog d, String label) {
		ArrayList<View> views = new ArrayList<>();
		// findViewsWithText matches contained text without regard to case, so the list is narrowed
		// to Buttons whose text is exactly the label.
		d.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
		views.removeIf(v -> !(v instanceof Button) || !label.equals(((Button) v).getText().toString()));
		// Exactly one matching button is required; the label is the failure message.
		assertEquals(label, 1, views.size());
		views.get(0).performClick();
		idle(10);
	}

	private static void idle(long ms) {
		// idleFor moves the main looper's clock forward and runs everything due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertColour(int expected, Bitmap bmp) {
		// Only the centre pixel is sampled; comparing hex strings makes a failure show both ARGB
		// values.
		int actual = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		assertEquals(Integer.toHexString(expected), Integer.toHexString(actual));
	}
}
