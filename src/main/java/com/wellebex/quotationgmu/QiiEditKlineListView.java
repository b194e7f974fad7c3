/*
 * Lets the user reorder a ListView's rows by dragging a handle view. On ACTION_DOWN over
 * R.id.dragId, with 20 px of slack on each side, onInterceptTouchEvent snapshots the row into an
 * overlay window. It also marks the row selected and copies the adapter data to a temporary store.
 * onTouchEvent then moves the overlay and scrolls near the edges, and each time the finger reaches
 * another row it moves the data and animates the rows passed. On up or cancel the overlay is
 * removed, the temporary data is committed and the adapter selection is cleared. The adapter must
 * be an EditKlineListAdapter.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellebex.quotationbase.widget.draglist.ItemInfo;
import com.wellebex.quotationgmu.adapter.EditKlineListAdapter;

public class QiiEditKlineListView extends ListView {
    /**
     * Divisor turning the finger's distance past a scroll bound into a scroll step.
     */
    private static final int DRAG_SCROLL = 10;
    private boolean isDragging = false; // 是否正在拖拽
    /* 滑动偏移量 */
    private static final int SWIP_OFFSET = 20;
    /**
     * Spacing and bounds are measured only once, at the first drag, so later size changes are not
     * picked up.
     */
    private boolean spacingMeasured = false; // 是否测量间距
    private int itemSpacing = 0;//item的间距
    private boolean touchLocked = false; // 滑动锁定

    private int downPosition; // 触摸Down时的Position
    private int dragPosition; // 当前被拖拽Item的Position
    /**
     * Row where the dragged data currently sits; onDragMove advances it one row per step.
     */
    private int originPosition; // 被拖拽Item的Position
    private int targetPosition; // 目标Item的Position
    private int touchOffsetY; // 触摸点和所在Item顶部的偏移
    private int rawOffsetY;
    private int scrollUpBound, scrollDownBound; // 滚动的上下界
    private int scrollStep; // 滚动步长

    /**
     * Together with moveDirection, decides whether a passed row slides away or back to its own
     * place when the drag reverses.
     */
    private boolean forwardFlag = true;
    private int moveDirection = -1; // -1无效， 0向后移动， 1向前移动
    private WindowManager windowManager; // window管理者
    private ImageView dragView; // 被拖拽的View(手机显示的ImageView)
    private WindowManager.LayoutParams dragParams; // 被拖拽的View(手机显示的ImageView)布局参数

    private ItemInfo dragItemInfo = new ItemInfo();// 拖拽item信息

    //默认构造函数
    public QiiEditKlineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }

    //初始化windowManager
    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 计算间距,获取可视范围
     */
    private void getSpacing() {
        spacingMeasured = true;
        // 获取滚动的上下边界
        scrollUpBound = getHeight() / 3;
        scrollDownBound = 9 * getHeight() / 10;
        int[] firstItemLocation = new int[2];
        int[] secondItemLocation = new int[2];
        ViewGroup firstItem = (ViewGroup) getChildAt(0);
        ViewGroup secondItem = (ViewGroup) getChildAt(1);
        if (firstItem != null) {
            firstItem.getLocationOnScreen(firstItemLocation);
            if (secondItem != null) {
                secondItem.getLocationOnScreen(secondItemLocation);
                itemSpacing = Math.abs(secondItemLocation[1] - firstItemLocation[1]);
            }
        }
    }

    /**
     * 事件拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a fresh DOWN while no drag is active starts the setup.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isDragging && !touchLocked) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            dragPosition = pointToPosition(x, y); //触摸点所在Item的Position
            downPosition = dragPosition;
            originPosition = dragPosition;
            // 若为无效区域,不进行拦截
            if (dragPosition == INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
            if (!spacingMeasured) {
                getSpacing();
            }
            // Child index is the adapter position minus the first visible position.
            ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
            final EditKlineListAdapter editKlineListAdapter = (EditKlineListAdapter) getAdapter();
            dragItemInfo.obj = editKlineListAdapter.getItem(dragPosition);
            touchOffsetY = y - item.getTop(); // 触摸点和所在Item顶部的偏移
            // Converts list y to screen y for placing the overlay window.
            rawOffsetY = (int) (ev.getRawY() - y);//屏幕坐标与列表坐标的偏移量
            View dragHandler = item.findViewById(R.id.dragId);
            if (dragHandler != null) {
                int handleLeft = dragHandler.getLeft();//左边界
                int handleRight = dragHandler.getRight();//右边距
                //只有按在dragId上面才可以移动
                if (x > handleLeft - SWIP_OFFSET && x < handleRight + SWIP_OFFSET) {
                    // Destroying the old cache first makes the snapshot show the current row
                    // state.
                    item.destroyDrawingCache();
                    item.setDrawingCacheEnabled(true);
                    item.setBackgroundColor(0xFFF2F2F2);
                    //获取item的bitmap
                    Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache(true));
                    setAdapterDragEnabled();
                    editKlineListAdapter.setSelectedPosition(downPosition);
                    editKlineListAdapter.notifyDataSetChanged();
                    showDragView(bitmap, y);
                    isDragging = true;
                    editKlineListAdapter.copyToTemp();
                }
            }
            // Interception is never claimed here, even when a drag has just started.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置适配器可以拖拽
     */
    private void setAdapterDragEnabled() {
        EditKlineListAdapter adapter = (EditKlineListAdapter) getAdapter();
        adapter.setHideSelected(false);//设置可以拖拽
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //事件处理
        if (dragView == null || dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int y = (int) ev.getY();
                onDrag(y);
                onDragMove(y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int y = (int) ev.getY();
                // stopDrag commits the data and drops the overlay before finishDrag clears the
                // selection and redraws.
                stopDrag();
                finishDrag();
                break;
            }
        }
        // Every event is consumed while dragging, so the list does not scroll by itself.
        return true;
    }

    /**
     * 交换数据
     *
     * @param originPosition
     * @param targetPosition
     */
    private void swapItems(int originPosition, int targetPosition) {
        EditKlineListAdapter adapter = (EditKlineListAdapter) getAdapter();
        if (originPosition != targetPosition) {
            //数据交换
            adapter.moveItem(originPosition, targetPosition);
            Log.i("kline_drag", "onChange");
        }
    }

    /**
     * 拖动item，处理拖动中的事件，这里是难点
     *
     * @param y
     */
    private void onDragMove(int y) {
        // x is fixed at 0, so only y selects the row under the finger. When that row differs from
        // originPosition, the data is moved once. The loop then steps originPosition one row at a
        // time and animates each row passed by itemSpacing. Example: origin 2, finger on 4 gives
        // two steps, origin 3 then 4, with rows sliding up.
        EditKlineListAdapter adapter = (EditKlineListAdapter) getAdapter();
        int dragItemPosition = pointToPosition(0, y);
        if (dragItemPosition != INVALID_POSITION && dragItemPosition != originPosition) {
            dragPosition = dragItemPosition;
            swapItems(originPosition, dragPosition);
            int offset = dragItemPosition - originPosition;
            int offsetAbs = Math.abs(offset);
            for (int i = 1; i <= offsetAbs; i++) {
                int direction = 0;
                if (offset > 0) {
                    // A reversal flips forwardFlag, so rows already shifted animate back to their
                    // own place instead of moving again.
                    if (moveDirection == -1) {
                        moveDirection = 0;
                        forwardFlag = true;
                    }
                    if (moveDirection == 1) {
                        moveDirection = 0;
                        forwardFlag = !forwardFlag;
                    }
                    if (forwardFlag) {
                        targetPosition = originPosition + 1;
                    } else {
                        // Once the finger is past the start row in this direction, the next row
                        // moves again and the flag flips back.
                        if (downPosition < dragItemPosition) {
                            targetPosition = originPosition + 1;
                            forwardFlag = !forwardFlag;
                        } else {
                            targetPosition = originPosition;
                        }
                    }
                    direction = -itemSpacing;
                    originPosition += 1;
                } else {
                    if (moveDirection == -1) {
                        moveDirection = 1;
                        forwardFlag = true;
                    }
                    if (moveDirection == 0) {
                        moveDirection = 1;
                        forwardFlag = !forwardFlag;
                    }
                    if (forwardFlag) {
                        targetPosition = originPosition - 1;
                    } else {
                        if (downPosition > dragItemPosition) {
                            targetPosition = originPosition - 1;
                            forwardFlag = !forwardFlag;
                        } else {
                            targetPosition = originPosition;
                        }
                    }
                    direction = itemSpacing;
                    originPosition -= 1;
                }
                Log.i("kline_drag", "getFirstVisiblePosition() = " + getFirstVisiblePosition());
                Log.i("kline_drag", "getLastVisiblePosition() = " + getLastVisiblePosition());
                adapter.setSlideDistance(itemSpacing);
                adapter.setAnimDirection(moveDirection);
                // The target row must be visible, since its child index comes from the first
                // visible position.
                ViewGroup targetItem = (ViewGroup) getChildAt(targetPosition - getFirstVisiblePosition());
                targetItem.startAnimation(forwardFlag ? getFromSelfAnimation(0, direction) : getToSelfAnimation(0, -direction));
            }
        }
    }

    /**
     * 完成拖拽
     */
    private void finishDrag() {
        EditKlineListAdapter adapter = (EditKlineListAdapter) getAdapter();
        adapter.setSelectedPosition(-1);//设置正在拖动的position为-1
        adapter.setHideSelected(true); //设置适配器为不可拖拽
        adapter.notifyDataSetChanged(); //刷新
    }

    /**
     * 显示拖拽的View
     *
     * @param bitmap
     * @param y
     */
    private void showDragView(Bitmap bitmap, int y) {
        // Gravity TOP with y equal to touch y minus touchOffsetY plus rawOffsetY lines the
        // snapshot's top up with the row's top on screen.
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP;
        dragParams.x = 0;
        dragParams.y = y - touchOffsetY + rawOffsetY;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 不影响其他View的触摸和聚焦
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.windowAnimations = 0;
        dragParams.format = PixelFormat.TRANSLUCENT;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager.addView(imageView, dragParams);
        dragView = imageView;
    }

    /**
     * 拖拽View
     *
     * @param y
     */
    public void onDrag(int y) {
        int offset = y - touchOffsetY;
        // A negative offset means the row top would sit above the list top, so the overlay stays
        // put there.
        if (dragView != null && offset >= 0) {// 拖动的时候，有可能出现负值，为了不出现影像，必须把负值给去掉。
            dragParams.y = y - touchOffsetY + rawOffsetY;
            windowManager.updateViewLayout(dragView, dragParams);
        }
        doScroller(y);
    }

    /**
     * Example with bounds 300 and 810: y 100 gives step 200/10+1 = 21; y 850 gives -(41)/10 = -4;
     * in between, 0. setSelectionFromTop shifts the dragged row's top by the step, which scrolls
     * the list.
     */
    public void doScroller(int y) {
        if (y < scrollUpBound) {
            scrollStep = (scrollUpBound - y) / DRAG_SCROLL + 1;
        } else if (y > scrollDownBound) {
            scrollStep = -(y - scrollDownBound + 1) / DRAG_SCROLL;
        } else {
            scrollStep = 0;
        }
        View item = getChildAt(dragPosition - getFirstVisiblePosition());
        setSelectionFromTop(dragPosition, item.getTop() + scrollStep);
    }

    /**
     * 停止拖拽
     */
    public void stopDrag() {
        isDragging = false;
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
        // Resets the direction state so the next drag starts fresh, then commits the data copied
        // at drag start.
        forwardFlag = true;
        moveDirection = -1;
        EditKlineListAdapter adapter = (EditKlineListAdapter) getAdapter();
        adapter.setAnimDirection(moveDirection);
        adapter.commitTemp();
    }

    /**
     * Slides the view from its own place by an absolute (x, y) over 200 ms and keeps it there.
     */
    public Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(200);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    /**
     * Slides the view from an absolute (x, y) offset back to its own place over 200 ms.
     */
    public Animation getToSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y,
                Animation.RELATIVE_TO_SELF, 0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(200);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
}
