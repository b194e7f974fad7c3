/*
 * Hosts a `NewsPage` subclass of the fragment base inside `GMUActivity`, as the `fragment_wrapper`
 * template does, and runs the base's `GetDataAsyncTask` twice with different request params. Every
 * answer the base hands back, through either override, is appended to one list, so the list size
 * counts completed requests in order. A local `await` idles the main looper until the count is
 * reached. The first request relies on the function number set in `onInitPage` plus a market param
 * and shows a progress dialog until it answers; the second passes a stock code and a news URL.
 */
package com.wellebex.mystockgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A page on CommonAsyncTaskFragmentBase gets its data from the app service (the stand-in, data: app_service.json). */
@RunWith(RobolectricTestRunner.class)
public class CommonAsyncTaskFragmentBaseTest {

    /** A page of news columns and a stock's news, written on the base as the app's pages are. */
    public static class NewsPage extends CommonAsyncTaskFragmentBase {
        /**
         * Both callbacks append here, so index 0 holds the first request's answer and index 1 the
         * second's.
         */
        final List<String> answers = new ArrayList<String>();
        /**
         * The same map is returned on every call, so whatever the test puts into it before
         * `execute` is what the base reads.
         */
        final HashMap<String, Object> params = new HashMap<String, Object>();

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }

        @Override
        protected void onInitPage() {
            // Runs when the page initialises, before the test starts any request.
            mRequestFuncNum = "200100";
        }

        @Override
        public HashMap<String, Object> getRequestHashmapParam() {
            return params;
        }

        @Override
        public void getResponse(Object result, int flag) {
            answers.add((String) result);
        }

        @Override
        public void parserInfoResponse(String jsonResult, boolean isRequest) {
            answers.add(jsonResult);
        }
    }

    /**
     * Polls for at most 1000 rounds of idle plus 10 ms sleep, about 10 s, then asserts the exact
     * count; an extra answer already delivered would also fail this check.
     */
    private static void await(List<String> answers, int n) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, answers.size());
    }

    @Test
    public void aPageGetsTheServicesAnswerAndTheOpenApisWithAProgressDialogMeanwhile() throws Exception {
        // hosted as the app hosts a fragment page (the fragment_wrapper template)
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class, new Intent()
                .putExtra("bundle_key_fragment_class", NewsPage.class.getName())).setup().get();
        // `GMUActivity` adds the class named in the `bundle_key_fragment_class` extra under this
        // tag.
        NewsPage page = (NewsPage) activity.getSupportFragmentManager().findFragmentByTag("fragment_wrapper");
        Handler handler = new Handler(Looper.getMainLooper());

        page.params.put("market", "XHKG");
        // `GetDataAsyncTask` is an inner class, hence `page.new`; the last argument selects the
        // base's action.
        page.new GetDataAsyncTask(page).execute(page, activity, handler, "getData");
        // Checked straight after `execute`, before any idling, so the dialog must be shown when
        // the task starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(page.answers, 1);
        // The dialog is dismissed by the time the first answer has been delivered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONArray columns = new JSONObject(page.answers.get(0)).getJSONArray("results");
        assertEquals(1, columns.length());
        assertEquals("港股", columns.getJSONObject(0).getString("column_name"));

        // Clearing keeps the market param out of the second request.
        page.params.clear();
        page.params.put("stock_code", "600570");
        // The extra arguments 1, 5 and the news URL are passed through to the task as given.
        page.new GetDataAsyncTask(page).execute(page, activity, handler, "getInfomation", 1, 5,
                AppConfig.QII_SERVER_ROOT + "info/v1/news");
        await(page.answers, 2);
        JSONArray news = new JSONObject(page.answers.get(1)).getJSONArray("data");
        assertEquals(2, news.length());
        assertEquals("恒生电子发布年度报告", news.getJSONObject(0).getString("title"));
    }
}
