/*
 * Renders a Weex picker of one to three scrolling wheels whose option lists come from the
 * pickerData property, where each deeper column lists the values nested under the entry picked in
 * the column before it. setProperty parses the JSON into string arrays, wraps them in adapters,
 * rebuilds all three wheels in the host layout and wires change listeners. The first column's
 * listener reloads the later columns at index 0, and the second column's listener reloads the
 * third. Listeners report moves to script as selectedChange events, using two shared flags to skip
 * the event for a move caused by a parent column's reset. Script reads the current indices with
 * getSelectedItem and sets them with setSelectedIndex, whose stored indices also seed the next
 * pickerData rebuild.
 */
package com.wellebex.jsnative.extend.component.multiPicker;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.jsnative.R;
import com.wellebex.jsnative.extend.component.multiPicker.widget.OnWheelChangedListener;
import com.wellebex.jsnative.extend.component.multiPicker.widget.WheelView;
import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.ui.view.GmuLinearLayout;
import org.apache.weex.utils.WXUtils;

public class MultiPickerComponent extends WXComponent {

    /**
     * Set when the host view is created and used by setProperty for every adapter and wheel, so
     * the host view must exist before pickerData is applied.
     */
    protected Context mcontext;
    protected GmuLinearLayout mContent;
    // 设置每列默认显示的索引
    private int[] location = {0, 0, 0};
    /**
     * setProperty creates all three wheels on each pickerData update and hides the unused columns
     * with GONE, so later code can call all three without checking the column count.
     */
    private WheelView WheelView_1, WheelView_2, WheelView_3;
    /**
     * jsonarray keeps the whole data list for two or three columns, so listeners can look up
     * nested values by the first wheel's index; multipicker1 to multipicker3 hold the array most
     * recently loaded into each column.
     */
    private JSONArray jsonarray, multipicker1, multipicker2, multipicker3;
    // 定义几级联动
    private int multinum = 1;
    // 定义二级联动切换时是否需要触发选中事件
    private Boolean changeEvent_1 = false;
    // 定义三级联动切换时是否需要触发选中事件
    private Boolean changeEvent_2 = false;

    /**
     * Adapters for columns one, two and three; a column beyond the configured count keeps whatever
     * adapter an earlier call left, or null.
     */
    private ArrayAdapter hourAdapter, minuteAdapter, secondsAdapter;

    public MultiPickerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Returns an empty layout with a generated id; wheels are added to it only when pickerData is
     * set.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        this.mcontext = context;
        mContent = new GmuLinearLayout(context);
        mContent.setId(ResUtil.generateId());
        return mContent;
    }

    /**
     * Only pickerData is handled here; every key, pickerData included, is still passed to the
     * superclass, whose return value is what this method returns.
     */
    @Override
    protected boolean setProperty(String key, Object param) {

        if ("pickerData".equals(key)) {
            JSONObject paramobject = null;
            // A string is parsed as JSON; any other type leaves paramobject null, which skips
            // building adapters but still rebuilds the wheels below.
            if (param instanceof String) {
                paramobject = WXUtils.getJSONObject((String) param);
            } else if (param instanceof JSONObject) {
                paramobject = (JSONObject) param;
            }
            if (paramobject != null) {
                // columns is read as a string and then parsed, so both "2" and 2 give 2; a missing
                // or non-numeric value throws NumberFormatException before any wheel is rebuilt.
                multinum = Integer.parseInt(paramobject.getString("columns"));
                if (multinum == 1) {
                    // One column: data is a flat list of objects, e.g.
                    // [{"key":"Red"},{"key":"Blue"}] gives the wheel labels Red and Blue.
                    multipicker1 = paramobject.getJSONArray("data");
                    String[] multi1 = new String[multipicker1.size()];
                    for (int i = 0; i < multipicker1.size(); i++) {
                        multi1[i] = multipicker1.getJSONObject(i).getString("key");
                    }
                    hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    hourAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                    hourAdapter.setTextColor(Color.parseColor("#c64a79"));

                } else if (multinum == 2) {
                    // Two columns: each data entry has a key and a values list of strings, e.g.
                    // [{"key":"A","values":["a1","a2"]}] shows A in column one and a1, a2 in
                    // column two; location[0] must be a valid index into data.
                    jsonarray = paramobject.getJSONArray("data");
                    String[] multi1 = new String[jsonarray.size()];
                    for (int i = 0; i < jsonarray.size(); i++) {
                        multi1[i] = jsonarray.getJSONObject(i).getString("key");
                    }
                    hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    hourAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
                    multipicker2 = jsonarray.getJSONObject(location[0]).getJSONArray("values");
                    String[] multi2 = new String[multipicker2.size()];
                    for (int i = 0; i < multipicker2.size(); i++) {
                        multi2[i] = multipicker2.getString(i);
                    }
                    minuteAdapter = new ArrayAdapter(mcontext, multi2, location[1]);
                    minuteAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                    minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
                } else if (multinum == 3) {
                    // Three columns: values holds objects with their own key and values, e.g.
                    // {"key":"A","values":[{"key":"A1","values":["x","y"]}]} shows A, then A1,
                    // then x and y.
                    jsonarray = paramobject.getJSONArray("data");
                    String[] multi1 = new String[jsonarray.size()];
                    for (int i = 0; i < jsonarray.size(); i++) {
                        multi1[i] = jsonarray.getJSONObject(i).getString("key");
                    }
                    hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    hourAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
                    multipicker2 = jsonarray.getJSONObject(location[0]).getJSONArray("values");
                    String[] multi2 = new String[multipicker2.size()];
                    for (int i = 0; i < multipicker2.size(); i++) {
                        multi2[i] = multipicker2.getJSONObject(i).getString("key");
                    }
                    minuteAdapter = new ArrayAdapter(mcontext, multi2, location[1]);
                    minuteAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                    minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
                    // Walks data[location[0]].values[location[1]].values, so both stored indices
                    // must be in range for the new data.
                    multipicker3 = jsonarray.getJSONObject(location[0]).getJSONArray("values").getJSONObject(location[1]).getJSONArray("values");
                    String[] multi3 = new String[multipicker3.size()];
                    for (int i = 0; i < multipicker3.size(); i++) {
                        multi3[i] = multipicker3.getString(i);
                    }
                    secondsAdapter = new ArrayAdapter(mcontext, multi3, location[2]);
                    secondsAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                    secondsAdapter.setTextColor(Color.parseColor("#c64a79"));
                }
            }

            // The single params object is shared by all three wheels; weight 1 lets the visible
            // wheels split the container's space equally, while GONE wheels take none.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            mLayoutParams.gravity = Gravity.CENTER;

            WheelView_1 = new WheelView(mcontext);
            WheelView_2 = new WheelView(mcontext);
            WheelView_3 = new WheelView(mcontext);
            WheelView_1.setLayoutParams(mLayoutParams);
            WheelView_2.setLayoutParams(mLayoutParams);
            WheelView_3.setLayoutParams(mLayoutParams);

            WheelView_1.setVisibleItems(3);
            WheelView_2.setVisibleItems(3);
            WheelView_3.setVisibleItems(3);

            if (multinum == 1) {
                WheelView_1.setVisibility(View.VISIBLE);
                WheelView_2.setVisibility(View.GONE);
                WheelView_3.setVisibility(View.GONE);
            }
            if (multinum == 2) {
                WheelView_1.setVisibility(View.VISIBLE);
                WheelView_2.setVisibility(View.VISIBLE);
                WheelView_3.setVisibility(View.GONE);
            }
            // Any count of three or more shows all three wheels.
            if (multinum >= 3) {
                WheelView_1.setVisibility(View.VISIBLE);
                WheelView_2.setVisibility(View.VISIBLE);
                WheelView_3.setVisibility(View.VISIBLE);
            }
            // Hidden wheels still receive an adapter, which is null or left over from an earlier
            // call.
            WheelView_1.setViewAdapter(hourAdapter);
            WheelView_2.setViewAdapter(minuteAdapter);
            WheelView_3.setViewAdapter(secondsAdapter);

            // The start indices come from location, which only setSelectedIndex changes. A
            // selection set after pickerData also moves the wheels already shown.
            WheelView_1.setCurrentItem(location[0]);
            WheelView_2.setCurrentItem(location[1]);
            WheelView_3.setCurrentItem(location[2]);

            // Old wheels are removed first, so a repeated pickerData update replaces the picker
            // instead of appending three more wheels.
            mContent.removeAllViews();
            mContent.addView(WheelView_1);
            mContent.addView(WheelView_2);
            mContent.addView(WheelView_3);

            // When the first column moves, the later columns are reloaded from the newly picked
            // entry and moved back to index 0, then the first column's own event fires; with one
            // column only the event fires.
            WheelView_1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // 进行选择滚动后，二级三级中滚动到初始位置
                    if (multinum == 2) {
                        // The flag is raised only when the reset will actually move wheel two, so
                        // that wheel two's handler can skip its event once and clear the flag; if
                        // wheel two already sits at 0, no flag is raised.
                        if (WheelView_2.getCurrentItem() != 0)
                            changeEvent_1 = true;
                        WheelView_2.setCurrentItem(0);
                        multipicker2 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values");
                        String[] multi2 = new String[multipicker2.size()];
                        for (int i = 0; i < multipicker2.size(); i++) {
                            multi2[i] = multipicker2.getString(i);
                        }
                        // Column two starts at index 0 rather than location[1], matching the reset
                        // above.
                        minuteAdapter = new ArrayAdapter(mcontext, multi2, 0);
                        minuteAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                        minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
                        WheelView_2.setViewAdapter(minuteAdapter);
                    }
                    if (multinum >= 3) {
                        if (WheelView_2.getCurrentItem() != 0)
                            changeEvent_1 = true;
                        if (WheelView_3.getCurrentItem() != 0)
                            changeEvent_2 = true;
                        WheelView_2.setCurrentItem(0);
                        WheelView_3.setCurrentItem(0);
                        multipicker2 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values");
                        String[] multi2 = new String[multipicker2.size()];
                        for (int i = 0; i < multipicker2.size(); i++) {
                            multi2[i] = multipicker2.getJSONObject(i).getString("key");
                        }
                        minuteAdapter = new ArrayAdapter(mcontext, multi2, 0);
                        minuteAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                        minuteAdapter.setTextColor(Color.parseColor("#c64a79"));

                        // Column three comes from values[0] of the new first-column entry because
                        // column two was just reset to 0; picking A shows the values of A's first
                        // sub-entry.
                        multipicker3 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(0).getJSONArray("values");
                        String[] multi3 = new String[multipicker3.size()];
                        for (int i = 0; i < multipicker3.size(); i++) {
                            multi3[i] = multipicker3.getString(i);
                        }
                        secondsAdapter = new ArrayAdapter(mcontext, multi3, 0);
                        secondsAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                        secondsAdapter.setTextColor(Color.parseColor("#c64a79"));
                        WheelView_2.setViewAdapter(minuteAdapter);
                        WheelView_3.setViewAdapter(secondsAdapter);
                    }

                    // For example, moving the first wheel to its third row fires selectedChange
                    // with column "one" and index 2.
                    Map<String, Object> params = new HashMap<>();
                    params.put("column", "one");
                    params.put("index", WheelView_1.getCurrentItem());
                    // 触发滚轮滚动选中事件
                    fireEvent("selectedChange", params);
                }
            });


            WheelView_2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // A pending changeEvent_1 marks this change as the first column's reset, so
                    // its event is skipped once and the flag cleared.
                    if (!changeEvent_1) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("column", "two");
                        params.put("index", WheelView_2.getCurrentItem());
                        // 触发滚轮滚动选中事件
                        fireEvent("selectedChange", params);
                    } else {
                        changeEvent_1 = false;
                    }

                    // With three columns, any change here, from the user or from a reset, reloads
                    // column three from data[wheel1].values[wheel2].values and returns it to 0,
                    // raising changeEvent_2 first if that moves it.
                    if (multinum >= 3) {
                        if (WheelView_3.getCurrentItem() != 0)
                            changeEvent_2 = true;
                        WheelView_3.setCurrentItem(0);
                        multipicker3 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(WheelView_2.getCurrentItem()).getJSONArray("values");
                        String[] multi3 = new String[multipicker3.size()];
                        for (int i = 0; i < multipicker3.size(); i++) {
                            multi3[i] = multipicker3.getString(i);
                        }
                        secondsAdapter = new ArrayAdapter(mcontext, multi3, 0);
                        secondsAdapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
                        secondsAdapter.setTextColor(Color.parseColor("#c64a79"));
                        WheelView_3.setViewAdapter(secondsAdapter);
                    }
                }
            });


            WheelView_3.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Either pending flag marks the move as an upstream reset; both are cleared
                    // together, so one skipped event consumes every pending reset.
                    if (!changeEvent_1 && !changeEvent_2) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("column", "three");
                        params.put("index", WheelView_3.getCurrentItem());
                        // 触发滚轮滚动选中事件
                        fireEvent("selectedChange", params);
                    } else {
                        changeEvent_1 = false;
                        changeEvent_2 = false;
                    }
                }
            });

        }
        return super.setProperty(key, param);
    }

    /**
     * Runs off the UI thread and returns each wheel's current index as a string in column order,
     * e.g. ["1","0"] for two columns; it reads the wheels, so pickerData must already have been
     * applied.
     */
    @JSMethod(uiThread = false)
    public void getSelectedItem(JSCallback callback) {
        JSONArray JSONArray1 = new JSONArray();
        if (multinum == 1)
            JSONArray1.add("" + WheelView_1.getCurrentItem());
        if (multinum == 2) {
            JSONArray1.add("" + WheelView_1.getCurrentItem());
            JSONArray1.add("" + WheelView_2.getCurrentItem());
        }
        if (multinum >= 3) {
            JSONArray1.add("" + WheelView_1.getCurrentItem());
            JSONArray1.add("" + WheelView_2.getCurrentItem());
            JSONArray1.add("" + WheelView_3.getCurrentItem());
        }
        callback.invoke(JSONArray1);
    }

    /**
     * Entries may be numbers or numeric strings, since each is parsed from its toString; an array
     * of size 1 or 2 updates only the leading indices, and null or any other size leaves location
     * unchanged.
     */
    @JSMethod(uiThread = true)
    public void setSelectedIndex(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.size() == 1) {
            location[0] = Integer.parseInt(jsonArray.get(0).toString());
        } else if (jsonArray != null && jsonArray.size() == 2) {
            location[0] = Integer.parseInt(jsonArray.get(0).toString());
            location[1] = Integer.parseInt(jsonArray.get(1).toString());
        } else if (jsonArray != null && jsonArray.size() == 3) {
            location[0] = Integer.parseInt(jsonArray.get(0).toString());
            location[1] = Integer.parseInt(jsonArray.get(1).toString());
            location[2] = Integer.parseInt(jsonArray.get(2).toString());
        }
        // Wheels already shown move in column order, as each move resets the columns after it.
        if (WheelView_1 != null) {
            // Wheels exist only once pickerData has been applied; before that the indices are only
            // stored and used by the next rebuild.
            WheelView_1.setCurrentItem(location[0]);
            WheelView_2.setCurrentItem(location[1]);
            WheelView_3.setCurrentItem(location[2]);
        }
    }

}
