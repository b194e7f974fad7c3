/*
 * Builds the JSON form of a ranking list. It writes one "fields" array of field names, then, for
 * each quote that has a code, an array of its values in field order, stored under the next id from
 * ids.
 */
package com.wellebex.quotationbase.utils;

import com.wellebex.quotewidget.item.Realtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 排行列表的 JSON 形式
 */
public class SortListUtils {

    /**
     * {"data":{"sort":{"fields":[字段名...],"标识":[值...],...}}}。标识依次对应有代码的行情
     * （没有代码的行情不占标识），值按字段顺序。
     */
    public static JSONObject generateRealtimeListJSONObjectForDB(ArrayList<String> keys, JSONArray ids, ArrayList<Realtime> realtimes) {
        JSONObject sort = new JSONObject();
        try {
            sort.put("fields", new JSONArray(keys));
            int index = 0;
            for (Realtime realtime : realtimes) {
                // index moves forward only for rows that are used. For realtimes [A, no code, B]
                // with ids [x, y], x is paired with A and y with B. Rows beyond the supply of ids
                // are dropped.
                if (realtime.getCode() == null || index >= ids.length()) {
                    continue;
                }
                JSONArray values = new JSONArray();
                for (String key : keys) {
                    Object value = realtime.getValue(key);
                    // A null value becomes JSONObject.NULL, so each value keeps the same position
                    // as its field name.
                    values.put(value == null ? JSONObject.NULL : value);
                }
                sort.put(ids.getString(index++), values);
            }
            return new JSONObject().put("data", new JSONObject().put("sort", sort));
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers are not forced to catch it.
            throw new IllegalArgumentException(e);
        }
    }
}
