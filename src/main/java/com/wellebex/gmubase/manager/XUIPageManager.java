/*
 * Keeps the page stack of one mini-app running in hybrid mode and handles going back through it.
 * Pages are tracked as string ids in mHybridPageList, with their activity or fragment held in
 * mCachePageMap under the same id. backButtonClick and back(int) trim every entry from a target
 * index to the top of the list. They finish activities directly, or remove a fragment by
 * transaction when its host can spare it. When a fragment is alone in its host, the host activity
 * is cleared in a second pass instead. Going back from index 0, or emptying the cache, leaves the
 * mini-app mode through HybridCore, and closeActivity ends the mini-app's whole task.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页模式 多页面管理
 * 处理页面之间返回的情况
 */
public class XUIPageManager extends PageManager
{
    /**
     * Key of the mini-app this manager serves; closeActivity uses it to read the mini-app's config
     * and find its splash page.
     */
    private String mMiniAppKey;

    public static com.wellebex.gmubase.manager.XUIPageManager mInstance;

    protected XUIPageManager(String miniAppKey)
    {
        // The listener is set here so that any back that reaches index 0 closes the mini-app
        // instead of popping a single page.
        mMiniAppKey = miniAppKey;
        // 在小程序的第一个页面返回：关闭小程序的页面，退出小程序模式
        pageBackIndex0Listener = new PageBackIndex0Listener()
        {
            @Override
            public void onReceivePageBackIndex0()
            {
                // Pages are cleared before exitXUIMode so that no stale ids or cached objects
                // remain once the mode is left.
                clearAllPages();
                HybridCore.getInstance().exitXUIMode();
            }
        };
    }
    
    /**
     * 返回按钮事件
     */
    @Override
    public void backButtonClick()
    {
        // 先判断时候是在拉起三方app返回过程中，如果是不会调用是否可以返回其他业务方回调
        if (mAppStatusList != null && mAppStatusList.size() > 0)
        {
            // A non-empty mAppStatusList holds page indices recorded while a third-party app was
            // launched; a back that would reach such an index is ignored.
            int nextPageIndex;
            if (getCurrentPage() instanceof Fragment)
            {
                // 如果是fragment 模式，获取当前模式为Activity
                nextPageIndex = mHybridPageList.size() - 1;
            }
            else if (getCurrentPage() instanceof Fragment)
            {
                nextPageIndex = mHybridPageList.size() -2;
            }
            else
            {
                nextPageIndex = mHybridPageList.size() - 1;
            }
            // 如果三方app状态记录栈里有记录，且小于当前页面下标不允许回退
            if (nextPageIndex <= mAppStatusList.get(mAppStatusList.size() - 1))
            {
                return;
            }
        }
        int index;
        // Whether or not the current page is a fragment, index comes out as size - 1. With 4
        // pages, index is 3, so the loop below removes only the top page.
        if (getCurrentPage() instanceof Fragment)
        {
            // 如果是fragment 模式，获取当前模式为Activity
            index = mHybridPageList.size() - 1;
        }
        else if (getCurrentPage() instanceof Fragment)
        {
            index = mHybridPageList.size() -2;
        }
        else
        {
            index = mHybridPageList.size() - 1;
        }
        // A single remaining page gives index 0, so going back exits the mini-app instead of
        // removing that page.
        if (index == 0) // 说明退出
        {
            if (pageBackIndex0Listener != null)
            {
                pageBackIndex0Listener.onReceivePageBackIndex0();
            }
        }
        else
        {
            // 存储所有被清除的activity页面
            ArrayList<Object> clearActivityList = new ArrayList<Object>();
            // Removal runs from the top down to index, so each remove(i) takes the last element
            // and leaves the lower positions unchanged. The i > -1 bound stops the loop at the
            // bottom even if index is negative.
            synchronized (mHybridPageList)
            {
                for (int i = mHybridPageList.size() - 1; i >= index && i > -1; i--)
                {
                    // 从略index大的地方删除,并且删除了超过index的
                    String id = mHybridPageList.remove(i);
                    // Each id is dropped from the list, the cache and the saved webview state
                    // together, so the three stay in step.
                    PageObject pageObject = mCachePageMap.remove(id);
                    // 删除页面时，删除webview的状态保存
                    removeInfo(id);
                    if (pageObject != null && pageObject.isActivity())
                    {
                        FragmentActivity activity = (FragmentActivity) pageObject.getObject();
                        // 强制丢掉客户端，清理数据，当前页面本身是activity时
                        if (!activity.isFinishing())
                        {
                            activity.finish();
                        }
                    }
                    else if (pageObject != null && pageObject.isFragment())
                    {
                        // 如果当前栈中是activity，无需销毁该fragment页面，销毁当前activity
                        Fragment fragment = (Fragment) pageObject.getObject();
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null)
                        {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            FragmentTransaction trans = fragmentManager.beginTransaction();
                            // A back stack count of 0 means the fragment cannot be popped on its
                            // own. Its host activity is queued so the whole activity is closed in
                            // the second pass, rather than leaving an empty host.
                            int size = fragmentManager.getBackStackEntryCount();
                            // 需要删除的fragment在栈内有多个fragment，说明可以用back的方式返回,可用remove释放，
                            // 如果只有一个fragment
                            if (size == 0 && activity != null)
                            {
                                clearActivityList.add(activity);
                            }
                            else
                            {
                                trans.remove(fragment);
                                trans.commit();
                            }
                        }
                    }
                }
            }
            // Second pass: each queued host activity may still be listed under its own id lower in
            // the stack. Its first matching entry is removed and the activity is finished, then
            // the break moves on to the next queued activity.
            if (clearActivityList.size() != 0)
            {
                synchronized (mHybridPageList)
                {
                    for (int i = 0 ; i  < clearActivityList.size(); i++)
                    {
                        for (int j = 0; j < mHybridPageList.size(); j++)
                        {
                            Object clearObject = clearActivityList.get(i);
                            // 循环获取当前要被清除的low
                            String id = mHybridPageList.get(j);
                            PageObject pageObject = mCachePageMap.get(id);
                            // 找到要被清除的object，需要删除关联的low及id
                            if (pageObject != null && clearObject.equals(pageObject.getObject()))
                            {
                                // 删除pageList的关联id
                                mHybridPageList.remove(j);
                                mCachePageMap.remove(id);
                                // 删除页面时，删除webview的状态保存
                                removeInfo(id);

                                ((FragmentActivity) clearObject).finish();

                                break;
                            }
                        }
                    }

                    // If clearing hosts left no cached pages, nothing of the mini-app is shown
                    // anymore, so the mode is exited.
                    if (mCachePageMap == null || mCachePageMap.size() == 0)
                    {
                        HybridCore.getInstance().exitXUIMode();
                    }
                }
            }
        }
    }

    /**
     * 从fragment调转页面推栈(startActivity)返回，跳第一个页面释放fragment
     */
    @Override
    public void back(int index)
    {
        // Same trimming as backButtonClick, but the caller chooses the index. Example: back(2) on
        // 5 pages removes positions 4, 3 and 2.
        if (index == 0) // 说明退出
        {
            if (pageBackIndex0Listener != null)
            {
                pageBackIndex0Listener.onReceivePageBackIndex0();
            }
        }
        else
        {
            // 存储所有被清除的activity页面
            ArrayList<Object> clearActivityList = new ArrayList<Object>();
            synchronized (mHybridPageList)
            {
                for (int i = mHybridPageList.size() - 1; i >= index && i > -1; i--)
                {
                    // 从略index大的地方删除,并且删除了超过index的
                    String id = mHybridPageList.remove(i);
                    PageObject pageObject = mCachePageMap.remove(id);
                    removeInfo(id);
                    if (pageObject != null && pageObject.isActivity())
                    {
                        FragmentActivity activity = (FragmentActivity) pageObject.getObject();
                        // 强制丢掉客户端，清理数据，当前页面本身是activity时
                        if (!activity.isFinishing())
                        {
                            activity.finish();
                        }
                    }
                    else if (pageObject != null && pageObject.isFragment())
                    {
                        // 如果当前栈中是activity，无需销毁该fragment页面，销毁当前activity
                        Fragment fragment = (Fragment) pageObject.getObject();
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null)
                        {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();

                            FragmentTransaction trans = fragmentManager.beginTransaction();
                            int size = fragmentManager.getBackStackEntryCount();
                            if (size == 0 && activity != null)
                            {
                                clearActivityList.add(activity);
                            }
                            else
                            {
                                trans.remove(fragment);
                                trans.commit();
                            }
                        }
                    }
                }
            }

            // Queued host activities are matched against the remaining entries here. The matching
            // ids are dropped, and the mode is exited once the cache is empty.
            if (clearActivityList.size() != 0)
            {
                synchronized (mHybridPageList)
                {
                    for (int i = 0 ; i  < clearActivityList.size(); i++)
                    {
                        for (int j = 0; j < mHybridPageList.size(); j++)
                        {
                            Object clearObject = clearActivityList.get(i);
                            // 循环获取当前要被清除的low
                            String id = mHybridPageList.get(j);
                            PageObject pageObject = mCachePageMap.get(id);
                            // 找到要被清除的object，需要删除关联的low及id
                            if (pageObject != null && clearObject.equals(pageObject.getObject()))
                            {
                                // 删除pageList的关联id
                                mHybridPageList.remove(j);
                                mCachePageMap.remove(id);
                                removeInfo(id);
                                break;
                            }
                        }
                    }
                }

                if (mCachePageMap == null || mCachePageMap.size() == 0)
                {
                    HybridCore.getInstance().exitXUIMode();
                }
            }

        }
    }

    /**
     * Ends the Android task whose base activity is this mini-app's splash page. Only tasks
     * belonging to this app are searched.
     */
    public void closeActivity()
    {
        // 在本地杀死单例的Activity
        ActivityManager am = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the 30 most recent tasks are searched for the mini-app's task.
        List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(30); // 获取最近30个任务
        String packgeName = AppConfig.getAppId();
        String targetclassname = "";
        JSONObject info = MiniAppInfo.getConfig(mMiniAppKey);
        if (info != null)
        {
            targetclassname = info.optString("splashPage");
        }
        // taskid keeps 0 when no listed task has this app's package and the splash page as its
        // base activity.
        int taskid = 0;
        for (int i = 0; i < task_info.size(); i++)
        {
            if (packgeName.equals(task_info.get(i).baseActivity.getPackageName())
                    && task_info.get(i).baseActivity.getShortClassName().equals(targetclassname))
            {
                taskid = task_info.get(i).id;
                break;
            }
        }

        // getAppTasks and finishAndRemoveTask need API 21. On older versions the task is found but
        // left running.
        if (Build.VERSION.SDK_INT >= 21)
        {
            for (int i = 0; i < am.getAppTasks().size(); i++)
            {
                if (am.getAppTasks().get(i).getTaskInfo().id == taskid)
                {
                    am.getAppTasks().get(i).finishAndRemoveTask();
                }
            }
        }
    }
}
