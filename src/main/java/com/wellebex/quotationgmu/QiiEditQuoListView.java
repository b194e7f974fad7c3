/*
 * A ListView that lets the user reorder rows by dragging a row by its handle. On a touch-down near
 * the handle it snapshots the row into a bitmap shown in a separate floating window. Each move
 * then repositions that image, scrolls the list when the finger is in the top or bottom third, and
 * has the adapter move the item while the displaced rows slide one row spacing. EditQuoListAdapter
 * holds the shared state: selected position, hide-selected flag, slide distance, animation
 * direction, and a temporary copy of the order taken when the drag starts and committed in
 * stopDrag. The gesture must run as intercepted down, then moves, then up or cancel, which removes
 * the image and resets the adapter.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellebex.quotationbase.widget.draglist.ItemInfo;
import com.wellebex.quotationgmu.adapter.EditQuoListAdapter;

public class QiiEditQuoListView extends ListView {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private ImageView dragView;

    private boolean dragging = false;
    private boolean locked = false;

    /**
     * Row where the gesture began; it stays fixed for the whole drag and decides which way the
     * animation turns when the direction reverses.
     */
    private int downPosition;
    /**
     * Latest adapter row found under the finger.
     */
    private int dragPosition;
    /**
     * Row the dragged item occupies after the last move; the animation loop steps it one row at a
     * time until it equals dragPosition.
     */
    private int lastPosition;

    /**
     * Distance from the grabbed row's top to the finger, so the floating image keeps the same grab
     * point while it moves.
     */
    private int touchOffsetY;
    /**
     * Screen y minus list y at touch-down, used to turn list coordinates into window coordinates
     * for the floating image.
     */
    private int rawOffsetY;

    private int scrollStep;
    /**
     * Auto-scroll starts when the finger is above this line or below lowerScrollBound; both are
     * set once, in getSpacing.
     */
    private int upperScrollBound;
    private int lowerScrollBound;

    private int targetPosition;
    /**
     * Screen distance between the tops of the first two visible rows; it stays 0 if fewer than two
     * rows were visible when measured.
     */
    private int itemSpacing = 0;
    private boolean spacingMeasured = false;

    private boolean movingDown = true;
    /**
     * Direction of the previous animation step; when a step goes the other way, movingDown is
     * flipped.
     */
    private int moveDirection = -1;  // LINE_UP=0   LINE_DOWN=1 DEFAULT_STATE=-1

    private ItemInfo dragItemInfo = new ItemInfo();

    public QiiEditQuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    /**
     * 获取上下 item view 的间距
     */
    private void getSpacing() {
        // Set before measuring, so the measurement runs only once per view even if fewer than two
        // children exist.
        spacingMeasured = true;

        int height = getHeight();

        // Example: a list 900 px tall gives bounds at 300 and 600.
        upperScrollBound = height / 3;
        lowerScrollBound = height * 2 / 3;


        int[] firstLocation = new int[2];
        int[] secondLocation = new int[2];

        ViewGroup firstView = (ViewGroup) getChildAt(0);
        ViewGroup secondView = (ViewGroup) getChildAt(1);

        // 首先确保第一个和第二个子视图存在
        if (firstView != null) {
            firstView.getLocationOnScreen(firstLocation);
            if (secondView != null) {
                secondView.getLocationOnScreen(secondLocation);

                // 上下 item view 的间距
                itemSpacing = Math.abs(secondLocation[1] - firstLocation[1]);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A new drag may begin only on a down event while no drag is running and the view is not
        // locked.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !dragging
            && !this.locked) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            downPosition = pointToPosition(x, y);
            dragPosition = pointToPosition(x, y);
            lastPosition = pointToPosition(x, y);

            // A touch that falls between rows or below the last row gets the normal ListView
            // handling.
            if (dragPosition == AdapterView.INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }

            if (!spacingMeasured) {
                getSpacing();
            }

            // Children are only the visible rows, so the child index is the adapter position minus
            // the first visible position.
            ViewGroup ll = (ViewGroup) getChildAt(dragPosition
                                                  - getFirstVisiblePosition());

            EditQuoListAdapter adapter = (EditQuoListAdapter) getAdapter();
            dragItemInfo.obj = adapter.getItem(dragPosition);

            touchOffsetY = y - ll.getTop();

            rawOffsetY = (int) (ev.getRawY() - y);
            View dragBtn = ll.findViewById(R.id.dragId);

            // The drag starts only when the touch lies right of a point 20 px left of the handle's
            // left edge; otherwise the list gets the touch as usual.
            if (dragBtn != null && x > dragBtn.getLeft() - 20) {

                // Clears any old cache so getDrawingCache builds a fresh one that includes the
                // grey background set next.
                ll.destroyDrawingCache();
                ll.setDrawingCacheEnabled(true);
                ll.setBackgroundColor(Color.rgb(242, 242, 242));
                Bitmap bm = Bitmap.createBitmap(ll.getDrawingCache(true));

                disableAdapterSelection();

                adapter.setSelectedPosition(downPosition);
                adapter.notifyDataSetChanged();

                showDragImage(bm, y);

                dragging = true;

                // Snapshots the current order; stopDrag commits it with commitTemp when the finger
                // lifts or the gesture is cancelled.
                adapter.copyToTemp();
            }
            // False in both branches, so the down event keeps its normal dispatch; onTouchEvent
            // takes over only once dragView exists.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private void disableAdapterSelection() {
        EditQuoListAdapter adapter = (EditQuoListAdapter) getAdapter();
        adapter.setHideSelected(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // While a drag is active, every event is consumed here and never reaches the ListView's
        // own scrolling.
        if (dragView != null && dragPosition
                                != AdapterView.INVALID_POSITION) {

            int y = 0;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    y = (int) ev.getY();

                    // The order is committed before the selection is cleared and the list
                    // refreshed.
                    stopDrag();
                    resetAdapterState();
                    break;

                case MotionEvent.ACTION_MOVE:
                    y = (int) ev.getY();

                    this.onDrag(y);
                    updateDragTarget(y);
                    break;

                case MotionEvent.ACTION_DOWN:
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     *移动交互操作
     */
    private void moveItem(int downPosition, int dragPosition) {
        EditQuoListAdapter adapter = (EditQuoListAdapter) getAdapter();

        if (downPosition != dragPosition) {
            adapter.moveItem(downPosition, dragPosition);
            Log.i("dragdev", "onChange");
        }
    }

    /**
     *动画
     */
    private void updateDragTarget(int y) {

        EditQuoListAdapter sa = (EditQuoListAdapter) getAdapter();
        // x is 0 because only the vertical position decides which row the finger is over.
        int position = pointToPosition(0, y);
        if (position == AdapterView.INVALID_POSITION
            || position == this.lastPosition) {
            return;
        }
        dragPosition = position;
        // The adapter moves the item once for the whole jump; the loop below only animates the
        // rows that were crossed.
        moveItem(lastPosition, dragPosition);

        // Signed count of rows crossed. Example: lastPosition 2 and position 5 give 3 steps,
        // animating rows 3, 4 and 5 while lastPosition rises to 5.
        int itemnum = dragPosition
                      - lastPosition;
        for (int i = 1; i <= Math.abs(itemnum); i++) {
            int offset;
            if (itemnum > 0) {
                if (moveDirection == -1) {
                    moveDirection = 0;  // 向上移动
                    movingDown = true;
                }
                if (moveDirection == 1) {
                    moveDirection = 0;  // 向上移动
                    movingDown = !movingDown;
                }
                if (movingDown) {
                    targetPosition = lastPosition + 1;
                } else {
                    // After a reversal, a row is only displaced again once the finger is past the
                    // starting row; otherwise the row being left is animated back.
                    if (downPosition < dragPosition) {
                        targetPosition = lastPosition + 1;
                        movingDown = !movingDown;// 改变方向
                    } else {
                        targetPosition = lastPosition;
                    }
                }
                // Rows crossed going down slide up by one row spacing.
                offset = -itemSpacing;
                lastPosition++;
            } else {
                if (moveDirection == -1) {
                    moveDirection = 1;  // 向下移动
                    movingDown = true;
                }
                if (moveDirection == 0) {
                    moveDirection = 1;  // 向下移动
                    movingDown = !movingDown;
                }
                if (movingDown) {
                    targetPosition = lastPosition - 1;
                } else {
                    if (downPosition > dragPosition) {
                        targetPosition = lastPosition - 1;
                        movingDown = !movingDown;// 改变方向
                    } else {
                        targetPosition = lastPosition;
                    }
                }
                offset = itemSpacing;
                lastPosition--;
            }
            Log.i("dragdev", "getFirstVisiblePosition() = " + getFirstVisiblePosition());
            Log.i("dragdev", "getLastVisiblePosition() = " + getLastVisiblePosition());

            // The adapter gets the distance and direction so rows it redraws can match the
            // animated offsets.
            sa.setSlideDistance(itemSpacing);
            sa.setAnimDirection(moveDirection);
            ViewGroup curView = (ViewGroup) getChildAt(targetPosition
                                                       - getFirstVisiblePosition());

            // When movingDown, the row slides from its place by offset and fillAfter keeps it
            // there; otherwise it starts at -offset and returns to its place.
            Animation aniMove = movingDown ? getFromSelfAnimation(0, offset)
                                           : getToSelfAnimation(0, -offset);
            curView.startAnimation(aniMove);

        }
    }

    /**
     * 重新设置 adapter 相关状态
     */
    private void resetAdapterState() {
        EditQuoListAdapter adapter = (EditQuoListAdapter) getAdapter();
        adapter.setSelectedPosition(-1);
        adapter.setHideSelected(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * 在窗口中显示拖动图片
     */
    private void showDragImage(Bitmap bm, int y) {

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        // y - touchOffsetY is the row top inside the list; adding rawOffsetY moves it to the
        // screen. Example: y 130, row top 100, list at screen 200 gives 300.
        layoutParams.y = y - touchOffsetY + rawOffsetY;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so the gesture keeps going to the list underneath while the image floats
        // above it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                             | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                             | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.windowAnimations = 0;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager.addView(imageView, layoutParams);
        dragView = imageView;
    }

    public void onDrag(int y) {
        if (dragView != null) {
            int offset = y - touchOffsetY;
            // The image stops following once its top would rise above the list's top edge.
            if (offset >= 0) {
                layoutParams.y = y - touchOffsetY + rawOffsetY;
                windowManager.updateViewLayout(dragView, layoutParams);
            }
        }
        doScroller(y);
    }

    public void doScroller(int y) {
        if (y < upperScrollBound) {
            // Example with bounds 300 and 600: y 100 gives step 21 (content moves down), y 800
            // gives -20 (content moves up), and y 450 gives 0.
            scrollStep = ((upperScrollBound - y) / 10) + 1;
        } else if (y > lowerScrollBound) {
            scrollStep = -((y - lowerScrollBound + 1) / 10);
        } else {
            scrollStep = 0;
        }
        View dragview = getChildAt(dragPosition
                                   - getFirstVisiblePosition());
        int top = dragview.getTop();

        // Re-selects the dragged row at its current top plus the step, so the list scrolls by
        // scrollStep on each move event.
        setSelectionFromTop(dragPosition, top + scrollStep);
    }

    public void stopDrag() {
        dragging = false;
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
        // Resets direction tracking so the next drag starts fresh, and sends -1 to the adapter.
        movingDown = true;
        moveDirection = -1;
        EditQuoListAdapter sa = (EditQuoListAdapter) getAdapter();
        sa.setAnimDirection(moveDirection);
        // Temporary order copied at drag start is made final only when the finger is lifted or the
        // gesture is cancelled.
        sa.commitTemp();
    }

    /**
     * Moves from the view's own place to an absolute (x, y) pixel offset over 200 ms and keeps the
     * end position. The second setInterpolator replaces the first, so the motion accelerates.
     */
    public Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(200);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    /**
     * The reverse of getFromSelfAnimation: starts offset by (x, y) pixels and ends at the view's
     * own place.
     */
    public Animation getToSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.ABSOLUTE,x,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.ABSOLUTE,y,Animation.RELATIVE_TO_SELF,0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(200);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
}
