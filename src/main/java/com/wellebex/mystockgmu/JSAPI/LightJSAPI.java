/*
 * Adds, removes and lists the user's watch-list stocks for JavaScript callers, keeping them in the
 * RuntimeConfig of the current activity. The bridge creates an instance, passes it a callback
 * through setPluginCallback, then calls one method with the parsed JSON arguments. Every outcome,
 * including exceptions, goes back to the page through that callback rather than as a return value.
 * add and delete validate in the same way: missing keys give 10001, blank values give 10002, and
 * any thrown exception gives 10000 with its message.
 */
package com.wellebex.mystockgmu.JSAPI;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.RuntimeConfig;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class LightJSAPI {
    /**
     * Must be set through setPluginCallback before add, delete or list run, because each of them
     * reports its result only through this callback.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback ) {
        mPluginCallback = callback;
    }

    /**
     * 新增自选股
     *
     * @param params : jsonObject,包含股票的一些数据
     */
    public void add(JSONObject params) {
        try {
            // Both keys must be present, and extra keys such as the pageid the bridge adds are
            // ignored. getString converts a numeric value to text, so a numeric stockCode of
            // 600570 arrives as "600570".
            if (null != params && params.has("stockCode") && params.has("codeType")) {
                String stockCode = null;
                if (params.has("stockCode"))
                    stockCode = params.getString("stockCode");

                String codeType = null;
                if (params.has("codeType"))
                    codeType = params.getString("codeType");

                // The trimmed check turns away values made only of whitespace: a stockCode of "  "
                // trims to empty and gives 10002. A value that passes is still stored untrimmed.
                if (!TextUtils.isEmpty(stockCode) && !TextUtils.isEmpty(codeType) &&
                        !TextUtils.isEmpty(stockCode.trim()) && !TextUtils.isEmpty(codeType.trim())) {
                    Stock stock = new Stock();
                    stock.setStockCode(stockCode);
                    stock.setCodeType(codeType);
                    // 获取配置
                    RuntimeConfig runtimeConfig = ApplicationTool.getInstance().getRuntimeConfig(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    runtimeConfig.addMyStock(stock);
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("result", "success");
                    // The page gets {"result":"success"} as data, and the callback wraps it in an
                    // envelope with an info block.
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                } else {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "stockCode或codeType不能为空");
                }
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数");
            }
        } catch (Exception e) {
            // Any failure, including a JSONException from getString or put, is reported as 10000
            // with the exception message.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * 删除自选股
     *
     * @param params : 股票相关的json字符串
     */
    public void delete(JSONObject params) {
        try {
            if (null != params && params.has("stockCode") && params.has("codeType")) {
                String stockCode = null;
                if (params.has("stockCode"))
                    stockCode = params.getString("stockCode");

                String codeType = null;
                if (params.has("codeType"))
                    codeType = params.getString("codeType");

                if (!TextUtils.isEmpty(stockCode) && !TextUtils.isEmpty(codeType) &&
                        !TextUtils.isEmpty(stockCode.trim()) && !TextUtils.isEmpty(codeType.trim())) {
                    Stock stock = new Stock();
                    stock.setStockCode(stockCode);
                    stock.setCodeType(codeType);
                    // 获取配置
                    RuntimeConfig runtimeConfig = ApplicationTool.getInstance().getRuntimeConfig(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    // Works like add, and only the two codes are set on the Stock passed to
                    // deleteMyStock.
                    runtimeConfig.deleteMyStock(stock);
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("result", "success");
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                } else {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "stockCode或codeType不能为空");
                }
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * 自选股列表
     */
    public void list(JSONObject params) {
        // params is not read here. The page gets {"result":[...]} with one stockCode/codeType
        // object for each stored entry that parseStock can turn into a Stock.
        try {
            // 获取配置
            RuntimeConfig runtimeConfig = ApplicationTool.getInstance().getRuntimeConfig(HybridCore.getInstance().getPageManager().getCurrentActivity());
            String[] myStockStrArray = runtimeConfig.getMyStock();
            JSONObject resultObject = new JSONObject();
            JSONArray mystocks = new JSONArray();
            // A null or empty store still gives a success reply, with an empty array:
            // {"result":[]}.
            if (null != myStockStrArray && myStockStrArray.length > 0) {
                for (String myStockStr : myStockStrArray) {
                    Stock stock = QWQuoteBase.parseStock(myStockStr);
                    // Entries for which parseStock returns null are skipped without an error, so
                    // the array can be shorter than the stored list.
                    if (null != stock) {
                        JSONObject myStock = new JSONObject();
                        myStock.put("stockCode", stock.getStockCode());
                        myStock.put("codeType", stock.getCodeType());
                        mystocks.put(myStock);
                    }
                }
            }
            resultObject.put("result", mystocks);
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }
}
