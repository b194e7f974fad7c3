package com.wellebex.jsnquotation.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.quotewidget.item.Market;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.widget.Qii5DayTrendWidget;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The 5-day trend components ("trendView" and "chartView", chartType TRENDLINE5DAY) as a page uses them: the focus
 * volume of a day's first point, and a stock whose market has no trading sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class WxTrendViewComponentTest {

    @Test
    public void fiveDayFocusVolume() {
        // Shanghai trades two minutes a day; Shenzhen's sessions are unknown
        Market market = new Market();
        Market.TypeItem type = new Market.TypeItem();
        type.setMarketTypeCode("XSHG.ESA");
        type.getTradeTimes().add(new TradeTime(930, 932));
        market.getTypeItems().add(type);
        QWQuoteBase.sMarketItem.put("XSHG", market);
        for (String name : new String[]{"trendView", "chartView"}) {
            // the next day's first point: 2000 shares are 20 lots, as every other point is shown in lots
            assertEquals(name, "20", focusLastVolume(name, "600570", "XSHG.ESA", "600570.SS"));
            // without sessions the focus still answers (no division by zero, no endless loop)
            assertNotNull(name, focusLastVolume(name, "000001", "XSHE.ESA", "000001.SZ"));
        }
    }

    /** Two days of 5-day trend, the last point focused as the page's showFocusLine does; the volume it shows. */
    private String focusLastVolume(String name, String code, String codeType, String displayCode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        String[] volume = new String[1];
        instance.setOnEventListener((component, event, params) ->
                volume[0] = ((JSONObject) params.get("hsParams")).getJSONArray("values").getString(4));
        activity.setContentView(instance.getContainerView());
        WXComponent trend = instance.createComponent(name);
        trend.updateProperty("stockCode", code);
        trend.updateProperty("codeType", codeType);
        trend.updateProperty("chartType", "TRENDLINE5DAY");
        trend.updateProperty("snapshotData", "{data:{snapshot:{fields:['preclose_px','shares_per_hand'],'" + displayCode + "':[10,100]}}}");
        trend.updateProperty("trendData", "{crc:0,items:[{time:930,price:10,wavg:10,vol:1000,day5TrendDipPlayDate:20241219},"
                + "{time:931,price:10.1,wavg:10.05,vol:1500,day5TrendDipPlayDate:20241219},"
                + "{time:930,price:10.2,wavg:10.2,vol:2000,day5TrendDipPlayDate:20241220}]}");
        shadowOf(Looper.getMainLooper()).idle();
        ((Qii5DayTrendWidget) ((ViewGroup) trend.getHostView()).getChildAt(0)).getmQwTrendView().showCursor();
        return volume[0];
    }
}
