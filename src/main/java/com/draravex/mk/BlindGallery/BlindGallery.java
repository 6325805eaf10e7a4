/*
 * Shows a full-screen picker of images and stores the chosen one in the shared preferences.
 * onCreate builds the Gallery and its adapter, shows a spinner that cannot be cancelled, and
 * starts a worker thread. Depending on the VEILFOLDER preference, the worker fills the adapter
 * from JPG files found on external storage or from the bundled drawables. When the worker
 * finishes, it posts a message to LoadGalleryHandler, which runs on the UI thread to dismiss the
 * spinner, refresh the adapter and preview item 0. Selecting an item updates the preview and
 * GalleryPosition. Clicking an item or the button asks for confirmation, and Yes writes the path
 * or the index for that position.
 */
package com.draravex.mk.BlindGallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.draravex.mk.BlindCameraFree.R;
import com.draravex.mk.BlindCommon.BlindFunc;
import com.draravex.mk.BlindCommon.BlindInterface;
import com.draravex.mk.BlindSetting.BlindSetting;

import java.io.IOException;
import java.util.List;

public class BlindGallery extends Activity implements OnClickListener , BlindInterface{

    private static final String LOGTAG = "Gallery" ;

	private ImageView selectView ;
    private Gallery imageGallery ;
    /**
     * Filled only by the storage scan. onYes indexes it with GalleryPosition, so its order must
     * match the order in which bitmaps were added to the adapter.
     */
    private List<String> imageFileList ;
    private List<Integer> imageIDList ;

    private ProgressDialog progressDialog; 
    private LoadGalleryHandler loadGalleryHandler ;
    private Thread loadGalleryThread ;
    private ImageAdapter imageAdapter ;
    /**
     * Index of the item last reported by onItemSelected. It starts at 0, and onYes either uses it
     * as an index into imageFileList or stores it as the SAMPLE value.
     */
    private int GalleryPosition ;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Windowの設定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) ;
        
        setContentView(R.layout.select);

		selectView = (ImageView)findViewById( R.id.imageView1 );	
		
		// ギャラリーを生成
		imageGallery = (Gallery)findViewById( R.id.gallery1 );
		imageAdapter = new ImageAdapter( this );
		imageGallery.setAdapter(imageAdapter);  

		// リスナ登録
		imageGallery.setOnItemClickListener( new onImageClick() );
		imageGallery.setOnItemSelectedListener( new onImageSelect() );
		
		Button close = (Button)this.findViewById( R.id.button1 ) ;
		close.setOnClickListener( this ) ;     
		
	    progressDialog = new ProgressDialog(this); 
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
	    progressDialog.setMessage( BlindFunc.getResourceString(this, R.string.loading) ) ;
	    // The user cannot cancel it and must wait for the scan; only the handler or onDestroy
	    // dismisses it.
	    progressDialog.setCancelable(false) ;
	    progressDialog.show();
	    
	    // Created on the UI thread, so the messages the worker sends are handled on that thread.
	    loadGalleryHandler = new LoadGalleryHandler(); 
	    loadGalleryThread = new Thread( new LoadGallery() ) ;
	    loadGalleryThread.start() ;	    
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy() ;
		
	    // Setting imageAdapter to null below makes a late handler message return early, and
	    // setting loadGalleryHandler to null stops LoadGallery from posting a message at all.
	    imageAdapter.imageRecycle() ;
		imageAdapter = null ;
	    progressDialog.dismiss() ;
	    progressDialog = null ;
	    loadGalleryHandler = null ;
	    loadGalleryThread = null ;
		
		System.gc();
		
	}
    
    private void makeGallery(){
        // VEILFOLDER, true by default, selects the source: JPG files on storage when true, bundled
        // drawables when false.
        SharedPreferences pref = getSharedPreferences( BlindInterface.CAMERA, MODE_PRIVATE) ;

    	if( pref.getBoolean( BlindInterface.VEILFOLDER, true) ) {
    		loadImageFromStorage( imageAdapter ) ; 	
    	} else {
    		loadImageFromApplication( imageAdapter ) ; 	
    	}
    	
    }
    
    private void returnSetting() {
    	Intent masterSetting = new Intent( this, BlindSetting.class) ;
		startActivity( masterSetting ) ; 
    }
    
	//-----------------------------------------------------------------
    // imageView Part
    //-----------------------------------------------------------------
	// ギャラリー：画像更新スレッド
    private class LoadGallery implements Runnable {
    	public void run() {
    		// Runs on the worker thread, so all decoding happens off the UI thread.
    		makeGallery() ;
    		// Runs only after all images are decoded, so the dialog stays up for the whole scan.
    		// The handler is gone when the screen was closed during the scan.
    		Handler handler = loadGalleryHandler ;
    		// Reading the field once into a local means the null check and the send act on the
    		// same object, even if the UI thread clears the field in between.
    		if( handler != null ) handler.sendMessage( new Message()) ;
    	}
    }  
    
    // ギャラリー：画像更新ハンドラ
    public class LoadGalleryHandler extends Handler {
     	public void handleMessage(Message msg) {
    	
        	// Touches the UI here, never in the worker thread, unless the screen is already closed.
        	if( imageAdapter == null ) return ;
        	progressDialog.dismiss() ;
        	// After this the field is null, so LoadGallery cannot send another message through it.
        	loadGalleryHandler = null ;        	

    		imageAdapter.notifyDataSetChanged();
    		// Previews the first item, matching the gallery's starting position before any
    		// selection arrives.
    		Bitmap bmp = (Bitmap) imageAdapter.getItem( 0 ) ;
    		selectView.setImageBitmap( bmp ) ;
    	}  
    	
    }
    	    
    // ギャラリーアイテムクリック
    private class onImageClick implements AdapterView.OnItemClickListener {    	

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	onImageSetDialog() ;
        }
    }

    // ギャラリーアイテム選択
    private class onImageSelect implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        
        	// Recorded so that the confirmation dialog, opened by an item click or by the button,
        	// saves the image at this position.
        	GalleryPosition = position ;

        	Bitmap bmp = (Bitmap) imageAdapter.getItem( position ) ;
        	
        	selectView.setImageBitmap( bmp ) ;  
       }
        
        public void onNothingSelected(AdapterView<?> parent) {}
    }
       
    public void onClick(View v) {
    	// The button confirms the currently selected item, the same as clicking that item in the
    	// gallery.
    	onImageSetDialog() ;
    }
   
    //-----------------------------------------------------------------------
    // ダイアログ設定
    // 
    private void onImageSetDialog() {
        
    	AlertDialog.Builder confirm = new AlertDialog.Builder(this);     
    	confirm.setTitle( BlindFunc.getResourceString(this, R.string.imageselect) ) ;
    	confirm.setMessage( BlindFunc.getResourceString(this, R.string.imageok)  ); 
		confirm.setPositiveButton( BlindFunc.getResourceString(this, R.string.yes), new onYes() );
		confirm.setNegativeButton( BlindFunc.getResourceString(this, R.string.no), new onNo() );
		confirm.show();
    }
    
    private class onYes implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
  			SharedPreferences pref = getSharedPreferences( BlindInterface.CAMERA, MODE_PRIVATE) ;

  			SharedPreferences.Editor editor = pref.edit();
			// Uses the same VEILFOLDER choice as makeGallery. A storage pick stores the file path
			// under SDCARD, a bundled pick stores the index under SAMPLE, and IMAGEFOLDER records
			// which of the two applies. For example, choosing position 3 among the bundled images
			// stores SAMPLE=3, which is the fourth entry in FileFunc's drawable table.
			if( pref.getBoolean( BlindInterface.VEILFOLDER, true) ) {
				editor.putString( BlindInterface.SDCARD , imageFileList.get( GalleryPosition ) ) ;
				editor.putBoolean( BlindInterface.IMAGEFOLDER , true ) ;				
			} else {
				editor.putInt( BlindInterface.SAMPLE , GalleryPosition ) ;
				editor.putBoolean( BlindInterface.IMAGEFOLDER , false ) ;
			}
			// commit writes the edits to storage before it returns.
			editor.commit() ;
		}
	}	
		
    private class onNo implements DialogInterface.OnClickListener {
		/**
		 * No leaves the preferences unchanged; the dialog just closes.
		 */
		public void onClick(DialogInterface dialog, int which) {
		}
	}	    

	private class onError implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Acknowledging a read error leaves the picker: it opens the settings screen and
			// finishes this one.
			returnSetting() ;  
			finish() ;
		}
	}	
	
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
    			
		// The method returns true for every key after passing the key to the base handler. Back
		// opens BlindSetting before finishing, instead of only closing this screen.
		super.onKeyDown(keyCode, event) ;
		
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			returnSetting() ;
			finish();				
		}
  		return true;
    }  
    
    // 画像読み込み
    private void loadImageFromStorage( ImageAdapter imageAdapter ) {
    	
		try {			
			// Throws IOException when external storage is not mounted, and the catch below turns
			// that into the error dialog.
			imageFileList = FileFunc.getImageFileList( this ) ;

			int fileCount = imageFileList.size() ;
			if( fileCount > 0 ) {
				// Decodes the files in list order, so adapter positions match imageFileList
				// indexes, which onYes relies on.
				for( String file: imageFileList ) {
					Bitmap bmp = FileFunc.loadBitmapFile(file); 
					imageAdapter.addBitmap( bmp );
				}				
			} else {
				// Runs on the loader thread; Toast hands it to the UI thread.
				Toast( BlindFunc.getResourceString(this, R.string.notExistFile) ) ;
			}				
		} catch (IOException e ) {
			Log.e( LOGTAG , e.getMessage() );
			// Raised when storage is not mounted; errorDialog hands it to the UI thread.
			errorDialog();
		}	
    }
    
    private void loadImageFromApplication( ImageAdapter imageAdapter ) {

		try {			
			// Always returns the eight entries of FileFunc's fixed drawable table, so this branch
			// never shows the empty-list toast.
			imageIDList = FileFunc.getImageResourceList( this ) ;
			int fileCount = imageIDList.size() ;
			if( fileCount > 0 ) {
				for( int resId: imageIDList ) {
					Bitmap bmp = FileFunc.loadBitmapResource(this, resId) ; 
					imageAdapter.addBitmap( bmp );
				}				
			} else {
				Toast( BlindFunc.getResourceString(this, R.string.notExistFile) ) ;
			}
		
		} catch (IOException e ) {
			Log.e( LOGTAG , e.getMessage() );
			errorDialog();
		}	
   	
    }
    
	// Called from the loader thread: the dialog is built on the UI thread.
	private void errorDialog() {
		runOnUiThread( new Runnable() { public void run() {
    	AlertDialog.Builder error = new AlertDialog.Builder(BlindGallery.this);
    	error.setTitle( BlindFunc.getResourceString(BlindGallery.this, R.string.error) ) ;
    	error.setMessage( BlindFunc.getResourceString(BlindGallery.this, R.string.notReadFile) ) ; 
		error.setPositiveButton( BlindFunc.getResourceString(BlindGallery.this, R.string.ok), new onError() );
		error.show();
		} } ) ;
    }	
    
    // Called from the loader thread: the toast is made on the UI thread.
    private void Toast( final String str ) {
		runOnUiThread( new Runnable() { public void run() {
		Toast toast = Toast.makeText(BlindGallery.this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		} } ) ;
    }
}
