/*
 * Feeds a ListView from a shared list of Bean rows, inflating one of two layouts per row and
 * filling it from the bean's text. Date header rows are shown but cannot be clicked; each signal
 * row's text is split into three labels.
 */
package com.wellebex.mystockgmu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 信号历史列表：日期标题行(SECTION)与信号行(ITEM)两种行；信号行的文字按 "&lt;&gt;" 分为股票名称、形态、买卖方向。
 */
public class DogHistoryAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<Bean> mList;

    public DogHistoryAdapter(Context context, ArrayList<Bean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Bean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts mean ListView keeps two recycle pools and only hands getView a convertView
        // that was inflated for the same row type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is returned as is, so DogHistoryFragment.ITEM and SECTION must be 0 and
        // 1, the only values getViewTypeCount allows.
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report themselves disabled, so they take no clicks or selection.
        return getItemViewType(position) == DogHistoryFragment.ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bean bean = getItem(position);
        if (bean.getType() == DogHistoryFragment.SECTION) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dog_history_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.dog_history_date)).setText(bean.getText());
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dog_history_item, parent, false);
        }
        // The -1 limit keeps trailing empty fields, so "A<>B<>" gives ["A","B",""] and fields[2]
        // still exists; text with fewer than two separators would leave fields[1] or fields[2] out
        // of range.
        String[] fields = bean.getText().split("<>", -1);
        ((TextView) convertView.findViewById(R.id.dog_history_stock_name)).setText(fields[0]);
        ((TextView) convertView.findViewById(R.id.dog_history_pattern)).setText(fields[1]);
        ((TextView) convertView.findViewById(R.id.dog_history_bs)).setText(fields[2]);
        return convertView;
    }
}
