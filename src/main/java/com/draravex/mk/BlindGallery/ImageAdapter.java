package com.draravex.mk.BlindGallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's adapter: holds the decoded veil images and shows each one in an ImageView.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context ;
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>() ;

	public ImageAdapter( Context context ) {
		this.context = context ;
	}

	// The loader thread adds while a closing screen may recycle, so the two take turns.
	public synchronized void addBitmap( Bitmap bmp ) {
		// Callers only ever append here, so positions already handed to the gallery stay valid
		// until imageRecycle empties the list.
		bitmapList.add( bmp ) ;
	}

	// Recycles every held image and empties the list.
	public synchronized void imageRecycle() {
		for( Bitmap bmp: bitmapList ) {
			if( bmp != null ) {
				// A recycled bitmap can no longer be drawn. Clearing the list afterwards makes
				// getCount report 0, so no view asks for one.
				bmp.recycle() ;
			}
		}
		bitmapList.clear() ;
	}

	public int getCount() {
		return bitmapList.size() ;
	}

	// Null where nothing was loaded at that position.
	public Object getItem( int position ) {
		if( position < 0 || position >= bitmapList.size() ) {
			return null ;
		}
		return bitmapList.get( position ) ;
	}

	public long getItemId( int position ) {
		// The position doubles as the id. This holds because items are only appended, so an id
		// never moves to another image.
		return position ;
	}

	public View getView( int position, View convertView, ViewGroup parent ) {
		ImageView imageView = new ImageView( context ) ;
		imageView.setImageBitmap( (Bitmap) getItem( position ) ) ;
		imageView.setScaleType( ImageView.ScaleType.FIT_CENTER ) ;
		// The height fills the gallery and the width follows the content. FIT_CENTER keeps the
		// image's aspect ratio inside those bounds.
		imageView.setLayoutParams( new Gallery.LayoutParams( Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT ) ) ;
		return imageView ;
	}
}
