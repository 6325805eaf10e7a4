/*
 * Shows a stored veil image stretched over the whole view, with a saved transparency. The
 * constructor reads preferences once and picks the image source: a file path or an entry in the
 * bundled image resource list. It shrinks a file image according to its size and turns the image
 * to match the display's orientation. onDraw paints either that image or, after
 * setTakePicture(false), solid black. overlayRecycle releases the bitmap and the drawing objects.
 */
package com.draravex.mk.BlindView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.draravex.mk.BlindCommon.BlindInterface;
import com.draravex.mk.BlindGallery.FileFunc;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BlindOverlay extends View implements BlindInterface
{
	private static final String TAG = "overlay";
	private Context context;
	private Bitmap veilview  = null;
	private Paint paint = new Paint();

	Rect src = new Rect();
	Rect dst = new Rect();
	Matrix matrix = new Matrix();
	Paint color = new Paint();

	private Display display;

	private boolean overlayPicture = true;

	private long FileSize;
	
	public BlindOverlay(Context context)
	{
		super(context);
		setFocusable(true);

		this.context = context;		

		/* 디스플레이 회전 상태 정보 가져오기 위해서 */
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		veilview = null;
		veilImageLoad();
	}
	

	
	// 현할레의 투명한 정도를 수정할 수 있다.
	//alpha : 0(투명하게) 255(안투명하게)
	// MODE_PRIVATE : 자기 자신의 프로그램에서만 접근
	private void veilImageLoad()
	{

		SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
		// 저장된 Alpha 값 호출
		int alpha = pref.getInt("Alpha", 255);
		// Only the alpha comes from the preferences, and it defaults to 255, fully opaque. The
		// colour is white, so the paint changes only the image's transparency when drawn.
		paint.setARGB(alpha, 255, 255, 255);

		// 저장된 ImageFolder 설정 호출
		if(pref.getBoolean("ImageFolder", true)) //폴더
		{
			
			String path = pref.getString("SDCard", "NULL");
			FileSize = getFileSize(path);
		      Log.d(TAG, "FileSize : " + FileSize);
			BitmapFactory.Options Opt = new BitmapFactory.Options();
			   // 파일 크기 500KB마다 축소 비율을 1씩 키운다.
			   Opt.inSampleSize = (int)FileSize / (1000 * 500); 
			   veilview = BitmapFactory. decodeFile(path,Opt);
				   
		}
		else	// 리소스
		{
			try
			{
				List<Integer> veilTbl = FileFunc.getImageResourceList(context);
				// The stored Sample value is an index into the resource list and defaults to the
				// first entry.
				int id = pref.getInt("Sample", 0);
			
				veilview = BitmapFactory.decodeResource(context.getResources(), veilTbl.get(id));
			}
			catch (IOException e)
			{
				Log.d(TAG, "could not read resource file");
			}
		}

		// If decoding failed there is nothing to rotate, and onDraw then draws nothing in picture
		// mode.
		if(veilview == null)
		{
			return;
		}

		// ROTATION_0 counts as portrait, so a wider-than-tall image is turned 90 degrees. In other
		// rotations a taller-than-wide image is turned back by -90.
		if(display.getOrientation() == Surface.ROTATION_0)	// 세로일때 이미지 90도 정도 틀어준다.
		{
			if(veilview.getWidth() > veilview.getHeight())
			{
				matrix.postRotate(90); 
				veilview = Bitmap. createBitmap(veilview, 0, 0, veilview.getWidth(), veilview.getHeight(), matrix, true); 
			}
		}
		else	// 가로일때 세로 이미지를 -90도 틀어준다.
		{
			if(veilview.getWidth() < veilview.getHeight())
			{
				matrix.postRotate(-90); 
				veilview = Bitmap. createBitmap(veilview, 0, 0, veilview.getWidth(), veilview.getHeight(), matrix, true); 
			}
		}
	}
	// 사용자 지정 이미지의 파일 크기 측정
	private long getFileSize(String filename) { 
		File file = new File(filename);
		
		return file.length();	// 사용자 지정한 이미지의 파일용량 구한다. 
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		if(overlayPicture)
		{
			if(veilview != null)
			{
				// The whole bitmap maps onto the whole view, so the image is stretched to the
				// view's size regardless of its aspect ratio.
				src.set(0, 0, veilview.getWidth(), veilview.getHeight());
				dst.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(veilview, src, dst, paint);
			}
		}
		else
		{
			// In non-picture mode the canvas is filled with opaque black instead of the image.
			color.setARGB(255, 0, 0, 0);
			canvas.drawPaint(color);
		}

		super.onDraw(canvas);
	}

	public Bitmap getCommonBitmap()
	{
		return this.veilview;
	}

	public Paint getCommonPaint()
	{
		return this.paint;
	}

	public void setTakePicture(boolean takePicture)
	{
		overlayPicture = takePicture;
	}

	/**
	 * Recycling frees the bitmap's pixel memory. The view holds no image afterwards.
	 */
	public void overlayRecycle()
	{
		if(veilview != null)
		{
			veilview.recycle();
		}
		veilview = null;
		paint = null;

		src = null;
		dst = null;
		matrix = null;
		color = null;
	}
}
