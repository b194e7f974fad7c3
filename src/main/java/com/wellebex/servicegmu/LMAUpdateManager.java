/*
 * Keeps versioned mini-program packages on disk under the app sandbox and reports each update's
 * outcome. mpUpdateByKey (release) and preMPUpdateByKey (trial/review preview) ask the "deploygw"
 * service for a key's version info and store its serverList in shared preferences. When the
 * version is not installed, they hand off to applyStreamPackSync. fetchMiniZip and applyStreamPack
 * download straight from a given URL instead. Every download writes "<key>-<version>.zip" into
 * streamzip, and unzipStream extracts it to a temp directory, then moves it to
 * stream/<key>/<version>. A lock-guarded set marks keys whose background download is running.
 * Outcomes go out as a local "LMA_PACK_UPDATE" broadcast and, for fetchMiniZip, as Handler
 * messages. getMiniAppPackUrl is a separate GET-and-parse-JSON helper.
 */
package com.wellebex.servicegmu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILMAUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.update.LMAPackManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMAUpdateManager implements ILMAUpdateManager {

    private static final String TAG = LMAUpdateManager.class.getSimpleName();

    /**
     * Single shared instance, created on the first getInstance call; the constructor is private,
     * so no other instance is made.
     */
    private static LMAUpdateManager mInstance = null;

    /**
     * Sandbox root without a trailing slash; every package path below is built by appending "/..."
     * or "_..." to it.
     */
    private static final String OFFLINE_PATH = GmuUtils.getSandBoxPathNoSlash();
    /**
     * Installed packages live at stream/<key>/<version>. Whether that directory exists is the test
     * mpUpdateByKey and fetchMiniZip use to decide that a version is already installed and needs
     * no download.
     */
    private static final String PackageDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";
    /**
     * Prefix, not a folder: unzipStream appends "_<key>_<version>". For key "abc" and version
     * "1.0" the temp directory is "<sandbox>/streamtemp_abc_1.0", a sibling of stream rather than
     * a child of it.
     */
    private static final String PackageTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";
    /**
     * Downloaded archives are saved here as "<key>-<version>.zip"; unzipStream parses the key and
     * version back out of that file name, so the two naming rules must stay in step.
     */
    private static final String PackageZipDirectory = OFFLINE_PATH + "/streamzip";

    /**
     * Result codes are sent as an int extra in the "LMA_PACK_UPDATE" broadcast. The extra's name
     * is the package key. MSG_RESULT_ERROR_NO_PRE_INFO is sent only by preMPUpdateByKey.
     */
    public static final int MSG_RESULT_FAILED = -1;
    public static final int MSG_RESULT_ERROR_NO_PRE_INFO = -3;
    public static final int MSG_RESULT_FINISH = 1;

    private static final String LMA_PACKAGE_MAP = "lma_package_map";

    /**
     * Guards processedUpdatePacks, which is touched both from the calling thread and from
     * AsyncTask callbacks.
     */
    private static final Object lock = new Object();

    /**
     * Values put in Message.what by sendResultWithHandler: success when the package is installed,
     * error otherwise.
     */
    private static final int DOWNLOAD_MINIPACK_SUCCESS = 111;
    private static final int DOWNLOAD_MINIPACK_ERROR = 222;

    /**
     * Keys whose download is in flight. A key is added before its AsyncTask starts and removed in
     * onPostExecute. mpUpdateByKey skips any key found here.
     */
    private Set<String> processedUpdatePacks = new HashSet<String>();

    private LMAUpdateManager() {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static LMAUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new LMAUpdateManager();
        }
        return mInstance;
    }

    //发送更新结束的广播，方便ui进行相应的业务处理
    private void sentDownloadFinishBroadcast(String widgetId, int resultCode) {
        // The key itself is the extra's name, so a receiver must read the extra named after the
        // key it cares about. For example, key "abc" finishing gives extra "abc" = 1.
        Intent intent = new Intent("LMA_PACK_UPDATE");
        intent.putExtra(widgetId, resultCode);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * True between addProcessedPackUpdate and the matching onPostExecute removal for that key.
     */
    public boolean isProcessedPackUpdate(String domain) {
        synchronized (lock) {
            return processedUpdatePacks.contains(domain);
        }
    }

    private void addProcessedPackUpdate(String domain) {
        synchronized (lock) {
            processedUpdatePacks.add(domain);
            LogUtils.d(TAG, "小程序" + domain + " 被加入更新列表");
        }
    }

    public void deleteProcessedPackUpdate(String domain) {
        synchronized (lock) {
            if (processedUpdatePacks.contains(domain)) {
                processedUpdatePacks.remove(domain);
            }
        }
    }

    /**
     * Release-version check: requests the current version for mpKey, records its serverList, and
     * installs it if stream/<key>/<version> is missing. Every path through the response callback
     * ends in one broadcast for mpKey. The broadcast comes either directly from the callback or
     * later from applyStreamPackSync.
     */
    @Override
    public void mpUpdateByKey(Context context, final String mpKey, JSONObject envVersionInfo) {
        final WeakReference<Context> mContextRef = new WeakReference<>(context);
        JSONObject param = null;
        // A key already being downloaded makes this call do nothing at all: no request and no
        // broadcast. Callers waiting on the broadcast rely on the running download's own result.
        if (!isProcessedPackUpdate(mpKey)) {
            param = new JSONObject();
            String function = "/build/miniprogram/getProductVersionByEnKey";
            String BIZAPPID = LightRequestHelper.getInstance().getLightId();
            try {
                param.put("appId", AppConfig.getAppId());
                param.put("platform", "android");
                param.put("bizAppId", BIZAPPID);
                param.put("appVersion", AppConfig.getAppVersionNumber());
                param.put("breakout", BaseTool.isDeviceRoot());
                // The weak reference is read here once. If the Context has already been collected,
                // get() returns null and that null is passed to isWifi.
                param.put("network", NetworkManager.getInstance().isWifi(mContextRef.get()) ? "wifi" : "wwan");
                String userId = UserManager.getUid();
                String userName = UserManager.getNickname();

                // The caller's user identity replaces the logged-in one only when both userId and
                // userName are present; either one alone is ignored.
                if (envVersionInfo != null && envVersionInfo.has("userId") && envVersionInfo.has("userName")) {
                    userId = envVersionInfo.optString("userId");
                    userName = envVersionInfo.optString("userName");
                }
                param.put("userId", userId);
                param.put("userName", userName);
                param.put("model", BaseTool.getDeviceBrand());
                param.put("sysInfo", AppConfig.getSysVersionInfo());
                param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
                param.put("deviceId", LightRequestHelper.getDeviceUUID());
                param.put("udid", LightRequestHelper.getDeviceUUID());
                param.put("mpKey", mpKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LightRequestHelper.getInstance()
                    .request("deploygw", function, param, new LightRequestCallback() {
                        @Override
                        public void onResult(JSONObject param) {
                            try {
                                LogUtils.d("HSLight",
                                        "LMAUpdateManager.mpUpdateByKey: response param=" + ((param != null) ? param.toString() : "null"));
                                // A response with no "data" field counts as finished, not failed.
                                // preMPUpdateByKey treats the same case as a failure.
                                if (param != null && param.has("data")) {
                                    JSONObject data = param.optJSONObject("data");
                                    boolean needUpdate = false;
                                    // optJSONObject gives null when "data" exists but isn't an
                                    // object, for example a JSON null or a string; that case is
                                    // reported as a failure.
                                    if (data == null) {
                                        sentDownloadFinishBroadcast(mpKey, MSG_RESULT_FAILED);
                                    } else {

                                        LMAPackBean packBean = new LMAPackBean();
                                        packBean.setMpKey(data.optString("mpKey"));
                                        packBean.setShowName(data.optString("showName"));
                                        packBean.setIcon(data.optString("icon"));
                                        packBean.setIntroduction(data.optString("introduction"));
                                        packBean.setVersion(data.optString("version"));
                                        packBean.setUrl(data.optString("url"));
                                        packBean.setFileSize(data.optInt("fileSize"));

                                        // Converts serverList to a String array. If getString
                                        // throws partway, the earlier entries are kept, the rest
                                        // stay null, and the array is still stored below.
                                        String[] jsapilist;
                                        if (data.has("serverList")) {
                                            JSONArray apiPermissionlist = data.optJSONArray("serverList");
                                            if (apiPermissionlist != null) {
                                                jsapilist = new String[apiPermissionlist.length()];
                                                try {
                                                    for (int j = 0; j < apiPermissionlist.length(); j++) {
                                                        jsapilist[j] = apiPermissionlist.getString(j);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                jsapilist = new String[0];
                                            }
                                        } else {
                                            jsapilist = new String[0];
                                        }

                                        // Read-modify-write of the whole map. Entries for other
                                        // keys are kept, and this key's list is replaced. The
                                        // entry is stored under the key from the response, which
                                        // may differ from the requested one.
                                        SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                                        HashMap<String, List> resultMap = sharedPrefer.getListMapDataFromSharePreference("lma_server_list_map");
                                        resultMap.put(packBean.getMpKey(), Arrays.asList(jsapilist));
                                        sharedPrefer.saveListMapDataToSharePreference("lma_server_list_map", resultMap);

                                        // Installation happens only when the server returns the
                                        // key that was asked for. On a mismatch needUpdate stays
                                        // false, so a FINISH broadcast goes out with nothing
                                        // downloaded.
                                        if (mpKey.equals(packBean.getMpKey())) {
                                            LogUtils.d("HSLight",
                                                    "小程序 LMAUpdateManager.mpPackUpdate: response version=" + packBean.getVersion() + ",mpKey = " + packBean.getMpKey());
                                            //本地没有该版本时才需要下载更新
                                            File oldFile = new File(PackageDirectory + "/" + packBean.getMpKey() + "/" + packBean.getVersion());
                                            // The version is already unpacked, so only the saved
                                            // package info is refreshed and no download happens.
                                            if (oldFile.exists()) {
                                                LMAPackManager.saveLMAPackageInfo(packBean.getMpKey(), packBean.toJSON());
                                            } else {
                                                needUpdate = true;
                                                // applyStreamPackSync broadcasts FINISH or FAILED
                                                // itself when its task completes. needUpdate = true
                                                // suppresses the immediate FINISH below, so only one
                                                // result is sent.
                                                applyStreamPackSync(packBean);
                                            }
                                        }

                                        if (!needUpdate) {
                                            sentDownloadFinishBroadcast(mpKey, MSG_RESULT_FINISH);
                                        }
                                    }
                                } else {
                                    sentDownloadFinishBroadcast(mpKey, MSG_RESULT_FINISH);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                sentDownloadFinishBroadcast(mpKey, MSG_RESULT_FAILED);
                            }
                        }
                    });
        }

    }

    @Override
    public void unzipStream() {

        //解压zip目录下的所有小程序包
        File streamFoder = new File(PackageZipDirectory);
        if (streamFoder.exists() && streamFoder.isDirectory()) {
            File[] files = streamFoder.listFiles();
            for (File file : files) {
                unzipStream(file.getAbsolutePath());
            }
        }
    }

    /**
     * Extracts one archive and installs it, returning true only when it ends up under
     * stream/<key>/<version>. On a failed move or extraction the target directory and the zip are
     * deleted, so the next attempt starts from a fresh download.
     */
    public boolean unzipStream(String widget) {
        boolean isSuccess = false;
        try {
            File pack = new File(widget);
            if (pack.exists()) {
                //开始解压
                LogUtils.d("HSLight", "小程序 开始解压缩 " + widget);
                // The name is split at the last '.' and then at the first '-'. For
                // "abc-1.0.2.zip": tempName is "abc-1.0.2", key "abc", version "1.0.2". For
                // "a-b-2.zip" the key is "a" and the version "b-2". A name lacking '.' or '-'
                // makes substring throw, which the outer catch turns into false.
                String tempName = pack.getName().substring(0, pack.getName().lastIndexOf("."));
                String widgetId = tempName.substring(0, tempName.indexOf("-"));
                String version = tempName.substring(tempName.indexOf("-") + 1);

                String target = PackageDirectory + "/" + widgetId + "/" + version;
                String tempTarget = PackageTempDirectory + "_" + widgetId + "_" + version;
                File streamTempWidget = new File(tempTarget);
                //删除原有的目录，重新建立新的目录
                LogUtils.d("HSLight", "小程序 清空缓存文件夹 " + tempTarget);
                // Clears leftovers from an earlier attempt so stale files are not merged into the
                // new package.
                GmuUtils.deleteFile(streamTempWidget);
                if (!streamTempWidget.exists()) {
                    streamTempWidget.mkdirs();
                }
                try {
                    LogUtils.d("HSLight", "小程序 " + pack.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget);
                    unzipFiles(pack, tempTarget);
                    LogUtils.d("HSLight", "小程序 " + pack.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");
                    LogUtils.d("HSLight", "小程序 从缓存目录 " + tempTarget + "移动到正式目录 " + target);
                    // The result is true only when the temp directory could be deleted afterwards.
                    // That works only once every file and subdirectory in it has been moved out.
                    boolean result = moveDirectory(tempTarget, target);
                    LogUtils.d("HSLight", "小程序 从缓存目录 " + tempTarget + "移动到正式目录 " + target + (result ? " 成功" : " 失败"));
                    // A partial move leaves a half-filled target, which would pass the "version
                    // directory exists" check. Deleting it, and the zip, forces a full re-download
                    // next time.
                    if (!result) {
                        LogUtils.d("HSLight", "小程序 清空正式目录 " + target);
                        GmuUtils.deleteFile(new File(target));
                        pack.delete();
                    }
                    isSuccess = result;
                } catch (IOException e) {
                    LogUtils.e("HSLight", "解压缩zip文件：" + tempTarget + "失败！ err:" + e.getMessage());
                    LogUtils.d("HSLight", "小程序 清空正式目录 " + target);
                    GmuUtils.deleteFile(new File(target));
                    pack.delete();
                }
                // After a successful install the archive is no longer needed. On the failure paths
                // above it was already deleted, so a retry downloads it again.
                if (isSuccess) {
                    LogUtils.d("HSLight", "小程序 " + widgetId + "更新完成...");
                    pack.delete();
                }
            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;

    }

    /**
     * Recursive delete. Children are removed before their directory because File.delete fails on a
     * non-empty directory. A path that does not exist is ignored.
     */
    public void deleteFile(File file) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Streams each entry of the archive into destDir, creating parent directories as needed. Any
     * entry whose resolved path would fall outside destDir stops the extraction with an
     * IOException, and files already written are left behind.
     */
    public static void unzipFiles(File file, String destDir) throws IOException {
        File srcZipFile = file;
        // A trailing slash is needed because entry names are joined to destDir by plain
        // concatenation.
        if (!destDir.endsWith("/")) {
            destDir += "/";
        }
        // Canonical form resolves "..", "." and symbolic links, so the comparison below is made on
        // real locations.
        String destCanonicalPath = new File(destDir).getCanonicalPath();
        ZipInputStream zipInput = new ZipInputStream(new FileInputStream(srcZipFile));
        try {
            ZipEntry currentZipEntry;
            String fileName;
            File tempFile;
            FileOutputStream tempOutputStream;
            byte[] buffer = new byte[1024];
            int hasRead;
            while ((currentZipEntry = zipInput.getNextEntry()) != null)
            // 遍历文件条目
            {
                fileName = currentZipEntry.getName();
                tempFile = new File(destDir + fileName);
                // 拒绝解压到目标目录之外的条目
                String entryCanonicalPath = tempFile.getCanonicalPath();
                // Accepts destDir itself or anything beneath it. With destDir "/s/t", entry "../x"
                // resolves to "/s/x" and is rejected. The separator is added so that "/s/tx/a",
                // which starts with "/s/t" but not "/s/t/", is rejected too.
                if (!entryCanonicalPath.equals(destCanonicalPath)
                        && !entryCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    throw new IOException("zip entry outside target directory: " + fileName);
                }
                // Archives may list files without separate directory entries, so parents are
                // created for each file.
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                if (currentZipEntry.isDirectory()) // 是文件夹就创建文件夹
                {
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                } else // 否则写文件流
                {
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    tempOutputStream = new FileOutputStream(tempFile);
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry before getNextEntry moves on.
                        while ((hasRead = zipInput.read(buffer)) > 0) {
                            tempOutputStream.write(buffer, 0, hasRead);
                        }
                        tempOutputStream.flush();
                    } finally {
                        tempOutputStream.close();
                    }
                }
            }
        } finally {
            zipInput.close();
        }
    }

    /**
     * Downloads and unpacks a package from url in the background, marking h5AppId as in progress
     * until the task ends. It sends no broadcast, does not save package info, and ignores the
     * unzip result. An empty url does nothing.
     */
    @Override
    public void applyStreamPack(String url, final String version, final String h5AppId) {
        if (!TextUtils.isEmpty(url)) {
            addProcessedPackUpdate(h5AppId);
            new AsyncTask<Object, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Object... params) {
                    // Removes an archive left from an earlier attempt before downloading again.
                    File zipFile = new File(PackageZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                    if (zipFile.exists()) {
                        deleteFile(zipFile);
                    }

                    String url = (String) (params[0]);
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;
                    InputStream is = null;
                    JSONObject jresult = new JSONObject();
                    try {
                        URLWrapper urlWrapper = new URLWrapper(url);
                        HttpURLConnection connection = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null);
                        is = connection.getInputStream();

                        //判断文件目录是否存在
                        File destinationDirectoryFile = new File(PackageZipDirectory);
                        if (!destinationDirectoryFile.exists()) {
                            destinationDirectoryFile.mkdirs();
                        }

                        File file = new File(destinationDirectoryFile, h5AppId + "-" + version + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        // Closing here flushes the file before unzipStream reads it. The second
                        // close in finally is harmless, since closing an already closed
                        // FileOutputStream has no effect.
                        fos.close();//这里最好关闭，否则文件打不开！！！
                        LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + file.getAbsolutePath());

                        final String filePath = PackageZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                        unzipStream(filePath);

                    } catch (IOException ex) {
                        LogUtils.e("HSLight", "下载zip异常:" + ex.toString());
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        LogUtils.e("HSLight", "下载zip异常:" + ex.toString());
                        ex.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return jresult;
                }

                // Runs on the main thread once doInBackground returns, whether or not the download
                // worked, so the in-progress mark is always cleared.
                @Override
                protected void onPostExecute(JSONObject taskResult) {
                    super.onPostExecute(taskResult);
                    deleteProcessedPackUpdate(h5AppId);
                    LogUtils.d("HSLight", "小程序 " + h5AppId + "移出正在更新的列表...");
                }
            }.execute(new Object[]{url});
        }

    }

    /**
     * Installs the package described by jsonObject under h5AppId. An empty url only saves the
     * package info, with no broadcast or Handler message. An installed version saves info and
     * reports success right away on the calling thread. Otherwise it downloads, unzips and reports
     * from the background thread. A null jsonObject does nothing.
     */
    @Override
    public void fetchMiniZip(JSONObject jsonObject, final String h5AppId, final Handler mHandler) {
        if (jsonObject != null) {
            final LMAPackBean packBean = new LMAPackBean();
            packBean.setMpKey(h5AppId);
            packBean.setShowName(jsonObject.optString("showName"));
            packBean.setIcon(jsonObject.optString("icon"));
            packBean.setIntroduction(jsonObject.optString("introduction"));
            final String version = jsonObject.optString("version");
            packBean.setVersion(version);
            final String downloadUrl = jsonObject.optString("url");
            packBean.setUrl(downloadUrl);
            packBean.setFileSize(jsonObject.optInt("fileSize"));

            if (TextUtils.isEmpty(downloadUrl)) {
                LMAPackManager.saveLMAPackageInfo(packBean.getMpKey(), packBean.toJSON());
            }

            // An already installed version reports success without marking the key or starting a
            // task.
            if (!TextUtils.isEmpty(downloadUrl)) {
                File oldFile = new File(PackageDirectory + "/" + h5AppId + "/" + version);
                if (oldFile.exists()) {
                    LMAPackManager.saveLMAPackageInfo(packBean.getMpKey(), packBean.toJSON());
                    sentDownloadFinishBroadcast(h5AppId, MSG_RESULT_FINISH);
                    sendResultWithHandler(mHandler, true);
                } else {
                    // Marked before the task starts so that mpUpdateByKey calls made meanwhile for
                    // this key are skipped.
                    addProcessedPackUpdate(h5AppId);
                    new AsyncTask<Object, Void, JSONObject>() {
                        @Override
                        protected JSONObject doInBackground(Object... params) {
                            File zipFile = new File(PackageZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                            if (zipFile.exists()) {
                                deleteFile(zipFile);
                            }

                            String url = (String) (params[0]);
                            FileOutputStream fos = null;
                            BufferedInputStream bis = null;
                            InputStream is = null;
                            JSONObject jresult = new JSONObject();
                            try {
                                URLWrapper urlWrapper = new URLWrapper(url);
                                HttpURLConnection connection = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null);

                                is = connection.getInputStream();

                                //判断文件目录是否存在
                                File destinationDirectoryFile = new File(PackageZipDirectory);
                                if (!destinationDirectoryFile.exists()) {
                                    destinationDirectoryFile.mkdirs();
                                }

                                File file = new File(destinationDirectoryFile, h5AppId + "-" + version + ".zip");
                                if (file.exists()) {
                                    deleteFile(file);
                                }
                                LogUtils.d(TAG, "fetchMiniZip: 开始zip下载到 " + file.getAbsolutePath());
                                fos = new FileOutputStream(file);

                                bis = new BufferedInputStream(is);
                                byte[] buffer = new byte[1024];
                                int len;

                                while ((len = bis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.close();//这里最好关闭，否则文件打不开！！！
                                LogUtils.d(TAG, "fetchMiniZip: zip下载成功! " + file.getAbsolutePath());
                                final String filePath = PackageZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                                // Package info is saved only after a successful install, so saved
                                // info never points at a version whose directory failed to
                                // install.
                                boolean result = unzipStream(filePath);
                                if (result) {
                                    LMAPackManager.saveLMAPackageInfo(packBean.getMpKey(), packBean.toJSON());
                                    sentDownloadFinishBroadcast(h5AppId, MSG_RESULT_FINISH);
                                } else {
                                    sentDownloadFinishBroadcast(h5AppId, MSG_RESULT_FAILED);
                                }
                                // Sent from the worker thread; the Handler delivers the message on
                                // its own Looper.
                                sendResultWithHandler(mHandler, result);

                            } catch (IOException ex) {
                                sentDownloadFinishBroadcast(h5AppId, MSG_RESULT_FAILED);
                                sendResultWithHandler(mHandler, false);
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                sentDownloadFinishBroadcast(h5AppId, MSG_RESULT_FAILED);
                                sendResultWithHandler(mHandler, false);
                                ex.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (bis != null) {
                                    try {
                                        bis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return jresult;
                        }

                        @Override
                        protected void onPostExecute(JSONObject taskResult) {
                            super.onPostExecute(taskResult);
                            deleteProcessedPackUpdate(h5AppId);
                            LogUtils.d(TAG, "小程序包" + h5AppId + "移出正在更新的列表...");
                        }
                    }.execute(new Object[]{downloadUrl});
                }
            }
        }
    }

    /**
     * A null Handler is skipped, so fetchMiniZip can be called with only the broadcast as its
     * result channel.
     */
    private void sendResultWithHandler(Handler mHandler, boolean result) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            if (result) {
                msg.what = DOWNLOAD_MINIPACK_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                msg.what = DOWNLOAD_MINIPACK_ERROR;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends a GET to url with params as the query string and hands the parsed JSON object to
     * callback on the main thread. Every failure is turned into an object with "err_no" and
     * "err_info", so callback always receives a non-null object except in the JSONException
     * fallback below.
     */
    @Override
    public void getMiniAppPackUrl(String url, JSONObject params, final LightRequestCallback callback) {
        // A null url is answered at once on the calling thread, without a background task;
        // callback must not be null here.
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else {
            if (params == null) {
                params = new JSONObject();
            }
            final JSONObject reqParam = params;
            // The "?" is always added and trimmed later if nothing follows it. With base "U" and
            // params {a: "x y"}, the loop gives "U?a=x+y&", and the trim gives "U?a=x+y".
            // URLEncoder turns the space into '+'.
            String requesturl = url.toString() + "?";
            new AsyncTask<Object, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Object... params) {
                    String url = (String) (params[0]);
                    JSONObject jresult = null;
                    HttpURLConnection httpURLConnection = null;

                    // With no network the task returns null, which onPostExecute turns into err_no
                    // "-1", "request failed!".
                    if (!NetworkManager.getInstance().isNetworkConnected()) {
                        return null;
                    }

                    try {
                        // optString turns each value, including numbers and booleans, into its
                        // string form before encoding.
                        if (reqParam != null) {
                            Iterator<String> iterator = reqParam.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = reqParam.optString(key);
                                url += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                            }
                        }

                        // 去掉末尾多余的"&"或"?"
                        if (url.endsWith("&") || url.endsWith("?")) {
                            url = url.substring(0, url.length() - 1);
                        }
                        URLWrapper urlWrapper = new URLWrapper(url);
                        httpURLConnection = urlWrapper.openConnection("GET", 5000, null, null, null, true, null, null, null);

                        httpURLConnection.connect();

                        // Only 200 and 201 count as success. Here err_no holds the HTTP status as
                        // an int, while the other error paths put the string "-1"; callbacks
                        // reading err_no must accept both.
                        if (httpURLConnection.getResponseCode() != 200 && httpURLConnection.getResponseCode() != 201) {
                            jresult = new JSONObject();
                            try {
                                jresult.put("err_no", httpURLConnection.getResponseCode());
                                jresult.put("err_info", httpURLConnection.getResponseMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return jresult;
                        }

                        //获取响应的输入流对象
                        InputStream inputStream = httpURLConnection.getInputStream();
                        //按UTF-8读取响应内容
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        //定义一个字符串用来存储网页内容
                        StringBuffer buffer = new StringBuffer();
                        //定义一个字符串用来存储每行内容
                        String liner;
                        //循环读取每一行内容
                        while (null != (liner = reader.readLine())) {
                            // readLine drops line breaks, so the lines are joined with no
                            // separator. That is harmless for JSON, whose whitespace between
                            // tokens is optional.
                            buffer.append(liner);
                        }
                        //将内容转换成字符串
                        String result = buffer.toString();
                        // A body that isn't a JSON object leaves jresult null, which is reported
                        // as the generic "request failed!" error.
                        try {
                            jresult = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //关闭输入流
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                    return jresult;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        callback.onResult(result);
                    } else {
                        JSONObject errResult = new JSONObject();
                        try {
                            errResult.put("err_no", "-1");
                            errResult.put("err_info", "request failed!");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult(errResult);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requesturl, callback, params);
        }
    }

    /**
     * move one file from srcFileName to destDirName
     *
     * @return true if the file was moved
     */
    public boolean moveFile(String srcFileName, String destDirName) {

        File srcFile = new File(srcFileName);
        // Only regular files are moved; a missing path or a directory returns false with nothing
        // changed.
        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        File destDir = new File(destDirName);
        if (!destDir.exists())
            destDir.mkdirs();

        // The move is a rename only, so the file keeps its name inside destDirName. File.renameTo
        // reports failure by returning false and does not throw.
        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));

    }

    /**
     * move directory from srcDirName to destDirName
     *
     * @return true if the source directory was removed afterwards
     */
    public boolean moveDirectory(String srcDirName, String destDirName) {

        // source.
        File srcDir = new File(srcDirName);
        // Returns false for a missing source or a source that is a plain file, before anything is
        // created.
        if (!srcDir.exists() || !srcDir.isDirectory())
            return false;

        // destination directory
        File destDir = new File(destDirName);
        // The destination may already hold files. Moved files are then merged into it, and this
        // method does not clear it first.
        if (!destDir.exists())
            destDir.mkdirs();

        // Files are renamed and subdirectories handled by recursion into the matching destination
        // subdirectory. The boolean results of both calls are not checked here.
        for (File file : srcDir.listFiles()) {
            if (file.isFile()) {
                moveFile(file.getAbsolutePath(), destDir.getAbsolutePath());
            } else if (file.isDirectory()) {
                moveDirectory(file.getAbsolutePath(),
                        destDir.getAbsolutePath() + File.separator + file.getName());
            }
        }

        // File.delete fails on a non-empty directory, so true means every entry in the tree was
        // moved out. This is the success signal unzipStream relies on.
        return srcDir.delete();

    }

    /**
     * Downloads and installs packBean's version in the background. On the main thread it then
     * saves the package info and broadcasts FINISH, or broadcasts FAILED, and clears the
     * in-progress mark. Missing url, version or key is reported as FINISH with no download; a null
     * bean is reported under an empty key.
     */
    public void applyStreamPackSync(final LMAPackBean packBean) {
        if (packBean == null || TextUtils.isEmpty(packBean.getUrl()) || TextUtils.isEmpty(packBean.getVersion()) || TextUtils.isEmpty(packBean.getMpKey())) {
            sentDownloadFinishBroadcast(packBean != null ? packBean.getMpKey() : "", MSG_RESULT_FINISH);
            return;
        }

        // 清空缓存文件夹
        String tempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamTemp" + packBean.getMpKey();
        File destinationTempDirectoryFile = new File(tempDirectory);
        if (destinationTempDirectoryFile.exists()) {
            destinationTempDirectoryFile.delete();
        }

        // Marked before the task starts. mpUpdateByKey checks this mark only before sending its
        // request, so a response already in flight can still start a second download.
        addProcessedPackUpdate(packBean.getMpKey());
        LogUtils.d("HSLight", "同步小程序 " + packBean.getMpKey() + " 开始后台下载...");
        new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                String url = (String) (params[0]);
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                InputStream is = null;
                JSONObject jresult = new JSONObject();
                Boolean isSuccess = false;

                // A leftover archive for the same version is deleted first, so a failed download
                // leaves no old zip that unzipStream could install.
                File tFile = new File(PackageZipDirectory + "/" + packBean.getMpKey() + "-" + packBean.getVersion() + ".zip");
                if (tFile.exists()) {
                    tFile.delete();
                }
                try {
                    URLWrapper urlWrapper = new URLWrapper(url);
                    HttpURLConnection connection = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null);

                    is = connection.getInputStream();

                    //判断文件目录是否存在
                    File destinationDirectoryFile = new File(PackageZipDirectory);
                    if (!destinationDirectoryFile.exists()) {
                        destinationDirectoryFile.mkdirs();
                    }
                    File file = new File(destinationDirectoryFile, packBean.getMpKey() + "-" + packBean.getVersion() + ".zip");
                    fos = new FileOutputStream(file);

                    bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                } catch (IOException ex) {
                    LogUtils.e("HSLight", "同步小程序" + packBean.getMpKey() + "下载异常，exception:" + ex.toString());
                    ex.printStackTrace();
                } catch (Exception ex) {
                    LogUtils.e("HSLight", "同步小程序" + packBean.getMpKey() + "下载异常，exception:" + ex.toString());
                    ex.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.d("HSLight", "同步小程序 " + packBean.getMpKey() + "下载完成...");
                    // Being in finally, the unzip runs even after a failed download. With no zip
                    // on disk it returns false. A partly written zip normally fails to extract and
                    // is deleted by unzipStream.
                    isSuccess = unzipStream(PackageZipDirectory + "/" + packBean.getMpKey() + "-" + packBean.getVersion() + ".zip");
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean taskResult) {
                super.onPostExecute(taskResult);
                // onPostExecute runs on the main thread, so the saved info and broadcast happen
                // there. Package info is written only after a successful install.
                if (taskResult) {
                    LMAPackManager.saveLMAPackageInfo(packBean.getMpKey(), packBean.toJSON());
                    sentDownloadFinishBroadcast(packBean.getMpKey(), MSG_RESULT_FINISH);
                } else {
                    sentDownloadFinishBroadcast(packBean.getMpKey(), MSG_RESULT_FAILED);
                }
                deleteProcessedPackUpdate(packBean.getMpKey());
                LogUtils.d(TAG, "小程序 " + packBean.getMpKey() + "移出正在更新的列表...");
            }
        }.execute(new Object[]{packBean.getUrl()});
    }

    /**
     * Preview check for trial and review builds. It has no in-progress check and always reinstalls
     * when the server confirms the version. It installs under a prefixed key and reports all
     * results under that prefixed key; a missing or rejected preview gives
     * MSG_RESULT_ERROR_NO_PRE_INFO.
     */
    @Override
    public void preMPUpdateByKey(Context context, final String mpKey, JSONObject paramsVersion) {
        JSONObject param = new JSONObject();
        String function = "/build/miniprogram/getPreviewVersionByEnKey";
        String BIZAPPID = LightRequestHelper.getInstance().getLightId();
        String envVersion = "";
        if (paramsVersion != null) {
            envVersion = paramsVersion.optString("envVersion");
        }
        final String envVer = envVersion;
        String tempMpKey = mpKey;
        // For envVersion "trial" and mpKey "abc", fmpKey is "trial_abc"; "review" gives
        // "review_abc". Any other value, including a missing envVersion, leaves the key unchanged.
        if (envVer.equals("trial")) {
            tempMpKey = "trial_" + mpKey;
        } else if (envVer.equals("review")) {
            tempMpKey = "review_" + mpKey;
        }
        final String fmpKey = tempMpKey;
        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion", AppConfig.getAppVersionNumber());
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()) ? "wifi" : "wwan");
            String userId = UserManager.getUid();
            String userName = UserManager.getNickname();

            if (paramsVersion != null && paramsVersion.has("userId") && paramsVersion.has("userName")) {
                userId = paramsVersion.optString("userId");
                userName = paramsVersion.optString("userName");
            }
            param.put("userId", userId);
            param.put("userName", userName);
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            param.put("deviceId", LightRequestHelper.getDeviceUUID());
            param.put("udid", LightRequestHelper.getDeviceUUID());
            // The server is asked about the unprefixed key, and the environment goes separately in
            // versionType.
            param.put("mpKey", mpKey);
            param.put("versionType", envVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LightRequestHelper.getInstance()
                .request("deploygw", function, param, new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject param) {
                        try {
                            LogUtils.d("HSLight",
                                    "LMAUpdateManager.mpUpdateByKey: response param=" + ((param != null) ? param.toString() : "null"));
                            // Unlike mpUpdateByKey, a response without "data" counts as a failure
                            // here.
                            if (param != null && param.has("data")) {
                                JSONObject data = param.optJSONObject("data");
                                boolean needUpdate = false;
                                if (data == null) {
                                    sentDownloadFinishBroadcast(fmpKey, MSG_RESULT_ERROR_NO_PRE_INFO);
                                } else {
                                    String rmpKey = data.optString("mpKey");
                                    String version = data.optString("version");
                                    int authStatus = data.optInt("authStatus");
                                    // The response must name the same unprefixed key and a
                                    // non-empty version, and authStatus must not be 2. Otherwise
                                    // the caller gets MSG_RESULT_ERROR_NO_PRE_INFO and nothing is
                                    // installed.
                                    if (TextUtils.isEmpty(rmpKey) || TextUtils.isEmpty(version)
                                            || !rmpKey.equals(mpKey) || authStatus == 2) {
                                        sentDownloadFinishBroadcast(fmpKey, MSG_RESULT_ERROR_NO_PRE_INFO);
                                        return;
                                    }
                                    LMAPackBean packBean = new LMAPackBean();
                                    // The prefixed key keeps preview installs in
                                    // stream/trial_<key> or stream/review_<key>, apart from the
                                    // release package, and its saved info is separate too.
                                    packBean.setMpKey(fmpKey);
                                    packBean.setShowName(data.optString("showName"));
                                    packBean.setIcon(data.optString("icon"));
                                    packBean.setIntroduction(data.optString("introduction"));
                                    packBean.setVersion(data.optString("version"));
                                    packBean.setUrl(data.optString("url"));
                                    packBean.setFileSize(data.optInt("fileSize"));

                                    String[] jsapilist;
                                    if (data.has("serverList")) {
                                        JSONArray apiPermissionlist = data.optJSONArray("serverList");
                                        if (apiPermissionlist != null) {
                                            jsapilist = new String[apiPermissionlist.length()];
                                            try {
                                                for (int j = 0; j < apiPermissionlist.length(); j++) {
                                                    jsapilist[j] = apiPermissionlist.getString(j);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            jsapilist = new String[0];
                                        }
                                    } else {
                                        jsapilist = new String[0];
                                    }

                                    SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                                    HashMap<String, List> resultMap = sharedPrefer.getListMapDataFromSharePreference("lma_server_list_map");
                                    // The serverList is stored under the unprefixed key, so it
                                    // replaces the list saved for the release package of the same
                                    // key.
                                    resultMap.put(rmpKey, Arrays.asList(jsapilist));
                                    sharedPrefer.saveListMapDataToSharePreference("lma_server_list_map", resultMap);

                                    LogUtils.d("HSLight",
                                            "小程序 LMAUpdateManager.mpPackUpdate: response version=" + packBean.getVersion() + ",fmpKey = " + packBean.getMpKey());
                                    //预览版本总是删除旧包后重新下载
                                    File oldFile = new File(PackageDirectory + "/" + packBean.getMpKey() + "/" + packBean.getVersion());
                                    // An existing directory for this version is deleted, so a
                                    // preview is always downloaded again even when the version
                                    // string is unchanged.
                                    if (oldFile.exists()) {
                                        deleteFile(oldFile);
                                    }
                                    needUpdate = true;
                                    // applyStreamPackSync sends the FINISH or FAILED broadcast
                                    // under the prefixed key once its task completes.
                                    applyStreamPackSync(packBean);

                                    if (!needUpdate) {
                                        sentDownloadFinishBroadcast(fmpKey, MSG_RESULT_FINISH);
                                    }
                                }
                            } else {
                                sentDownloadFinishBroadcast(fmpKey, MSG_RESULT_FAILED);
                            }
                        } catch (Exception e) {
                            // Exceptions while handling the response are reported as FAILED under
                            // the prefixed key.
                            e.printStackTrace();
                            sentDownloadFinishBroadcast(fmpKey, MSG_RESULT_FAILED);
                        }
                    }
                });
    }
}
