/*
 * A RecyclerView whose rows can be reordered by dragging them up or down, and which can enlarge
 * the row being dragged. Drags start only through startDrag, never by long press. An
 * ItemTouchHelper is attached to the view in each constructor. Its callback reads the dragEnable
 * and showDragAnimation flags on every gesture and reports moves and drops to the listener set by
 * setDragAdapter. bindEvent adds a separate tap and long-press listener, so a long-press handler
 * can call startDrag. The setters return this so calls can be chained.
 */
package cn.galnenia.dragrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>description：可拖动排序的 RecyclerView</p>
 *
 */

public class DragRecyclerView extends RecyclerView {

    /**
     * Created when the field is initialized, so it already exists when either constructor body
     * attaches it to this view.
     */
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback());
    private boolean dragEnable;
    private boolean showDragAnimation;
    private OnItemChangeListener onItemChangeListener;
    private HoldTouchHelper holdTouchHelper;

    public DragRecyclerView(Context context) {
        super(context);
        itemTouchHelper.attachToRecyclerView(this);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTouchHelper.attachToRecyclerView(this);
    }

    public DragRecyclerView dragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        return this;
    }

    /**
     * 拖动时放大条目
     */
    public DragRecyclerView showDragAnimation(boolean showDragAnimation) {
        this.showDragAnimation = showDragAnimation;
        return this;
    }

    /**
     * The bound type makes one object both the adapter and the move listener, so drag steps reach
     * the same adapter that shows the rows.
     */
    public <T extends Adapter<?> & OnItemChangeListener> DragRecyclerView setDragAdapter(T adapter) {
        onItemChangeListener = adapter;
        setAdapter(adapter);
        return this;
    }

    public DragRecyclerView bindEvent(HoldTouchHelper.OnItemTouchEvent onItemTouchEvent) {
        // Removing the old listener first keeps a second bindEvent call from leaving two gesture
        // listeners that would both fire.
        if (holdTouchHelper != null) {
            removeOnItemTouchListener(holdTouchHelper);
        }
        holdTouchHelper = new HoldTouchHelper(this, onItemTouchEvent);
        addOnItemTouchListener(holdTouchHelper);
        return this;
    }

    public void startDrag(ViewHolder vh) {
        // While dragging is disabled the request is ignored.
        if (dragEnable) {
            itemTouchHelper.startDrag(vh);
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Returning 0 grants no drag and no swipe direction, so no row can move.
            if (!dragEnable) {
                return 0;
            }
            //竖直列表，上下拖动
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            //由 startDrag() 开始拖动
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Called for each step of a drag with the adapter positions of the dragged row and the
            // row it passes over; returning true tells ItemTouchHelper the move was accepted.
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
            }
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // viewHolder is null when the selection ends, so the scale-up applies only at the
            // start of a drag.
            if (showDragAnimation && viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setScaleX(1.05F);
                viewHolder.itemView.setScaleY(1.05F);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The scale is reset whatever the flags say, so a recycled row never keeps the 1.05
            // enlargement.
            viewHolder.itemView.setScaleX(1F);
            viewHolder.itemView.setScaleY(1F);
            if (onItemChangeListener != null) {
                // Reported once per finished drag, with the row's adapter position at the moment
                // it is released.
                onItemChangeListener.onItemDrop(viewHolder.getAbsoluteAdapterPosition());
            }
        }
    }
}
