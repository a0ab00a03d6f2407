/*
 * Describes one selectable font (display name, loaded Typeface, source kind, path and optional
 * download data) and keeps static, lazily built caches of the fonts on offer. loadAllFonts merges
 * the files in the system font directory with the files in the app's assets "fonts" folder.
 * getUserFonts scans a folder on external storage, and getJapaneseFonts builds a fixed list of
 * asset fonts plus downloadable entries. Each cache is built on first use and reused until
 * clearAllFonts sets it back to null. The default font is saved as type, path and name in a
 * private SharedPreferences file, and its typeface is rebuilt from them through the static
 * getTypeface.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implementing Comparator lets any instance order two other fonts by family name; compare reads no
 * state of the instance it is called on.
 */
public class MyFont implements Cloneable, Comparator<MyFont>  {

	final String TAG = "MyFont";
	
	/**
	 * These values are written to SharedPreferences by setDefaultTypefaceFromMyFont, so changing a
	 * number changes how an already saved default is read back.
	 */
	static final int SYSTEM_FONT = 0;
	static final int CUSTOM_FONT = 1;
	static final int USER_FONT = 2;
	static final String FontFilePath = "/system/fonts/";
	/**
	 * Each static list stays null until its getter or loader first fills it, and clearAllFonts
	 * resets all of them.
	 */
	static ArrayList<MyFont> fontList = null;
	static ArrayList<MyFont> userFontList = null;
	static ArrayList<MyFont> jaFontList = null;
	
	
	private String familyName; 
	private Typeface typeface;
	/**
	 * Holds one of SYSTEM_FONT, CUSTOM_FONT or USER_FONT, or -1 when getDefaultFont finds nothing
	 * saved.
	 */
	private int fontType;
	/**
	 * Read as a file path for system and user fonts and as an asset path such as "fonts/x.ttf" for
	 * custom fonts, matching the switch in the static getTypeface.
	 */
	private String fontFilePath;
	/**
	 * Non-null only for entries made by createDownloadFont, which is what isDownloadFont tests.
	 */
	private FontDownloadComponent downloadComponent;
	/**
	 * Has no constructor parameter; only createDownloadFont sets it, so every other font has a
	 * null license.
	 */
	private FontLicense license;

	public MyFont(String familyName, Typeface typeface, int fontType, String fontFilePath, FontDownloadComponent comp) {
		this.familyName = familyName;
		this.typeface = typeface;
		this.fontType = fontType;
		this.fontFilePath = fontFilePath;		
		this.downloadComponent = comp;
	}
	
	public MyFont(String familyName, Typeface typeface, int fontType, String fontFilePath) {
		this(familyName, typeface, fontType, fontFilePath, null);
	}
	
	
	
	public Object clone() {
		MyFont f = null;
		
		try {
			// Object.clone already copies every field shallowly, so the clone shares the same
			// Typeface, download component and license objects as this font.
			f = (MyFont)super.clone();
			f.familyName = this.familyName;
			f.typeface = this.typeface;
			f.fontType = this.fontType;
			f.fontFilePath = this.fontFilePath;
			f.downloadComponent = this.downloadComponent;
			f.license = this.license;
		} catch (Exception e) {
			Log.e(TAG, "MyFont clone error! " + e.getMessage());
			f = null;
		}
		return f;
	}

	
	public String getFamilyName() {
		return familyName;
	}

	/**
	 * Treats fontFilePath as a file on disk whatever the font type; with a null path the current
	 * typeface is kept unchanged.
	 */
	public void setTypefaceFromFontFile() {
		if (fontFilePath != null) {
			typeface = Typeface.createFromFile(fontFilePath);
		}
	}
	public Typeface getTypeface() {
		return typeface;
	}

	public int getFontType() {
		return fontType;
	}

	public String getFontFilePath() {
		return fontFilePath;
	}

	public FontDownloadComponent getDownloadComponent() {
		return this.downloadComponent;
	}
	
	public FontLicense getLicense() {
		return this.license;
	}
	
	@Override
	public String toString() {
		return familyName;
	}
	
	@Override
	public int compare(MyFont lhs, MyFont rhs) {
		// This order is case-sensitive, unlike the lowercased comparators used to sort the cached
		// lists, and it throws if either family name is null.
		return lhs.familyName.compareTo(rhs.familyName);
	}

	public boolean isSystemFont() {
		return this.fontType == SYSTEM_FONT;
	}
	public boolean isCustomFont() {
		return this.fontType == CUSTOM_FONT;
	}
	public boolean isUserFont() {
		return this.fontType == USER_FONT;
	}
	public boolean isDownloadFont() {
		return this.downloadComponent != null;
	}

	//parameter fontFilePath depends on the FontType:
	//		SystemFont:		filePath
	//		CustomFont:		assetPath
	//		UserFont:		filePath
    static public Typeface getTypeface(Context ctx, String fontFilePath, int fontType) {
    	// Null comes back for a null path, a missing file, a type that matches no case, or any
    	// exception while loading. For example, a saved type of -1 falls to default and returns
    	// null.
    	if (fontFilePath == null) return null;
		Typeface tf = null;
    	
		switch (fontType) {
		case SYSTEM_FONT:
		case USER_FONT:
			try {
				File f = new File(fontFilePath);
                // A path that does not exist yields null instead of an exception.
                if (f.exists()) tf = Typeface.createFromFile(f);
			} 
			catch (Exception e) { e.printStackTrace(); }
			break;
		case CUSTOM_FONT:
			try {
                tf = Typeface.createFromAsset(ctx.getAssets(), fontFilePath);
            } 
			catch (Exception e) { e.printStackTrace(); }
			break;
		default:
			break;
		}

		return tf;    			
    }
    
    static public MyFont getDefaultFont(Context ctx) {
    	// The file name and the three keys must match those written in
    	// setDefaultTypefaceFromMyFont.
    	SharedPreferences pref = ctx.getSharedPreferences("phonto_pref", Context.MODE_PRIVATE);
    	String fontFilePath = pref.getString("fontFilePath", "");
    	// If nothing was saved, the type is -1, so getTypeface returns null and the result has a
    	// null typeface and type -1. The caller still gets a MyFont object, never null.
    	int fontType = pref.getInt("fontType", -1);
    	String fontFamilyName = pref.getString("fontFamilyName", "");
    	
    	Typeface tf = getTypeface(ctx, fontFilePath, fontType);
    	
    	return new MyFont(fontFamilyName, tf, fontType, fontFilePath);
    }

    static public void setDefaultTypefaceFromMyFont(Context ctx, MyFont mf) {
    	SharedPreferences pref = ctx.getSharedPreferences("phonto_pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = pref.edit();
    	ed.putInt("fontType", mf.getFontType());
    	ed.putString("fontFilePath", mf.getFontFilePath());
    	ed.putString("fontFamilyName", mf.getFamilyName());
    	// commit writes synchronously; its boolean success result is not checked.
    	ed.commit();
    }

    static public void clearAllFonts() {
    	if (fontList != null) {
    		fontList.clear();
    		fontList = null;
    	}
    	if (userFontList != null) {
    		userFontList.clear();
    		userFontList = null;
    	}
    	if (jaFontList != null) {
    		jaFontList.clear();
    		jaFontList = null;
    	}
    }
    
    static public void loadAllFonts(Context ctx) {
        //Get a list of system fonts by listing the system font directory
        if (fontList != null) return;
        
        fontList = new ArrayList<MyFont>();
    	Typeface f;

    	//System Fonts
    	{
        	File font_dir = new File(FontFilePath);
        	// Every entry in the directory is tried; one that fails to load is skipped by the
        	// catch and the loop goes on.
        	for(File font_file : font_dir.listFiles()) {
            	String name_of_font_file = font_file.getName();
            	try {
                	//Get the name of the font
                	String font_name = name_of_font_file.substring(0, name_of_font_file.length() - 4);
                	f = Typeface.createFromFile(font_file);
                	MyFont mf = new MyFont(font_name, f, SYSTEM_FONT, font_file.getPath());
                	fontList.add(mf);
            	}
            	catch(Exception e) { e.printStackTrace(); }
        	}
    	}
    	
    	//fontsフォルダ以下をfontListに追加
        try {
          	AssetManager assets_manager = ctx.getResources().getAssets();
          	// The stored path keeps the "fonts/" prefix so the static getTypeface can reopen it
          	// with createFromAsset under CUSTOM_FONT.
          	String[] file_names = assets_manager.list("fonts");
          	for( int ii = 0; ii < file_names.length; ii++ ) {
              	String name_of_font_file = file_names[ii];
              	try {
                  	//Get the name of the font
                  	String font_name = name_of_font_file.substring(0, name_of_font_file.length() - 4 );
                  	f = Typeface.createFromAsset(assets_manager, "fonts/" + name_of_font_file);
                  	MyFont mf = new MyFont(font_name, f, CUSTOM_FONT, "fonts/" + name_of_font_file);
                  	fontList.add(mf);
              	}
              	catch(Exception e) { e.printStackTrace(); }
          	}
        }
        catch(Exception e) {
            // If listing the assets fails, the system fonts already collected are kept and still
            // sorted below.
            Log.e("MyFont", e.getMessage());
        }
    	// Sorts system and asset fonts together, ignoring case, so "arial" and "Arial" sort next
    	// to each other.
    	Collections.sort(fontList, new Comparator<MyFont>(){
        	public int compare(MyFont f1, MyFont f2) {
				return f1.getFamilyName().toLowerCase().compareTo(f2.getFamilyName().toLowerCase());
        	}
        });
        
    }

    /**
     * The returned list is the shared cache itself, so changes made by a caller are seen by later
     * callers.
     */
    static public ArrayList<MyFont> getFonts(Context ctx) { 
    	MyFont.loadAllFonts(ctx);
    	return fontList;
    }

    //SDカード/TextToPhoto/fonts以下のフォントファイルを読み込み
    static public ArrayList<MyFont> getUserFonts(Context ctx) { 
    	
    	// The first call's result is cached even if it is empty. Storage that is unmounted, or
    	// lacks a folder it can list at that time, stays unseen until clearAllFonts.
    	if (userFontList == null) {
	    	userFontList = new ArrayList<MyFont>();
	    	
	    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    		// The folder is External Storage/TextToPhoto/fonts; a missing folder returns the
	    		// empty cached list.
	    		File fontDir = new File(Environment.getExternalStorageDirectory(), "TextToPhoto" + File.separator + "fonts");
	    		if (!fontDir.exists() || fontDir.listFiles() == null) {
	    			return userFontList;
	    		}
	    		for (File fontFile : fontDir.listFiles()) {
	    			String nameOfFontFile = fontFile.getName();
	    			try {
						//Get the name of the font
						String fontName = nameOfFontFile.substring(0, nameOfFontFile.length() - 4);
						Typeface typeface = Typeface.createFromFile(fontFile);
						MyFont mf = new MyFont(fontName, typeface, USER_FONT, fontFile.getPath());
						userFontList.add(mf);
	    			}
	    			catch (Exception e) { e.printStackTrace(); }
	    		}
	        	Collections.sort(userFontList, new Comparator<MyFont>(){
	            	public int compare(MyFont f1, MyFont f2) {
						return f1.getFamilyName().toLowerCase().compareTo(f2.getFamilyName().toLowerCase());
	            	}
	            });

	    	}
    	}
    	return userFontList; 
    }

  //日本語フォントリストを取得
    static public ArrayList<MyFont> getJapaneseFonts(Context ctx) { 
    	// Fills the main fontList cache first, though the list built here is separate from it.
    	MyFont.loadAllFonts(ctx);
    	// Unlike the other caches, an empty list is also rebuilt on the next call, not only a null
    	// one.
    	if (jaFontList == null || jaFontList.size() == 0) {
    		jaFontList = new ArrayList<MyFont>();
    		Typeface tf;
        	AssetManager am = ctx.getResources().getAssets();
        	// fontNames and fontFilenames are parallel arrays: index ii pairs a display name with
        	// the asset "fonts/" + fontFilenames[ii] + ".ttf".
        	String[] fontNames = new String[] {"KF\u3072\u307e\u5b57", "\u3075\u3044\u5b57", "\u307e\u304d\u3070\u30d5\u30a9\u30f3\u30c8"};
        	String[] fontFilenames = new String[] {"KFhimaji", "HuiFont", "MakibaFont"};
        	for (int ii = 0; ii < fontNames.length; ii++) {
	        	try {
	            	tf = Typeface.createFromAsset(am, "fonts/" + fontFilenames[ii] + ".ttf");
            		jaFontList.add(new MyFont(fontNames[ii], tf, CUSTOM_FONT, "fonts/" + fontFilenames[ii] + ".ttf"));
	        	} catch (Exception e) { e.printStackTrace(); }
        	}

        	// One license object is shared by every entry given ipaLicense below.
        	FontLicense ipaLicense = new FontLicense(FontLicense.FONT_LICENSE_IPA);
        	// Downloadable entries are added whether or not their file is present; their typeface
        	// stays null until a downloaded file exists when the list is built. The list keeps
        	// this insertion order and is not sorted.
        	jaFontList.add(createDownloadFont("\u304a\u3072\u3055\u307e\u30d5\u30a9\u30f3\u30c8", "OhisamaFont.ttf", R.drawable.font_ohisama, null));
        	jaFontList.add(createDownloadFont("\u305f\u306c\u304d\u6cb9\u6027\u30de\u30b8\u30c3\u30af", "TanukiMagic.ttf", R.drawable.font_tanukipermanentmarker, null));
        	jaFontList.add(createDownloadFont("\u3057\u306d\u304d\u3083\u3077\u3057\u3087\u3093", "Cinecaption.ttf", R.drawable.font_cinecaption, null));
        	jaFontList.add(createDownloadFont("07\u3084\u3055\u3057\u3055\u30a2\u30f3\u30c1\u30c3\u30af", "07YasashisaAntique.otf", R.drawable.font_yasashisaantique, ipaLicense));
        	jaFontList.add(createDownloadFont("07\u3084\u3055\u3057\u3055\u30b4\u30b7\u30c3\u30af", "YasashisaGothic.ttf", R.drawable.font_yasashisagothic, ipaLicense));
        	jaFontList.add(createDownloadFont("07\u3084\u3055\u3057\u3055\u30b4\u30b7\u30c3\u30af \u30dc\u30fc\u30eb\u30c9", "YasashisaGothic-Bold.ttf", R.drawable.font_yasashisagothicbold, ipaLicense));
        	jaFontList.add(createDownloadFont("\u3058\u3083\u3063\u304d\u30fc\u3075\u3049\u3093\u3068", "jackeyfont.ttf", R.drawable.font_jackeyfont, null));
        	jaFontList.add(createDownloadFont("\u3046\u305a\u3089\u30d5\u30a9\u30f3\u30c8", "uzura.ttf", R.drawable.font_uzura, null));
        	jaFontList.add(createDownloadFont("\u3058\u3086\u3046\u3061\u3087\u3046\u30d5\u30a9\u30f3\u30c8", "Jiyucho.otf", R.drawable.font_jiyucho, null));
        	jaFontList.add(createDownloadFont("\u304e\u3083\u30fc\u3066\u30fc\u308b\u307f\u306d\u3063\u305b\u3093\u3059", "Gyate-Luminescence.otf", R.drawable.font_gyateluminescence, null));
        	jaFontList.add(createDownloadFont("\u30d5\u30a9\u30f3\u30c8\u30dd\u306b\u307b\u3093\u3054", "FontopoNIHONGO.otf", R.drawable.font_fontoponihongo, ipaLicense));
        	jaFontList.add(createDownloadFont("\u307c\u304f\u305f\u3061\u306e\u30b4\u30b7\u30c3\u30af", "bokutachi.otf", R.drawable.font_bokutachinogothic, ipaLicense));
        	jaFontList.add(createDownloadFont("\u3053\u3069\u3082\u4e38\u30b4\u30b7\u30c3\u30af", "KodomoRounded.otf", R.drawable.font_kodomorounded, null));
        	jaFontList.add(createDownloadFont("\u3053\u3069\u3082\u4e38\u30b4\u30b7\u30c3\u30af \u7d30\u3081", "KodomoRounded-Light.otf", R.drawable.font_kodomoroundedlight, null));
        	jaFontList.add(createDownloadFont("\u306f\u3093\u306a\u308a\u660e\u671d", "Hannari.otf", R.drawable.font_hannarimincho, ipaLicense));
        	jaFontList.add(createDownloadFont("\u51fa\u5cf6\u660e\u671d", "dejima-mincho-r227.ttf", R.drawable.font_dejima, ipaLicense));
        	jaFontList.add(createDownloadFont("\u3042\u304a\u305e\u3089\u660e\u671d Heavy", "AozoraMinchoHeavy.ttf", R.drawable.font_aozoraminchoheavy, ipaLicense));
        	jaFontList.add(createDownloadFont("\u9752\u67f3\u8861\u5c71\u30d5\u30a9\u30f3\u30c8", "AoyagiKouzanTOTF.otf", R.drawable.font_aoyagikouzanfont, ipaLicense));
        	jaFontList.add(createDownloadFont("01\u30d5\u30ed\u30c3\u30d7\u30c7\u30b6\u30a4\u30f3", "FlopDesignFONT.otf", R.drawable.font_flopdesign, ipaLicense));
        	jaFontList.add(createDownloadFont("\u30e2\u30d5\u5b57", "mofuji.ttf", R.drawable.font_mofuji, null));
        	jaFontList.add(createDownloadFont("\u5410\u304d\u6e9c", "hakidame.ttf", R.drawable.font_hakidame, null));
        	jaFontList.add(createDownloadFont("\u6c34\u9762\u5b57", "minamoji.ttf", R.drawable.font_minamoji, null));
        	jaFontList.add(createDownloadFont("\u30aa\u30d0\u30b1", "obake.ttf", R.drawable.font_obake, null));
        	jaFontList.add(createDownloadFont("\u81ea\u7531\u306e\u7ffc\u30d5\u30a9\u30f3\u30c8", "JiyunoTsubasa.ttf", R.drawable.font_jiyunotsubasa, null));
        	
        	jaFontList.add(createDownloadFont("JoJo Mix", "jojomix.ttf", R.drawable.font_jojomix, null));
        	jaFontList.add(createDownloadFont("アストロ", "AstroN.ttf", R.drawable.font_astron, null));
        	jaFontList.add(createDownloadFont("ドラゴンバード", "DragonBird.ttf", R.drawable.font_dragonbird, null));
        	jaFontList.add(createDownloadFont("ハッピーチキン", "HappyChicken.ttf", R.drawable.font_happychicken, null));
        	jaFontList.add(createDownloadFont("ロボダッチ", "Robodatch.ttf", R.drawable.font_robodatch, null));
        	jaFontList.add(createDownloadFont("ビタミンタブレット", "VitaminTabletJ.ttf", R.drawable.font_vitamintabletj, null));
        	jaFontList.add(createDownloadFont("Potted", "Potted.ttf", R.drawable.font_potted, null));
        	
        	jaFontList.add(createDownloadFont("アトミック", "GauFontAtomic.ttf", R.drawable.font_gaufontatomic, null));
        	jaFontList.add(createDownloadFont("ドーナツショップ", "GauFontDonutShop.ttf", R.drawable.font_gaufontdonutshop, null));
        	jaFontList.add(createDownloadFont("しろうさぎ", "GauFontShirousagi.ttf", R.drawable.font_gaufontshirousagi, null));
        	jaFontList.add(createDownloadFont("たんぽぽ", "GauFontTampopo.ttf", R.drawable.font_gaufonttampopo, null));
        	

    	}
    	return jaFontList; 
    }

    //MyFontをタイプフェイスから作成(Fontフォルダから)
    static private MyFont createDownloadFont(String name, String fileName, int fontImageRes, FontLicense license) {
        Typeface tf = null;
    	// The file is looked up by name inside FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE,
    	// the folder that the download component's file name refers to.
    	File f = new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, fileName);
		try {
			if (f.exists()) tf = Typeface.createFromFile(f);
		} 
		catch (Exception e) { e.printStackTrace(); }
        
    	// Marked USER_FONT so that, once saved as the default, the static getTypeface reopens it
    	// from its file path. The attached component makes isDownloadFont true.
    	MyFont mf = new MyFont(name, tf, USER_FONT, f.getPath(), new FontDownloadComponent(fileName, fontImageRes));
    	// Set directly because no constructor accepts a license; null means the entry has none.
    	mf.license = license;
    	
    	return mf;
    	
    }
}
