/*
 * Main editing screen: it turns an image from another app's intent, a content picker or a
 * plain-image screen into a full-resolution working file at tmpUri, and shows a screen-fitted copy
 * in a PreviewLayout. Each AsyncTask here writes the working file through saveTmpBitmap or
 * saveTmpImage, then makes a display copy with resizeBitmap, wrapping the work in the one shared
 * progress dialog. Menu actions rotate the working file, show a rendered preview, save it under
 * the public Pictures directory, or render it to a temp file and share it with ACTION_SEND. Across
 * recreation only the working file path, the display copy's size and the text views' bundles are
 * kept.
 */
package com.wellatro.textonphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatro.textonphoto.image.ImageActivity;
import com.wellatro.textonphoto.image.ThemeManager;
import com.wellatro.textonphoto.item.ItemActivity;
import com.sbstrm.appirater.Appirater;
import com.valnovan.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhontoActivity extends Activity {
	
	/**
	 * Package name of Facebook app for Android.
	 */
	private static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
	
	/**
	 * Package name of Twitter app for Android.
	 */
	private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";

	/**
	 * Package name of Instagram app for Android.
	 */
	private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
	
	/**
	* Tag for debugging.
	*/
	public static final String TAG = "Phonto Debug";

	/**
	* Request code for getting image from a gallery.
	*/
	private static final int REQUEST_GALLERY = 0;
	
	/**
	 * Request code for ACTION_SEND intent
	 */
	private static final int REQUEST_SEND = 1;

	/**
	* Request code for PlainImage Activity.
	*/
	private static final int REQUEST_PLAIN_IMAGE = 2;
	
	/**
	 * Request code for item Activity.
	 */
	private static final int REQUEST_ITEM = 3;

	/**
	 * Item ids start above Menu.FIRST. onOptionsItemSelected switches on them, and
	 * onPrepareOptionsMenu shows or hides the ones that need a loaded image.
	 */
	private static final int MENU_ID_LOAD_IMAGE = Menu.FIRST+1;

	private static final int MENU_ID_SETTINGS = Menu.FIRST+2;

	private static final int MENU_ID_ROTATE = Menu.FIRST+3;

	private static final int MENU_ID_PREVIEW = Menu.FIRST+4;
	
	private static final int MENU_ID_SHARE = Menu.FIRST+5;

	private static final int MENU_ID_SAVE = Menu.FIRST+6;
	
	private static final int MENU_ID_SAVE_ACTION = Menu.FIRST+7;

	private static final int MENU_ID_ADD_TEXT = Menu.FIRST+8;
	
	private static final int MENU_ID_FACEBOOK = Menu.FIRST+10;
	
	private static final int MENU_ID_TWITTER = Menu.FIRST+11;
	
	private static final int MENU_ID_INSTAGRAM = Menu.FIRST+12;

	private static final int MENU_ID_ITEM = Menu.FIRST+13;

	/**
	* PreviewLayout.
	*/
	private PreviewLayout preview;
	
	/**
	* Uri of the temporary working image file.
	*/
	private Uri tmpUri;
	
	/**
	 * Rotation angle selected in the rotate dialog.
	 */
	private int imageAngle = 0;
	
	/**
	 * Shared by every background task. showProgressDialog creates it lazily and hideProgressDialog
	 * dismisses it and sets it to null, so the first task to finish hides it even if another is
	 * still running.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Vertical top-level layout given to setContentView; it holds the padded wrapper around the
	 * preview.
	 */
	private LinearLayout root;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The download directory is created up front only when external storage is mounted;
		// otherwise it is left as it is.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE;
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		// Window features must be requested before content is set, so this has to stay ahead of
		// setContentView below.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		root = new LinearLayout(this);
		root.setLayoutParams(rl);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.background);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.alignWithParent = true;
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setLayoutParams(param);
		// Converts 6dp to pixels with round-to-nearest. At density 2.0 this gives 12 + 0.5
		// truncated to 12 px, and at 1.5 it gives 9.5 truncated to 9 px.
		final int PADDING = (int) (6 * (dm.density) + 0.5f);
		wrapper.setPadding(PADDING, PADDING, PADDING, PADDING);
		
		RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		preview = new PreviewLayout(this);
		preview.setGravity(Gravity.CENTER);
		preview.setLayoutParams(previewParams);
		// Tapping the preview while it has no image opens the image-source chooser; once an image
		// is shown this listener does nothing.
		preview.setOnTouchImageListener(new PreviewLayout.OnTouchImageListner() {
			
			@Override
			public void onTouch(PreviewLayout v) {
				if (v.previewImageBitmap == null) {
					loadNewImage();
				}
			}
		});
		wrapper.addView(preview);
		root.addView(wrapper);

		setContentView(root);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// A sent image arrives in EXTRA_STREAM, and a viewed or edited one arrives as the intent
		// data. The stream extra is checked first and the data URI is the fallback.
		if (Intent.ACTION_VIEW.equals(action) ||
				Intent.ACTION_SEND.equals(action) ||
				Intent.ACTION_EDIT.equals(action)) {
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri == null) {
				imageUri = intent.getData();
			}
			// On a recreation the working file is restored instead, so earlier edits stay.
			if (imageUri != null && savedInstanceState == null) {
				// The load waits for the first layout, since the preview copy is sized to it.
				final Uri uri = imageUri;
				preview.post(new Runnable() {
					@Override
					public void run() {
						updateImageInBackground(uri);
					}
				});
			}
		} else {
			// Appirater.appLaunched runs only for launches that do not hand in an image.
			Appirater.appLaunched(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bitmaps themselves are not saved. onRestoreInstanceState reloads the working file
		// from imagePath and scales it to the saved thumbnail size, and both the working file and
		// the display copy must exist for anything to be saved.
		if (tmpUri == null || preview.previewImageBitmap == null) {
			outState.putBoolean("previewHasDrawable", false);
		} else {
			outState.putBoolean("previewHasDrawable", true);
			outState.putString("imagePath", tmpUri.getPath());
			outState.putInt("thumbnailWidth", preview.previewImageBitmap.getWidth());
			outState.putInt("thumbnailHeight", preview.previewImageBitmap.getHeight());
			// i counts only views whose toBundle returned non-null, so the keys stay dense. For
			// example, three views with a null middle bundle give keys textImageView0 and
			// textImageView1 and a count of 2.
			int i = 0;
			for (TextImageView tiv : preview.textImageViews) {
				Bundle b = tiv.toBundle();
				if (b != null) {
					outState.putBundle("textImageView" + i, b);
					i++;
				}
			}
			outState.putInt("numOfTextImageViews", i);

		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If the flag is false, or the saved file no longer exists, nothing is restored and the
		// preview stays empty.
		boolean previewHasDrawable = savedInstanceState.getBoolean("previewHasDrawable");
		if (previewHasDrawable) {
			String path = savedInstanceState.getString("imagePath");
			File imageFile = new File(path);
			if (imageFile.exists()) {
				
				// This must be set before the task starts, because loadBitmap in doInBackground
				// reads tmpUri.
				tmpUri = Uri.fromFile(imageFile);
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.processing);
					}
					
					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null) {
							preview.updateImageView(result);
							int count = savedInstanceState.getInt("numOfTextImageViews", 0);
							for (int i = 0; i < count; i++) {
								Bundle b = savedInstanceState.getBundle("textImageView" + i);
								// Each restored view starts out of edit mode with no background
								// and uses preview as its event listener. It is added both as a
								// child and to textImageViews, which is the list
								// onSaveInstanceState walks.
								TextImageView tiv = new TextImageView(PhontoActivity.this, b);
								tiv.isEditing = false;
								tiv.setBackgroundResource(0);
								tiv.setTextImageViewEventListener(preview);
								preview.addView(tiv);
								preview.textImageViews.add(tiv);
							}
							// Menu visibility depends on previewImageBitmap, so the menu is
							// rebuilt now that the bitmap is set.
							invalidateOptionsMenu();
						}
						hideProgressDialog();
					}

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap b = loadBitmap(false);
						// Fitted to the saved thumbnail width and height rather than to the
						// preview's current size. The three-argument resizeBitmap keeps the aspect
						// ratio and never enlarges.
						b = resizeBitmap(b, savedInstanceState.getInt("thumbnailWidth"), savedInstanceState.getInt("thumbnailHeight"));
						return b;
					}
				}.execute();
			}
		}
	}
	
	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onStart()
	*/
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onStop()
	*/
	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed but the reference is kept, so a later showProgressDialog reuses
		// it and hideProgressDialog still clears it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onPause()
	*/
	@Override
	public void onPause() {
		super.onPause();

	}
	
	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onResume()
	*/
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onDestroy()
	*/
	@Override
	protected void onDestroy() {
		// Any open font dialog held by preview is dismissed before teardown, and the reference is
		// cleared.
		if (preview.fontDialog != null) {
			preview.fontDialog.dismiss();
			preview.fontDialog = null;
		}
		super.onDestroy();
	}
	
	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:{
				// With an image loaded, Back opens DiscardDialog, which either clears the image
				// and keeps the activity or finishes it. result stays false on that path. With no
				// image, Back takes the default behaviour.
				if (preview.previewImageBitmap != null) {
					DiscardDialog dialog = new DiscardDialog(PhontoActivity.this, new DiscardDialog.OnItemSelectListener() {
						
						@Override
						public void onDiscardImage() {
							// Clearing the bitmap makes onPrepareOptionsMenu hide the
							// image-dependent items once the menu is invalidated.
							preview.updateImageView(null);
							invalidateOptionsMenu();
						}

						@Override
						public void onAppFinish() {
							finish();
						}
						
					});
					dialog.show();
				} else {
					result=super.onKeyDown(keyCode,event);
				}
				break;
			}
			default:
				result=super.onKeyDown(keyCode,event);
		}
		return result;
	}

	/**
	 * Decodes the working file at its stored pixel size. With createMutableCopy, a bitmap the
	 * decoder returned immutable is converted through ImageUtil.convertToMutable. Returns null
	 * when tmpUri is null or the decode fails or throws.
	 */
	private Bitmap loadBitmap(boolean createMutableCopy) {
		Bitmap bm = null;
		if (tmpUri != null) {
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inDither = false;
				option.inScaled = false;
				if (createMutableCopy) {
					option.inMutable = true;
				}
				bm = BitmapFactory.decodeFile(tmpUri.getPath(), option);
			} catch (Exception e) {
				// bm is still null at this point, so any decode exception yields null.
				return bm;
			}
			if (createMutableCopy && bm != null) {
				if (!bm.isMutable()) {
					bm = ImageUtil.convertToMutable(this, bm);
				}
			}
		}
		return bm;
	}
	
	/**
	 * tmpUri is repointed only when ImageUtil.saveToFile reports success. On failure it keeps
	 * referring to the previous working file.
	 */
	private boolean saveTmpBitmap(Bitmap b) {
		boolean result = false;
		File tmp = ImageUtil.tmpFile("Phonto-tmp.png");
		if (ImageUtil.saveToFile(b, tmp)) {
			tmpUri = Uri.fromFile(tmp);
			result = true;
		}
		
		return result;
	}
	
	private boolean saveTmpImage(InputStream in, String mimeType) {
		boolean result = false;
		// Any MIME type containing "png" in any letter case gets a .png name; null or anything
		// else gets .jpg. For example, image/PNG gives png and image/webp gives jpg.
		String extention = (mimeType == null || mimeType.toLowerCase().indexOf("png") == -1) ? "jpg" : "png";
		File tmp = ImageUtil.tmpFile("Phonto-tmp." + extention);
		if (ImageUtil.saveToFile(in, tmp)) {
			tmpUri = Uri.fromFile(tmp);
			result = true;
		}
		
		
		return result;
	}
	
	/*
	* Creates menu
	*
	* @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	*/
	@SuppressLint("InlinedApi") 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every item is added here and onPrepareOptionsMenu later hides the image-dependent ones.
		// Add text and the action-bar Save always show, Load image shows if there is room, and the
		// rest go to the overflow.
		MenuItem item = menu.add(Menu.NONE, MENU_ID_ADD_TEXT, Menu.NONE, R.string.add_text);
		item.setIcon(android.R.drawable.ic_menu_edit);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(Menu.NONE, MENU_ID_LOAD_IMAGE, Menu.NONE, R.string.load_image).setIcon(android.R.drawable.ic_menu_gallery).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add(Menu.NONE, MENU_ID_SAVE_ACTION, Menu.NONE, R.string.save).setIcon(android.R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, MENU_ID_SETTINGS, Menu.NONE, R.string.settings).setIcon(android.R.drawable.ic_menu_manage);

		menu.add(Menu.NONE, MENU_ID_ROTATE, Menu.NONE, R.string.rotate).setIcon(android.R.drawable.ic_menu_rotate);
		
		menu.add(Menu.NONE, MENU_ID_PREVIEW, Menu.NONE, R.string.preview).setIcon(android.R.drawable.ic_menu_view);
		
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		
		// Each app-specific share item is added only when getApplicationInfo finds that package
		// installed. NameNotFoundException means the app is absent and is ignored.
		try {
			ai = pm.getApplicationInfo(PACKAGE_NAME_FACEBOOK, 0);
			if (ai != null) {
				menu.add(Menu.NONE, MENU_ID_FACEBOOK, Menu.NONE, "Facebook").setIcon(android.R.drawable.ic_menu_share);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			ai = pm.getApplicationInfo(PACKAGE_NAME_TWITTER, 0);
			if (ai != null) {
				menu.add(Menu.NONE, MENU_ID_TWITTER, Menu.NONE, "Twitter").setIcon(android.R.drawable.ic_menu_share);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			ai = pm.getApplicationInfo(PACKAGE_NAME_INSTAGRAM, 0);
			if (ai != null) {
				menu.add(Menu.NONE, MENU_ID_INSTAGRAM, Menu.NONE, "Instagram").setIcon(android.R.drawable.ic_menu_share);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		menu.add(Menu.NONE, MENU_ID_SHARE, Menu.NONE, R.string.share).setIcon(android.R.drawable.ic_menu_share);
		
		menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, R.string.save).setIcon(android.R.drawable.ic_menu_save);

		menu.add(Menu.NONE, MENU_ID_ITEM, Menu.NONE, R.string.item);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Everything except Load image, Settings and Item follows whether an image is loaded. The
		// three app items may not have been added, hence the null checks.
		boolean visible = false;
		if (preview != null && preview.previewImageBitmap != null) {
			visible = true;
		}
		menu.findItem(MENU_ID_ROTATE).setVisible(visible);
		menu.findItem(MENU_ID_PREVIEW).setVisible(visible);
		menu.findItem(MENU_ID_SHARE).setVisible(visible);
		menu.findItem(MENU_ID_SAVE).setVisible(visible);
		menu.findItem(MENU_ID_SAVE_ACTION).setVisible(visible);
		menu.findItem(MENU_ID_ADD_TEXT).setVisible(visible);
		MenuItem mi = menu.findItem(MENU_ID_FACEBOOK);
		if (mi != null) {
			mi.setVisible(visible);
		}
		mi = menu.findItem(MENU_ID_TWITTER);
		if (mi != null) {
			mi.setVisible(visible);
		}
		mi = menu.findItem(MENU_ID_INSTAGRAM);
		if (mi != null) {
			mi.setVisible(visible);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/*
	* Called when a menu button has pressed.
	*
	* @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_LOAD_IMAGE:
				loadNewImage();
				break;
			case MENU_ID_SETTINGS:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settingsIntent);
				break;

			case MENU_ID_ROTATE: {
				// The dialog shows the current display copy. Done rotates the working file by the
				// accumulated angle, and Cancel or dismissal discards it.
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dismiss that follows resets imageAngle, so the angle is taken now.
						final int angle = imageAngle;
						if (angle != 0) {
							new AsyncTask<Uri, Void, Bitmap>() {
								// Written in doInBackground and read in onPostExecute; AsyncTask
								// makes those background writes visible on the main thread.
								int errorMessageId;
								boolean hasError = false;
												
								@Override
								protected void onPreExecute() {
									showProgressDialog(R.string.processing);
								}
								
								@Override
								protected void onPostExecute(Bitmap result) {
									if (result != null) {
										preview.updateImageView(result);
									}
									if (hasError) {
										showAlert(R.string.error, errorMessageId);
									}
									hideProgressDialog();
								}

								@Override
								protected Bitmap doInBackground(Uri... params) {
									Bitmap b = null;
									if (params.length == 1 && params[0] != null) {
										Matrix m = new Matrix();
										m.setRotate(angle);
										Bitmap bm = loadBitmap(false);
										// Rotation is applied to the full-resolution working file,
										// not the display copy. The result replaces the working
										// file, and a new display copy is made from it. An angle
										// of 90 turns 4000×3000 into 3000×4000.
										bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
										if (saveTmpBitmap(bm)) {
											b = resizeBitmap(bm);
										} else {
											Log.e(TAG, "Failed to write temporary image file.");
											hasError = true;
											errorMessageId = R.string.failed_to_save_temp_image;
										}
									}
									return b;
								}
							}.execute(tmpUri);
						}
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.cancel, null);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT
						);
				final ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageBitmap(preview.previewImageBitmap);
				imageView.setOnTouchListener(new View.OnTouchListener() {
		       	     @Override
					 public boolean onTouch(View v, MotionEvent event) {
		       	    	 
		       	        // Animates from the current cumulative angle to 90° beyond it, and
		       	        // fillAfter holds the final pose so the next tap continues from there.
		       	        // Three taps give 0→90, 90→180 and 180→270, leaving imageAngle at 270; a
		       	        // fourth wraps it to 0, and Done then does nothing.
		       	        RotateAnimation anim = new RotateAnimation(imageAngle,imageAngle+90,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		       	        imageAngle = (imageAngle+90) % 360;
		       	        anim.setInterpolator(new LinearInterpolator());
		       	        anim.setDuration(220);
		       	        anim.setFillEnabled(true);
		       	        anim.setFillAfter(true);
		       	        imageView.startAnimation(anim);
		       	        imageView.invalidate();
		       	        
		       	        // Returning false on the down event means the rest of that gesture is not
		       	        // delivered to this non-clickable view, so each tap rotates once.
		       	        return false;
		       	     }
					});
				alertDialogBuilder.setTitle(R.string.rotate_message);
				alertDialogBuilder.setView(imageView);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// This runs after Done and Cancel alike, so each opening of the dialog
						// starts from 0.
						imageAngle = 0;
						
					}
				});
				alertDialog.show();
			}
				break;

			case MENU_ID_PREVIEW: {
				// Renders from the display copy rather than the working file, and the dialog shows
				// the bitmap returned by getRenderedBitmap.
				new AsyncTask<Bitmap, Void, Bitmap>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.processing);
					}
					
					@Override
					protected void onPostExecute(Bitmap result) {
						hideProgressDialog();
						if (result == null) {
							showAlert(R.string.error, R.string.general_error);
						} else {
							final Dialog previewDialog = new Dialog(PhontoActivity.this);
							
							DisplayMetrics dm = new DisplayMetrics();
							WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
							wm.getDefaultDisplay().getMetrics(dm);
							
							// percentage of image preview
							double perc = 0.8;
							float density = dm.density;
							// The size is 80% of the screen's pixels multiplied by density. For
							// example, 1080×1920 at density 3.0 gives 2592×4608.
							int w = (int) (dm.widthPixels * perc * density);
							int h = (int) (dm.heightPixels * perc * density);
													
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									w
									, h
									, 1.0f
									);
							ImageView imageView = new ImageView(PhontoActivity.this);
							imageView.setLayoutParams(params);
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageView.setImageBitmap(result);
							previewDialog.setTitle(R.string.preview);
							previewDialog.setContentView(imageView);
							imageView.setOnTouchListener(new View.OnTouchListener() {
					       	     @Override
								 public boolean onTouch(View v, MotionEvent event) {
					       	    	 
					       	        // Any touch on the image closes the preview.
					       	        previewDialog.dismiss();
					       	        
					       	        return false;
					       	     }
							});
							previewDialog.show();
						}
					}

					@Override
					protected Bitmap doInBackground(Bitmap... params) {
						Bitmap b = null;
						if (params.length == 1 && params[0] != null) {
							Bitmap bm = params[0];
							// getConfig can return null for some bitmaps, and ARGB_8888 is then
							// used so that copy gets a valid config. The mutable copy leaves the
							// display copy untouched.
							Bitmap.Config type = bm.getConfig();
							if (type == null) {
								type = Bitmap.Config.ARGB_8888;
							}
							bm = bm.copy(type, true);
							b = preview.getRenderedBitmap(bm);
						}
						return b;
					}
				}.execute(preview.previewImageBitmap);

			} break;

			case MENU_ID_SHARE:
				// A non-null name makes drawTextOnBitmap write a temp file with that base name.
				// The file's URI goes into ACTION_SEND with no target package.
				drawTextOnBitmap("TextToPhoto", new OnDrawTextListener() {
					
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, null, null);
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				break;
			
			// A null name saves to a new timestamped file under the public Pictures directory, and
			// success is only acknowledged with a toast.
			case MENU_ID_SAVE:
			case MENU_ID_SAVE_ACTION:
				drawTextOnBitmap(null, new OnDrawTextListener() {
					
					@Override
					public void onTextDraw(Uri imageUri) {
						Toast.makeText(PhontoActivity.this, R.string.saved_successfully, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				break;
				
			case MENU_ID_ADD_TEXT:
				showInputTextDialog();
				break;

			// The three app-specific items differ only in target package and prefilled text; each
			// first renders to the same temp file as Share.
			case MENU_ID_FACEBOOK:
				drawTextOnBitmap("TextToPhoto", new OnDrawTextListener() {
					
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, PACKAGE_NAME_FACEBOOK, "Edited with #Phonto. http://textapp.example");
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				break;
				
			case MENU_ID_TWITTER:
				drawTextOnBitmap("TextToPhoto", new OnDrawTextListener() {
					
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, PACKAGE_NAME_TWITTER, "Edited with #Phonto. @textapp_example");
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				break;
							
			case MENU_ID_INSTAGRAM:
				drawTextOnBitmap("TextToPhoto", new OnDrawTextListener() {
					
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, PACKAGE_NAME_INSTAGRAM, "Edited with #Phonto. @textapp_example");
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				break;	
				
			case MENU_ID_ITEM:
				// The result comes back to onActivityResult under REQUEST_ITEM.
				Intent intent = new Intent(this, ItemActivity.class);
				startActivityForResult(intent, REQUEST_ITEM);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * initialText becomes EXTRA_TEXT and a package limits delivery to that app; either may be
	 * null. If no activity can take the intent, the exception is swallowed and nothing is shown.
	 */
	private void startImageActivity(Uri imageUri, String packageName, String initialText) {
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if (initialText != null) {
        	intent.putExtra(Intent.EXTRA_TEXT, initialText);
        }
    	if (packageName != null) {
    		intent.setPackage(packageName);
    	}
        try {
        	startActivityForResult(intent, REQUEST_SEND);
        } catch (ActivityNotFoundException ex) {
        	// ignored when no app can handle the intent
        }
	}

	/**
	 * Both callbacks run on the main thread from onPostExecute. onTextDraw gets the written file's
	 * URI, and onError gets a string id plus the caught exception, which may be null.
	 */
	protected interface OnDrawTextListener {
		void onTextDraw(Uri imageUri);
		void onError(int messageId, Exception e);
	}
	
	/**
	 * Does nothing when there is no working file. Renders the full-resolution working image
	 * through preview.getRenderedBitmap. With a fileName it writes a temp file of that name; with
	 * null it writes a new file in Pictures/TextToPhoto. Either way it reports to listenter.
	 */
	protected void drawTextOnBitmap(final String fileName, final OnDrawTextListener listenter) {
		if (tmpUri != null) {
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				showAlert(R.string.error, R.string.media_not_mounted);
			} else {
				preview.fontDialog = null;
				try {
					new AsyncTask<String, Void, Uri>() {
						
						Exception exception;
						
						@Override
						protected void onPreExecute() {
							showProgressDialog(R.string.processing);
						}

						@Override
						protected void onPostExecute(Uri result) {
							hideProgressDialog();
							if (result == null) {
								listenter.onError(R.string.failed_to_save_image, exception);
							} else {
								listenter.onTextDraw(result);
							}
						}

						@Override
						protected Uri doInBackground(String... params) {
							boolean saveToTmp = false;
							String filename = null;
							if (params.length == 1) {
								filename = params[0];
							}

							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PhontoActivity.this);
					    	// Only the exact setting value "PNG" selects PNG; the default and any
					    	// other value give JPEG with a .jpg name.
					    	String compress = pref.getString("pref_image_compress", "JPEG");
					    	Bitmap.CompressFormat formatter;
					    	String extension;
					    	String mimeType;
					    	if (compress.equals("PNG")) {
					    		formatter = Bitmap.CompressFormat.PNG;
					    		extension = "png";
					    		mimeType = "image/png";
					    	} else {
					    		formatter = Bitmap.CompressFormat.JPEG;
					    		extension = "jpg";
					    		mimeType = "image/jpeg";
					    	}
					    	
							Uri imageUri = null;
							saveToTmp = (filename != null);
							File outputFile = null;
							String outputPath = null;
							
							// A mutable decode is requested here, unlike the display loads, and
							// the bitmap is handed to getRenderedBitmap.
							Bitmap b = loadBitmap(true);
							
							b = preview.getRenderedBitmap(b);
							
							if (saveToTmp) {
								outputFile = ImageUtil.tmpFile(filename + "." + extension);
								outputPath = outputFile.getPath();
							} else {
								// create a directory in public dir if it does not exist
								File dir = null;
								try {
									dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TextToPhoto");
								} catch (Exception e) {
									exception = e;
									return null;
								}
								
								// A directory that does not exist and cannot be created ends the
								// task with an exception naming the path, which onError receives.
								if (!dir.exists() && !dir.mkdirs()) {
									exception = new Exception(getString(R.string.failed_to_create_directory) + " " + dir.getPath());
									return null;
								}
								
								// define output filename
								long time = System.currentTimeMillis();
								// Files are named by the current millisecond clock. While a file
								// of that name exists, the loop re-reads the clock and retries
								// until the name is free.
								outputPath = dir.getAbsolutePath() + File.separator + time + "." + extension;
								outputFile = new File(outputPath);
								while(outputFile.exists()) {
									time = System.currentTimeMillis();
									outputPath = dir.getAbsolutePath() + File.separator + time + "." + extension;
									outputFile = new File(outputPath);
								}
							}
							
							try {
								boolean result = ImageUtil.saveToFile(b, outputFile, formatter);
								// The bitmap is recycled right after the write whether it
								// succeeded or not, so nothing may use b afterwards.
								b.recycle();
								if (result) {
									if (!saveToTmp) {
										// Only public saves are passed to the media scanner so
										// they are indexed; temp share files are not scanned.
										MediaScannerConnection.scanFile(PhontoActivity.this, new String[] {outputPath}, new String[] {mimeType}, null);
									}
									imageUri = Uri.fromFile(outputFile);
								}
							} catch (Exception e) {
								exception = e;
								Log.w("ExternalStorage", "Error writing " + outputFile, e);
							} 
							// Stays null when the write failed or threw, and onPostExecute turns
							// null into onError with the saved exception.
							return imageUri;
						}
					}.execute(fileName);
				} catch (Exception e1) {
					// A failure while starting the task is shown with the exception's message.
					showAlert(R.string.general_error, e1.getMessage());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on. Picker and plain-image results hide the preview,
		// and their load tasks make it visible again at the end.
		if (requestCode == REQUEST_SEND && resultCode == RESULT_OK) {
			Log.d(TAG, "onActivityResult REQUEST_SEND !!");
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			preview.setVisibility(View.INVISIBLE);
			updateImageInBackground(data.getData());
		} else if (requestCode == REQUEST_PLAIN_IMAGE && resultCode == RESULT_OK){
			preview.setVisibility(View.INVISIBLE);
			// The chosen plain image arrives as a Parcelable ThemeManager. createBitmap builds it
			// off the main thread, and the result is saved as the working file before the display
			// copy is made.
			ThemeManager theme = data.getParcelableExtra("ThemeManager");
			new AsyncTask<ThemeManager, Void, Bitmap>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.loading_image);
					// As in updateImageInBackground, the old image, font dialog and loaded fonts
					// are cleared before the new image is built.
					preview.updateImageView(null);
					preview.fontDialog = null;
					MyFont.clearAllFonts();
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						preview.updateImageView(result);
						imageAngle = 0;
						invalidateOptionsMenu();
					}
					preview.setVisibility(View.VISIBLE);
					hideProgressDialog();
				}

				@Override
				protected Bitmap doInBackground(ThemeManager... params) {
					Bitmap b = null;
					if (params.length == 1 && params[0] != null) {
						ThemeManager theme = params[0];
						Bitmap tmp = theme.createBitmap();
						if (saveTmpBitmap(tmp)) {
							b = resizeBitmap(tmp);
						}
					}
					return b;
				}
			}.execute(theme);
		} else if (requestCode == REQUEST_ITEM && resultCode == RESULT_OK) {
			preview.setVisibility(View.INVISIBLE);
			
		}

	}

	/**
	 * Imports a URI as the new working file and display copy. Orientation and MIME type come from
	 * a MediaStore query. A bounds-only decode then picks between copying the file nearly as-is
	 * and re-decoding it with sampling, rotation and optional scaling. Any failure raises the
	 * temp-image error alert.
	 */
	private void updateImageInBackground(Uri uri) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showAlert(R.string.error, R.string.media_not_mounted);
		} else {
			new AsyncTask<Uri, Void, Bitmap>() {
				int errorMessageId;
				boolean hasError = false;
				
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.loading_image);
					preview.updateImageView(null);
					preview.fontDialog = null;
					MyFont.clearAllFonts();
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						preview.updateImageView(result);
						imageAngle = 0;
						invalidateOptionsMenu();
					}
					if (hasError) {
						showAlert(R.string.error, errorMessageId);
					}
					preview.setVisibility(View.VISIBLE);
					hideProgressDialog();
				}

				@Override
				protected Bitmap doInBackground(Uri... params) {
					Bitmap b = null;
					if (params.length == 1 && params[0] != null) {
						Uri imageUri = params[0];
						ContentResolver cr = getContentResolver();
						int angle = 0;
						String mimeType = null;
						
						// read exif data
						Cursor c = null;
						try {
							// Any failure in this block is logged and leaves angle at 0, with
							// mimeType null when it was not read. EXIF is read from the DATA
							// column's file path.
							String columns[] = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
							c = cr.query(imageUri, columns, null, null, null);
							if (c != null && c.moveToFirst()) {
								ExifInterface exif = new ExifInterface(c.getString(0));
								String filename = c.getString(1);
								mimeType = c.getString(2);
								int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
								switch (orientation) {
									case ExifInterface.ORIENTATION_ROTATE_90:
										angle = 90;
										break;
									case ExifInterface.ORIENTATION_ROTATE_180:
									// A vertical flip is treated the same as a 180° rotation.
									case ExifInterface.ORIENTATION_FLIP_VERTICAL:
										angle = 180;
										break;
									case ExifInterface.ORIENTATION_ROTATE_270:
										angle = 270;
										break;
								}
							}
						} catch (Exception e) {
							Log.d(TAG, "Failed to read exif data: " + e.getMessage()); // Ignore
						} finally {
							if (c != null) {
								c.close();
							}
						}
						
						// read the image bounds first, then decode
						InputStream is = null;
						try {
							is = cr.openInputStream(imageUri);
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(is, null, option);
							is.close();
							
							boolean saved = false;
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PhontoActivity.this);
							String quality = pref.getString("pref_image_size", "large");
					    	
							int scale = 1;
					    	// This is the copy path: no rotation, and either the 'original' size
					    	// setting or fewer than 3240000 pixels. A 2000×1500 image has
					    	// 3,000,000 pixels, so it takes this path even at the default 'large'
					    	// setting.
					    	if (angle == 0 && (quality.equals("original") || option.outWidth * option.outHeight < 3240000))
					    	{
					    		is = cr.openInputStream(imageUri);
					    		
								// Above 12250000 pixels, for example 4000×3500 = 14,000,000, the
								// image is decoded at half size (2000×1750) and re-encoded.
								// Otherwise the source bytes go to saveTmpImage unchanged.
								if (option.outWidth * option.outHeight > 12250000) {
									option.inJustDecodeBounds = false;
									option.inDither = false;
									option.inScaled = false;
									option.inSampleSize = 2;
									
									Bitmap bmp = BitmapFactory.decodeStream(is, null, option);
									saved = saveTmpBitmap(bmp);
								} else {
									saved = saveTmpImage(is, mimeType);
								}
								is.close();
								is = null;
								if (!saved) {
									throw new IOException("Failed to write temporary image file.");
								}
								
								DisplayMetrics dm = new DisplayMetrics();
								WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
								wm.getDefaultDisplay().getMetrics(dm);
								
								// Sample size is 8, 4 or 2 when either side exceeds that multiple
								// of the screen dimension. With a 1080×1920 screen, a 4000×3000
								// image exceeds 2160 wide but not 4320, and 3000 is under 3840
								// tall, so it gets scale 2.
								if (option.outWidth > dm.widthPixels * 8 ||
										option.outHeight > dm.heightPixels * 8) {
									scale = 8;
								} else if (option.outWidth > dm.widthPixels * 4 ||
										option.outHeight > dm.heightPixels * 4) {
									scale = 4;
								} else if (option.outWidth > dm.widthPixels * 2 ||
										option.outHeight > dm.heightPixels * 2) {
									scale = 2;
								}
								// option is reused from the bounds pass, so inJustDecodeBounds
								// must be reset for this pass to return pixels.
								option.inJustDecodeBounds = false;
								option.inDither = false;
								option.inScaled = false;
								option.inSampleSize = scale;
								is = cr.openInputStream(imageUri);
								b = BitmapFactory.decodeStream(is, null, option);
								is.close();
								is = null;
								b = resizeBitmap(b);
								
							} else {
								// Above 4194304 pixels, 'large', 'medium' or any image over
								// 12250000 pixels decode at half size, and 'small' at quarter. A
								// rotated 'original' keeps full size unless it exceeds 12250000.
								// For example, 3000×2000 with 'small' gives sample 4, or 750×500.
								if (option.outWidth * option.outHeight > 4194304) {
									if (quality.equals("large") || quality.equals("medium") || (option.outWidth * option.outHeight > 12250000)) {
										scale = 2;
									} else if (quality.equals("small")) {
										scale = 4;
									}
								}
								option.inJustDecodeBounds = false;
								option.inDither = false;
								option.inScaled = false;
								option.inSampleSize = scale;
								is = cr.openInputStream(imageUri);
								Bitmap bmp = BitmapFactory.decodeStream(is, null, option);
								is.close();
								is = null;
								Matrix matrix = null;
								if (angle != 0) {
									matrix = new Matrix();
									matrix.postRotate(angle);
								}
								
								// A 'medium' bitmap still over 2,250,000 pixels is scaled so its
								// shorter side would be 640, but never below 0.666. For example,
								// 4000×3000 is sampled to 2000×1500, 640/1500 ≈ 0.427 is clamped
								// to 0.666, and the result is about 1332×999.
								if (quality.equals("medium") && bmp.getWidth() * bmp.getHeight() > 1500 * 1500) {
									// resize the image if possible
									float perc = 1.0f;
									if (bmp.getWidth() > bmp.getHeight()) {
										perc = 640f / bmp.getHeight();
									} else {
										perc = 640f / bmp.getWidth();
									}
									if (perc < 0.666f) {
										perc = 0.666f;
									}
									if (matrix == null) {
										matrix = new Matrix();
									}
									// The uniform scale is appended after any rotation, and
									// filtering is on for the createBitmap below.
									matrix.postScale(perc, perc);
								}
								
								bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
									
								saved = saveTmpBitmap(bmp);
								
								if (saved) {
									b = resizeBitmap(bmp);
								} else {
									Log.e(TAG, "Failed to write temporary image file.");
									hasError = true;
									errorMessageId = R.string.failed_to_save_temp_image;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "Failed to load image " + e.getMessage());
							Log.e(TAG, "Failed to write temporary image file.");
							hasError = true;
							errorMessageId = R.string.failed_to_save_temp_image;
							b = null;
						} finally {
							// Closes a stream left open when an exception interrupted one of the
							// passes above.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					return b;
				}
			}.execute(uri);
		}
	}
	
	/**
	 * Resize image bitmap to the resolution of preview.
	 * 
	 * @param src Bitmap to resize
	 * @return resized bitmap
	 */
	private Bitmap resizeBitmap(Bitmap src) {
		// Fits src into the preview's size. When the preview has not been laid out yet, it uses
		// its LinearLayout parent's bounds instead. Returns null when the parent is also 0×0.
		Bitmap b = null;
		if (preview != null) {
			int w = preview.getWidth();
			int h = preview.getHeight();
			if (w == 0 || h == 0) {
				Log.i(TAG, "Preview 0x0. begin calculating resolution from parent...");
				LinearLayout parent = (LinearLayout)preview.getParent();
				if (parent != null) {
					w = parent.getRight() - parent.getLeft();
					h = parent.getBottom() - parent.getTop();
					if (w == 0 || h == 0) {
						Log.e(TAG, "Preview Resolution is undefined.");
						return b;
					}
				}
			}
			b = resizeBitmap(src, w, h);
			
		}
		return b;
	}

	/**
	 * Returns src itself when both sides are strictly smaller than the target; otherwise it scales
	 * by the smaller ratio, so the image fits and is never enlarged. For example, 4000×3000 into
	 * 1000×1000 gives ratios 0.25 and 0.333, uses 0.25, and produces 1000×750. A null or
	 * zero-sized src gives null.
	 */
	private Bitmap resizeBitmap(Bitmap src, int targetWidth, int targetHeight) {
		Bitmap b = null;
		if (src != null) {
			int w = src.getWidth();
			int h = src.getHeight();
			
			if (w != 0 && h != 0) {
				if (w < targetWidth && h < targetHeight) {
					b = src;
				} else {
					float wRatio = (float) targetWidth / w;
					float hRatio = (float) targetHeight / h;
					Matrix m = new Matrix();
					if (wRatio > hRatio) {
						m.postScale(hRatio, hRatio);
					} else {
						m.postScale(wRatio, wRatio);
					}
					
					b = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
				}
			}
		}
		return b;
	}

	/**
	* Shows input dialog.
	*/
	private void showInputTextDialog() {
		// The dialog starts with empty text, the default font and left alignment; a null or empty
		// result adds no text view.
		TextInputDialog dialog = new TextInputDialog(PhontoActivity.this, "", MyFont.getDefaultFont(this), Paint.Align.LEFT);
		
		dialog.setOnCompletionListener(new TextInputDialog.OnCompletionEventListener() {
			@Override
			public void onComplete(TextInputDialog dialog, String text, MyFont font, Paint.Align textAlign) {
				if (text != null && text.length() != 0) {
					preview.addTextView(text, font, textAlign);
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	* Shows a dialog for choosing how to load an image.
	*/
	private void loadNewImage() {
		// Requires mounted external storage. On API 14 and later, a two-row list offers any image
		// picker via ACTION_GET_CONTENT at position 0 and ImageActivity at 1, and the dialog
		// closes after either choice. Older versions go straight to the picker.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showAlert(R.string.error, R.string.media_not_mounted);
		} else {

			if (Build.VERSION.SDK_INT >= 14) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.load_image);
			    ArrayList<String> items = new ArrayList<String>();
			    items.add(getString(R.string.load_from_device));
			    items.add(getString(R.string.use_plain_image));
			    
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
			    
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
						);

			    ListView lv = new ListView(this);
			    lv.setLayoutParams(params);
			    lv.setAdapter(adapter);
			    builder.setView(lv);
			    final AlertDialog alertDialog = builder.create();
			    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						switch (position) {
						case 0:
							Intent intent = new Intent();
						    intent.setType("image/*");
						    intent.setAction(Intent.ACTION_GET_CONTENT);
						    startActivityForResult(intent, REQUEST_GALLERY);
							break;
						case 1:
							Intent plainImageIntent = new Intent(PhontoActivity.this, ImageActivity.class);
						    startActivityForResult(plainImageIntent, REQUEST_PLAIN_IMAGE);
							break;
						}
						alertDialog.dismiss();
						
					}
			    });

			    alertDialog.show();

			} else {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		}
	}
	
	/**
	 * An existing dialog is reused and only its message changes. It cannot be cancelled, so it
	 * stays until hideProgressDialog or onStop.
	 */
	private void showProgressDialog(int messageId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(getText(messageId));
		progressDialog.show();
	
	}
	
	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * A titleId of 0 or less means no title, and a null message, for example from an exception
	 * without one, leaves the body empty.
	 */
	private void showAlert(int titleId, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (titleId > 0) {
			alertDialogBuilder.setTitle(titleId);
		}
		if (message != null) {
			alertDialogBuilder.setMessage(message);
		}
		alertDialogBuilder.setPositiveButton("OK", null);
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}

	/**
	 * Same as the string version, except that a messageId of 0 or less leaves the body empty.
	 */
	private void showAlert(int titleId, int messageId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (titleId > 0) {
			alertDialogBuilder.setTitle(titleId);
		}
		if (messageId > 0) {
			alertDialogBuilder.setMessage(messageId);
		}
		alertDialogBuilder.setPositiveButton("OK", null);
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}

	
}
