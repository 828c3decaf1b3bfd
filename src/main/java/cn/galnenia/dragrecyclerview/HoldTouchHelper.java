/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. Every event is fed to
 * a GestureDetector, and the touch point is mapped to the child row under it. The listener never
 * intercepts, so scrolling and the rows' own touch handling go on as usual.
 */
package cn.galnenia.dragrecyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>description：条目的点击和长按</p>
 *
 */

public class HoldTouchHelper implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;

    public HoldTouchHelper(final RecyclerView recyclerView, final OnItemTouchEvent onItemTouchEvent) {
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap between rows or below the last row finds no child and reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // The position comes from getChildAdapterPosition, which can be NO_POSITION
                    // while the adapter is being updated.
                    onItemTouchEvent.onItemClick(recyclerView, recyclerView.getChildViewHolder(child),
                            recyclerView.getChildAdapterPosition(child));
                }
                return child != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemTouchEvent.onLongPress(recyclerView, recyclerView.getChildViewHolder(child),
                            recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the event go on to the children, while the detector still sees the
        // whole gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemTouchEvent {
        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder vh, int position);

        void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder vh, int position);
    }
}
