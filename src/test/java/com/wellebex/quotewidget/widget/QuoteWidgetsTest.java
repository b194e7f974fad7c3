package com.wellebex.quotewidget.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.wellebex.jsnquotation.R;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuoteWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The rank page's related-index fields: config field names to labels, a label with its value from a snapshot. */
    @Test
    public void rankPageFields() {
        assertEquals("换手率", QWStockRealtimeWidget.getFieldValue("TURNOVER_RATIO"));
        assertEquals("52周最高", QWStockRealtimeWidget.getFieldValue("w52_high_px"));
        assertEquals("总家数", QWStockRealtimeWidget.getFieldValue("总家数"));
        Realtime realtime = new Realtime(new Stock("000001", "XSHG.MRI"));
        realtime.setValue("business_balance", 123456789000.0);
        realtime.setValue("rise_count", 1200);
        realtime.setValue("w52_high_px", 3674.4);
        RealtimeViewModel viewModel = new RealtimeViewModel();
        viewModel.setRealtime(realtime);
        assertEquals("成交额 1234.57亿", QWStockRealtimeWidget.getContent("成交额", viewModel).toString());
        assertEquals("涨家数 1200", QWStockRealtimeWidget.getContent("涨家数", viewModel).toString());
        assertEquals("52周最高 3674.40", QWStockRealtimeWidget.getContent("52周最高", viewModel).toString());
        assertEquals("跌家数 --", QWStockRealtimeWidget.getContent("跌家数", viewModel).toString());
    }

    /** A tap selects its tab; the pop-down tab is selected only when an item of its pop-down is picked. */
    @Test
    public void tabSelection() {
        QiiButtonGroupHasBG bar = new QiiButtonGroupHasBG(context);
        int style = R.style.hljsq_qii_quote_bar_nomal_value;
        bar.addButton(R.string.hljsq_qii_trend, 1, style, Color.WHITE, Color.GRAY);
        bar.addButton("日K", 2, style, Color.WHITE, Color.GRAY);
        bar.addButton("分钟", 3, style, Color.WHITE, Color.GRAY);
        bar.setHasPopDownEffectIndex(3);
        assertEquals("分时", selected(bar));
        bar.selectTabItem(1);
        assertEquals("日K", selected(bar));
        bar.getButtonTextView(3).performClick();
        assertEquals("日K", selected(bar));
        bar.setIsPopDownItemClick(true);
        assertEquals("分钟", selected(bar));
    }

    private static String selected(QiiButtonGroupHasBG bar) {
        String selected = "";
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView button = (TextView) bar.getChildAt(i);
            selected += button.getCurrentTextColor() == Color.WHITE ? button.getText() : "";
        }
        return selected;
    }
}
