/*
 * Loads bitmaps from Base64 text or from the GMU icon folder. Icons are read from the directory
 * given by GmuManager's getGmuFilePath when it is set, and from the app's assets otherwise. On
 * failure both methods log and return null.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.manager.GmuManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取：Base64 文本与 GMU 图标目录(gmu/gmu_icon)。
 */
public class ImageTool {
    private static final String TAG = "ImageTool";

    public static Bitmap base64ToBitmap(String base64) {
        try {
            // Bad Base64 input throws IllegalArgumentException, which is caught below. Bytes that
            // decode but are not an image make decodeByteArray return null instead.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "bad base64 image", e);
            return null;
        }
    }

    /**
     * 读取 gmu/gmu_icon 下的图标，name 不带扩展名时按 .png 查找；配置了 GMU 文件目录时从该目录读，否则从 assets 读。
     * @return 图标，找不到时为 null
     */
    public static Bitmap getImageFromGmuIconFolder(Context context, String name) {
        // Any dot in name counts as an extension: "back" becomes gmu/gmu_icon/back.png, while
        // "logo.jpg" is used as it is.
        String file = "gmu/gmu_icon/" + (name.contains(".") ? name : name + ".png");
        String root = GmuManager.getInstance().getGmuFilePath();
        InputStream is = null;
        // The directory path is joined to the relative path with no separator added, so it has to
        // end with one.
        try {
            is = TextUtils.isEmpty(root) ? context.getAssets().open(file) : new FileInputStream(root + file);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogUtils.w(TAG, "no gmu icon " + file);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
