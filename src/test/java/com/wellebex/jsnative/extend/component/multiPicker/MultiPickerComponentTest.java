package com.wellebex.jsnative.extend.component.multiPicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The multi-column picker on a Weex page: wheels, the selectedChange event and getSelectedItem. */
@RunWith(RobolectricTestRunner.class)
public class MultiPickerComponentTest {

    private static final String THREE_COLUMNS = "{columns:'3',data:["
            + "{key:'A',values:[{key:'A1',values:['a11','a12']},{key:'A2',values:['a21','a22','a23']}]},"
            + "{key:'B',values:[{key:'B1',values:['b11']}]},"
            + "{key:'C',values:[{key:'C1',values:['c11','c12']},{key:'C2',values:['c21']}]}]}";

    private final List<String> events = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };

    /** Drags a wheel far upwards: it stops at its last row. */
    private static void dragUp(View wheel) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void movingTheFirstWheelFiresOneSelectedChangeAndResetsTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        activity.setContentView(instance.getContainerView());
        instance.setOnEventListener((component, type, params) -> events.add(type + JSON.toJSONString(params)));
        WXSDKEngine.registerComponent("multiPicker", MultiPickerComponent.class);
        WXComponent picker = instance.createComponent("multiPicker");

        // Before any data the picker answers that nothing is selected.
        instance.callComponentMethod(picker, "getSelectedItem", callback);
        assertEquals("[]", JSON.toJSONString(answers.remove(0)));

        picker.updateProperty("pickerData", THREE_COLUMNS);
        picker.updateProperty("pickerData", THREE_COLUMNS);
        ViewGroup wheels = (ViewGroup) picker.getHostView();
        assertEquals(3, wheels.getChildCount());

        dragUp(wheels.getChildAt(1));
        dragUp(wheels.getChildAt(2));
        instance.callComponentMethod(picker, "getSelectedItem", callback);
        assertEquals("[\"0\",\"1\",\"2\"]", JSON.toJSONString(answers.remove(0)));
        events.clear();

        dragUp(wheels.getChildAt(0));
        assertEquals("[selectedChange{\"column\":\"one\",\"index\":2}]", events.toString());
        instance.callComponentMethod(picker, "getSelectedItem", callback);
        assertEquals("[\"2\",\"0\",\"0\"]", JSON.toJSONString(answers.remove(0)));
    }
}
