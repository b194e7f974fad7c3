/*
 * Custom view that draws the adapter's rows around its vertical centre, with the current row
 * between two lines and the others fading with distance. Drags build up in dragOffset, which
 * onDraw adds to every row's position. On release the offset is rounded to whole rows and passed
 * to setCurrentItem, which clears the offset and notifies listeners only when the row changed. Row
 * height is twice the text size, and the measured height is that times the visible row count plus
 * padding.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.jsnative.R;
import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：选中行画在中间，上下拖动转动滚轮，松手时停在最近的一行。
 * 选中行变化时（setCurrentItem 或拖动）同步通知监听者。
 */
public class WheelView extends View {

    private ArrayAdapter viewAdapter;
    private int currentItem;
    /**
     * Sets both the measured height and how far from the centre rows are drawn.
     */
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 拖动中滚过的距离（像素），向下为正
    private float dragOffset;
    private float lastTouchY;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * 换数据时滚轮停在适配器给定的行，不通知监听者；adapter 可为 null（不画任何行）。
     */
    public void setViewAdapter(ArrayAdapter adapter) {
        viewAdapter = adapter;
        // Clamps the adapter's start row into range; for example, 7 with 5 rows gives 4. An empty
        // adapter gives -1, which is clamped to 0.
        currentItem = adapter == null ? 0 : Math.max(0, Math.min(adapter.getCurrentIndex(), adapter.getItemsCount() - 1));
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 没有数据或越界时不做任何事；选中行变了才通知监听者。
     */
    public void setCurrentItem(int index) {
        // Also covers an empty adapter, since then every index fails one of the two bounds.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // The offset is reset even when the row is unchanged, which snaps the wheel back after a
        // short drag.
        dragOffset = 0;
        invalidate();
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            // Listeners run synchronously, in the order they were added.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldValue, index);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        float textSize = viewAdapter != null ? viewAdapter.getTextSize() : getResources().getDimension(R.dimen.wheeltextsize);
        // For example, a 16 px text size gives 32 px rows.
        return (int) (textSize * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 5 visible rows of 32 px and no padding this asks for 160 px; resolveSize may cap it
        // at the parent's limit.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // 选中行上下的两条线
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

        paint.setTextSize(viewAdapter.getTextSize());
        // drawText takes a baseline, so this offset centres the text vertically on each row's
        // middle.
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        // 离中间越远颜色越淡，只画可见的行
        float range = (visibleItems / 2 + 1) * itemHeight;
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            float dy = (i - currentItem) * itemHeight + dragOffset;
            // range is visibleItems / 2 + 1 rows using integer division; for example, 5 visible
            // rows of 32 px give 96 px, and rows at or beyond that distance are skipped.
            if (Math.abs(dy) >= range) {
                continue;
            }
            // setColor also sets alpha from the colour, so it has to come before setAlpha.
            paint.setColor(viewAdapter.getTextColor());
            // Alpha falls linearly from 255 at the centre to 0 at range; for example, a row 48 px
            // away in a 96 px range is drawn at 127.
            paint.setAlpha((int) (255 * (1 - Math.abs(dy) / range)));
            canvas.drawText(viewAdapter.getItemText(i), getWidth() / 2f, centerY + dy + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on down is what lets the view receive the later move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                int itemHeight = getItemHeight();
                // Adds the movement since the last event, so moving down raises the offset and
                // brings earlier rows toward the centre.
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // 不越过第一行和最后一行
                dragOffset = Math.max((currentItem - (viewAdapter.getItemsCount() - 1)) * itemHeight, Math.min(currentItem * itemHeight, dragOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // 松手：停在离中间最近的一行
                setCurrentItem(currentItem - Math.round(dragOffset / getItemHeight()));
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag returns to the current row without notifying listeners.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
