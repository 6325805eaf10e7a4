package com.draravex.mk.BlindCameraFree;

public final class R {
    public static final class attr {
        public static final int text=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int textSize=0x7f010002;
    }
    public static final class drawable {
        public static final int black_box=0x7f020000;
        public static final int black_opaque_box=0x7f020001;
        public static final int camera=0x7f020002;
        public static final int gallery_background=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int more48x48=0x7f020005;
        public static final int no001=0x7f020006;
        public static final int no002=0x7f020007;
        public static final int no003=0x7f020008;
        public static final int no004=0x7f020009;
        public static final int no005=0x7f02000a;
        public static final int no006=0x7f02000b;
        public static final int no007=0x7f02000c;
        public static final int no008=0x7f02000d;
    }
    public static final class id {
        public static final int Button01=0x7f06000b;
        public static final int Button02=0x7f06000c;
        public static final int FileName=0x7f060011;
        public static final int FrameLayout01=0x7f060005;
        public static final int LinearLayout01=0x7f060003;
        public static final int LinearLayout02=0x7f06000a;
        public static final int SeekBar01=0x7f060004;
        public static final int TextView01=0x7f060006;
        public static final int TextView02=0x7f060007;
        public static final int TextView03=0x7f060008;
        public static final int TitleText=0x7f06000f;
        public static final int button1=0x7f060016;
        public static final int custom_dialog_list=0x7f06000d;
        public static final int custom_dialog_ok=0x7f06000e;
        public static final int custom_dialog_title=0x7f060002;
        public static final int frameLayout1=0x7f060009;
        public static final int gallery1=0x7f060015;
        public static final int imageView1=0x7f060001;
        public static final int imageView2=0x7f060010;
        public static final int linearLayout1=0x7f060000;
        public static final int linearLayout2=0x7f060014;
        public static final int listlayout=0x7f060012;
        public static final int nodata=0x7f060013;
    }
    public static final class layout {
        public static final int alpha=0x7f030000;
        public static final int custom_dialog=0x7f030001;
        public static final int image=0x7f030002;
        public static final int list=0x7f030003;
        public static final int listview=0x7f030004;
        public static final int select=0x7f030005;
        public static final int title=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f050006;
        public static final int block=0x7f050062;
        public static final int blueonly=0x7f05005b;
        public static final int blueworld=0x7f050058;
        public static final int blur=0x7f050063;
        public static final int camera=0x7f050019;
        public static final int cancel=0x7f050009;
        public static final int channel1=0x7f05005c;
        public static final int channel2=0x7f05005d;
        public static final int color=0x7f050026;
        public static final int coloreffect=0x7f050025;
        public static final int composite=0x7f050016;
        public static final int composite_off=0x7f050018;
        public static final int composite_on=0x7f050017;
        public static final int convert=0x7f05004f;
        public static final int convert_mono=0x7f050051;
        public static final int convert_none=0x7f050050;
        public static final int convert_sepia=0x7f050052;
        public static final int disable=0x7f05000d;
        public static final int edge=0x7f050064;
        public static final int emboss=0x7f050065;
        public static final int error=0x7f050000;
        public static final int flash=0x7f050029;
        public static final int flash_auto=0x7f05002a;
        public static final int flash_off=0x7f05002c;
        public static final int flash_on=0x7f05002b;
        public static final int focus=0x7f050030;
        public static final int focus_auto=0x7f050031;
        public static final int focus_caf=0x7f050034;
        public static final int focus_macro=0x7f050033;
        public static final int focus_none=0x7f050032;
        public static final int free=0x7f05000e;
        public static final int gallery=0x7f050011;
        public static final int greenonly=0x7f05005a;
        public static final int greenworld=0x7f050057;
        public static final int imagefolder=0x7f050047;
        public static final int imageok=0x7f050010;
        public static final int imageselect=0x7f050014;
        public static final int imagesetting=0x7f05000f;
        public static final int landscape=0x7f05004d;
        public static final int loading=0x7f050048;
        public static final int mono=0x7f050027;
        public static final int mosaic_large=0x7f050061;
        public static final int mosaic_medium=0x7f050060;
        public static final int mosaic_small=0x7f05005f;
        public static final int negative=0x7f050053;
        public static final int no=0x7f05000b;
        public static final int nodata=0x7f05000c;
        public static final int notExistFile=0x7f050002;
        public static final int notReadFile=0x7f050001;
        public static final int notRunCamera=0x7f050003;
        public static final int notSave=0x7f050005;
        public static final int ok=0x7f050008;
        public static final int onSave=0x7f050004;
        public static final int orientation=0x7f05004c;
        public static final int picture=0x7f050049;
        public static final int picturesave=0x7f05004b;
        public static final int portrait=0x7f05004e;
        public static final int poster=0x7f05005e;
        public static final int preview=0x7f05001a;
        public static final int quality=0x7f050042;
        public static final int quality_fine=0x7f050044;
        public static final int quality_high=0x7f050043;
        public static final int quality_low=0x7f050046;
        public static final int quality_normal=0x7f050045;
        public static final int redonly=0x7f050059;
        public static final int redworld=0x7f050056;
        public static final int sample=0x7f050013;
        public static final int save=0x7f05004a;
        public static final int scene=0x7f050035;
        public static final int scene_backlight=0x7f050038;
        public static final int scene_food=0x7f05003b;
        public static final int scene_letter=0x7f05003a;
        public static final int scene_night=0x7f050037;
        public static final int scene_normal=0x7f050036;
        public static final int scene_sports=0x7f050039;
        public static final int sdcard=0x7f050012;
        public static final int sepia=0x7f050028;
        public static final int settings=0x7f050007;
        public static final int size1280x720=0x7f05001d;
        public static final int size1920x1080=0x7f05001c;
        public static final int size2560x1440=0x7f05001b;
        public static final int size320x240=0x7f050024;
        public static final int size480x320=0x7f050023;
        public static final int size640x480=0x7f050022;
        public static final int size800x480=0x7f050021;
        public static final int size960x540=0x7f050020;
        public static final int size960x640=0x7f05001f;
        public static final int size960x720=0x7f05001e;
        public static final int stamp=0x7f05002d;
        public static final int stamp_off=0x7f05002f;
        public static final int stamp_on=0x7f05002e;
        public static final int transparent=0x7f050015;
        public static final int twocolor=0x7f050054;
        public static final int twogradation=0x7f050055;
        public static final int white=0x7f05003c;
        public static final int white_auto=0x7f05003d;
        public static final int white_cloudy=0x7f050041;
        public static final int white_daylight=0x7f050040;
        public static final int white_fluorescent=0x7f05003f;
        public static final int white_incandescent=0x7f05003e;
        public static final int yes=0x7f05000a;
    }
    public static final class style {
        public static final int Theme_CustomDialog=0x7f040000;
    }
    public static final class styleable {
        public static final int[] GalleryStyle = {
            0x0101004c
        };
        public static final int GalleryStyle_android_galleryItemBackground = 0;
        public static final int[] LabelView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LabelView_text = 0;
        public static final int LabelView_textColor = 1;
        public static final int LabelView_textSize = 2;
        public static final int[] TogglePrefAttrs = {
            0x01010094
        };
        public static final int TogglePrefAttrs_android_preferenceLayoutChild = 0;
    };
}
