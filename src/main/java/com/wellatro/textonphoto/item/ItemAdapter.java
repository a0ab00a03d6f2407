/*
 * Makes one ItemView row per ItemObject. A recycled view is cast to ItemView and given the new
 * item, so this adapter's list must hold only ItemViews.
 */
package com.wellatro.textonphoto.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ItemAdapter extends ArrayAdapter<ItemObject> {
	static final String TAG = "ItemAdapter";

	private Context context;

	public ItemAdapter(Context context, ItemObject[] items) {
		super(context, 0, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = (ItemView) convertView;
		if (itemView == null) {
			itemView = new ItemView(context);
		}
		itemView.setItem(getItem(position));
		itemView.invalidate();
		return itemView;
	}
}
