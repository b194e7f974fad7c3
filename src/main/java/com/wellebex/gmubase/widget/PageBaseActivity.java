/*
 * Sets up each Activity page. onCreate registers it in PageManager, builds the header and content
 * area, asks the subclass for content and then initialisation, and adds the drag ball when
 * configured; onDestroy unregisters it. Resume and pause drive AntiHijackingUtil's background
 * notice, the back key is routed through PageManager, and every touch-down position is recorded
 * for later reads.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wellebex.frameworkgmu.AssistiveTouch;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.AntiHijackingUtil;

import org.json.JSONObject;

/**
 * Activity 页面的基类。创建时登记到页面栈，从 Intent 的 "bundle_key_gmu_config" 取 GMU 配置，
 * 搭好 BaseLayout(标题栏 + 内容区)后依次调用 onSetContentView、onInitPage。
 * 软键盘弹出时由 GlobalLayoutForSoftInputDisplayedAdapter 保持输入框可见；GMU 配置 config.dragBall
 * (src、action、waitingTime、alpha、width、height、margin)要求时在页面上显示拖动球(AssistiveTouch)。
 */
public abstract class PageBaseActivity extends FragmentActivity implements IHybridPage {
    protected GmuConfig mGmuConfig;
    protected BaseLayout mLayout;
    private Header mHeader;
    private GlobalLayoutForSoftInputDisplayedAdapter mSoftInputAdapter;
    private String mPageId;
    private int mLastTouchDownY = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called first, so a subclass override can set the orientation before any view is built.
        setScreenOritention();
        // The identity hash makes ids of the same class differ, e.g. the class name followed by
        // "@1b2c3d".
        mPageId = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        // Registered before the back button check, so getPageCount already includes this page. A
        // first page gives 1 and hides the button unless mini app mode is on.
        pageManager.addPage(mPageId, this);
        // Null when the Intent carries no config; the null checks below cover that case.
        mGmuConfig = getIntent().getParcelableExtra("bundle_key_gmu_config");

        mLayout = new BaseLayout(this);
        mHeader = new Header(this);
        mLayout.getfillEmptyPostionView().addView(mHeader);
        // 下面还有页面时才显示返回按钮(小程序的第一个页面下面是打开它的页面)
        mHeader.getBackBtn().setVisibility(pageManager.getPageCount() > 1 || HybridCore.getInstance().isMiniAppMode() ? View.VISIBLE : View.GONE);
        mHeader.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });
        mHeader.getLeftBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft1ButtonClicked(v);
            }
        });
        JSONObject navigationBar = mGmuConfig == null ? null : mGmuConfig.getNavigationBar();
        if (navigationBar != null) {
            // optString gives "" when the title key is missing.
            mHeader.setTitle(navigationBar.optString("title"));
        }
        // Content goes into the content row before the whole layout becomes the window's view.
        onSetContentView(this, mLayout.getContent());
        setContentView(mLayout);
        mSoftInputAdapter = new GlobalLayoutForSoftInputDisplayedAdapter(this);
        // Runs after setContentView, so the page can find its views.
        onInitPage();
        JSONObject dragBall = mGmuConfig == null ? null : mGmuConfig.getConfig().optJSONObject("dragBall");
        if (dragBall != null) {
            // Created only after the page is initialised, with the root layout as its host.
            new AssistiveTouch(this, mLayout).init(dragBall);
        }
    }

    /**
     * 把页面内容放进 parent(内容区)。
     */
    protected abstract void onSetContentView(Context context, ViewGroup parent);

    /**
     * 内容就位后初始化页面。
     */
    protected abstract void onInitPage();

    @Override
    protected void onResume() {
        super.onResume();
        // 回到本应用的页面，取消切到后台的提示
        AntiHijackingUtil.getInstance().cancleNotice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面被遮挡或离开时，稍后检查前台是否仍是本应用
        AntiHijackingUtil.getInstance().alertNoticeDelayed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each instance removes its own id; a recreated activity registers a new one.
        HybridCore.getInstance().getPageManager().removePage(mPageId);
    }

    /**
     * 返回键经页面栈关闭当前页面；应用自行管理页面时按 Activity 默认处理。
     */
    @Override
    public void onBackPressed() {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager.hasCustomPageManager()) {
            super.onBackPressed();
        } else {
            pageManager.backButtonClick();
        }
    }

    /**
     * 标题栏返回按钮。
     */
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * 标题栏左按钮。
     */
    public void onLeft1ButtonClicked(View view) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded before dispatch, so handlers of this same touch already see the new value.
            // Raw Y is in screen coordinates.
            mLastTouchDownY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return 最近一次按下的屏幕纵坐标，没有时为 -1
     */
    public int getLastTouchDownY() {
        return mLastTouchDownY;
    }

    public void resetTouchDown() {
        // Back to -1, the value that means no recorded touch.
        mLastTouchDownY = -1;
    }

    /**
     * 页面方向，默认竖屏；在 onCreate 中调用。
     */
    public void setScreenOritention() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * @param immersive true 时全屏并隐藏状态栏占位
     */
    public void setImmersiveMode(boolean immersive) {
        if (immersive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Uses mLayout, so it can only be called after onCreate has built the layout.
        mLayout.getStatusbarContent().setVisibility(immersive ? View.GONE : View.VISIBLE);
    }

    /**
     * This String overload updates the header. A call with another CharSequence goes to Activity's
     * own setTitle instead.
     */
    public void setTitle(String title) {
        mHeader.setTitle(title);
    }

    public Header getHeader() {
        return mHeader;
    }

    /**
     * The same object as getBaseLayout.
     */
    public BaseLayout getmLayout() {
        return mLayout;
    }

    public BaseLayout getBaseLayout() {
        return mLayout;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageId() {
        return mPageId;
    }
}
