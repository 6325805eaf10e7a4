/*
 * Static helpers that find and decode images for the gallery. They provide a breadth-first scan of
 * external storage that collects JPG paths, a fixed table of bundled drawable ids, and decoders
 * that subsample each image to reduce memory use. getImageFileList checks the storage state first
 * and throws IOException when storage is not mounted or has no root.
 */
package com.draravex.mk.BlindGallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.draravex.mk.BlindCameraFree.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileFunc {
    private static final String LOGTAG = "FileFunc" ;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private FileFunc() {
	}

	/**
	* @param fileName デバイス上のファイル
	* @return Bitmap
	*/
	public static Bitmap loadBitmapFile( String fileName) throws IOException{
		File file = new File( fileName );
		BitmapFactory.Options Opt = new BitmapFactory.Options();
		// The decoder rounds inSampleSize down to a power of two, so 10 acts as 8 and divides each
		// side by 8; for example, 4000x3000 decodes to 500x375.
		Opt.inSampleSize = 10 ;
		return BitmapFactory.decodeFile( file.getPath(), Opt );
	}

	public static Bitmap loadBitmapResource( Context context, int resource ) throws IOException{
		BitmapFactory.Options Opt = new BitmapFactory.Options() ;
		// Bundled images are decoded at half their width and half their height.
		Opt.inSampleSize = 2;
		return BitmapFactory.decodeResource( context.getResources(), resource , Opt) ;
	}

	/**
	* @return SDカードのトップディレクトリ(ファイルオブジェクト)
	*/
	public static File getSdCardRootDirectory() throws IOException{
		//SDカードのステータスを取得
		String status = Environment.getExternalStorageState();
		//マウントされていない場合はエラー
		if( status.equals( Environment.MEDIA_MOUNTED ) == false ){
			throw new IOException( String.format( "メディアがセットされていません(%s)" , status ) );
		}
		//ルートディレクトリを取得

		File root = Environment.getExternalStorageDirectory() ;
		if( root == null ){
			throw new IOException( "メディアが利用できません" );
		}
		Log.d( LOGTAG , "sdcardを取得しました" );
		return root ;
	}

	/**
	* @return ファイル名(絶対パス) (ファイルのみ)
	*/
	public static List<String> getImageFileList( Context context ) throws IOException{
		List<String> dirList = new ArrayList<String>() ;
		List<String> imgList = new ArrayList<String>() ;

		File Card = FileFunc.getSdCardRootDirectory() ;
		dirList.add( Card.getPath() ) ;
		// dirList grows while the loop walks it, and size() is read again on each pass, so
		// directories are visited breadth-first until no new subdirectory turns up.
		for( int m=0 ; dirList.size() > m ; m++ ) {
			File subDir = new File( dirList.get(m) ) ;

			//サブファイルのリストを取得
			String subFileName[] = subDir.list() ;
			// 読めないディレクトリは飛ばす
			if( subFileName == null ) {
				continue ;
			}
			for( int n=0 ; subFileName.length > n ; n++ ){
				File subFile = new File( subDir.getPath() + "/" + subFileName[n] );
				if( subFile.isDirectory() == true ) {
					dirList.add( subDir.getPath() + "/" + subFileName[n] ) ;
				} else if( subFile.getName().endsWith( "jpg") || subFile.getName().endsWith( "JPG") ) {
					imgList.add( subDir.getPath() + "/" + subFileName[n] ) ;
				}
			}
		}

		Log.d( LOGTAG , "JPGファイルリストを作成しました" );

		return imgList ;
	}

	/**
	* @return リソースID
	*/
	public static List<Integer> getImageResourceList( Context context ) throws IOException{
		List<Integer> imgList = new ArrayList<Integer>() ;

		// The order of this table fixes the index that the gallery stores as SAMPLE, so reordering
		// it changes which image a saved index points to.
		int veilTbl [] = {
				R.drawable.no001 ,
				R.drawable.no002 ,
				R.drawable.no003 ,
				R.drawable.no004 ,
				R.drawable.no005 ,
				R.drawable.no006 ,
				R.drawable.no007 ,
				R.drawable.no008 
		} ;

		for( int i=0 ; i<veilTbl.length ; i++ ) {
			imgList.add( veilTbl[i] ) ;
		}

		Log.d( LOGTAG , "JPGファイルリストを作成しました" );

		return imgList ;
	}	

}
