package com.dorsalia.inputgallary.dynamicgrid;

/**
 * Needed by the dynamic grid to move items and work out grid positions.
 */
public interface DynamicGridAdapterInterface {

    /**
     * Reorder items.
     *
     * @param originalPosition The position where the data is originally.
     * @param newPosition      The new position of the data.
     */
    public void reorderItems(int originalPosition, int newPosition);

    /**
     * Returns the number of columns of the grid.
     */
    public int getColumnCount();
}
