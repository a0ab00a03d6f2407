/*
 * Robolectric tests that drive the photo editor's text features through its UI and check the
 * results on the preview's list of text views. The features are adding and editing text, the size,
 * tilt and move tools, the style and colour-pattern dialogs, the font dialog, and touch ordering
 * that ends in a saved image. Each test starts from an activity with a photo already loaded. It
 * finds views by type, clicks or touches them, and settles before asserting. Dialogs are reached
 * through the most recently shown one, so a helper must act on a dialog straight after the step
 * that opens it. The default locale is captured per instance and restored after each test, because
 * one test switches it to Japanese.
 */
package com.wellatro.textonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valnovan.util.StepperLayout;
import com.wellatro.textonphoto.color.ColorPatternLayout;
import com.wellatro.textonphoto.color.ColorPickerHorizontalView;
import com.wellatro.textonphoto.image.ThemeColor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {

	/**
	 * A PhotoJobsTest instance is borrowed only for its setup; its own setUp must run before
	 * withPhoto uses it.
	 */
	PhotoJobsTest photos = new PhotoJobsTest();
	PhontoActivity activity;
	PreviewLayout preview;
	/**
	 * JUnit builds a new instance for every test, so this holds the default locale as it was
	 * before the current test ran.
	 */
	Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		// The order matters: the photo fixture is prepared first, then the activity is opened with
		// that photo, and only then is the preview looked up inside it.
		photos.setUp();
		activity = PhotoJobsTest.withPhoto(photos);
		preview = PhotoJobsTest.preview(activity);
	}

	@After
	public void restoreLocale() {
		// Without this, the Japanese default set in japaneseListOnlyUnderJapaneseLocale would leak
		// into later tests in the same run, and the check that no Japanese font button appears
		// would no longer hold.
		Locale.setDefault(locale);
	}

	/**
	 * Returns whichever dialog was shown last, so a confirm dialog opened from inside another
	 * dialog replaces it as the answer.
	 */
	static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Searches the dialog's whole window, including its buttons and custom view, for a view of the
	 * given type.
	 */
	static <T extends View> T in(Dialog dialog, Class<T> type) {
		return Host.find(dialog.getWindow().getDecorView(), type);
	}

	/** Fills the open text dialog and taps Done. */
	static void enterText(String text, Paint.Align align) {
		AlertDialog dialog = (AlertDialog) latest();
		in(dialog, EditText.class).setText(text);
		RadioGroup group = in(dialog, RadioGroup.class);
		// The radio buttons sit in the same order as Paint.Align, so the child index equals the
		// ordinal: LEFT is 0, CENTER is 1 and RIGHT is 2; the edit test relies on RIGHT being
		// child 2.
		group.check(group.getChildAt(align.ordinal()).getId());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	void addText(String text) {
		PhontoActivityTest.select(activity, "Add text");
		enterText(text, Paint.Align.LEFT);
	}

	TextToolbar toolbar() {
		// Yields null once no text is selected, as the delete case below asserts.
		return Host.find(preview, TextToolbar.class);
	}

	@Test
	public void addTextPutsSelectedTextWithToolbarAndEmptyAddsNothing() {
		PhontoActivityTest.select(activity, "Add text");
		enterText("Hello\nWorld", Paint.Align.CENTER);
		assertEquals(1, preview.textImageViews.size());
		TextImageView text = preview.textImageViews.get(0);
		assertEquals("Hello\nWorld", text.getText());
		assertEquals(Paint.Align.CENTER, text.getTextAlign());
		assertTrue(text.isEditing);
		assertNotNull(toolbar());

		// Entering an empty string from Add text must leave the count at one rather than add a
		// blank text.
		PhontoActivityTest.select(activity, "Add text");
		enterText("", Paint.Align.LEFT);
		assertEquals(1, preview.textImageViews.size());
	}

	@Test
	public void editFromToolbarReplacesTextAndEmptyRemovesIt() {
		PhontoActivityTest.select(activity, "Add text");
		enterText("First", Paint.Align.RIGHT);
		toolbar().editButton.performClick();
		AlertDialog dialog = (AlertDialog) latest();
		assertEquals("First", in(dialog, EditText.class).getText().toString());
		RadioGroup group = in(dialog, RadioGroup.class);
		// Child 2 is RIGHT, the alignment the text was created with, so the edit dialog is
		// expected to start from the text's current state.
		assertTrue(((RadioButton) group.getChildAt(2)).isChecked());
		enterText("Second", Paint.Align.LEFT);
		assertEquals("Second", preview.textImageViews.get(0).getText());
		assertEquals(Paint.Align.LEFT, preview.textImageViews.get(0).getTextAlign());

		toolbar().editButton.performClick();
		// Confirming an empty string from the edit path deletes the text itself, and with it the
		// toolbar.
		enterText("", Paint.Align.LEFT);
		assertTrue(preview.textImageViews.isEmpty());
		assertNull(toolbar());
	}

	@Test
	public void sizeTiltAndMoveTools() {
		addText("Tools");
		TextImageView text = preview.textImageViews.get(0);
		toolbar().sizeButton.performClick();
		SeekBarLayout bar = Host.find(preview, SeekBarLayout.class);
		// The assertions fix the mapping: 50 is scale 1, 100 gives 2, and one minus step lands on
		// 90, which is 1.8. So the scale is progress / 50 and the stepper moves by 10.
		assertEquals(50, bar.seekBar.getProgress());
		bar.seekBar.setProgress(100);
		assertEquals(2f, text.getCurrentTextSizeScale(), 0.01f);
		Host.find(bar, StepperLayout.class).getMinusButton().performClick();
		assertEquals(90, bar.seekBar.getProgress());
		assertEquals(1.8f, text.getCurrentTextSizeScale(), 0.01f);

		toolbar().tiltButton.performClick();
		bar = Host.find(preview, SeekBarLayout.class);
		// The tilt bar is centred at 180 for angle 0: setting 150 gives -30, and one plus step
		// gives -20, which the preview label shows as a signed three-digit value.
		assertEquals(180, bar.seekBar.getProgress());
		bar.seekBar.setProgress(150);
		assertEquals(-30f, text.getAngle(), 0f);
		View plus = Host.find(bar, StepperLayout.class).getPlusButton();
		plus.performClick();
		assertEquals(-20f, text.getAngle(), 0f);
		assertEquals("-020°", bar.previewTextView.getText().toString());
		// A held button whose touch is taken away stops repeating.
		touch(plus, MotionEvent.ACTION_DOWN, 5, 5);
		// After a down then a cancel, a full second of main-looper time passes and the angle must
		// still be -20; a repeat left running would have changed it.
		touch(plus, MotionEvent.ACTION_CANCEL, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(-20f, text.getAngle(), 0f);

		toolbar().moveButton.performClick();
		Host.settle();
		MoveLayout move = Host.find(preview, MoveLayout.class);
		int x = text.currentX, y = text.currentY;
		// Clicking children 0 and 3 of the move panel is expected to shift the text by -2 in x and
		// +2 in y.
		move.getChildAt(0).performClick();
		move.getChildAt(3).performClick();
		assertEquals(x - 2, text.currentX);
		assertEquals(y + 2, text.currentY);
		// Child 4 is a row whose first button centres the text horizontally and second centres it
		// vertically, using integer halving of the free space.
		View toolbarRow = move.getChildAt(4);
		((android.view.ViewGroup) toolbarRow).getChildAt(0).performClick();
		assertEquals((preview.getWidth() - text.getWidth()) / 2, text.currentX);
		((android.view.ViewGroup) toolbarRow).getChildAt(1).performClick();
		assertEquals((preview.getHeight() - text.getHeight()) / 2, text.currentY);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void toolbarFitsAHighDensityScreen() {
		addText("Wide");
		// At 360 dp and xxhdpi's 3× density the screen is 1080 px wide, and the toolbar's layout
		// width must not exceed that.
		assertTrue(toolbar().getLayoutParams().width <= activity.getResources().getDisplayMetrics().widthPixels);
	}

	@Test
	public void slightBackwardCurveStillDrawsTheText() {
		addText("Curve");
		TextImageView text = preview.textImageViews.get(0);
		text.setTextColor(Color.GREEN);
		// A small negative curve of -6 must still leave more than 20 green pixels when the preview
		// is rendered at scale 1.
		text.setCurvingAngle(-6);
		Bitmap out = preview.getRenderedBitmap(preview.previewImageBitmap);
		assertTrue(count(out, text, 1f, false) > 20);
	}

	TextStyleLayout openStyle() {
		toolbar().styleButton.performClick();
		Host.settle();
		return in(latest(), TextStyleLayout.class);
	}

	/**
	 * Each property gets a value that differs from its default, so the checks after Done can tell
	 * for each one whether it was copied back to the real text.
	 */
	static void restyle(TextImageView t) {
		t.setTextColor(0xFF112233);
		t.shadowX = 3f;
		t.setStrokeWidthScale(4);
		t.setBackgroundColor(0x80FF0000);
		t.setKerning(2f);
		t.setLineSpacing(1f);
	}

	@Test
	public void styleDialogCopiesOnDoneAndCancelKeeps() {
		addText("Style");
		TextImageView text = preview.textImageViews.get(0);
		TextStyleLayout style = openStyle();
		restyle(style.textImageView);
		// These changes go to the dialog's own text view, so Cancel must leave the original's
		// curve at 0 and its colour unchanged.
		style.textImageView.setCurvingAngle(90);
		((AlertDialog) latest()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(0, text.getCurvingAngle());
		assertFalse(text.getTextColor() == 0xFF112233);

		style = openStyle();
		Spinner tabs = Host.find(style, Spinner.class);
		// Tab 5 shows the page whose seek bar sets the curve; the test expects progress 450 to
		// produce a curving angle of 90 after Done.
		tabs.setSelection(5);
		Host.settle();
		Host.find(style, SeekBarLayout.class).seekBar.setProgress(450);
		restyle(style.textImageView);
		((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(90, text.getCurvingAngle());
		assertEquals(0xFF112233, text.getTextColor());
		assertEquals(3f, text.shadowX, 0f);
		assertEquals(4, text.getStrokeWidthScale());
		assertEquals(0x80FF0000, text.getBackgroundColor());
		assertEquals(2f, text.getKerning(), 0f);
		assertEquals(1f, text.getLineSpacing(), 0f);
	}

	ColorPatternLayout openPatterns() {
		TextStyleLayout style = openStyle();
		Host.find(style, TextStyleLayout.ColorPatternButton.class).performClick();
		Host.settle();
		return in(latest(), ColorPatternLayout.class);
	}

	@Test
	public void colorPatternsAreSavedPickedAndDeletedAcrossDialogs() {
		addText("Colors");
		openPatterns();
		AlertDialog dialog = (AlertDialog) latest();
		// The neutral button saves the current pattern to the COLOR preferences as decimal colour
		// ints joined by a comma; here that is the two colours the dialog starts with.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals(String.valueOf(Color.rgb(255, 85, 0)) + "," + Color.rgb(250, 0, 85),
				activity.getSharedPreferences("COLOR", 0).getString("PREF_COLOR_PATTERN", null));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();

		// A new dialog lists it under my patterns; picking it sets the slots, a long press removes it.
		final ColorPatternLayout again = openPatterns();
		Host.find(again, android.widget.ImageButton.class).performClick();
		Host.settle();
		// The source spinner is told apart from the other spinner by not being a direct child of
		// the layout; index 1 lists the saved patterns.
		Spinner source = Host.find(again, Spinner.class, s -> s.getParent() != again);
		source.setSelection(1);
		Host.settle();
		ListView list = Host.find(again, ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		// A non-zero height on the row's colour strip shows that the row is really laid out, not
		// just counted.
		assertTrue(list.getChildAt(0).findViewById(R.id.view1).getHeight() > 0);
		list.performItemClick(null, 0, 0);
		assertEquals(2, again.getThemeColor().getColors().size());
		// A long press asks for confirmation; after the positive button, both the list and the
		// stored preference must be empty, and the preference is an empty string rather than
		// removed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", activity.getSharedPreferences("COLOR", 0).getString("PREF_COLOR_PATTERN", null));
	}

	@Test
	public void emptySlotTakesOneColourAndSolidBandsOpen() {
		addText("Slots");
		TextStyleLayout style = openStyle();
		ThemeColor bands = style.textImageView.getThemeTextColor();
		bands.addColor(Color.RED);
		bands.addColor(Color.BLUE);
		// Two solid colours fill two slots; the pattern dialog is then expected to open on its
		// first spinner entry.
		bands.setStyle(ThemeColor.GradientStyleSolid);
		Host.find(style, TextStyleLayout.ColorPatternButton.class).performClick();
		Host.settle();
		ColorPatternLayout layout = in(latest(), ColorPatternLayout.class);
		assertEquals(0, Host.find(layout, Spinner.class).getSelectedItemPosition());

		// The last of the three empty slots, filled from a swatch, adds its colour once.
		Host.find(layout, ColorPatternLayout.ColorSlotLayout.class).getChildAt(5).performClick();
		ViewGroup swatches = (ViewGroup) Host.find(layout, ColorPickerHorizontalView.class).getChildAt(0);
		swatches.getChildAt(0).performClick();
		assertEquals(List.of(Color.RED, Color.BLUE, Color.WHITE), layout.getThemeColor().getColors());
	}

	/**
	 * Collects family names in adapter order, so the sort check below tests the order the dialog
	 * really shows.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MyFont) list.getAdapter().getItem(i)).getFamilyName());
		}
		return names;
	}

	FontDialog openFonts() {
		toolbar().fontButton.performClick();
		Host.settle();
		// The dialog is kept on the preview; the Japanese test dismisses it and nulls this field
		// before reopening under another locale.
		return preview.fontDialog;
	}

	@Test
	public void fontDialogListsAllSortedAndPickBecomesDefault() {
		addText("Fonts");
		openFonts();
		ListView list = in(latest(), ListView.class);
		List<String> all = names(list);
		assertTrue(all.contains("KFhimaji"));
		assertTrue(all.contains("RobotoCondensed-Bold"));
		assertTrue(all.size() > 5);
		// Checks that the test host has a non-empty system font directory.
		assertTrue(new File("/system/fonts").list().length > 0);
		// Neighbours are compared in lower case and may be equal, so the list must be
		// non-decreasing when case is ignored.
		for (int i = 1; i < all.size(); i++) {
			assertTrue(all.get(i - 1).toLowerCase().compareTo(all.get(i).toLowerCase()) <= 0);
		}
		int pick = all.indexOf("MakibaFont");
		list.performItemClick(null, pick, pick);
		TextImageView text = preview.textImageViews.get(0);
		assertEquals("MakibaFont", text.getFont().getFamilyName());
		assertNotNull(text.getFont().getTypeface());
		// Picking a font also stores it as the default, which the next added text must then use.
		assertEquals("MakibaFont", MyFont.getDefaultFont(activity).getFamilyName());
		assertNotNull(MyFont.getDefaultFont(activity).getTypeface());

		PhontoActivityTest.select(activity, "Add text");
		enterText("Next", Paint.Align.LEFT);
		assertEquals("MakibaFont", preview.textImageViews.get(1).getFont().getFamilyName());
	}

	@Test
	public void myFontsReloadAndLongPressDelete() throws Exception {
		addText("Mine");
		// The user font folder lives under external storage; it starts empty, so the user list
		// shows no rows.
		File fonts = new File(Environment.getExternalStorageDirectory(), "TextToPhoto/fonts");
		fonts.mkdirs();
		openFonts();
		Dialog dialog = latest();
		dialog.findViewById(FontDialog.RADIO_BUTTON_USER).performClick();
		Host.settle();
		ListView list = in(dialog, ListView.class);
		assertEquals(0, list.getAdapter().getCount());

		// A bundled font copied in as Mine.ttf appears after a refresh under the name Mine, the
		// file name without its extension.
		Files.copy(new File("src/main/assets/fonts/HuiFont.ttf").toPath(), new File(fonts, "Mine.ttf").toPath());
		Host.find(dialog.getWindow().getDecorView(), android.widget.ImageButton.class).performClick();
		Host.settle();
		assertEquals(List.of("Mine"), names(list));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(new File(fonts, "Mine.ttf").exists());
		assertEquals(0, list.getAdapter().getCount());

		// A fonts entry that can't be listed reloads as an empty list.
		assertTrue(fonts.delete() && fonts.createNewFile());
		Host.find(dialog.getWindow().getDecorView(), android.widget.ImageButton.class).performClick();
		Host.settle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void japaneseListOnlyUnderJapaneseLocale() {
		addText("Ja");
		openFonts();
		// Under the default locale the dialog has no Japanese radio button at all.
		assertNull(Host.find(latest().getWindow().getDecorView(), RadioButton.class, r -> r.getId() == FontDialog.RADIO_BUTTON_JA));
		preview.fontDialog.dismiss();
		preview.fontDialog = null;

		Locale.setDefault(Locale.JAPAN);
		openFonts();
		Dialog dialog = latest();
		dialog.findViewById(FontDialog.RADIO_BUTTON_JA).performClick();
		Host.settle();
		ListView list = in(dialog, ListView.class);
		List<MyFont> fonts = new ArrayList<MyFont>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) fonts.add((MyFont) list.getAdapter().getItem(i));
		// Entry 0 is a bundled asset font with a loaded typeface, while entry 3 is a download-only
		// font with no typeface yet.
		assertEquals("fonts/KFhimaji.ttf", fonts.get(0).getFontFilePath());
		assertNotNull(fonts.get(0).getTypeface());
		assertTrue(fonts.get(3).isDownloadFont());
		assertNull(fonts.get(3).getTypeface());
	}

	static void touch(View v, int action, float x, float y) {
		// The down time is 0, the event time is now, and the meta state is 0; dispatching directly
		// skips any parent interception.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void tappedAndDraggedTextsKeepOrderAndPlaceInSavedImage() throws Exception {
		addText("MMMM");
		addText("MMMM");
		Host.settle();
		TextImageView red = preview.textImageViews.get(0);
		TextImageView green = preview.textImageViews.get(1);
		red.setTextColor(Color.RED);
		green.setTextColor(Color.GREEN);
		// A tap brings the red text, which lies under the green one, to the front.
		touch(red, MotionEvent.ACTION_DOWN, 100, 100);
		touch(red, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(red, preview.textImageViews.get(1));
		// The green one is dragged 60 px down.
		touch(green, MotionEvent.ACTION_DOWN, 100, 100);
		touch(green, MotionEvent.ACTION_MOVE, 100, 130);
		touch(green, MotionEvent.ACTION_MOVE, 100, 160);
		touch(green, MotionEvent.ACTION_UP, 100, 160);
		Host.settle();
		assertEquals(red.currentY + 60, green.currentY);

		PhontoActivityTest.select(activity, "Save");
		Host.settle();
		Bitmap out = BitmapFactory.decodeFile(PhotoJobsTest.saved()[0].getPath());
		// Maps on-screen coordinates to saved-image pixels; a 1080 px save of a 540 px view gives
		// 2, doubling every box offset and size.
		float scale = out.getWidth() * 1f / preview.imageView.getWidth();
		// In red's box there must be many red pixels and no green ones, because red now sits in
		// front and green has moved away.
		int reds = count(out, red, scale, true), greens = count(out, red, scale, false);
		assertTrue(reds > 50);
		assertEquals(0, greens);
		assertTrue(count(out, green, scale, false) > 50);
	}

	/** Pixels of the one colour or the other inside a text's box, scaled to the saved image. */
	int count(Bitmap out, TextImageView box, float scale, boolean red) {
		int n = 0;
		int x0 = (int) ((box.getLeft() - preview.imageView.getLeft()) * scale);
		int y0 = (int) ((box.getTop() - preview.imageView.getTop()) * scale);
		// Both bounds are clamped to the bitmap, so a box partly off the image counts only its
		// inside part, and one wholly outside counts 0.
		for (int x = Math.max(0, x0); x < Math.min(out.getWidth(), x0 + box.getWidth() * scale); x += 2) {
			for (int y = Math.max(0, y0); y < Math.min(out.getHeight(), y0 + box.getHeight() * scale); y += 2) {
				int p = out.getPixel(x, y);
				// The loose thresholds, one channel above 180 and the others below 80, let blended
				// edge pixels count while still keeping red and green apart.
				boolean isRed = Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80;
				boolean isGreen = Color.green(p) > 180 && Color.red(p) < 80 && Color.blue(p) < 80;
				if (red ? isRed : isGreen) n++;
			}
		}
		return n;
	}
}
