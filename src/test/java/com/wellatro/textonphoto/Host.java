package com.wellatro.textonphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

/**
 * The host's part of running the app under Robolectric, as a device would have it: mounted
 * storage, /system/fonts, and the billing service bound for the Play Store's intent.
 */
public final class Host {

	public static final Intent BILLING_INTENT = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	public static void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		linkSystemFonts();
		// Makes every purchase check report no purchase. Tests can call bindBilling with another
		// binder.
		bindBilling(new UnpaidBillingService().onBind(null));
		MyFont.clearAllFonts();
		// The app's own unclosed streams and cursors are not what the tests look at.
		dalvik.system.CloseGuard.setEnabled(false);
	}

	public static void bindBilling(android.os.IBinder binder) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING_INTENT,
				new ComponentName("com.android.vending", IInAppBillingService.class.getName()), binder);
	}

	/** The first view of that class in the tree, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		// Returns null when nothing in the tree matches. The root itself is tested first.
		return find(root, type, v -> true);
	}

	public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Robolectric keeps the device fonts elsewhere; /system/fonts is made to point there. */
	static void linkSystemFonts() {
		String dir = System.getProperty("robolectric.nativeruntime.fontdir");
		Path fonts = Paths.get("/system/fonts");
		// Skipped when Robolectric gives no font folder or when the path already exists. Creating
		// the link needs write access to /system, and failing to get it stops the run.
		if (dir == null || Files.exists(fonts)) return;
		try {
			Files.createDirectories(fonts.getParent());
			Files.deleteIfExists(fonts);
			Files.createSymbolicLink(fonts, Paths.get(dir));
		} catch (IOException e) {
			throw new IllegalStateException("cannot link /system/fonts", e);
		}
	}

	/** Runs the main looper until it and the AsyncTask threads have nothing left to do. */
	public static void settle() {
		// Only this pool is watched, so work on other executors is not waited for.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops after 3 quiet rounds in a row, or after 3000 rounds, about 15 s of sleeps alone.
		for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Delivers what the last background work posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
