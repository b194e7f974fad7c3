/*
 * Keeps the page stack as an ordered id list plus an id-to-PageObject map, both changed only while
 * holding the lock on mHybridPageList. addPage moves an id to the top, while removePage and the
 * back methods drop entries and call the removeInfo hook for each. back(int) removes pages from
 * the top down to an index, pops Fragment back stacks, collects the Activities to finish and then
 * sweeps out lower entries that live in those Activities. The Activities are finished after the
 * lock is released. Index 0 or below is handed to pageBackIndex0Listener, or to clearAllPages when
 * there is no listener.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面栈：页面(PageBaseActivity、作为页面打开的 PageBaseFragment)创建时 addPage、销毁时 removePage，
 * 按打开顺序排列，最后一个是当前页面。返回时从栈顶弹出页面：Activity 页面 finish；
 * 承载它的 Activity 里没有可回退的 Fragment 时，连同该 Activity 一起关闭。
 */
public class PageManager {
    /** 拉起三方 app 时记录的页面下标，小于等于它的页面不允许回退 */
    protected List<Integer> mAppStatusList = new ArrayList<Integer>();
    /** 页面 id，按打开顺序；也用作页面栈的锁 */
    protected List<String> mHybridPageList = new ArrayList<String>();
    /**
     * Holds the page for each id. It is kept in step with mHybridPageList under the same lock.
     */
    protected Map<String, PageObject> mCachePageMap = new HashMap<String, PageObject>();
    /** 回退到第一个页面(下标 0)时的处理者；为 null 时关闭全部页面 */
    protected PageBackIndex0Listener pageBackIndex0Listener;
    private boolean mHasCustomPageManager = false;

    public interface PageBackIndex0Listener {
        void onReceivePageBackIndex0();
    }

    /**
     * @param hasCustomPageManager true 时返回键不经本页面栈，由各 Activity 自行处理
     */
    public void setHasCustomPageManager(boolean hasCustomPageManager) {
        mHasCustomPageManager = hasCustomPageManager;
    }

    public boolean hasCustomPageManager() {
        return mHasCustomPageManager;
    }

    public void addPage(String id, Object page) {
        synchronized (mHybridPageList) {
            // Removing first makes a re-added id move to the top instead of appearing twice.
            mHybridPageList.remove(id);
            mHybridPageList.add(id);
            mCachePageMap.put(id, new PageObject(page));
        }
    }

    public void removePage(String id) {
        synchronized (mHybridPageList) {
            mHybridPageList.remove(id);
            mCachePageMap.remove(id);
            removeInfo(id);
        }
    }

    /**
     * 删除页面时清除为该页面保存的状态；本页面栈不为页面另存状态。
     */
    protected void removeInfo(String id) {
    }

    /**
     * @return id 对应的页面(Activity 或 Fragment)，没有时为 null
     */
    public Object getPage(String id) {
        synchronized (mHybridPageList) {
            PageObject page = id == null ? null : mCachePageMap.get(id);
            return page == null ? null : page.getObject();
        }
    }

    /**
     * @return 栈顶页面，没有页面时为 null
     */
    public Object getCurrentPage() {
        synchronized (mHybridPageList) {
            // getPage takes the same lock again, which Java's reentrant monitors allow.
            return mHybridPageList.isEmpty() ? null : getPage(mHybridPageList.get(mHybridPageList.size() - 1));
        }
    }

    /**
     * @return 栈顶页面所在的 Activity，没有页面时为 null
     */
    public FragmentActivity getCurrentActivity() {
        Object page = getCurrentPage();
        if (page instanceof Fragment) {
            // A Fragment page resolves to its host, which is null when the Fragment is not
            // attached.
            return ((Fragment) page).getActivity();
        }
        return page instanceof FragmentActivity ? (FragmentActivity) page : null;
    }

    public int getPageCount() {
        synchronized (mHybridPageList) {
            return mHybridPageList.size();
        }
    }

    /**
     * 返回键：关闭栈顶页面。
     */
    public void backButtonClick() {
        // With one page the index is 0, so back(int) takes the exit path. With three pages,
        // back(2) closes only the top one.
        back(getPageCount() - 1);
    }

    public void back() {
        back(getPageCount() - 1);
    }

    /**
     * 回退到 id 对应的页面，关闭它之上的所有页面。
     */
    public void back(String id) {
        // The index is read under the lock, but back(int) takes it again separately, so the stack
        // may change in between.
        int index;
        synchronized (mHybridPageList) {
            index = mHybridPageList.indexOf(id);
        }
        if (index >= 0) {
            // index + 1 keeps the target page. Example: an id at index 1 leads to back(2), which
            // closes index 2 and up. If the id is already on top, nothing is removed.
            back(index + 1);
        }
    }

    /**
     * 关闭下标 index 及其之上的页面；index 为 0 表示退出。
     */
    public void back(int index) {
        // Negative values also mean exit, for example back() on an empty stack gives -1.
        if (index <= 0) {
            if (pageBackIndex0Listener != null) {
                pageBackIndex0Listener.onReceivePageBackIndex0();
            } else {
                clearAllPages();
            }
            return;
        }
        List<Activity> finishing = new ArrayList<Activity>();
        synchronized (mHybridPageList) {
            // Walking from the top down means each removal by index leaves the entries not yet
            // visited in place.
            for (int i = mHybridPageList.size() - 1; i >= index; i--) {
                String id = mHybridPageList.remove(i);
                PageObject page = mCachePageMap.remove(id);
                removeInfo(id);
                if (page != null && page.isActivity()) {
                    finishing.add((Activity) page.getObject());
                } else if (page != null && page.isFragment()) {
                    Fragment fragment = (Fragment) page.getObject();
                    FragmentActivity activity = fragment.getActivity();
                    if (activity == null) {
                        // A Fragment with no host is only dropped from the stack.
                        continue;
                    }
                    // Pops one entry per closed Fragment; popBackStack runs asynchronously.
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        activity.getSupportFragmentManager().popBackStack();
                    } else {
                        // 承载该 Fragment 的 Activity 一并关闭
                        finishing.add(activity);
                    }
                }
            }
            // Second pass: pages left below index that are a finishing Activity, or a Fragment
            // hosted in one, are removed too. Example: Activity A at 0 hosts Fragment F at 1 with
            // an empty back stack. back(1) removes F, queues A, and this pass removes A.
            for (int i = mHybridPageList.size() - 1; i >= 0; i--) {
                String id = mHybridPageList.get(i);
                PageObject page = mCachePageMap.get(id);
                Object object = page == null ? null : page.getObject();
                if (finishing.contains(object) || (object instanceof Fragment && finishing.contains(((Fragment) object).getActivity()))) {
                    mHybridPageList.remove(i);
                    mCachePageMap.remove(id);
                    removeInfo(id);
                }
            }
        }
        for (Activity activity : finishing) {
            // The list can hold the same Activity twice, for example for two Fragments with one
            // host. isFinishing() makes the second entry a no-op.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭全部页面。
     */
    public void clearAllPages() {
        List<PageObject> pages;
        synchronized (mHybridPageList) {
            // The pages are copied and the stack is cleared under the lock, and the Activities are
            // finished afterwards. Fragment pages finish their host Activity.
            pages = new ArrayList<PageObject>(mCachePageMap.values());
            for (String id : mHybridPageList) {
                removeInfo(id);
            }
            mHybridPageList.clear();
            mCachePageMap.clear();
        }
        for (PageObject page : pages) {
            Activity activity = page.isActivity() ? (Activity) page.getObject()
                    : page.isFragment() ? ((Fragment) page.getObject()).getActivity() : null;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
