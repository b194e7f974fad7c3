/*
 * Calls the `mystock` JS API through a `WebPage`: adds two stocks, deletes one, checks the answer
 * codes for an add without a `codeType` and for a blank stock code, then lists from a newly opened
 * page. `@After` clears the static permission map so it does not carry into other tests.
 */
package com.wellebex.mystockgmu.JSAPI;

import static org.junit.Assert.assertEquals;

import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.webgmu.WebPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** mystock.* called from the web page of the running app change and list the user's stocks. */
@RunWith(RobolectricTestRunner.class)
public class LightJSAPITest {

    @After
    public void forgetPermissions() {
        // A static field that would otherwise survive into later tests in the same JVM.
        JSAPIManager.offlineVersionJsApiMap = null;
    }

    @Test
    public void addListDeleteKeptAcrossAStartOfTheApp() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        web.exec("mystock.add", "{\"stockCode\":\"600000\",\"codeType\":\"XSHG.ESA.M\"}");
        assertEquals("success", web.answer().getJSONObject("data").getString("result"));
        web.exec("mystock.add", "{\"stockCode\":\"00700\",\"codeType\":\"XHKG-M.ES\"}");
        assertEquals("0", web.answerCode());
        web.exec("mystock.delete", "{\"stockCode\":\"600000\",\"codeType\":\"XSHG.ESA.M\"}");
        assertEquals("0", web.answerCode());
        web.exec("mystock.add", "{\"stockCode\":\"600000\"}");
        assertEquals("10001", web.answerCode());
        web.exec("mystock.add", "{\"stockCode\":\" \",\"codeType\":\"XSHG.ESA.M\"}");
        assertEquals("10002", web.answerCode());

        // The new page lists only 00700: the first 600000 was deleted and the two refused adds
        // stored nothing.
        WebPage again = WebPage.open("http://pack.example/index.html");
        again.exec("mystock.list", "{}");
        JSONObject answer = again.answer();
        assertEquals("[{\"stockCode\":\"00700\",\"codeType\":\"XHKG-M.ES\"}]",
                answer.getJSONObject("data").getJSONArray("result").toString());
    }
}
