/*
 * Sets up the app's settings screen from an XML resource, fills in the image size and compression
 * choices, shows the app version and drives the ad-free in-app purchase. On creation the ad-free
 * entry shows a loading summary and is disabled while the billing helper binds. Once connected,
 * the helper checks ownership, the result is stored under the "ad_free" shared preference and the
 * entry is updated, and if the item is not owned a click on the entry starts the purchase flow.
 * The purchase result returns through onActivityResult with REQUEST_AD_FREE, and the billing
 * service is unbound in onDestroy.
 */
package com.wellatro.textonphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.wellatro.textonphoto.billing.BillingHelper;
import com.wellatro.textonphoto.billing.BillingHelper.OnServiceConnectListner;

import xavier.lib.XavierAPI;

public class SettingsActivity extends PreferenceActivity implements OnPreferenceChangeListener {

	/**
	 * Request code that ties the purchase intent started from the ad-free entry to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_AD_FREE = 100;
	
	private BillingHelper mBillingHelper;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	    XavierAPI.showDelayInterstitial(this);
	    
	    // Load the preferences from an XML resource
	    addPreferencesFromResource(R.xml.settings);

	    ListPreference imageSizeList = (ListPreference)getPreferenceScreen().findPreference("pref_image_size");
	    // Entries and entry values are parallel arrays: the label at index i saves the value at
	    // index i, so choosing the second label stores "medium". Both arrays must keep the same
	    // length and order.
	    CharSequence[] imageSizeEntries = {getString(R.string.small), getString(R.string.medium), getString(R.string.large), getString(R.string.original)};
	    CharSequence[] imageSizeEntrieValues = {"small", "medium", "large", "original"};
	    imageSizeList.setEntries(imageSizeEntries);
	    imageSizeList.setEntryValues(imageSizeEntrieValues);
	    imageSizeList.setDefaultValue("large");
	    imageSizeList.setOnPreferenceChangeListener(this);
	    
	    ListPreference imageCompressList = (ListPreference)getPreferenceScreen().findPreference("pref_image_compress");
	    CharSequence[] imageCompressEntries = {"JPEG", "PNG"};
	    CharSequence[] imageCompressEntrieValues = {"JPEG", "PNG"};
	    imageCompressList.setEntries(imageCompressEntries);
	    imageCompressList.setEntryValues(imageCompressEntrieValues);
	    imageCompressList.setDefaultValue("JPEG");
	    imageCompressList.setOnPreferenceChangeListener(this);
	    
	    final Preference adFreePreference = (Preference)getPreferenceScreen().findPreference("pref_add_free");
	    // The entry stays unselectable with a loading summary until the ownership check reports
	    // back.
	    adFreePreference.setSummary(R.string.loading);
	    adFreePreference.setSelectable(false);

	    mBillingHelper = new BillingHelper(this);
	    mBillingHelper.bindBillingService(new OnServiceConnectListner() {
			@Override
			public void onDisconnect() {
			}
			
			@Override
			public void onConnect(IInAppBillingService service) {
				
				BillingHelper.OnCheckPurchasedItemsListner listner = new BillingHelper.OnCheckPurchasedItemsListner() {
					
					@Override
					public void onComplete(boolean result, int responseCode) {
						
						// Stores the check result and sets the summary and selectability before
						// deciding whether a click handler is needed.
						setAdFreePreference(result);
						
						// The purchase click handler is attached only when the item is not owned;
						// when it is owned the entry stays unselectable.
						if ( result != true ) {
							
						    adFreePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	
								@Override
								public boolean onPreferenceClick(Preference preference) {
									
									// A return of 7 from the helper stores ownership and shows the
									// restored message right away, without waiting for
									// onActivityResult. Any other code falls through, and the
									// click is still reported as handled.
									int responseCode = mBillingHelper.tryStartPurchaseIntent(SettingsActivity.this, "com.wellatro.textonphoto.adfree", REQUEST_AD_FREE);
									// purchased
									if ( responseCode == 7 ) {
										setAdFreePreference(true);
										showToast(R.string.transaction_restored);
									}
									return true;
								}
	
						    });
							
						}
						
					}
					
					@Override
					public void onError() {
						// On a failed check the summary shows an error and the entry stays
						// unselectable, so no purchase can be started from this screen.
						adFreePreference.setSummary(R.string.failed_to_retrieve_data);
					}
						
				};
				
				mBillingHelper.checkPurchasedItems("com.wellatro.textonphoto.adfree", listner);
				
			}

	    });

	    Preference versionPreference = (Preference)getPreferenceScreen().findPreference("pref_version");
	    
	    PackageManager manager = getPackageManager();
	    PackageInfo info = null;
	    
		// If the package lookup fails, the exception is swallowed and the version entry keeps
		// whatever summary the XML resource gave it.
		try {
			info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionPreference.setSummary(info.versionName);
		} catch (NameNotFoundException e) {
		}
	    
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Unbinding here pairs with the bind done in onCreate.
		mBillingHelper.unbindBillingService();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case REQUEST_AD_FREE:

			switch(resultCode) {

			// A successful purchase stores ownership and makes the entry unselectable. A cancel
			// only logs, which leaves the entry open for another try. Other result codes and
			// request codes are ignored.
			case Activity.RESULT_OK:
				
				setAdFreePreference(true);
				showToast(R.string.transaction_success);

				break;

			case Activity.RESULT_CANCELED:
				Log.d("IN-APP BILLING", "Request Cancelled !!");
				break;

			}

			break;

		}
		
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
				
		// Only the two list preferences accept new values; returning false for any other key
		// discards the change before it is saved.
		String key = preference.getKey();
		if ( key.equals("pref_image_size") || key.equals("pref_image_compress") ) {
			return true;
		} else {
			return false;
		}
		
	}
	
	private void setAdFreePreference(boolean adFree) {

		// commit writes the flag synchronously, so code that reads "ad_free" afterwards sees the
		// new value as soon as this returns.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("ad_free", adFree);
		editor.commit();
		
		// UI update
		Preference adFreePreference = (Preference)getPreferenceScreen().findPreference("pref_add_free");
		
		if ( adFree == true ) {
			adFreePreference.setSelectable(false);
		    adFreePreference.setSummary(R.string.add_free_mine);
		} else {
			adFreePreference.setSelectable(true);
		    adFreePreference.setSummary(R.string.phonto_store_buy_now);
		}
		
	}
	
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
}
