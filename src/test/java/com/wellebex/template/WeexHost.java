package com.wellebex.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.quotewidget.widget.QWStockRealtimeWidget;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The Weex host example: {@code mvn -B test -Dtest=WeexHost}. The Weex stand-in runs no JavaScript, so this plays
 * the host and the page: on the main page of the started app it creates each component the app registered
 * (WeexRegistration) by its name in a WXSDKInstance, sets the props of its row in {@link #components}, shows it
 * (target/weex/&lt;name&gt;.png), does what the row does as the user or the page's JS would, and prints each event
 * it fires; then it makes each call of {@link #moduleCalls} by module and method name with a JSCallback and prints
 * what comes back. Every printed line starts with "[weex]". A new component or module call is one more row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeexHost {

    interface Action {
        void run(WXComponent component) throws Exception;
    }

    /**
     * A component on the page: the events the page listens to, props (name, value, …) set in order, then what is
     * done; lines the output must hold.
     */
    static class Row {
        final String name;
        final String[] events;
        final Object[] props;
        final Action action;
        final String[] expect;

        Row(String name, String[] events, Object[] props, Action action, String... expect) {
            this.name = name;
            this.events = events;
            this.props = props;
            this.action = action;
            this.expect = expect;
        }
    }

    /**
     * A module method call; the argument CALLBACK stands for the JSCallback; a line the last of its answers must
     * hold, and how many answers to wait for (a listener's).
     */
    static class Call {
        final String expect;
        final int answers;
        final String module;
        final String method;
        final Object[] args;

        Call(String expect, String module, String method, Object... args) {
            this(expect, 1, module, method, args);
        }

        Call(String expect, int answers, String module, String method, Object... args) {
            this.expect = expect;
            this.answers = answers;
            this.module = module;
            this.method = method;
            this.args = args;
        }
    }

    /** A prop value the page gets from the data center: the answer of dataCenter.method(args). */
    static class Fed {
        final String method;
        final String args;

        Fed(String method, String args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return "dataCenter." + method + "(" + args + ")";
        }
    }

    private static final Object CALLBACK = new Object();
    // the trend and net-value charts' line colour
    private static final int LINE_COLOR = 0xFF3D7FD6;
    // the params of the last event fired
    private JSONObject lastEvent;

    private static final String PICKER_DATA = "{columns:'3',data:["
            + "{key:'SH',values:[{key:'Main',values:['600570','600519']},{key:'STAR',values:['688001','688002','688111']}]},"
            + "{key:'SZ',values:[{key:'Main',values:['000001']}]},"
            + "{key:'HK',values:[{key:'Main',values:['00700','00005']},{key:'GEM',values:['08001']}]}]}";

    private final Row[] components = {
            // the page sets its data twice: one set of wheels
            new Row("multiPicker", new String[]{"selectedChange"}, new Object[]{"pickerData", PICKER_DATA, "pickerData", PICKER_DATA},
                    picker -> {
                        ViewGroup wheels = (ViewGroup) picker.getHostView();
                        assertEquals(3, wheels.getChildCount());
                        dragUp(wheels.getChildAt(1));
                        dragUp(wheels.getChildAt(2));
                        callMethod(picker, "getSelectedItem", CALLBACK);
                        dragUp(wheels.getChildAt(0));
                        callMethod(picker, "getSelectedItem", CALLBACK);
                        // the page picks a selection once the wheels are shown
                        callMethod(picker, "setSelectedIndex", JSON.parseArray("[2,1,0]"));
                        callMethod(picker, "getSelectedItem", CALLBACK);
                    },
                    "multiPicker event selectedChange {\"column\":\"one\",\"index\":2}",
                    "multiPicker getSelectedItem -> [\"2\",\"0\",\"0\"]",
                    "multiPicker getSelectedItem -> [\"2\",\"1\",\"0\"]"),
            new Row("web", new String[]{"pagestart", "pagefinish"}, new Object[]{"src", "http://pack.example/index.html"}, web -> { },
                    "web event pagestart {\"url\":\"http://pack.example/index.html\"}",
                    "web event pagefinish {\"canGoBack\":false,\"canGoForward\":false,\"url\":\"http://pack.example/index.html\"}"),
            // the quote components, fed by the data center from the quote-server stand-in
            new Row("trendView", new String[]{"showline", "hideline"}, new Object[]{"stockCode", "600570", "codeType", "XSHG.ESA",
                    "chartType", "TRENDLINE", "snapshotData", new Fed("loadRealtime", "{stockCode:'600570',codeType:'XSHG.ESA'}"),
                    "trendData", new Fed("loadTrend", "{stockCode:'600570',codeType:'XSHG.ESA',chartType:'TRENDLINE'}")},
                    trend -> {
                        View chart = ((ViewGroup) trend.getHostView()).getChildAt(0);
                        assertTrue("the trend line is drawn", pixels(chart, LINE_COLOR) > 200);
                        pressAndHold(chart, 0.3f);
                        JSONObject shown = lastEvent.getJSONObject("hsParams");
                        assertEquals("[\"\",\"价格\",\"涨跌\",\"均价\",\"成交量\"]", shown.getString("labels"));
                        // the page shows the event's hsParams in a focus-info component
                        WXComponent focus = trend.getInstance().createComponent("focusInfo");
                        focus.updateProperty("backgroundColor", "#FFF7E6");
                        focus.updateProperty("hsParams", shown);
                        assertEquals(0xFFFFF7E6, ((ColorDrawable) ((ViewGroup) focus.getHostView()).getChildAt(0).getBackground()).getColor());
                        shadowOf(Looper.getMainLooper()).idle();
                        print("focusInfo shows " + texts(focus.getHostView()));
                        for (Object value : shown.getJSONArray("values")) {
                            assertTrue(value + " shown", texts(focus.getHostView()).contains(value.toString()));
                        }
                        StartApp.writeScreen((Activity) trend.getContext(), new File("target/weex/trendView-focus.png"));
                        release(chart);
                        focus.getHostView().setVisibility(View.GONE);
                        // the 5-day mode
                        trend.updateProperty("chartType", "TRENDLINE5DAY");
                        trend.updateProperty("trendData", answer(trend.getInstance(), new Fed("loadTrend", "{stockCode:'600570',codeType:'XSHG.ESA'}")));
                        shadowOf(Looper.getMainLooper()).idle();
                        View fiveDays = ((ViewGroup) ((ViewGroup) trend.getHostView()).getChildAt(1)).getChildAt(0);
                        assertTrue("the 5-day line is drawn", pixels(fiveDays, LINE_COLOR) > 200);
                        pressAndHold(fiveDays, 0.1f);
                        assertTrue(lastEvent.toString(), lastEvent.getJSONObject("hsParams").getJSONArray("values").getString(0).matches("\\d\\d-\\d\\d \\d+:\\d\\d"));
                        release(fiveDays);
                    }, "trendView event hideline null"),
            new Row("netValueView", new String[]{"showline"}, new Object[]{"stockCode", "510300", "codeType", "XSHG.ETF",
                    "netValueData", new Fed("loadNetValue", "{stockCode:'510300',codeType:'XSHG.ETF'}")},
                    netValue -> {
                        assertTrue("the net-value line is drawn", pixels(netValue.getHostView(), LINE_COLOR) > 100);
                        pressAndHold(netValue.getHostView(), 0.5f);
                        assertEquals("[\"\",\"净值\"]", lastEvent.getJSONObject("hsParams").getString("labels"));
                    }),
            // a snapshot before the stock is dropped; a tap on the panel shows the lower fields
            new Row("realTime", new String[]{"hsclick"}, new Object[]{"snapshotData", new Fed("loadRealtime", "{stockCode:'600570',codeType:'XSHG.ESA'}"),
                    "stockCode", "600570", "codeType", "XSHG.ESA", "snapshotData", new Fed("loadRealtime", "{stockCode:'600570',codeType:'XSHG.ESA'}")},
                    realTime -> {
                        QWStockRealtimeWidget widget = (QWStockRealtimeWidget) ((ViewGroup) realTime.getHostView()).getChildAt(0);
                        print("shows " + texts(widget));
                        assertTrue(texts(widget), texts(widget).matches("开盘 [0-9.]+\\|最高 [0-9.]+\\|换手率 [0-9.]+%.*"));
                        widget.getStockRelatedBlockBtnLayout().performClick();
                    }, "realTime event hsclick {\"height\":403,\"hsType\":\"show\"}"),
            // tabs of the stock_detail config's quoteChart for the stock's market, set again for another stock
            new Row("quoteBar", new String[]{"hsclick"}, new Object[]{"stockCode", "600570", "codeType", "XSHG.ESA"},
                    bar -> {
                        print("tabs " + texts(bar.getHostView()));
                        click(bar.getHostView(), "日K");
                        click(bar.getHostView(), "分钟");
                        PopupWindow minutes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                        ListView items = (ListView) minutes.getContentView();
                        items.performItemClick(null, 1, 1);
                        bar.updateProperty("stockCode", "00700");
                        bar.updateProperty("codeType", "XHKG-M.ES");
                        print("tabs " + texts(bar.getHostView()));
                    }, "quoteBar tabs 分时|五日|日K|周K|月K|分钟", "quoteBar event hsclick {\"chartType\":\"KLINEDAY\"}",
                    "quoteBar event hsclick {\"chartType\":\"KLINE5MIN\"}", "quoteBar tabs 分时|五日|日K|周K|月K"),
            // day bars: the stored KDJ parameters change the indicator pane; a long press on the last bar, then the finger
            // moves left bar by bar to a bar whose low and close take different colours; a tap hides the focus line
            new Row("klineView", new String[]{"showline", "hideline", "click"}, new Object[]{"stockCode", "600570",
                    "codeType", "XSHG.ESA", "stockName", "恒生电子", "chartType", "KLINEDAY", "techType", "KDJ",
                    "klineData", new Fed("loadKLine", "{stockCode:'600570',codeType:'XSHG.ESA',chartType:'KLINEDAY'}")},
                    kline -> {
                        View chart = kline.getHostView();
                        SharedPreferences settings = chart.getContext().getSharedPreferences("gmu", Context.MODE_PRIVATE);
                        Bitmap before = drawn(chart);
                        settings.edit().putString("KDJ_1", "30").commit();
                        Bitmap after = drawn(chart);
                        settings.edit().remove("KDJ_1").commit();
                        int pane = chart.getHeight() * 3 / 4;
                        print("settings KDJ_1 = 30: chart " + (sameRows(before, after, 0, pane) ? "kept" : "changed")
                                + ", indicator pane " + (sameRows(before, after, pane, chart.getHeight()) ? "kept" : "changed"));
                        // the component's moving averages are drawn, not the K-line settings' ones
                        settings.edit().putString("kline_1", "7").putString("kline_2", "14").putString("kline_3", "28").commit();
                        print("settings MA 7/14/28: chart " + (sameRows(before, drawn(chart), 0, pane) ? "kept" : "changed"));
                        settings.edit().remove("kline_1").remove("kline_2").remove("kline_3").commit();
                        print("long press: " + lowAndClose(chart));
                        long t = SystemClock.uptimeMillis();
                        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 3f, 0));
                        release(chart);
                    }, "klineView settings KDJ_1 = 30: chart kept, indicator pane changed", "klineView settings MA 7/14/28: chart kept",
                    "klineView long press: 收 in the close colour, 低 in its own colour", "klineView event hideline null"),
            // the combined chart's K-line mode in landscape: a drag to the right nears the left edge, the page loads the
            // bars before the first one and sets them, the chart keeps its place and pages on from the older bars
            new Row("chartView", new String[]{"showline", "hideline", "onLeftDataChanged"}, new Object[]{"stockCode",
                    "600570", "codeType", "XSHG.ESA", "stockName", "恒生电子", "landscape", true, "disableLongpress", false, "chartType", "KLINEDAY",
                    "klineData", new Fed("loadKLine", "{stockCode:'600570',codeType:'XSHG.ESA',chartType:'KLINEDAY'}")},
                    chart -> {
                        View kline = ((ViewGroup) chart.getHostView()).getChildAt(0);
                        drawn(kline);
                        drag(kline, 0.05f, 0.95f);
                        JSONObject asked = lastEvent;
                        Bitmap before = drawn(kline);
                        chart.updateProperty("klineData", answer(chart.getInstance(), new Fed("loadKLine",
                                "{stockCode:'600570',codeType:'XSHG.ESA',date:" + asked.getIntValue("date") + ",time:"
                                        + asked.getIntValue("time") + ",period:" + asked.getIntValue("period") + "}")));
                        print("older bars set: the chart " + (sameRows(before, drawn(kline), 0, kline.getHeight() / 2)
                                ? "keeps its place" : "moves"));
                        for (int i = 0; i < 10 && lastEvent == asked; i++) {
                            drag(kline, 0.05f, 0.95f);
                        }
                        print("long press: " + lowAndClose(kline));
                    }, "chartView event onLeftDataChanged {\"date\":20240318,\"period\":6,\"time\":0}",
                    "chartView older bars set: the chart keeps its place",
                    "chartView event onLeftDataChanged {\"date\":20230612,\"period\":6,\"time\":0}",
                    "chartView long press: 收 in the close colour, 低 in its own colour"),
    };

    private final Call[] moduleCalls = {
            new Call("\"result\":\"success\"", "LightJSBridge", "call", "storage.writeData",
                    "{key:'greeting',value:'hello',domain:'memory'}", CALLBACK),
            new Call("\"result\":\"hello\"", "LightJSBridge", "call", "storage.readData",
                    "{key:'greeting',domain:'memory'}", CALLBACK),
            new Call("\"error_code\":\"10000\"", "LightJSBridge", "call", "nosuch.call", "{}", CALLBACK),
            // quotes from the quote-server stand-in; the answers are computed from its data file
            new Call("\"600570.SS\":[\"600570\",\"恒生电子\"", "dataCenter", "loadRealtime",
                    "{stockCode:'600570',codeType:'XSHG.ESA',stockName:'恒生电子'}", CALLBACK),
            new Call("\"00700.HK\":[\"00700\",\"腾讯控股\"", "dataCenter", "loadRealtime", "{stockCode:'00700',codeType:'XHKG-M.ES'}", CALLBACK),
            new Call("\"AAPL.O\":[\"苹果\"", "dataCenter", "loadRealtimeList",
                    "{en_prod_code:'600570.SS,000001.SZ,AAPL',fields:'prod_name,last_px,px_change_rate'}", CALLBACK),
            new Call("\"time\":931,", "dataCenter", "loadTrend", "{stockCode:'600570',codeType:'XSHG.ESA',chartType:'TRENDLINE'}", CALLBACK),
            new Call("\"day5TrendDipPlayDate\":20241216", "dataCenter", "loadTrend", "{stockCode:'00700',codeType:'XHKG-M.ES'}", CALLBACK),
            new Call("\"period\":6", "dataCenter", "loadKLine", "{stockCode:'600570',codeType:'XSHG.ESA',chartType:'KLINEDAY'}", CALLBACK),
            new Call("\"items\":[[20231226,0,", "dataCenter", "loadKLine",
                    "{stockCode:'600570',codeType:'XSHG.ESA',date:20240102,period:6,count:5,direction:1}", CALLBACK),
            new Call("\"period\":2", "dataCenter", "loadKLine", "{stockCode:'00700',codeType:'XHKG-M.ES',chartType:'KLINE5MIN'}", CALLBACK),
            new Call("\"business_direction\"]", "dataCenter", "loadTick", "{stockCode:'600570',codeType:'XSHG.ESA'}", CALLBACK),
            new Call("\"510300.XSHG.ETF\":[[20230220,", "dataCenter", "loadNetValue", "{stockCode:'510300',codeType:'XSHG.ETF'}", CALLBACK),
            new Call("\"fields\":[\"prod_name\",\"px_change_rate\"]", "dataCenter", "loadRankingStocks",
                    "{en_hq_type_code:'XSHG.esa,XSHE.esa',fields:'prod_name,px_change_rate',start_pos:0,data_count:5,"
                            + "sort_field_name:'px_change_rate',sort_type:'1'}", CALLBACK),
            new Call("\"600000.SS\":[\"浦发银行\"", "dataCenter", "loadBlockStocks", "{prod_code:'BK0475.XBHS',fields:'prod_name,last_px'}", CALLBACK),
            new Call("\"BABA.N\":[\"阿里巴巴\"]", "dataCenter", "loadBlockStocks", "{prod_code:'2.',fields:'prod_name'}", CALLBACK),
            new Call("\"prod_code\":\"600000\"", "dataCenter", "queryStocks", "{prod_code:'60',data_count:10}", CALLBACK),
            new Call("\"prod_name\":\"腾讯控股\"", "dataCenter", "queryStocks", "{prod_code:'腾'}", CALLBACK),
            new Call("\"600570.SS\"", 2, "dataCenter", "subscribe", "{subType:1,stockCode:'600570',codeType:'XSHG.ESA'}", CALLBACK),
            new Call("-> null", "dataCenter", "subscribe", "{subType:0,stockCode:'600570',codeType:'XSHG.ESA'}", CALLBACK),
            new Call("\"finance_mic\":\"XHKG-M\"", "dataCenter", "loadMarket", "{codeType:'XHKG-M.ES'}", CALLBACK),
            new Call("ok", "dataCenter", "saveMyStocks", "600570.XSHG.ESA,00700.XHKG-M.ES", CALLBACK),
            new Call("600570.XSHG.ESA,00700.XHKG-M.ES", "dataCenter", "getMyStocks", CALLBACK),
            new Call("恒生电子（600570）", "dataCenter", "loadF10StockInfo", "{stockCode:'600570',codeType:'XSHG.ESA'}", CALLBACK),
            new Call("亿,", "dataCenter", "loadShangHaiSharesBalance", "HLHGTBalance", CALLBACK),
            // an unknown stock: F10 answers null, a block or ranking without rows answers the error text
            new Call("-> null", "dataCenter", "loadF10StockInfo", "{stockCode:'NOPE',codeType:'XSHG.ESA'}", CALLBACK),
            new Call("\"result\":\"返回数据有误\"", "dataCenter", "loadBlockStocks", "{prod_code:'NOPE.XBHS',fields:'prod_name'}", CALLBACK),
    };

    private final List<String> output = new ArrayList<>();
    private String current;
    private volatile int answers;

    @Test
    public void host() throws Exception {
        GMUActivity home = (GMUActivity) StartApp.launch();
        File dir = new File("target/weex");
        dir.mkdirs();
        List<String> types = new ArrayList<>(new TreeSet<>(WXSDKEngine.getComponentTypes()));
        for (Row row : components) {
            assertTrue(row.name + " is not registered", types.contains(row.name));
        }
        for (String type : types) {
            Row row = null;
            for (Row r : components) {
                row = r.name.equals(type) ? r : row;
            }
            current = type;
            WXSDKInstance instance = new WXSDKInstance(home);
            instance.setOnEventListener((component, event, params) -> {
                lastEvent = params == null ? null : new JSONObject(params);
                print("event " + event + " " + JSON.toJSONString(params, SerializerFeature.MapSortField));
            });
            WXComponent component = instance.createComponent(type);
            assertNotNull(type, component);
            instance.getContainerView().setBackgroundColor(Color.WHITE);
            ViewGroup content = home.getBaseLayout().getContent();
            content.addView(instance.getContainerView());
            loadPagesFully(component.getHostView());
            if (row != null) {
                component.getEvents().addAll(Arrays.asList(row.events));
            }
            for (int i = 0; row != null && i < row.props.length; i += 2) {
                Object value = row.props[i + 1];
                component.updateProperty((String) row.props[i], value instanceof Fed ? answer(instance, (Fed) value) : value);
                print("prop " + row.props[i] + " = " + row.props[i + 1]);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (row != null) {
                row.action.run(component);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View view = component.getHostView();
            File png = new File(dir, type + ".png");
            print("view " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + " -> " + png);
            StartApp.writeScreen(home, png);
            content.removeView(instance.getContainerView());
        }

        WXSDKInstance page = new WXSDKInstance(home);
        for (Call call : moduleCalls) {
            current = call.module;
            int before = answers;
            String args = Arrays.toString(call.args).replace(CALLBACK.toString(), "JSCallback");
            print(call.method + "(" + args.substring(1, args.length() - 1) + ")");
            callModule(page, call);
            // Answers may come later from another thread: wait for one while running the main looper.
            long end = System.currentTimeMillis() + 10000;
            shadowOf(Looper.getMainLooper()).idle();
            while (answers < before + call.answers && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(call.module + "." + call.method + " answered " + (answers - before), answers >= before + call.answers);
            assertTrue(output.get(output.size() - 1), output.get(output.size() - 1).contains(call.expect));
        }
        for (Row row : components) {
            for (String line : row.expect) {
                assertTrue(line, output.contains(line));
            }
        }
    }

    private void print(String line) {
        output.add(current + " " + line);
        System.out.println("[weex] " + current + " " + line);
    }

    /** A JSCallback that prints each answer, its keys in the order the module put them (a ranking's rows in rank order). */
    private JSCallback printing(String what) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers++;
                print(what + " -> " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers++;
                print(what + " (kept alive) -> " + JSON.toJSONString(data));
            }
        };
    }

    private Object[] withCallback(String what, Object[] args) {
        Object[] passed = args.clone();
        for (int i = 0; i < passed.length; i++) {
            passed[i] = passed[i] == CALLBACK ? printing(what) : passed[i];
        }
        return passed;
    }

    private void callMethod(WXComponent component, String method, Object... args) {
        component.getInstance().callComponentMethod(component, method, withCallback(method, args));
    }

    private void callModule(WXSDKInstance instance, Call call) {
        instance.callModuleMethod(call.module, call.method, withCallback(call.method, call.args));
    }

    /** Plays the browser engine: each WebView in the view runs a successful page load for the urls it loads. */
    private static void loadPagesFully(View view) {
        if (view instanceof WebView) {
            shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPagesFully(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Calls dataCenter as the page does and waits for the answer. */
    private static Object answer(WXSDKInstance instance, Fed fed) throws InterruptedException {
        Object[] answer = new Object[1];
        instance.callModuleMethod("dataCenter", fed.method, fed.args, new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer[0] = data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer[0] = data;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(fed + " answered", answer[0]);
        return answer[0];
    }

    /** The texts of the text views in the view, in order, joined by "|". */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().replace('\n', ' ');
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }

    /** Taps the text view showing text in the view. */
    private static void click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** How many pixels of the colour the view draws. */
    /**
     * A long press on a K-line chart's last bar, then the finger moves left bar by bar to a bar whose low and close take
     * different colours: how the tooltip colours 收 and 低 there.
     */
    private String lowAndClose(View chart) {
        pressAndHold(chart, 0.995f);
        for (int i = 0; i < 60 && colors(lastEvent, 5) == colors(lastEvent, 6); i++) {
            long t = SystemClock.uptimeMillis();
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    chart.getWidth() * (0.995f - (i + 1) / 60f), chart.getHeight() / 3f, 0));
        }
        release(chart);
        // 收 (4) and 幅 (6) both compare the close with the previous close
        return "收 " + (colors(lastEvent, 4) == colors(lastEvent, 6) ? "in the close colour" : "in another colour")
                + ", 低 " + (colors(lastEvent, 5) != colors(lastEvent, 6) ? "in its own colour" : "in the close colour");
    }

    /** A finger across a view from one place to another (fractions of its width). */
    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.getWidth() * to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colors(JSONObject event, int i) {
        return event.getJSONObject("hsParams").getJSONArray("colors").getIntValue(i);
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean sameRows(Bitmap a, Bitmap b, int from, int to) {
        for (int y = from; y < to; y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int pixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /** Puts a finger on the view (x: a share of its width) and holds it past the long-press timeout. */
    private static void pressAndHold(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() / 3f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    private static void release(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Drags a view far upwards, as a finger does. */
    private static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 0, 0));
    }
}
