package com.wellebex.quotationgmu;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.wellebex.gmubase.widget.PageBaseFragment;

public class KlineSetFragment extends PageBaseFragment {
    private EditText editItem1, editItem2, editItem3, editItem4, editItem5, editItem6;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int minValue, maxValue1, minValue2, maxValue2, minValue3,
            maxValue3;

    /**
     * header返回作用：按标题校验输入的指标参数，合法的值写入配置
     */
    public void onback() {
        // The header title chooses which indicator's fields are validated and which preference
        // keys are written. A title that matches none of these branches writes nothing.
        if (getHeader().getTitle().toString().equals("K线均线设置")) {
            // The "klinecount" preference decides how many of the six edit fields are read. When
            // it has never been stored, it defaults to "3". Any value other than "1" to "6" writes
            // nothing.
            if (prefs.getString("klinecount", "3").equals("1")) {
                // Each moving-average field is checked on its own. An empty field, or one below
                // minValue, leaves its stored key unchanged, while the other fields are still
                // saved.
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    // Every accepted field is committed straight away. A later field that fails
                    // the check therefore does not undo the fields already saved.
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("2")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("3")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("4")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem4.getText().toString().equals("")
                        && Integer.parseInt(editItem4.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_4", editItem4.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("5")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem4.getText().toString().equals("")
                        && Integer.parseInt(editItem4.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_4", editItem4.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem5.getText().toString().equals("")
                        && Integer.parseInt(editItem5.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_5", editItem5.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("6")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem4.getText().toString().equals("")
                        && Integer.parseInt(editItem4.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_4", editItem4.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem5.getText().toString().equals("")
                        && Integer.parseInt(editItem5.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_5", editItem5.getText()
                            .toString());
                    prefsEditor.commit();
                }
                // All six moving-average fields share the single lower bound minValue. There is no
                // upper bound and no ordering rule between them.
                if (!editItem6.getText().toString().equals("")
                        && Integer.parseInt(editItem6.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_6", editItem6.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("成交量设置")) {
            // Volume settings follow the same per-field rule as the moving averages, under the
            // "cjlcount" key, which also defaults to "3". Only counts "1" to "3" are handled, so a
            // larger count writes nothing.
            if (prefs.getString("cjlcount", "3").equals("1")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("cjlcount", "3").equals("2")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("cjlcount", "3").equals("3")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("BOLL设置")) {
            // Both BOLL values are saved together or not at all. If either field is empty or below
            // its own minimum, neither key changes.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2) {
                    prefsEditor.putString("BOLL_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("BOLL_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("RSI设置")) {
            // The RSI periods must stay strictly increasing. RSI_1 needs at least minValue, and
            // each later period must be greater than the one before it. Otherwise the later
            // periods are derived from the earlier ones instead of taken as typed.
            if (!editItem1.getText().toString().equals("")
                    && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) > Integer
                        .parseInt(editItem1.getText().toString())) {
                    // The case where RSI_2 is valid but RSI_3 is not is handled here. RSI_1 and
                    // RSI_2 are kept, and RSI_3 becomes RSI_2 + 1, capped at maxValue3. For
                    // example, with RSI_1 = 6, RSI_2 = 12 and RSI_3 = 10, the stored RSI_3 is 13,
                    // or maxValue3 if 13 reaches it.
                    if (!editItem3.getText().toString().equals("")
                            && Integer.parseInt(editItem3.getText().toString()) > Integer
                            .parseInt(editItem2.getText().toString())) {
                        prefsEditor.putString("RSI_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("RSI_2", editItem2.getText()
                                .toString());
                        prefsEditor.putString("RSI_3", editItem3.getText()
                                .toString());
                        prefsEditor.commit();
                    } else {
                        prefsEditor.putString("RSI_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("RSI_2", editItem2.getText()
                                .toString());
                        // The comparison uses >= and then writes maxValue3. So RSI_3 never exceeds
                        // maxValue3, and it equals maxValue3 as soon as RSI_2 + 1 reaches it.
                        if (Integer.parseInt(editItem2.getText().toString()) + 1 >= maxValue3) {
                            prefsEditor.putString("RSI_3", maxValue3 + "");
                        } else {
                            prefsEditor.putString("RSI_3", String.valueOf(Integer
                                    .parseInt(editItem2.getText().toString()) + 1));
                        }
                        prefsEditor.commit();
                    }
                } else {
                    if (Integer.parseInt(editItem1.getText().toString()) >= maxValue1) {
                        prefsEditor.putString("RSI_1", maxValue1 + "");
                    } else {
                        prefsEditor.putString("RSI_1", editItem1.getText()
                                .toString());
                    }

                    // Worked example: with RSI_1 = 6 and caps that are not reached, the stored
                    // values become 6, 7 and 8. With RSI_1 at or above maxValue1, RSI_1 is stored
                    // as maxValue1. RSI_2 and RSI_3 are still computed from the typed RSI_1, not
                    // from the capped one.
                    if (Integer.parseInt(editItem1.getText().toString()) + 1 >= maxValue2) {
                        prefsEditor.putString("RSI_2", maxValue2 + "");
                    } else {
                        prefsEditor.putString("RSI_2", String.valueOf(Integer
                                .parseInt(editItem1.getText().toString()) + 1));
                    }
                    if (Integer.parseInt(editItem1.getText().toString()) + 2 >= maxValue3) {
                        prefsEditor.putString("RSI_3", maxValue3 + "");
                    } else {
                        prefsEditor.putString("RSI_3", String.valueOf(Integer
                                .parseInt(editItem1.getText().toString()) + 2));
                    }
                    // SharedPreferences does not show uncommitted editor changes through
                    // getString. This therefore reloads the last committed RSI_2, or "12" if none
                    // was ever stored, not the RSI_1 + 1 value just put. The visible second field
                    // is overwritten with that value.
                    editItem2.setText(prefs.getString("RSI_2", "12"));
                    // The RSI_3 written at 250 is replaced here. It now depends on the reloaded
                    // RSI_2: it becomes maxValue3 if RSI_2 + 1 reaches the cap, or RSI_2 + 1 if
                    // the typed RSI_3 is not above that. Otherwise the typed RSI_3 is kept.
                    if (Integer.parseInt(editItem2.getText().toString()) + 1 >= maxValue3) {
                        prefsEditor.putString("RSI_3", maxValue3 + "");
                    } else if (Integer.parseInt(editItem2.getText().toString()) + 1 >= Integer
                            .parseInt(editItem3.getText().toString())) {
                        prefsEditor.putString("RSI_3", String.valueOf(Integer
                                .parseInt(editItem2.getText().toString()) + 1));
                    } else {
                        prefsEditor.putString("RSI_3", editItem3.getText().toString());
                    }
                    // All three RSI keys are committed together, so the stored set is written in
                    // one step.
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("MACD设置")) {
            // MACD needs the first and third fields to be non-empty and the first to be at least
            // minValue. The second field may be empty, because it is then derived.
            if (!editItem1.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    // MACD_2 is taken as typed only when it is strictly greater than MACD_1.
                    // Otherwise it is derived from MACD_1.
                    if (!editItem2.getText().toString().equals("")
                            && Integer.parseInt(editItem2.getText().toString()) > Integer
                            .parseInt(editItem1.getText().toString())) {
                        prefsEditor.putString("MACD_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("MACD_2", editItem2.getText()
                                .toString());
                    } else {
                        prefsEditor.putString("MACD_1", editItem1.getText()
                                .toString());
                        // The derived MACD_2 is MACD_1 + 1, but never below minValue2. For
                        // example, with MACD_1 = 12 and minValue2 = 26 it is stored as 26. With
                        // minValue2 = 10 it would be 13.
                        if (Integer.parseInt(editItem1.getText().toString()) + 1 <= minValue2) {
                            prefsEditor.putString("MACD_2", minValue2 + "");
                        } else {
                            prefsEditor.putString("MACD_2", String.valueOf(Integer
                                    .parseInt(editItem1.getText().toString()) + 1));
                        }
                    }
                    // MACD_3 is saved as typed. It is only checked for being non-empty, not
                    // against any bound.
                    prefsEditor.putString("MACD_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("KDJ设置")) {
            // KDJ saves its three values only as a group. Every field must be non-empty and meet
            // its own minimum: minValue, minValue2 and minValue3.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue3) {
                    prefsEditor.putString("KDJ_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("KDJ_2", editItem2.getText()
                            .toString());
                    prefsEditor.putString("KDJ_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("W%R设置")) {
            // W%R follows the all-or-nothing rule with two fields and minimums minValue and
            // minValue2.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2) {
                    prefsEditor.putString("W%R_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("W%R_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("BIAS设置")) {
            // BIAS follows the same three-field, all-or-nothing rule as KDJ.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue3) {
                    prefsEditor.putString("BIAS_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("BIAS_2", editItem2.getText()
                            .toString());
                    prefsEditor.putString("BIAS_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("ASI设置")) {
            // Single-value indicators keep the stored value when the field is empty or below
            // minValue.
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("ASI_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("VR设置")) {
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("VR_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("DMA设置")) {
            // DMA mirrors MACD: the first and third fields are required, and the first must be at
            // least minValue. DMA_2 is taken as typed only when it is greater than DMA_1.
            if (!editItem1.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    if (!editItem2.getText().toString().equals("")
                            && Integer.parseInt(editItem2.getText().toString()) > Integer
                            .parseInt(editItem1.getText().toString())) {
                        prefsEditor.putString("DMA_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("DMA_2", editItem2.getText()
                                .toString());
                    } else {
                        prefsEditor.putString("DMA_1", editItem1.getText()
                                .toString());
                        // The derived DMA_2 is DMA_1 + 1, capped above at maxValue2, rather than
                        // raised to a minimum as in MACD. For example, with DMA_1 = 10 and
                        // maxValue2 = 10, DMA_2 is stored as 10, equal to DMA_1.
                        if (Integer.parseInt(editItem1.getText().toString()) + 1 > maxValue2) {
                            prefsEditor.putString("DMA_2", maxValue2 + "");
                        } else {
                            prefsEditor.putString("DMA_2", String.valueOf(Integer
                                    .parseInt(editItem1.getText().toString()) + 1));
                        }
                    }
                    // DMA_3 is stored as typed, once it is non-empty.
                    prefsEditor.putString("DMA_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("PSY设置")) {
            // PSY saves both values only when both fields are non-empty and meet minValue and
            // minValue2.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2) {
                    prefsEditor.putString("PSY_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("PSY_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("OBV设置")) {
            // OBV and CCI each save one value under the same empty and minValue rule.
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("OBV_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("CCI设置")) {
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("CCI_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        }
    }

}
