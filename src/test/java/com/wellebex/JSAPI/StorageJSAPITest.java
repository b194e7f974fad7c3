/*
 * Robolectric tests of storage.writeData, readData and deleteData called from a page opened with
 * WebPage. They check round trips in the memory and file domains, batches under multi_param
 * answered per item, keys kept apart by scope and component_scope, and sync reads whose only
 * answer is the return value of exec.
 */
package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellebex.webgmu.WebPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** storage.* called from the web page of the running app. */
@RunWith(RobolectricTestRunner.class)
public class StorageJSAPITest {

    @Test
    public void writeReadDeleteRoundTripInMemoryAndFile() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        // The same write, read, delete, read sequence runs for both domains; the last read must
        // fail with 10003, the code for an absent key.
        for (String domain : new String[]{"memory", "file"}) {
            web.exec("storage.writeData", "{\"key\":\"k\",\"value\":\"v1\",\"domain\":\"" + domain + "\"}");
            assertEquals("success", web.answer().getJSONObject("data").getString("result"));
            web.exec("storage.readData", "{\"key\":\"k\",\"domain\":\"" + domain + "\"}");
            // The domain is the assert message, so a failure names which store broke.
            assertEquals(domain, "v1", web.answer().getJSONObject("data").getString("result"));
            web.exec("storage.deleteData", "{\"key\":\"k\",\"domain\":\"" + domain + "\"}");
            assertEquals("0", web.answerCode());
            web.exec("storage.readData", "{\"key\":\"k\",\"domain\":\"" + domain + "\"}");
            assertEquals(domain, "10003", web.answerCode());
        }
    }

    @Test
    public void multiKeysScopesAndSyncReads() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        // A batch answers with one entry per item in item order; values keep their JSON type, a
        // number and an object here.
        web.exec("storage.writeData", "{\"multi_param\":[{\"key\":\"a\",\"value\":1,\"scope\":\"u1\"},"
                + "{\"key\":\"b\",\"value\":{\"x\":\"y\"},\"component_scope\":\"global\"}]}");
        assertEquals("[{\"data\":{\"result\":\"success\"}},{\"data\":{\"result\":\"success\"}}]",
                web.answer().getJSONArray("data").toString());

        // Worked example: a in scope u1 reads 1; b under global reads its object; a with no scope
        // gives 10003, since it was written only under u1; an empty key gives 10002.
        web.exec("storage.readData", "{\"multi_param\":[{\"key\":\"a\",\"scope\":\"u1\"},"
                + "{\"key\":\"b\",\"component_scope\":\"global\"},{\"key\":\"a\"},{\"key\":\"\",\"scope\":\"u1\"}]}");
        JSONArray read = web.answer().getJSONArray("data");
        assertEquals(1, read.getJSONObject(0).getJSONObject("data").getInt("result"));
        assertEquals("y", read.getJSONObject(1).getJSONObject("data").getJSONObject("result").getString("x"));
        assertEquals("10003", read.getJSONObject(2).getJSONObject("info").getString("error_code"));
        assertEquals("10002", read.getJSONObject(3).getJSONObject("info").getString("error_code"));
        // An empty list is answered too, so the page does not wait for ever.
        web.exec("storage.writeData", "{\"multi_param\":[]}");
        assertEquals("10002", web.answerCode());
        // Empty batches answer 10002 for write and delete alike.
        web.exec("storage.deleteData", "{\"multi_param\":[]}");
        assertEquals("10002", web.answerCode());

        // A sync call answers by its return value alone. A component's file values belong to its page (bundle url),
        // global ones to all pages.
        String page = web.webView.getUrl();
        // bundleurl picks the page that owns component file values: the current page's url finds
        // a, another url does not, and the global b is found from any url.
        JSONObject sync = new JSONObject(web.exec("storage.readData",
                "{\"key\":\"a\",\"scope\":\"u1\",\"issync\":true,\"bundleurl\":\"" + page + "\"}"));
        assertEquals(1, sync.getJSONObject("data").getInt("result"));
        // A sync read must leave nothing on the callback path.
        assertTrue(web.answers().isEmpty());
        sync = new JSONObject(web.exec("storage.readData",
                "{\"key\":\"a\",\"scope\":\"u1\",\"issync\":true,\"bundleurl\":\"http://other.example/\"}"));
        assertEquals("10003", sync.getJSONObject("info").getString("error_code"));
        sync = new JSONObject(web.exec("storage.readData",
                "{\"key\":\"b\",\"component_scope\":\"global\",\"issync\":true,\"bundleurl\":\"http://other.example/\"}"));
        assertEquals("y", sync.getJSONObject("data").getJSONObject("result").getString("x"));
    }
}
