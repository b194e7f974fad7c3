/*
 * Calls LightJSBridge.call on a WXSDKInstance over the launched app the way page JS does,
 * collecting each answer and whether it came through invoke or invokeAndKeepAlive. call() drains
 * the main looper after each call and requires exactly one new answer, so each API call here must
 * answer once by then. The first test covers storage writes and reads, a missing key, a void push
 * API, an unknown action and a permission list that limits a pack's folder to storage. The second
 * shows a listener's callback staying alive and receiving a pushed notification. The @After hook
 * clears JSAPIManager's static permission map.
 */
package com.wellebex.jsnative.extend.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.template.StartApp;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.PushService;

/** A Weex page of the running app calls the JS APIs through the module the app registers as "LightJSBridge". */
@RunWith(RobolectricTestRunner.class)
public class LightJSBridgeTest {
    private final List<String> kinds = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * kinds and answers grow together, so the same index in each belongs to one answer.
     */
    private final JSCallback page = new JSCallback() {
        @Override
        public void invoke(Object data) {
            kinds.add("invoke");
            answers.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            kinds.add("keepAlive");
            answers.add((JSONObject) data);
        }
    };

    @After
    public void forgetPermissions() {
        JSAPIManager.offlineVersionJsApiMap = null;
    }

    /** Calls LightJSBridge.call as the page's JS does, runs what it posted and returns the one answer. */
    private JSONObject call(WXSDKInstance instance, String action, String args) {
        instance.callModuleMethod("LightJSBridge", "call", action, args, page);
        shadowOf(Looper.getMainLooper()).idle();
        // The message is the action followed by the answers, to show extras or none.
        assertEquals(action + answers, 1, answers.size());
        return answers.remove(0);
    }

    private static String code(JSONObject answer) {
        return answer.getJSONObject("info").getString("error_code");
    }

    @Test
    public void callsAnswerAsTheWebBridgeDoes() throws Exception {
        WXSDKInstance instance = new WXSDKInstance(StartApp.launch());
        // An http bundle url outside the local pack folder, so the first calls run unrestricted.
        instance.setBundleUrl("http://pack.example/index.js");
        SharedPreferencesManager prefs = new SharedPreferencesManager(HybridCore.getInstance().getContext());
        // Adds an entry for the locked pack's vhost and version naming only storage, saves it back
        // and puts the same map in JSAPIManager's static field.
        HashMap<String, List> map = prefs.getListMapDataFromSharePreference("light_jsapiPermission_map");
        map.put("locked.vhost.light.com_1.0", Arrays.asList("storage"));
        prefs.saveListMapDataToSharePreference("light_jsapiPermission_map", map);
        JSAPIManager.offlineVersionJsApiMap = map;

        // Arguments are JS-style object literals with unquoted keys and single quotes; the memory
        // domain reads back what it wrote.
        assertEquals("success", call(instance, "storage.writeData", "{key:'k',value:'v1',domain:'memory'}")
                .getJSONObject("data").getString("result"));
        assertEquals("v1", call(instance, "storage.readData", "{key:'k',domain:'memory'}")
                .getJSONObject("data").getString("result"));
        assertEquals("10003", code(call(instance, "storage.readData", "{key:'none'}")));
        // A void API answers through its callback alone.
        assertEquals("0", code(call(instance, "push.getTags", null)));
        JSONObject unknown = call(instance, "nosuch.call", "{}");
        assertEquals("10000 不支持或未集成的API", code(unknown) + " " + unknown.getJSONObject("info").getString("error_message"));
        // All five answers so far came through invoke, none kept alive.
        assertEquals(Arrays.asList("invoke", "invoke", "invoke", "invoke", "invoke"), kinds);

        // A page from the folder of a pack whose permission list names storage alone.
        instance.setBundleUrl("file://" + AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream/locked/1.0/index.js");
        // push is not on the list and gets 10005, while storage is allowed and gives the same
        // 10003 as when unrestricted.
        assertEquals("10005", code(call(instance, "push.getTags", "{}")));
        assertEquals("10003", code(call(instance, "storage.readData", "{key:'none'}")));
    }

    @Test
    public void aListenerStaysAliveForItsEvents() throws Exception {
        WXSDKInstance instance = new WXSDKInstance(StartApp.launch());
        JSONObject listening = call(instance, "push.addEventListener", "{}");
        assertEquals("0", code(listening));
        // The listener's first answer has code 0 and carries no data.
        assertFalse(listening.containsKey("data"));
        // A plain call in between, to show it still answers through invoke.
        call(instance, "push.getTags", "{}");

        ((PushService) AbstractPushManager.getInstance()).deliver("notification", "开盘提醒", "600570 涨停", 7, null);
        shadowOf(Looper.getMainLooper()).idle();
        // call() emptied answers, so index 0 is the delivered event.
        assertEquals("notification", answers.get(0).getJSONObject("data").getString("type"));
        // Order: the listener's registration kept alive, getTags by invoke, the event kept alive.
        assertEquals(Arrays.asList("keepAlive", "invoke", "keepAlive"), kinds);
    }
}
