/*
 * Drives the main screen under Robolectric and provides menu helpers that the other screen tests
 * reuse. menu builds a fresh options menu through the same create-then-prepare calls the framework
 * makes, so item visibility reflects the activity's current state. select and visibleMenu both
 * read that menu, and the single test checks what a plain launch shows.
 */
package com.wellatro.textonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhontoActivityTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	/**
	 * A new RoboMenu on each call, so the items shown or hidden by onPrepareOptionsMenu match the
	 * activity's state at that moment.
	 */
	static Menu menu(PhontoActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Selects the first visible menu item with that title, as a tap on it would. */
	static void select(PhontoActivity activity, String title) {
		Menu menu = menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getTitle().toString().equals(title)) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		// Reached when no visible item carries the title; a hidden item with a matching title is
		// skipped.
		throw new AssertionError("no menu item " + title);
	}

	static List<String> visibleMenu(PhontoActivity activity) {
		Menu menu = menu(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) titles.add(item.getTitle().toString());
		}
		return titles;
	}

	@Test
	public void opensWithEmptyPreviewAndLoadSettingsItemsMenu() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PhontoActivity activity = Robolectric.buildActivity(PhontoActivity.class, launcher).setup().get();
		Host.settle();
		PreviewLayout preview = Host.find(activity.getWindow().getDecorView(), PreviewLayout.class);
		assertNull(preview.previewImageBitmap);
		List<String> titles = visibleMenu(activity);
		// With no picture loaded exactly three items are visible, the three named below, and Save
		// stays hidden.
		assertEquals(3, titles.size());
		assertTrue(titles.contains("Load image"));
		assertTrue(titles.contains("Settings"));
		assertTrue(titles.contains("Items"));
		assertFalse(titles.contains("Save"));
	}
}
