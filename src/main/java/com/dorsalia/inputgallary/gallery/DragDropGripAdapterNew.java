/*
 * Builds each cell of the reorderable segment grid from the static listinfo list. Each cell is
 * highlighted if it is the activity's selected one, and its thumbnail is sized from the screen
 * width and column count. The segment name is loaded as the image through Glide, and the cell's
 * delete icon calls the activity's deleteMergeSegment with that cell's position.
 */
package com.dorsalia.inputgallary.gallery;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bravetor.videopopupplayer.R;

import com.dorsalia.inputgallary.dynamicgrid.BaseDynamicGridAdapter;
import com.bumptech.glide.Glide;

import java.util.List;

public class DragDropGripAdapterNew extends
        BaseDynamicGridAdapter {

    /**
     * This field is reassigned on every getView call, so it only ever refers to the most recently
     * built cell's image.
     */
    private ImageView image;


    GalleryActivityNew activity;
    int columnCount = 2;
    /**
     * Static, so it is shared by all instances, and each new adapter replaces it with its own
     * list.
     */
    public static List<CustomListCutInfo> listinfo;

    public DragDropGripAdapterNew(GalleryActivityNew activity,
                                  List<CustomListCutInfo> items, int columnCount) {
        super(activity, items, columnCount);
        // Stores the same list passed to the base class, which keeps its own copy of it, so both
        // start with the same items.
        listinfo = items;
        this.activity = activity;
        this.columnCount = columnCount;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on each call and convertView is ignored, so no state from a
        // recycled cell carries over.
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.grid_segment_adaptor, null);

        // Only the row matching the activity's selectedPosition gets the highlight colour;
        // all others get the grey one.
        if (position == activity.selectedPosition) {
            v.findViewById(R.id.gridLayout).setBackgroundColor(
                    Color.parseColor("#4fa2f2"));
        } else {
            v.findViewById(R.id.gridLayout).setBackgroundColor(
                    Color.parseColor("#cccccc"));
        }
        image = (ImageView) v.findViewById(R.id.item_img);

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) image
                .getLayoutParams();
        // The image is a square of width divided by one more than the column count, e.g. 1080 px
        // with 2 columns gives 360 × 360.
        lp.width = (int) ((double) width / (columnCount + 1));
        lp.height = (int) ((double) width / (columnCount + 1));
        image.setLayoutParams(lp);

        ImageView deleteseg = (ImageView) v.findViewById(R.id.imDeleteSeg);
        deleteseg.setTag("" + position);
        deleteseg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion works by index, using the position captured when this cell was built.
                activity.deleteMergeSegment(position);


            }
        });

        Glide.with(getContext()).load(listinfo.get(position).getSegmentname())
                .placeholder(R.drawable.gallery_backgroundvideo)
                .error(R.drawable.gallery_backgroundvideo).into(image);

        return v;

    }


}
