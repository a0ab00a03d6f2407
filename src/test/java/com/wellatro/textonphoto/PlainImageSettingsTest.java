/*
 * Tests the plain-image maker, the settings screen, the balloon item grid and the parts beneath
 * them: the theme store, colour bands, parcels and billing answers. Store acts as the billing
 * service handed over through Host.bindBilling. It answers purchase queries from the SKUs it is
 * told are owned and records each buy request. Each screen is reached as a user would reach it:
 * the main screen's menu starts an intent, a helper builds the next activity from it by hand, and
 * a finished activity's result is fed back with receiveResult.
 */
package com.wellatro.textonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.vending.billing.IInAppBillingService;
import com.valnovan.util.HorizontalListView;
import com.wellatro.textonphoto.billing.BillingHelper;
import com.wellatro.textonphoto.image.ImageActivity;
import com.wellatro.textonphoto.image.ThemeColor;
import com.wellatro.textonphoto.image.ThemeColorLayout;
import com.wellatro.textonphoto.image.ThemeEditLayout;
import com.wellatro.textonphoto.image.ThemeManager;
import com.wellatro.textonphoto.image.ThemeObject;
import com.wellatro.textonphoto.image.ThemeObjectImageView;
import com.wellatro.textonphoto.image.ThemeSQLiteHelper;
import com.wellatro.textonphoto.item.ItemActivity;
import com.wellatro.textonphoto.item.ItemObject;
import com.wellatro.textonphoto.item.ItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlainImageSettingsTest {

	/** A Play Store that answers with the given purchases and records the buy requests. */
	static class Store extends IInAppBillingService.Stub {
		/**
		 * The RESPONSE_CODE that every getPurchases call returns; with 0 the helper reads the
		 * lists, while a code such as 6 makes the query fail, as the settings test shows.
		 */
		final int responseCode;
		final ArrayList<String> owned = new ArrayList<String>();
		final ArrayList<String> data = new ArrayList<String>();
		final List<String> buyRequests = new ArrayList<String>();

		Store(int responseCode) {
			this.responseCode = responseCode;
		}

		Store own(String sku, int purchaseState) {
			owned.add(sku);
			// Purchase data is the JSON the helper reads: the product id, the given purchaseState
			// and a fixed token.
			data.add("{\"productId\":\"" + sku + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"t\"}");
			return this;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// Records the SKU, then answers with code 3 and no intent in the bundle.
			buyRequests.add(sku);
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 3);
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", responseCode);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			// A copy of the owned list serves as the signature list, so each purchase gets one
			// entry.
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(owned));
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			return 8;
		}
	}

	@Before
	public void setUp() {
		Host.prepare();
	}

	/** "Load image" → "Plain image", as the main screen starts it. */
	static ImageActivity openPlainImage(PhontoActivity main) {
		PhontoActivityTest.select(main, "Load image");
		// Item 1 of the Load image list is "Plain image". Robolectric records the started intent
		// instead of launching it, so the helper builds ImageActivity from that intent.
		ListView list = Host.find(TextJobsTest.latest().getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		Host.settle();
		return activity;
	}

	static ThemeManager item(ImageActivity activity, int position) {
		// The grid items are ThemeManager objects, with recent themes ahead of the built-in ones.
		return (ThemeManager) Host.find(activity.getWindow().getDecorView(), GridView.class).getItemAtPosition(position);
	}

	static void pick(ImageActivity activity, int theme) {
		GridView grid = Host.find(activity.getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((ThemeManager) grid.getItemAtPosition(i)).getTheme() == theme) {
				// Clicks the first position whose theme matches, so a recent copy is picked before
				// the built-in theme.
				grid.performItemClick(null, i, i);
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no theme " + theme);
	}

	/** Scrolls the pattern strip to the pattern and taps it. */
	static void tapPattern(HorizontalListView strip, int pattern) {
		// Scrolls by position times the strip's height, which treats every cell as a square as
		// tall as the strip. It then taps child position at its centre with a down and an up
		// event.
		int position = ((android.widget.ArrayAdapter<Integer>) strip.getAdapter()).getPosition(pattern);
		strip.scrollTo(position * strip.getHeight());
		Host.settle();
		View child = strip.getChildAt(position);
		float x = child.getLeft() + child.getWidth() / 2f, y = strip.getHeight() / 2f;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<ThemeObjectImageView> slots(ThemeEditLayout editor) {
		List<ThemeObjectImageView> slots = new ArrayList<ThemeObjectImageView>();
		ThemeEditLayout.ThemeObjectLayout row = Host.find(editor, ThemeEditLayout.ThemeObjectLayout.class);
		// One ThemeObjectImageView per layer slot, in row order.
		for (int i = 0; i < row.getChildCount(); i++) slots.add((ThemeObjectImageView) row.getChildAt(i));
		return slots;
	}

	@Test
	public void plainImageEditedAndSizedBecomesWorkingImageAndRecent() throws Exception {
		PhontoActivity main = PhotoJobsTest.launch();
		ImageActivity images = openPlainImage(main);
		// With no recent themes yet, the grid holds exactly the built-in themes.
		assertEquals(ThemeManager.themes().length, Host.find(images.getWindow().getDecorView(), GridView.class).getCount());
		pick(images, ThemeManager.PIThemeSBottomLetterBox);
		AlertDialog dialog = (AlertDialog) TextJobsTest.latest();
		ThemeEditLayout editor = Host.find(dialog.getWindow().getDecorView(), ThemeEditLayout.class);
		// Spinner entry 1 is the choice that, at the end of this test, gives a 1280 x 720 working
		// image.
		Host.find(dialog.getWindow().getDecorView(), Spinner.class).setSelection(1);
		Host.settle();

		// The white ground turns red.
		Button colorButton = Host.find(editor, Button.class);
		colorButton.performClick();
		AlertDialog colorDialog = (AlertDialog) TextJobsTest.latest();
		ThemeColorLayout colors = Host.find(colorDialog.getWindow().getDecorView(), ThemeColorLayout.class);
		List<SeekBarLayout> bars = new ArrayList<SeekBarLayout>();
		for (int i = 0; i < colors.getChildCount(); i++) if (colors.getChildAt(i) instanceof SeekBarLayout) bars.add((SeekBarLayout) colors.getChildAt(i));
		// 255, 0, 0 on the first three bars gives Color.RED, as the pixel checks below expect.
		bars.get(0).seekBar.setProgress(255);
		bars.get(1).seekBar.setProgress(0);
		bars.get(2).seekBar.setProgress(0);
		colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();

		// The black band is removed by a long press; an empty slot gets a full layer, then a band.
		slots(editor).get(1).performLongClick();
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(slots(editor).get(3).getThemeObject().isActive());
		slots(editor).get(1).performClick();
		HorizontalListView strip = Host.find(editor, HorizontalListView.class);
		// The first tap gives the empty slot a full layer, and the second changes it to
		// ThemePatternRectBottomLetterBox30.
		tapPattern(strip, ThemeObject.ThemePatternRectFull);
		tapPattern(strip, ThemeObject.ThemePatternRectBottomLetterBox30);
		assertEquals(ThemeObject.ThemePatternRectBottomLetterBox30, slots(editor).get(1).getThemeObject().getPattern());
		// A slot offered less height than width stays square at the smaller size.
		slots(editor).get(1).measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		assertEquals(50, slots(editor).get(1).getMeasuredHeight());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(images.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
		// The finished activity's result intent is handed back to main as the answer to its
		// request.
		shadowOf(main).receiveResult(new Intent(main, ImageActivity.class), Activity.RESULT_OK, shadowOf(images).getResultIntent());
		Host.settle();

		assertNotNull(PhotoJobsTest.preview(main).previewImageBitmap);
		Bitmap work = BitmapFactory.decodeFile(PhotoJobsTest.tmp("Phonto-tmp.png").getPath());
		assertEquals(1280, work.getWidth());
		assertEquals(720, work.getHeight());
		// At 1280 x 720 the red ground shows at y 200 and at y 700, with the dark band 0xFF121212
		// between them at y 520.
		assertEquals(Color.RED, work.getPixel(640, 200));
		assertEquals(0xFF121212, work.getPixel(640, 520));
		assertEquals(Color.RED, work.getPixel(640, 700));

		ImageActivity again = openPlainImage(main);
		// The theme just used now heads the grid as a recent entry with its two layers, adding one
		// item to the count.
		ThemeManager recent = item(again, 0);
		assertEquals(ThemeManager.PIThemeSBottomLetterBox, recent.getTheme());
		assertEquals(2, recent.getThemeObjects().size());
		assertEquals(ThemeManager.themes().length + 1, Host.find(again.getWindow().getDecorView(), GridView.class).getCount());
	}

	@Test
	public void cancelLeavesEverythingAsItWas() {
		PhontoActivity main = PhotoJobsTest.launch();
		ImageActivity images = openPlainImage(main);
		pick(images, ThemeManager.PIThemeSWhite);
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertFalse(images.isFinishing());
		assertEquals(ThemeManager.themes().length, Host.find(images.getWindow().getDecorView(), GridView.class).getCount());
		assertNull(PhotoJobsTest.preview(main).previewImageBitmap);
	}

	@Test
	public void imagePackUnpaidStartsPurchaseInsteadAndOwnedOpens() {
		Store store = new Store(0);
		Host.bindBilling(store);
		ImageActivity images = openPlainImage(PhotoJobsTest.launch());
		pick(images, ThemeManager.PIThemeSCrossSpace);
		// With nothing owned, picking the paid theme only asks the store to buy the image pack,
		// and the latest dialog contains no editor.
		assertEquals(List.of(BillingHelper.IMAGE_PACK_SKU), store.buyRequests);
		assertNull(Host.find(TextJobsTest.latest().getWindow().getDecorView(), ThemeEditLayout.class));

		pick(images, ThemeManager.PIThemeSWhite);
		ThemeEditLayout editor = Host.find(TextJobsTest.latest().getWindow().getDecorView(), ThemeEditLayout.class);
		// Pattern 1 is paid as well: tapping it sends a second buy request, and slot 0 keeps its
		// full rectangle.
		tapPattern(Host.find(editor, HorizontalListView.class), ThemeObject.patterns()[1]);
		assertEquals(2, store.buyRequests.size());
		assertEquals(ThemeObject.ThemePatternRectFull, slots(editor).get(0).getThemeObject().getPattern());

		// With the image pack owned in purchase state 0, the same theme opens its editor.
		Host.bindBilling(new Store(0).own(BillingHelper.IMAGE_PACK_SKU, 0));
		images = openPlainImage(PhotoJobsTest.launch());
		pick(images, ThemeManager.PIThemeSCrossSpace);
		assertNotNull(Host.find(TextJobsTest.latest().getWindow().getDecorView(), ThemeEditLayout.class));
	}

	static Preference pref(PreferenceActivity settings, String key) {
		return settings.getPreferenceScreen().findPreference(key);
	}

	@Test
	public void settingsShowListsVersionAndUnpaidAdFree() {
		PhontoActivity main = PhotoJobsTest.launch();
		PhontoActivityTest.select(main, "Settings");
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The settings intent is started normally, not for a result, and the activity is built
		// from it by hand.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		Host.settle();
		ListPreference size = (ListPreference) pref(settings, "pref_image_size");
		assertEquals(Arrays.asList("small", "medium", "large", "original"), Arrays.asList(size.getEntryValues()));
		ListPreference compress = (ListPreference) pref(settings, "pref_image_compress");
		// setValue stores the choice in the default shared preferences, which the main screen
		// reads.
		compress.setValue("PNG");
		assertEquals("PNG", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_image_compress", null));
		assertEquals("1.0", pref(settings, "pref_version").getSummary());

		Preference adFree = pref(settings, "pref_add_free");
		assertEquals(settings.getString(R.string.phonto_store_buy_now), adFree.getSummary());
		// The click is handled, yet it starts no activity and the summary stays on buy now.
		assertTrue(adFree.getOnPreferenceClickListener().onPreferenceClick(adFree));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(settings.getString(R.string.phonto_store_buy_now), adFree.getSummary());
	}

	@Test
	public void settingsAdFreeOwnedOrFailedQuery() {
		// Ad-free owned in purchase state 0 gives the add_free_mine summary, while a store
		// answering code 6 gives failed_to_retrieve_data.
		Host.bindBilling(new Store(0).own(BillingHelper.AD_FREE_SKU, 0));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.settle();
		assertEquals(settings.getString(R.string.add_free_mine), pref(settings, "pref_add_free").getSummary());

		Host.bindBilling(new Store(6));
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.settle();
		assertEquals(settings.getString(R.string.failed_to_retrieve_data), pref(settings, "pref_add_free").getSummary());
	}

	@Test
	public void itemGridShowsEightBalloons() throws Exception {
		PhontoActivity main = PhotoJobsTest.launch();
		PhontoActivityTest.select(main, "Items");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ItemActivity items = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
		Host.settle();
		GridView grid = Host.find(items.getWindow().getDecorView(), GridView.class);
		assertEquals(8, grid.getCount());
		Bitmap[] drawn = new Bitmap[3];
		// i takes the values 0 and then 2, so only items 0 and 2 are drawn and drawn[1] stays
		// null.
		for (int i = 0; i < 3; i += 2) {
			ItemView view = (ItemView) grid.getChildAt(i);
			assertNotNull(view.getItem());
			drawn[i] = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(drawn[i]));
		}
		// At the centre, two pixels below the top edge, item 0 shows 0xFFFF7F00.
		assertEquals(0xFFFF7F00, drawn[0].getPixel(drawn[0].getWidth() / 2, 2));
		// The heart and the star balloon carry the same label: only their symbols tell them apart.
		assertFalse(drawn[0].sameAs(drawn[2]));

		// A balloon still draws after a parcel or a stream.
		ItemObject item = (ItemObject) grid.getAdapter().getItem(0);
		Parcel p = Parcel.obtain();
		// One copy travels through a Parcel, rewound to position 0 before reading, and the other
		// through Java serialization; both must draw the same top pixel.
		item.writeToParcel(p, 0);
		p.setDataPosition(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(item);
		ItemObject streamed = (ItemObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		for (ItemObject back : new ItemObject[] {ItemObject.CREATOR.createFromParcel(p), streamed}) {
			Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			// The height is the width times the item's desired ratio, so the shape is drawn at its
			// own proportions.
			back.draw(new Canvas(b), 100, 100 * back.getDesiredRatio());
			assertEquals(0xFFFF7F00, b.getPixel(50, 2));
		}

		// A label with no symbol before it is centred in the balloon.
		for (String symbol : new String[] {null, ""}) {
			Paint label = new Paint();
			label.setTextSize(40);
			ItemObject balloon = ItemObject.createTextBalloonItem(symbol, "100", new Paint(), label, "FontAwesome.otf", "RobotoCondensed-Bold.ttf", 0xFF0000FF);
			Bitmap b = Bitmap.createBitmap(200, (int) (200 * balloon.getDesiredRatio()), Bitmap.Config.ARGB_8888);
			balloon.draw(new Canvas(b), 200, b.getHeight());
			// left starts past the last column and right before the first, so any red pixel moves
			// both.
			int left = 200, right = 0;
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < b.getHeight(); y++) {
					if (Color.red(b.getPixel(x, y)) > 200) {
						left = Math.min(left, x);
						right = Math.max(right, x);
					}
				}
			}
			// The left margin is left and the right margin is 199 − right; with red from x 60 to
			// 140 the margins are 60 and 59, which is within 4.
			assertTrue(left + " " + right, right > left && Math.abs(left - (199 - right)) <= 4);
		}
	}

	@Test
	public void solidBandsFillTheirRectAndADrawnColourSerializes() throws Exception {
		ThemeColor bands = new ThemeColor(Color.RED);
		bands.addColor(Color.BLUE);
		bands.setStyle(ThemeColor.GradientStyleSolid);
		// Two colours in solid vertical style make stacked bands in the rect (20, 10, 120, 50), so
		// y 15 lies in the red band and y 45 in the blue one. Pixels outside the rect stay
		// transparent 0.
		bands.setDirection(ThemeColor.PatternDirectionVertical);
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bands.drawOnCanvas(new Canvas(b), new RectF(20, 10, 120, 50));
		assertEquals(Color.RED, b.getPixel(70, 15));
		assertEquals(Color.BLUE, b.getPixel(70, 45));
		assertEquals(0, b.getPixel(10, 5));
		assertEquals(0, b.getPixel(70, 70));
		// Serializing the colour after it has drawn must not throw, and writing to a throwaway
		// stream is enough for that check.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bands);
	}

	@Test
	public void themeStoreKeepsNewestWithinLimit() throws Exception {
		ThemeSQLiteHelper db = new ThemeSQLiteHelper(RuntimeEnvironment.getApplication());
		db.open();
		// Inserts LIMIT + 2 temporary themes alternating between 0 and 1, with a short pause so
		// each insert comes later in time than the one before.
		for (int i = 0; i < ThemeSQLiteHelper.THEME_IMAGE_TEMP_LIMIT + 2; i++) {
			db.insertTempPlainImageTheme(new ThemeManager(i % 2));
			Thread.sleep(3);
		}
		db.insertSavedPlainImageTheme(new ThemeManager(ThemeManager.PIThemeSBottomLetterBox));
		// Only LIMIT temporary themes remain, newest first, because the last insert at i = LIMIT +
		// 1 has theme (LIMIT + 1) % 2. If the limit were 10, the head would have theme 1.
		ArrayList<ThemeManager> temp = db.findAllPlainImageThemeManagers(ThemeSQLiteHelper.THEME_STATE_TEMP);
		assertEquals(ThemeSQLiteHelper.THEME_IMAGE_TEMP_LIMIT, temp.size());
		assertEquals((ThemeSQLiteHelper.THEME_IMAGE_TEMP_LIMIT + 1) % 2, temp.get(0).getTheme());
		// The saved theme is counted separately from the temporary ones.
		assertEquals(1, db.countPlainImageThemeManagers(ThemeSQLiteHelper.THEME_STATE_SAVED));
		// Deleting position 0 of the temporary plain-image themes reports one row and leaves LIMIT
		// − 1.
		assertEquals(1, db.deleteThemeAtPosition(0, ThemeSQLiteHelper.THEME_TYPE_PLAIN_IMAGE, ThemeSQLiteHelper.THEME_STATE_TEMP));
		assertEquals(ThemeSQLiteHelper.THEME_IMAGE_TEMP_LIMIT - 1, db.countPlainImageThemeManagers(ThemeSQLiteHelper.THEME_STATE_TEMP));
		db.close();
	}

	@Test
	public void themeParcelKeepsLayersAndOutputSize() {
		ThemeManager theme = new ThemeManager(ThemeManager.PIThemeSBottomLetterBox);
		// An output rect of 300 x 200 must survive the parcel and set the size of the bitmap the
		// rebuilt theme creates.
		theme.setOutputImageRect(new Rect(0, 0, 300, 200));
		Parcel p = Parcel.obtain();
		theme.writeToParcel(p, 0);
		p.setDataPosition(0);
		ThemeManager back = ThemeManager.CREATOR.createFromParcel(p);
		Bitmap b = back.createBitmap();
		assertEquals(300, b.getWidth());
		assertEquals(200, b.getHeight());
		assertEquals(2, back.getThemeObjects().size());
		// Pixel (150, 150) of the rebuilt theme's bitmap matches the original's, so the layers
		// come back drawing the same.
		assertEquals(theme.createBitmap().getPixel(150, 150), b.getPixel(150, 150));
	}

	@Test
	public void billingResponseCodesAndPurchaseStates() {
		BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication());
		Bundle b = new Bundle();
		// An empty bundle reads as code 0, and a long value is taken as an int.
		assertEquals(0, helper.getResponseCodeFromBundle(b));
		b.putLong("RESPONSE_CODE", 7L);
		assertEquals(7, helper.getResponseCodeFromBundle(b));
		// putString replaces the long under the same key, and a string code makes the helper
		// throw.
		b.putString("RESPONSE_CODE", "7");
		try {
			helper.getResponseCodeFromBundle(b);
			throw new AssertionError("a string code is refused");
		} catch (RuntimeException expected) {
			// refused
		}

		final List<String> results = new ArrayList<String>();
		BillingHelper.OnCheckPurchasedItemsListner listener = new BillingHelper.OnCheckPurchasedItemsListner() {
			@Override
			public void onComplete(boolean purchased, int purchaseState) {
				results.add(purchased + ":" + purchaseState);
			}

			@Override
			public void onError() {
				results.add("error");
			}
		};
		// The ad-free SKU is owned but in purchase state 1, and the image pack is not owned at
		// all.
		Host.bindBilling(new Store(0).own(BillingHelper.AD_FREE_SKU, 1));
		helper.bindBillingService(new BillingHelper.OnServiceConnectListner() {
			@Override
			public void onConnect(IInAppBillingService billingService) {
				// Both checks run once the service connects, and each reports through the same
				// listener.
				helper.checkPurchasedItems(BillingHelper.AD_FREE_SKU, listener);
				helper.checkPurchasedItems(BillingHelper.IMAGE_PACK_SKU, listener);
			}

			@Override
			public void onDisconnect() {
			}
		});
		Host.settle();
		// Ad-free reports not purchased with its state 1, and the unowned pack reports not
		// purchased with state -1.
		assertEquals(List.of("false:1", "false:-1"), results);
	}
}
