package com.wellebex.quotationgmu;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotewidget.widget.CanDragProgressView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings page for indicator parameters. The header title alone decides which indicator's stored
 * values, slider ranges and visible rows are shown.
 */
public class KlineSetFragment extends PageBaseFragment {

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private TextView paramLabel1, paramLabel2, paramLabel3;
	private CanDragProgressView progress1, progress2, progress3, progress4,
			progress5, progress6;

	private TextView text1, text2, text3;

	private TextView macdTitleLabel1, macdTitleLabel2, macdTitleLabel3;

	private EditText editItem1, editItem2, editItem3, editItem4, editItem5,
			editItem6;

	private RelativeLayout rela1, rela2, rela3, rela4, rela5, rela6,
			extraRowLayout;

	private String[] nameDescriptions;
	private int minValue, maxValue1;
	private int minValue2, maxValue2;
	private int minValue3, maxValue3;
	private int minValue4, maxValue4;
	private int minValue5, maxValue5;
	private int minValue6, maxValue6;

	/**
	 * Rebuilds the page for whichever indicator the header title names. It runs in four passes
	 * over that title: MACD labels, per-indicator ranges and values, the extra row and suffix
	 * text, then row visibility. Any title that matches no branch leaves the sliders and edit
	 * fields as they were.
	 */
	public void showKline() {
		// The three MACD title labels are shown only on the MACD page and hidden on every other
		// page. Unlike the other views, they do not depend on config or preferences.
		if (getHeader().getTitle().toString()
				.equals("MACD\u8bbe\u7f6e")) {
			macdTitleLabel1.setVisibility(View.VISIBLE);
			macdTitleLabel2.setVisibility(View.VISIBLE);
			macdTitleLabel3.setVisibility(View.VISIBLE);
		} else {
			macdTitleLabel1.setVisibility(View.GONE);
			macdTitleLabel2.setVisibility(View.GONE);
			macdTitleLabel3.setVisibility(View.GONE);
		}

		if (getHeader().getTitle().toString()
				.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("K\u7ebf\u5747\u7ebf")) {
					// Configured default parameters are copied into the preferences only once
					if (mGmuConfig.getConfig().getJSONObject("K\u7ebf\u5747\u7ebf")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_kline", "")
									.equals("notfistload")) {
						// The flag is set only inside this check. If "KlineIndexData" exists but
						// has no "klineData", the copy is attempted again on every visit.
						if (mGmuConfig.getConfig()
								.getJSONObject("K\u7ebf\u5747\u7ebf")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							// Each element i is stored under a 1-based key. For example, klineData
							// [5, 10, 20] becomes kline_1="5", kline_2="10" and kline_3="20". Only
							// as many keys as the array holds are written, and later keys keep
							// their old value or the fallback below.
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("K\u7ebf\u5747\u7ebf")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig.getConfig()
										.getJSONObject("K\u7ebf\u5747\u7ebf")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								// getString also turns numeric JSON elements into text, so the
								// later Integer.parseInt needs the element to print as a plain
								// integer. A value such as 5.0 would make that parse throw.
								prefsEditor.putString("kline_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_kline",
									"notfistload");
							// commit() writes synchronously, so the prefs.getString calls below
							// already see these values on the same pass.
							prefsEditor.commit();
						}

					}
					// The range is read on every visit, not only the first. On this page all six
					// sliders share the single pair at index 0, stored as [min, max].
					if (mGmuConfig.getConfig().getJSONObject("K\u7ebf\u5747\u7ebf")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("K\u7ebf\u5747\u7ebf")
								.getJSONArray("KlineChangeRange");
						// The maximum is set before the minimum on every slider. Keep that order
						// if the progress view checks one bound against the other.
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress4.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress4.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress5.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress5.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress6.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress6.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						// The min/max fields mirror the slider bounds. Code elsewhere in the class
						// can then check typed values without asking the views.
						minValue = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue4 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue4 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue5 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue5 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue6 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue6 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						// These fallback bounds apply only when the config has this indicator's
						// entry but no "KlineChangeRange". When the config or the entry is
						// missing, the bounds stay at whatever the sliders last held.
						progress1.setmMaxValue(250);
						progress1.setmMinValue(1);
						progress2.setmMaxValue(250);
						progress2.setmMinValue(1);
						progress3.setmMaxValue(250);
						progress3.setmMinValue(1);
						progress4.setmMaxValue(250);
						progress4.setmMinValue(1);
						progress5.setmMaxValue(250);
						progress5.setmMinValue(1);
						progress6.setmMaxValue(250);
						progress6.setmMinValue(1);
						minValue = 1;
						maxValue1 = 250;
						minValue2 = 1;
						maxValue2 = 250;
						minValue3 = 1;
						maxValue3 = 250;
						minValue4 = 1;
						maxValue4 = 250;
						minValue5 = 1;
						maxValue5 = 250;
						minValue6 = 1;
						maxValue6 = 250;
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The stored value must parse as an int, or NumberFormatException escapes this method
			// uncaught. This holds for every setmFirstValue call that follows. The fallback
			// strings are used only when a key was never written.
			progress1.setmFirstValue(Integer.parseInt(prefs.getString("kline_1",
					"5")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString("kline_2",
					"10")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString("kline_3",
					"30")));
			// Each edit field gets the same key and the same fallback as its slider, so the two
			// start in agreement.
			editItem1.setText(prefs.getString("kline_1", "5"));
			editItem2.setText(prefs.getString("kline_2", "10"));
			editItem3.setText(prefs.getString("kline_3", "30"));
			progress4.setmFirstValue(Integer.parseInt(prefs.getString("kline_4",
					"5")));
			progress5.setmFirstValue(Integer.parseInt(prefs.getString("kline_5",
					"5")));
			progress6.setmFirstValue(Integer.parseInt(prefs.getString("kline_6",
					"5")));
			editItem4.setText(prefs.getString("kline_4", "5"));
			editItem5.setText(prefs.getString("kline_5", "5"));
			editItem6.setText(prefs.getString("kline_6", "5"));
		} else if (getHeader().getTitle().toString()
				.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("\u6210\u4ea4\u91cf")) {
					if (mGmuConfig.getConfig().getJSONObject("\u6210\u4ea4\u91cf")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_c", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig()
								.getJSONObject("\u6210\u4ea4\u91cf")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("\u6210\u4ea4\u91cf")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								// Same first-load copy as the moving-average page, but with "cjl_"
								// keys and a separate flag. Each indicator seeds its own defaults
								// on its own first visit.
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("\u6210\u4ea4\u91cf")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("cjl_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_c",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("\u6210\u4ea4\u91cf")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("\u6210\u4ea4\u91cf")
								.getJSONArray("KlineChangeRange");
						// This page uses only three sliders, all bounded by pair 0. The bounds of
						// sliders 4 to 6 keep whatever values were set before.
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(250);
						progress1.setmMinValue(1);
						progress2.setmMaxValue(250);
						progress2.setmMinValue(1);
						progress3.setmMaxValue(250);
						progress3.setmMinValue(1);
						minValue = 1;
						maxValue1 = 250;
						minValue2 = 1;
						maxValue2 = 250;
						minValue3 = 1;
						maxValue3 = 250;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"cjl_1", "5")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"cjl_2", "10")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"cjl_3", "20")));
			editItem1.setText(prefs.getString("cjl_1", "5"));
			editItem2.setText(prefs.getString("cjl_2", "10"));
			editItem3.setText(prefs.getString("cjl_3", "20"));
		} else if (getHeader().getTitle().toString()
				.equals("KDJ\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("KDJ")) {
					if (mGmuConfig.getConfig().getJSONObject("KDJ")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_kdj", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("KDJ")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("KDJ")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("KDJ")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("KDJ_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_kdj",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("KDJ")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("KDJ")
								.getJSONArray("KlineChangeRange");
						// From here on, each slider has its own pair: slider n reads
						// KlineChangeRange[n-1]. If there are fewer pairs than sliders,
						// getJSONArray throws, and the catch skips the bounds that remain.
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						// These defaults give each KDJ slider its own range: 1..100 for the first
						// and 2..40 for the other two.
						progress1.setmMaxValue(100);
						progress1.setmMinValue(1);
						progress2.setmMaxValue(40);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(40);
						progress3.setmMinValue(2);
						minValue = 1;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 40;
						minValue3 = 2;
						maxValue3 = 40;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"KDJ_1", "9")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"KDJ_2", "3")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"KDJ_3", "3")));
			editItem1.setText(prefs.getString("KDJ_1", "9"));
			editItem2.setText(prefs.getString("KDJ_2", "3"));
			editItem3.setText(prefs.getString("KDJ_3", "3"));
		} else if (getHeader().getTitle().toString()
				.equals("MACD\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("MACD")) {
					if (mGmuConfig.getConfig().getJSONObject("MACD")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_macd", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("MACD")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("MACD")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("MACD")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("MACD_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_macd",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("MACD")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("MACD")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						// For MACD the first two sliders have different ranges (5..40 and
						// 10..100). Their stored fallbacks 12 and 26 fall inside them.
						progress1.setmMaxValue(40);
						progress1.setmMinValue(5);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(10);
						progress3.setmMaxValue(40);
						progress3.setmMinValue(2);
						minValue = 5;
						maxValue1 = 40;
						minValue2 = 10;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 40;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"MACD_1", "12")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"MACD_2", "26")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"MACD_3", "9")));
			editItem1.setText(prefs.getString("MACD_1", "12"));
			editItem2.setText(prefs.getString("MACD_2", "26"));
			editItem3.setText(prefs.getString("MACD_3", "9"));
		} else if (getHeader().getTitle().toString()
				.equals("RSI\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("RSI")) {
					if (mGmuConfig.getConfig().getJSONObject("RSI")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_rsi", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("RSI")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("RSI")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("RSI")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("RSI_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_rsi",
									"notfistload");
							prefsEditor.commit();
						}
					}

					if (mGmuConfig.getConfig().getJSONObject("RSI")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("RSI")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"RSI_1", "6")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"RSI_2", "12")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"RSI_3", "24")));
			editItem1.setText(prefs.getString("RSI_1", "6"));
			editItem2.setText(prefs.getString("RSI_2", "12"));
			editItem3.setText(prefs.getString("RSI_3", "24"));
		} else if (getHeader().getTitle().toString()
				.equals("PSY\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("PSY")) {
					if (mGmuConfig.getConfig().getJSONObject("PSY")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_psy", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("PSY")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("PSY")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("PSY")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("PSY_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_psy",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("PSY")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("PSY")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						// PSY uses two sliders, so only two range pairs are read. The third
						// slider's bounds are left untouched.
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"PSY_1", "12")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"PSY_2", "6")));
			editItem1.setText(prefs.getString("PSY_1", "12"));
			editItem2.setText(prefs.getString("PSY_2", "6"));
		} else if (getHeader().getTitle().toString()
				.equals("CCI\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("CCI")) {
					if (mGmuConfig.getConfig().getJSONObject("CCI")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_cci", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("CCI")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("CCI")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("CCI")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("CCI_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_cci",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("CCI")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("CCI")
								.getJSONArray("KlineChangeRange");
						// CCI, ASI and VR each use a single slider and read only pair 0.
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"CCI_1", "14")));
			editItem1.setText(prefs.getString("CCI_1", "14"));
		} else if (getHeader().getTitle().toString()
				.equals("BIAS\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("BIAS")) {
					if (mGmuConfig.getConfig().getJSONObject("BIAS")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_bias", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("BIAS")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("BIAS")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("BIAS")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("BIAS_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_bias",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("BIAS")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("BIAS")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"BIAS_1", "6")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"BIAS_2", "12")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"BIAS_3", "24")));
			editItem1.setText(prefs.getString("BIAS_1", "6"));
			editItem2.setText(prefs.getString("BIAS_2", "12"));
			editItem3.setText(prefs.getString("BIAS_3", "24"));
		} else if (getHeader().getTitle().toString()
				.equals("ASI\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("ASI")) {
					if (mGmuConfig.getConfig().getJSONObject("ASI")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_asi", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("ASI")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("ASI")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("ASI")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("ASI_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_asi",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("ASI")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("ASI")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"ASI_1", "6")));
			editItem1.setText(prefs.getString("ASI_1", "6"));
		} else if (getHeader().getTitle().toString()
				.equals("W%R\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("W%R")) {
					if (mGmuConfig.getConfig().getJSONObject("W%R")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_wr", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("W%R")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("W%R")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("W%R")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								// The key prefix contains '%'. This makes no difference to
								// SharedPreferences, which accepts any string as a key.
								prefsEditor.putString("W%R_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_wr",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("W%R")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("W%R")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"W%R_1", "14")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"W%R_2", "28")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"W%R_3", "20")));
			editItem1.setText(prefs.getString("W%R_1", "14"));
			editItem2.setText(prefs.getString("W%R_2", "28"));
			editItem3.setText(prefs.getString("W%R_3", "20"));
		} else if (getHeader().getTitle().toString()
				.equals("BOLL\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("BOLL")) {
					if (mGmuConfig.getConfig().getJSONObject("BOLL")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_boll", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("BOLL")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("BOLL")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("BOLL")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("BOLL_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_boll",
									"notfistload");
							prefsEditor.commit();
						}
					}
					if (mGmuConfig.getConfig().getJSONObject("BOLL")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("BOLL")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
					} else {
						// For BOLL the second slider allows 1..10, a much narrower range than the
						// first (5..300).
						progress1.setmMaxValue(300);
						progress1.setmMinValue(5);
						progress2.setmMaxValue(10);
						progress2.setmMinValue(1);
						minValue = 5;
						maxValue1 = 300;
						minValue2 = 1;
						maxValue2 = 10;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"BOLL_1", "20")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"BOLL_2", "2")));
			editItem1.setText(prefs.getString("BOLL_1", "20"));
			editItem2.setText(prefs.getString("BOLL_2", "2"));
		} else if (getHeader().getTitle().toString()
				.equals("OBV\u8bbe\u7f6e")) {
			// OBV takes no config at all. Its bounds and the min/max fields are fixed here on
			// every visit.
			progress1.setmMaxValue(100);
			progress1.setmMinValue(12);
			// The fallback for OBV_1 is 5, while the minimum set just above is 12. When nothing is
			// stored, the slider is handed a starting value below its own minimum.
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"OBV_1", "5")));
			progress2.setmMaxValue(10);
			progress2.setmMinValue(1);
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"OBV_2", "10")));
			progress3.setmMaxValue(100);
			progress3.setmMinValue(2);
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"OBV_3", "20")));
			editItem1.setText(prefs.getString("OBV_1", "5"));
			editItem2.setText(prefs.getString("OBV_2", "10"));
			editItem3.setText(prefs.getString("OBV_3", "20"));
			minValue = 12;
			maxValue1 = 100;
			minValue2 = 1;
			maxValue2 = 10;
			minValue3 = 2;
			maxValue3 = 100;
		} else if (getHeader().getTitle().toString()
				.equals("VR\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("VR")) {
					if (mGmuConfig.getConfig().getJSONObject("VR")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_vr", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("VR")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("VR")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("VR")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("VR_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_vr",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("VR")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("VR")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(12);
						minValue = 12;
						maxValue1 = 100;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"VR_1", "24")));
			editItem1.setText(prefs.getString("VR_1", "24"));
		} else if (getHeader().getTitle().toString()
				.equals("DMA\u8bbe\u7f6e")) {
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("DMA")) {
					if (mGmuConfig.getConfig().getJSONObject("DMA")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_dma", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("DMA")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("DMA")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("DMA")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("DMA_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_dma",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("DMA")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("DMA")
								.getJSONArray("KlineChangeRange");
						// DMA reads range bounds as strings and parses them, so the config may
						// give them as quoted numbers. A non-numeric string throws
						// NumberFormatException, which the JSONException catch does not handle.
						progress1.setmMaxValue(Integer
								.parseInt(klineChangeArray.getJSONArray(0)
										.getString(1)));
						progress1.setmMinValue(Integer
								.parseInt(klineChangeArray.getJSONArray(0)
										.getString(0)));
						progress2.setmMaxValue(Integer
								.parseInt(klineChangeArray.getJSONArray(1)
										.getString(1)));
						progress2.setmMinValue(Integer
								.parseInt(klineChangeArray.getJSONArray(1)
										.getString(0)));
						progress3.setmMaxValue(Integer
								.parseInt(klineChangeArray.getJSONArray(2)
										.getString(1)));
						progress3.setmMinValue(Integer
								.parseInt(klineChangeArray.getJSONArray(2)
										.getString(0)));
						minValue = Integer.parseInt(klineChangeArray
								.getJSONArray(0).getString(0));
						maxValue1 = Integer.parseInt(klineChangeArray
								.getJSONArray(0).getString(1));
						minValue2 = Integer.parseInt(klineChangeArray
								.getJSONArray(1).getString(0));
						maxValue2 = Integer.parseInt(klineChangeArray
								.getJSONArray(1).getString(1));
						minValue3 = Integer.parseInt(klineChangeArray
								.getJSONArray(2).getString(0));
						maxValue3 = Integer.parseInt(klineChangeArray
								.getJSONArray(2).getString(1));
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(10);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 10;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"DMA_1", "10")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"DMA_2", "50")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"DMA_3", "10")));
			editItem1.setText(prefs.getString("DMA_1", "10"));
			editItem2.setText(prefs.getString("DMA_2", "50"));
			editItem3.setText(prefs.getString("DMA_3", "10"));
		}

		// The extra row is shown for the moving-average page unless six lines are configured. For
		// the volume page it is shown unless three lines are configured. It is hidden on every
		// other page.
		if (getHeader().getTitle().toString()
				.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
			// A missing count defaults to "3" here and in the row logic below. An unset preference
			// is treated as three lines.
			if (prefs.getString("klinecount", "3").equals("6")) {
				extraRowLayout.setVisibility(View.GONE);
			} else {
				extraRowLayout.setVisibility(View.VISIBLE);
			}

		} else if (getHeader().getTitle().toString()
				.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")) {
			if (prefs.getString("cjlcount", "3").equals("3")) {
				extraRowLayout.setVisibility(View.GONE);
			} else {
				extraRowLayout.setVisibility(View.VISIBLE);
			}
		} else {
			extraRowLayout.setVisibility(View.GONE);
		}

		// The moving-average and volume pages give each value the longer suffix. All other
		// indicators use the short suffix.
		if (getHeader().getTitle().toString()
				.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")
				|| getHeader().getTitle().toString()
						.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
			text1.setText("日均线");
			text2.setText("日均线");
			text3.setText("日均线");
		} else {
			text1.setText("日");
			text2.setText("日");
			text3.setText("日");

		}

		// With no name descriptions, row visibility comes from the title and the stored line
		// counts. With descriptions, it comes only from the length of the array.
		if (nameDescriptions == null) {
			paramLabel1.setVisibility(View.GONE);
			paramLabel2.setVisibility(View.GONE);
			paramLabel3.setVisibility(View.GONE);
			// On the W%R page only two rows are shown, even though three values are loaded above.
			if (getHeader().getTitle().toString()
					.equals("W%R\u8bbe\u7f6e")) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.GONE);
			} else if (getHeader().getTitle().toString()
					.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")) {
				// "none" hides every volume row, whatever the stored count says.
				if (prefs.getString("cjl", "").equals("none")) {
					rela1.setVisibility(View.GONE);
					rela2.setVisibility(View.GONE);
					rela3.setVisibility(View.GONE);
				} else if (prefs.getString("cjlcount", "3").equals("1")) {
					rela1.setVisibility(View.VISIBLE);
					rela2.setVisibility(View.GONE);
					rela3.setVisibility(View.GONE);
				} else if (prefs.getString("cjlcount", "3").equals("2")) {
					rela1.setVisibility(View.VISIBLE);
					rela2.setVisibility(View.VISIBLE);
					rela3.setVisibility(View.GONE);
				} else if (prefs.getString("cjlcount", "3").equals("3")) {
					rela1.setVisibility(View.VISIBLE);
					rela2.setVisibility(View.VISIBLE);
					rela3.setVisibility(View.VISIBLE);
				}
			} else if (getHeader().getTitle().toString()
					.equals("OBV\u8bbe\u7f6e")) {
				// OBV hides all three rows even though values were loaded into them above.
				rela1.setVisibility(View.GONE);
				rela2.setVisibility(View.GONE);
				rela3.setVisibility(View.GONE);
			} else if (getHeader().getTitle().toString()
					.equals("CCI\u8bbe\u7f6e")
					|| getHeader().getTitle().toString()
							.equals("ASI\u8bbe\u7f6e")
					|| getHeader().getTitle().toString()
							.equals("VR\u8bbe\u7f6e")) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.GONE);
				rela3.setVisibility(View.GONE);
			} else {
				// All three rows are shown first. The moving-average branch below may then hide
				// some of them and reveal rows 4 to 6.
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.VISIBLE);

				if (getHeader().getTitle().toString()
						.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
					// "none" hides all six moving-average rows. Otherwise, "klinecount" from 1 to
					// 6 shows that many rows from the top. For example, "4" shows rows 1 to 4 and
					// hides rows 5 and 6.
					if (prefs.getString("kline", "").equals("none")) {
						rela1.setVisibility(View.GONE);
						rela2.setVisibility(View.GONE);
						rela3.setVisibility(View.GONE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("1")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.GONE);
						rela3.setVisibility(View.GONE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("2")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.GONE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("3")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("4")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.VISIBLE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("5")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.VISIBLE);
						rela5.setVisibility(View.VISIBLE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("6")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.VISIBLE);
						rela5.setVisibility(View.VISIBLE);
						rela6.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// All three labels are made visible even when fewer names are supplied. The labels
			// without a name keep their previous text.
			paramLabel1.setVisibility(View.VISIBLE);
			paramLabel2.setVisibility(View.VISIBLE);
			paramLabel3.setVisibility(View.VISIBLE);
			// Only lengths 1 to 3 are handled. An empty array or one with more than three names
			// leaves the row visibility unchanged.
			if (nameDescriptions.length == 1) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.GONE);
				rela3.setVisibility(View.GONE);
				paramLabel1.setText(nameDescriptions[0]);
			} else if (nameDescriptions.length == 2) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.GONE);
				paramLabel1.setText(nameDescriptions[0]);
				paramLabel2.setText(nameDescriptions[1]);
			} else if (nameDescriptions.length == 3) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.VISIBLE);
				paramLabel1.setText(nameDescriptions[0]);
				paramLabel2.setText(nameDescriptions[1]);
				paramLabel3.setText(nameDescriptions[2]);
			}
		}
	}

}
