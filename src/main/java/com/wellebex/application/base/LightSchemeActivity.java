/*
 * Receives a VIEW intent carrying a URI and hands the URI string to each registered scheme
 * callback. When no callback list exists, it parks the url and extras in HybridCore's memory
 * config instead. It then relaunches or resumes the app and finishes itself. onResume drives the
 * flow: startMainActivity either brings the existing foreground task forward through
 * resumeCurrentActivity (only when more than one page is open and isTopActivity agrees) or starts
 * the launcher intent on a cleared task. Both paths record the scheme and full URI in the "gmu"
 * preferences and, unless the embedded target's authority is "main", also store it under "jumpto".
 */
package com.wellebex.application.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.SchemeUtils;

import java.net.URI;
import java.util.List;

public class LightSchemeActivity extends AppCompatActivity {
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * 最简单的scheme跳转
	 */
	@Override
	protected void onResume() {
        // All handling happens here rather than in onCreate, and finish() at the end runs on every
        // path, so this activity never stays on screen.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                // With a callback list present, each callback receives the raw URI string and
                // null; a missing data URI is sent as "" rather than null.
                List<ISchemeCallBack> mCallBackList = SchemeUtils.getmCallBackList();
                if (mCallBackList != null) {
                    String url = "";
                    if (intent.getData() != null) {
                        url = intent.getData().toString();
                    }
                    int size = mCallBackList.size();
                    for (int i = 0; i < size; i++) {
                        mCallBackList.get(i).onResult(url, null);
                    }
                } else {
                    // 没有回调时，先把 url 和 extras 暂存到内存配置中
                    if (intent.getData() != null) {
                        HybridCore.getInstance().writeMemoryConfig("url", intent.getData().toString());
                    }
                    if (intent.getExtras() != null) {
                        HybridCore.getInstance().writeMemoryConfig("extras", intent.getExtras().toString());
                    }
                }

                // An intent replayed from recents is relaunched with a null URI, so its old link
                // is neither saved nor forwarded; otherwise a null URI starts nothing at all.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                    startMainActivity(null);
                } else {
                    if (uri != null) {
                        startMainActivity(uri);
                    }
                }
            }
        }

        super.onResume();
		finish();
	}


	//拉起应用，主页面已打开且在前台时则恢复当前页面
	private void startMainActivity(Uri uri) {

		// The main page counts as open only when the page manager reports more than one page; a
		// NullPointerException anywhere in that chain is treated as not open.
		boolean hasOpenMainPage = false;
		try {
			if (HybridCore.getInstance().getPageManager() != null && HybridCore.getInstance().getPageManager().getPageCount() > 1) {
				hasOpenMainPage = true;
			}
		} catch (NullPointerException e) {
			hasOpenMainPage = false;
		}

		if (hasOpenMainPage && isTopActivity()) {
			resumeCurrentActivity(uri);
		} else {
			// NEW_TASK plus CLEAR_TASK restarts the app's task from its launcher activity,
			// dropping any activities already stacked in it.
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (uri != null) {
                // 保存 scheme 信息及 jumpto 地址
                try {
                    SharedPreferences sp = getSharedPreferences("gmu", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    String urlSchemekey = uri.getScheme();
                    if (!TextUtils.isEmpty(urlSchemekey)) {
                        editor.putString("urlSchemeKey", urlSchemekey);
                        editor.putString(urlSchemekey, uri.toString());
                        editor.apply();
                    }
                    String url = uri.getFragment() == null ? uri.getQuery() : uri.getQuery() + "#" + uri.getFragment();
                    URI uri1 = URI.create(url);
                    if (!uri1.getAuthority().equals("main")) {
                        editor.putString("jumpto", url);
                        editor.apply();
                    }
                } catch (Exception e) {
                }
            }
			startActivity(intent);
		}
	}

	/**
	 * Returns true only when a running process whose name equals the package name has FOREGROUND
	 * importance; a process with a suffixed name does not match.
	 */
	private boolean isTopActivity() {
		boolean isTop = false;
		String pkgName = getPackageName();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> existingTasks = am.getRunningAppProcesses();
        if (existingTasks.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningTaskInfo : existingTasks) {
            if (runningTaskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && runningTaskInfo.processName.equals(pkgName)) {
                return true;
            }
        }
		return isTop;
	}

	/**
	 * 将应用任务移到前台并重新打开当前页面
	 */
	private void resumeCurrentActivity(Uri uri) {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Scans up to 30 tasks, moving each one whose top activity belongs to this package to the
		// front; when several match, the class name of the last one wins.
		List<ActivityManager.RunningTaskInfo> runingTaskInfos = activityManager.getRunningTasks(30);
		String className = "";
		String pkgName = getPackageName();
		for (int i = 0; i < runingTaskInfos.size(); i++) {
			 if (pkgName.equals(runingTaskInfos.get(i).topActivity.getPackageName())) {
				activityManager.moveTaskToFront(runingTaskInfos.get(i).id, 1);
				className = runingTaskInfos.get(i).topActivity.getClassName();
			}
		}
		String url = "";

		if (uri != null) {
			// 保存 scheme 信息及 jumpto 地址
            try {
                SharedPreferences sp = getSharedPreferences("gmu", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String urlSchemekey = uri.getScheme();
                if (!TextUtils.isEmpty(urlSchemekey)) {
                    editor.putString("urlSchemeKey", urlSchemekey);
                    editor.putString(urlSchemekey, uri.toString());
                    editor.apply();
                }
                url = uri.getFragment() == null ? uri.getQuery() : uri.getQuery() + "#" + uri.getFragment();
                URI uri1 = URI.create(url);
                if (!uri1.getAuthority().equals("main")) {
                    editor.putString("jumpto", url);
                    editor.apply();
                }
            } catch (Exception e) {
            }
        }
        // When a jump URL was extracted, the class of the "main" template replaces the task's top
        // activity as the target, so the main page receives the jump.
        if (!TextUtils.isEmpty(url)) {
            TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate("main");
            className = page.getClassname();
        }
        if (!TextUtils.isEmpty(className)) {
            // Reuses this activity's own incoming intent, adding isFromNotifacation=true to its
            // extras and rewriting its action, category and component; REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking a new one. If the class cannot be
            // loaded, nothing is started.
            Intent intentgo = getIntent();
            Bundle bundle = intentgo.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("isFromNotifacation", true);
            intentgo.putExtras(bundle);

            intentgo.setAction(Intent.ACTION_MAIN);
            intentgo.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                intentgo.setComponent(new ComponentName(this, Class.forName(className)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            intentgo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentgo);
        }
    }
}
