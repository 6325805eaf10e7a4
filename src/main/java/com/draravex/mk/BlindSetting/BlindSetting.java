/*
 * Builds a settings screen as a list of section titles and option rows, each option row showing a
 * label and its current value read from the "BindCamera-Free-" preferences. onCreate fills the
 * static option lists and ListItem rows, ListAdapter draws title rows and option rows with
 * different layouts, and onListItemClick passes a tapped row's preference key and the adapter to a
 * BlindDialog method. A picked gallery image comes back through onActivityResult, is turned into a
 * file path and is handed to BlindDialog. The back key starts BlindCameraFree and finishes this
 * screen, and onDestroy drops every static reference.
 */
package com.draravex.mk.BlindSetting;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.mk.BlindCameraFree.BlindCameraFree;
import com.draravex.mk.BlindCameraFree.R;
import com.draravex.mk.BlindCommon.BlindFunc;
import com.draravex.mk.BlindCommon.BlindInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The unqualified constants used below (the ID_ values, CAMERA_SELECT_NONE, REQUEST_PICK_IMAGE)
 * come from BlindInterface.
 */
public class BlindSetting extends ListActivity implements BlindInterface {
	
	/**
	 * Row items are static and are set in onCreate and cleared in onDestroy; the items ending in
	 * Title are non-selectable section headers.
	 */
	private static ListItem VeilTitle = null;
	private static ListItem Image = null;
	private static ListItem Alpha = null;
	private static ListItem Mix = null;
	
	private static ListItem CameraTitle = null;
	private static ListItem PreviewSize = null;
	private static ListItem ColorEffect = null;
	private static ListItem FlashMode = null;
	private static ListItem FocusMode = null;
	private static ListItem SceneMode = null;
	private static ListItem WhiteBalance = null;
	private static ListItem Orientation = null;

	private static ListItem SaveTitle = null;
	private static ListItem Convert = null;
	private static ListItem Quality = null;
	private static ListItem DateStamp = null;
	/**
	 * Option strings for each row; a row's stored preference int is an index into its list, so the
	 * order of the add calls must not change without changing stored values.
	 */
	private static List<String> ImageList = null;
	private static List<String> MixList = null;
	private static List<String> SizeList = null;
	private static List<String> ColorList = null;
	private static List<String> FlashList = null;
	private static List<String> FocusList = null;
	private static List<String> SceneList = null;
	private static List<String> WhiteList = null;
	private static List<String> OrientationList = null;
	private static List<String> ConvertList = null;
	private static List<String> QualityList = null;
	private static List<String> StampList = null;
	
	/**
	 * Created in onCreate and passed to the BlindDialog calls in onListItemClick and
	 * onActivityResult.
	 */
	private ListAdapter adapter = null;
	
	/**
	 * Holds the last image picked with REQUEST_PICK_IMAGE.
	 */
	private static Uri photoUri = null;
	
	/**
	 * リスト画面の生成
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) ;
        setContentView(R.layout.listview);
        
		// 設定読み込み
		SharedPreferences pref = getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
		
		//--------
		VeilTitle = new ListItem(BlindFunc.getResourceString(this, R.string.gallery), "", false);
	    
	    //--------
		ImageList = new ArrayList<String>();
		// Sample labels are built from the localized sample string plus a fixed suffix.
		String sample = BlindFunc.getResourceString(this, R.string.sample);
		for (int i=0; i < 8; i++) {
			// For i=0 this gives sample + " -No001-", and for i=7 it gives sample + " -No008-".
			ImageList.add(sample + " -No00" + (i+1) + "-");
		}
		String selectImage = "";
	    // When ImageFolder is true, which is also the default, the row shows the stored SDCard
	    // string, or "NULL" if none is stored. Otherwise the stored Sample int indexes the eight
	    // sample labels; for example, 2 shows the third one.
	    if (pref.getBoolean("ImageFolder", true)) {
	    	selectImage = pref.getString("SDCard", "NULL");
		}
		else {
			int id = pref.getInt("Sample", 0);
			selectImage = ImageList.get(id);
		}
		Image = new ListItem(BlindFunc.getResourceString(this, R.string.imageselect), selectImage, true);
		Image.setList(ImageList);
		
		//--------
		Alpha = new ListItem(BlindFunc.getResourceString(this, R.string.transparent), IntToMsg(pref.getInt("Alpha", 0)), true);

		//--------
		MixList = new ArrayList<String>();
		MixList.add(BlindFunc.getResourceString(this, R.string.composite_on));
		MixList.add(BlindFunc.getResourceString(this, R.string.composite_off));
		
		// Mix stores an index into MixList, so a missing key gives 0, the first entry.
		Mix = new ListItem(BlindFunc.getResourceString(this, R.string.composite), MixList.get(pref.getInt("Mix", 0)), true);
		Mix.setList(MixList);
		
		//--------
		CameraTitle = new ListItem(BlindFunc.getResourceString(this, R.string.camera), "", false);

        //--------
        int[] PrevSizeList = { R.string.size2560x1440, R.string.size1920x1080, R.string.size1280x720,
        		R.string.size960x720, R.string.size960x640, R.string.size960x540,
        		R.string.size800x480, R.string.size640x480, 
        		R.string.size480x320, R.string.size320x240 };
        // Only preview sizes whose label was stored in preferences with the value "ok" are
        // offered, kept in PrevSizeList order. For example, if only the 1280x720 and 640x480
        // labels are marked, SizeList has two entries and a stored Size of 1 shows the 640x480
        // label.
        SizeList = new ArrayList<String>();
        for (int i=0; i < PrevSizeList.length; i++) {
        	String size = BlindFunc.getResourceString(this, PrevSizeList[i]);
        	String check = pref.getString(size, "");
        	if (check.equals("ok")) {
        		SizeList.add(size);
        	}
        }
        // The stored Size index refers to the filtered SizeList, not to PrevSizeList.
        PreviewSize = new ListItem(BlindFunc.getResourceString(this, R.string.preview), getSetting(this, "Size", SizeList), true);
        PreviewSize.setList(SizeList);
        
        //--------
        ColorList = new ArrayList<String>();
        ColorList.add(BlindFunc.getResourceString(this, R.string.color));
        ColorList.add(BlindFunc.getResourceString(this, R.string.mono));
        ColorList.add(BlindFunc.getResourceString(this, R.string.sepia));

		ColorEffect = new ListItem(BlindFunc.getResourceString(this, R.string.coloreffect), getSetting(this, "Color", ColorList), true);
		ColorEffect.setList(ColorList);

        //--------
        FlashList = new ArrayList<String>();
        FlashList.add(BlindFunc.getResourceString(this, R.string.flash_auto));
        FlashList.add(BlindFunc.getResourceString(this, R.string.flash_on));
        FlashList.add(BlindFunc.getResourceString(this, R.string.flash_off));

		FlashMode = new ListItem(BlindFunc.getResourceString(this, R.string.flash), getSetting(this, "Flash", FlashList), true);
		FlashMode.setList(FlashList);

		//--------
        FocusList = new ArrayList<String>();
        FocusList.add(BlindFunc.getResourceString(this, R.string.focus_auto));
        FocusList.add(BlindFunc.getResourceString(this, R.string.focus_none));
        FocusList.add(BlindFunc.getResourceString(this, R.string.focus_macro));
        FocusList.add(BlindFunc.getResourceString(this, R.string.focus_caf));

		FocusMode = new ListItem(BlindFunc.getResourceString(this, R.string.focus), getSetting(this, "Focus", FocusList), true);
		FocusMode.setList(FocusList);

		//--------
		SceneList = new ArrayList<String>();
		SceneList.add(BlindFunc.getResourceString(this, R.string.scene_normal));
		SceneList.add(BlindFunc.getResourceString(this, R.string.scene_night));
		SceneList.add(BlindFunc.getResourceString(this, R.string.scene_backlight));
		SceneList.add(BlindFunc.getResourceString(this, R.string.scene_sports));
		SceneList.add(BlindFunc.getResourceString(this, R.string.scene_letter));
		SceneList.add(BlindFunc.getResourceString(this, R.string.scene_food));
		
		SceneMode = new ListItem(BlindFunc.getResourceString(this, R.string.scene), getSetting(this, "Scene", SceneList), true);
		SceneMode.setList(SceneList);

		//--------
		WhiteList = new ArrayList<String>();
		WhiteList.add(BlindFunc.getResourceString(this, R.string.white_auto));
		WhiteList.add(BlindFunc.getResourceString(this, R.string.white_incandescent));
		WhiteList.add(BlindFunc.getResourceString(this, R.string.white_fluorescent));
		WhiteList.add(BlindFunc.getResourceString(this, R.string.white_daylight));
		WhiteList.add(BlindFunc.getResourceString(this, R.string.white_cloudy));
		
		WhiteBalance = new ListItem(BlindFunc.getResourceString(this, R.string.white), getSetting(this, "White", WhiteList), true);
		WhiteBalance.setList(WhiteList);

		//--------
		OrientationList = new ArrayList<String>();
		OrientationList.add(BlindFunc.getResourceString(this, R.string.portrait));
		OrientationList.add(BlindFunc.getResourceString(this, R.string.landscape));

		Orientation = new ListItem(BlindFunc.getResourceString(this, R.string.orientation), getSetting(this, "Orientation", OrientationList), true);
		Orientation.setList(OrientationList);

		//--------
		SaveTitle = new ListItem(BlindFunc.getResourceString(this, R.string.save), "", false);

		//--------
		ConvertList = new ArrayList<String>();
		ConvertList.add(BlindFunc.getResourceString(this, R.string.convert_none));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.convert_mono));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.convert_sepia));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.negative));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.twocolor));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.twogradation));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.redworld));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.greenworld));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.blueworld));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.redonly));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.greenonly));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.blueonly));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.channel1));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.channel2));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.poster));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.mosaic_small));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.mosaic_medium));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.mosaic_large));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.block));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.blur));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.edge));
		ConvertList.add(BlindFunc.getResourceString(this, R.string.emboss));
		
		// Convert holds an index into this 22-entry list, from 0 for convert_none to 21 for
		// emboss.
		Convert = new ListItem(BlindFunc.getResourceString(this, R.string.convert), getSetting(this, "Convert", ConvertList), true);
		Convert.setList(ConvertList);

		//--------
		QualityList = new ArrayList<String>();
		QualityList.add(BlindFunc.getResourceString(this, R.string.quality_high));
		QualityList.add(BlindFunc.getResourceString(this, R.string.quality_fine));
		QualityList.add(BlindFunc.getResourceString(this, R.string.quality_normal));
		QualityList.add(BlindFunc.getResourceString(this, R.string.quality_low));

		Quality = new ListItem(BlindFunc.getResourceString(this, R.string.quality), getSetting(this, "Quality", QualityList), true);
		Quality.setList(QualityList);

		StampList = new ArrayList<String>();
		StampList.add(BlindFunc.getResourceString(this, R.string.stamp_on));
		StampList.add(BlindFunc.getResourceString(this, R.string.stamp_off));

		//--------
		DateStamp = new ListItem(BlindFunc.getResourceString(this, R.string.stamp), getSetting(this, "Stamp", StampList), true);
		DateStamp.setList(StampList);

		//--------
		List<ListItem> list = new ArrayList<ListItem>();
		
		// The order of these add calls fixes each row's ListView position, which onListItemClick
		// compares with the ID_ constants, so these positions and the constants must stay in step.
		list.add(VeilTitle);
	    list.add(Image);
	    list.add(Alpha);
	    list.add(Mix);
		
		list.add(CameraTitle);
		list.add(PreviewSize);
		list.add(ColorEffect);
		list.add(FlashMode);
		list.add(FocusMode);
		list.add(SceneMode);
		list.add(WhiteBalance);
		list.add(Orientation);

		list.add(SaveTitle);
		list.add(Convert);
		list.add(Quality);
		
		list.add(DateStamp);
		
		// Every row is placed in one flat list; the section titles are told apart only by their
		// selectable flag.
		adapter = new ListAdapter(BlindSetting.this, list);
		setListAdapter(adapter);
    }
    
	/**
	 * リスト画面の破棄
	 */
    @Override
    public void onDestroy() {
		// Static fields outlive the activity instance, so they are cleared here to release the
		// rows and lists built in onCreate.
		super.onDestroy();
		
		VeilTitle = null;
		Image = null;
		Alpha = null;
		Mix = null;

		CameraTitle = null;
		PreviewSize = null;
		ColorEffect = null;
		FlashMode = null;

		FocusMode = null;
		SceneMode = null;
		WhiteBalance = null;
		Orientation = null;

		SaveTitle = null;
		Convert = null;
		Quality = null;
		DateStamp = null;
		
		ImageList = null;
		
		MixList = null;
		SizeList = null;
		ColorList = null;
		FlashList = null;
		
		FocusList = null;
		SceneList = null;
		WhiteList = null;
		OrientationList = null;
		
		ConvertList = null;
		QualityList = null;
		StampList = null;
		
		adapter = null;

		// Only a request for a collection; the runtime may ignore it.
		System.gc();
	}
	
	/**
	 * 設定状態の取得
	 * @param context
	 * @param key
	 * @param list
	 * @return String
	 */
	private static String getSetting(Context context, String key, List<String> list) {
		// Reads the same preferences file as onCreate. A missing key gives 0, the first entry. A
		// stored value equal to CAMERA_SELECT_NONE shows the placeholder "-----" instead of
		// looking up the list.
		SharedPreferences pref = context.getSharedPreferences("BindCamera-Free-", Context.MODE_PRIVATE);
		int check = pref.getInt(key, 0);
		String contents = "-----";
		if (check != CAMERA_SELECT_NONE) {
			// A stored index outside the list's range makes List.get throw; this matters for Size,
			// whose list length depends on which sizes are marked "ok".
			contents = list.get(check);
		}
        return contents;
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Title rows are disabled by ListAdapter.isEnabled, so their positions do not reach this
		// switch.
		switch (position) {
			case ID_VEIL_IMAGE:
	            // The image row opens a list dialog that takes no adapter, unlike the other rows.
	            BlindDialog.ListDialog(BlindSetting.this);
				break;
			case ID_VEIL_ALPHA:
	            BlindDialog.AlphaDialog(BlindSetting.this, adapter);
				break;
			case ID_VEIL_MIX:
	            // The key string passed here is the same preference key read by onCreate for that
	            // row.
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Mix");
				break;
			case ID_CAMERA_SIZE:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Size");
				break;
			case ID_CAMERA_COLOR:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Color");
				break;
			case ID_CAMERA_FLASH:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Flash");
				break;
			case ID_CAMERA_FOCUS:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Focus");
				break;
			case ID_CAMERA_SCENE:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Scene");
				break;
			case ID_CAMERA_WHITE:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "White");
				break;
			case ID_CAMERA_ORIENTATION:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Orientation");
				break;
			case ID_SAVE_CONVERT:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Convert");
				break;
			case ID_SAVE_QUALITY:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Quality");
				break;
			case ID_SAVE_STAMP:
	            BlindDialog.RadioDialog(BlindSetting.this, adapter, "Stamp");
				break;
		}
	}
    
	/**
	 * トースト
	 * @param String msg
	 * @return void
	 */
    private void Toast(String msg) {
    	// Shows a short toast in the center of the screen.
    	Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
       
	/**
	 * int型をmessage型に変換
	 * @param int num
	 * @return String
	 */
    private String IntToMsg(int num) {
    	// Alpha is shown as its plain decimal number; for example, 128 becomes "128".
    	return num + "";
    }

    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_PICK_IMAGE is handled. A cancelled pick usually gives null data and is
        // ignored.
        if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            photoUri = data.getData();
            if (photoUri != null) {
                // The content URI is turned into a file path before being passed to the image
                // dialog. An item without a file path opens nothing.
                String path = getPath(photoUri);
                if (path != null) BlindDialog.ImageDialog(this, adapter, path);
            }
        }
    }
    
    /**
     * URIから絶対パスに変換
     * @param Uri uri
     * @return String 
     */
    public String getPath(Uri uri) {
		
		//パスの絶対パスを返す
		String[] projection = { MediaStore.Images.Media.DATA };
	    // Reads the file path column for the URI. No cursor, no path column or no row gives null.
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if (cursor == null) return null;
	    // getColumnIndex returns -1 when the provider gives no DATA column, which the next line
	    // turns into null.
	    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    if (column_index < 0 || !cursor.moveToFirst()) return null;
	    return cursor.getString(column_index);
	}
	
	/**
	 * キー操作
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The superclass result is discarded because the method always returns true below.
    	super.onKeyDown(keyCode, event);
		
	    // Back starts BlindCameraFree as a new activity and then finishes this one, instead of
	    // only finishing.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(BlindSetting.this, BlindCameraFree.class);
			startActivity(intent);
			finish();
	    }
        // Returning true for every key code marks all key-down events as handled here.
        return true;
    }
    
	/**
	 * リストアダプター
	 */
    class ListAdapter extends ArrayAdapter<ListItem> {
		
    	/**
    	 * Taken from the context at construction time and used for every row view.
    	 */
    	private LayoutInflater mInflater; 
        public ListAdapter(Context context, List<ListItem> objects) {
            // Resource id 0 is passed because getView inflates its own layouts and never uses the
            // ArrayAdapter default view.
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // convertView is not reused, so a new view is inflated for every call.
            ListItem item = getItem(position);
             
            // Disabled rows are the section titles; they use the title layout and show only the
            // name.
            if (!isEnabled(position)) {
                view = mInflater.inflate(R.layout.title, null);
                
                TextView Title = (TextView) view.findViewById(R.id.TextView01);
                Title.setText(item.getName());
            } else {
                // Option rows use the list layout, with the label in TextView01 and the current
                // value text in TextView02.
                view = mInflater.inflate(R.layout.list, null);
                
                TextView Title = (TextView) view.findViewById(R.id.TextView01);
                Title.setText(item.getName());
                
                TextView Select = (TextView) view.findViewById(R.id.TextView02);
                Select.setText(item.getSelect());
            }
            return view;
        }
                 
        @Override
        public boolean isEnabled(int position) {
            // A ListView does not deliver clicks for rows that return false here, which keeps the
            // title rows inert.
            return getItem(position).isSelectable();
        }
    }
}
