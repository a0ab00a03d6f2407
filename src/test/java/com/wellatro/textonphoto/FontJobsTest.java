/*
 * Robolectric tests that fetch a listed font from a local HTTP server, cover the server-error and
 * cancel paths and a licence entry, and install fonts through FontInstallActivity. The sources are
 * a file, a sent stream or a zip. setUp reuses TextJobsTest to build the activity, and deletes
 * earlier downloads so each test starts without them. Clicks that start background work are
 * followed by Host.settle, which drains the main looper and the AsyncTask pool. The server serves
 * stubs/fontserver on port 8765.
 */
package com.wellatro.textonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.textonphoto.fontinstall.FontInstallActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FontJobsTest {

	/**
	 * Set only when this class starts the process, so stopServer never stops a server that was
	 * already running.
	 */
	static Process server;

	/** The font server stand-in on this machine, as the README starts it, unless one runs. */
	@BeforeClass
	public static void startServer() throws Exception {
		// A successful connect means something already listens on 8765, and startup is skipped.
		try (Socket s = new Socket("127.0.0.1", 8765)) {
			return;
		} catch (Exception notRunning) {
			// started below
		}
		// Python's built-in HTTP server on loopback serves stubs/fontserver; its output goes to
		// target/fontserver.log.
		server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "--directory", "stubs/fontserver")
				.redirectErrorStream(true).redirectOutput(new File("target/fontserver.log")).start();
		// Polls up to 100 times, 100 ms apart (about ten seconds), and stops at the first connect;
		// after that it falls through without an error.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 8765)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) server.destroy();
	}

	/**
	 * Used as a fixture: its setUp and restoreLocale are called by hand here rather than by JUnit.
	 */
	TextJobsTest text = new TextJobsTest();
	ListView list;

	@Before
	public void setUp() throws Exception {
		text.setUp();
		Locale.setDefault(Locale.JAPAN);
		// Removes both files so download tests start without them; TanukiMagic.ttf must not appear
		// after its failed fetch.
		for (String name : new String[] {"OhisamaFont.ttf", "TanukiMagic.ttf"}) {
			new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, name).delete();
		}
	}

	@After
	public void tearDown() {
		text.restoreLocale();
	}

	/** Opens the font dialog's Japanese list on a text and taps the entry for that file. */
	MyFont tapJapanese(String fileName) {
		// JUnit makes a new instance per test, so the dialog opens once per test and later taps
		// reuse its list.
		if (list == null) {
			text.addText("Ja");
			text.openFonts();
			Dialog fonts = TextJobsTest.latest();
			fonts.findViewById(FontDialog.RADIO_BUTTON_JA).performClick();
			// Lets the list fill after switching to the Japanese entries.
			Host.settle();
			list = TextJobsTest.in(fonts, ListView.class);
		}
		// Linear search for a download entry with that file name; an AssertionError carrying the
		// name is thrown if none matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MyFont font = (MyFont) list.getAdapter().getItem(i);
			if (font.isDownloadFont() && font.getDownloadComponent().getDownloadFileName().equals(fileName)) {
				list.performItemClick(null, i, i);
				return font;
			}
		}
		throw new AssertionError(fileName);
	}

	int alphaOf(MyFont font) {
		// Builds a fresh row for the font's position so the image alpha reflects the current
		// state.
		View row = list.getAdapter().getView(((FontListAdapter) list.getAdapter()).getPosition(font), null, list);
		return ((ImageView) row.findViewById(R.id.font_image)).getImageAlpha();
	}

	@Test
	public void downloadFetchesFontShowsProgressAndAppliesIt() throws Exception {
		MyFont font = tapJapanese("OhisamaFont.ttf");
		// Not yet downloaded: the row's image is drawn at alpha 110, below the full 255 checked
		// after download.
		assertEquals(110, alphaOf(font));
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the progress dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) TextJobsTest.latest();
		// Waits for the download and onPostExecute to finish.
		Host.settle();
		File file = new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, "OhisamaFont.ttf");
		assertEquals(new File("stubs/fontserver/OhisamaFont.ttf").length(), file.length());
		// Progress reads 100 once all bytes have arrived.
		assertEquals(100, progress.getProgress());
		// Sizes over a kilobyte read in kilobytes with one decimal: 254960 bytes is 248.9.
		assertNotNull(Host.find(progress.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().equals("248.9 / 248.9")));
		assertFalse(progress.isShowing());
		assertNotNull(font.getTypeface());
		assertEquals(255, alphaOf(font));

		// A second tap on the now-downloaded font applies it to the first text.
		tapJapanese("OhisamaFont.ttf");
		assertEquals(font.getFamilyName(), text.preview.textImageViews.get(0).getFont().getFamilyName());
		assertEquals(font.getTypeface(), text.preview.textImageViews.get(0).getFont().getTypeface());
	}

	@Test
	public void missingFontShowsErrorAndCancelLeavesNoFile() {
		tapJapanese("TanukiMagic.ttf");
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The stub server lacks this file, so the non-OK branch runs and an error dialog opens.
		Host.settle();
		AlertDialog error = (AlertDialog) TextJobsTest.latest();
		assertEquals(text.activity.getString(R.string.error), shadowOf(error).getTitle());
		assertFalse(new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, "TanukiMagic.ttf").exists());

		// The download waits behind a gate on the app's background queue, so Cancel comes first.
		CountDownLatch gate = new CountDownLatch(1);
		// Restoring the interrupt flag keeps the gate task from swallowing an interrupt.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		tapJapanese("OhisamaFont.ttf");
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) TextJobsTest.latest();
		// Cancel is pressed while the download is still queued behind the gate.
		progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opens the gate so the serial queue can move on after the cancel.
		gate.countDown();
		Host.settle();
		assertFalse(progress.isShowing());
		assertFalse(new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, "OhisamaFont.ttf").exists());
		// No error dialog opened after the cancelled download; the progress dialog is still the
		// latest.
		assertEquals(progress, TextJobsTest.latest());
	}

	@Test
	public void licenceEntryStatesBothPartsAndShowsLicenceText() throws Exception {
		tapJapanese("07YasashisaAntique.otf");
		Dialog dialog = TextJobsTest.latest();
		// The message is the first TextView that is not a button and contains a newline.
		String message = Host.find(dialog.getWindow().getDecorView(), TextView.class,
				t -> !(t instanceof Button) && t.getText().toString().contains("\n")).getText().toString();
		assertTrue(message, message.startsWith(text.activity.getString(R.string.to_download_fonts)));
		assertTrue(message, message.endsWith("IPA Font License Agreement v1.0."));
		// The button whose label starts with "IPA" opens the licence text.
		Host.find(dialog.getWindow().getDecorView(), Button.class, b -> b.getText().toString().startsWith("IPA")).performClick();
		String licence = shadowOf((AlertDialog) TextJobsTest.latest()).getMessage().toString();
		// The licence dialog must show the bundled asset exactly, decoded as UTF-8.
		assertEquals(new String(text.activity.getAssets().open("font_licenses/IPA_Font_License_Agreement_v1_0.txt").readAllBytes(), "UTF-8"), licence);
	}

	static File fontsDir() {
		// The user font folder, apart from the downloaded_fonts folder.
		return new File(Environment.getExternalStorageDirectory(), "TextToPhoto/fonts");
	}

	static File copyFont(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		// Files.copy throws if the target exists, so each name may be copied only once per test.
		Files.copy(new File("src/main/assets/fonts/HuiFont.ttf").toPath(), f.toPath());
		return f;
	}

	static AlertDialog open(Intent intent) {
		// setup() runs the activity through create, start and resume.
		Robolectric.buildActivity(FontInstallActivity.class, intent).setup();
		Host.settle();
		return (AlertDialog) TextJobsTest.latest();
	}

	static List<String> userFonts() {
		// Clears the cached fonts so the list is read again from disk.
		MyFont.clearAllFonts();
		List<String> names = new ArrayList<String>();
		for (MyFont f : MyFont.getUserFonts(org.robolectric.RuntimeEnvironment.getApplication())) names.add(f.getFamilyName());
		return names;
	}

	@Test
	public void installFontFileFromViewOrSend() throws Exception {
		File sample = copyFont(text.photos.photos, "Sample.ttf");
		AlertDialog preview = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sample)));
		assertEquals("Sample.ttf", shadowOf(preview).getTitle());
		preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		// The installed copy must match the source byte for byte in length.
		assertEquals(sample.length(), new File(fontsDir(), "Sample.ttf").length());
		assertTrue(userFonts().contains("Sample"));

		preview = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sample)));
		// Opening an already-installed file hides the install button.
		assertNotEquals(View.VISIBLE, preview.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		copyFont(text.photos.photos, "Shared.ttf");
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/x-font-ttf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/Shared.ttf"));
		preview = open(send);
		assertEquals("Shared.ttf", shadowOf(preview).getTitle());
		preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(userFonts().contains("Shared"));

		// A path with no dot at all is offered as a single font.
		File plain = copyFont(new File(Environment.getExternalStorageDirectory(), "Download"), "Plain");
		// Checks the whole URI has no dot, so no extension can be found anywhere in it.
		assertEquals(-1, Uri.fromFile(plain).toString().indexOf('.'));
		assertEquals("Plain", shadowOf(open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(plain)))).getTitle());
	}

	@Test
	public void missingFontFileShowsLoadError() {
		// The file is never created, so loading fails with the failed_to_load_font message.
		AlertDialog alert = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(text.photos.photos, "Gone.ttf"))));
		assertTrue(shadowOf(alert).getMessage().toString().startsWith(text.activity.getString(R.string.failed_to_load_font)));
	}

	@Test
	public void zipListsFontsFirstInstallsEntriesAndSkipsEscapingPaths() throws Exception {
		File zip = new File(text.photos.photos, "fonts.zip");
		byte[] font = Files.readAllBytes(new File("src/main/assets/fonts/HuiFont.ttf").toPath());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Covers a text file, an upper-case .TTF extension, an entry escaping with "..", an
			// .otf, and an entry inside a folder.
			String[] names = {"readme.txt", "Zipped.TTF", "../escape.ttf", "Other.otf", "sub/Inner.ttf"};
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				// The text file gets short ASCII content; every other entry gets the font bytes.
				out.write(name.endsWith(".txt") ? "hello".getBytes("UTF-8") : font);
				out.closeEntry();
			}
		}
		FontInstallActivity activity = Robolectric.buildActivity(FontInstallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip))).setup().get();
		Host.settle();
		ListView entries = Host.find(activity.getWindow().getDecorView(), ListView.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) names.add(((File) entries.getAdapter().getItem(i)).getName());
		// A folder given only by its entries' paths is made too.
		assertEquals(4, names.size());
		// Fonts come first and other entries after, with no set order within each group.
		assertEquals(Set.of("Zipped.TTF", "Other.otf"), Set.copyOf(names.subList(0, 2)));
		assertEquals(Set.of("readme.txt", "sub"), Set.copyOf(names.subList(2, 4)));
		File outDir = ((File) entries.getAdapter().getItem(0)).getParentFile();
		// The escaping entry must not be written into the parent of the extraction folder.
		assertFalse(new File(outDir.getParentFile(), "escape.ttf").exists());

		int zipped = names.indexOf("Zipped.TTF");
		// Tapping the font asks for two confirmations, each followed by a settle.
		entries.performItemClick(null, zipped, zipped);
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		((AlertDialog) TextJobsTest.latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(new File(fontsDir(), "Zipped.TTF").exists());
		// Installing one entry keeps the activity open for the rest.
		assertFalse(activity.isFinishing());
		View row = entries.getAdapter().getView(zipped, null, entries);
		assertEquals(activity.getString(R.string.installed), ((TextView) row.findViewById(R.id.install_text)).getText().toString());

		int readme = names.indexOf("readme.txt");
		entries.performItemClick(null, readme, readme);
		// Tapping a text entry opens a dialog that shows it in a WebView.
		assertNotNull(Host.find(TextJobsTest.latest().getWindow().getDecorView(), WebView.class));
	}
}
