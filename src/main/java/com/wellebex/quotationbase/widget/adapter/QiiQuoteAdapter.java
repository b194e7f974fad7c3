/*
 * One adapter serves two modes. Once mFutureData is non-null, count, items and views all come from
 * the tile configs, and the stock view models are ignored until setFutureData is called with null.
 * In stock mode, each row shows name, display code, formatted price and one ranking value. That
 * value is taken from RankViewData using the sort name converted by
 * QWQuoteBase.sortNametoSortIntvalue.
 */
package com.wellebex.quotationbase.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.quotewidget.item.RankResult;
import com.wellebex.quotewidget.item.RankViewData;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.ViewModel;
import com.wellebex.quotewidget.widget.QiiQuoteItemWidget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情首页一栏的列表：股票行（setViewModels，右列为排序字段的值，默认涨跌幅），
 * 或期货、基金方块（setFutureData，每项为方块的配置：title、markets/market、relatedIndex、fields、sortId、block、
 * orderType、specialMarker、action）。
 */
public class QiiQuoteAdapter extends BaseAdapter {
    /**
     * isFuture and isFund are always set together, to opposite values, by setFutureData. Both stay
     * false until it is first called.
     */
    public boolean isFuture;
    public boolean isFund;
    private final Context mContext;
    private ArrayList<RealtimeViewModel> mViewModels = new ArrayList<RealtimeViewModel>();
    private String mSortId;
    private ArrayList<HashMap<String, Object>> mFutureData;

    public QiiQuoteAdapter(Context context) {
        mContext = context;
    }

    /**
     * 股票行
     *
     * @param sortId 右列显示的字段（列名，如 COL_CHANGE_HAND_RATIO），空为涨跌幅
     */
    public void setViewModels(ArrayList<RealtimeViewModel> viewModels, String sortId) {
        // The caller's list is stored as given, so later changes to it appear at the next redraw.
        // It must not be null, because getCount and getStocks iterate it.
        mViewModels = viewModels;
        mSortId = sortId;
        notifyDataSetChanged();
    }

    /**
     * 方块：isFuture 为期货方块，否则为基金方块
     */
    public void setFutureData(boolean isFuture, ArrayList<HashMap<String, Object>> futureData) {
        this.isFuture = isFuture;
        this.isFund = !isFuture;
        mFutureData = futureData;
        notifyDataSetChanged();
    }

    public HashMap<String, Object> getFutureData(int position) {
        // Returns null in stock mode. In tile mode, position must be within the tile list.
        return mFutureData == null ? null : mFutureData.get(position);
    }

    public ArrayList<Stock> getStocks() {
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        for (RealtimeViewModel viewModel : mViewModels) {
            stocks.add(viewModel.getStock());
        }
        return stocks;
    }

    @Override
    public int getCount() {
        // Tile data takes priority: a non-null future list decides the count even when stock view
        // models are also set.
        return mFutureData != null ? mFutureData.size() : mViewModels.size();
    }

    @Override
    public ViewModel getItem(int position) {
        // Tiles have no view model, so click handlers in tile mode must read getFutureData
        // instead.
        return mFutureData != null ? null : mViewModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mFutureData != null) {
            // A new tile is built on every call; convertView is not reused in this mode.
            QiiQuoteItemWidget tile = new QiiQuoteItemWidget(mContext, QiiQuoteItemWidget.TYPE_TILE);
            HashMap<String, Object> data = mFutureData.get(position);
            tile.setTexts((String) data.get("title"));
            // "markets" wins whenever the key exists, even if its value is null. Otherwise
            // "market" is used.
            tile.setTag(data.containsKey("markets") ? data.get("markets") : data.get("market"));
            tile.setTag(QiiQuoteItemWidget.FUTURE_RELATED_ID, data.get("relatedIndex"));
            return tile;
        }
        // Rows reuse convertView when it is already a QiiQuoteItemWidget, and rebind all texts and
        // colors below.
        QiiQuoteItemWidget row = convertView instanceof QiiQuoteItemWidget ? (QiiQuoteItemWidget) convertView
                : new QiiQuoteItemWidget(mContext, QiiQuoteItemWidget.TYPE_ROW);
        RealtimeViewModel viewModel = mViewModels.get(position);
        Stock stock = viewModel.getStock();
        RankViewData rankViewData = new RankViewData();
        rankViewData.setRealTimeViewModel(viewModel);
        // An empty sortId falls back to "COL_PRICE_CHANGE_PERCENT". The three Integer.MIN_VALUE
        // arguments are passed unchanged.
        RankResult value = rankViewData.getRankFieldValue(QWQuoteBase.sortNametoSortIntvalue(
                TextUtils.isEmpty(mSortId) ? "COL_PRICE_CHANGE_PERCENT" : mSortId), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE);
        row.setTexts(stock.getStockName(), QWQuoteBase.getDisplayCode(stock),
                QWFormatUtils.formatPrice(stock, viewModel.getNewPrice()), value.getValue());
        // The price column is colored by comparing the new price with the previous close. The
        // ranking column takes the color given by RankResult.
        row.setTextColor(2, QWColorUtils.getColor(viewModel.getNewPrice(), viewModel.getPreClosePrice()));
        row.setTextColor(3, value.getColor());
        return row;
    }
}
