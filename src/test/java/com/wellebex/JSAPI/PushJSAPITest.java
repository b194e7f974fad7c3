/*
 * Robolectric tests that call push.* from a page opened with WebPage and check each answer against
 * the PushService that AbstractPushManager.getInstance returns. They cover notification status
 * read from the system importance, alias and tag changes, error codes for bad parameters, and a
 * keep-alive listener that receives delivered pushes. setInstance switches between two data
 * layouts for delivered events, and the last test switches back to kind 1 before its final call.
 */
package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.webgmu.WebPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PushService;

/** push.* called from the web page of the running app, with the push service the app start installs. */
@RunWith(RobolectricTestRunner.class)
public class PushJSAPITest {

    @Test
    public void eachPushCallAnswersFromThePushService() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        PushService push = (PushService) AbstractPushManager.getInstance();

        // Robolectric's device starts with the app's notifications blocked (importance none).
        NotificationManager notifications = (NotificationManager) web.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Importance is read on each call: IMPORTANCE_DEFAULT must report authorizationStatus 1
        // and IMPORTANCE_NONE must report 0.
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        web.exec("push.getNotificationStatus", "{}");
        assertEquals(1, web.answer().getJSONObject("data").getInt("authorizationStatus"));
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_NONE);
        web.exec("push.getNotificationStatus", "{}");
        assertEquals(0, web.answer().getJSONObject("data").getInt("authorizationStatus"));

        // An empty alias is accepted and stored as empty, while the bad-parameter test shows a
        // blank " " is rejected.
        web.exec("push.setAlias", "{\"alias\":\"u1\"}");
        assertEquals("0", web.answerCode());
        assertEquals("u1", push.getAlias());
        web.exec("push.setAlias", "{\"alias\":\"\"}");
        assertEquals("0", web.answerCode());
        assertEquals("", push.getAlias());

        web.exec("push.getRegistrationID", "{}");
        // The answer must equal the service's own registration id; the test does not fix what that
        // id is.
        assertEquals(push.getRegistrationID(), web.answer().getJSONObject("data").getString("registrationID"));

        // Worked example: adding [a, b, "", c] then deleting [a] must leave exactly [b, c], so the
        // empty tag is never kept.
        web.exec("push.addTags", "{\"tags\":[\"a\",\"b\",\"\",\"c\"]}");
        assertEquals("0", web.answerCode());
        web.exec("push.deleteTags", "{\"tags\":[\"a\"]}");
        assertEquals("0", web.answerCode());
        web.exec("push.getTags", "{}");
        assertEquals("[\"b\",\"c\"]", web.answer().getJSONObject("data").getJSONArray("tags").toString());
        // Deleting [""] must leave no tags at all, as the getTags check below shows.
        web.exec("push.deleteTags", "{\"tags\":[\"\"]}");
        assertEquals("0", web.answerCode());
        web.exec("push.getTags", "{}");
        assertEquals(0, web.answer().getJSONObject("data").getJSONArray("tags").length());
    }

    @Test
    public void badParametersAnswer10001Or10002() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        // Each row holds method, params and expected code: 10001 for a missing or wrongly typed
        // field and for alias "null", 10002 for a blank alias or an empty tag list.
        String[][] calls = {
                {"push.setAlias", "{}", "10001"}, {"push.setAlias", "{\"alias\":\"null\"}", "10001"},
                {"push.setAlias", "{\"alias\":\" \"}", "10002"}, {"push.addTags", "{}", "10001"},
                {"push.addTags", "{\"tags\":\"a\"}", "10001"}, {"push.addTags", "{\"tags\":[]}", "10002"},
                {"push.deleteTags", "{\"tags\":\"a\"}", "10001"}};
        for (String[] call : calls) {
            web.exec(call[0], call[1]);
            // The method and params form the assert message, so a failure names the call.
            assertEquals(call[0] + call[1], call[2], web.answerCode());
        }
        // After all these rejected setAlias calls the alias must still be empty.
        assertEquals("", ((PushService) AbstractPushManager.getInstance()).getAlias());
    }

    @Test
    public void deliveredPushesReachTheListenerKeptAlive() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        PushService push = (PushService) AbstractPushManager.getInstance();
        // addEventListener is answered at once with keepalive true and no data; its callbackId is
        // the one every later event must carry.
        web.exec("push.addEventListener", "{}");
        JSONObject listening = web.answer();
        assertTrue(listening.getBoolean("keepalive"));
        assertFalse(listening.has("data"));
        String listener = listening.getString("callbackId");
        // A later call gets its own callback; events still go to the listener.
        web.exec("push.getTags", "{}");
        // Consumes the getTags reply so the next answer read is the delivered push.
        web.answer();

        // Under kind 1 an event carries type, title and alert, and the notification id appears in
        // extras under cn.jpush.android.NOTIFICATION_ID.
        push.deliver("notification", "开盘提醒", "600570 涨停", 7, new JSONObject("{\"code\":\"600570\"}"));
        web.idle();
        JSONObject event = web.answer();
        assertEquals(listener, event.getString("callbackId"));
        assertTrue(event.getBoolean("keepalive"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("notification", data.getString("type"));
        assertEquals("开盘提醒", data.getString("title"));
        assertEquals("600570 涨停", data.getString("alert"));
        assertEquals(7, data.getJSONObject("extras").getInt("cn.jpush.android.NOTIFICATION_ID"));

        push.deliver("message", "m", "body", 8, null);
        push.deliver("open", "开盘提醒", "600570 涨停", 7, null);
        web.idle();
        // Two deliveries before one idle must yield two answers in delivery order, both to the
        // same listener.
        List<JSONObject> events = web.answers();
        assertEquals("message", events.get(0).getJSONObject("data").getString("type"));
        assertEquals("open", events.get(1).getJSONObject("data").getString("type"));
        assertEquals(listener, events.get(1).getString("callbackId"));

        // A service of the other kind: numbered keys, the registration id read directly.
        AbstractPushManager.setInstance(push, 2);
        // Under kind 2 the same arguments must arrive as type, title, body, id and payload.
        push.deliver("message", "m", "body", 9, new JSONObject("{\"code\":\"600570\"}"));
        web.idle();
        data = web.answer().getJSONObject("data");
        assertEquals("message m body 9 600570", data.getString("type") + " " + data.getString("title") + " "
                + data.getString("body") + " " + data.getInt("id") + " " + data.getJSONObject("payload").getString("code"));
        // Kind 1 is restored, and the registration id must still match the service's value.
        AbstractPushManager.setInstance(push, 1);
        web.exec("push.getRegistrationID", "{}");
        assertEquals(push.getRegistrationID(), web.answer().getJSONObject("data").getString("registrationID"));
    }
}
