package com.dorsalia.inputgallary.dynamicgrid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters shown in a DynamicGridView. It keeps its own copy of the items, each with a
 * stable ID, so moving an item here leaves the caller's list as it is.
 */
public abstract class BaseDynamicGridAdapter extends AbstractDynamicGridAdapter {

    private Context mContext;
    private List<Object> mItems = new ArrayList<Object>();
    private int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        // The items are copied, so reorderItems never changes the caller's list.
        mItems.addAll(items);
        addIds(items);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    /**
     * Moves the item at originalPosition to newPosition; the items between shift by one place.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // The remove runs first, so newPosition counts in the shortened list. Example: [A, B, C,
        // D] moving 0 to 2 gives [B, C, A, D].
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }
}
