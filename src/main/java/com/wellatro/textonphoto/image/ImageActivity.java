/*
 * Shows a three-column grid: saved temporary plain-image themes, then one ThemeManager per id from
 * ThemeManager.themes(). imagePackAvailable gates the templates that isAllowedTemplate rejects. It
 * starts false and turns true from the billing check, a RESULT_OK purchase result, or an
 * already-owned response. Each grid tap and the editor's listener read its current value. The
 * editor dialog pairs a size spinner over OUTPUT_SIZES with a ThemeEditLayout. Done saves and
 * returns the result.
 */
package com.wellatro.textonphoto.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.vending.billing.IInAppBillingService;
import com.wellatro.textonphoto.R;
import com.wellatro.textonphoto.billing.BillingHelper;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Plain image screen: recent themes first, then the templates. A picked one is edited on a copy
 * and handed back as the extra "ThemeManager", sized by the chosen output size.
 */
public class ImageActivity extends Activity {
	public static final String TAG = "ImageActivity";

	/**
	 * Matched in onActivityResult to recognise the purchase flow's result.
	 */
	private static final int REQUEST_IMAGE_PACK = 200;

	/**
	 * Output sizes offered in the editor, as width and height.
	 */
	private static final int[][] OUTPUT_SIZES = {{1024, 1024}, {1280, 720}, {720, 1280}, {2048, 2048}};

	public interface SizeSelectListener extends EventListener {
		public void onSizeChanged(Rect rect);
	}

	private BillingHelper billingHelper;
	/**
	 * Stays false until billing answers, so until then any tap on a restricted template starts a
	 * purchase.
	 */
	private boolean imagePackAvailable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeSQLiteHelper helper = new ThemeSQLiteHelper(this);
		// Opened and closed around one query; the returned list is then extended with the built-in
		// themes.
		helper.open();
		ArrayList<ThemeManager> themeManagers = helper.findAllPlainImageThemeManagers(ThemeSQLiteHelper.THEME_STATE_TEMP);
		helper.close();
		for (Integer theme : ThemeManager.themes()) {
			themeManagers.add(new ThemeManager(theme));
		}

		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// 8 dp in pixels: at density 2.0 this is 16 px.
		int spacing = (int) (8 * getResources().getDisplayMetrics().density);
		gridView.setPadding(spacing, spacing, spacing, spacing);
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(spacing);
		gridView.setAdapter(new PlainImageCustomAdapter(this, themeManagers));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ThemeManager themeManager = (ThemeManager) parent.getItemAtPosition(position);
				if (!imagePackAvailable && !themeManager.isAllowedTemplate()) {
					startImagePackPurchase();
					return;
				}
				// Editing a clone leaves the grid's own item untouched if the dialog is cancelled.
				showEditDialog(themeManager.clone());
			}
		});
		setContentView(gridView);

		billingHelper = new BillingHelper(this);
		// Binding is asynchronous, so the purchase check waits for onConnect.
		billingHelper.bindBillingService(new BillingHelper.OnServiceConnectListner() {
			@Override
			public void onConnect(IInAppBillingService billingService) {
				billingHelper.checkPurchasedItems(BillingHelper.IMAGE_PACK_SKU, new BillingHelper.OnCheckPurchasedItemsListner() {
					@Override
					public void onComplete(boolean purchased, int purchaseState) {
						// onError leaves the flag as it was.
						imagePackAvailable = purchased;
					}

					@Override
					public void onError() {
					}
				});
			}

			@Override
			public void onDisconnect() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingHelper.unbindBillingService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the flag unchanged.
		if (requestCode == REQUEST_IMAGE_PACK && resultCode == RESULT_OK) {
			imagePackAvailable = true;
		}
	}

	private void startImagePackPurchase() {
		int responseCode = billingHelper.tryStartPurchaseIntent(this, BillingHelper.IMAGE_PACK_SKU, REQUEST_IMAGE_PACK);
		// Only the already-owned code unlocks at once; otherwise the flag waits for
		// onActivityResult.
		if (responseCode == BillingHelper.RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			imagePackAvailable = true;
		}
	}

	private void showEditDialog(ThemeManager themeManager) {
		final ThemeEditLayout editLayout = new ThemeEditLayout(this, themeManager);
		editLayout.setOnImagePackListener(new ThemeEditLayout.OnImagePackListener() {
			@Override
			public boolean isImagePackAvailable() {
				// Read live, so a purchase finished while the editor is open counts at once.
				return imagePackAvailable;
			}

			@Override
			public void onRequest() {
				startImagePackPurchase();
			}
		});

		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Labels follow OUTPUT_SIZES' order, so a spinner position indexes it directly: position 2
		// gives 720 x 1280.
		for (int[] size : OUTPUT_SIZES) {
			sizeAdapter.add(size[0] + " x " + size[1]);
		}
		Spinner sizeSpinner = new Spinner(this);
		sizeSpinner.setAdapter(sizeAdapter);
		// A spinner reports its first item once laid out, so the editor gets 1024 x 1024 without a
		// user pick.
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final Rect rect = new Rect(0, 0, OUTPUT_SIZES[position][0], OUTPUT_SIZES[position][1]);
				// The editor fits its preview to its own width, so it is told once it is laid out.
				editLayout.post(new Runnable() {
					@Override
					public void run() {
						editLayout.onSizeChanged(rect);
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(sizeSpinner);
		layout.addView(editLayout);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(layout);
		dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ThemeManager result = editLayout.getThemeManager();
				ThemeSQLiteHelper helper = new ThemeSQLiteHelper(ImageActivity.this);
				helper.open();
				helper.insertTempPlainImageTheme(result);
				helper.close();
				Intent data = new Intent();
				// The cast fails unless ThemeManager implements Parcelable.
				data.putExtra("ThemeManager", (Parcelable) result);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Cancel closes only the dialog; the activity and its grid stay.
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.create().show();
	}
}
