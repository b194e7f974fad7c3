package com.wellebex.gmubase.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.gmubase.manager.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** JSON requests to the app service the settings name (the app-service stand-in, data: app_service.json). */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    @Test
    public void requestGetsTheServiceAnswerAndHandsItToTheHandler() throws Exception {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        JSONObject request = new JSONObject("{\"params\":{\"market\":\"XHKG\"}}");
        String result = HttpManager.sendJsonRequestToService(AppConfig.QII_SERVER_ROOT + "service", "200100", "", request, handler);
        JSONArray rows = new JSONObject(result).getJSONArray("results");
        assertEquals(1, rows.length());
        assertEquals("港股", rows.getJSONObject(0).getString("column_name"));

        // A service that does not answer 200 gives "" and the status.
        assertEquals("", HttpManager.sendJsonRequestToService(AppConfig.QII_SERVER_ROOT + "nothing", "200100", "", request, handler));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, messages.get(0).what);
        assertEquals(result, messages.get(0).obj);
        assertEquals(404, messages.get(1).what);
    }
}
