/*
 * Fetches an update package and hands it to the installer. download shows a toast, then a new
 * thread saves the response to files/apk/<fileName> and posts the outcome to the main thread.
 * There, install starts the installer, or a failure toast is shown.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 新版本安装包：在后台下载到应用文件目录的 apk/ 下，下载完成后把文件交给系统安装程序
 * (ACTION_VIEW，类型 application/vnd.android.package-archive，经 FileProvider "<包名>.updatefiles" 授权读取)。
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static UpdateUtil sInstance;

    /**
     * A lazily created, shared instance that keeps no state of its own.
     */
    public static synchronized UpdateUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateUtil();
        }
        return sInstance;
    }

    public void download(Activity activity, final String url, final String fileName) {
        // Only the application context is kept by the thread, so the Activity is not held while
        // downloading.
        final Context context = activity.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Shown on the calling thread, which needs a Looper, as the main thread has.
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(new File(context.getFilesDir(), "apk"), fileName);
                // The blocking network read runs here, off the main thread.
                final boolean saved = save(url, apk);
                // Toasts and startActivity belong on the main thread, so the outcome is posted
                // back.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            install(context, apk);
                        } else {
                            Toast.makeText(context, "新版本下载失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean save(String url, File file) {
        // A GET with a 5000 ms connect timeout, no read timeout, no caches and default headers.
        HttpURLConnection connection = new URLWrapper(url).openConnection(null, 5000, null, null, null, false, null, null, null);
        if (connection == null) {
            return false;
        }
        try {
            // Any status other than 200, redirects included, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "download " + url + ": " + connection.getResponseCode());
                return false;
            }
            // Creates files/apk if needed. If it cannot be made, opening the output stream throws,
            // and that is caught below.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "download " + url + " failed", e);
            return false;
        } finally {
            // Runs on every path once a connection exists, including the early non-200 return.
            connection.disconnect();
        }
    }

    private static void install(Context context, File apk) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is declared and its paths cover the file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updatefiles", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is needed to start an activity from an application context. The read permission
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
