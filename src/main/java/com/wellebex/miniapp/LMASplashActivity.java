/*
 * Opens a mini app in its own task and loads it after an install or update. open computes the
 * install key, enters XUI mode and starts the slot activity with mpKey and envInfo as string
 * extras. onInitPage derives the same key from those extras, registers for the update broadcast
 * before asking for the update, and then waits. When a broadcast carries an extra named by the
 * key, showEntryPage looks up the installed directory and places a WebGmuFragment there, pointed
 * at the entry page's file URI.
 */
package com.wellebex.miniapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.gmubase.Interface.ILMAUpdateManager;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.MiniAppInfo;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.servicegmu.LMAUpdateManager;
import com.wellebex.update.LMAPackManager;
import com.wellebex.webgmu.WebGmuFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序启动页，5 个槽位 LMASplashActivity、LMASplashActivity2…5 之一(MiniAppInfo 为每个小程序选定，各自在单独的任务栈里)。
 * open 进入小程序的 XUI 模式(它自己的页面栈)并启动选定的槽位；槽位页经 LMAUpdateManager 从部署网关安装或更新小程序包，
 * 收到结果广播 LMA_PACK_UPDATE 后在应用的网页页面(WebGmuFragment)中显示已安装目录里的入口页 index.html。
 * 预览版(envVersion 为 trial、review)安装在 "<envVersion>_<mpKey>" 下，页面栈也以它为键。
 */
public class LMASplashActivity extends PageBaseActivity {
    private static final String TAG = "LMASplashActivity";
    private static final String EXTRA_MP_KEY = "mpKey";
    private static final String EXTRA_ENV_INFO = "envInfo";
    private static final String ENTRY_PAGE = "index.html";
    private FrameLayout mContainer;
    private TextView mMessage;
    private String mKey;
    private BroadcastReceiver mReceiver;

    /**
     * 打开小程序。
     * @param envInfo 可为 null；envVersion 为 trial 或 review 时打开该预览版，userId、userName 随请求发出
     */
    public static void open(Context context, String mpKey, JSONObject envInfo) {
        // The same key picks the page stack, the slot and the install location.
        String key = installKey(mpKey, envInfo);
        HybridCore.getInstance().enterXUIMode(key);
        Intent intent = new Intent();
        intent.setClassName(context, MiniAppInfo.generateSplashClassName(context, key));
        intent.putExtra(EXTRA_MP_KEY, mpKey);
        if (envInfo != null) {
            // envInfo travels as a JSON string and is parsed again in onInitPage.
            intent.putExtra(EXTRA_ENV_INFO, envInfo.toString());
        }
        // Required by Android when starting from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String installKey(String mpKey, JSONObject envInfo) {
        // optString returns "" for a missing key. For example, trial with mpKey "abc" gives
        // "trial_abc", while missing or "release" gives "abc".
        String envVersion = envInfo == null ? "" : envInfo.optString("envVersion");
        return "trial".equals(envVersion) || "review".equals(envVersion) ? envVersion + "_" + mpKey : mpKey;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        mContainer = new FrameLayout(context);
        // The container needs an id so the fragment transaction can target it.
        mContainer.setId(View.generateViewId());
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        // The status text is the frame's first child; a page added later stacks above it.
        mContainer.addView(mMessage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onInitPage() {
        String mpKey = getIntent().getStringExtra(EXTRA_MP_KEY);
        JSONObject envInfo = null;
        try {
            String env = getIntent().getStringExtra(EXTRA_ENV_INFO);
            envInfo = env == null ? null : new JSONObject(env);
        } catch (JSONException e) {
            // envInfo stays null, so the release key and release update are used.
            LogUtils.e(TAG, "bad envInfo", e);
        }
        mKey = installKey(mpKey, envInfo);
        setTitle(mpKey);
        mMessage.setText("正在打开小程序");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts for other mini apps.
                if (intent.hasExtra(mKey)) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    // Clearing the field keeps onDestroy from unregistering again.
                    mReceiver = null;
                    showEntryPage();
                }
            }
        };
        // Registered before the update starts so a fast result is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("LMA_PACK_UPDATE"));
        ILMAUpdateManager updateManager = LMAUpdateManager.getInstance();
        // The key equals mpKey only for release versions; preview keys carry a prefix.
        if (mKey.equals(mpKey)) {
            updateManager.mpUpdateByKey(this, mpKey, envInfo);
        } else {
            updateManager.preMPUpdateByKey(this, mpKey, envInfo);
        }
    }

    /**
     * 显示已安装的(更新失败时为本地最新的)小程序包的入口页。
     */
    private void showEntryPage() {
        String dir = LMAPackManager.getInstance().getMatchedUrlFromLocalFiles(mKey);
        // With no local package, the failure text replaces the loading text.
        if (TextUtils.isEmpty(dir)) {
            mMessage.setText("小程序打开失败");
            return;
        }
        JSONObject info = LMAPackManager.getInstance().getLMAPackageInfo(mKey);
        if (info != null && !TextUtils.isEmpty(info.optString("showName"))) {
            setTitle(info.optString("showName"));
        }
        JSONObject input = new JSONObject();
        try {
            input.put("startPage", Uri.fromFile(new File(dir, ENTRY_PAGE)).toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, "can't build input", e);
        }
        GmuConfig config = GmuManager.getInstance().parseGmuConfig("web", null, input);
        Bundle args = new Bundle();
        // Falls back to a config built directly from the input when parsing returns null.
        args.putParcelable("bundle_key_gmu_config", config == null ? new GmuConfig(null, null, null, input) : config);
        WebGmuFragment page = new WebGmuFragment();
        page.setArguments(args);
        // The broadcast can arrive after the state is saved, when a plain commit would throw
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), page).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if the result never arrived.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
