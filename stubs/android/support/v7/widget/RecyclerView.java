// Stands in for the support library's android.support.v7.widget.RecyclerView (recyclerview-v7),
// with the members this app calls. It recycles nothing: each time it gets an adapter or a layout
// manager, it creates and binds a view holder for every item and lays the item views out in its
// GridLayoutManager's grid (spanCount columns scrolling vertically, or spanCount rows scrolling
// sideways), inside a ScrollView / HorizontalScrollView.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {

    public static final long NO_ID = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        populate();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Nothing to skip here: the grid's size comes from the layout alone.
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        populate();
    }

    @SuppressWarnings("unchecked")
    void populate() {
        removeAllViews();
        // Any layout manager other than GridLayoutManager leaves this stub empty, where the real
        // RecyclerView lays items out through it.
        if (mAdapter == null || !(mLayout instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) mLayout;
        boolean horizontal = grid.mOrientation == GridLayoutManager.HORIZONTAL;
        // Lines are rows of spanCount cells (vertical) or columns of spanCount cells (horizontal).
        LinearLayout lines = new LinearLayout(getContext());
        lines.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LinearLayout line = null;
        for (int position = 0; position < mAdapter.getItemCount(); position++) {
            if (position % grid.mSpanCount == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                line.setWeightSum(grid.mSpanCount);
                lines.addView(line, horizontal
                        ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(position));
            mAdapter.onBindViewHolder(holder, position);
            // Each cell takes an equal share of the span; the item keeps its other size and margins.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            LinearLayout.LayoutParams cell = params instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) params)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (horizontal) {
                cell.height = 0;
            } else {
                cell.width = 0;
            }
            cell.weight = 1;
            line.addView(holder.itemView, cell);
        }
        FrameLayout scroller = horizontal
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(lines);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            // A null itemView is kept here; recyclerview-v7 throws IllegalArgumentException.
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
    }

    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }
}
