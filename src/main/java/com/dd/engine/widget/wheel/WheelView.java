/*
 * Draws a vertical picker by asking the adapter for item views and painting them straight onto the
 * canvas around the current item, shifted by scrollingOffset. Touch moves feed doScroll, which
 * turns pixel offsets into item changes. On release, scrollRunnable steps a Scroller fling each
 * animation frame and then snaps the offset back to zero. Item height is the view height divided
 * by visibleItems.
 */
package com.dd.engine.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dd.engine.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * 竖直滚轮：画出当前项上下共 visibleItems 行适配器的 item 视图，拖动和甩动改变当前项
 */
public class WheelView extends View {

    /**
     * Source of item views and the item count; with a null adapter the view ignores touches and
     * draws nothing.
     */
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    // 当前项偏离中间行的像素
    private int scrollingOffset = 0;
    /**
     * True from the first move of a drag until the snap-back finishes; guards both
     * scrolling-listener notifications.
     */
    private boolean isScrolling = false;

    private float lastTouchY;
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private Scroller scroller;

    // item 视图的 parent，以及每一行复用的视图
    private LinearLayout itemsLayout;
    /**
     * Indexed by screen row rather than by item index, so a view is reused for whichever item
     * lands in that row.
     */
    private ArrayList<View> cachedViews = new ArrayList<>();
    private Paint linePaint = new Paint();

    private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    // 甩动，停下后回到最近一项的中间
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances the animation. The Scroller starts at 0, so the difference from lastScrollY
            // is this frame's movement.
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollingOffset != 0) {
                lastScrollY = 0;
                // Snap phase: a 200 ms scroll by -scrollingOffset centres the current item
                // exactly; for example, an offset of 18 scrolls by -18.
                scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
                postOnAnimation(this);
            } else if (isScrolling) {
                isScrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(Color.parseColor("#dddddd"));
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // Detaches the observer from the old adapter and clears the cached views so that views
        // from the old adapter are not handed back for reuse.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        cachedViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps out-of-range indexes; for example, 12 with 10 items becomes 9.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run after currentItem is updated, so getCurrentItem already returns the
            // new index inside onChanged.
            for (int i = 0; i < changingListeners.size(); i++) {
                changingListeners.get(i).onChanged(this, old, index);
            }
            invalidate();
        }
    }

    // 立即切换，animated 只为兼容调用方
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemHeight() {
        // Before layout getHeight is 0, so a 40 dp default is used instead.
        int height = getHeight() / visibleItems;
        return height > 0 ? height : (int) (40 * getResources().getDisplayMetrics().density);
    }

    // 移动 delta 像素，越过半行就换一项；两端最多露出半行
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // A positive offset means the content moved down, bringing earlier items to the centre.
        // With itemHeight 80, an offset of 50 exceeds 40, so it becomes -30 and the previous item
        // becomes current.
        while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            scrollingOffset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
            scrollingOffset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        // At either end no further item exists, so the offset is clamped to half a row, for
        // example ±40 for 80 px rows.
        scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // The cast truncates the delta, and lastTouchY advances only by the whole pixels
                // applied, so fractions carry over into the next move.
                int delta = (int) (event.getY() - lastTouchY);
                lastTouchY += delta;
                doScroll(delta);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. The fling starts at 0 with bounds of ±100000
                // px, and scrollRunnable replays its positions through doScroll.
                velocityTracker.computeCurrentVelocity(1000);
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -100000, 100000);
                velocityTracker.recycle();
                velocityTracker = null;
                postOnAnimation(scrollRunnable);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows of 40 dp, which the parent's spec may override through
        // resolveSize.
        int height = visibleItems * (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null) {
            return;
        }
        int width = getWidth();
        int itemHeight = getItemHeight();
        int top = getHeight() / 2 - itemHeight / 2;
        // Draws one extra row above and below the visible ones so that partly scrolled rows fill
        // the edges; for example, 5 visible items gives half 3 and rows -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= viewAdapter.getItemsCount()) {
                continue;
            }
            int row = i + half;
            while (cachedViews.size() <= row) {
                cachedViews.add(null);
            }
            // Passes the row's previous view in for reuse; itemsLayout serves only as the parent
            // argument here.
            View item = viewAdapter.getItem(index, cachedViews.get(row), itemsLayout);
            cachedViews.set(row, item);
            // The item is measured and laid out by hand to the full width and one row height
            // before being drawn.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // Row i is drawn i rows from the centre and shifted by scrollingOffset; for example, i
            // = 1 with 80 px rows and an offset of -20 draws at top + 60.
            canvas.translate(0, top + i * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        // 中间选中行的上下边线
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
    }
}
