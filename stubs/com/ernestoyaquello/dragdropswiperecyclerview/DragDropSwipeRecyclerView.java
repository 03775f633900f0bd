// Stand-in for DragDropSwipeRecyclerView (com.ernestoyaquello.dragdropswiperecyclerview, not served here): only the members this app calls.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnListScrollListener;

/**
 * A RecyclerView whose items can be dragged to reorder them (by long press or by the adapter's
 * handle view) and swiped away in the directions not disabled. A swipe shows the background
 * colour and icon set for swiped items behind the item.
 */
public class DragDropSwipeRecyclerView extends RecyclerView {
    public enum ListOrientation {
        VERTICAL_LIST_WITH_VERTICAL_DRAGGING, HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING, GRID_LIST_WITH_HORIZONTAL_SWIPING;

        public enum DirectionFlag { UP, DOWN, LEFT, RIGHT }
    }

    private ListOrientation orientation = ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING;
    private boolean swipeLeft = true;
    private boolean swipeRight = true;
    private int itemLayoutId;
    private Integer dividerDrawableId;
    private int numOfRowsPerColumnInGridList = 1;
    private Integer behindSwipedItemBackgroundColor;
    private Integer behindSwipedItemBackgroundSecondaryColor;
    private Integer behindSwipedItemIconDrawableId;
    private Integer behindSwipedItemIconSecondaryDrawableId;
    private Integer behindSwipedItemLayoutId;
    private Integer behindSwipedItemSecondaryLayoutId;
    private float behindSwipedItemIconMargin;
    private boolean longPressToStartDragging;
    private OnItemDragListener<?> dragListener;
    private OnListScrollListener scrollListener;
    final ItemTouchHelper itemTouchHelper;

    public DragDropSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public DragDropSwipeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            itemLayoutId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "item_layout", 0);
        }
        itemTouchHelper = new ItemTouchHelper(new TouchCallback());
        itemTouchHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (scrollListener == null) return;
                scrollListener.onListScrollStateChanged(newState == SCROLL_STATE_DRAGGING ? OnListScrollListener.ScrollState.SCROLLING
                        : newState == SCROLL_STATE_SETTLING ? OnListScrollListener.ScrollState.SETTLING : OnListScrollListener.ScrollState.IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (scrollListener == null) return;
                if (dy != 0) scrollListener.onListScrolled(dy > 0 ? OnListScrollListener.ScrollDirection.DOWN : OnListScrollListener.ScrollDirection.UP, Math.abs(dy));
                if (dx != 0) scrollListener.onListScrolled(dx > 0 ? OnListScrollListener.ScrollDirection.RIGHT : OnListScrollListener.ScrollDirection.LEFT, Math.abs(dx));
            }
        });
    }

    public void disableSwipeDirection(ListOrientation.DirectionFlag direction) {
        if (direction == ListOrientation.DirectionFlag.LEFT) swipeLeft = false;
        if (direction == ListOrientation.DirectionFlag.RIGHT) swipeRight = false;
    }

    @Nullable
    @Override
    public DragDropSwipeAdapter<?, ?> getAdapter() { return (DragDropSwipeAdapter<?, ?>) super.getAdapter(); }

    public ListOrientation getOrientation() { return orientation; }
    public void setOrientation(ListOrientation orientation) { this.orientation = orientation; }
    public int getItemLayoutId() { return itemLayoutId; }
    public void setItemLayoutId(int itemLayoutId) { this.itemLayoutId = itemLayoutId; }
    public Integer getDividerDrawableId() { return dividerDrawableId; }
    public void setDividerDrawableId(Integer id) { this.dividerDrawableId = id; }
    public int getNumOfRowsPerColumnInGridList() { return numOfRowsPerColumnInGridList; }
    public void setNumOfRowsPerColumnInGridList(int n) { this.numOfRowsPerColumnInGridList = n; }
    public Integer getBehindSwipedItemBackgroundColor() { return behindSwipedItemBackgroundColor; }
    public void setBehindSwipedItemBackgroundColor(Integer color) { this.behindSwipedItemBackgroundColor = color; }
    public Integer getBehindSwipedItemBackgroundSecondaryColor() { return behindSwipedItemBackgroundSecondaryColor; }
    public void setBehindSwipedItemBackgroundSecondaryColor(Integer color) { this.behindSwipedItemBackgroundSecondaryColor = color; }
    public Integer getBehindSwipedItemIconDrawableId() { return behindSwipedItemIconDrawableId; }
    public void setBehindSwipedItemIconDrawableId(Integer id) { this.behindSwipedItemIconDrawableId = id; }
    public Integer getBehindSwipedItemIconSecondaryDrawableId() { return behindSwipedItemIconSecondaryDrawableId; }
    public void setBehindSwipedItemIconSecondaryDrawableId(Integer id) { this.behindSwipedItemIconSecondaryDrawableId = id; }
    public Integer getBehindSwipedItemLayoutId() { return behindSwipedItemLayoutId; }
    public void setBehindSwipedItemLayoutId(Integer id) { this.behindSwipedItemLayoutId = id; }
    public Integer getBehindSwipedItemSecondaryLayoutId() { return behindSwipedItemSecondaryLayoutId; }
    public void setBehindSwipedItemSecondaryLayoutId(Integer id) { this.behindSwipedItemSecondaryLayoutId = id; }
    public float getBehindSwipedItemIconMargin() { return behindSwipedItemIconMargin; }
    public void setBehindSwipedItemIconMargin(float margin) { this.behindSwipedItemIconMargin = margin; }
    public boolean getLongPressToStartDragging() { return longPressToStartDragging; }
    public void setLongPressToStartDragging(boolean enabled) { this.longPressToStartDragging = enabled; }
    public OnItemDragListener<?> getDragListener() { return dragListener; }
    public void setDragListener(OnItemDragListener<?> listener) { this.dragListener = listener; }
    public OnListScrollListener getScrollListener() { return scrollListener; }
    public void setScrollListener(OnListScrollListener listener) { this.scrollListener = listener; }

    private class TouchCallback extends ItemTouchHelper.Callback {
        private final Paint paint = new Paint();
        private int dragFrom = NO_POSITION;

        @Override
        public int getMovementFlags(@NonNull RecyclerView rv, @NonNull ViewHolder vh) {
            int drag = orientation == ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    : orientation == ListOrientation.HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipe = orientation == ListOrientation.HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING ? 0
                    : (swipeLeft ? ItemTouchHelper.LEFT : 0) | (swipeRight ? ItemTouchHelper.RIGHT : 0);
            return makeMovementFlags(drag, swipe);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressToStartDragging;
        }

        @Override
        public void onSelectedChanged(@Nullable ViewHolder vh, int actionState) {
            super.onSelectedChanged(vh, actionState);
            if (vh != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) dragFrom = vh.getBindingAdapterPosition();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder from, @NonNull ViewHolder to) {
            if (!(getAdapter() instanceof DragDropSwipeAdapter)) return false;
            DragDropSwipeAdapter adapter = (DragDropSwipeAdapter) getAdapter();
            int fromPos = from.getBindingAdapterPosition();
            int toPos = to.getBindingAdapterPosition();
            if (fromPos == NO_POSITION || toPos == NO_POSITION) return false;
            Object item = adapter.moveItem(fromPos, toPos);
            if (dragListener != null) ((OnItemDragListener) dragListener).onItemDragged(fromPos, toPos, item);
            return true;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void clearView(@NonNull RecyclerView rv, @NonNull ViewHolder vh) {
            super.clearView(rv, vh);
            int pos = vh.getBindingAdapterPosition();
            if (dragFrom == NO_POSITION || pos == NO_POSITION || !(getAdapter() instanceof DragDropSwipeAdapter)) return;
            DragDropSwipeAdapter adapter = (DragDropSwipeAdapter) getAdapter();
            Object item = adapter.getDataSet().get(pos);
            if (dragListener != null) ((OnItemDragListener) dragListener).onItemDropped(dragFrom, pos, item);
            dragFrom = NO_POSITION;
            adapter.onDragFinished(item, (DragDropSwipeAdapter.ViewHolder) vh);
        }

        @Override
        public void onSwiped(@NonNull ViewHolder vh, int direction) {
            if (getAdapter() instanceof DragDropSwipeAdapter) {
                ((DragDropSwipeAdapter<?, ?>) getAdapter()).removeItem(vh.getBindingAdapterPosition());
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv, @NonNull ViewHolder vh, float dX, float dY, int actionState, boolean active) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
                android.view.View v = vh.itemView;
                boolean right = dX > 0;
                Integer color = !right && behindSwipedItemBackgroundSecondaryColor != null ? behindSwipedItemBackgroundSecondaryColor : behindSwipedItemBackgroundColor;
                Integer iconId = !right && behindSwipedItemIconSecondaryDrawableId != null ? behindSwipedItemIconSecondaryDrawableId : behindSwipedItemIconDrawableId;
                int left = right ? v.getLeft() : (int) (v.getRight() + dX);
                int rightEdge = right ? (int) (v.getLeft() + dX) : v.getRight();
                if (color != null) {
                    paint.setColor(color);
                    c.drawRect(left, v.getTop(), rightEdge, v.getBottom(), paint);
                }
                Drawable icon = iconId != null ? ContextCompat.getDrawable(getContext(), iconId) : null;
                if (icon != null) {
                    int size = icon.getIntrinsicHeight();
                    int top = v.getTop() + (v.getHeight() - size) / 2;
                    int x = right ? (int) (v.getLeft() + behindSwipedItemIconMargin) : (int) (v.getRight() - behindSwipedItemIconMargin - icon.getIntrinsicWidth());
                    icon.setBounds(x, top, x + icon.getIntrinsicWidth(), top + size);
                    icon.draw(c);
                }
            }
            super.onChildDraw(c, rv, vh, dX, dY, actionState, active);
        }
    }
}
