/*
 * An ArrayAdapter that renders each MyFont as a row inflated from font_list. Downloadable fonts
 * show a sample image, dimmed until a typeface is available, while other fonts show their family
 * name drawn in their own typeface. Rows handed back as convertView are reused, so every branch
 * resets the visibility of both the text and image views.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class FontListAdapter extends ArrayAdapter<MyFont> {
    LayoutInflater mInflater;
    /**
     * The same list is passed to the superclass, so getView reads the list the adapter was built
     * with.
     */
    List<MyFont> fonts;
    final String TAG = "FontListAdapter";

    public FontListAdapter(Context context, int textViewResourceId,
                           List<MyFont> fonts) {
        super(context, textViewResourceId, fonts);
        this.fonts = fonts;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be a RelativeLayout inflated by this adapter.
        RelativeLayout view = (RelativeLayout) convertView;
        if(view == null)
            view = (RelativeLayout) mInflater.inflate(R.layout.font_list, null);
        TextView textView = (TextView) view.findViewById(R.id.font_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.font_image);
        MyFont font = fonts.get(position);
        // A null entry leaves the row exactly as it was, which for a recycled row means the
        // previous font's contents.
        if(font != null){
            if(font.isDownloadFont()){
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(font.getDownloadComponent().getSampleResource());
                // Alpha 255 is fully opaque once the typeface is loaded; 110 is about 43 percent
                // (110/255), marking a font not yet available.
                if(font.getTypeface() != null){
                    imageView.setAlpha(255);
                }else{
                    imageView.setAlpha(110);
                }
            }else{
                textView.setVisibility(View.VISIBLE);
                // FontAwesome gets empty text instead of its family name.
                if(font.getFamilyName().equals("FontAwesome")){
                    textView.setText("");
                }else{
                    textView.setText(font.getFamilyName());
                }
                textView.setTypeface(font.getTypeface());
                imageView.setVisibility(View.GONE);
            }
        }
        return view;
    }


}
