// Stands in for the support library's android.support.v7.widget.GridLayoutManager
// (recyclerview-v7): it holds the span count and orientation that RecyclerView lays its items
// out by (spanCount columns when VERTICAL, spanCount rows when HORIZONTAL).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int mSpanCount;
    final int mOrientation;

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    /** reverseLayout is not supported: items are always laid out from the start. */
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // spanCount below 1 passes here; recyclerview-v7 throws.
        mSpanCount = spanCount;
        mOrientation = orientation;
    }
}
