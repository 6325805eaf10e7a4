/*
 * Holds shared int and String constants: the preference file name and keys, option values, list
 * row ids, request codes and image conversion codes. Classes get them by implementing the
 * interface, as the gallery screen does. The gallery reads the CAMERA preference file and the
 * VEILFOLDER, SDCARD, IMAGEFOLDER and SAMPLE keys.
 */
package com.draravex.mk.BlindCommon;

public interface BlindInterface {
	
	// Global
	int MIX_OFF = 1 ; //色転階調取り出し OFF
	/**
	 * ON is the smaller value for both MIX and STAMP: 0 means on and 1 means off.
	 */
	int MIX_ON = 0 ;  //色転階調取り出し ON
	int STAMP_ON = 0 ;
	int STAMP_OFF = 1 ;
	
	boolean LICENSE = false ;
	
	// SavedPref Tag
	String CAMERA = "BindCamera-Free-" ; //SharedPrefference Tag
	
	String FOCUS = "Focus" ;
	String FLASH = "Flash" ;
	String ALPHA = "Alpha" ;
	String COLOR = "Color" ;
	String SIZE = "Size" ;
	String SAMPLE = "Sample" ; 
	String QUALITY = "Quality" ; 
	String STAMP = "Stamp" ; 
	String MIX = "Mix" ; 
	String ORIENTATION = "Orientation" ;
	String WHITE = "White" ;
	String CONVERT = "Convert" ;
	String SDCARD = "SDCard" ;	
	
	String SAVE = "Save" ;
	String VEIL = "Veil" ;
	String PHOTO = "Photo" ;

	String IMAGE = "Image" ;
	String LAST = "Last" ;
	String SCENE = "Scene" ;
	String IMAGEFOLDER = "ImageFolder" ;
	/**
	 * The gallery reads VEILFOLDER, defaulting to true, to choose between scanning storage and
	 * using the bundled images, and writes IMAGEFOLDER to record which of the two the chosen image
	 * came from.
	 */
	String VEILFOLDER = "VeilFolder" ;
	
	// Const String
	int AUTO_FOCUS_ON = 0 ;
	String PORTRAIT = "portrait" ;
	String LANDSCAPE = "landscape" ;
	String NO = "none" ;
	String OK = "ok" ;
	String FREE = "free" ;
	
	// Camera Setting
	int CAMERA_SELECT_NONE = -1 ;
	int CAMERA_SELECT_SIZE = 2 ;
	int CAMERA_SELECT_QUALITY = 2 ;
	
	// ListView 用ID
    int ID_VEIL_TITLE = 0 ;
    int ID_VEIL_IMAGE = 1 ;
    int ID_VEIL_ALPHA = 2 ; 
    int ID_VEIL_MIX = 3 ;    
    int ID_CAMERA_TITLE = 4 ;
    int ID_CAMERA_SIZE = 5 ;
    int ID_CAMERA_COLOR = 6 ;
    int ID_CAMERA_FLASH = 7 ;
    int ID_CAMERA_FOCUS = 8 ;   
    int ID_CAMERA_SCENE = 9 ;
    int ID_CAMERA_WHITE = 10 ;
    int ID_CAMERA_ORIENTATION = 11 ;
	int ID_SAVE_TITLE = 12 ;
    int ID_SAVE_CONVERT = 13 ;
    int ID_SAVE_QUALITY = 14 ;  
    int ID_SAVE_STAMP = 15 ;
    /**
     * One past the last row id, so it equals the number of rows 0 to 15, which is 16.
     */
    int ID_LIST_LAST = 16 ;
	
    /**
     * "Convert" values 15 to 21, after POSTER (14) below. The list ids above count their own rows,
     * so the same numbers stand for other things there.
     */
    int MOSAIC_SMALL = 15 ;
    int MOSAIC_MEDIUM = 16 ;
    int MOSAIC_LARGE = 17 ;
    int BLOCK = 18 ;
    int BLUR = 19 ;
    
    int EDGE = 20 ;
    int EMBOSS = 21 ;    
	
	// intent
	int REQUEST_PICK_IMAGE = 999;
	int REQUEST_GALLERY = 111;

	// convert parameter
	int REDWORLD = 6 ;
	int GREENWORLD = 7 ;
	int BLUEWORLD = 8 ;
	int REDONLY = 9 ;
	int GREENONLY = 10 ;
	int BLUEONLY = 11 ;
	int CHANNEL1 = 12 ;
	int CHANNEL2 = 13 ;
	int POSTER = 14 ;	
	/**
	 * The convert codes run without gaps from MONO (1) to POSTER (14), and the MOSAIC to EMBOSS
	 * values above continue from 15.
	 */
	int SEPIA = 2 ;
	int MONO = 1 ;	
	int NEGATIVE = 3 ;
	int TWOCOLOR = 4 ;
	int TWOGRADATION = 5 ;
}
