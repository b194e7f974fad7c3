/*
 * Checks H5 offline packages and GMU config packages through OfflineUpdateManager and
 * H5OfflinePackManager, against what GatewayPackages publishes. Each test starts with the stream,
 * streamzip, gmucache and gmuzip folders and the local GMU folder deleted, and withdraws its
 * published versions afterwards. restart nulls both managers' singletons, so a test can act as a
 * new process while files and preferences stay. Packs unpack under stream/<id>/<version>, and
 * registered entries are kept per domain in memory and in the offline_widgets_map preference.
 */
package com.wellebex.servicegmu;

import static com.wellebex.template.GatewayPackages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.template.GatewayPackages;
import com.wellebex.template.StartApp;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** H5 offline packages and GMU config packages from the app's start, against the update gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineUpdateManagerTest {
    /**
     * Paths are joined by string concatenation, so this root must end with a separator.
     */
    private final String sandbox = AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
    private final List<File> published = new ArrayList<File>();

    @Before
    public void startFromAnEmptySandbox() {
        // The app's start has asked the gateway; its answer is handled when the main looper runs.
        for (String dir : new String[] {"stream", "streamzip", "gmucache", "gmuzip"}) {
            GmuUtils.deleteFile(new File(sandbox + dir));
        }
        GmuUtils.deleteFile(new File(AppConfig.QII_LOCAL_GMU_PATH));
    }

    @After
    public void cleanUp() {
        for (File version : published) {
            GatewayPackages.unpublish(version);
        }
        GmuUtils.deleteFile(new File(AppConfig.QII_LOCAL_GMU_PATH));
    }

    /** Fresh update managers, as in a new process. */
    private static void restart() throws Exception {
        // Nulls the static instance fields by reflection so the next getInstance builds a fresh
        // manager; the field name differs between the two classes.
        for (Class<?> type : new Class<?>[] {OfflineUpdateManager.class, H5OfflinePackManager.class}) {
            Field instance = type.getDeclaredField(type == OfflineUpdateManager.class ? "mInstance" : "sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static JSONObject registered(String domain) throws Exception {
        // Entries are JSON text keyed by virtual domain.
        return new JSONObject(H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap().get(domain));
    }

    @Test
    public void packFromStartIsUnpackedIntoItsVersionFolderAndANewerVersionReplacesIt() throws Exception {
        File demo = new File(sandbox + "stream/demo");
        // Nothing is launched here; this first version comes from the check made at the
        // application's start.
        await("demo 1.0.0 unpacked", () -> new File(demo, "1.0.0/index.html").isFile());
        assertEquals("1.0.0", registered("demo.vhost.light.com").getString("version"));

        // The next check (the full pack's version is unchanged by then) fetches the newer version.
        published.add(GatewayPackages.publish("h5", "demo", "1.1.0", "index.html", "<h1>1.1.0</h1>"));
        // A full-pack check picks up the newly published 1.1.0.
        OfflineUpdateManager.getInstance().fullPackUpdate(RuntimeEnvironment.getApplication());
        await("demo 1.1.0 unpacked", () -> new File(demo, "1.1.0/index.html").isFile());
        JSONObject entry = registered("demo.vhost.light.com");
        assertEquals("1.1.0", entry.getString("version"));
        // recentVer keeps the version that was replaced.
        assertEquals("1.0.0", entry.getString("recentVer"));
        // The new version is also persisted in the preference.
        assertTrue(SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map").contains("\"version\":\"1.1.0\""));
    }

    @Test
    public void pageOnAVirtualDomainShowsItsPackAfterTheUpdateItsStrategyAsks() throws Exception {
        Activity home = StartApp.launch();
        // Waits until the start's packs are registered, so the later check that demo is kept means
        // something.
        await("packs registered", () -> SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map").contains("demo"));
        // An on-demand package, published since; a new process opens its page first.
        published.add(GatewayPackages.publish("h5", "news", "2.0", "package.json", "{\"update_strategy\":\"1\"}",
                "index.html", "<h1>news</h1>"));
        // A fresh manager has not fetched the news pack, so opening its page has to trigger that
        // pack's update.
        restart();
        GmuManager.getInstance().openGmu(home, "gmu://web",
                new JSONObject().put("startPage", "http://news.vhost.light.com/index.html?tab=1"), null);
        StartApp.startNext(home);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((Fragment) HybridCore.getInstance().getPageManager().getCurrentPage()).getView();
        await("page loaded", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The http URL on the virtual domain maps to the unpacked file, with the query string
        // kept.
        assertEquals("file://" + sandbox + "stream/news/2.0/index.html?tab=1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(new File(sandbox + "stream/news/2.0/index.html").isFile());
        // The other registered packs are kept.
        assertTrue(SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map").contains("demo.vhost.light.com"));
    }

    @Test
    public void zipLeftByAnInterruptedUpdateIsUnpackedAtTheNextStart() throws Exception {
        // The name is id-version, so left-1.0.zip unpacks to stream/left/1.0.
        File zip = new File(sandbox + "streamzip/left-1.0.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<h1>left</h1>".getBytes("UTF-8"));
        }
        restart();
        // There is no await: the leftover zip is unpacked within this call.
        UpdateStarter.start(RuntimeEnvironment.getApplication());
        assertTrue(new File(sandbox + "stream/left/1.0/index.html").isFile());
        assertFalse(zip.exists());
    }

    @Test
    public void fullPackCutShortLeavesTheInstalledFoldersInPlace() throws Exception {
        File installed = new File(sandbox + "gmu/home.gmu");
        installed.getParentFile().mkdirs();
        // An existing file that the failed unzip must leave alone.
        new FileOutputStream(installed).close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("gmu/home.gmu"));
            out.write(new byte[4096]);
        }
        try (FileOutputStream out = new FileOutputStream(sandbox + "fullpack.zip")) {
            // Writing only the first half of the archive's bytes leaves a truncated zip.
            out.write(bytes.toByteArray(), 0, bytes.size() / 2);
        }
        // unzip reports failure on the truncated archive, and the installed file is still there.
        assertFalse(OfflineUpdateManager.getInstance().unzip());
        assertTrue(installed.isFile());
        new File(sandbox + "fullpack.zip").delete();
        GmuUtils.deleteFile(installed.getParentFile());
    }

    @Test
    public void checkAndUpdateAListOfPackages() throws Exception {
        // An on-demand package: nothing fetches it before it is asked for.
        published.add(GatewayPackages.publish("h5", "news", "2.0", "package.json", "{\"update_strategy\":\"1\"}",
                "index.html", "<h1>news</h1>"));
        Context context = RuntimeEnvironment.getApplication();
        // One id is published and two are not. news is expected as the only success, and both
        // others as failures in request order.
        List<String> ids = Arrays.asList("news", "nosuch", "gone");
        Answers check = new Answers();
        OfflineUpdateManager.getInstance().checkPkgUpdate(context, ids, check);
        await("check answered", () -> check.failure != null);
        assertEquals(1, check.success.length());
        assertEquals("news", check.success.getJSONObject(0).getString("h5AppId"));
        assertEquals(2, check.failure.length());
        assertEquals("nosuch", check.failure.getJSONObject(0).getString("pkgID"));
        assertEquals("gone", check.failure.getJSONObject(1).getString("pkgID"));

        Answers update = new Answers();
        OfflineUpdateManager.getInstance().doPkgUpdate(context, Arrays.asList("news"), update);
        await("update answered", () -> update.success != null);
        // doPkgUpdate downloads and unpacks the pack and reports its version.
        assertEquals("2.0", update.success.getJSONObject(0).getString("version"));
        assertTrue(new File(sandbox + "stream/news/2.0/index.html").isFile());

        Answers again = new Answers();
        OfflineUpdateManager.getInstance().checkPkgUpdate(context, Arrays.asList("news"), again);
        await("second check answered", () -> again.success != null);
        // Once installed, news is no longer reported as an update, and no failure callback comes.
        assertEquals(0, again.success.length());
        assertNull(again.failure);
    }

    @Test
    public void configPackIsCachedAtStartAndAppliedAtTheNextCheck() throws Exception {
        Activity home = StartApp.launch();
        // The start downloads the config pack into gmucache under its id and version without
        // applying it.
        await("config pack cached", () -> new File(sandbox + "gmucache/nonAging/1.0.0/gmu/confpack.gmu").isFile());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("updateStrategy 1 installs silently", ShadowAlertDialog.getLatestAlertDialog());
        // No config is loaded yet because the pack is only cached.
        assertNull(GmuManager.getInstance().loadGmuConfig("confpack"));

        // The next start's check swaps the cached pack in.
        restart();
        // The first local check applies the cached pack and returns true; a second check finds
        // nothing to apply.
        assertTrue(OfflineUpdateManager.getInstance().checkLocalConfigUpdate());
        assertEquals("1.0.0", GmuManager.getInstance().loadGmuConfig("confpack").getJSONObject("config").getString("packVersion"));
        assertFalse(OfflineUpdateManager.getInstance().checkLocalConfigUpdate());

        // A pack with updateStrategy 2 asks to restart with it once it is downloaded.
        published.add(GatewayPackages.publish("gmuconf", "nonAging", "1.1.0", "package.json", "{\"updateStrategy\":2}",
                "gmu/confpack.gmu", "{\"config\":{\"packVersion\":\"1.1.0\"}}"));
        // Called with the home activity, on which the dialog appears.
        OfflineUpdateManager.getInstance().configPackUpdate(home);
        await("install dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("配置文件下载完成", shadowOf(dialog).getMessage().toString());
        // This dialog is cancelable, unlike the forced app update.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the launcher activity again.
        assertEquals(home.getPackageManager().getLaunchIntentForPackage(home.getPackageName()).getComponent(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    /**
     * Keeps the last array given to each callback; a field stays null until its callback is
     * called.
     */
    private static class Answers implements IPkgUpdateCallback {
        JSONArray success;
        JSONArray failure;

        @Override
        public void onPkgSuccess(JSONArray data) {
            success = data;
        }

        @Override
        public void onPkgFailure(JSONArray data) {
            failure = data;
        }
    }
}
