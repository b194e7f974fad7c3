/*
 * Manages a floating, draggable button (the drag ball) inside a BaseLayout, which forwards touch,
 * layout, attach, detach and computeScroll calls through AssistiveTouchListener. init must run
 * before the layout delivers touches, because it builds the ViewDragHelper and registers this
 * object as the layout's listener. Dragging persists x/y on every move, and on release the ball
 * snaps to its nearest edge. Once it settles, the shared PositionObservable tells every live
 * instance to re-lay out from the same stored position. Opacity is full while the ball is active
 * and drops to the configured alpha after waitingTime through a Handler runnable, with the active
 * flag kept in the same preferences.
 */
package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.BaseLayout;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class AssistiveTouch implements Observer, AssistiveTouchListener {

	/**
	 * These keys live in the "FloatingDraggedView" preferences, so the position and active state
	 * are shared by every instance, not kept per page.
	 */
	public static final String KEY_FLOATING_X = "KEY_FLOATING_X";
	public static final String KEY_FLOATING_Y = "KEY_FLOATING_Y";
	public static final String KEY_ACTIVATE = "KEY_ACTIVATE";

	private String src;
	private String action;
	private Context context;
	View floatingBtn;
	BaseLayout floatingDraggedView;
	/**
	 * A process-wide observable: each instance registers in its constructor and deregisters in
	 * onDetachedFromWindow.
	 */
	PositionObservable observable = PositionObservable.getInstance();
	ViewDragHelper dragHelper;
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	// 拖动球距离屏幕边缘的距离
	private double xMargin = 18.0;
	/**
	 * Overwritten with xMargin, already converted to pixels, in initConfig; no config key sets it
	 * separately.
	 */
	private double yMargin = 18.0;
	// 拖动球半透明时间
	private double waitingTime = 5000;
	JSONObject config;
	// 透明度
	private double alpha = 0.5;
	// 拖动球的高，宽
	private double height = 60;
	private double width = 60;
	private Handler handler = new Handler();
	private Handler mainHandler;
	/**
	 * Posted after waitingTime to dim the ball and clear KEY_ACTIVATE, so instances restoring
	 * later start dimmed; the context given to the constructor must be an Activity for the cast to
	 * succeed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (floatingBtn != null) {
						// 变为半透明
						floatingBtn.setAlpha((float) alpha);
                        if(editor!=null) {
                            editor.putBoolean(KEY_ACTIVATE, false);
                            editor.commit();
                        }
					}
				}
			});
		}
	};

	public AssistiveTouch(Context context, BaseLayout baseLayout) {
		this.context = context;
		// mainHandler posts to the main looper, whereas the field handler is bound to the looper
		// of the thread that constructed this object.
		mainHandler = new Handler(context.getMainLooper());

		floatingBtn = new ImageView(context);
		floatingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog();
			}
		});
		floatingDraggedView = baseLayout;
		observable.addObserver(this);
		sp = context.getSharedPreferences("FloatingDraggedView", Context.MODE_PRIVATE);
		editor = sp.edit();
	}


	/**
	 * 初始化dragBall 的config
	 */
	public void init(JSONObject initConfig) {
		// initConfig must come first because createDragBall relies on floatingBtn being configured
		// before touches arrive.
		initConfig(initConfig);
		createDragBall();
	}

	private void initConfig(JSONObject config) {
		this.config = config;
		if (this.config != null) {
			this.src = this.config.optString("src");
			this.action = this.config.optString("action");
			// Non-positive waitingTime, height or width values fall back to their defaults, alpha
			// outside 0..1 becomes 0.5, and a negative margin becomes 18; for example
			// {"alpha":1.5,"width":-3} yields alpha 0.5 and width 60.
			this.waitingTime = this.config.optDouble("waitingTime", 5000) > 0 ? this.config.optDouble("waitingTime", 5000) : 5000;
			this.alpha = this.config.optDouble("alpha", 0.5);
			alpha = (alpha < 0 || alpha > 1.0) ? 0.5 : alpha;
			this.height = this.config.optDouble("height", 60) > 0 ? this.config.optDouble("height", 60) : 60;
			this.width = this.config.optDouble("width", 60) > 0 ? this.config.optDouble("width", 60) : 60;
			xMargin = this.config.optDouble("margin", 18.0) >= 0 ? this.config.optDouble("margin", 18.0) : 18.0;
		} else {
			src = null;
			action = null;
			waitingTime = 5000;
			alpha = 0.5;
			height = 60;
			width = 60;
			xMargin = 18.0;
		}
		//dip 单位
		xMargin = GmuUtils.dip2px(context, (float)xMargin);
		yMargin = xMargin;
		if (!TextUtils.isEmpty(src)) {
            // Inside a GMUActivity the image loads one second later on the main thread, otherwise
            // it loads at once; an image that fails to load, or an empty src, hides the ball.
            if (context instanceof GMUActivity) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap b = getBallBg(src);
                        if (b != null) {
                            ((ImageView) floatingBtn).setImageBitmap(b);
                        } else {
                            floatingBtn.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            } else {
                Bitmap b = getBallBg(src);
                if (b != null) {
                    ((ImageView) floatingBtn).setImageBitmap(b);
                } else {
                    floatingBtn.setVisibility(View.GONE);
                }
            }
		} else {
            floatingBtn.setVisibility(View.GONE);
        }
	}


    /**
     * 读取拖动球图片资源
     */
    private Bitmap getBallBg(String src) {
        Bitmap bitmap = null;
        String BASE64_FLAG = "base64://";
        if (src.startsWith(BASE64_FLAG)) {
            String content = src.substring(BASE64_FLAG.length());
            bitmap = ImageTool.base64ToBitmap(content);
        } else {

            bitmap = ImageTool.getImageFromGmuIconFolder(context, src);
        }
        return bitmap;
    }

    /**
     * 拖动球变亮
     */
    public void activateBall() {
        // Cancels any pending dim and records the active state, so the timer restarts only when
        // dragging stops settling or the ball is restored.
        if (floatingBtn != null) {
            floatingBtn.setAlpha(1);
            handler.removeCallbacks(runnable);
            if(editor!=null) {
                editor.putBoolean(KEY_ACTIVATE,true);
                editor.commit();
            }
        }
    }

    /**
     * 点击拖动球跳转到配置的Action
     */
    public void showMenuDialog() {
        if (!TextUtils.isEmpty(action)) {
            GmuManager.getInstance().openGmu(context, this.action, null, null);
        }
    }

	/**
	 * 恢复拖动球位置
	 */
	public void restorePosition() {
		if(sp==null||floatingBtn==null) return;
        // A -1 sentinel in both coordinates means no saved position, giving the default right edge
        // minus the margin, two thirds of the way down; for a 1080x1920 layout, a 120 px ball and
        // a 36 px margin that is x=924, y=1280.
        float x = sp.getFloat(KEY_FLOATING_X, -1);
        float y = sp.getFloat(KEY_FLOATING_Y, -1);
        if (x == -1 && y == -1) {
            x = floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth() - (float) xMargin;
            y = floatingDraggedView.getMeasuredHeight() * 2 / 3;
        }
        floatingBtn.layout((int) x, (int) y, (int) x + floatingBtn.getMeasuredWidth(), (int) y + floatingBtn.getMeasuredHeight());
        // Posted so opacity is applied after layout: an active flag makes the ball opaque and
        // restarts the dim timer, otherwise it dims at once and the timer is cancelled.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
				if (floatingBtn != null) {
                    boolean isActivate = sp.getBoolean(KEY_ACTIVATE, false);
                    if (isActivate) {
                        // 变为不透明
                        floatingBtn.setAlpha(1f);
                        // 长时间不活动变半透明
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, (long) waitingTime);
                    } else {
                        // 变为半透明
                        floatingBtn.setAlpha((float) alpha);
                        handler.removeCallbacks(runnable);
                    }
                }
			}
        });

	}

	/**
	 * 保存拖动球位置
	 */
    void savePosition() {
        // commit writes synchronously, so the next restorePosition on any instance reads this
        // position.
        if(editor!=null&&floatingBtn!=null) {
            float x = floatingBtn.getX();
            float y = floatingBtn.getY();
            editor.putFloat(KEY_FLOATING_X, x);
            editor.putFloat(KEY_FLOATING_Y, y);
            editor.commit();
        }
    }

	/**
	 * Fired when any ball starts settling, so every attached instance re-lays out from the shared
	 * saved position.
	 */
	@Override
	public void update(Observable o, Object arg) {
		restorePosition();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		restorePosition();
	}

	@Override
	public void onDetachedFromWindow() {
		savePosition();
		observable.deleteObserver(this);
        handler.removeCallbacks(runnable);
	}

	@Override
	public void onAttachedToWindow() {
		// Width and height are dp values converted to pixels, and the ball sits below the layout's
		// status bar content; only a GMUActivity marks it active on attach.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GmuUtils.dip2px(context, (float) width),GmuUtils.dip2px(context,(float) height));

		lp.addRule(RelativeLayout.BELOW, floatingDraggedView.getStatusbarContent().getId());
		floatingBtn.setLayoutParams(lp);
		floatingDraggedView.addView(floatingBtn, -1, lp);
        handler.postDelayed(runnable,(long) waitingTime);
        if(context instanceof GMUActivity ) {
            if(editor!=null) {
                editor.putBoolean(KEY_ACTIVATE, true);
                editor.commit();
            }
        }
	}

	private void createDragBall() {
		// Sensitivity 1.0 is the helper's default touch slop, and tryCaptureView limits dragging
		// to the ball alone.
		dragHelper = ViewDragHelper.create(floatingDraggedView, 1.0f, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == floatingBtn;
			}

			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				// Keeps the ball fully inside the layout, between 0 and the parent size minus the
				// ball size on each axis.
				if (top > floatingDraggedView.getHeight() - child.getMeasuredHeight()) {
					top = floatingDraggedView.getHeight() - child.getMeasuredHeight();
				} else if (top < 0) {
					top = 0;
				}
				return top;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				if (left > floatingDraggedView.getWidth() - child.getMeasuredWidth()) {
					left = floatingDraggedView.getWidth() - child.getMeasuredWidth();
				} else if (left < 0) {
					left = 0;
				}
				return left;
			}

			@Override
			public int getViewVerticalDragRange(View child) {
				return floatingDraggedView.getMeasuredHeight() - child.getMeasuredHeight();
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return floatingDraggedView.getMeasuredWidth() - child.getMeasuredWidth();
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				super.onViewPositionChanged(changedView, left, top, dx, dy);
				// Saving on every position change includes the settle animation frames, so the
				// snapped end position is what gets stored.
				savePosition();
			}

			@Override
			public void onViewDragStateChanged(int state) {
				super.onViewDragStateChanged(state);
				// Settling begins after release: the dim timer restarts and all instances are told
				// to restore the position.
				if (state == ViewDragHelper.STATE_SETTLING) {
					// 延时后变为半透明，并通知观察者刷新位置
					handler.postDelayed(runnable, (long) waitingTime);
					observable.update();
				} else if (state == ViewDragHelper.STATE_DRAGGING) {
					// 拖动时变亮
					activateBall();
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				if (releasedChild == floatingBtn) {
					float x = floatingBtn.getX();
					float y = floatingBtn.getY();

					// The layout is split into quadrants around the ball's centre, and within a
					// quadrant the ball moves to whichever of its two adjacent edges is nearer,
					// changing only one coordinate. With a 1080x1920 layout and a 120x120 ball
					// released at (200,300): 200<480 and 300<900 put it top-left, and 200<300
					// snaps it to the left edge.
					if (x < floatingDraggedView.getMeasuredWidth() / 2.0F
							- releasedChild.getMeasuredWidth() / 2.0F) {
						if (y < floatingDraggedView.getMeasuredHeight() / 2.0F
								- releasedChild.getMeasuredHeight() / 2.0F) {
							if (x < y) {
								// 吸附左边
								x = (float) xMargin;
							} else {
								// 吸附上边
								y = (float) yMargin;
							}
						}
						else{
							// Bottom-left quadrant: compares the distance to the left edge, x,
							// with the distance to the bottom edge.
							if (x < floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - y) {
								// 吸附左边
								x = (float) xMargin;
							} else {
								// 吸附下边
								y = (float) (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight()) - (float) yMargin;
							}
						}
					}
					else {
						if (y < floatingDraggedView.getMeasuredHeight() / 2.0F - releasedChild.getMeasuredHeight() / 2.0F) {
							// Top-right quadrant: compares the distance to the right edge with the
							// distance to the top edge, y.
							if (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth() - x < y) {
								// 吸附右边
								x = (float) (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth()) - (float) xMargin;
							} else {
								// 吸附上边
								y = (float) yMargin;
							}
						}
						else {
							if (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth() - x < floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - y) {
								// 吸附右边
								x = (float) (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth()) - (float) xMargin;
							} else {
								// 吸附下边
								y = (float) (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight()) - (float) yMargin;
							}
						}
					}

					// This only starts the slide; computeScroll keeps invalidating until
					// continueSettling reports that the animation has finished.
					dragHelper.smoothSlideViewTo(releasedChild, (int) x, (int) y);
					floatingDraggedView.invalidate();
				}
			}
		});
		floatingDraggedView.setAssistiveTouchListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Always consumes the event, so the layout keeps receiving the rest of the gesture for the
		// drag helper.
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			floatingDraggedView.invalidate();
		}
	}

	@Override
	public void hiddenDragBall() {
		if (floatingBtn != null) {
			floatingBtn.setVisibility(View.GONE);
			// Clearing the listener also stops the layout from forwarding touch and layout calls;
			// showDragBall restores both the visibility and the listener.
			floatingDraggedView.setAssistiveTouchListener(null);
		}
	}

	@Override
	public void showDragBall() {
		if (floatingBtn != null) {
			floatingBtn.setVisibility(View.VISIBLE);
			floatingDraggedView.setAssistiveTouchListener(this);
		}
	}

	static class PositionObservable extends Observable {
		public static PositionObservable sInstance;

		public static PositionObservable getInstance() {
			if (sInstance == null) {
				sInstance = new PositionObservable();
			}
			return sInstance;
		}

		/**
		 * setChanged is required because Observable dispatches nothing to observers unless it has
		 * been marked changed.
		 */
		public void update() {
			setChanged();
			notifyObservers();
		}
	}

}
