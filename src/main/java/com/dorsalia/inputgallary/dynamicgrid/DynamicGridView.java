package com.dorsalia.inputgallary.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose items can be put in a new order by dragging. After startEditMode the item at that
 * position follows the finger: each cell it is moved over gives up its place to it, until the
 * finger is lifted. Outside edit mode it behaves as a plain GridView.
 */
public class DynamicGridView extends GridView {

    /**
     * Told when the finger that drags an item is lifted.
     */
    public interface OnDropListener {
        void onActionDrop();
    }

    /**
     * Told when a drag starts and each time the dragged item moves to another position.
     */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    private boolean mEditMode = false;
    /**
     * The position the dragged item holds now, or INVALID_POSITION when nothing is dragged.
     */
    private int mDragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    /**
     * Starts dragging the item at position; the touch that is going on moves it.
     */
    public void startEditMode(int position) {
        // Both listeners must be set before edit mode, because they are called without a null
        // check.
        mEditMode = true;
        mDragPosition = position;
        // Keeps the parents from taking the moves of the drag as a scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
        mDragListener.onDragStarted(position);
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
        // Hands scrolling gestures back to the parents.
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        // getActionMasked keeps the pointer index bits from hiding the action.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Over a gap or outside the items this gives INVALID_POSITION, and nothing moves.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION
                        && position != mDragPosition) {
                    // The adapter must implement DynamicGridAdapterInterface. The listener hears
                    // of the move before the adapter makes it.
                    mDragListener.onDragPositionsChanged(mDragPosition, position);
                    ((DynamicGridAdapterInterface) getAdapter()).reorderItems(mDragPosition, position);
                    // Tracking the new position means a fast move across several cells moves the
                    // item once, onto the cell under the finger.
                    mDragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting ends the drag but not edit mode, so later touches still come here until
                // stopEditMode.
                mDragPosition = INVALID_POSITION;
                mDropListener.onActionDrop();
                break;
        }
        // In edit mode every event is consumed, so no click or scroll reaches the grid.
        return true;
    }
}
