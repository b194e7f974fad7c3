/*
 * Checks the app's version check against the update gateway that GatewayPackages publishes to.
 * With no newer version, the start shows no dialog. A published 1.1 brings the optional dialog,
 * and choosing "not now" with the box ticked suppresses it on the next check. A published 1.2
 * brings the forced alert: its update button asks for storage permission and, once that is
 * granted, downloads the apk and starts the installer.
 */
package com.wellebex.servicegmu;

import static com.wellebex.template.GatewayPackages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.template.GatewayPackages;
import com.wellebex.template.StartApp;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's version check at start, against the update gateway stand-in (the app is 1.0, the gateway has 1.0). */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateManagerTest {
    /**
     * Versions published by a test; unpublish withdraws them so later tests see only 1.0.
     */
    private final List<File> published = new ArrayList<File>();

    @After
    public void unpublish() {
        for (File version : published) {
            GatewayPackages.unpublish(version);
        }
    }

    @Test
    public void noDialogWhenTheAppIsCurrent() throws Exception {
        StartApp.launch();
        // The stored curversion reaching 1.0 shows that the gateway has answered.
        await("version answered", () -> "1.0".equals(SharedPreferencesManager.getStringPreferenceSaveValue("curversion")));
        // Runs anything posted after the answer, so any dialog would exist before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionShowsTheDialogOfItsModeAndForcedUpdateHandsTheApkToTheInstaller() throws Exception {
        published.add(GatewayPackages.publish("app", "com.wellebex.template", "1.1",
                "package.json", "{\"upgradeMode\":2,\"notifyDay\":3,\"versionDesc\":\"新行情\"}", "build.txt", "1.1"));
        Application app = RuntimeEnvironment.getApplication();
        // Built directly from the launcher intent and kept as a controller, so it can be recreated
        // later.
        ActivityController<GMUActivity> home = Robolectric.buildActivity(GMUActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(optional).getTitle().toString());
        assertEquals("更新介绍：\n新行情", shadowOf(optional).getMessage().toString());
        CheckBox notAgain = shadowOf(optional).getView().findViewById(R.id.cb_isShow);
        // The 3 in the text comes from notifyDay in the published package.json.
        assertEquals("3天内不再提示", notAgain.getText().toString());
        // "Not now" with the box ticked: no dialog for this version in the next 3 days.
        notAgain.setChecked(true);
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the latest dialog so the later null check only sees dialogs from the second
        // check.
        ShadowAlertDialog.reset();
        final List<Integer> results = new ArrayList<Integer>();
        LiveUpdateManager.getInstance().setLiveUpdateCallback(new ILiveUpdateCallback() {
            @Override
            public void onLiveUpdateResult(int result) {
                // Collects each result the manager reports.
                results.add(result);
            }

            @Override
            public boolean customLiveUpdateDialog(UpdateInfo updateInfo) {
                return false;
            }
        });
        LiveUpdateManager.getInstance().checkLiveUpdateVersion(home.get());
        await("asked again", () -> !results.isEmpty());
        // With the box ticked, the same version reports OK once and shows no dialog.
        assertEquals(Arrays.asList(LiveUpdateManager.OK), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A forced update: an alert that can't be dismissed; updating downloads the apk and starts the installer.
        published.add(GatewayPackages.publish("app", "com.wellebex.template", "1.2",
                "package.json", "{\"upgradeMode\":3}", "build.txt", "1.2"));
        LiveUpdateManager.getInstance().checkLiveUpdateVersion(home.get());
        await("forced update alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本过低", shadowOf(forced).getTitle().toString());
        // The alert is not cancelable, so it cannot be dismissed without choosing a button.
        assertFalse(shadowOf(forced).isCancelable());
        // The permission is asked for, and granted once the screen has turned.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request code is read before the activity is recreated, so the result can be
        // delivered with it.
        int requestCode = shadowOf(home.get()).getLastRequestedPermission().requestCode;
        // recreate replaces the activity, and the permission result goes to the new instance
        // returned by home.get().
        home.recreate();
        // Drops intents started earlier so the next one read is the installer's.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.get().onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent[] installer = new Intent[1];
        // The one-element array lets the lambda keep the intent it read.
        await("installer started", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("content://com.wellebex.template.updatefiles/apk/com.wellebex.template-1.2.apk",
                installer[0].getData().toString());
        // The installer needs read access to the content uri.
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The uri names the downloaded build (an apk is a zip of the version's files).
        byte[] apk = Files.readAllBytes(new File(app.getFilesDir(), "apk/com.wellebex.template-1.2.apk").toPath());
        // Zip archives begin with the byte 'P'.
        assertEquals('P', apk[0]);
    }
}
