/*
 * Hosts a RankListFragment inside a FrameLayout with a generated id, and keeps its stock list in
 * step with the user's stocks held in RuntimeConfig. onInitPage must run after
 * onCreateContentView, because it adds the child into mContainer by id and hands it the GMU config
 * and the initial stock codes as arguments. Later reloads come from onVisible and from the local
 * broadcast registered in onInitPage, and both go through loadMyStocks. onInVisible only hides the
 * child, and onDestroy unregisters the receiver.
 */
package com.wellebex.mystockgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.RuntimeConfig;
import com.wellebex.quotationgmu.RankListFragment;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;

/**
 * 自选股页面（gmu://mystock：主页面的标签，也嵌在行情首页的"自选"栏中）：用 RankListFragment 按用户自选股的顺序
 * （RuntimeConfig，新加的在前）显示其行情，表格的列取本页配置的 config.views。
 * 页面每次可见时、自选股变化的广播到达时按 RuntimeConfig 重新加载；不可见时表格停止刷新。
 */
public class MyStockFragment extends CommonAsyncTaskFragmentBase {
    private FrameLayout mContainer;
    private RankListFragment mRankListFragment;
    /**
     * Registered in onInitPage and unregistered in onDestroy; every broadcast it receives rebuilds
     * the table from RuntimeConfig.
     */
    private final BroadcastReceiver mMyStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMyStocks();
        }
    };

    public static String getGMUName() {
        return "mystock";
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new FrameLayout(inflater.getContext());
        // A fragment transaction needs the id of a container in the view hierarchy; the generated
        // id lets the child be added to this layout, which is built in code.
        mContainer.setId(ResUtil.generateId());
        return mContainer;
    }

    @Override
    protected void onInitPage() {
        Bundle args = new Bundle();
        args.putParcelable("bundle_key_gmu_config", mGmuConfig);
        args.putBoolean("bundle_key_is_page", false);
        // The first list is the codes as saved when the page is initialised; later changes come
        // through loadMyStocks.
        args.putStringArray("bundle_key_rank_csl", ApplicationTool.getInstance().getRuntimeConfig(getActivity()).getMyStock());
        mRankListFragment = new RankListFragment();
        mRankListFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().add(mContainer.getId(), mRankListFragment).commit();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMyStockReceiver,
                new IntentFilter(RuntimeConfig.ACTION_MY_STOCK_CHANGED));
    }

    // 按 RuntimeConfig 中的自选股重新加载表格
    private void loadMyStocks() {
        // A broadcast or a visibility change can arrive before onInitPage has added the child, or
        // after it is detached; then there is nothing to reload.
        if (mRankListFragment == null || !mRankListFragment.isAdded()) {
            return;
        }
        String[] myStocks = ApplicationTool.getInstance().getRuntimeConfig(getActivity()).getMyStock();
        // One Stock per saved code, in the saved order; an empty setting gives an empty array.
        Stock[] stocks = new Stock[myStocks.length];
        for (int i = 0; i < myStocks.length; i++) {
            stocks[i] = QWQuoteBase.parseStock(myStocks[i]);
        }
        // Replaces the table's data with the parsed stocks, passing QWQuoteBase.SORT.NO and -1.
        mRankListFragment.loadCustomStockListData(stocks, QWQuoteBase.SORT.NO, -1);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (mRankListFragment != null && mRankListFragment.isAdded()) {
            // commitAllowingStateLoss lets the show or hide run even after the activity has saved
            // its state, where commit would throw.
            getChildFragmentManager().beginTransaction().show(mRankListFragment).commitAllowingStateLoss();
            loadMyStocks();
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        if (mRankListFragment != null && mRankListFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().hide(mRankListFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() returns null once the fragment is detached, and LocalBroadcastManager
        // needs a context to be obtained.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyStockReceiver);
        }
    }
}
