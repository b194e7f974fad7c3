/*
 * After normal list drawing, walks back from the first visible row to the nearest disabled row,
 * which is the current section header. It builds a copy of that header from the adapter and draws
 * it over the top of the list. The copy is rebuilt only when the header position changes. When the
 * next header row is visible, the copy is shifted up so it never overlaps it.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：分组标题与条目都是列表行，由适配器按行类型给出(见 mystockgmu.DogHistoryAdapter)，
 * 分组标题行是不可点选的行(isEnabled 为 false)。列表顶部那一组的标题钉在顶部，直到下一组的标题行把它顶上去。
 */
public class PinnedSectionListView extends ListView {
    private View mPinned;
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        int section = first;
        // Stops at the first row whose isEnabled is false; if there is none above, section reaches
        // -1 and nothing is pinned.
        while (adapter != null && section >= 0 && section < adapter.getCount() && adapter.isEnabled(section)) {
            section--;
        }
        if (adapter == null || getChildCount() == 0 || section < 0 || section >= adapter.getCount()) {
            return;
        }
        // The copy is cached with its position so the adapter builds the header view once per
        // section rather than on every frame.
        if (mPinned == null || section != mPinnedPosition) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinned = adapter.getView(section, null, this);
            mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Measured to the list's inner width with unlimited height and laid out at the origin;
            // it is never added as a child, only drawn.
            mPinned.layout(0, 0, width, mPinned.getMeasuredHeight());
            mPinnedPosition = section;
        }
        int top = getPaddingTop();
        // Starts at 1 to skip the first visible row; the first later disabled row is the next
        // header.
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (!adapter.isEnabled(first + i)) {
                // Example: next header top 30 px and pinned height 40 give top -10, pushing the
                // copy up by 10 px. min keeps it at the top padding while the next header is
                // further down.
                top = Math.min(top, getChildAt(i).getTop() - mPinned.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mPinned.draw(canvas);
        canvas.restore();
    }
}
