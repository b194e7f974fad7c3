/*
 * Holds one table of field-name and field-number pairs for the open quote interface. Two views are
 * derived from it: a name-to-number map, filled once in the static initializer, and an ordered
 * list of names from getALL_KEY. Because both come from FIELDS, adding a pair to the table updates
 * both views together.
 */
package com.wellebex.quotationbase.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 开放接口的行情字段名与字段号
 */
public class StaticConstantAndMethodUtils {
    // 字段名与字段号，按字段号排列；资金余额（期货持仓量）amount 为 95
    private static final Object[][] FIELDS = {
            // 代码、名称与状态
            {"prod_code", 1}, {"prod_name", 2}, {"hq_type_code", 3}, {"industry_code", 4}, {"money_type", 5},
            {"data_timestamp", 6}, {"trade_mins", 7}, {"trade_status", 8}, {"tradetime", 9},
            // 价格
            {"preclose_px", 10}, {"open_px", 11}, {"last_px", 12}, {"high_px", 13}, {"low_px", 14},
            {"close_px", 15}, {"avg_px", 16}, {"wavg_px", 17}, {"popc_px", 18}, {"up_px", 19},
            {"down_px", 20}, {"prev_settlement", 21}, {"settlement", 22},
            // 盘口与成交
            {"bid_grp", 30}, {"offer_grp", 31}, {"business_amount", 32}, {"business_balance", 33},
            {"business_balance_scale", 34}, {"current_amount", 35}, {"business_amount_in", 36},
            {"business_amount_out", 37},
            // 涨跌与比率
            {"px_change", 40}, {"px_change_rate", 41}, {"amplitude", 42}, {"vol_ratio", 43},
            {"entrust_rate", 44}, {"entrust_diff", 45}, {"turnover_ratio", 46},
            // 股本与估值
            {"total_shares", 50}, {"circulation_amount", 51}, {"pe_rate", 52}, {"dyn_pb_rate", 53},
            {"eps", 54}, {"market_value", 55}, {"circulation_value", 56}, {"shares_per_hand", 57},
            {"special_marker", 58}, {"iopv", 59}, {"w52_low_px", 60}, {"w52_high_px", 61},
            // 指数涨跌家数、领涨领跌、期货持仓
            {"rise_count", 70}, {"fall_count", 71}, {"member_count", 72}, {"rise_first_grp", 73},
            {"fall_first_grp", 74}, {"amount", 95}, {"amount_delta", 96},
    };

    /**
     * Public and mutable, filled once when the class initializes. For example, "last_px" maps to
     * 12. Looking up a name not in FIELDS returns null.
     */
    public static HashMap<String, Integer> filedNameToValueHashMap = new HashMap<>();

    static {
        for (Object[] field : FIELDS) {
            // The casts rely on every row being {String, Integer}. If a name appeared twice, the
            // later number would win.
            filedNameToValueHashMap.put((String) field[0], (Integer) field[1]);
        }
    }

    /**
     * 全部字段名，按字段号排列
     */
    public static ArrayList<String> getALL_KEY() {
        // A fresh list is built on each call, in the same order as FIELDS, so callers can change
        // it without affecting the table or other callers.
        ArrayList<String> keys = new ArrayList<>();
        for (Object[] field : FIELDS) {
            keys.add((String) field[0]);
        }
        return keys;
    }
}
