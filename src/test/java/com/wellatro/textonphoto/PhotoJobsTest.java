package com.wellatro.textonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	/** A gallery: content://photos/NAME serves the file NAME of its folder, with its path. */
	public static class PhotoProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the registered provider instance itself, so setUp
		 * passes the folder through this field before registering.
		 */
		static File dir;

		@Override public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The last path segment is the file name, and the row is built even when the file is
			// absent, so a missing photo only fails later in openFile.
			File f = new File(dir, uri.getLastPathSegment());
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE});
			// The MIME type follows the extension alone: .png gives image/png and anything else
			// gives image/jpeg.
			c.addRow(new Object[] {f.getPath(), f.getName(), f.getName().endsWith(".png") ? "image/png" : "image/jpeg"});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Read-only; ParcelFileDescriptor.open throws FileNotFoundException for a name that is
			// not in the folder.
			return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	File photos;

	@Before
	public void setUp() {
		Host.prepare();
		photos = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos");
		photos.mkdirs();
		PhotoProvider.dir = photos;
		Robolectric.setupContentProvider(PhotoProvider.class, "photos");
	}

	/** A w x h photo: blue, with a red block in its top-left corner. */
	File photo(String name, int w, int h, int orientation) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// The red block covers the top quarter of each side: for 1200 x 800 it spans x 0–299 and y
		// 0–199.
		c.drawRect(0, 0, w / 4, h / 4, red);
		File f = new File(photos, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The format follows the extension, so .png pictures are lossless and all others carry
			// JPEG artefacts.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Orientation 0 writes no EXIF tag; any other value is saved into the file after
		// compression.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return f;
	}

	static PhontoActivity launch() {
		PhontoActivity activity = Robolectric.buildActivity(PhontoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Host.settle();
		return activity;
	}

	static PreviewLayout preview(Activity activity) {
		return Host.find(activity.getWindow().getDecorView(), PreviewLayout.class);
	}

	static File tmp(String name) {
		// The activity keeps its working files in external storage, and the tests read them back
		// by name.
		return new File(Environment.getExternalStorageDirectory(), "TextToPhoto/tmp/" + name);
	}

	static int[] size(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is read, so the size comes back without a full decode.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return new int[] {o.outWidth, o.outHeight};
	}

	static boolean reddish(int pixel) {
		// The thresholds are loose so that JPEG-compressed red still counts and the blue ground
		// never does.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	/** Loads a gallery photo the way "Load image" → "From device" does. */
	static void loadFromDevice(PhontoActivity activity, String name) {
		PhontoActivityTest.select(activity, "Load image");
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = Host.find(chooser.getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// The result points at the provider, so the activity reads the picture through query and
		// openFile above.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/" + name)));
		Host.settle();
	}

	static PhontoActivity withPhoto(PhotoJobsTest t) throws Exception {
		// A 1200 x 800 JPEG with no rotation, which the default size setting keeps at full size as
		// Phonto-tmp.jpg, as rotateFourTapsOrCancelChangesNothing shows.
		t.photo("p.jpg", 1200, 800, 0);
		PhontoActivity activity = launch();
		loadFromDevice(activity, "p.jpg");
		return activity;
	}

	@Test
	public void loadFromDeviceAppliesExifRotationAndShowsPreview() throws Exception {
		photo("rot.jpg", 1200, 800, ExifInterface.ORIENTATION_ROTATE_90);
		PhontoActivity activity = launch();
		loadFromDevice(activity, "rot.jpg");
		Bitmap shown = preview(activity).previewImageBitmap;
		assertNotNull(shown);
		// Rotating by 90 degrees turns 1200 x 800 into 800 x 1200, so the shown bitmap must be
		// taller than it is wide.
		assertTrue(shown.getHeight() > shown.getWidth());
		File work = tmp("Phonto-tmp.png");
		assertTrue(Arrays.toString(size(work)), Arrays.equals(new int[] {800, 1200}, size(work)));
		// Turned 90 degrees clockwise, the red corner now stands at the top right.
		Bitmap stored = BitmapFactory.decodeFile(work.getPath());
		// After the turn the block spans x 600–799 and y 0–299, so (790, 10) falls inside it and
		// (10, 10) falls outside.
		assertTrue(reddish(stored.getPixel(790, 10)));
		assertFalse(reddish(stored.getPixel(10, 10)));
		assertTrue(PhontoActivityTest.visibleMenu(activity).contains("Rotate"));
	}

	@Test
	public void imageSizeSettingDecidesTheStoredSize() throws Exception {
		photo("big.jpg", 2400, 2000, 0);
		photo("huge.jpg", 3600, 3000, 0);
		// Medium halves the huge photo, then scales it by 0.666, the least it allows.
		String[][] cases = {{"small", "big.jpg", "Phonto-tmp.png", "600"}, {"large", "big.jpg", "Phonto-tmp.png", "1200"},
				{"original", "big.jpg", "Phonto-tmp.jpg", "2400"}, {"medium", "huge.jpg", "Phonto-tmp.png", "1199"}};
		for (String[] c : cases) {
			// commit writes the setting synchronously, before the next launch reads it.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_image_size", c[0]).commit();
			PhontoActivity activity = launch();
			loadFromDevice(activity, c[1]);
			assertNotNull(c[0], preview(activity).previewImageBitmap);
			// Widths are compared with a tolerance of 1: for example, medium gives 3600 / 2 ×
			// 0.666 ≈ 1199. Only the original setting keeps the file as .jpg.
			assertEquals(c[0], Integer.parseInt(c[3]), size(tmp(c[2]))[0], 1);
		}
	}

	@Test
	public void unreadablePhotoShowsErrorAndLeavesPreviewEmpty() throws Exception {
		PhontoActivity activity = launch();
		loadFromDevice(activity, "missing.jpg");
		assertNull(preview(activity).previewImageBitmap);
		// The provider serves a row for the missing file, but opening it throws, and the activity
		// shows an AlertDialog titled with R.string.error.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(activity.getString(R.string.error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

		// A photo copied as it is into a working file that can't be written is an error too.
		photo("p.jpg", 1200, 800, 0);
		// Phonto-tmp.jpg becomes a folder with a child inside, so no file can be written at that
		// path.
		new File(tmp("Phonto-tmp.jpg"), "taken").mkdirs();
		loadFromDevice(activity, "p.jpg");
		assertNull(preview(activity).previewImageBitmap);
		assertEquals(activity.getString(R.string.failed_to_save_temp_image), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void photoHandedInBySendOrViewOpensInPreview() throws Exception {
		photo("shared.png", 600, 400, 0);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/shared.png"));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://photos/shared.png"), "image/png");
		// Both intents carry the same content URI, SEND in its stream extra and VIEW as its data,
		// and each launch on its own must reach a preview bitmap.
		for (Intent intent : new Intent[] {send, view}) {
			PhontoActivity activity = Robolectric.buildActivity(PhontoActivity.class, intent).setup().get();
			Host.settle();
			assertNotNull(intent.getAction(), preview(activity).previewImageBitmap);
		}
	}

	@Test
	public void handedInPhotoKeepsItsEditsAndTakesNewTextAfterRecreation() throws Exception {
		photo("small.png", 100, 60, 0);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/small.png"));
		ActivityController<PhontoActivity> controller = Robolectric.buildActivity(PhontoActivity.class, send).setup();
		Host.settle();
		PhontoActivityTest.select(controller.get(), "Rotate");
		AlertDialog rotate = (AlertDialog) ShadowDialog.getLatestDialog();
		// One quarter turn of the 100 x 60 picture, stored as 60 x 100 once Done is clicked.
		tapRotate(rotate);
		rotate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		// After recreation the working file must still be 60 x 100, not the 100 x 60 original that
		// the intent still points at.
		controller.recreate();
		Host.settle();
		assertTrue(Arrays.toString(size(tmp("Phonto-tmp.png"))), Arrays.equals(new int[] {60, 100}, size(tmp("Phonto-tmp.png"))));

		// A new text stands 20 px inside the top-left corner of the image as it is shown.
		PreviewLayout preview = preview(controller.get());
		preview.addTextView("Hi", MyFont.getDefaultFont(controller.get()), Paint.Align.LEFT);
		Host.settle();
		TextImageView text = preview.textImageViews.get(0);
		assertEquals(preview.imageView.getLeft() + 20, text.getLeft());
		assertEquals(preview.imageView.getTop() + 20, text.getTop());
	}

	static void tapRotate(Dialog rotate) {
		// The tap target is the rotate dialog's ImageView that holds a BitmapDrawable; here a
		// single ACTION_DOWN at (5, 5), with no ACTION_UP, counts as one tap.
		ImageView image = Host.find(rotate.getWindow().getDecorView(), ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable);
		image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void rotateTurnsWorkingImageByTapsOnDone() throws Exception {
		PhontoActivity activity = withPhoto(this);
		PhontoActivityTest.select(activity, "Rotate");
		AlertDialog rotate = (AlertDialog) ShadowDialog.getLatestDialog();
		tapRotate(rotate);
		rotate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		File work = tmp("Phonto-tmp.png");
		// One tap gives a quarter turn: the 1200 x 800 JPEG becomes an 800 x 1200 PNG with the red
		// block at the top right.
		assertTrue(Arrays.equals(new int[] {800, 1200}, size(work)));
		assertTrue(reddish(BitmapFactory.decodeFile(work.getPath()).getPixel(790, 10)));
	}

	@Test
	public void rotateFourTapsOrCancelChangesNothing() throws Exception {
		PhontoActivity activity = withPhoto(this);
		File work = tmp("Phonto-tmp.jpg");
		// The modification time of the unrotated working file, checked at the end to show that
		// nothing rewrote it.
		long stamp = work.lastModified();
		PhontoActivityTest.select(activity, "Rotate");
		AlertDialog rotate = (AlertDialog) ShadowDialog.getLatestDialog();
		// Four quarter turns bring the picture back to where it started, so Done must write
		// nothing.
		for (int i = 0; i < 4; i++) tapRotate(rotate);
		rotate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		PhontoActivityTest.select(activity, "Rotate");
		rotate = (AlertDialog) ShadowDialog.getLatestDialog();
		tapRotate(rotate);
		rotate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		// Neither a full turn nor a cancelled turn leaves a rotated PNG, and the JPEG keeps both
		// its time and its 1200 x 800 size.
		assertFalse(tmp("Phonto-tmp.png").exists());
		assertEquals(stamp, work.lastModified());
		assertTrue(Arrays.equals(new int[] {1200, 800}, size(work)));
	}

	@Test
	public void previewShowsRenderedTextsInDialog() throws Exception {
		PhontoActivity activity = withPhoto(this);
		preview(activity).addTextView("WWWW", MyFont.getDefaultFont(activity), Paint.Align.LEFT);
		Host.settle();
		PhontoActivityTest.select(activity, "Preview");
		Host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's image must be the rendered bitmap: as wide as the preview bitmap, yet
		// different from it because the text is drawn in.
		ImageView image = Host.find(dialog.getWindow().getDecorView(), ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable);
		Bitmap rendered = ((BitmapDrawable) image.getDrawable()).getBitmap();
		Bitmap plain = preview(activity).previewImageBitmap;
		assertEquals(plain.getWidth(), rendered.getWidth());
		assertFalse(rendered.sameAs(plain));
	}

	static File[] saved() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TextToPhoto");
		File[] files = dir.listFiles();
		// listFiles returns null when the folder does not exist yet, which is read here as no
		// saved files.
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesFullSizeJpegWithTextsAndNeverOverwrites() throws Exception {
		PhontoActivity activity = withPhoto(this);
		PreviewLayout preview = preview(activity);
		preview.addTextView("WWWW", MyFont.getDefaultFont(activity), Paint.Align.LEFT);
		Host.settle();
		TextImageView text = preview.textImageViews.get(0);
		PhontoActivityTest.select(activity, "Save");
		Host.settle();
		// Two saves in a row must give two files with distinct numeric names, and neither may
		// replace the other.
		PhontoActivityTest.select(activity, "Save");
		Host.settle();
		File[] files = saved();
		assertEquals(2, files.length);
		assertNotEquals(files[0].getName(), files[1].getName());
		assertTrue(files[0].getName().matches("\\d+\\.jpg"));
		// The file is saved at the working image's full 1200 x 800, whatever size the preview
		// shows.
		Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(1200, out.getWidth());
		assertEquals(800, out.getHeight());
		// The light text lands on the blue photo where it stands on the preview, scaled up.
		float scale = 1200f / preview.imageView.getWidth();
		int x0 = (int) ((text.getLeft() - preview.imageView.getLeft()) * scale);
		int y0 = (int) ((text.getTop() - preview.imageView.getTop()) * scale);
		int light = 0;
		// Every second pixel inside the scaled box, clipped to the photo, counts as light when red
		// and green both exceed 200, which the blue ground never does.
		for (int x = x0; x < x0 + text.getWidth() * scale && x < 1200; x += 2) {
			for (int y = y0; y < y0 + text.getHeight() * scale && y < 800; y += 2) {
				int p = out.getPixel(x, y);
				if (Color.red(p) > 200 && Color.green(p) > 200) light++;
			}
		}
		assertTrue("text pixels: " + light, light > 50);
		// The far bottom-right corner stays untouched blue.
		assertTrue(Color.blue(out.getPixel(1190, 790)) > 200);
	}

	@Test
	public void savePngSettingAndUnmountedStorage() throws Exception {
		PhontoActivity activity = withPhoto(this);
		// With PNG compression chosen, the saved file ends in .png and keeps the full 1200 px
		// width.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_image_compress", "PNG").commit();
		PhontoActivityTest.select(activity, "Save");
		Host.settle();
		assertEquals(1, saved().length);
		assertTrue(saved()[0].getName().endsWith(".png"));
		assertEquals(1200, size(saved()[0])[0]);

		// With storage unmounted, a further save writes no file and shows the media_not_mounted
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		PhontoActivityTest.select(activity, "Save");
		Host.settle();
		assertEquals(1, saved().length);
		assertEquals(activity.getString(R.string.media_not_mounted), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void shareSendsRenderedImageAndTargetsInstalledApps() throws Exception {
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		twitter.applicationInfo = new android.content.pm.ApplicationInfo();
		twitter.applicationInfo.packageName = twitter.packageName;
		// Installing the package makes its menu item visible, while an app that is not installed
		// keeps its item hidden.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
		PhontoActivity activity = withPhoto(this);
		assertTrue(PhontoActivityTest.visibleMenu(activity).contains("Twitter"));
		assertFalse(PhontoActivityTest.visibleMenu(activity).contains("Facebook"));

		PhontoActivityTest.select(activity, "Share");
		Host.settle();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The plain Share leaves the package unset, so any matching app can take the intent. The
		// stream is the rendered full-size TextToPhoto.jpg in the working folder.
		assertNull(share.getPackage());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(tmp("TextToPhoto.jpg").getPath(), stream.getPath());
		assertEquals(1200, size(tmp("TextToPhoto.jpg"))[0]);

		PhontoActivityTest.select(activity, "Twitter");
		Host.settle();
		// The named item addresses its intent to that one package.
		assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());
	}

	@Test
	public void backKeyOffersDiscardOrClose() throws Exception {
		PhontoActivity activity = withPhoto(this);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView choices = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Item 0 discards the picture and leaves the activity running with the reduced menu.
		choices.performItemClick(null, 0, 0);
		assertNull(preview(activity).previewImageBitmap);
		assertFalse(PhontoActivityTest.visibleMenu(activity).contains("Save"));
		assertFalse(activity.isFinishing());

		Dialog before = ShadowDialog.getLatestDialog();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no picture loaded, back opens no new dialog.
		assertEquals(before, ShadowDialog.getLatestDialog());

		loadFromDevice(activity, "p.jpg");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		choices = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// After the picture is reloaded, item 1 closes the activity.
		choices.performItemClick(null, 1, 1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageAndTextsSurviveRecreation() throws Exception {
		photo("p.jpg", 1200, 800, 0);
		ActivityController<PhontoActivity> controller = Robolectric.buildActivity(PhontoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Host.settle();
		loadFromDevice(controller.get(), "p.jpg");
		PreviewLayout preview = preview(controller.get());
		preview.addTextView("Hello\nWorld", MyFont.getDefaultFont(controller.get()), Paint.Align.CENTER);
		Host.settle();
		TextImageView text = preview.textImageViews.get(0);
		// The positions are set directly on the view, so the test can check that they come back
		// unchanged after recreation.
		text.currentX = 40;
		text.currentY = 60;
		controller.recreate();
		Host.settle();
		PreviewLayout restored = preview(controller.get());
		assertNotNull(restored.previewImageBitmap);
		assertEquals(1, restored.textImageViews.size());
		TextImageView back = restored.textImageViews.get(0);
		// The text, its alignment and its position all survive recreation, along with the loaded
		// picture.
		assertEquals("Hello\nWorld", back.getText());
		assertEquals(Paint.Align.CENTER, back.getTextAlign());
		assertEquals(40, back.currentX);
		assertEquals(60, back.currentY);
	}
}
