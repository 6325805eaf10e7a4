/*
 * Runs a live camera preview on a SurfaceView and, on a tap, turns the newest preview frame into a
 * saved JPEG. surfaceCreated opens the camera and attaches callbacks. surfaceChanged then reads
 * the "BindCamera-Free-" preferences, applies each setting to the camera, writes back which
 * choices the device supports, starts the preview and sizes the shared buffers. PreviewFrame keeps
 * the latest frame in img, and cameraPicture starts a CameraExe either directly or after
 * autofocus. CameraExe decodes, overlays, rotates, filters and stamps that frame in native and
 * Canvas code, then writes it to external storage and the media store; when decoding fails it
 * falls back to camera.takePicture. cameraStop, cameraStart and surfaceDestroyed release and
 * restore the camera and buffers.
 */
package com.draravex.mk.BlindView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.draravex.mk.BlindCameraFree.R;
import com.draravex.mk.BlindCommon.BlindFunc;
import com.draravex.mk.BlindCommon.BlindInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The preview callback writes img and CameraExe's background work reads it. The pixel, bmp and
 * base buffers are built once per surfaceChanged and reused by every capture, so only one capture
 * may run at a time.
 */
public class BlindFrame extends SurfaceView implements BlindInterface, SurfaceHolder.Callback {
	private static final String TAG = "com.draravex.mk.BlindFrame";
	protected Context context;
	protected Camera camera = null;
	protected BlindOverlay overlay = null;
	private SurfaceHolder Hold;
	private Display display;
	/**
	 * Holds Width*Height ints, for example 921600 for 1280x720. That count fits both bmp (Width x
	 * Height) and base (Height x Width), so one array serves decoding and filtering in either
	 * orientation.
	 */
	private int[] pixel;
	/**
	 * bmp receives the decoded frame in preview orientation. base has the swapped size and
	 * receives bmp rotated by 90 degrees when the picture is portrait.
	 */
	private Bitmap bmp = null, base = null;
	Canvas bmpOffScreen, baseOffScreen;
	/**
	 * Newest raw preview frame. It is null until the first frame arrives and is reset to null
	 * after each saved picture, so cameraPicture waits for a fresh frame.
	 */
	private byte[] img = null;
	Rect src = null, dst = null;
	private Bitmap veilview = null;
	private Paint veilpaint = null;
	private Matrix matrix = null;
	private Paint paint = null;
	private int Width, Height;
	/**
	 * Guards against overlapping captures. cameraPicture sets it, and onPostExecute or
	 * onPictureTaken clears it.
	 */
	private boolean eventTouch = false;
	private String savedFileName = null;
	private boolean savedState = false;
	private ProgressDialog progressDialog;
	private CameraExe cameraTask;
	private Toast cameraToast = null;
	/**
	 * Set from outside through setSystemOrientation. Only the value "portrait" makes ImageMix
	 * rotate the saved picture; it is independent of the display-based setCameraOrientation.
	 */
	private String cameraOrientation = "landscape";
	/**
	 * Index into PreviewFocus read from the "Focus" preference. cameraPicture compares it with
	 * AUTO_FOCUS_ON to decide whether to focus before capturing.
	 */
	private int autoFocusMode = 0;
	private PreviewAutoFocus autofocus;
	private PreviewFrame preview;
	private PreviewError error;

	/**
	 * Width and height pairs. A row index is what the "Size" preference holds, and setPreviewSize
	 * maps each row onto SizeList, which lists its resource strings in the same order.
	 */
	private static final int[][] PreviewSize = {
		{2560,1440}, {1920,1080}, {1280,720},  {960,720},
		{960,640},   {960,540},   {800,480},   {640,480},
		{480,320},   {320,240}
	};
	private static final String[] PreviewColor = {"none", "mono", "sepia"};
	private static final String[] PreviewFlash = {"auto", "on", "off"};
	/**
	 * Indexes 0 and 1 both request "auto", so either stored focus value sets the same camera mode.
	 */
	private static final String[] PreviewFocus = {"auto", "auto", "macro", "caf"};
	private static final String[] PreviewScene = {"auto", "night", "backlight", "sports", "letter", "food"};
	private static final String[] PreviewWhite = {"auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight"};

	/**
	 * Only the length of this pattern is used, 19 characters. onStamp places a text of exactly
	 * that length at the date position and any other text, such as the 11-character "demo-studio",
	 * at the mark position.
	 */
	private static final String DATESTAMP = "yyyy/MM/dd kk:mm:ss";


	public BlindFrame(Context context) {
		super(context);
		CameraInit(context);
	}

	/**
	 * Keeps the overlay that surfaceChanged uses when Mix is on and that CameraExe hides and shows
	 * on every capture, so those paths need this constructor.
	 */
	public BlindFrame(Context context, BlindOverlay lay) {
		super(context);
		CameraInit(context);
		overlay = lay;
	}

	/**
	 * Creates the callback objects once and registers this view as the holder callback, so the
	 * surface lifecycle drives opening and releasing the camera. The progress dialog is built here
	 * and is only shown and hidden per capture.
	 */
	private void CameraInit(Context newContext) {
		context = newContext;
		autofocus = new PreviewAutoFocus();
		error = new PreviewError();
		preview = new PreviewFrame();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		Hold = getHolder();
		Hold.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is the surface type camera preview needs on early Android
		// releases; later releases ignore it.
		Hold.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(BlindFunc.getResourceString(context, R.string.picturesave));

		src = new Rect();
		dst = new Rect();
		matrix = new Matrix();
		paint = new Paint();
	}

	/**
	 * Opens the default back-facing camera only when none is held, so cameraStart can call this
	 * again. If opening fails, it finishes the activity and returns with camera still null.
	 */
	public void surfaceCreated(SurfaceHolder Hold) {
		if (camera == null) {
			try{
				camera = Camera.open();
			}catch (RuntimeException e) {
				((Activity)context).finish();
				Toast(BlindFunc.getResourceString(context, R.string.notRunCamera));
				Log.d(TAG, e.getMessage());
				return;
			}
		}
		if(camera != null){
			camera.setPreviewCallback(preview);
			camera.setErrorCallback(error);
		}
		// Binds the preview to this surface. On IOException the camera is released and cleared
		// before the activity finishes, so it is not left open.
		try {
			camera.setPreviewDisplay(Hold);
		} catch (IOException exception) {
			camera.release();
			camera = null;
			((Activity)context).finish();
			Toast(BlindFunc.getResourceString(context, R.string.notRunCamera));
			Log.d(TAG, exception.getMessage());
		}
	}

	/**
	 * Every parameter is set before startPreview, and the buffers are sized from the preview size
	 * the camera reports afterwards. That size can differ from the one requested, because
	 * setPreviewSize changes nothing when no exact match is supported. The width and height
	 * arguments are not used.
	 */
	public void surfaceChanged(SurfaceHolder Hold, int format, int width, int height) {
		if(camera == null) {
			((Activity)context).finish();
			return;
		}
		SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);

		// The stored size is read but the preview always uses the 1280x720 entry
		int Size = pref.getInt("Size", 0);
		Size = CAMERA_SELECT_SIZE;
		if(Size != CAMERA_SELECT_NONE) setPreviewSize(PreviewSize[Size][0],PreviewSize[Size][1]);
		else setPreviewSize(-1, -1);

		// The stored index goes straight into PreviewColor, so it must lie within that array's
		// three entries. Flash, Scene and White follow the same rule with their own arrays.
		int Color = pref.getInt("Color", 0);
		if(Color != CAMERA_SELECT_NONE) setColorEffect(PreviewColor[Color]);
		else setColorEffect(PreviewColor[0]);

		int Flash = pref.getInt("Flash", 0);
		if(Flash != CAMERA_SELECT_NONE) setFlashMode(PreviewFlash[Flash]);
		else setFlashMode(PreviewFlash[0]);

		// Kept in a field rather than a local, because cameraPicture reads it later.
		autoFocusMode = pref.getInt("Focus", 0);
		if(autoFocusMode != CAMERA_SELECT_NONE) setFocusMode(PreviewFocus[autoFocusMode]);
		else setFocusMode(PreviewFocus[0]);

		int sceneMode = pref.getInt("Scene", 0);
		if(sceneMode != CAMERA_SELECT_NONE) setSceneMode(PreviewScene[sceneMode]);
		else setSceneMode(PreviewScene[0]);

		int white = pref.getInt("White", 0);
		if(white != CAMERA_SELECT_NONE) setWhiteBalance(PreviewWhite[white]);
		else setWhiteBalance(PreviewWhite[0]);

		// The display orientation is fixed before the preview starts.
		setCameraOrientation();
		camera.startPreview();

		// If the camera stays at 640x480, Width is 640 and Height is 480. pixel then gets 307200
		// ints, bmp is 640x480 and base is 480x640.
		Width = camera.getParameters().getPreviewSize().width;
		Height = camera.getParameters().getPreviewSize().height;
		pixel = new int[Width * Height];
		bmp = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		bmpOffScreen = new Canvas(bmp);
		base = Bitmap.createBitmap(Height, Width, Bitmap.Config.ARGB_8888);
		baseOffScreen = new Canvas(base);
		// The overlay bitmap is fetched once per surface change. If it is taller than wide it is
		// turned -90 degrees, so its long side lines up with bmp, whose width exceeds its height
		// for every PreviewSize entry.
		int mix = pref.getInt("Mix", 0);
		if(mix == MIX_ON) {
			veilview = overlay.getCommonBitmap();
			veilpaint = overlay.getCommonPaint();
			if(veilview != null && veilview.getWidth() < veilview.getHeight()) {
				matrix.reset();
				matrix.postRotate(-90);
				veilview = Bitmap.createBitmap(veilview, 0, 0, veilview.getWidth(), veilview.getHeight(), matrix, true);
			}
		}
	}

	/**
	 * Clears the preview callback before stopping, so no frame arrives during release. The bitmaps
	 * and pixel are kept, so cameraStart can tell that the surface still exists.
	 */
	public void cameraStop() {
		if(camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Reopens the camera that cameraStop released when the surface outlived the pause, as when
	 * the screen was turned off, since no surfaceCreated follows then. pixel is set only while a
	 * surface is there.
	 */
	public void cameraStart() {
		if(camera == null && pixel != null) {
			surfaceCreated(Hold);
			// Width and Height are only passed along; surfaceChanged reads the real preview size
			// back from the camera.
			surfaceChanged(Hold, 0, Width, Height);
		}
	}

	/**
	 * Releases the camera, then frees both bitmaps. Setting pixel to null marks that no surface
	 * exists, so cameraStart does nothing until surfaceCreated runs again.
	 */
	public void surfaceDestroyed(SurfaceHolder Hold) {
		if(camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if(bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if(base != null) {
			base.recycle();
			base = null;
		}
		bmpOffScreen = null;
		baseOffScreen = null;
		pixel = null;
		System.gc();
	}

	/**
	 * Pauses frame delivery without releasing the camera, so img stops changing. It and
	 * cameraPreviewStart need camera to be non-null.
	 */
	public void cameraPreviewStop() {
		camera.setPreviewCallback(null);
	}

	public void cameraPreviewStart() {
		camera.setPreviewCallback(preview);
	}

	/**
	 * Only ACTION_DOWN starts a capture. Returning true keeps the rest of the gesture coming to
	 * this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_DOWN) cameraPicture();
		return true;
	}

	/**
	 * Does nothing while a capture runs or before any frame has arrived. In auto-focus mode the
	 * capture starts from PreviewAutoFocus once focusing ends. A RuntimeException from autoFocus,
	 * as on cameras without it, falls back to capturing at once.
	 */
	public void cameraPicture() {
		if(!eventTouch && img != null) {
			eventTouch = true;
			try{
				if(autoFocusMode == AUTO_FOCUS_ON) {
					camera.autoFocus(autofocus);
				}else{
					cameraTask = new CameraExe();
					cameraTask.execute();
				}
			}catch (RuntimeException e) {
				cameraTask = new CameraExe();
				cameraTask.execute();
				Log.d(TAG, "auto focus is not mounted");
			}
		}
	}

	/**
	 * Returns false when external storage is not mounted, when the folder cannot be made, or when
	 * writing throws. The folder is DCIM/<app name> on the volume from getMount_sd, or on primary
	 * external storage when that returns null. mkdir makes only the last folder level, so DCIM
	 * must already exist.
	 */
	private boolean saveSDCard(Bitmap bitmap, String filename)
	{
		OutputStream outStream = null;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		String volume = getMount_sd();
		if(volume == null) volume = Environment.getExternalStorageDirectory().getPath();
		String foldername = volume + "/DCIM/" + BlindFunc.getResourceString(context, R.string.app_name) + "/";
		String fullname;
		try {
			File folder = new File(foldername);
			if (!folder.exists()) {
				if(folder.mkdir()) {
					Log.d(TAG, folder.toString() + " create");
				}else{
					Log.d(TAG, folder.toString() + " not create");
					return false;
				}
			}
			File file = new File(foldername, filename);
			// A picture taken in the same second as an earlier one gets a numbered name, so both
			// are kept.
			for(int n = 2; file.exists(); n++) file = new File(foldername, filename.replace(".jpg", "_" + n + ".jpg"));
			fullname = file.getPath();
			// Overwrites the name CameraExe stored, so the success toast shows the suffixed name
			// actually written.
			savedFileName = file.getName();
			if(file.createNewFile()) {
				// The stored Quality index picks 100, 90, 75 or 50 as the JPEG quality, so it must
				// lie between 0 and 3. CAMERA_SELECT_NONE is replaced by CAMERA_SELECT_QUALITY
				// before the lookup.
				int[] num = {100,90,75,50};
				SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
				int quality = pref.getInt("Quality", 0);
				if(quality == CAMERA_SELECT_NONE) quality = CAMERA_SELECT_QUALITY;
				outStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, num[quality] , outStream);
			}
		} catch (FileNotFoundException fnfe) {
			Log.w(TAG, fnfe);
			return false;
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			return false;
		} finally {
			if(outStream != null) try{ outStream.close(); }catch(Throwable t){}
		}

		// Registers the written file with the media store by its path in DATA, so galleries list
		// it with its name and capture time.
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, savedFileName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, savedFileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, fullname);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		return true;
	}

	// Returns the first mounted storage listed in vold.fstab, or null when none is listed or the
	// file is missing
	private String getMount_sd() {
		// Collects the third field of each dev_mount or fuse_mount line. For example, "dev_mount
		// sdcard /mnt/sdcard auto" yields "/mnt/sdcard". Tabs are turned into spaces first, and
		// repeated mount points are kept only once.
		List<String> arrayList = new ArrayList<String>();
		Scanner scanner = null;
		try{
			File file = new File("/system/etc/vold.fstab");
			scanner = new Scanner(new FileInputStream(file));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if(line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
					String[] parts = line.replaceAll("\t", " ").split(" ");
					String mountPoint = parts[2];
					if (!arrayList.contains(mountPoint)) {
						arrayList.add(mountPoint);
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			Log.d(TAG, "no vold.fstab: no volume listed");
		} finally {
			if (scanner != null) try{ scanner.close(); }catch(Throwable t){}
		}
		// When primary storage is built in and not removable, it is dropped, so the first
		// remaining entry is a separate card. isExternalStorageRemovable exists only from API
		// level 9, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Environment.isExternalStorageRemovable()) {
			arrayList.remove(Environment.getExternalStorageDirectory().getPath());
		}
		for (int i = 0; i < arrayList.size(); i++) {
			if(!isMounted(arrayList.get(i))) {
				// Stepping i back after a removal keeps the loop on the entry that shifted into
				// the freed slot.
				arrayList.remove(i--);
			}
		}
		return arrayList.size() > 0 ? arrayList.get(0) : null;
	}

	/**
	 * Returns true when cand appears anywhere in a line of /proc/mounts, as a plain substring
	 * match. A missing /proc/mounts is rethrown as a RuntimeException.
	 */
	public boolean isMounted(String cand) {
		Scanner scanner = null;
		try{
			File file = new File("/proc/mounts");
			scanner = new Scanner(new FileInputStream(file));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if(line.contains(cand)) return true;
			}
		} catch (FileNotFoundException fnfe) {
			throw new RuntimeException(fnfe);
		} finally {
			if (scanner != null) try{ scanner.close(); }catch(Throwable t){}
		}
		return false;
	}

	/**
	 * Builds a 14-digit 24-hour timestamp from year down to second. Two pictures in the same
	 * second get the same name, which saveSDCard resolves with a numbered suffix.
	 */
	private static String createName(long dateTaken) {
		return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
	}

	/**
	 * Keeps the last toast in cameraToast, so ToastCancel can dismiss it before the next one
	 * shows.
	 */
	private void Toast(String msg) {
		cameraToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		cameraToast.setGravity(Gravity.CENTER, 0, 0);
		cameraToast.show();
	}

	private void ToastCancel() {
		if(cameraToast != null) cameraToast.cancel();
	}

	public void setSystemOrientation(String orientation) {
		cameraOrientation = orientation;
	}

	/**
	 * Display rotation 0 is treated as portrait and turns the preview 90 degrees, and any other
	 * rotation as landscape. setDisplayOrientation exists only from API level 8, hence the version
	 * checks. Needs a held camera.
	 */
	public void setCameraOrientation() {
		Camera.Parameters params = camera.getParameters();
		if(display.getOrientation() == Surface.ROTATION_0) {
			params.set("orientation", "portrait");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) camera.setDisplayOrientation(90);
		}else {
			params.set("orientation", "landscape");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) camera.setDisplayOrientation(0);
		}
		camera.setParameters(params);
	}

	/**
	 * Applies format only if the camera lists it, then logs every supported format. Any exception
	 * is printed and swallowed, leaving the parameters unchanged.
	 */
	protected void setPictureFormat(int format) {
		try {
			Camera.Parameters params = camera.getParameters();
			List<Integer> supported = params.getSupportedPictureFormats();
			if(supported != null) {
				for(int f : supported) {
					if(f == format) {
						params.setPictureFormat(format);
						camera.setParameters(params);
						break;
					}
				}
				for(int f : supported) {
					Log.d(TAG, "Pictureformat : " + f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies only an exact size match. It then marks each supported size found in PreviewSize as
	 * "free" under that row's resource-string key, so a device listing 1280x720 gets row 2's key.
	 * Sizes the device lacks are not written, so earlier values under their keys stay.
	 */
	protected void setPreviewSize(int width, int height) {
		Camera.Parameters params = camera.getParameters();
		List<Size> supported = params.getSupportedPreviewSizes();
		if(supported != null) {
			for(Size p : supported) {
				if(p.width == width && p.height == height) {
					params.setPreviewSize(p.width, p.height);
					camera.setParameters(params);
					Log.d(TAG, "Set PreviewSize : " + String.format("W:(%d), H(%d)", p.width, p.height));
					break;
				}
			}
			int[] SizeList = {R.string.size2560x1440,R.string.size1920x1080,R.string.size1280x720,R.string.size960x720,R.string.size960x640,R.string.size960x540,R.string.size800x480,R.string.size640x480,R.string.size480x320,R.string.size320x240};
			SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			for(Size p : supported) {
				int find = -1;
				String type = "none";
				for(int i = 0; i < PreviewSize.length; i++) {
					int w = PreviewSize[i][0];
					int h = PreviewSize[i][1];
					if(p.width == w && p.height == h) {
						find = i;
						type = "free";
						break;
					}
				}
				if(find != -1) editor.putString(BlindFunc.getResourceString(context, SizeList[find]), type);
				Log.d(TAG, "PreviewSize : " + String.format("W:(%d), H(%d)", p.width, p.height));
			}
			editor.commit();
		}
	}

	/**
	 * Applies antibanding only if the camera lists it, then logs every supported value.
	 */
	protected void setAntibanding(String antibanding) {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedAntibanding();
		if(supported != null) {
			for(String ab : supported) {
				if(ab.equals(antibanding)) {
					params.setAntibanding(antibanding);
					camera.setParameters(params);
					break;
				}
			}
			for(String ab : supported) {
				Log.d(TAG, "Antibanding : " + ab);
			}
		}
	}

	/**
	 * Applies the effect only if supported. It then marks each supported effect found in
	 * PreviewColor as "ok" under the parallel ColorList key, where "none" maps to R.string.color.
	 */
	protected void setColorEffect(String effect) {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedColorEffects();
		if(supported != null) {
			for(String e : supported) {
				if(e.equals(effect)) {
					params.setColorEffect(effect);
					camera.setParameters(params);
					break;
				}
			}
			int[] ColorList = {R.string.color, R.string.mono, R.string.sepia};
			SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			for(String e : supported) {
				int find = -1;
				String type = "none";
				for(int i = 0; i < PreviewColor.length; i++) {
					if(e.equals(PreviewColor[i])) {
						find = i;
						type = "ok";
						break;
					}
				}
				if(find != -1) editor.putString(BlindFunc.getResourceString(context, ColorList[find]), type);
				Log.d(TAG, "ColorEffect : " + e);
			}
			editor.commit();
		}
	}

	/**
	 * Applies the flash mode only if supported. It then marks each supported mode found in
	 * PreviewFlash as "ok" under the parallel FlashList key.
	 */
	protected void setFlashMode(String flash_mode) {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedFlashModes();
		if(supported != null) {
			for(String fm : supported) {
				if(fm.equals(flash_mode)) {
					params.setFlashMode(flash_mode);
					camera.setParameters(params);
					break;
				}
			}
			int[] FlashList = {R.string.flash_auto, R.string.flash_on, R.string.flash_off};
			SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			for(String fm : supported) {
				int find = -1;
				String type = "none";
				for(int i = 0; i < PreviewFlash.length; i++) {
					if(fm.equals(PreviewFlash[i])) {
						find = i;
						type = "ok";
						break;
					}
				}
				if(find != -1) editor.putString(BlindFunc.getResourceString(context, FlashList[find]), type);
				Log.d(TAG, "FlashMode : " + fm);
			}
			editor.commit();
		}
	}

	protected void setFocusMode(String focus_mode) {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedFocusModes();
		if(supported != null) {
			for(String fm : supported) {
				Log.d(TAG, "FocusMode : " + fm);
			}
			// The focus mode is applied only when the camera lists it, and every focus entry is
			// then marked "ok".
			if(supported.contains(focus_mode)) {
				params.setFocusMode(focus_mode);
				camera.setParameters(params);
			}
			// FocusList runs parallel to PreviewFocus, and all four keys are written as "ok"
			// without checking which modes the device lists.
			int[] FocusList = {R.string.focus_auto, R.string.focus_none, R.string.focus_macro, R.string.focus_caf};
			SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			for(int i = 0; i < PreviewFocus.length; i++) {
				editor.putString(BlindFunc.getResourceString(context, FocusList[i]), "ok");
			}
			editor.commit();
		}
	}

	/**
	 * Each listed mode is checked against both scene_mode and mode, so the first listed match
	 * wins. For example, with "auto" requested and a list of normal, night, the camera gets
	 * "normal". In the preference pass, "normal" counts as row 0, the auto entry.
	 */
	protected void setSceneMode(String scene_mode) {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedSceneModes();
		if(supported != null) {
			// Some devices name the automatic scene mode "normal"
			String mode = scene_mode.equals("auto")? "normal" : scene_mode;
			for(String sm : supported) {
				if(sm.equals(scene_mode)) {
					params.setSceneMode(scene_mode);
					camera.setParameters(params);
					Log.d(TAG, "SceneMode Setting : " + scene_mode);
					break;
				}else if(sm.equals(mode)) {
					params.setSceneMode(mode);
					camera.setParameters(params);
					Log.d(TAG, "SceneMode Setting : " + mode);
					break;
				}
			}
			int[] SceneList = {R.string.scene_normal, R.string.scene_night, R.string.scene_backlight, R.string.scene_sports, R.string.scene_letter, R.string.scene_food};
			SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			for(String sm : supported) {
				int find = -1;
				String type = "none";
				for(int i = 0; i < PreviewScene.length; i++) {
					if(sm.equals(PreviewScene[i])) {
						find = i;
						type = "ok";
						break;
					}else if(i == 0 && sm.equals("normal")) {
						find = i;
						type = "ok";
						break;
					}
				}
				if(find != -1) editor.putString(BlindFunc.getResourceString(context, SceneList[find]), type);
				Log.d(TAG, "SceneMode : "+ sm);
			}
			editor.commit();
		}
	}

	/**
	 * Applies the white balance only if supported. It then marks each supported value found in
	 * PreviewWhite as "ok" under the parallel WhiteList key.
	 */
	protected void setWhiteBalance(String white_balance) {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedWhiteBalance();
		if(supported != null) {
			for(String wb : supported) {
				if(wb.equals(white_balance)) {
					params.setWhiteBalance(white_balance);
					camera.setParameters(params);
					break;
				}
			}
			int[] WhiteList = {R.string.white_auto, R.string.white_incandescent, R.string.white_fluorescent, R.string.white_daylight, R.string.white_cloudy};
			SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			for(String wb : supported) {
				int find = -1;
				String type = "none";
				for(int i = 0; i < PreviewWhite.length; i++) {
					if(wb.equals(PreviewWhite[i])) {
						find = i;
						type = "ok";
						break;
					}
				}
				if(find != -1) editor.putString(BlindFunc.getResourceString(context, WhiteList[find]), type);
				Log.d(TAG, "WhiteBalance : " + wb);
			}
			editor.commit();
		}
	}

	/**
	 * Fills rgb from the raw frame through native code. It returns false only when that call
	 * throws NullPointerException, and CameraExe takes false as the cue to use takePicture; other
	 * exceptions propagate.
	 */
	private boolean decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
		boolean result = true;
		try {
			Yuv420toBitmap(rgb, yuv420sp, width, height);
		} catch (NullPointerException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Expects bmp as its argument, since the overlay is drawn through bmpOffScreen, scaled to fill
	 * the whole frame. For portrait, the frame is rotated 90 degrees about (h/2, h/2) into base.
	 * With 1280x720 the center is 360, (0,0) lands at (720,0) and (1280,720) at (0,1280), which
	 * exactly fills 720x1280 base.
	 */
	private Bitmap ImageMix(Bitmap canvas) {
		SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
		int mix = pref.getInt("Mix", 0);
		int Convert = pref.getInt("Convert", 0);
		Canvas offScreen = bmpOffScreen;
		if(mix == MIX_ON && veilview != null) {
			src.set(0, 0, veilview.getWidth(), veilview.getHeight());
			dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
			bmpOffScreen.drawBitmap(veilview, src, dst, veilpaint);
		}
		if(cameraOrientation.equals("portrait")) {
			float center = canvas.getHeight() >> 1;
			matrix.reset();
			matrix.postRotate(90, center, center);
			paint.reset();
			baseOffScreen.drawBitmap(canvas, matrix, paint);
			canvas = base;
			offScreen = baseOffScreen;
		}
		// Filters the returned bitmap and then stamps the text through offScreen, which draws into
		// that same bitmap.
		imageCnv(canvas, Convert);
		onStamp(offScreen,"demo-studio",255,0,0);
		return canvas;
	}

	/**
	 * The text baseline sits locate_w pixels left of the right edge and locate_h pixels above the
	 * bottom. For Size row 0 with the mark text, that gives x = width - 240 and y = height - 16.
	 */
	private void onStamp(Canvas offScreen, String logo, int r, int g, int b) {
		float TextSize[] = {32, 24, 24, 12};
		int Locatedate[][] = {{330, 16},{240, 16},{240, 16},{126, 8}};
		int Locatemark[][] = {{240, 16},{180, 16},{180, 16},{90, 8}};

		// Size picks a row in TextSize, Locatedate and Locatemark, so the stored value has to be a
		// valid row index for these tables. A value of -1, or a row past these four, falls back to
		// row 2, the size surfaceChanged always asks for.
		int Size = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE).getInt("Size", 0);
		if(Size == CAMERA_SELECT_NONE || Size >= TextSize.length) Size = CAMERA_SELECT_SIZE;
		int locate_w = Locatemark[Size][0];
		int locate_h = Locatemark[Size][1];
		if(logo.length() == DATESTAMP.length()) {
			locate_w = Locatedate[Size][0];
			locate_h = Locatedate[Size][1];
		}
		paint.reset();
		paint.setAntiAlias(true);
		paint.setARGB(255, r, g, b);
		paint.setTextSize(TextSize[Size]);
		offScreen.drawText(logo, offScreen.getWidth() - locate_w, offScreen.getHeight() - locate_h, paint);
	}

	/**
	 * Copies the bitmap into the shared pixel array, lets the chosen native filter change it, then
	 * writes it back. Convert 0, or a value matching no case, returns the pixels unchanged. w*h
	 * equals pixel's length for both bmp and base.
	 */
	private void imageCnv(Bitmap canvas, int Convert) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		canvas.getPixels(pixel, 0, w, 0, 0, w, h);
		switch(Convert) {
		case 0: break; 
		case MONO: mono(pixel, w, h); break;
		case SEPIA: sepia(pixel, w, h); break;
		case NEGATIVE: negative(pixel, w, h); break;
		case TWOCOLOR: twocolor(pixel, w, h); break;
		case TWOGRADATION: gradation(pixel, w, h); break;
		case REDWORLD: variety(pixel, w, h, 0); break;
		case GREENWORLD: variety(pixel, w, h, 1); break;
		case BLUEWORLD: variety(pixel, w, h, 2); break;
		case REDONLY: variety(pixel, w, h, 3); break;
		case GREENONLY: variety(pixel, w, h, 4); break;
		case BLUEONLY: variety(pixel, w, h, 5); break;
		case CHANNEL1: channel(pixel, w, h, 0); break;
		case CHANNEL2: channel(pixel, w, h, 1); break;
		case POSTER: poster(pixel, w, h); break;
		case MOSAIC_SMALL: mosaic(pixel, w, h, 5); break;
		case MOSAIC_MEDIUM: mosaic(pixel, w, h, 10); break;
		case MOSAIC_LARGE: mosaic(pixel, w, h, 20); break;
		case BLOCK: block(pixel, w, h, 1, 40, 20); break;
		case BLUR: blur(pixel, w, h, 20); break;
		case EDGE: edge(pixel, w, h, 0); break;
		case EMBOSS: edge(pixel, w, h, 128); break;
		}
		canvas.setPixels(pixel, 0, w, 0, 0, w, h);
	}

	/**
	 * These native routines work on ARGB ints of width*height entries, and imageCnv reads the
	 * result back from the same array.
	 */
	public static native void Yuv420toBitmap(int pixels[], byte[] yuv, int width, int height);
	public static native void block(int pixels[], int width, int height, int block_mode, int block_size, int skip1);
	public static native void blur(int pixels[], int width, int height, int radius);
	public static native void channel(int pixels[], int width, int height, int channels);
	public static native void edge(int pixels[], int width, int height, int threshold);
	public static native void gradation(int pixels[], int width, int height);
	public static native void mono(int pixels[], int width, int height);
	public static native void mosaic(int pixels[], int width, int height, int mosaic_size);
	public static native void negative(int pixels[], int width, int height);
	public static native void poster(int pixels[], int width, int height);
	public static native void sepia(int pixels[], int width, int height);
	public static native void twocolor(int pixels[], int width, int height);
	public static native void variety(int pixels[], int width, int height, int v_head);

	static {
		// Loads the imgcnv library when the class initializes, before any native method above can
		// run.
		System.loadLibrary("imgcnv");
	}

	/**
	 * One instance is created per capture, because an AsyncTask runs only once. It also serves as
	 * the picture callback for the takePicture fallback.
	 */
	public class CameraExe extends AsyncTask<Void, Void, String> implements Camera.PictureCallback {

		/**
		 * Runs on the UI thread before the background work. Clearing the preview callback stops
		 * img from being replaced while it is decoded, and the overlay is hidden while the spinner
		 * shows.
		 */
		protected void onPreExecute() {
			camera.setPreviewCallback(null);
			overlay.setTakePicture(false);
			overlay.invalidate();
			progressDialog.show();
		}

		/**
		 * Runs off the UI thread, using the shared pixel, bmp and img together with the Width and
		 * Height set by surfaceChanged.
		 */
		protected String doInBackground(Void...params) {
			boolean decoded = decodeYUV420SP(pixel, img, Width, Height);
			if(decoded) {
				bmp.setPixels(pixel, 0, Width, 0, 0, Width, Height);
				Bitmap image = ImageMix(bmp);
				savedFileName = createName(System.currentTimeMillis()) + ".jpg";
				if(saveSDCard(image, savedFileName)) {
					savedState = true;
				}else{
					savedState = false;
				}
				// Cleared so the next tap waits for a new preview frame instead of saving this one
				// again.
				img = null;
			}else{
				// Falls back to a full capture, which finishes in onPictureTaken.
				camera.takePicture(null, null, this);
				// onPictureTaken finishes this path, so onPostExecute leaves it alone.
				return null;
			}
			return "success";
		}

		/**
		 * A null result means the takePicture path, which onPictureTaken finishes. Otherwise this
		 * resumes preview frames, restores the overlay, reports the outcome and re-enables taps.
		 */
		protected void onPostExecute(String result) {
			if(result == null) return;
			camera.setPreviewCallback(preview);
			progressDialog.hide();
			overlay.setTakePicture(true);
			overlay.invalidate();
			ToastCancel();
			if(savedState) {
				Toast(BlindFunc.getResourceString(context, R.string.onSave) + savedFileName);
			}else{
				Toast(BlindFunc.getResourceString(context, R.string.notSave));
			}
			eventTouch = false;
			cameraTask = null;
			System.gc();
		}

		/**
		 * Decodes the captured JPEG and stores a copy through insertImage. It restarts the
		 * preview, because preview stops after takePicture, and then clears the same state
		 * onPostExecute clears. The toast names a fixed folder string.
		 */
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
			MediaStore.Images.Media.insertImage(context.getContentResolver(), picture, null, null);
			picture.recycle();
			camera.setPreviewCallback(preview);
			camera.startPreview();
			progressDialog.hide();
			overlay.setTakePicture(true);
			overlay.invalidate();
			ToastCancel();
			Toast(BlindFunc.getResourceString(context, R.string.picture) + "\n /sdcard/DCIM/Camera/ ");
			eventTouch = false;
			cameraTask = null;
			System.gc();
		}
	}

	/**
	 * Keeps only a reference to the newest frame, so each frame replaces the one before.
	 */
	private class PreviewFrame implements Camera.PreviewCallback {
		public synchronized void onPreviewFrame(byte[] data, Camera camera) {
			try{
				img = data;
			}catch (Exception e) {
				Log.d(TAG, "--- PreviewCallback Error ---" + e);
			}
		}
	}

	/**
	 * Camera errors are accepted and ignored.
	 */
	private class PreviewError implements Camera.ErrorCallback {
		public void onError(int error, Camera camera) {
		}
	}

	/**
	 * Starts the capture once focusing ends, whether or not focus succeeded.
	 */
	private class PreviewAutoFocus implements Camera.AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			camera.autoFocus(null);
			cameraTask = new CameraExe();
			cameraTask.execute();
		}
	}
}
