package com.dorsalia.inputgallary.dynamicgrid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Gives stable item IDs from a map of items to numbers that grows as items are added.
 */
public abstract class AbstractDynamicGridAdapter extends BaseAdapter
        implements DynamicGridAdapterInterface {

    public static final int INVALID_ID = -1;

    /**
     * Maps each registered item to its stable ID.
     */
    private HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

    /**
     * Next stable ID to assign.
     */
    private int nextStableId = 0;

    /**
     * Clear all registered stable IDs.
     */
    protected void clearIds() {
        mIdMap.clear();

    }

    /**
     * Register a new {@link Object} to have a stable ID. The item will need to
     * be registered everytime it is added to the dataset.
     */
    protected void addId(Object item) {
        // IDs keep rising and are never reused, even after clearIds; adding an equal item again
        // replaces its old ID.
        mIdMap.put(item, nextStableId++);
    }

    /**
     * Register a group of objects at the same time.
     *
     * @see #addId(Object)
     */
    protected void addIds(List<?> list) {
        for (Object item : list) {
            addId(item);
        }
    }

    /**
     * Remove an item from the mapping. This needs to be called everytime an
     * item is removed from the data set.
     */
    protected void removeId(Object key) {
        mIdMap.remove(key);
    }

    /**
     * Returns the stable ID for the object at position.
     *
     * @param position The position of an object in the dataset.
     * @return Returns the stable id for that object at this position.
     */
    @Override
    public final long getItemId(int position) {
        // The bound is the map size, so subclasses must keep the map in step with the data set; an
        // unmapped item would throw when its null Integer is unboxed.
        if (position >= 0 && position < mIdMap.size()) {
            return mIdMap.get(getItem(position));
        } else {
            return INVALID_ID;
        }
    }

    /**
     * This method will always return true for this adapter.
     */
    @Override
    public final boolean hasStableIds() {
        return true;
    }
}
