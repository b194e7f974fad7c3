/*
 * Base for fragment pages. onCreate reads the GMU config and the page flag from the arguments and
 * builds a page id from the class name and identity hash. When the flag is set, it registers the
 * fragment in the page manager, and onDestroy removes it again. onCreateView hands off to the
 * subclass's onCreateContentView and keeps the returned view; onInitPage runs once the activity is
 * created. onResume, onPause and onHiddenChanged together turn lifecycle and hide/show changes
 * into paired onVisible and onInVisible calls, skipping the resume/pause pair while the fragment
 * is hidden.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;

/**
 * Fragment 页面的基类。参数 "bundle_key_gmu_config" 为 GMU 配置，其 inputParams 即 mInputParam；
 * 参数 "bundle_key_is_page" 为 false 时(嵌在别的页面里、或作为主页面的标签页)不登记到页面栈。
 * 生命周期：onCreateContentView 建内容，onInitPage 初始化，之后每次可见/不可见(含 hide/show)调用 onVisible/onInVisible。
 */
public abstract class PageBaseFragment extends Fragment implements IHybridPage {
    protected GmuConfig mGmuConfig;
    protected JSONObject mInputParam;
    private String mPageId;
    /**
     * Defaults to true, so a fragment created without arguments, or without the key, is registered
     * as a page.
     */
    private boolean mIsPage = true;
    private View mContentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mGmuConfig = args.getParcelable("bundle_key_gmu_config");
            mIsPage = args.getBoolean("bundle_key_is_page", true);
        }
        // Null when no config was passed, including when there are no arguments at all, so
        // subclasses reading mInputParam must allow for null.
        mInputParam = mGmuConfig == null ? null : mGmuConfig.getInputParams();
        // Appending the identity hash in hex gives two instances of the same class different ids;
        // the same id is used to remove the page in onDestroy.
        mPageId = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
        if (mIsPage) {
            // Only pages are registered; embedded fragments and tab pages stay out of the page
            // stack.
            HybridCore.getInstance().getPageManager().addPage(mPageId, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so findViewById can search the content even when getView does not return it.
        mContentView = onCreateContentView(inflater, container, savedInstanceState);
        return mContentView;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onInitPage();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can look up their views here.
        onInitPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is still resumed along with its host; skipping it keeps onVisible from
        // firing for a tab that is not shown.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        // Mirrors the check in onResume so each onVisible gets a matching onInVisible, and
        // onInVisible runs before the super call.
        if (!isHidden()) {
            onInVisible();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hide and show do not pause or resume the fragment, so this callback is the only notice
        // of those changes.
        if (hidden) {
            onInVisible();
        } else {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same flag and id as onCreate, so only registered pages are removed.
        if (mIsPage) {
            HybridCore.getInstance().getPageManager().removePage(mPageId);
        }
    }

    /**
     * 页面变为可见。
     */
    public void onVisible() {
    }

    /**
     * 页面变为不可见。
     */
    public void onInVisible() {
    }

    /**
     * 接收发给本页面的消息。
     * @return 处理结果，不处理时为 null
     */
    public Object onMessage(String id, Object message) {
        return null;
    }

    public View findViewById(int id) {
        // getView is null before onCreateView has returned and after the view is destroyed. In
        // those cases it falls back to the kept content view, and returns null if neither exists.
        View root = getView() != null ? getView() : mContentView;
        return root == null ? null : root.findViewById(id);
    }

    /**
     * @return 所在页面 Activity 的标题栏；不在 PageBaseActivity 中或嵌在别的 Fragment 里时为 null
     */
    public Header getHeader() {
        // Only a top-level fragment placed directly in a PageBaseActivity gets the activity's
        // header; nested fragments get null, so they cannot retitle their host.
        return getParentFragment() == null && getActivity() instanceof PageBaseActivity ? ((PageBaseActivity) getActivity()).getHeader() : null;
    }

    public void setTitle(String title) {
        Header header = getHeader();
        // Does nothing when there is no header.
        if (header != null) {
            header.setTitle(title);
        }
    }

    public JSONObject getGMUInputParam() {
        return mInputParam;
    }

    /**
     * 标题栏返回按钮。
     */
    public void onBackButtonClicked(View view) {
        if (getActivity() != null) {
            // Delegates to the activity so back handling matches the system back key; once
            // detached, nothing happens.
            getActivity().onBackPressed();
        }
    }

    /**
     * 标题栏左按钮。
     */
    public void onLeft1ButtonClicked(View view) {
    }

    @Override
    public String getPageId() {
        return mPageId;
    }
}
