/*
 * Shows an alert with a two-row list and a Cancel button, and passes the tapped row to the
 * OnItemSelectListener given at construction. The constructor builds everything and show() only
 * displays it. Any row tap closes the dialog itself, so the listener never has to dismiss it.
 */
package com.wellatro.textonphoto;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import java.util.EventListener;

public class DiscardDialog {

	private AlertDialog dialog;

	public interface OnItemSelectListener extends EventListener {
		public void onDiscardImage();
		public void onAppFinish();
	}

	protected DiscardDialog(final Context context, final OnItemSelectListener listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.discard);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setNegativeButton(R.string.cancel,
				null);
		// The dialog is created before its list exists; the list is attached afterwards through
		// setView, which takes effect because nothing is shown until show().
		dialog = alertDialogBuilder.create();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		adapter.add(context.getString(R.string.discard_image));
		adapter.add(context.getString(R.string.close_app));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f
				);

		ListView listView = new ListView(context);
		listView.setLayoutParams(params);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the adapter's add order: 0 is the discard-image row and 1 the
				// close-app row, so reordering those adds would swap the callbacks.
				switch (position) {
				case 0:
					listener.onDiscardImage();
					break;
				case 1:
					listener.onAppFinish();
					break;
				default:
					break;
				}
				//項目選択後はダイアログを閉じる
				if (dialog != null) dialog.dismiss();
			}
		});
		dialog.setView(listView);
	}
	
	public void show() {
		dialog.show();
	}
	
}
