/*
 * Wraps the Google Play in-app billing service (API version 3) so the app can bind to it, start a
 * purchase, check whether one SKU is owned, and consume an owned SKU after the user confirms in a
 * dialog. The bound service is stored in billingService only when onServiceConnected runs, so
 * bindBillingService must be called and onConnect awaited before any other call. The query and
 * consume methods make the remote call in an AsyncTask's doInBackground and report through
 * listener interfaces from onPostExecute on the main thread. Consuming goes through
 * confirmConsumePurchasedItem, which finds the purchase token, then consumeItem, which asks the
 * user and then sends consumePurchase.
 */
package com.wellatro.textonphoto.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.wellatro.textonphoto.R;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
	private static final String TAG = "BillingHelper";
	
	// In-app billing API version and response codes
	public static final int API_VERSION = 3;
	/**
	 * Codes compared against RESPONSE_CODE values: 7 is checked after getBuyIntent to skip the
	 * purchase screen, and 8 after consumePurchase.
	 */
	public static final int RESPONSE_RESULT_OK = 0;
	public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	/**
	 * Product IDs matched against INAPP_PURCHASE_ITEM_LIST entries in checkPurchasedItems and
	 * against the productId field of purchase data in confirmConsumePurchasedItem.
	 */
	public static final String IMAGE_PACK_SKU = "com.wellatro.textonphoto.imagepack";
	public static final String AD_FREE_SKU = "com.wellatro.textonphoto.adfree";
	
	
	private Context context;
	/**
	 * Null until onServiceConnected runs, and set back to null by onServiceDisconnected;
	 * tryStartPurchaseIntent checks it before use.
	 */
	private IInAppBillingService billingService;
	private ServiceConnection billingServiceConnection;
	
	
	public BillingHelper(Context context) {
		this.context = context;
	}
	
	public void bindBillingService(OnServiceConnectListner listener) {
		
		// Both callbacks arrive on the main thread some time after bindService returns, so
		// billingService is still null right after this method ends.
		billingServiceConnection = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				listener.onDisconnect();
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				listener.onConnect(billingService);
		   }
		};

		// Setting the package makes the intent explicit, as bindService requires on current
		// Android releases, and limits the binding to the Play Store package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, billingServiceConnection,
		   Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Does nothing when bindBillingService was never called, because the connection object is only
	 * created there.
	 */
	public void unbindBillingService() {
		// Unbind the service once we're done with it
		if (billingServiceConnection != null){
			context.unbindService(billingServiceConnection);
		}
	}

	/**
	 * Start the purchase flow for an item
	 * @param Sku purchase sku to buy
	 */
	public int tryStartPurchaseIntent(Activity activity, String Sku, int requestCode) {
		// -1 is returned unchanged when the service is not bound yet, so callers can tell that
		// case apart from any Play response code.
		int responseCode = -1;
		if (billingService == null) return responseCode;
		try {
        // The empty string is the developer payload, and "inapp" asks for a one-time product
        // rather than a subscription.
        Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, context.getPackageName(), 
        		Sku, "inapp", "");
		
        responseCode = getResponseCodeFromBundle(buyIntentBundle);
        
        // An already owned item gets no purchase screen; the 7 is simply returned to the caller.
        if (responseCode == RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
        	Log.d(TAG, "Already bought!! responseCode=" + responseCode);
        }
        else {        	
           // Every other code, errors included, reaches this branch; when BUY_INTENT is absent the
           // null check skips the launch and only the code is returned.
           PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
           if (pendingIntent != null) {
               // The purchase result arrives later in the activity's onActivityResult with this
               // requestCode; the three zeros leave the intent flags unchanged.
               activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                       requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                       Integer.valueOf(0));
           }
        }
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException " + e.getMessage());
			e.printStackTrace();
			showToast("ERROR: " + e.getMessage());
		} catch (SendIntentException e) {
			Log.e(TAG, "SendIntentException " + e.getMessage());
			e.printStackTrace();
			showToast("ERROR: " + e.getMessage());
		}
		
		// After a SendIntentException the code from getBuyIntent is still returned; after a
		// RemoteException it stays -1.
		return responseCode;
	}
	
	/**
	 * Check purchased items
	 * @param sku purchase sku to check
	 */
	public void checkPurchasedItems(String sku, OnCheckPurchasedItemsListner listener) {
		// Runs getPurchases off the main thread and then calls one listener method from
		// onPostExecute: onComplete when the response is OK, all three lists are present and the
		// JSON parses, onError otherwise.
		new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Bundle doInBackground(Void... params) {
				Log.d(TAG, "  checkPurchasedItems doInBackground...");
				// The null continuation token asks for the first page of purchases; later pages
				// are not requested here.
				Bundle ownedItems = null;
				try {
					// API version, our package name and the purchase type ('inapp')
					ownedItems = billingService.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException " + e.getMessage());
					e.printStackTrace();
				}
				
				return ownedItems;
			}

			@Override
			protected void onPostExecute(Bundle ownedItems) {
				// Null comes from the RemoteException path in doInBackground.
				if (ownedItems == null) {
					listener.onError();
					showToast(R.string.failed_to_retrieve_data);
				} 
				else {
					int response = getResponseCodeFromBundle(ownedItems);
					if (response == RESPONSE_RESULT_OK) {
						int purchaseState = -1;
						if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
							&& ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
							&& ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

							// The item and data lists are parallel: index i of one describes the
							// same purchase as index i of the other.
							ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
							ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

							try 
							{
								// Only the first entry whose SKU equals sku is parsed. Example:
								// items [adfree, imagepack], data [d0, d1], sku imagepack: i=1
								// matches, d1 supplies purchaseState and the loop stops.
								for (int i = 0; i < purchaseDataList.size(); ++i) {
									String purchaseData = purchaseDataList.get(i);
									String ownedSku = ownedSkus.get(i);
									if (ownedSku.equals(sku)) {
										Log.d(TAG, "[checkPurchasedItems] sku = " + ownedSku + " targetSku=" + sku);
										
										// Use JSON parser to get purchase state
										JSONObject jo = new JSONObject(purchaseData);
										purchaseState = jo.getInt("purchaseState"); // 0 if purchased
										Log.d(TAG, "purchaseState=" + purchaseState);
										break;
									}
								}
								
								// purchaseState stays -1 when no entry matches, so an unlisted SKU
								// reports onComplete(false, -1); a found entry reports true only
								// for state 0 and passes any other state through.
								if (purchaseState >= 0) {
									if (purchaseState == 0) // purchased
										listener.onComplete(true, purchaseState);
									else
										listener.onComplete(false, purchaseState);	
								}
								else {
									listener.onComplete(false, purchaseState);
								}
							} catch (JSONException e) {
								Log.e(TAG, "JSONException " + e.getMessage());
								e.printStackTrace();
								showToast("ERROR: " + e.getMessage());
								listener.onError();
							}
						}
						else {
							Log.d(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
							listener.onError();
						}
					}
					else {
						listener.onError();
						showToast(R.string.failed_to_retrieve_data);
					}
				}
			}

		}.execute();
	}
	
	/**
	 * Confirm purchased item 
	 * @param targetSku sku to consume
	 */
	public void confirmConsumePurchasedItem(String targetSku, OnConsumeItemListner listener) {
		// Looks up the purchase token of targetSku and hands it to consumeItem; when no purchase
		// matches, neither the dialog nor the listener is triggered.
		new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Bundle doInBackground(Void... params) {
				Bundle ownedItems = null;
				try {
					// API version, our package name and the purchase type ('inapp')
					ownedItems = billingService.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException " + e.getMessage());
					e.printStackTrace();
				}
				
				return ownedItems;
			}

			@Override
			protected void onPostExecute(Bundle ownedItems) {
				// Unlike checkPurchasedItems, this reads the code with getInt, so a missing
				// RESPONSE_CODE reads as 0 and counts as OK.
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == RESPONSE_RESULT_OK) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					String token = null;
					String sku = null;
					try 
					{
						// The SKU comes from each purchase's JSON productId field rather than the
						// item list; the first match supplies the token and stops the loop,
						// leaving sku equal to targetSku.
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							String purchaseData = purchaseDataList.get(i);
							JSONObject jo = new JSONObject(purchaseData);
							sku = jo.getString("productId");
							Log.d(TAG, "[confirmConsumePurchasedItem] sku = " + sku + " targetSku=" + targetSku);
							if (sku.equals(targetSku)) {
								token = jo.getString("purchaseToken");
								int purchaseState = jo.getInt("purchaseState");
								Log.d(TAG, "[confirmConsumePurchasedItem] purchaseToken(" + purchaseState + ") = " + token);
								break;
							}
						}
						
						// A null token means no match; sku then holds the last productId checked,
						// but it is only used once a token was found.
						if (token != null) {
							Log.d(TAG, "purchaseToken = " + token);
							consumeItem(sku, token, listener);
						}
					} catch (JSONException e) {
						Log.e(TAG, "JSONException " + e.getMessage());
						e.printStackTrace();
						showToast("ERROR: " + e.getMessage());
					}
				}
				else {
					// The listener gets no callback on this path or after a JSONException; only a
					// toast appears.
					showToast(R.string.failed_to_retrieve_data);
				}
			}

		}.execute();
	}
	
	/**
	 * Shows a confirmation dialog on the stored Context, so it must run on the main thread with an
	 * Activity context; only OK starts the consume call, and Cancel just closes the dialog.
	 */
	public void consumeItem(String sku, String token, OnConsumeItemListner listener) {
		// prompt confirm dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Consume: " + sku);
		alertDialogBuilder.setMessage("Consume this item?");
		final String _token = token;
		final String _sku = sku;
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected void onPreExecute() {
					}

					@Override
					protected Integer doInBackground(Void... params) {
						// Stays null when the remote call throws, which onPostExecute treats as a
						// failed request without calling the listener.
						Integer responseCode = null;
						try {
							// API version, our package name and the purchase token
							responseCode = billingService.consumePurchase(API_VERSION, context.getPackageName(), _token);
						} catch (RemoteException e) {
							Log.e(TAG, "RemoteException " + e.getMessage());
							e.printStackTrace();
						}
						
						return responseCode;
					}

					@Override
					protected void onPostExecute(Integer responseCode) {
						if (responseCode != null) {
							String message = null;
							if (responseCode == RESPONSE_RESULT_OK) {
								message = _sku + " : " + _token + " has been consumed";
								Log.d(TAG, message);
								listener.onConsume(true, responseCode);
							}
							else if (responseCode == RESPONSE_RESULT_ITEM_NOT_OWNED) {
								// Not owned is reported as success because nothing is left to
								// consume; message stays null, so no toast appears.
								Log.d(TAG, _sku + " : " + _token + " is not yours!");
								listener.onConsume(true, responseCode);
							}
							else {
								message = _sku + " : " + _token + " (" + responseCode + ") failed to consume!!";
								Log.d(TAG, message);
								listener.onConsume(false, responseCode);
							}
							
							// A toast appears for success and for other failure codes only.
							if (message != null) showToast(message);
						}
						else {
							showToast(R.string.failed_to_retrieve_data);
						}
					}

				}.execute();
			}
		});
		
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	// The response code may come as Integer or Long; a missing one is treated as OK
	public int getResponseCodeFromBundle(Bundle b) {
        // A Long is narrowed with an int cast that keeps its low 32 bits, so 7L gives 7. Any other
        // type throws an unchecked exception that reaches the caller, such as onPostExecute in
        // checkPurchasedItems.
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        }
        else if (o instanceof Integer) return ((Integer)o).intValue();
        else if (o instanceof Long) return (int)((Long)o).longValue();
        else {
            Log.e(TAG, "Unexpected type for bundle response code. " + o.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
        }
    }
	
	/**
	 * Both overloads use the stored Context and LENGTH_SHORT; this one takes a string resource ID.
	 */
	private void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	private void showToast(CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * onConnect receives the bound service and onDisconnect signals a lost connection; both are
	 * called on the main thread.
	 */
	public interface OnServiceConnectListner extends EventListener {
		public void onConnect(IInAppBillingService billingService);
		public void onDisconnect();
	}
	
	/**
	 * success is true for OK and for the not-owned code; responseCode is the raw code from
	 * consumePurchase.
	 */
	public interface OnConsumeItemListner extends EventListener {
		public void onConsume(boolean success, int responseCode);
	}
	
	/**
	 * purchased is true only when the matching purchase has state 0; purchaseState is -1 when the
	 * SKU was not found.
	 */
	public interface OnCheckPurchasedItemsListner extends EventListener {
		public void onComplete(boolean purchased, int purchaseState);
		public void onError();
	}
}
