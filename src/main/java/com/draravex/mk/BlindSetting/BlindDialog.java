/*
 * Shows four themed dialogs for a settings list: an alpha seek bar, a single-choice list, an
 * image-folder chooser and an image preview. Each static entry point first stores its arguments in
 * shared static fields, then builds and shows its dialog. The constructors and the listener
 * classes read those same fields, so an entry point must run before its dialog's listeners fire.
 * On OK, the listeners write the choice to the "BindCamera-Free-" preferences, update the ListItem
 * taken from the caller's adapter, call notifyDataSetChanged so the list redraws, and cancel the
 * dialog through its static reference.
 */
package com.draravex.mk.BlindSetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draravex.mk.BlindCameraFree.R;
import com.draravex.mk.BlindCommon.BlindFunc;
import com.draravex.mk.BlindCommon.BlindInterface;
import com.draravex.mk.BlindGallery.BlindGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The unqualified constants used below, such as ID_VEIL_ALPHA, CAMERA_SELECT_NONE and
 * REQUEST_GALLERY, resolve through the implemented BlindInterface.
 */
public class BlindDialog implements BlindInterface
{
	// Private Constructor
	private BlindDialog ()
	{
	}

	// Alpha Dialog
	public static void AlphaDialog (Context ctx, ArrayAdapter<ListItem> adp)
	{
		// Param
		context = ctx;
		// The adapter is kept so onAlphaClick can refresh the list row after saving; listItem
		// below is that adapter's row at position ID_VEIL_ALPHA.
		adapter = adp;

		// List
		listItem = adapter.getItem (ID_VEIL_ALPHA);

		// Dialog
		customSeek = new CustomSeekBar (context, listItem.getName ());
		// listItem and adapter are already set at this point, so onAlphaClick can use them as soon
		// as the dialog is visible.
		customSeek.show ();
	}

	// Radio Dialog
	public static void RadioDialog (Context ctx, ArrayAdapter<ListItem> adp, String key)
	{
		// Param
		context = ctx;
		adapter = adp;
		// onListOK writes the chosen index back under this same key. The key must be one of
		// listID's keys, because a missing key makes the unboxing of listID.get throw.
		prefKey = key;

		// List
		listItem = adapter.getItem (listID.get (key));

		// Get ID
		SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
		// The stored index, or 0 when none was saved, must be in ID before CustomDialog is built,
		// because its constructor pre-checks that row. Pressing OK without tapping writes the same
		// value back.
		ID  = prefs.getInt(key, 0);

		// Dialog
		custom =  new CustomDialog (context, listItem.getName (), listItem.getList ());
		custom.show();
	}

	// List Dialog
	public static void ListDialog (Context ctx)
	{
		// Param
		context = ctx;

		// List
		List<String> mList = new ArrayList<String> ();
		// The order of these two entries is relied on: onFolderClick treats position 0 as the SD
		// card and 1 as the sample, and FolderAdapter greys out position 0.
		mList.add (BlindFunc.getResourceString (context, R.string.sdcard));
		mList.add (BlindFunc.getResourceString (context, R.string.sample));

		// Dialog
		folder = new FolderDialog (context, BlindFunc.getResourceString (context, R.string.imagefolder), mList);
		folder.show ();
	}

	// Image Dialog
	public static void ImageDialog (Context ctx, ArrayAdapter<ListItem> adp, String file)
	{
		// Param
		context  = ctx;
		adapter  = adp;
		// CustomImageDialog's constructor reads filename to decode the preview, and onImageClick
		// saves it, so it is set before the dialog is created.
		filename = file;

		// List
		listItem = adapter.getItem (ID_VEIL_IMAGE);

		// Dialog
		image = new CustomImageDialog (context);
		image.show ();
	}


// ************************************************************
//  Class
// ************************************************************
	// Custom Dialog
	public static class CustomDialog extends Dialog
	{
		private TextView iTitle;
		private ListView iList;
		private Button   iButton;

		// Constructor
		public CustomDialog (Context context, String title, List<String> list)
		{
			// Init
			super (context, R.style.Theme_CustomDialog);
			// The layout is set before the findViewById calls, because lookups on a dialog without
			// content return null.
			this.setContentView (R.layout.custom_dialog);

			// ID
			iTitle  = (TextView) findViewById (R.id.custom_dialog_title);
			iList   = (ListView) findViewById (R.id.custom_dialog_list);
			iButton = (Button)   findViewById (R.id.custom_dialog_ok);

			// Text
			iTitle.setText (title);

			// ListView
			ArrayAdapter<String> mAdapter = new ListAdapter (context, android.R.layout.select_dialog_singlechoice, list);
			// ListAdapter asks the preferences whether each row is enabled, and greys out and
			// suffixes the rows that are not.
			iList.setAdapter (mAdapter);
			iList.setChoiceMode (ListView.CHOICE_MODE_SINGLE);
			// Taps only update the static ID; nothing is persisted until the OK button runs
			// onListOK.
			iList.setOnItemClickListener (new onListSingleChoice ());

			// Selected
			if (ID != CAMERA_SELECT_NONE)
				iList.setItemChecked (ID, true);

			// Button
			iButton.setOnClickListener (new onListOK ());
		}
	}

	// Custom Image Dialog
	public static class CustomImageDialog extends Dialog
	{
		private ImageView iImage;
		private TextView  iFile;
		private Button    iOK;
		private Button    iCancel;

		/**
		 * The decoded preview is kept in a field as well as handed to the ImageView.
		 */
		private Bitmap    bmp;

		// Constructor
		public CustomImageDialog (Context context)
		{
			// Init
			super (context, R.style.Theme_CustomDialog);
			this.setContentView (R.layout.image);

			// ID
			iImage  = (ImageView) findViewById (R.id.imageView2);
			iFile   = (TextView)  findViewById (R.id.FileName);
			iOK     = (Button)    findViewById (R.id.Button01);
			iCancel = (Button)    findViewById (R.id.Button02);

			// Image
			File mFile = new File (filename);
			BitmapFactory.Options Opt = new BitmapFactory.Options ();
			// The cast applies to the length before the division, so the sample size grows with
			// file size. For example, 500000 bytes gives 4 + 4 = 8, so each dimension shrinks
			// eightfold. 250000 bytes gives 6, which the decoder rounds down to the power of two
			// 4. Any file under 125000 bytes gets 4.
			Opt.inSampleSize = (int) mFile.length () / 125000 + 4;
			// decodeFile returns null when the file cannot be decoded, which leaves the ImageView
			// empty.
			bmp = BitmapFactory.decodeFile (mFile.getPath (), Opt);
			iImage.setImageBitmap (bmp);

			// Text
			iFile.setText (filename);

			// OnClick
			onImageClick click = new onImageClick ();
			// The layout ids are replaced with 0 and 1 only after the views were found, so the
			// shared onImageClick can tell OK from Cancel by v.getId().
			iOK.setId (0);
			iCancel.setId (1);
			iOK.setOnClickListener (click);
			iCancel.setOnClickListener (click);
		}
	}

	// Custom Seek Bar
	public static class CustomSeekBar extends Dialog
	{
		private TextView iTitle;
		private Button   iOK;
		private Button   iCancel;

		// Constructor
		public CustomSeekBar (Context context, String title)
		{
			// Init
			super (context, R.style.Theme_CustomDialog);
			this.setContentView (R.layout.alpha);

			// Width
			DisplayMetrics mMetrics = context.getResources().getDisplayMetrics();
			WindowManager.LayoutParams lp = getWindow().getAttributes ();
			// Widens the dialog to 90 percent of the screen width; for example, 1080 pixels
			// becomes 972.
			lp.width = (int) (mMetrics.widthPixels * 0.9);
			this.getWindow ().setAttributes (lp);

			// ID
			iTitle  = (TextView) findViewById (R.id.custom_dialog_title);
			// iSeekBar is the static field, not an instance field, so onAlphaClick can read the
			// progress after the constructor returns.
			iSeekBar = (SeekBar) findViewById (R.id.SeekBar01);
			iOK     = (Button)   findViewById (R.id.Button01);
			iCancel = (Button)   findViewById (R.id.Button02);

			// Text
			iTitle.setText (title);

			// SeekBar
			SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
			// Reads the same "Alpha" key that onAlphaClick writes, defaulting to 0.
			int seek = prefs.getInt ("Alpha", 0);
			iSeekBar.setProgress (seek);
			// The listener is attached after setProgress, so the initial label text is set by hand
			// below instead of by onSeekChange.
			iSeekBar.setOnSeekBarChangeListener (new onSeekChange ());

			// SeekText
			iSeekText = (TextView) findViewById (R.id.TextView03);
			iSeekText.setText (seek + "");

			// Button
			onAlphaClick click = new onAlphaClick ();
			// As in the image dialog, ids 0 and 1 let the single onAlphaClick distinguish OK from
			// Cancel.
			iOK.setId (0);
			iCancel.setId (1);
			iOK.setOnClickListener (click);
			iCancel.setOnClickListener (click);
		}
	}

	// Folder Adapter
	private static class FolderAdapter extends ArrayAdapter<String>
	{
		// Constructor
		public FolderAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super (context, textViewResourceId, objects);
		}

		// GetView
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Super
			View view = super.getView (position, convertView, parent);

			// Get
			String item = getItem (position);

			// Free
			TextView Text = (TextView) view.findViewById (android.R.id.text1);
			// Position 0 is always disabled, so the SD card entry gets the free suffix and light
			// grey text.
			if (!isEnabled (position))
			{
				Text.setText (item + BlindFunc.getResourceString (context, R.string.free));
				Text.setTextColor (Color.rgb (224, 224, 224));
			}
			else
			{
				// Black is set explicitly because a recycled convertView may still carry the grey
				// colour of a disabled row.
				Text.setTextColor (Color.rgb (0, 0, 0));
			}

			return view;
		}

		// The first entry is disabled
		@Override
		public boolean isEnabled (int position)
		{
			boolean Bool = true;

			// Disable
			if (position == 0)
				Bool = false;

			return Bool;
		}
	}

	// Folder Dialog
	public static class FolderDialog extends Dialog
	{
		private TextView iTitle;
		private ListView iList;
		private Button   iButton;

		// Constructor
		public FolderDialog (Context context, String title, List<String> list)
		{
			// Init
			super (context, R.style.Theme_CustomDialog);
			this.setContentView (R.layout.custom_dialog);

			// ID
			iTitle  = (TextView) findViewById (R.id.custom_dialog_title);
			iList   = (ListView) findViewById (R.id.custom_dialog_list);
			iButton = (Button)   findViewById (R.id.custom_dialog_ok);

			// Text
			iTitle.setText (title);

			// ListView
			ArrayAdapter<String> mAdapter = new FolderAdapter (context, android.R.layout.select_dialog_item, list);
			iList.setAdapter (mAdapter);
			// With no choice mode a tap acts at once through onFolderClick, and no row stays
			// checked.
			iList.setChoiceMode (ListView.CHOICE_MODE_NONE);
			iList.setOnItemClickListener (new onFolderClick ());

			// Button
			iButton.setOnClickListener (new onFolderCancel ());
			// The custom_dialog layout is shared with CustomDialog, so its OK button is relabelled
			// here and only closes the dialog.
			iButton.setText (BlindFunc.getResourceString (context, R.string.cancel));
		}
	}

	// List Adapter
	private static class ListAdapter extends ArrayAdapter<String>
	{
		/**
		 * Set as a side effect of isEnabled. getView reads it right after calling
		 * isEnabled(position), so it describes the same row, and it stays null until isEnabled
		 * first runs.
		 */
		String mode;

		// Constructor
		public ListAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super (context, textViewResourceId, objects);
		}

		// GetView
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Super
			View view = super.getView (position, convertView, parent);

			// Get
			String item = getItem (position);

			// Free
			TextView Text = (TextView) view.findViewById (android.R.id.text1);
			if (!isEnabled (position))
			{
				// Any stored value other than "ok" or "free", including the empty default, shows
				// the disable suffix.
				if (mode.equals ("free"))
				{
					Text.setText (item + BlindFunc.getResourceString (context, R.string.free));
					Text.setTextColor (Color.rgb (224, 224, 224));
				}
				else
				{
					Text.setText (item + BlindFunc.getResourceString (context, R.string.disable));
					Text.setTextColor (Color.rgb (224, 224, 224));
				}
			}
			else
			{
				// Resets the colour for recycled rows that were previously drawn disabled.
				Text.setTextColor (Color.rgb (0, 0, 0));
			}

			return view;
		}

		// Enabled only when the item's stored mode is "ok"
		@Override
		public boolean isEnabled (int position)
		{
			// Get key
			SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
			String item = getItem (position);
			// Each row's state is stored under its own display text; a missing entry reads as "",
			// which makes the row disabled.
			mode = prefs.getString (item, "");

			return mode.equals ("ok");
		}
	}

	// Alpha OnClick
	private static class onAlphaClick implements View.OnClickListener
	{
		@Override
		public void onClick (View v)
		{
			// Write Key
			int id = v.getId ();
			// Id 0 is the OK button, as set in the CustomSeekBar constructor; Cancel only closes
			// the dialog.
			if (id == 0)
			{
				int seek = iSeekBar.getProgress ();

				// Write Shared
				SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit ();
				edit.putInt ("Alpha", seek);
				// commit writes synchronously, so the value is on disk before the list row is
				// refreshed.
				edit.commit ();

				// List
				listItem.setSelect (seek + "");
				// The row's summary now shows the new alpha value as text.
				adapter.notifyDataSetChanged ();
			}

			// Cancel
			customSeek.cancel ();
		}
	}

	// Folder Cancel
	private static class onFolderCancel implements View.OnClickListener
	{
		@Override
		public void onClick (View v)
		{
			folder.cancel ();
		}
	}

	// Folder OnClick
	private static class onFolderClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Write Shared
			SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit ();

			// Positions follow the mList order built in ListDialog.
			switch (position)
			{
				// SDCard
				case (0):
				{
					// Records that the veil image comes from the SD card before the system picker
					// opens; the context must be an Activity for the cast to succeed.
					edit.putBoolean ("VeilFolder", true);
					edit.commit ();

					// Intent
					Intent intent = new Intent (Intent.ACTION_PICK);
					intent.setType ("image/*");
					((Activity) context).startActivityForResult (intent, REQUEST_PICK_IMAGE);
					folder.cancel ();
					break;
				}
				// Sample
				case (1):
				{
					// Records the bundled sample as the source, then opens BlindGallery and
					// finishes the hosting activity.
					edit.putBoolean ("VeilFolder", false);
					edit.commit ();

					// Intent
					Intent intent = new Intent (context, BlindGallery.class);
					((Activity) context).startActivityForResult (intent, REQUEST_GALLERY);
					((Activity) context).finish ();
					break;
				}
			}
		}
	}

	// Image OnClick
	private static class onImageClick implements View.OnClickListener
	{
		@Override
		public void onClick (View v)
		{
			// OK
			int id = v.getId ();
			// Id 0 is OK; Cancel skips the save and only closes the preview.
			if (id == 0)
			{
				// Write Key
				SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit ();
				// Saves the chosen path together with a flag marking an image as chosen.
				edit.putString ("SDCard", filename);
				edit.putBoolean ("ImageFolder", true);
				edit.commit ();

				// List
				listItem.setSelect (filename);
				adapter.notifyDataSetChanged ();
			}

			// Cancel
			image.cancel ();
		}
	}

	// List OK
	private static class onListOK implements View.OnClickListener
	{
		@Override
		public void onClick (View v)
		{
			// Write Key
			SharedPreferences prefs = context.getSharedPreferences ("BindCamera-Free-", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit ();
			// ID is written even when it equals CAMERA_SELECT_NONE, but the row text below changes
			// only for a real list index.
			edit.putInt (prefKey, ID);
			edit.commit ();

			// List Text
			if (ID != CAMERA_SELECT_NONE)
				listItem.setSelect (listItem.getList ().get (ID));

			adapter.notifyDataSetChanged ();
			// Runs after the adapter refresh so the updated row is drawn.
			custom.cancel ();
		}
	}

	// List OnClick
	private static class onListSingleChoice implements AdapterView.OnItemClickListener
	{
		/**
		 * Only records the tapped index; the ListView's single choice mode draws the check mark
		 * itself.
		 */
		@Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id)
		{
			// ID
			ID = position;
		}
	}

	// SeekBar
	private static class onSeekChange implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		/**
		 * Keeps the numeric label in step with the thumb while it is dragged.
		 */
		@Override
		public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
		{
			// Progress
			iSeekText.setText (seekBar.getProgress() + "");
		}

		/**
		 * Repeats the update when the drag ends, so the label matches the final position.
		 */
		@Override
		public void onStopTrackingTouch (SeekBar seekBar)
		{
			// Progress
			iSeekText.setText (seekBar.getProgress () + "");
		}
	}


// ************************************************************
//  Param
// ************************************************************
	private static Context   context;
	/**
	 * Each dialog kind has a single static reference, so a second call to an entry point replaces
	 * the dialog its listeners will cancel.
	 */
	private static CustomDialog      custom;
	private static CustomSeekBar     customSeek;
	private static CustomImageDialog image;
	private static FolderDialog      folder;
	private static ListItem          listItem;
	/**
	 * Index of the chosen row, shared by RadioDialog, the CustomDialog constructor,
	 * onListSingleChoice and onListOK.
	 */
	private static int               ID;
	/**
	 * The seek bar widgets are held statically so the listener classes can reach them without a
	 * reference to the dialog.
	 */
	private static SeekBar           iSeekBar;
	private static TextView          iSeekText;
	private static String            filename;
	private static String            prefKey;

	/**
	 * Shared by every entry point that updates a row; each listener notifies it after changing
	 * listItem.
	 */
	private static ArrayAdapter<ListItem> adapter;

	/**
	 * Maps a preference key to its row position in the settings adapter; RadioDialog uses it to
	 * find the row to update.
	 */
	private static final HashMap<String, Integer> listID = new HashMap<String, Integer> ()
	{
		// Required because the double-brace initialiser creates an anonymous subclass of the
		// serializable HashMap.
		private static final long serialVersionUID = 1L;
		{
			put ("Image",       ID_VEIL_IMAGE);
			put ("Alpha",       ID_VEIL_ALPHA);
			put ("Mix",         ID_VEIL_MIX);
			put ("Size",        ID_CAMERA_SIZE);
			put ("Color",       ID_CAMERA_COLOR);
			put ("Flash",       ID_CAMERA_FLASH);
			put ("Focus",       ID_CAMERA_FOCUS);
			put ("Scene",       ID_CAMERA_SCENE);
			put ("White",       ID_CAMERA_WHITE);
			put ("Orientation", ID_CAMERA_ORIENTATION);
			put ("Convert",     ID_SAVE_CONVERT);
			put ("Quality",     ID_SAVE_QUALITY);
			put ("Stamp",       ID_SAVE_STAMP);
		}
	};
}
