/*
 * Checks whether the foreground app is this app or an installed system app, and warns with a toast
 * when this app has moved behind another one. It is a lazily created singleton, and the static
 * ENABLE switch decides at construction whether the package list, timer and task list are built.
 * While ENABLE is off, checkActivity and isJumpWithinPackage return true and alerts do nothing.
 * alertNoticeDelayed schedules a 100 ms timer task that shows the toast if the foreground process
 * is not this app, and cancleNotice withdraws the newest pending task. setEnable rebuilds an
 * existing instance so the new switch value takes effect.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 类名称：AntiHijackingUtil   类描述：劫持解决方案   
 * 
 */
public class AntiHijackingUtil {

    public static final String TAG = "AntiHijackingUtil";
    /**
     * Static and only assigned by a constructor that runs while ENABLE is true; the same holds for
     * safePackages and tasks.
     */
    private static PackageManager pm;
    /**
     * Trusted package names: every installed package flagged FLAG_SYSTEM, plus
     * AppConfig.getAppId(). The list also serves as the lock in the constructor and in
     * checkActivity.
     */
    private static List<String> safePackages;
    private static boolean ENABLE = false;

    private static AntiHijackingUtil mInstance;
    private List<ApplicationInfo> mlistAppInfo;
    private Timer timer = null;
    /**
     * Pending alert tasks in scheduling order; cancleNotice removes the newest, and a task that
     * shows its toast removes itself.
     */
    private static List<AntiTimeTask> tasks = null;

    private AntiHijackingUtil() {
        if (ENABLE) {
            pm = HybridCore.getInstance().getContext().getPackageManager();
            safePackages = new ArrayList<String>();
            timer = new Timer();
			tasks = new ArrayList<AntiTimeTask>();
            synchronized (safePackages) {
            	List<ApplicationInfo> listAppcations;
                if (Build.VERSION.SDK_INT > 23) {
                    listAppcations = pm
                            .getInstalledApplications(
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                } else {
                    listAppcations = pm
                            .getInstalledApplications(
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                }
                // Only system apps are added; even with a null or empty result, the list still
                // gets this app's id.
                if (listAppcations != null && listAppcations.size() != 0) {
                    int size = listAppcations.size();
                    for (int i = 0; i < size; i++) {
                        ApplicationInfo app = listAppcations.get(i);
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            safePackages.add(app.packageName);
                        }
                    }

                }
                safePackages.add(AppConfig.getAppId());
            }
        }
    }

    /**
     * Cancelling the old timer drops its pending alerts, and the new instance reads the updated
     * ENABLE. If no instance exists yet, the value applies at the next getInstance().
     */
    public static void setEnable(boolean enable) {
        ENABLE = enable;
        if (mInstance != null) {
            if (mInstance.timer != null) {
                mInstance.timer.cancel();
            }
            mInstance = null;
            mInstance = new AntiHijackingUtil();
        }
    }

    public static AntiHijackingUtil getInstance() {

        // Created lazily on first use, without locking.
        if (mInstance == null) {
            mInstance = new AntiHijackingUtil();
        }

        return mInstance;
    }

    /**
     * @Description: 劫持检测，在无法允许显示其他程序activity时，调用此方法
     * @Param: Activity 当然platformActivity
     * @return: boolean
     */
    public boolean checkActivity(Activity activity) {
        boolean isFormThisPackage = false;
        if (!ENABLE) {
            isFormThisPackage = true;
            return isFormThisPackage;
        }
        List<ActivityManager.RunningTaskInfo> runingActivityList;
        ActivityManager activityManager;
        String runingActivityPkgName = null;
        synchronized (safePackages) {
            // 获得activity信息
            activityManager = (ActivityManager) activity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // From Lollipop on, the foreground name comes from getCurrentPkgName; earlier releases
            // read the top activity of the most recent task from getRunningTasks(1).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0之前是 ActivityManager.RunningTaskInfo
                // 5.0是ActivityManager.RunningAppProcessInfo
                // from Android5.0 lollipop use new API
                runingActivityPkgName = AntiHijackingUtil
                        .getCurrentPkgName(activity);
            } else {
                runingActivityList = activityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo runningTaskInfo = runingActivityList.get(0);
                runingActivityPkgName = runningTaskInfo.topActivity
                        .getPackageName();
            }



            // The result is true when the name is unknown, when the trusted list is empty, or when
            // the name matches any entry. For example, a foreground system app listed in
            // safePackages gives true, while an unlisted third-party app gives false.
            if (runingActivityPkgName != null) {
                // 比较的安全的程序信息
                if (runingActivityPkgName.equals(pm)) {
                    isFormThisPackage = true;
                }
                if (safePackages.size() == 0) {
                    isFormThisPackage = true;
                }
                int size = safePackages.size();
                for (int i = 0; i < size; i++) {
                    String safePack = safePackages.get(i);
                    if (safePack != null
                            && safePack.equals(runingActivityPkgName)) {
                        isFormThisPackage = true;
                    }
                }
            } else {
                isFormThisPackage = true;
            }

        }
        return isFormThisPackage;
    }

	/**
	 * Reads the processState field by reflection and returns the process name of the first
	 * IMPORTANCE_FOREGROUND process whose state equals 2 (the local START_TASK_TO_FRONT). It
	 * returns null when nothing matches or the list is null. While disabled, it returns this app's
	 * id, so callers treat the foreground as in-package.
	 */
	private static String getCurrentPkgName(Activity activity) {
        if (!ENABLE) {
            return AppConfig.getAppId();
        }
        String topPackageName = null;
        ActivityManager.RunningAppProcessInfo currentInfo = null;
        Field field = null;
        int START_TASK_TO_FRONT = 2;
        try {
            // If the lookup fails, the getInt call below throws inside its own try, leaving state
            // null, so no process matches.
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                ActivityManager.RunningAppProcessInfo app = appList.get(i);
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (state != null && state == START_TASK_TO_FRONT) {
                        currentInfo = app;
                        break;
                    }
                }
            }
            if (currentInfo !=null) {
                topPackageName = currentInfo.processName;
            }
        }
        return topPackageName;
    }

    /**
     * True only when the foreground process name equals AppConfig.getAppId(); a null name gives
     * false.
     */
    public boolean isJumpWithinPackage(Activity activity) {
        if (!ENABLE) {
            return true;
        }
		String topPackageName = getCurrentPkgName(activity);
        if (AppConfig.getAppId().equals(topPackageName)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The check runs 100 ms later on the timer thread; each call adds a new task to tasks.
     */
    public void alertNoticeDelayed(Activity activity) {
        if (ENABLE) {
            AntiTimeTask task = new AntiTimeTask(activity);
            tasks.add(task);
            timer.schedule(task, 100);
        }
    }

	/**
	 * 取消告警的toast显示
	 */
	public void cancleNotice() {
		// Only the most recently added task is disabled and removed; older pending tasks still
		// run.
		if (ENABLE && tasks.size() > 0) {
			tasks.get(tasks.size() - 1).setCanRun(false);
			tasks.remove(tasks.size() - 1);
		}
	}
    private class AntiTimeTask extends TimerTask {
        private Activity activity;
        private boolean canRun = true;

        public AntiTimeTask(Activity activity) {
            this.activity = activity;
        }

		public void setCanRun(boolean canRun) {
			this.canRun = canRun;
		}

        @Override
        public void run() {
            // The check and toast run on the UI thread, and canRun is read there, so a
            // cancleNotice before this point suppresses the toast.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AntiTimeTask.this.activity != null
                            && !AntiTimeTask.this.activity.isFinishing()
                            && canRun) {
                        String packageName = getCurrentPkgName(activity);
                        // The toast shows the app name with a notice that it switched to the
                        // background; the task removes itself from tasks only when it shows the
                        // toast.
                        if (!AppConfig.getAppId().equals(packageName)) {
                            Toast.makeText(activity, AppConfig.getAppName() + "切换至后台运行", Toast.LENGTH_SHORT).show();
                            tasks.remove(AntiTimeTask.this);
                        }
                    }
                }
            });
        }
    }
}
