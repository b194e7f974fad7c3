/*
 * Installs itself as the process-wide default uncaught exception handler and keeps instances in a
 * map keyed by their runtime class. onCreate saves the previous default handler before replacing
 * it, so uncaughtException can pass background crashes on to it. A crash while the app is in the
 * foreground instead schedules the app's launch intent through AlarmManager 800 ms ahead and
 * exits. isNeedRestartAPPNow is refreshed from isAppForeground on every crash.
 */
package com.wellebex.hybrid.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于管理单例的Application，需要单例的地方调用{@link #addSingleton(Object)}将实例添加进Map即可实现单例。
 * 因为使用Map来管理实例，当有大量单例需要管理时可以减少相关代码编写。
 */
public class SingletonManagerApplication extends Application implements Thread.UncaughtExceptionHandler {

    private static Handler crashExceptionHandler =  null;
    /**
     * Keyed by getClass(), so an instance is stored under its runtime class, and a later instance
     * of the same class replaces the earlier one.
     */
    private Map<Class, Object> singletons;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * app当前前后台状态,用于判断是否要重启app
     *  true : 在前台
     *  false : 在后台
     */
    public static  boolean isNeedRestartAPPNow = true;

    public SingletonManagerApplication() {
        singletons = new HashMap<>();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The old handler must be read before setDefaultUncaughtExceptionHandler(this); in the
        // other order it would point back to this object.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void  setCrashExceptionHandler(Handler handler){
        crashExceptionHandler = handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        ex.printStackTrace();
        //判断是否在前台
        isNeedRestartAPPNow = isAppForeground(getBaseContext());
        // Foreground crash: relaunch the app instead of showing the default crash handling.
        if (isNeedRestartAPPNow){
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // Request code 0 with FLAG_IMMUTABLE wraps the package's launch intent so the alarm
            // can start the launcher activity after this process is gone.
            PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_IMMUTABLE);
            //退出程序
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // From API 19, set() may be batched and delayed, so setExact is used to keep the 800
            // ms delay; RTC does not wake a sleeping device.
            if (Build.VERSION.SDK_INT >= 19) {
                mgr.setExact(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + 800,
                        restartIntent);
            } else {
                mgr.set(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + 800,
                        restartIntent);
            }
            // Exits only after the alarm is registered, so the restart still fires once the
            // process is dead.
            System.exit(0);
        } else if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(t, ex);
        } else {
            // Background crash with no earlier handler: the process ends with status 1 and nothing
            // is scheduled.
            System.exit(1);
        }
    }

    public void addSingleton(Object singleton) {
        // Null is ignored rather than stored.
        if (singleton != null)
            singletons.put(singleton.getClass(), singleton);
    }

    /**
     * 判断当前应用程序处于前台还是后台
     *
     * @param context
     * @return true 前台 false 后台
     */
    public static boolean isAppForeground(Context context) {
        // Returns false when the context is null, the process list is empty, or no entry matches.
        boolean flag =  false;
        if(context!=null){
            String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> listInfo = am.getRunningAppProcesses();
            if (listInfo.size() == 0) {
                return flag;
            }
            for (ActivityManager.RunningAppProcessInfo info : listInfo) {
                // Only a process whose name equals the package name counts, so other processes of
                // the app are not matched.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.processName.equals(packageName)) {
                    flag = true;
                }
            }
        }
        return flag;
    }
}
