/*
 * Feeds the index grid. Each cell shows the stock name, the formatted new price, and the change
 * followed by the change percent separated by two spaces. The price text and the change text share
 * one color, from QWColorUtils comparing the new price with the previous close.
 */
package com.wellebex.quotationbase.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.ViewModel;
import com.wellebex.quotewidget.widget.QiiQuoteItemWidget;

import java.util.ArrayList;

/**
 * 行情首页的指数格：名称、最新价、涨跌与涨跌幅，按涨跌着色
 */
public class QiiQuoteIndexAdapter extends BaseAdapter {
    public boolean isFuture;
    private final Context mContext;
    private ArrayList<RealtimeViewModel> mViewModels = new ArrayList<RealtimeViewModel>();

    public QiiQuoteIndexAdapter(Context context) {
        mContext = context;
    }

    public void setViewModels(ArrayList<RealtimeViewModel> viewModels) {
        // The given list is stored as is and must not be null, because getCount reads its size.
        mViewModels = viewModels;
        notifyDataSetChanged();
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
        return mViewModels.size();
    }

    @Override
    public ViewModel getItem(int position) {
        return mViewModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused when convertView is already a QiiQuoteItemWidget, and every text and
        // color is set again.
        QiiQuoteItemWidget cell = convertView instanceof QiiQuoteItemWidget ? (QiiQuoteItemWidget) convertView
                : new QiiQuoteItemWidget(mContext, QiiQuoteItemWidget.TYPE_INDEX);
        RealtimeViewModel viewModel = mViewModels.get(position);
        Stock stock = viewModel.getStock();
        // The third text joins change and change percent with two spaces, for example "a" and "b"
        // give "a  b".
        cell.setTexts(stock.getStockName(), QWFormatUtils.formatPrice(stock, viewModel.getNewPrice()),
                viewModel.getPriceChange() + "  " + viewModel.getPriceChangePercent());
        // One color is computed and applied to both text slots 1 and 2, so price and change always
        // match.
        int color = QWColorUtils.getColor(viewModel.getNewPrice(), viewModel.getPreClosePrice());
        cell.setTextColor(1, color);
        cell.setTextColor(2, color);
        return cell;
    }
}
