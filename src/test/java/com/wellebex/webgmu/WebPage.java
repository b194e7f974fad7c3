package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.WellebexJSBridge;
import com.wellebex.template.StartApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code web} page of the running app, driven the way its JavaScript drives it. Under Robolectric a WebView
 * runs no JS, so {@link #exec} calls the page's {@code hsbridge} from a background thread (as the WebView's JS
 * thread does; the bridge's callback waits for the main thread) while the main looper runs, and each answer the
 * bridge evaluates back, {@code LightJSBridge.callbackFromNative('<cbid>',<json>,<keepalive>)}, is kept.
 */
public class WebPage {
    /** The activity that hosts the page (the fragment_wrapper template). */
    public final PageBaseActivity activity;
    public final WebGmuFragment page;
    public final WebView webView;
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    private String lastJs;
    private int callbacks;

    private WebPage(PageBaseActivity activity, WebGmuFragment page) {
        this.activity = activity;
        this.page = page;
        this.webView = (WebView) page.getView();
    }

    /** Starts the app from its launcher and opens {@code gmu://web} with {@code {startPage}}, as the app does. */
    public static WebPage open(String startPage) throws Exception {
        Activity home = StartApp.launch();
        GmuManager.getInstance().openGmu(home, "gmu://web", new JSONObject().put("startPage", startPage), null);
        PageBaseActivity wrapper = (PageBaseActivity) StartApp.startNext(home);
        shadowOf(Looper.getMainLooper()).idle();
        return new WebPage(wrapper, (WebGmuFragment) HybridCore.getInstance().getPageManager().getCurrentPage());
    }

    /**
     * Calls {@code hsbridge.exec(pageUrl, action, callbackId, args)} as the page's JS does and runs the main looper
     * until the call and what it posted are done.
     * @return what exec returns (a sync call's result)
     */
    public String exec(final String action, final String args) throws InterruptedException {
        final WellebexJSBridge bridge = (WellebexJSBridge) shadowOf(webView).getJavascriptInterface("hsbridge");
        final String url = webView.getUrl();
        final String callbackId = "cb" + (++callbacks);
        final String[] ret = new String[1];
        Thread js = new Thread(() -> ret[0] = bridge.exec(url, action, callbackId, args));
        js.start();
        while (js.isAlive()) {
            idle();
            js.join(5);
        }
        idle();
        return ret[0];
    }

    /** Runs the main looper's posted work one task at a time, keeping each answer evaluated in the page. */
    public void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != lastJs) {
                lastJs = js;
                answers.add(parse(js));
            }
        }
    }

    /**
     * @return the answers evaluated since the last call, oldest first: each is the answer's JSON
     * ({@code {info, data?}}) with {@code callbackId} and {@code keepalive} added
     */
    public List<JSONObject> answers() {
        List<JSONObject> list = new ArrayList<JSONObject>(answers);
        answers.clear();
        return list;
    }

    /** @return the one answer evaluated since the last call */
    public JSONObject answer() {
        List<JSONObject> list = answers();
        assertEquals(list.toString(), 1, list.size());
        return list.get(0);
    }

    /** @return the error_code of the one answer evaluated since the last call ("0" for success) */
    public String answerCode() throws JSONException {
        return answer().getJSONObject("info").getString("error_code");
    }

    private static JSONObject parse(String js) {
        String prefix = "LightJSBridge.callbackFromNative('";
        try {
            if (!js.startsWith(prefix) || !js.endsWith(")")) {
                throw new AssertionError("not an answer: " + js);
            }
            int id = js.indexOf("',", prefix.length());
            int last = js.lastIndexOf(',');
            JSONObject answer = new JSONObject(js.substring(id + 2, last));
            answer.put("callbackId", js.substring(prefix.length(), id));
            answer.put("keepalive", Boolean.parseBoolean(js.substring(last + 1, js.length() - 1)));
            return answer;
        } catch (JSONException e) {
            throw new AssertionError("not an answer: " + js, e);
        }
    }
}
