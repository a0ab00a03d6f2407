/*
 * Takes a file handed to the app (EXTRA_STREAM or the intent's data URI), copies content URIs into
 * a local cache file, and then either previews one font or unpacks a zip and lists what it holds.
 * A font is previewed in a dialog using its own typeface, and Install copies it into a fonts
 * folder on external storage. Zip entries that are not fonts open in a WebView dialog, which can
 * also send the file to another app. Three fields are shared across these steps: tmpFile is the
 * cache copy that onDestroy deletes, fontDir is the install target (also handed to the list
 * adapter), and listView is non-null only in zip mode, which is how the dialogs decide whether
 * closing them should finish the activity.
 */
package com.wellatro.textonphoto.fontinstall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.textonphoto.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FontInstallActivity extends Activity {
	
	private static final String TAG = "FontInstallActivity";
	/**
	 * Set only when the input was a content URI. It holds the cache copy, or null if the copy
	 * failed.
	 */
	private Uri tmpFile;
	/**
	 * Set in onCreate before anything can call installFontFile or build the adapter, so both can
	 * rely on it.
	 */
	private File fontDir;
	/**
	 * Non-null only in zip mode. The dialogs use it to decide whether to finish the activity or
	 * keep the list open.
	 */
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_font_install);
		
		LinearLayout root = (LinearLayout) findViewById(R.id.font_install_root);
		root.setBackgroundResource(R.drawable.background);
		
		Intent intent = getIntent();
		// A shared file comes as EXTRA_STREAM. An intent without that extra may carry the file as
		// its data URI instead, hence the fallback.
		Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		
		if (fileUri == null) {
			fileUri = intent.getData();
		}
		
		String scheme = fileUri != null ? fileUri.getScheme() : null;
		
		// A content URI has no usable file path, so its bytes are copied to a cache file and that
		// file URI is used from here on. If the copy fails, fileUri becomes null and no dialog is
		// shown.
		if (scheme != null && scheme.equals("content")) {
			fileUri = writeContentUriToFile(fileUri, intent.getType());
			tmpFile = fileUri;
		}
		
		if (fileUri != null) {
			
			fontDir = new File(Environment.getExternalStorageDirectory(), "TextToPhoto"+File.separator+"fonts");
			if (!fontDir.exists()) {
				fontDir.mkdirs();
			}
			
			String fileName = fileUri.toString();
			String extension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
				
			if (extension != null) {
				
				// The extension is compared case-insensitively, so "FONTS.ZIP" also takes the zip
				// branch; any other extension, or none, is treated as a single font file.
				if (extension.toLowerCase().equals(".zip")) { // zip file
					
					// A weight of 10 lets the list take the space left in root.
					LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT,10.0f);
					
					listView = new ListView(this);
					listView.setBackgroundColor(Color.BLACK);
					listView.setLayoutParams(listLayoutParams);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// Items are the File objects returned by unpackZip. Font files get the
							// same install dialog as a single font, and everything else is
							// previewed.
							final File file = (File) parent.getItemAtPosition(position);
							if (isFontFile(file)) {
								Uri fileUri = Uri.fromFile(file);
								installFontFile(fileUri);
							}
							else {
								// A height of 0 with weight 1 lets the WebView fill the dialog's
								// spare height.
								LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										0,1f);
								WebView webView = new WebView(FontInstallActivity.this);
								webView.setLayoutParams(webLayoutParams);
								webView.loadUrl("file:///"+file.getAbsolutePath());
								
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FontInstallActivity.this);
								alertDialogBuilder.setTitle(file.getName());
								alertDialogBuilder.setPositiveButton("OK", null);
								// The negative button serves as "Open" and hands the file to
								// another app through ACTION_SEND.
								alertDialogBuilder.setNegativeButton("Open", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										Intent intent = new Intent(Intent.ACTION_SEND);
										
										String extension = null;
										String fileName = file.getName();
										String mimeType = null;
										int dotIndex = fileName.lastIndexOf(".");
										if (dotIndex >= 0) {
											extension = fileName.substring(dotIndex);
										}
										
										if (extension != null) {
											
											extension = extension.toLowerCase();
											
											if (extension.equals(".pdf")) {
												mimeType = "application/pdf";
											}
											else if (extension.equals(".html")) {
												mimeType = "text/html";
											}
											else if (extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".png") || extension.equals(".gif")) {
												mimeType = "image/*";
											}
											else {
												mimeType = "text/plain";
											}
										}
										else {
											mimeType = "text/plain";
										}
										
										intent.setType(mimeType);
										intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
										
										try {
											// If no app can take the intent, the exception is
											// swallowed and only the dialog closes.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} catch ( ActivityNotFoundException e ) {
										}
									}
								});
								
								alertDialogBuilder.setView(webView);
								
								AlertDialog alertDialog = alertDialogBuilder.create();					
								alertDialog.show();
							}
						}
					});
					root.addView(listView);
					
					// Unzipping runs off the UI thread; the list is filled in onPostExecute, and a
					// null result shows an error.
					AsyncTask<Uri, Void, File[]> processZip =  new AsyncTask<Uri, Void, File[]>() {
	
						@Override
						protected void onPreExecute() {
						}
						
						@Override
						protected void onPostExecute(File[] files) {
							
							if (files != null) {
								
								// Passing fontDir lets each font row show Installed or Install.
								ZipFileListAdapter adapter = new ZipFileListAdapter
										(FontInstallActivity.this, R.layout.font_install_list,files);
								adapter.setFontDir(fontDir);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								showAlert(R.string.error, R.string.failed_to_load_font);
							}
						}
	
						@Override
						protected File[] doInBackground(Uri... uris) {
							
							Uri zipFile = uris[0];							
							// Only the URI's path is used, so the zip must be a local file by now;
							// content URIs were already copied above.
							return unpackZip(new File(zipFile.getPath()));
						}
					};
					
					processZip.execute(fileUri);
				}
				else { // normal font file
					
					// Any non-zip URI, including one with no extension, goes to the install
					// dialog, which shows an error if loading the typeface throws.
					installFontFile(fileUri);
				}
			}
		}
	}
	
	/**
	 * The temporary copy is kept while the activity lives, so its install dialog still works after
	 * the user returns.
	 */
	@Override
	public void onDestroy() {
		
		// Only the content-URI copy is removed here; installed fonts in fontDir are kept.
		if ( tmpFile != null ) {
			final File file = new File(tmpFile.getPath());
			if ( file.exists() ) {
				file.delete();
				tmpFile = null;
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Builds a preview dialog for one font file, plus an Install button when fontDir has no file
	 * of that name yet. Errors and Close finish the activity only in single-file mode; in zip mode
	 * the list stays open.
	 */
	private void installFontFile (Uri fileUri) {
		
		String state = Environment.getExternalStorageState();
		
		if ( ! state.equals(Environment.MEDIA_MOUNTED) ) {
			
			showAlert(R.string.error, R.string.media_not_mounted);
		}
		else {
			
			final String fileName = fileUri.getLastPathSegment();
			if (fileName == null) {
				Log.e(TAG, "File Name is missing");
				showAlert(R.string.error, R.string.failed_to_load_font);
				return;
			}
			
			// The text before the first dot becomes the preview text, so "My.Font.ttf" gives "My"
			// and ".ttf" gives "". A name made only of dots splits into an empty array, which is
			// why the whole name is used in that case.
			String [] seg = fileName.split("\\.");
			final String fontName; 
			
			if ( seg.length > 0 ) {
				fontName = seg[0];
			}
			else {
				fontName = fileName;
			}
			
			final File file = new File(fileUri.getPath());
			Typeface tf = null;
			
			try {
				// Loading the typeface also checks the file: if it throws, an error naming the
				// file is shown and no dialog is built.
				tf = Typeface.createFromFile(file);
			}
			catch (Exception e) {
				
				final String msg = e.getMessage();
				Log.e(TAG, msg);
				showAlert(R.string.error,getString(R.string.failed_to_load_font)+"\n"+fileName);
				return;
			}

			// The installed copy keeps the source file name. Both the existence check below and
			// the adapter's Installed label depend on that name.
			final File newFile = new File(fontDir, fileName);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FontInstallActivity.this);
			alertDialogBuilder.setTitle(fileName);
			
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,1f);
			
			// At a density of 2.0 the padding is 16 px and the text size is 44. The one-argument
			// setTextSize takes sp, so that scaling is applied on top of the density factor.
			float density = getResources().getDisplayMetrics().density; 
			int padding = (int) (8 * density);
			
			TextView text = new TextView(FontInstallActivity.this);
			text.setText(fontName);
			text.setTypeface(tf);
			text.setTextSize(22.0f * density);
			text.setLayoutParams(textLayoutParams);
			text.setPadding(padding, padding, padding, padding);
			
			alertDialogBuilder.setView(text);
			
			// A font that is already present gets a preview with only Close.
			if (!newFile.exists()) { //file does not exist
	
				alertDialogBuilder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						FileChannel inputChannel = null;
						FileChannel outputChannel = null;
						try {
	
							// transferTo is asked for size bytes starting at offset 0, all in one
							// call.
							inputChannel = new FileInputStream(file).getChannel();
							outputChannel = new FileOutputStream(newFile).getChannel();
							inputChannel.transferTo(0, inputChannel.size(), outputChannel);
							
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FontInstallActivity.this);
							alertDialogBuilder.setTitle(fileName);
							alertDialogBuilder.setMessage(R.string.font_install_success);
							alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									if ( listView != null ) {
										
										// Refreshing the adapter redraws the rows so this font now
										// reads as installed.
										ArrayAdapter<File> adapter = ((ArrayAdapter<File>)listView.getAdapter());
										adapter.notifyDataSetChanged();
									}
									else {
										FontInstallActivity.this.finish();
									}
								}
							});
							
							AlertDialog alertDialog = alertDialogBuilder.create();						 	
							alertDialog.show();
						} 
						catch (IOException e) {
	
							// This uses the String overload because the message includes the
							// exception text.
							showAlert(R.string.error,String.format("Failed to copy font file\n%s", e.getMessage()));
							e.printStackTrace();
						} 
						finally {
	
							// Each channel is closed in its own try so that a failure on one still
							// lets the other close.
							if (inputChannel != null) {
								try {
									inputChannel.close();
								} catch (IOException e) {
								}
							}
	
							if (outputChannel != null) {
								try {
									outputChannel.close();
								} catch (IOException e) {
								}
							}
						}
					}
				});
			}
			
			
			alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if ( listView == null ) {
						FontInstallActivity.this.finish();
					}
				}
			});
			
			AlertDialog alertDialog = alertDialogBuilder.create();						 	
			alertDialog.show();
		}
	}
	
	/**
	 * Copies a content URI into the external cache and returns the file URI. It returns null when
	 * the query gives no row, when no usable name exists and the type is not a zip type, or on an
	 * IO error. The provider's display name becomes the file name, so its extension decides the
	 * zip or font branch in onCreate.
	 */
	private Uri writeContentUriToFile (Uri uri, String type) {
		
		Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			
			File cacheDir = getExternalCacheDir();
			if ( cacheDir == null ) {
				
				// This folder is used when the app's external cache directory is unavailable.
				cacheDir = new File(Environment.getExternalStorageDirectory(), "TextToPhoto"+File.separator+"cache");
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			
			String fileName = null;
			int dispNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
			
			if (dispNameIndex >= 0) {
				cursor.moveToFirst();
				fileName = cursor.getString(dispNameIndex);
				if (fileName != null) {
					// keep only the last path segment of the display name
					fileName = new File(fileName).getName();
					// An empty name, "." or ".." would point at the cache folder or its parent
					// rather than a file, so those are dropped.
					if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
						fileName = null;
					}
				}
			}
			cursor.close();
			
			if ( fileName == null ) {
				
				// Without a name, only zip types are kept. A type of "application/zip" contains
				// "zip", so the file gets a millisecond timestamp plus ".zip" as its name.
				if (type != null && type.toLowerCase().indexOf("zip") != -1) {
					fileName = System.currentTimeMillis()+".zip";
				}
				else {
					return null; // unknown type
				}
			}

			File file = new File(cacheDir, fileName);
			// Removes a leftover file of the same name before writing.
			if (file.exists()) {
				file.delete();
			}
			
			ContentResolver cr = getContentResolver();
			
			OutputStream out = null;
			InputStream inputStream = null;
			try {
				inputStream = cr.openInputStream(uri);
				byte[] buffer = new byte[1024];
				out = new FileOutputStream(file);
				
			    // Copies the stream in 1024-byte chunks until read returns a negative count.
			    while (true) {
			        int count = inputStream.read(buffer);
			        if (count < 0)
			            break;
			        out.write(buffer, 0, count);
			    }
			    
			    return Uri.fromFile(file);
			    
			} 
			catch (IOException e) {
			    return null;
			}
			finally {
			    if (out != null) {
					try {
						out.close();
					} catch (IOException e) {}
			    }
			    if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {}
			    }
			}
		}
		// Reached only when the cursor was null or had no first row.
		if (cursor != null) {
			cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It extracts the zip into a fresh .fontinstall
	 * folder in the cache and returns the folder's top-level entries, fonts first. It returns null
	 * if external storage is not mounted or an IO error occurs.
	 */
	private File[] unpackZip(File file) {

		InputStream is = null;
		ZipInputStream zis = null;
		
		String state = Environment.getExternalStorageState();
		
		if ( ! state.equals(Environment.MEDIA_MOUNTED) ) {
			return null;
		}
		
		File cacheDir = getExternalCacheDir();
		if ( cacheDir == null ) {
			
			cacheDir = new File(Environment.getExternalStorageDirectory(), "TextToPhoto"+File.separator+"cache");
		}
		
		File outDir = new File(cacheDir, ".fontinstall");
		if ( outDir.exists() ) {
			
			// The current millis are appended to the folder's path, for example
			// ".fontinstall1234", so the renamed folder's name differs from the one about to be
			// created.
			File other = new File(outDir.getAbsolutePath() + System.currentTimeMillis());
			// rename first so the directory can be recreated right away
 			if (outDir.renameTo(other)) {
 				deleteDirectory(other);
 			}
 			else {
 				deleteDirectory(outDir);
 			}
		}
		
		outDir.mkdirs();
		
		try {
			
			is = new FileInputStream(file);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			// The trailing separator stops a sibling such as ".fontinstallX" from passing the
			// prefix test below.
			String outDirPath = outDir.getCanonicalPath() + File.separator;
			 
			while ((ze = zis.getNextEntry()) != null)
			{
				//get the zip entry name
				String filename = ze.getName();
				
				// skip entries that would end up outside the output directory
				if (!new File(outDir, filename).getCanonicalPath().startsWith(outDirPath)) {
					continue;
				}
				
				if (ze.isDirectory()) {
					File dir = new File(outDir, filename);
					dir.mkdirs();
					continue;
				}
	 
				// Entries may name folders that have no entry of their own.
				new File(outDir, filename).getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(new File(outDir, filename));
				
				//write bytes
				while ((count = zis.read(buffer)) != -1)
				{
					fout.write(buffer, 0, count);
				}
				
				fout.close();
			}
			
			// Only the top level is listed, so files inside subfolders appear only as their
			// folder.
			File [] list = outDir.listFiles();
			ArrayList<File> sortedArray = new ArrayList<File>();
			for (int i = 0; i < list.length; i ++) {
				
				File aFile = list[i];
				if ( isFontFile(aFile)) {
					// Fonts are inserted at index 0, so they come first but in reverse order, and
					// other files keep their order after them. For example, [a.txt, b.ttf, c.otf]
					// becomes [c.otf, b.ttf, a.txt].
					sortedArray.add(0,aFile);
				}
				else {
					sortedArray.add(aFile);
				}
			}
			
			list = sortedArray.toArray(new File[sortedArray.size()]);
			
			return list;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Deletes the contents depth-first and then the folder itself. The result only says whether
	 * the folder itself was removed.
	 */
	private static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      if (files != null) {
	        for(int i=0; i<files.length; i++) {
	           if(files[i].isDirectory()) {
	             deleteDirectory(files[i]);
	           }
	           else {
	             files[i].delete();
	           }
	        }
	      }
	    }
	    return( path.delete() );
	}
	
	/**
	 * True only when the text after the last dot is ".ttf" or ".otf", ignoring case. A name with
	 * no dot gives false.
	 */
	private boolean isFontFile(File f) {
		
		String fileName = f.getName();
		String extension = null;
		
		int dotIndex = fileName.lastIndexOf(".");
		
		if (dotIndex >= 0) {
			extension = fileName.substring(dotIndex);
		}
		
		if ( extension != null && (extension.toLowerCase().equals(".ttf") || extension.toLowerCase().equals(".otf")) ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Back finishes the activity straight away and reports the key as handled.
	 */
	@SuppressWarnings("rawtypes")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			processed = true;
			finish();
		}
		else {
			
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	
	/**
	 * A title id of 0 or less, or a null message, is left out. OK finishes the activity only when
	 * there is no list, so a single-file error ends the screen while a zip error keeps it open.
	 */
	private void showAlert(int titleRid, String message) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FontInstallActivity.this);
		if ( titleRid > 0 ) {
			alertDialogBuilder.setTitle(titleRid);
		}

		if ( message != null ) {
			alertDialogBuilder.setMessage(message);
		}

		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( listView == null ) {
					FontInstallActivity.this.finish();
				}
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();						 	
		alertDialog.show();
	}
	
	/**
	 * Does the same as the String overload, but takes the message as a resource id, and an id of 0
	 * or less is left out.
	 */
	private void showAlert(int titleRid, int messageRid) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FontInstallActivity.this);
		if ( titleRid > 0 ) {
			alertDialogBuilder.setTitle(titleRid);
		}

		if ( messageRid > 0 ) {
			alertDialogBuilder.setMessage(messageRid);
		}

		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( listView == null ) {
					FontInstallActivity.this.finish();
				}
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();						 	
		alertDialog.show();
	}
}
