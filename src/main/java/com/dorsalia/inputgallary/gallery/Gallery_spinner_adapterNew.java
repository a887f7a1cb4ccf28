/*
 * Supplies the gallery spinner's rows from a list of strings. The closed view uses ArrayAdapter's
 * default rendering of resourceId, while each drop-down row shows the text beside a dot that marks
 * the spinner's current selection.
 */
package com.dorsalia.inputgallary.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bravetor.videopopupplayer.R;

import java.util.List;

public class Gallery_spinner_adapterNew extends ArrayAdapter<String> {

    GalleryActivityNew activity;
    List<String> items;
    int resourceId;
    LayoutInflater inflater;

    public Gallery_spinner_adapterNew(GalleryActivityNew activity, List<String> items,
                                      int resourceId) {
        super(activity, resourceId, items);
        this.items = items;
        this.resourceId = resourceId;
        this.activity = activity;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {

        // Counts the same list that is held in items, so drop-down positions index it safely.
        return super.getCount();
    }

    public View getDropDownView(final int position, View convertView,
                                ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View row = inflater.inflate(R.layout.speener_new_adapter, parent,
                false);
        TextView tv = (TextView) row.findViewById(R.id.company);

        TextView iv = (TextView) row.findViewById(com.facebook.ads.R.id.image);

        // Only the row at the spinner's selected position gets dot2: with position 1 selected, row
        // 1 shows dot2 and every other row shows dot1.
        if (activity.gallerySpinner.getSelectedItemPosition() == position) {
            iv.setBackgroundResource(R.drawable.dot2);
        } else {
            iv.setBackgroundResource(R.drawable.dot1);

        }

        tv.setText(items.get(position));

        return row;
    }

}
