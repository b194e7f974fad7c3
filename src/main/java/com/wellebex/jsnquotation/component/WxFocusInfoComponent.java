/*
 * A Weex component that stacks a portrait and a landscape focus-info widget in one LinearLayout
 * and shows only one of them at a time. The "landscape" property switches which widget is visible.
 * "hsparams" supplies labels, values and colors, and these go only to the widget that is currently
 * visible. Both paths cache the last arrays in fields, so switching orientation copies the latest
 * data into the widget that becomes visible. A background color is applied to both widgets and
 * also to the base component.
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.quotewidget.widget.QiiFocusInfoPorlraitWidget;
import com.wellebex.quotewidget.widget.QiiFocusInfoWidget;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;

public class WxFocusInfoComponent extends WXComponent {

    /**
     * Portrait widget, visible by default.
     */
    QiiFocusInfoPorlraitWidget mView;
    /**
     * Landscape widget, hidden until "landscape" is set to true.
     */
    QiiFocusInfoWidget mLandscapeView;

    /**
     * Last values, labels and colors received. mValues and mColors are always replaced together,
     * while mLabels is replaced on its own.
     */
    private String[] mValues;
    private String[] mLabels;
    private int[] mColors;
    /**
     * Selects which widget setParams updates, and it must match the widget that is visible.
     */
    private boolean mIsLandscape = false;


    private LinearLayout viewWidget;


    public WxFocusInfoComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @NonNull
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        viewWidget = new LinearLayout(context);
        viewWidget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        mView = new QiiFocusInfoPorlraitWidget(context);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        viewWidget.addView(mView);

        mLandscapeView = new QiiFocusInfoWidget(context);
        mLandscapeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // The widget starts hidden, so the portrait widget is shown until a "landscape" property
        // arrives.
        mLandscapeView.setVisibility(View.GONE);
        viewWidget.addView(mLandscapeView);

        return viewWidget;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        Log.d("WxFocusInfoComponent", "setProperty, key=" + key);
        // Keys are matched case-insensitively, so "hsParams" and "HSPARAMS" both reach the
        // "hsparams" case.
        switch (key.toLowerCase()) {
            case "backgroundcolor": {
                String color = WXUtils.getString(param, null);
                if (color != null) {
                    mView.setBackgroundColor(ColorUtils.getColor(color));
                    mLandscapeView.setBackgroundColor(ColorUtils.getColor(color));
                }
                // the base component handles the background as well
                return super.setProperty(key, param);
            }
            case "landscape": {
                // A param that cannot be read as a boolean falls back to false, which selects
                // portrait.
                boolean value = WXUtils.getBoolean(param, false);
                setLandscape(value);
                return true;
            }
            case "hsparams": {
                setParams(param);
                return true;
            }
            default:
                return super.setProperty(key, param);
        }
    }

    private void setLandscape(boolean value) {
        mIsLandscape = value;
        if (value) {
            mView.setVisibility(View.GONE);

            // Cached data is copied only when all three arrays exist. If labels arrived without
            // any values, the newly shown widget keeps no labels.
            if (mValues != null && mLabels != null && mColors != null) {
                mLandscapeView.setLabels(mLabels);
                mLandscapeView.setValues(mValues, mColors);
            }

            mLandscapeView.setVisibility(View.VISIBLE);
        } else {
            mLandscapeView.setVisibility(View.GONE);

            if (mValues != null && mLabels != null && mColors != null) {
                mView.setLabels(mLabels);
                mView.setValues(mValues, mColors);
            }

            mView.setVisibility(View.VISIBLE);
        }
    }


    private void setParams(Object object) {

        JSONObject params = null;
        // The argument may be a fastjson JSONObject or a JSON string. Any other type is ignored
        // and nothing changes.
        if (object instanceof JSONObject) {
            params = (JSONObject) object;
        } else if (object instanceof String) {
            params = WXUtils.getJSONObject((String) object);
        } else {
            Log.d("WxChartViewComponent", "hadnleData param is wrong type");
            return;
        }

        if (params == null) {
            return;
        }

        // Labels are applied independently of values and colors, so a payload with only "labels"
        // still updates the visible widget.
        if (params.containsKey("labels")) {
            try {
                JSONArray array = params.getJSONArray("labels");
                int size = array.size();
                mLabels = new String[size];
                for (int i = 0; i < size; i++) {
                    mLabels[i] = array.getString(i);
                }
                if (mIsLandscape) {
                    mLandscapeView.setLabels(mLabels);
                } else {
                    mView.setLabels(mLabels);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Values are applied only when colors are present too. Both arrays are parsed into locals
        // and assigned to the fields only after both parse, so a JSONException keeps the previous
        // pair. The two arrays are not checked for equal length.
        if (params.containsKey("values") && params.containsKey("colors")) {
            try {

                JSONArray array = params.getJSONArray("values");
                int size = array.size();
                String[] values = new String[size];
                for (int i = 0; i < size; i++) {
                    values[i] = array.getString(i);
                }

                array = params.getJSONArray("colors");
                size = array.size();
                int[] colors = new int[size];
                for (int i = 0; i < size; i++) {
                    // Each color is read as an int, not a color string, unlike backgroundColor,
                    // which goes through ColorUtils.
                    colors[i] = array.getIntValue(i);
                }
                mValues = values;
                mColors = colors;

                if (mIsLandscape) {
                    mLandscapeView.setValues(mValues, mColors);
                } else {
                    mView.setValues(mValues, mColors);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
