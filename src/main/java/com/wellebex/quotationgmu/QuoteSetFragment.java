/*
 * A preference fragment that builds a settings screen in code with three list choices: quote
 * refresh time on mobile data, refresh time on Wi-Fi, and the quote push subscription level. Their
 * values are stored in the "pref_user_info" shared preferences. Colours come from a GmuConfig
 * passed in the launching intent and are applied to each list and to the window background. The
 * subscription default comes from the "LEVEL1_SUBS" app config, or else from the
 * realtimeSubscribedLevel array in the "stock_detail" config. On pause, the refresh time is pushed
 * to the shared QWTimer.
 */
package com.wellebex.quotationgmu;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.preference.PreferenceScreen;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.BasePreferenceFragment;
import com.wellebex.quotationbase.utils.BackgroundCheck;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotationgmu.adapter.QiiListPreference;
import com.wellebex.quotewidget.utils.QWTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class QuoteSetFragment extends BasePreferenceFragment {

    private GmuConfig gmuConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BackgroundCheck.onCreate(getActivity());
        super.onCreate(savedInstanceState);
        // The file name is set before the screen is built, so the preferences built below save
        // under it.
        getPreferenceManager().setSharedPreferencesName("pref_user_info");

        getActivity().overridePendingTransition(R.anim.hlgb_slide_in_right, R.anim.hlgb_slide_out_left);
        // May be null when the extra is absent; applyStyle and onVisible then leave the default
        // look.
        gmuConfig = (GmuConfig) getActivity().getIntent().getParcelableExtra("bundle_key_gmu_config");
        // Built after gmuConfig is read because applyStyle depends on it.
        setPreferenceScreen(buildPreferenceScreen());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private PreferenceScreen buildPreferenceScreen(){
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        QiiListPreference GSMPrefrence = new QiiListPreference(getActivity());
        // Entries and values are paired arrays; the entry at index i is stored as the value at
        // index i.
        GSMPrefrence.setEntries(R.array.gsm_time);
        String[] entryValues1 = getContext().getResources().getStringArray(R.array.gsm_time_value);
        // Logging the first element requires the value array to be non-empty.
        LogUtils.d("prefdev", "entryValues1 length:" + entryValues1.length + ",[0]=" + entryValues1[0]);
        GSMPrefrence.setEntryValues(entryValues1);
        GSMPrefrence.setKey("qii_settings_quote_refresh_time_gsm");
        GSMPrefrence.setSummary(R.string.qii_setting_quote_setting_GSM);
        // The stored value is the refresh time as a string, and it must equal one of the entry
        // values for that row to show as chosen.
        GSMPrefrence.setValue(QuoteUtils.getRefreshTime() + "");
        applyStyle(GSMPrefrence);
        preferenceScreen.addPreference(GSMPrefrence);
        preferenceScreen.addPreference(GSMPrefrence);

        QiiListPreference WifiPrefrence = new QiiListPreference(getActivity());
        WifiPrefrence.setEntries(R.array.wifi_time);
        String[] entryValues2 = getContext().getResources().getStringArray(R.array.wifi_time_value);
        LogUtils.d("prefdev", "entryValues2 length:" + entryValues2.length + ",[0]=" + entryValues2[0]);

        WifiPrefrence.setEntryValues(R.array.wifi_time_value);
        WifiPrefrence.setKey("qii_settings_quote_refresh_time_wifi");
        WifiPrefrence.setSummary(R.string.qii_setting_quote_setting_WIFI);
        // Both refresh lists start from the same QuoteUtils refresh time.
        WifiPrefrence.setValue(QuoteUtils.getRefreshTime() + "");
        preferenceScreen.addPreference(WifiPrefrence);
        applyStyle(WifiPrefrence);

        QiiListPreference SubscribePrefrence = new QiiListPreference(getActivity());
        SubscribePrefrence.setEntries(R.array.quote_subs);
        String[] entryValues3 = getContext().getResources().getStringArray(R.array.quote_subs_value);
        LogUtils.d("prefdev", "entryValues2 length:" + entryValues3.length + ",[0]=" + entryValues3[0]);
        SubscribePrefrence.setEntryValues(R.array.quote_subs_value);
        SubscribePrefrence.setKey("qii_settings_quote");
        SubscribePrefrence.setSummary("行情主推");
        preferenceScreen.addPreference(SubscribePrefrence);
        applyStyle(SubscribePrefrence);


        // "open" selects "1001"; any other non-null value selects "1000".
        if (AppConfig.getConfig("LEVEL1_SUBS") != null) {
            if (AppConfig.getConfig("LEVEL1_SUBS").equals("open")) {
                SubscribePrefrence.setValue("1001");
            } else {
                SubscribePrefrence.setValue("1000");
            }
        }else {
            // Scans realtimeSubscribedLevel for an element whose string is "1". Example: ["2","1"]
            // first sets "1000", then "1001" and returns. A missing config, missing key or empty
            // array gives "1000".
            try {
                if (GmuManager.getInstance().loadGmuConfig("stock_detail") != null) {
                    if (GmuManager.getInstance().loadGmuConfig("stock_detail").has("config") &&
                        GmuManager.getInstance().loadGmuConfig("stock_detail").getJSONObject("config").has("realtimeSubscribedLevel")) {
                        if (GmuManager.getInstance().loadGmuConfig("stock_detail").getJSONObject("config").getJSONArray("realtimeSubscribedLevel").length() > 0) {
                            for (int i = 0;i < GmuManager.getInstance().loadGmuConfig("stock_detail").getJSONObject("config").getJSONArray("realtimeSubscribedLevel").length(); i++) {
                                if (GmuManager.getInstance().loadGmuConfig("stock_detail").getJSONObject("config").getJSONArray("realtimeSubscribedLevel").get(i).toString().equals("1")) {
                                    SubscribePrefrence.setValue("1001");
                                    // The early return is enough because every preference was
                                    // already added to the screen.
                                    return preferenceScreen;
                                } else {
                                    SubscribePrefrence.setValue("1000");
                                }
                            }
                        } else {
                            SubscribePrefrence.setValue("1000");
                        }
                    } else {
                        SubscribePrefrence.setValue("1000");
                    }
                } else {
                    SubscribePrefrence.setValue("1000");
                }
            } catch (JSONException e) {
                // On a JSON error the subscription value is left as it was.
                e.printStackTrace();
            }
        }

        return preferenceScreen;
    }

    /**
     * 给preference 设置style
     */
    private void applyStyle(QiiListPreference preference){
        // Integer.MIN_VALUE means the style key is missing. Divider, header background and item
        // text then fall back to resources; header text and list background stay unchanged.
        if(gmuConfig != null){
            int color = gmuConfig.getStyleColor("headerTextColor");
            if(color != Integer.MIN_VALUE){
                preference.setHeaderTextColor(color);
            }

            color = gmuConfig.getStyleColor("tableCellBackgroundColor");
            if(color != Integer.MIN_VALUE){
                preference.setListBackgroundColor(color);
            }

            color = gmuConfig.getStyleColor("seperatorLineColor");
            if(color != Integer.MIN_VALUE){
                preference.setDivider(new ColorDrawable(color));
            }else{
                // A colour resource loads as a ColorDrawable, which is what the cast requires.
                preference.setDivider((ColorDrawable) getResources().getDrawable(R.color.qii_app_accordion_background));
            }

            color = gmuConfig.getStyleColor("tabViewBackgroundColor");
            if(color != Integer.MIN_VALUE){
                preference.setHeaderBackgroundColor(color);
            }else{
                preference.setHeaderBackgroundColor(getResources().getColor(R.color.qii_app_accordion_background));
            }

            color = gmuConfig.getStyleColor("textColor");
            if(color != Integer.MIN_VALUE){
                preference.setItemTextColor(color);
            }else{
                preference.setItemTextColor(getResources().getColor(R.color.qii_quote_nomal_text_color));
            }
        }
    }

    @Override
    public void onVisible() {
        super.onResume();
        BackgroundCheck.onResume(getActivity());

        try {
            if(gmuConfig != null){
                // The window background is replaced only when the config defines backgroundColor.
                int value = gmuConfig.getStyleColor("backgroundColor");
                if(value != Integer.MIN_VALUE){
                    ColorDrawable cd =  new ColorDrawable(value);
                    getActivity().getWindow().setBackgroundDrawable(cd);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer gets the current refresh time, so an interval chosen here is used after the
        // screen is left.
        QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
    }

    @Override
    public Map<String, String> outputParams(){
        // This screen hands back no parameters; the result is always a new empty map.
        Map<String, String> resultParams = new HashMap<>();
        return resultParams;
    }
}
