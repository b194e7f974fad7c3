/*
 * Static helpers for dp-to-pixel conversion, screen width, recursive file deletion, file
 * extensions, paths in the app's files directory, and reading a stream to text. The sandbox paths
 * use the context held by HybridCore.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.wellebex.gmubase.manager.HybridCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 框架常用的尺寸、文件与沙盒路径工具。
 */
public class GmuUtils {
    private static final String LIGHT_RESOURCE = "LightResource://";

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 10dp
        // at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getCurrScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 框架的资源目录(gmu、www、stream 等)直接放在 assets 根下，资源名即目录名。
     */
    public static String constructAssetName(String name) {
        return name;
    }

    /**
     * 删除文件；目录连同其内容一起删除。
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory. Delete
                // results are not checked.
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * "LightResource://a/b" 指沙盒中的公共文件 a/b，返回其绝对路径。
     */
    public static String getCommonFilePath(String path) {
        if (path != null && path.startsWith(LIGHT_RESOURCE)) {
            path = path.substring(LIGHT_RESOURCE.length());
        }
        return getSandBoxPathNoSlash() + "/" + path;
    }

    /**
     * @return 不带点的扩展名，没有扩展名时为 ""
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the last dot: "a.tar.gz" gives "gz", and ".bashrc" gives "bashrc".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * @return 应用私有文件目录，末尾不带 "/"
     */
    public static String getSandBoxPathNoSlash() {
        return HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 读完输入流并关闭它
     * @return 流的 UTF-8 文本
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects every byte before decoding, so a UTF-8 character split across two 4096-byte
            // reads is still decoded whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
