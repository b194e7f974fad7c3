/*
 * Static helpers for the quote screens. They read the refresh interval and kline adjustment mode
 * from preferences and app config, ask the Level-2 entitlement service about the current user, and
 * read a market filter from module config. They also convert snapshot and kline data to nested
 * JSON and back. Each ...ForDB writer produces exactly the shape its ...FromDB reader parses, so a
 * change to keys or column order must be made on both sides.
 */
package com.wellebex.quotationbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.message.net.H5Application;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.widget.QiiLevel2Widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import standin.Level2Entitlement;

/**
 * 行情工具：刷新间隔、快照与K线的 JSON 形式
 */
public class QuoteUtils {
    private static final String TAG = "QuoteUtils";
    // 行情设置（QuoteSetFragment）的文件与键，值为刷新间隔秒数
    public static final String PREF_USER_INFO = "pref_user_info";
    public static final String KEY_REFRESH_TIME_GSM = "qii_settings_quote_refresh_time_gsm";
    public static final String KEY_REFRESH_TIME_WIFI = "qii_settings_quote_refresh_time_wifi";
    /**
     * Returned when there is no context, no stored value or a value that is not an integer.
     */
    public static final int DEFAULT_REFRESH_TIME = 5;
    // K线复权方式（AppConfig），0 前复权，1 不复权
    public static final String KEY_KLINE_MODE = "qii_kline_mode";

    // K线的字段
    private static final String[] KLINE_FIELDS = {"date", "time", "open_px", "high_px", "low_px", "close_px",
            "business_amount", "settlement"};

    public enum ScrollTableBusinessType {
        Rank, Block
    }

    /**
     * 行情刷新间隔（秒）：Wi-Fi 下取 Wi-Fi 的设置，其他网络取移动网络的设置，未设置时为 5
     */
    public static int getRefreshTime() {
        // Without an application context no preferences can be read, so the default applies.
        Context context = H5Application.getInstance().getmContext();
        if (context == null) {
            return DEFAULT_REFRESH_TIME;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network counts as mobile, so the GSM key is read. For example, Wi-Fi with "10"
        // stored gives 10, and mobile with nothing stored gives 5.
        String key = info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? KEY_REFRESH_TIME_WIFI : KEY_REFRESH_TIME_GSM;
        String value = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE).getString(key, null);
        try {
            return value == null ? DEFAULT_REFRESH_TIME : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return DEFAULT_REFRESH_TIME;
        }
    }

    /**
     * K线复权方式：0 前复权（默认），1 不复权。图上切换的存于 AppConfig；没有切换过时取指标设置页的
     * 前复权/不复权（"gmu" 的 qianfuquan，"0" 为不复权）
     */
    public static int getKlineMode() {
        String mode = AppConfig.getConfig(KEY_KLINE_MODE);
        Context context = H5Application.getInstance().getmContext();
        // A stored AppConfig value always wins. Only when none is stored and a context exists does
        // the indicator setting decide: a stored "0" gives 1, and anything else, including the
        // missing default "1", gives 0.
        if (mode == null && context != null) {
            return "0".equals(context.getSharedPreferences("gmu", Context.MODE_PRIVATE).getString("qianfuquan", "1")) ? 1 : 0;
        }
        // Reached when a mode is stored, or when there is neither a mode nor a context (giving 0);
        // a non-numeric mode also gives 0.
        try {
            return mode == null ? 0 : Integer.parseInt(mode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Level-2 行情（收费）的登录状态，问 Level-2 权限服务（stubs 中的 standin.Level2Entitlement）：
     * 1 未登录，2 已登录（还须 level2UserAuth 验权）
     */
    public static int checkLevelLogin(Context context) {
        return Level2Entitlement.isLoggedIn(UserManager.getUid()) ? QiiLevel2Widget.STATUS_LOGIN
                : QiiLevel2Widget.STATUS_NOT_LOGIN;
    }

    /**
     * 问 Level-2 权限服务当前用户能否看这只股票的 Level-2 行情：能则显示，不能则显示订购
     */
    public static void level2UserAuth(Context context, QiiLevel2Widget level2Widget, Stock stock) {
        // Entitlement is checked per stock, keyed by code and code type joined by a dot, the same
        // form generateRealtimeFromDB takes.
        if (Level2Entitlement.isEntitled(UserManager.getUid(), stock.getStockCode() + "." + stock.getCodeType())) {
            level2Widget.showLevel2Data(stock);
        } else {
            level2Widget.changeLevel2WidgetShow(QiiLevel2Widget.STATUS_NOT_BOUGHT, "");
        }
    }

    /**
     * Level-2 权限服务的订购页（renew 为 false）或续费页地址
     */
    public static String getLevel2PageUrl(boolean renew) {
        return renew ? Level2Entitlement.RENEW_URL : Level2Entitlement.BUY_URL;
    }

    /**
     * 配置的市场过滤（config 的 "markets" 数组，如 ["XSHG","XSHE"]）；没有配置时为 null
     */
    public static String[] getMarketFilterParserToArray(GmuConfig gmuConfig) {
        // A null config, null JSON or no "markets" array all give null rather than an empty array.
        JSONArray markets = gmuConfig == null || gmuConfig.getConfig() == null ? null
                : gmuConfig.getConfig().optJSONArray("markets");
        if (markets == null) {
            return null;
        }
        String[] result = new String[markets.length()];
        for (int i = 0; i < result.length; i++) {
            // optString does not throw, so every slot is filled and the result has the JSON
            // array's length.
            result[i] = markets.optString(i);
        }
        return result;
    }

    /**
     * 快照：{"data":{"snapshot":{"fields":[字段名...],"键":[值...]}}}，值按字段顺序
     */
    public static JSONObject generateRealtimeJSONObjectForDB(ArrayList<String> fields, Realtime realtime, String key) {
        JSONObject snapshot = new JSONObject();
        JSONArray values = new JSONArray();
        for (String field : fields) {
            Object value = realtime.getValue(field);
            // Missing values are stored as JSON null so values stay aligned with fields by index.
            // For example, fields [a, b] with only b set give [null, b's value].
            values.put(value == null ? JSONObject.NULL : value);
        }
        try {
            snapshot.put("fields", new JSONArray(fields));
            // The reader looks this row up by the stock's display code, so key must be that code
            // for the row to be found.
            snapshot.put(key, values);
            return new JSONObject().put("data", new JSONObject().put("snapshot", snapshot));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 由快照 JSON 还原行情。codeAndType 为 "代码.代码类型"，快照中该股票的键为它的显示代码
     * （QWQuoteBase.getDisplayCode）；行情的代码和代码类型取自 codeAndType，
     * 快照中没有该股票时只有代码和代码类型。
     */
    public static Realtime generateRealtimeFromDB(String codeAndType, String json) {
        // The parsed stock provides both the snapshot lookup key and, at the end, the result's
        // code and code type.
        Stock key = QWQuoteBase.parseStock(codeAndType);
        Realtime realtime = new Realtime(new Stock());
        try {
            JSONObject snapshot = new JSONObject(json).getJSONObject("data").getJSONObject("snapshot");
            JSONArray fields = snapshot.getJSONArray("fields");
            JSONArray values = snapshot.optJSONArray(QWQuoteBase.getDisplayCode(key));
            // Fields and values are paired by index, and the loop stops at the shorter array. If
            // the stock has no row, the realtime gets no values.
            for (int i = 0; values != null && i < fields.length() && i < values.length(); i++) {
                // Nulls written for missing fields are skipped, so those fields stay unset.
                if (!values.isNull(i)) {
                    realtime.setValue(fields.getString(i), values.get(i));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing data, snapshot or fields entry is only logged, and
            // values set before the failure are kept.
            LogUtils.e(TAG, "snapshot: " + e.getMessage());
        }
        // Written after the snapshot values, so code and type always come from codeAndType.
        realtime.getStock().setStockCode(key.getStockCode());
        realtime.getStock().setCodeType(key.getCodeType());
        return realtime;
    }

    /**
     * K线：{"data":{"candle":{"period":周期,"fields":[...],"items":[[日期,时间,开,高,低,收,量,结算],...]}}}
     */
    public static JSONObject generateKlineJSONObjectForDB(ArrayList<StockKline.Item> items, int period) {
        JSONArray rows = new JSONArray();
        try {
            for (StockKline.Item item : items) {
                // One row per bar, in KLINE_FIELDS order: date, time, open, high, low, close,
                // volume, settlement.
                rows.put(new JSONArray().put(item.getDate()).put(item.getTime()).put(item.getOpenPrice())
                        .put(item.getMaxPrice()).put(item.getMinPrice()).put(item.getClosePrice())
                        .put(item.getTotalDealAmount()).put(item.getSettlement()));
            }
            JSONObject candle = new JSONObject();
            candle.put("period", period);
            candle.put("fields", new JSONArray(KLINE_FIELDS));
            candle.put("items", rows);
            return new JSONObject().put("data", new JSONObject().put("candle", candle));
        } catch (JSONException e) {
            // A non-finite price such as NaN makes put throw JSONException, which is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 由K线 JSON 还原K线数据（含周期）；JSON 有误时为没有K线柱的日K
     */
    public static StockKline.Data generateKlineFromDB(String json) {
        try {
            JSONObject candle = new JSONObject(json).getJSONObject("data").getJSONObject("candle");
            StockKline.Data data = new StockKline.Data(candle.getInt("period"));
            JSONArray rows = candle.getJSONArray("items");
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                // Columns are read by position. Prices narrow from double to float, and volume is
                // read as a long.
                data.getKlineDatas().add(new StockKline.Item(row.getInt(0), row.getInt(1), (float) row.getDouble(2),
                        (float) row.getDouble(3), (float) row.getDouble(4), (float) row.getDouble(5),
                        row.getLong(6), (float) row.getDouble(7)));
            }
            return data;
        } catch (JSONException e) {
            // Any failure, including a single bad row, discards the bars already read, because
            // data is returned only after the loop finishes.
            LogUtils.e(TAG, "kline: " + e.getMessage());
            return new StockKline.Data(QWQuoteBase.KLinePeroid.PEROID_DAY);
        }
    }
}
