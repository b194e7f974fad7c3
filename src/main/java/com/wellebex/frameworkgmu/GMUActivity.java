/*
 * Lays out a fragment container, a one-pixel divider and a bottom tab bar, then runs in one of two
 * modes. In the first, onInitPage wraps a single Fragment named in the Intent and hides the bar.
 * In the second, it builds tabs from the main GMU config, keeps only entries that fragmentClassOf
 * accepts, and switches between them with showTab. Both modes track the visible fragment in
 * mCurrentFragment, and back and left-button clicks go to it when it is a PageBaseFragment.
 * onResume opens a page stored under "jumpto" once.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.gmubase.widget.TabBarGroup;
import com.wellebex.keyboardgmu.widget.StockSearchWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GMU 主页面(模板 main，启动页)，同时是 Fragment 页面的承载页(模板 fragment_wrapper)。
 * <ul>
 * <li>Intent 带 "bundle_key_fragment_class" 时承载该 Fragment，Intent 的附加数据即其参数；</li>
 * <li>否则按主 GMU 配置 config.tabs([{gmu, title, pageId?}])建底部标签栏，每个标签是模板 gmu 对应的 Fragment；
 * 模板未定义或类不在程序中的标签记日志后略过。</li>
 * </ul>
 */
public class GMUActivity extends PageBaseActivity {
    private static final String TAG = "GMUActivity";
    /**
     * Tag for the wrapped fragment; it lets onInitPage find the fragment the FragmentManager
     * restored after recreation instead of adding a second copy.
     */
    private static final String WRAPPED_FRAGMENT_TAG = "fragment_wrapper";
    private FrameLayout mFragmentContainer;
    private View mTabBarDivider;
    private TabBarGroup mTabBarGroup;
    /**
     * Only the tab configs that passed fragmentClassOf, in display order; a position in this list
     * is the index passed to addTab and showTab.
     */
    private final List<JSONObject> mTabs = new ArrayList<JSONObject>();
    /**
     * The visible fragment; it stays null after recreation until showTab runs, which is how
     * showTab knows to hide restored tab fragments.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mFragmentContainer = new FrameLayout(context);
        // Fragment transactions address the container by id, so it needs one even though it is
        // built in code.
        mFragmentContainer.setId(View.generateViewId());
        // A height of 0 with weight 1 makes the container take all the height the divider and tab
        // bar leave.
        root.addView(mFragmentContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mTabBarDivider = new View(context);
        mTabBarDivider.setBackgroundColor(getResources().getColor(R.color.hlgb_tabbar_divider));
        root.addView(mTabBarDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mTabBarGroup = new TabBarGroup(context);
        root.addView(mTabBarGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.hlgb_tabbar_height)));
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onInitPage() {
        String fragmentClass = getIntent().getStringExtra("bundle_key_fragment_class");
        if (fragmentClass != null) {
            mTabBarDivider.setVisibility(View.GONE);
            mTabBarGroup.setVisibility(View.GONE);
            // After recreation the wrapped fragment already exists under the tag; only when none
            // is found is a new one created.
            mCurrentFragment = getSupportFragmentManager().findFragmentByTag(WRAPPED_FRAGMENT_TAG);
            if (mCurrentFragment == null) {
                // The whole of the Intent extras become the fragment's arguments, including the
                // class-name key itself; on failure nothing is added and the page stays empty.
                mCurrentFragment = newFragment(fragmentClass, getIntent().getExtras());
                if (mCurrentFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(mFragmentContainer.getId(), mCurrentFragment, WRAPPED_FRAGMENT_TAG).commit();
                }
            }
            // Wrapper mode stops here, so it gets no tabs and no search button.
            return;
        }
        // mGmuConfig is already set when the page was opened with a config; when it is null the
        // page was started directly and falls back to main.gmu.
        if (mGmuConfig == null) {
            // 从启动器打开：取主 GMU 配置
            mGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            JSONObject navigationBar = mGmuConfig == null ? null : mGmuConfig.getNavigationBar();
            if (navigationBar != null) {
                setTitle(navigationBar.optString("title"));
            }
        }
        // With no config or no "tabs" array the loop does not run and no tab is shown.
        JSONArray tabs = mGmuConfig == null ? null : mGmuConfig.getConfig().optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            String gmu = tab == null ? null : tab.optString("gmu");
            // Skipped entries leave no gap: tabs [a, b without template, c] give a index 0 and c
            // index 1.
            if (fragmentClassOf(gmu) == null) {
                continue;
            }
            // The index is taken before the add, so it matches the entry's position in mTabs;
            // being final lets the click listener capture it.
            final int index = mTabs.size();
            mTabs.add(tab);
            // When a tab has no title, the gmu name is shown instead.
            mTabBarGroup.addTab(tab.optString("title", gmu), index, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // The first accepted tab is shown at start.
        if (!mTabs.isEmpty()) {
            showTab(0);
        }
        // 标题栏右侧的"搜索"弹出股票搜索窗(配置同搜索页 search.gmu)
        getHeader().getRightBtn1().setText("搜索");
        getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockSearchWindow.showSearchWindow(GMUActivity.this,
                        GmuManager.getInstance().parseGmuConfig("search", null, null));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 主页面起来后打开 scheme 链接的目标页面(LightSchemeActivity 存在偏好 gmu 的 jumpto 中)，只打开一次
        SharedPreferences gmu = getSharedPreferences("gmu", MODE_PRIVATE);
        String jumpto = gmu.getString("jumpto", null);
        // Only the main page consumes the link, not a wrapper page; the key is removed before
        // opening so a later resume does not open it again.
        if (jumpto != null && getIntent().getStringExtra("bundle_key_fragment_class") == null) {
            gmu.edit().remove("jumpto").apply();
            GmuManager.getInstance().openGmu(this, jumpto);
        }
    }

    /**
     * @return 模板 gmu 的 Fragment 类名；模板未定义、类不存在或不是 Fragment 时记日志并返回 null
     */
    private String fragmentClassOf(String gmu) {
        // Class.forName loads the class here, so a missing or non-Fragment class drops the tab at
        // build time rather than failing later in showTab.
        TemplateItem item = HybridCore.getInstance().getTemplateParser().getTemplate(gmu);
        if (item == null) {
            LogUtils.w(TAG, "tab '" + gmu + "' skipped: no template");
            return null;
        }
        try {
            if (Fragment.class.isAssignableFrom(Class.forName(item.getClassname()))) {
                return item.getClassname();
            }
            LogUtils.w(TAG, "tab '" + gmu + "' skipped: " + item.getClassname() + " is not a Fragment");
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "tab '" + gmu + "' skipped: no class " + item.getClassname());
        }
        return null;
    }

    private Fragment newFragment(String className, Bundle args) {
        try {
            // Any failure, such as a missing class, no public no-argument constructor or a class
            // that is not a Fragment, is logged and gives null.
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            LogUtils.e(TAG, "can't create " + className, e);
            return null;
        }
    }

    private void showTab(int index) {
        JSONObject tab = mTabs.get(index);
        String gmu = tab.optString("gmu");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Normally only the previous fragment needs hiding; on the first call after recreation
        // every restored tab fragment is hidden, because several may still be shown.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        } else {
            // 页面重建后恢复的标签 Fragment 可能仍处于显示状态，先全部隐藏
            for (JSONObject other : mTabs) {
                Fragment restored = manager.findFragmentByTag(other.optString("gmu"));
                if (restored != null) {
                    transaction.hide(restored);
                }
            }
        }
        // Tab fragments are tagged with their gmu name, so switching back reuses the existing
        // fragment and keeps its state.
        Fragment fragment = manager.findFragmentByTag(gmu);
        if (fragment == null) {
            TemplateItem item = HybridCore.getInstance().getTemplateParser().getTemplate(gmu);
            // The template bundle is copied so that the extra keys do not change the template's
            // own defaults.
            Bundle args = new Bundle(item.getBundle());
            // A tab without pageId gives "", which parseGmuConfig treats as no page.
            args.putParcelable("bundle_key_gmu_config", GmuManager.getInstance().parseGmuConfig(gmu, tab.optString("pageId"), null));
            // 标签页是主页面的一部分，不单独进页面栈
            args.putBoolean("bundle_key_is_page", false);
            fragment = newFragment(item.getClassname(), args);
            transaction.add(mFragmentContainer.getId(), fragment, gmu);
        } else {
            transaction.show(fragment);
        }
        // commit runs the transaction later, but mCurrentFragment is updated at once, so the next
        // showTab hides the right fragment.
        transaction.commit();
        mCurrentFragment = fragment;
        mTabBarGroup.setCheckedTab(index);
        setTitle(tab.optString("title"));
    }

    public TabBarGroup getTabBarGroup() {
        return mTabBarGroup;
    }

    @Override
    public void onBackButtonClicked(View view) {
        // The visible fragment handles the back button; the activity's own handling runs only when
        // no PageBaseFragment is shown.
        if (mCurrentFragment instanceof PageBaseFragment) {
            ((PageBaseFragment) mCurrentFragment).onBackButtonClicked(view);
        } else {
            super.onBackButtonClicked(view);
        }
    }

    @Override
    public void onLeft1ButtonClicked(View view) {
        if (mCurrentFragment instanceof PageBaseFragment) {
            ((PageBaseFragment) mCurrentFragment).onLeft1ButtonClicked(view);
        } else {
            super.onLeft1ButtonClicked(view);
        }
    }
}
