/*
 * Holds one GMU page's config, style, navigationBar and input parameters as JSON and travels
 * between pages as a Parcelable. config and inputParams are never null, because the constructor
 * replaces null with an empty object, so code can call them without checks. Style colours are read
 * from strings with Color.parseColor, and Integer.MIN_VALUE means unset or unreadable. For
 * parcelling, each object is written as a string and parsed back in the same order.
 */
package com.wellebex.gmubase.manager;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个 GMU 页面的配置：.gmu 文件的 config、style、navigationBar，以及打开页面时传入的参数。
 * 作为 "bundle_key_gmu_config" 随 Intent/Fragment 参数传给页面。
 */
public class GmuConfig implements Parcelable {
    private static final String TAG = "GmuConfig";
    private final JSONObject mConfig;
    private final JSONObject mStyle;
    private final JSONObject mNavigationBar;
    private final JSONObject mInputParams;

    /**
     * @param config      .gmu 的 config，null 视为空
     * @param style       .gmu 的 style，可为 null
     * @param inputParams 页面参数，null 视为空
     */
    public GmuConfig(JSONObject config, JSONObject style, JSONObject navigationBar, JSONObject inputParams) {
        // A null config or inputParams becomes {}, while style and navigationBar keep null, so
        // getStyle and getNavigationBar callers must check.
        mConfig = config == null ? new JSONObject() : config;
        mStyle = style;
        mNavigationBar = navigationBar;
        mInputParams = inputParams == null ? new JSONObject() : inputParams;
    }

    public JSONObject getConfig() {
        return mConfig;
    }

    public JSONObject getStyle() {
        return mStyle;
    }

    public JSONObject getNavigationBar() {
        return mNavigationBar;
    }

    public JSONObject getInputParams() {
        return mInputParams;
    }

    /**
     * @return style 中 key 的颜色，未配置时为 Integer.MIN_VALUE
     */
    public int getStyleColor(String key) {
        return getGmuStyleColorValue(mStyle, key);
    }

    /**
     * @return style 中 section 分组下 key 的颜色，未配置时为 Integer.MIN_VALUE
     */
    public int getStyleColor(String section, String key) {
        // A missing style or missing section both fall through to the MIN_VALUE result.
        return getGmuStyleColorValue(mStyle == null ? null : mStyle.optJSONObject(section), key);
    }

    /**
     * 颜色写作 "#RRGGBB" 或 "#AARRGGBB"。
     * @return style 中 key 的颜色；style 为 null、没有该键或无法解析时为 Integer.MIN_VALUE
     */
    public static int getGmuStyleColorValue(JSONObject style, String key) {
        // optString with a null fallback tells a missing key apart from an empty string.
        String value = style == null ? null : style.optString(key, null);
        if (value == null) {
            return Integer.MIN_VALUE;
        }
        try {
            // Spaces are trimmed, so " #FF0000 " parses to 0xFFFF0000; an empty string makes
            // parseColor throw IndexOutOfBoundsException, and "#" or "#12" throw
            // IllegalArgumentException, and each gives MIN_VALUE.
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            LogUtils.w(TAG, "bad color " + key + "=" + value);
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order config, style, navigationBar, inputParams must match the four reads in
        // createFromParcel; null style or navigationBar is written as a null string.
        dest.writeString(mConfig.toString());
        dest.writeString(mStyle == null ? null : mStyle.toString());
        dest.writeString(mNavigationBar == null ? null : mNavigationBar.toString());
        dest.writeString(mInputParams.toString());
    }

    /**
     * A null or unparsable string gives null; the constructor then turns a null config or
     * inputParams back into {}.
     */
    private static JSONObject readJSON(Parcel in) {
        String text = in.readString();
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads come back in the order
            // they were written.
            return new GmuConfig(readJSON(in), readJSON(in), readJSON(in), readJSON(in));
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };
}
