/*
 * Adapter that shows each int[] of colors as one list row of up to five colored swatches, reusing
 * recycled rows where it can.
 */
package com.wellatro.textonphoto.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.wellatro.textonphoto.R;

import java.util.ArrayList;

public class ColorPatternAdapter extends ArrayAdapter<int[]> {
    final String TAG = "ColorPatternAdapter";
    /**
     * The same list object the superclass holds, so changes made through the adapter and reads
     * made here see one list.
     */
    public ArrayList<int[]> colors;
    private LayoutInflater mInflater;

    public ColorPatternAdapter(Context context, int resource,
            ArrayList<int[]> colors) {
        super(context, resource, colors);
        this.colors = colors;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast directly, so every row this adapter returns must be the LinearLayout
        // root of color_pattern_list; a null convertView inflates a new row.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = (LinearLayout) mInflater.inflate(R.layout.color_pattern_list, null);
        }
        int[] aColors = colors.get(position);
        int numOfColors = aColors.length;
        
        View view1 = row.findViewById(R.id.view1);
        View view2 = row.findViewById(R.id.view2);
        View view3 = row.findViewById(R.id.view3);
        View view4 = row.findViewById(R.id.view4);
        View view5 = row.findViewById(R.id.view5);
        
        // Each slot is shown or hidden on every call because a recycled row keeps the colors and
        // visibility of its last use. Example: an array of length 3 shows view1 to view3 and hides
        // view4 and view5; entries past index 4 are never drawn.
        if (numOfColors > 0) {
        	view1.setBackgroundColor(aColors[0]);
        	view1.setVisibility(View.VISIBLE);
        }
        else view1.setVisibility(View.GONE);
        
        if (numOfColors > 1) {
        	view2.setBackgroundColor(aColors[1]);
        	view2.setVisibility(View.VISIBLE);
        }
        else view2.setVisibility(View.GONE);
        
        if (numOfColors > 2) {
        	view3.setBackgroundColor(aColors[2]);
        	view3.setVisibility(View.VISIBLE);
        }
        else view3.setVisibility(View.GONE);
        
        if (numOfColors > 3) {
        	view4.setBackgroundColor(aColors[3]);
        	view4.setVisibility(View.VISIBLE);
        }
        else view4.setVisibility(View.GONE);
        
        if (numOfColors > 4) {
        	view5.setBackgroundColor(aColors[4]);
        	view5.setVisibility(View.VISIBLE);
        }
        else view5.setVisibility(View.GONE);
        
        return row;
    }
}
