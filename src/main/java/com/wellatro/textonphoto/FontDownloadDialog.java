/*
 * Builds a confirmation dialog for downloading one font, showing its family name, an explanatory
 * message and, when the font has a license, a button that opens the license text. Pressing the
 * positive button opens a non-cancelable horizontal progress dialog and, if the font has a
 * download component, starts a FontDownloadManager with this object as its listener. The manager's
 * callbacks then drive that progress dialog: onProgress rewrites the size text and percentage,
 * onComplete reports the font to the caller's listener and dismisses it, and onError dismisses it
 * and shows an error alert. The progressDialog and downloadManager fields are only set once the
 * download button is pressed, so the callbacks and the cancel button check them for null.
 */
package com.wellatro.textonphoto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.EventListener;

public class FontDownloadDialog implements FontDownloadManager.OnDownloadListener{
    final static String TAG = "FontDownloadDialog";

    private AlertDialog dialog;
    /**
     * Caller's callback, possibly null; it is told which font finished, not which file was
     * written.
     */
    private OnDownloadtListener listener;
    private FontDownloadManager downloadManager;
    private MyFont font;
    /**
     * Created anew on each press of the download button and null before that.
     */
    private ProgressDialog progressDialog;

    public interface OnDownloadtListener extends EventListener {
        void onComplete(MyFont font);
    }

    /**
     * Only builds the confirmation dialog; nothing appears until show() is called.
     */
    public FontDownloadDialog(final Context context, final MyFont font, OnDownloadtListener listener) {
        this.font = font;
        this.listener = listener;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(font.getFamilyName());
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        alertDialogBuilder.setPositiveButton(R.string.download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle(font.getFamilyName());
                        progressDialog.setMessage("Processing...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setMax(100);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // Not cancelable, so the back key cannot hide it while a download runs;
                        // the Cancel button below is the way out, and it also stops the manager.
                        progressDialog.setCancelable(false);
                        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface d, int which)
                            {
                                // The manager is null when the download component was missing, so
                                // Cancel must still work without it.
                                if(downloadManager != null){
                                    downloadManager.cancel();
                                }
                                d.cancel();
                            }
                        });
                        progressDialog.show();
                        // Without a download component nothing is started and only a warning is
                        // logged, while the progress dialog stays open.
                        if(font.getDownloadComponent() != null){
                            downloadManager = new FontDownloadManager();
                            // Passing this routes the manager's callbacks to onComplete, onError
                            // and onProgress below.
                            downloadManager.startDownload(context, font.getDownloadComponent().getDownloadFileName(), FontDownloadDialog.this);
                        }else{
                            Log.w(TAG, "!!! DOWNLOAD COMPONENT IS MISSING !!!");
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.create();
        String message = context.getString(R.string.to_download_fonts);
        // The license line goes on a new line after the general message, with the license name
        // filled into the font_distributed_under format string.
        if(font.getLicense() != null){
            String licenseMessage = String.format(context.getString(R.string.font_distributed_under), context.getString(font.getLicense().getLicenseName()));
            message = String.format("%s\n%s", message, licenseMessage);
        }
        // Holds the message and the optional license button, and becomes the dialog's custom view
        // at the end of the constructor.
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1));
        // Padding values are raw pixels, not scaled by screen density.
        textView.setPadding(8, 8, 8, 8);
        layout.addView(textView);
        if(font.getLicense() != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);
            params.setMargins(0, 8, 0, 8);
            Button button = new Button(context);
            button.setText(font.getLicense().getLicenseName());
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At this point dialog still means the confirmation dialog field; the local
                    // dialog declared below shadows it only from its own declaration on.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialog.getContext());
                    alertDialogBuilder.setMessage(font.getLicense().getLicenseText(context));
                    alertDialogBuilder.setNegativeButton("", null);
                    // Cancelable, so the back key closes this license popup.
                    alertDialogBuilder.setCancelable(true);
                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                }
            });
            layout.addView(button);
        }
        dialog.setView(layout);
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onComplete(File file) {
        if(listener != null){
            listener.onComplete(font);
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String errorMessage) {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // The error alert borrows the confirmation dialog's context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialog.getContext());
        alertDialogBuilder.setTitle(R.string.error);
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setNegativeButton("", null);
        alertDialogBuilder.setCancelable(true);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onProgress(int count, int total) {
        if(progressDialog != null){
            String downloaded;
            String totalSize;
            if(count>1024*1024){
                downloaded = ""+Math.floor(count/1024f/1024f*10)/10;
            }else if(count>1024){
                downloaded = ""+Math.floor(count*10f/1024)/10;
            }else{
                downloaded = ""+count;
            }
            if(total>1024*1024){
                totalSize = ""+Math.floor(total/1024f/1024f*10)/10;
            }else if(total>1024){
                totalSize = ""+Math.floor(total*10f/1024)/10;
            }else{
                totalSize = ""+total;
            }
            progressDialog.setMessage(downloaded+" / "+totalSize);
            progressDialog.setProgress((count*100)/total);
        }
    }
}
