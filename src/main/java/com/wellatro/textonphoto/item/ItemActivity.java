/*
 * Builds a grid of eight sample text balloons. It sizes the grid from the screen width and loads a
 * symbol typeface and a bold text typeface from assets into two shared paints. It then creates the
 * balloon items from those paints and hands them to an ItemAdapter.
 */
package com.wellatro.textonphoto.item;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.wellatro.textonphoto.R;

public class ItemActivity extends Activity {

	public static final String TAG = "ItemActivity";

	private GridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);
		
		int currentapiVersion = Build.VERSION.SDK_INT;
		
		// Scalable stuff (including padding for grid view)
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Screen width in density-independent pixels. A width of 600 or more selects the tablet
		// layout, with wider padding and four columns instead of three.
		float widthDp = metrics.widthPixels / metrics.density;
		boolean tabletSize = widthDp >= 600;

		int padding = tabletSize ? 36 : 28;
	    // Converts the dp padding to pixels with rounding. At density 2.0 a phone gets 28 × 2 +
	    // 0.5 = 56.5, truncated to 56.
	    padding = (int) (padding * metrics.density + 0.5f);
	    
		gridView = (GridView) findViewById(R.id.grid);
		
		// The grid padding is set only from API level 11, while the column width below always
		// subtracts it.
		if (currentapiVersion >= 11) {
			gridView.setPadding(padding, padding, padding, padding);
		}
		
		int numOfColumn = tabletSize ? 4 : 3;
		// Leaves one padding on each side and between columns. Example: a 1080 px screen with 3
		// columns and 56 px padding gives (1080 − 4 × 56) / 3 = 285 px with integer division.
		int columnWidth = (metrics.widthPixels - (numOfColumn+1) * padding) / numOfColumn;
		gridView.setColumnWidth(columnWidth);
		gridView.setHorizontalSpacing(padding);
		gridView.setVerticalSpacing(padding);

		gridView.setVerticalScrollBarEnabled(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				parent.getItemAtPosition(position);
			}
		});
		
		String fontFacebook = "FontAwesome.otf";
		String fontRoboto = "RobotoCondensed-Bold.ttf";
		int color = 0xFFFF7F00;
		
		AssetManager assetManager = getResources().getAssets();
        Typeface tf = null;
		
		Paint symbolPaint = new Paint();
		symbolPaint.setAntiAlias(true);
        tf = Typeface.createFromAsset(assetManager, "fonts/"+fontFacebook);
        symbolPaint.setTypeface(tf);
        
		Paint textPaint01 = new Paint();
		textPaint01.setAntiAlias(true);
        tf = Typeface.createFromAsset(assetManager, "fonts/"+fontRoboto);
        textPaint01.setTypeface(tf);

		// All eight items share both paints, and each createTextBalloonItem call sets their colour
		// to white. Measurement uses whatever text size the paints already have.
		ItemObject[] items = new ItemObject[]{
				ItemObject.createTextBalloonItem("\uf004", "100", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf004", "1", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf005", "100", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf099", "10", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf082", "5", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf164", "Like", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf164", "Like A Rolling Stone", symbolPaint, textPaint01, fontFacebook, fontRoboto, color),
				ItemObject.createTextBalloonItem("\uf164", "Here There And Everywhere and Other Time", symbolPaint, textPaint01, fontFacebook, fontRoboto, color)
		};
		
		gridView.setAdapter(new ItemAdapter(this, items));

	}
	
}
