/*
 * Launches the main screen without any assertion and prints what a device would show: the visible
 * menu titles, the tree of visible views with their sizes, and a PNG of the whole window. With
 * -Dimage set to a non-empty path, the launch carries that file as a shared image; otherwise it
 * starts as from the launcher.
 */
package com.wellatro.textonphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: mvn -q test -Dtest=PhontoStart [-Dimage=FILE]. It prints the
 * menu and the views on screen and writes the window to target/phonto-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class PhontoStart {

	@Test
	public void start() throws Exception {
		Host.prepare();
		String image = System.getProperty("image");
		Intent intent;
		if (image != null && image.length() > 0) {
			// Uri.fromFile gets the absolute path, so a path relative to the working directory
			// still names the same file.
			intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image).getAbsoluteFile()));
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		Activity activity = Robolectric.buildActivity(PhontoActivity.class, intent).setup().get();
		Host.settle();

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		System.out.println("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) System.out.println("  " + item.getTitle());
		}
		System.out.println("Views:");
		View root = activity.getWindow().getDecorView();
		print(root, "  ");

		// The bitmap takes the decor view's laid-out size, and drawing the root paints the whole
		// window into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/phonto-start.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		// An invisible or gone view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only a TextView or a subclass adds its text, in quotes; each level deeper is indented by
		// two more spaces.
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}
}
