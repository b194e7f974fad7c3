/*
 * Keeps H5 stream packs, a full pack and GMU config packs on the device in step with what the
 * deploy and config gateways report. Server answers arrive in LightRequestCallback handlers. These
 * turn entries into OfflinePackBean or ConfigPackBean, store JS API permissions, update the widget
 * map shared with H5OfflinePackManager and decide what to fetch. Downloads run in AsyncTasks into
 * zip folders; each zip is extracted into a temp folder and then moved, so the final folder only
 * receives fully extracted content. processedUpdatePacks, guarded by lock, marks what is being
 * fetched, and maps are saved to shared preferences in a key'value^ text form. Results go out as
 * local broadcasts, Handler messages or IPkgUpdateCallback calls, and checkLocalConfigUpdate later
 * swaps a downloaded config into the live GMU folder.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.IOfflinePackUpdateCallback;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, obtained through getInstance. The private constructor loads the saved
 * full-pack version, the list of preset stream pack assets and the three config maps. It reads
 * assets through HybridCore's context, so the first getInstance call needs HybridCore to already
 * hold a context.
 */
public class OfflineUpdateManager implements IOfflineUpdateManager {

    public static final String MSG_FINISH = "offline.finish";
    /**
     * Result codes handed to IOfflinePackUpdateCallback by OfflineUpdateHandler. The local
     * broadcast sent by sentDownloadFinishBroadcast uses the same values, 1 and -1, written as
     * plain literals.
     */
    public static final int MSG_RESULT_FAILED = -1;
    public static final int MSG_RESULT_FINISH = 1;
    /**
     * Preference key for the widget map, stored in the key'value^key'value text form built by
     * transMapToString. Each write of CurrentOfflineWidgetMap back to H5OfflinePackManager is
     * paired with a write under this key, so the saved copy matches the copy held by that manager.
     */
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    private static final String tag = "jyj";
    /**
     * Every location below hangs off the sandbox root, which has no trailing slash, so each suffix
     * starts with a slash. A stream pack for id abc at version 1.2.0 is downloaded to
     * streamzip/abc-1.2.0.zip, extracted into the sibling folder streamtemp_abc_1.2.0 and then
     * moved to stream/abc/1.2.0.
     */
    private static final String OFFLINE_PATH = GmuUtils.getSandBoxPathNoSlash();
    private static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";
    private static final String StreamTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";
    private static final String StreamZipDirectory = OFFLINE_PATH + "/streamzip";
    /**
     * Config packs use the same three stages. gmuzip/aging-2.0.1.zip is extracted to
     * gmutemp_aging_2.0.1 and then moved to gmucache/aging/2.0.1, the folder getOldFile checks to
     * decide whether that version is already cached.
     */
    private static final String GMUCacheDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmucache";
    private static final String ConfigTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmutemp";
    private static final String ConfigZipDirectory = OFFLINE_PATH + "/gmuzip";
    /**
     * Message codes sent by sendResultWithHandler to the handler passed to
     * applyStreamPack4PreView. Success messages carry appId, type and inputParams; error messages
     * carry no data.
     */
    private static final int DOWNLOAD_STREAMPACK_SUCCESS = 1122333;
    private static final int DOWNLOAD_STREAMPACK_ERROR = 1122334;
    private static final String TAG = OfflineUpdateManager.class.getSimpleName();
    /**
     * Message codes for PkgUpdateHandler. The five-argument applyStreamPack sends one success or
     * failure message per pack, then SEND_UPDATE_MESSAGE once the last pack of a batch has
     * finished, which asks the handler to report the collected results.
     */
    private static final int DOWNLOAD_PKG_SUCCESS = 1024;
    private static final int DOWNLOAD_PKG_FAIL = 1025;
    private static final int SEND_UPDATE_MESSAGE = 1028;
    /**
     * Preference keys for the three config maps, each stored in the transMapToString form and read
     * back by the constructor. The literals must not change, or data saved under them is no longer
     * read.
     */
    private static final String LOCAL_UESD_CONFIG_MAP = "local_uesd_config_map";
    private static final String REMOTE_CONFIG_MAP = "remote_config_map";
    private static final String LOCAL_CACHED_CONFIG_MAP = "local_cached_config_map";
    /**
     * Names listed under the stream asset folder, filled once by the constructor from the packaged
     * assets.
     */
    private static List<String> mPresetStreamDomains;
    private static List<String> mMenuStreamDomains;
    /**
     * These two strings serve as keys in RemoteConfigMap and needUpdateMap, as folder names under
     * gmucache, and as prefixes of LocalCachedConfigMap keys such as nonAging1.3.0. Neither is a
     * prefix of the other, so the startsWith filters in resizeLocalCachedMap and
     * backToLocalNonAgingConfig keep the two kinds apart.
     */
    private static final String AgingPkg = "aging";
    private static final String NonAgingPkg = "nonAging";
    private static OfflineUpdateManager mInstance = null;
    /**
     * Static map handed out as is by getUpdateFinishedWidget, so every caller sees the same
     * instance.
     */
    private static Map<String, String> mUpdateFinishWidget = new HashMap<String, String>();
    /**
     * Batch progress for doPkgUpdate, static and shared by every batch. doPkgUpdate clears the map
     * and stores the batch size, and each download's onPostExecute adds its h5AppId. Entries are
     * keyed by id, so each id counts once. With three packs, the third completion brings the size
     * to 3 and triggers the summary message.
     */
    private static ConcurrentHashMap<String, String> UpdatePkgMap = new ConcurrentHashMap<>();
    private static int needUpdatePkgCount = 0;
    /**
     * Values of confLifeTimeSwitch. Only 1 marks an aging pack; any other value, including the -1
     * default used when the field is missing, is handled as non-aging.
     */
    private static final int NON_AGING_PKG = 0;
    private static final int IS_AGING_PKG = 1;
    /**
     * Application id, read from LightRequestHelper again before every request so it follows
     * changes made after construction.
     */
    private String BIZAPPID = "";
    /**
     * Last full-pack version seen from the server. The response handler updates it in memory, and
     * applyFullPack writes it under offline_version only after the zip is fully saved, so a failed
     * download leaves the saved version unchanged.
     */
    private String VERSION = "";
    private String CONFIG_VERSION = "";
    /**
     * Maps each virtual domain to the JSON of its OfflinePackBean. Server response handlers reload
     * it from H5OfflinePackManager before changing it, then push every change back there and save
     * it under OFFLINE_WIDGETS_MAP.
     */
    private Map<String,String> CurrentOfflineWidgetMap = new HashMap<>();
    /**
     * Virtual domains named in the latest response. After the loop, widget map entries whose
     * domain is not in this set are removed, so packs the server stops listing drop out of the
     * map.
     */
    private Set<String> newOfflineWidgetSet = new HashSet<>();
    /**
     * Holds at most two entries, aging and nonAging, each the JSON of the last ConfigPackBean of
     * that type in the server answer. getPkgPriority and checkLocalConfigUpdate read it to choose
     * the live config.
     */
    private Map<String,String> RemoteConfigMap = new HashMap<>();
    /**
     * Describes the live config under the single key usedConfig. Its gmuConfVersion,
     * confLifeTimeSwitch and time window drive needUpdate, changeUpdateStrategy and
     * checkLocalConfigUpdate.
     */
    private Map<String,String> LocalUsedConfigMap = new HashMap<>();
    /**
     * Config versions kept on disk but not live, keyed by type plus version, for example
     * aging2.0.1, with the bean JSON as value. resizeLocalCachedMap trims it.
     */
    private Map<String,String> LocalCachedConfigMap = new HashMap<>();
    private LinkedList LocalCachedPreviewPacklist = new LinkedList();
    /**
     * Domains, or config keys built from type, version and the domain suffix, whose download is
     * running. syncPackUpdate sends no request while its domain is listed here. All accesses go
     * through three methods that hold lock.
     */
    private Set<String> processedUpdatePacks = new HashSet<>();
    /**
     * Config packs from the latest response that still have to be installed, keyed by type. The
     * response handler clears and refills it. Extraction threads remove entries through
     * checkAllConfigApplied while holding this map's monitor, and the thread that leaves it empty
     * shows the finishing alert.
     */
    private Map<String,ConfigPackBean> needUpdateMap = new HashMap<>();
    /**
     * Weak, so a finished activity can be collected; get() returns null once it is gone.
     */
    private WeakReference<Activity> mActivityRef;
    private Context mContext;
    private IOfflinePackUpdateCallback mPackUpdateCallback;
    /**
     * Caller callback of the latest doPkgUpdate. PkgUpdateHandler reads it when a batch finishes,
     * so a second batch started before the first ends also receives the first batch's summary.
     */
    private IPkgUpdateCallback mPkgUpdateCallback;
    /**
     * Both handlers use the no-argument Handler constructor, which binds them to the Looper of the
     * thread running this constructor. The first getInstance call must therefore come from a
     * thread with a Looper, such as the main thread.
     */
    private final OfflineUpdateHandler mHandler = new OfflineUpdateHandler(this);
    private final PkgUpdateHandler updateHandler = new PkgUpdateHandler(this);
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Monitor guarding processedUpdatePacks.
     */
    private Object lock = new Object();


    private List<String> mStreamFolderDomains;

    /**
     * 离线包更新信息请求的回调，检查是否有离线包更新
     *
     */
    private LightRequestCallback mRequestCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject param) {
            try {
                // Only a response with a data field is processed; any other answer leaves the
                // widget map and downloads untouched.
                if (param != null && param.has("data")) {
                    LogUtils.d("HSLight", "fullPackUpdate:offline,response param=" + param.toString());
                    JSONArray data = param.optJSONArray("data");
                    // A data array that is present but empty counts as an empty list, and the else
                    // branch clears the whole widget map.
                    if (data != null && data.length() != 0) {
                        JSONObject dataObj;
                        List<OfflinePackBean> needUpdateList = new ArrayList<>();
                        // Cleared before the loop so the set holds exactly the domains of this
                        // response when the pruning step runs.
                        if(OfflineUpdateManager.this.newOfflineWidgetSet != null) {
                            OfflineUpdateManager.this.newOfflineWidgetSet.clear();
                        }
                        int size = data.length();
                        for (int i = 0; i < size; i++) {
                            dataObj = data.getJSONObject(i);
                            String url = dataObj.optString("url");
                            String version = dataObj.optString("version");
                            String network = dataObj.optString("network");
                            String type = dataObj.optString("type");
                            String virtualDomain = dataObj.optString("virtualDomain");
                            String failbackUrl = dataObj.optString("failbackUrl");
                            String h5AppId = dataObj.optString("h5AppId");
                            // update_strategy defaults to 0, and only the value 1 marks a sync
                            // pack. Sync packs are never fetched in this pass; they are left to
                            // syncPackUpdate.
                            String updateStrategy = dataObj.optString("update_strategy","0");
                            if(OfflineUpdateManager.this.newOfflineWidgetSet != null) {
                                OfflineUpdateManager.this.newOfflineWidgetSet.add(virtualDomain);
                            }
                            String[] jsapilist;
                            // A missing or non-array jsapi_permission gives an empty list. If one
                            // getString fails, the later slots of the array stay null, but the
                            // array is still stored.
                            if (dataObj.has("jsapi_permission")) {
                                JSONArray apiPermissionlist = dataObj.optJSONArray("jsapi_permission");
                                if(apiPermissionlist != null) {
                                    jsapilist = new String[apiPermissionlist.length()];
                                    try {
                                        for(int j = 0; j < apiPermissionlist.length(); j++) {
                                            jsapilist[j] = apiPermissionlist.getString(j);
                                        }
                                    }catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    jsapilist = new String[0];
                                }
                            }else  {
                                jsapilist = new String[0];
                            }
                            // The permission map is reloaded from preferences, extended and
                            // written back for every entry. The key is virtual domain, underscore
                            // and version, e.g. a.b_1.0.2, so earlier versions of the same domain
                            // keep their own keys.
                            SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                            JSAPIManager.offlineVersionJsApiMap = sharedPrefer.getListMapDataFromSharePreference("light_jsapiPermission_map");
                            JSAPIManager.offlineVersionJsApiMap.put(virtualDomain+"_"+version, Arrays.asList(jsapilist));
                            sharedPrefer.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                            OfflinePackBean packBean = new OfflinePackBean();
                            packBean.setVirtualDomain(virtualDomain);
                            packBean.setSync("1".equals(updateStrategy)?true:false);
                            packBean.setType(type);
                            packBean.setUrl(url);
                            packBean.setVersion(version);
                            packBean.setNetwork(network);
                            packBean.setFailbackUrl(failbackUrl);
                            packBean.setH5AppId(h5AppId);
                            // Type 1 is a stream pack and type 2 the full pack. Entries of any
                            // other type only get their permissions stored.
                            if ("1".equals(type)) {
                                CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                                if (CurrentOfflineWidgetMap == null) {
                                    CurrentOfflineWidgetMap = new HashMap<>();
                                }
                                // A domain already in the map keeps its record unless the version
                                // changed. Then the new bean is stored with recentVer set to the
                                // old version: old 1.0.1 and new 1.0.2 store version 1.0.2 with
                                // recentVer 1.0.1.
                                if (CurrentOfflineWidgetMap.containsKey(virtualDomain)) {
                                    try {
                                        JSONObject oldData = new JSONObject(CurrentOfflineWidgetMap.get(virtualDomain));
                                        String oldVersion = oldData.optString("version", "");
                                        if (!oldVersion.equals(version)) {
                                            CurrentOfflineWidgetMap.remove(virtualDomain);
                                            packBean.setRecentVer(oldVersion);
                                            CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                            H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                            SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                        }
                                    } catch (JSONException ex) {
                                        // A stored record that is not valid JSON is overwritten by
                                        // the new bean without a recentVer.
                                        CurrentOfflineWidgetMap.remove(virtualDomain);
                                        CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                        LogUtils.e("HSLight", ex.getMessage());
                                    }

                                } else {
                                    // A domain seen for the first time is recorded without
                                    // recentVer.
                                    CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                    H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                    SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                }
                                LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);

                                // A pack is queued only when it is not a sync pack,
                                // stream/<id>/<version> does not exist yet, and its network is
                                // wifi,wwan or the device is on Wi-Fi. For example, a pack with
                                // network wifi is skipped while on mobile data until a later
                                // check.
                                File oldFile = new File(StreamDirectory + "/" + h5AppId + "/" + version);
                                if ( (!packBean.isSync()) && (! oldFile.exists())&& ("wifi,wwan".equals(network)||NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) {
                                    needUpdateList.add(packBean);
                                }

                            } else if ("2".equals(type)) {

                                LogUtils.d("HSLight", "offline,response version=" + version);
                                // An unchanged full-pack version clears offline_url. A new version
                                // is kept in VERSION and its url stored under offline_url.
                                if (VERSION.equals(version)) {
                                    SharedPreferencesManager.setPreferenceValue("offline_url", "");
                                } else {
                                    VERSION = version;
                                    SharedPreferencesManager.setPreferenceValue("offline_url", url);
                                    if(! "wifi,wwan".equals(network) && NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                    }
                                }
                            }
                        }

                        // Removes domains the server no longer lists, using the set built during
                        // the loop.
                        Iterator<Map.Entry<String, String>> iter = CurrentOfflineWidgetMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            if(OfflineUpdateManager.this.newOfflineWidgetSet != null && !OfflineUpdateManager.this.newOfflineWidgetSet.contains(entry.getKey())) {
                                iter.remove();
                            }
                        }
                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));

                        // Each queued pack starts its own download task. The map was saved before
                        // this, so a recorded version can be ahead of what is on disk until its
                        // extraction finishes.
                        for(int i = 0; i < needUpdateList.size(); i++) {
                            OfflinePackBean bean = needUpdateList.get(i);
                            LogUtils.d("HSLight","离线包:" + bean.getH5AppId() + ",版本:" + bean.getVersion() + "需要下载");
                            applyStreamPack(bean.getUrl(),bean.getVersion(),bean.getH5AppId());
                        }
                    } else {
                        CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                        if (CurrentOfflineWidgetMap == null) {
                            CurrentOfflineWidgetMap = new HashMap<>();
                        }
                        CurrentOfflineWidgetMap.clear();

                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));

                    }
                } else if (param != null) {
                    param.optInt("err_no");
                    param.optString("err_info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取更新完成的离线包info
     *
     * @return
     */
    @Override
    public Map<String, String> getUpdateFinishedWidget() {
        // Returns the static map itself, not a copy.
        return mUpdateFinishWidget;
    }

    /**
     * True while a download for this domain or config key is running, from addProcessedPackUpdate
     * until the matching onPostExecute calls deleteProcessedPackUpdate.
     */
    public boolean isProcessedPackUpdate(String domain) {
        synchronized (lock) {
            return processedUpdatePacks.contains(domain);
        }
    }

    /**
     * Called before each download task starts, so syncPackUpdate skips the domain while it is
     * busy.
     */
    private void addProcessedPackUpdate(String domain) {
        synchronized (lock) {
            processedUpdatePacks.add(domain);
            LogUtils.d(TAG,"离线包" + domain + " 被加入更新列表");
        }
    }

    public void deleteProcessedPackUpdate(String domain) {
        synchronized (lock) {
            if(processedUpdatePacks.contains(domain)) {
                processedUpdatePacks.remove(domain);
            }
        }
    }

    /**
     * 注册离线包更新结果的回调
     *
     * @param callback
     */
    @Override
    public void setOfflinePackUpdateCallback(IOfflinePackUpdateCallback callback) {
        mPackUpdateCallback = callback;
    }

    /**
     * Lists asset names under the given path; returns null when the listing throws IOException.
     */
    private static String[] getfilesFromAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Restores state saved by earlier runs: the full-pack and config versions, the preset stream
     * asset names, and the three config maps from their transMapToString form.
     */
    private OfflineUpdateManager() {
        VERSION = SharedPreferencesManager.getStringPreferenceSaveValue("offline_version");
        CONFIG_VERSION = SharedPreferencesManager.getStringPreferenceSaveValue("config_version");

        mPresetStreamDomains = Arrays.asList(getfilesFromAssets(HybridCore.getInstance().getContext(), GmuUtils.constructAssetName("stream")));

        String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(LOCAL_CACHED_CONFIG_MAP);
        LocalCachedConfigMap = transStringToMap(strMap);
        if(LocalCachedConfigMap == null) {
            LocalCachedConfigMap = new HashMap<String,String>();
        }

        String strRemoteMap = SharedPreferencesManager.getStringPreferenceSaveValue(REMOTE_CONFIG_MAP);
        RemoteConfigMap = transStringToMap(strRemoteMap);
        if(RemoteConfigMap == null) {
            RemoteConfigMap = new HashMap<String, String>();
        }

        String strLocalUsedMap = SharedPreferencesManager.getStringPreferenceSaveValue(LOCAL_UESD_CONFIG_MAP);
        LocalUsedConfigMap = transStringToMap(strLocalUsedMap);
        if(LocalUsedConfigMap == null) {
            LocalUsedConfigMap = new HashMap<String, String>();
        }
    }


    /**
     * Creates the instance on the first call, with no locking around the null check.
     */
    public static OfflineUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new OfflineUpdateManager();
        }
        return mInstance;
    }

    /**
     * Asks the deploy gateway for every pack of this app, sending app, device and user details;
     * mRequestCallback handles the answer. syncPackUpdate, configPackUpdate and checkPkgUpdate
     * send the same keys, with deviceId and udid both set to the device UUID.
     */
    @Override
    public void fullPackUpdate(Context context) {
        JSONObject param = new JSONObject();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();

        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion", AppConfig.getAppVersionNumber());
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");

            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("userId", UserManager.getUid());
            param.put("userName", UserManager.getNickname());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            param.put("deviceId", LightRequestHelper.getDeviceUUID());
            param.put("udid", LightRequestHelper.getDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("HSLight", "fullPackUpdate: offline,request param=" + param.toString() + ",version="+VERSION);
        LightRequestHelper.getInstance().request("deploygw", LightRequestHelper.getFuctionApppkg(), param, mRequestCallback);
    }

    /**
     * Sends the local broadcast OFFLINE_PACK_UPDATE with a single extra. Its key is the widget
     * domain and its value is 1 for success or -1 for failure, so a receiver must look up the
     * extra by the domain it is waiting for.
     */
    private void sentDownloadFinishBroadcast(String widgetId, int resultCode){
        Intent intent = new Intent("OFFLINE_PACK_UPDATE");
        intent.putExtra(widgetId, resultCode);

        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * 同步获取离线包更新信息
     */
    @Override
    public void syncPackUpdate(Activity activity, final String domain) {
        // Checks one domain against the server. For a sync pack whose version is missing on disk
        // it downloads the pack; every other handled case broadcasts a result directly. A domain
        // already being updated is skipped with no request and no broadcast. The h5AppId sent is
        // the part of the domain before its first dot, e.g. shop.x.y gives shop, so the domain
        // must contain a dot.
        mActivityRef = new WeakReference<>(activity);
        String function;
        if(!isProcessedPackUpdate(domain)) {
            JSONObject param = new JSONObject();
            function = LightRequestHelper.getFuctionApppkgList();
            BIZAPPID = LightRequestHelper.getInstance().getLightId();

            try {
                param.put("appId", AppConfig.getAppId());
                param.put("platform", "android");
                param.put("bizAppId", BIZAPPID);
                param.put("appVersion", AppConfig.getAppVersionNumber(mActivityRef.get()));
                param.put("breakout", BaseTool.isDeviceRoot());
                param.put("network", NetworkManager.getInstance().isWifi(mActivityRef.get()) ? "wifi" : "wwan");

                param.put("model", BaseTool.getDeviceBrand());
                param.put("sysInfo", AppConfig.getSysVersionInfo());
                param.put("userId", UserManager.getUid());
                param.put("userName", UserManager.getNickname());
                param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
                param.put("deviceId", LightRequestHelper.getDeviceUUID());
                param.put("udid", LightRequestHelper.getDeviceUUID());
                JSONArray h5AppIds = new JSONArray();
                if(!TextUtils.isEmpty(domain)) {
                    h5AppIds.put(domain.substring(0, domain.indexOf(".")));
                }
                param.put("h5AppIds", h5AppIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d("HSLight", "syncPackUpdate: offline,request param=" + param.toString() + ",version="+VERSION);

            LightRequestHelper.getInstance().request("deploygw", function, param, new LightRequestCallback() {
                @Override
                public void onResult(JSONObject param) {
                    try {
                        // A response without data counts as done (1), while data lacking this id
                        // counts as failure (-1).
                        if (param != null && param.has("data")) {
                            boolean needUpdate = false;
                            LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + param.toString() );
                            JSONObject data = param.optJSONObject("data");
                            String h5AppId = "";
                            if(!TextUtils.isEmpty(domain)) {
                                h5AppId = domain.substring(0, domain.indexOf("."));
                            }
                            if(!TextUtils.isEmpty(h5AppId) && data != null && data.has(h5AppId)) {
                                JSONObject dataObj = data.optJSONObject(h5AppId);
                                if(dataObj != null) {
                                    OfflinePackBean packBean = new OfflinePackBean();
                                    packBean.setVirtualDomain(dataObj.optString("virtualDomain"));
                                    String updateStrategy = dataObj.optString("update_strategy","0");
                                    packBean.setSync("1".equals(updateStrategy)?true:false);
                                    packBean.setType(dataObj.optString("type"));
                                    packBean.setUrl(dataObj.optString("url"));
                                    packBean.setVersion(dataObj.optString("version"));
                                    packBean.setNetwork(dataObj.optString("network"));
                                    packBean.setFailbackUrl(dataObj.optString("failbackUrl"));
                                    packBean.setH5AppId(dataObj.optString("h5AppId"));
                                    String[] jsapilist;
                                    if (dataObj.has("jsapi_permission")) {
                                        JSONArray apiPermissionlist = dataObj.optJSONArray("jsapi_permission");
                                        if(apiPermissionlist != null) {
                                            jsapilist = new String[apiPermissionlist.length()];
                                            try {
                                                for(int j = 0; j < apiPermissionlist.length(); j++) {
                                                    jsapilist[j] = apiPermissionlist.getString(j);
                                                }
                                            }catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            jsapilist = new String[0];
                                        }
                                    }else  {
                                        jsapilist = new String[0];
                                    }
                                    SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                                    JSAPIManager.offlineVersionJsApiMap = sharedPrefer.getListMapDataFromSharePreference("light_jsapiPermission_map");
                                    JSAPIManager.offlineVersionJsApiMap.put(packBean.getVirtualDomain() + "_" + packBean.getVersion(), Arrays.asList(jsapilist));
                                    sharedPrefer.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);
                                    // The record is used only when its virtualDomain equals the
                                    // requested domain; otherwise nothing is stored and the domain
                                    // is reported as done.
                                    if(domain.equals(packBean.getVirtualDomain())) {
                                        if ("1".equals(packBean.getType())) {
                                            LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + packBean.getVersion() +",WidgetID = " + packBean.getH5AppId());

                                            CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                                            // When stream/<id>/<version> already exists, or the
                                            // pack is not a sync pack, the record is stored and
                                            // the domain reported done. Only a sync pack missing
                                            // on disk is downloaded. applyStreamPackSync sends
                                            // that broadcast itself, which is why needUpdate
                                            // suppresses the one below.
                                            File oldFile = new File(StreamDirectory + "/" + packBean.getH5AppId() + "/" + packBean.getVersion());
                                            if(oldFile.exists()) {//视为已经成功更新
                                                CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                                CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                                H5OfflinePackManager.setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                                SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                            } else if(!packBean.isSync()) {// 离线包暂时不下载,此处不下载
                                                CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                                CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                                H5OfflinePackManager.setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                                SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                            }else {
                                                needUpdate = true;
                                                applyStreamPackSync(packBean);
                                            }
                                        } else if ("2".equals(packBean.getType())) {}
                                    }
                                }
                                if(!needUpdate) {
                                    sentDownloadFinishBroadcast(domain, 1);
                                }
                            } else {
                                sentDownloadFinishBroadcast(domain, -1);
                            }
                        } else {
                            sentDownloadFinishBroadcast(domain, 1);
                        }

                    } catch (Exception e) {
                        // Any exception while handling the response, from reading the widget map
                        // or from parsing, is broadcast as failure.
                        e.printStackTrace();
                        sentDownloadFinishBroadcast(domain, -1);
                    }
                }
            });
        }
    }
    /**
     * 检查离线包是否存在
     *
     * @return true 磁盘上存在完整离线包；false 磁盘上不存在完整离线包.
     */
    @Override
    public boolean checkOfflinePack() {
        // Checks only that fullpack.zip exists in the sandbox root, not that it is complete or
        // opens.
        File file = new File(OFFLINE_PATH + "/fullpack.zip");
        return file.exists();
    }

    @Override
    public boolean checkOfflinePack(String[] strings) {
        // Answers false whatever names are passed.
        return false;
    }

    @Override
    public void applyFullPack(String url) {
        // Downloads the full pack to fullpack.zip on a background task; installing it is a
        // separate step through unzip(). An empty url does nothing.
        if(! TextUtils.isEmpty(url)){
            new AsyncTask<Object, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    final String url = (String) params[0];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;

                    JSONObject jresult = new JSONObject();
                    try {
                        URLWrapper urlWrapper = new URLWrapper(url);
                        HttpURLConnection conn;
                        conn =  urlWrapper
                                .openConnection(null, 5000, null, null,
                                        null, true, null, null, null);

                        is = conn.getInputStream();

                        File destinationDirectoryFile = new File(OFFLINE_PATH);
                        if (!destinationDirectoryFile.exists()) {
                            destinationDirectoryFile.mkdirs();
                        }
                        File file = new File(destinationDirectoryFile, "fullpack.zip");
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        jresult.put("filepath", file.getAbsolutePath());
                        // Saved only after every byte was written, so offline_version names a pack
                        // whose download finished.
                        SharedPreferencesManager.setPreferenceValue("offline_version", VERSION);
                        LogUtils.d(tag, "filepath=" + jresult.optString("filepath") + ",VERSION=" + VERSION);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed only when the failure came after the output
                        // file was opened. A failed connection never opens it, so an older
                        // fullpack.zip stays in place.
                        if (fos != null) {
                            new File(OFFLINE_PATH, "fullpack.zip").delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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


                }


            }.execute(url);
        }
    }

    /**
     * 解压缩
     *
     * @return 解压缩成功或者失败
     */
    @Override
    public boolean unzip() {
        // Installs a downloaded full pack: wipes the installed gmu and data folders, extracts the
        // zip, and deletes the zip only on success. A failed extraction keeps the zip, so another
        // call can retry it.
        boolean result = false;
        File fullpack = new File(OFFLINE_PATH + "/fullpack.zip");
        if (fullpack.exists()) {
            // The installed folders are cleared only for a pack whose zip opens; one cut short lacks its directory.
            try {
                new ZipFile(fullpack).close();
            } catch (IOException e) {
                return false;
            }
            // Both folders are removed before extraction starts, so after a failed extraction
            // neither holds its previous content.
            File gmu = new File(OFFLINE_PATH + "/gmu/");
            deleteFile(gmu);
            File data = new File(OFFLINE_PATH + "/data/");
            deleteFile(data);
            result = unzip(OFFLINE_PATH + "/fullpack.zip");
            if (result) {
                fullpack.delete();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Extracts entries by prefix. www/ goes under data, stream/ under stream, and anything else
     * under the sandbox root, e.g. www/js/app.js becomes <root>/data/js/app.js. Every path passes
     * through resolveZipEntry first. Directory entries create folders, but file entries are
     * written without creating parents, so they rely on their folder's entry coming first or on an
     * existing folder. Any exception returns false and leaves files already written.
     */
    private boolean unzip(String path) {
        boolean result = false;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            InputStream is = new FileInputStream(path);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                if (ze.isDirectory()) {
                    File fmd;
                    // substring(4) and substring(7) drop the prefixes www/ and stream/, whose
                    // lengths are 4 and 7.
                    if (filename.startsWith("www/")) {
                        fmd = resolveZipEntry(OFFLINE_PATH + "/data/", filename.substring(4));
                    } else if (filename.startsWith("stream/")) {
                        fmd = resolveZipEntry(OFFLINE_PATH + "/stream/", filename.substring(7));
                    } else {
                        fmd = resolveZipEntry(OFFLINE_PATH + "/", filename);
                    }
                    if (!fmd.exists()) {
                        fmd.mkdirs();
                    }
                    continue;
                }
                if (filename.startsWith("www/")) {
                    fout = new FileOutputStream(resolveZipEntry(OFFLINE_PATH + "/data/", filename.substring(4)));
                } else if (filename.startsWith("stream/")) {
                    LogUtils.d(tag, "get resource:" + OFFLINE_PATH + "/stream/" + filename.substring(7));
                    fout = new FileOutputStream(resolveZipEntry(OFFLINE_PATH + "/stream/", filename.substring(7)));
                } else {
                    fout = new FileOutputStream(resolveZipEntry(OFFLINE_PATH + "/", filename));
                }
                if (fout != null) {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    fout = null;
                }
                zis.closeEntry();
            }
            zis.close();
            // Only reaching the end of all entries sets true.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fout);
            closeQuietly(zis);
        }

        return result;
    }

    /**
     * 解压缩流离线包
     *
     * 先判断目录 OFFLINE_PATH + "/streamzip/"是否存在。
     * 存在就遍历解压缩。
     */

    @Override
    public void unzipStream() {
        // Extracts every file waiting in streamzip by the naming rules of unzipStream(String).
        // Results are ignored, and each zip that installs deletes itself.
        File streamFoder = new File(StreamZipDirectory);
        if(streamFoder.exists() && streamFoder.isDirectory()) {
            File[] streamPacks = streamFoder.listFiles();
            for (File file : streamPacks) {
                unzipStream(file.getAbsolutePath());
            }
        }
    }

    /**
     * 解压缩单个流离线包
     *
     * @param widget 某一流离线包的路径
     * @return 解压缩成功或者失败
     *
     *      1、删除缓存目录
     *      2、解压缩到缓存目录下
     *      3、移到到正式目录
     */

    public boolean unzipStream(String widget) {
        // Installs one stream pack named <id>-<version>.zip; abc-1.2.0.zip gives id abc and
        // version 1.2.0. The split is at the first hyphen, so an id must not contain one while a
        // version may. The pack is extracted into a fresh temp folder and then moved, and true
        // means the move emptied and removed that folder. The zip is deleted after success and
        // also after a failed extraction or move, so a broken zip is not retried. Any other
        // exception, such as a name without a dot, returns false.
        boolean result = false;
        try {
            File pack = new File(widget);
            if (pack.exists()) {
                LogUtils.d("HSLight","unzipStream: 开始解压缩 " + widget);
                String tempName = pack.getName().substring(0, pack.getName().lastIndexOf("."));
                String widgetId = tempName.substring(0, tempName.indexOf("-"));
                String version = tempName.substring(tempName.indexOf("-") + 1);

                String target = StreamDirectory + "/" + widgetId + "/"+ version;
                String tempTarget = StreamTempDirectory + "_" + widgetId + "_"+ version;
                File streamTempWidget = new File(tempTarget);
                LogUtils.d("HSLight","离线包 unzipStream: 清空缓存文件夹 " + tempTarget);
                // Clearing the temp folder first keeps files from an earlier failed run out of the
                // installed version.
                GmuUtils.deleteFile(streamTempWidget);
                if(!streamTempWidget.exists())
                    streamTempWidget.mkdirs();
                try {
                    LogUtils.d("HSLight","离线包 " + pack.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget);
                    // 先解压缩到temp目录
                    unzipFiles(pack,tempTarget);
                    LogUtils.d("HSLight","离线包 " + pack.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");

                    LogUtils.d("HSLight","离线包 从缓存目录 " + tempTarget + "移动到正式目录 " + target);
                    // 移动到正式目录。
                    boolean moved = moveDirectory(tempTarget, target);
                    LogUtils.d("HSLight","离线包 从缓存目录 " + tempTarget + "移动到正式目录 " + target + (moved?" 成功":" 失败"));
                    // A failed move can leave part of the files in the target, so the whole
                    // version folder is removed. The version is then missing on disk, and later
                    // checks download it again.
                    if(!moved) {
                        LogUtils.d("HSLight","离线包 清空正式目录 " + target);
                        GmuUtils.deleteFile(new File(target));
                        pack.delete();
                    }
                    result = moved;
                } catch (IOException ex) {
                    LogUtils.e("HSLight", "解压缩zip文件：" + tempTarget + "失败！ err:" + ex.getMessage());
                    LogUtils.d("HSLight","离线包 清空正式目录 " + target);
                    GmuUtils.deleteFile(new File(target));
                    pack.delete();
                }
                if(result) {
                    LogUtils.d("HSLight","离线包 " + widgetId+"更新完成...");
                    pack.delete();
                }
            } else {
                result = false;
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 删除file对应的文件夹或者文件
     *
     * @param file 需要删除的文件夹或者文件
     */

    public void deleteFile(File file) {

        // Deletes depth first, because File.delete removes a folder only when it is empty; a path
        // that does not exist is ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            file.delete();//如要保留文件夹，只删除文件，请注释这行
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 解压缩一个文件
     *
     * @param file      压缩文件
     * @param destDir   需要解压缩到的目标文件夹
     */

    public static void unzipFiles(File file, String destDir) throws IOException {
        // Extracts all entries below destDir, adding a trailing slash first so entry names append
        // as paths. Unlike the private unzip, it creates the parent folders of every entry, so
        // entry order does not matter. Each path is checked by resolveZipEntry. Any IOException
        // reaches the caller after the finally block has closed the streams.
        File srcZipFile = file;
        ZipInputStream zipInput = null;

        // 确保压缩文件时路径以“/”结尾
        String prefixion = destDir;
        if (!destDir.endsWith("/")) {
            prefixion = prefixion + "/";
        }

        zipInput = new ZipInputStream(new FileInputStream(srcZipFile));
        FileOutputStream tempOutputStream = null;
        try {
            ZipEntry currentZipEntry = null;
            // 遍历每一个文件
            while ((currentZipEntry = zipInput.getNextEntry()) != null) {
                // 文件名称
                String fileName = currentZipEntry.getName();
                File tempFile = resolveZipEntry(prefixion, fileName);
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }

                // 判断文件是否是文件夹
                if (currentZipEntry.isDirectory()) {
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                }
                else {
                    // 如果是文件，则创建该文件
                    if (!tempFile.exists()) {
                        // The FileOutputStream below truncates an existing file, so a repeated
                        // entry replaces earlier content.
                        tempFile.createNewFile();
                    }
                    tempOutputStream = new FileOutputStream(tempFile);
                    // 读取当前的Entry
                    int hasRead;
                    byte[] buffer = new byte[1024];
                    while ((hasRead = zipInput.read(buffer)) > 0) {
                        tempOutputStream.write(buffer, 0, hasRead);
                    }
                    tempOutputStream.flush();
                    tempOutputStream.close();
                    tempOutputStream = null;
                }
            }
            zipInput.close();
        } finally {
            closeQuietly(tempOutputStream);
            closeQuietly(zipInput);
        }
    }

    /**
     * Closes and only logs a failure, so a finally block can go on to close its other streams
     * after one close fails.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves an entry name under baseDir and throws for any result outside it, comparing
     * canonical paths. The base gets a trailing separator before the prefix test. For base
     * /s/data, the entry ../data2/x resolves to /s/data2/x and fails, where a plain startsWith
     * /s/data would pass. An entry that resolves to the base itself is accepted.
     */
    private static File resolveZipEntry(String baseDir, String entryName) throws IOException {
        File base = new File(baseDir);
        File target = new File(base, entryName);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    public void applyStreamPack(String url, final String version, final String h5AppId,final Handler handler,final OfflinePackBean packBean) {
        // Batch variant used by doPkgUpdate. Download and extraction run in the same background
        // task, so the per-pack message sent to handler reflects the extraction result. Each
        // pack's message is queued before its onPostExecute runs, and the summary is sent from the
        // last onPostExecute, so every pack result reaches the handler before SEND_UPDATE_MESSAGE.
        // An empty url starts nothing, and that pack never adds to UpdatePkgMap.
        if(! TextUtils.isEmpty(url)){
            // Marks the domain as busy; onPostExecute removes the mark whether or not the download
            // worked.
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");
            new AsyncTask<Object, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    // An older zip of the same version is deleted before the download, so the file
                    // only holds this attempt.
                    File zipFile = new File(StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                    if (zipFile.exists()) {
                        deleteFile(zipFile);
                    }
                    final String url = (String) params[0];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;

                    JSONObject jresult = new JSONObject();
                    try {
                        URLWrapper urlWrapper = new URLWrapper(url);
                        HttpURLConnection conn;
                        conn =  urlWrapper
                                .openConnection(null, 5000, null, null,
                                        null, true, null, null, null);

                        is = conn.getInputStream();
                        File destinationDirectoryFile = new File(StreamZipDirectory);
                        if (!destinationDirectoryFile.exists()) {
                            destinationDirectoryFile.mkdirs();
                        }

                        File file = new File(destinationDirectoryFile, h5AppId + "-" + version + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d("HSLight","applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        LogUtils.d("HSLight","applyStreamPack: zip下载成功! " + file.getAbsolutePath());
                        final String filePath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                        boolean result = unzipStream(filePath);
                        if(handler != null) {
                            if(result) {
                                Message msg = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                // The bean travels in the bundle as a Serializable, so
                                // PkgUpdateHandler can rebuild its JSON for the result arrays.
                                bundle.putSerializable("data",packBean);
                                msg.setData(bundle);
                                msg.what = DOWNLOAD_PKG_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data",packBean);
                                msg.setData(bundle);
                                msg.what = DOWNLOAD_PKG_FAIL;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // A failure in download or setup still sends one failure message, keeping
                        // one result message per pack.
                        LogUtils.e("HSLight","下载zip异常:" + e.toString());
                        if(handler != null) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data",packBean);
                            msg.setData(bundle);
                            msg.what = DOWNLOAD_PKG_FAIL;
                            handler.sendMessage(msg);
                        }
                        e.printStackTrace();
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
                    // Runs on the main thread after each task, successful or not. With
                    // needUpdatePkgCount 2, the second finished id makes the sizes match and the
                    // summary is sent once.
                    UpdatePkgMap.put(h5AppId, h5AppId);
                    if((UpdatePkgMap.size() == needUpdatePkgCount) && handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = SEND_UPDATE_MESSAGE;
                        handler.sendMessage(msg);
                    }
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight","离线包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
                }


            }.execute(url);
        }
    }

    /**
     * 下载离线包，解压缩，更新已安装离线包列表
     *
     * @param url        离线包下载地址
     * @param version
     * @param h5AppId    离线包的Id
     */

    @Override
    public void applyStreamPack(String url,final String version, final String h5AppId) {
        // Fire-and-forget variant used by the full update pass: failures are only logged, and
        // extraction is handed to a new thread so the task ends right after the download.
        // onPostExecute therefore clears the busy mark while extraction may still be running.
        if(! TextUtils.isEmpty(url)){
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");
            new AsyncTask<Object, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    File zipFile = new File(StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                    if (zipFile.exists()) {
                        deleteFile(zipFile);
                    }
                    final String url = (String) params[0];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;

                    JSONObject jresult = new JSONObject();
                    try {
                        URLWrapper urlWrapper = new URLWrapper(url);
                        HttpURLConnection conn;
                        conn =  urlWrapper
                                .openConnection(null, 5000, null, null,
                                        null, true, null, null, null);

                        is = conn.getInputStream();
                        File destinationDirectoryFile = new File(StreamZipDirectory);
                        if (!destinationDirectoryFile.exists()) {
                            destinationDirectoryFile.mkdirs();
                        }

                        File file = new File(destinationDirectoryFile, h5AppId + "-" + version + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d("HSLight","applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        LogUtils.d("HSLight","applyStreamPack: zip下载成功! " + file.getAbsolutePath());
                        final String filePath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                        // 用个线程解压缩。
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                unzipStream(filePath);
                            }
                        }).start();

                    } catch (IOException e) {
                        LogUtils.e("HSLight","下载zip异常:" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        LogUtils.e("HSLight","下载zip异常:" + e.toString());
                        e.printStackTrace();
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
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight","离线包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
                }


            }.execute(url);
        }
    }

    /**
     * 移动文件到指定目录
     * @param srcFileName 原文件位置
     * @param destDirName 转移到的目标路径
     */

    public boolean moveFile(String srcFileName, String destDirName) {
        // Moves one file by renaming it into destDirName, creating that folder first.
        // File.renameTo does not copy, so the move only works within one file system. Returns
        // false when the source is missing or is not a regular file.
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }
        File destDir = new File(destDirName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));
    }

    /**
     * 移动文件夹到指定目录
     *
     * @param srcDirName   原文件夹路径
     * @param destDirName  目前的文件夹路径
     * @return 源文件夹是否被删除
     */

    public boolean moveDirectory(String srcDirName, String destDirName) {
        // Moves every file and subfolder into destDirName, merging with anything already there,
        // then deletes the source folder. Individual move results are ignored, but File.delete
        // fails on a folder that still has children. So true means everything was moved out, and
        // any file left behind makes the result false.
        File srcDir = new File(srcDirName);
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            return false;
        }

        File destDir = new File(destDirName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        /**
         * 如果是文件则移动，否则递归移动文件夹。删除最终的空源文件夹
         */
        File[] sourceFiles = srcDir.listFiles();
        for (File sourceFile : sourceFiles) {
            if (sourceFile.isFile()) {
                moveFile(sourceFile.getAbsolutePath(), destDir.getAbsolutePath());
            } else if (sourceFile.isDirectory()) {
                moveDirectory(sourceFile.getAbsolutePath(),
                        destDir.getAbsolutePath() + File.separator + sourceFile.getName());
            }

        }
        return srcDir.delete();
    }

    /**
     * 下载离线包，解压缩，更新已安装离线包列表
     *
     * @param packBean 离线包信息
     */

    public void applyStreamPackSync(OfflinePackBean packBean) {
        // Downloads and installs one sync pack, then reports through the local broadcast. A null
        // bean, or a missing url, version or id, is reported as done (1) without a download, using
        // an empty domain when the bean itself is null.
        if (packBean == null || TextUtils.isEmpty(packBean.getUrl()) || TextUtils.isEmpty(packBean.getVersion()) || TextUtils.isEmpty(packBean.getH5AppId())) {
            sentDownloadFinishBroadcast(packBean != null?packBean.getVirtualDomain():"", 1);
            return;
        }
        final OfflinePackBean reqBean = packBean;
        // File.delete removes this path only when it is a file or an empty folder.
        String streamZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamTemp" + reqBean.getH5AppId();
        File destinationTempDirectoryFile = new File(streamZipDirectory);
        if(destinationTempDirectoryFile.exists()){
            destinationTempDirectoryFile.delete();
        }
        addProcessedPackUpdate(reqBean.getVirtualDomain());
        LogUtils.d("HSLight","同步离线包 " + reqBean.getH5AppId() + " 开始后台下载...");
        new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                final String url = (String) params[0];
                InputStream is = null;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                File tFile;
                Boolean unzip = false;
                // A leftover zip of the same version is removed first, so a failed download leaves
                // at most a partial new file.
                tFile = new File(StreamZipDirectory + "/" + reqBean.getH5AppId()+ "-" + reqBean.getVersion() + ".zip");
                if(tFile.exists()){
                    tFile.delete();
                }
                try {

                    URLWrapper urlWrapper = new URLWrapper(url);
                    HttpURLConnection conn;
                    conn =  urlWrapper
                            .openConnection(null, 5000, null, null,
                                    null, true, null, null, null);

                    is = conn.getInputStream();
                    File destinationDirectoryFile = new File(StreamZipDirectory);
                    if (!destinationDirectoryFile.exists()) {
                        destinationDirectoryFile.mkdirs();
                    }
                    File file = new File(destinationDirectoryFile, reqBean.getH5AppId() + "-" + reqBean.getVersion() + ".zip");
                    fos = new FileOutputStream(file);
                    bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                } catch (IOException e) {
                    LogUtils.e("HSLight","同步离线包" + reqBean.getH5AppId() + "下载异常，exception:" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtils.e("HSLight","同步离线包" + reqBean.getH5AppId() + "下载异常，exception:" + e.toString());
                    e.printStackTrace();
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
                    LogUtils.d("HSLight","同步离线包 " + reqBean.getH5AppId() + "下载完成...");
                    // Extraction runs in finally, so it is tried even after a failed download. A
                    // missing or partial zip makes unzipStream return false, and the broadcast
                    // reports -1.
                    unzip = unzipStream(StreamZipDirectory + "/" + reqBean.getH5AppId() + "-" + reqBean.getVersion() + ".zip");
                }
                return unzip;
            }

            @Override
            protected void onPostExecute(Boolean taskResult) {
                super.onPostExecute(taskResult);
                // On success the widget record gets a recentVer: the previous record's version, or
                // the pack's own version when the domain had no record. Replacing 1.0.1 with 1.0.2
                // stores recentVer 1.0.1.
                if(taskResult) {
                    // 更新离线包信息，发送广播。
                    try {
                        if (CurrentOfflineWidgetMap.get(reqBean.getVirtualDomain()) == null) {
                            reqBean.setRecentVer(reqBean.getVersion());
                            CurrentOfflineWidgetMap.put(reqBean.getVirtualDomain(), reqBean.toJSON().toString());
                        } else {

                            JSONObject old = new JSONObject(CurrentOfflineWidgetMap.get(reqBean.getVirtualDomain()));
                            reqBean.setRecentVer(old.optString("version"));
                            CurrentOfflineWidgetMap.remove(reqBean.getVirtualDomain());
                            CurrentOfflineWidgetMap.put(reqBean.getVirtualDomain(), reqBean.toJSON().toString());
                        }

                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                    }catch (JSONException e){
                        CurrentOfflineWidgetMap.remove(reqBean.getVirtualDomain());
                        CurrentOfflineWidgetMap.put(reqBean.getVirtualDomain(), reqBean.toJSON().toString());
                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                    }

                    sentDownloadFinishBroadcast(reqBean.getVirtualDomain(), 1);
                } else {
                    sentDownloadFinishBroadcast(reqBean.getVirtualDomain(), -1);
                }
                // The busy mark is cleared after the broadcast, on success and on failure.
                deleteProcessedPackUpdate(reqBean.getVirtualDomain());
                LogUtils.d(TAG,"离线包 " + reqBean.getVirtualDomain() + "移出正在更新的列表...");
            }
        }.execute(reqBean.getUrl());
    }

    /**
     * 把Map转变成字符串
     *
     * @param map
     * @return 包含map信息的字符串
     */
    public static String transMapToString(Map map){
        // Encodes entries as key'value joined by ^, writing null values as empty text; {a=1,
        // b=null} becomes a'1^b' in HashMap order. Keys and values must not contain ' or ^,
        // because transStringToMap splits on those characters.
        String dataString = "";
        StringBuffer sb = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("'").append(
                    entry.getValue()==null?"":entry.getValue().toString()).append(iterator.hasNext() ? "^" : "");
        }
        dataString = sb.toString();
        return dataString;
    }

    public static Map transStringToMap(String mapString){
        // Reverses transMapToString: splits on ^, then on ', taking the first piece as key and the
        // second as value. StringTokenizer skips empty pieces, so b' gives key b with a null
        // value, and an empty string gives an empty map. A value that itself contains ' is cut at
        // that character.
        Map map = new HashMap();
        java.util.StringTokenizer items;
        StringTokenizer entrys = new StringTokenizer(mapString,"^");
        while (entrys.hasMoreTokens()) {
            items = new StringTokenizer(entrys.nextToken(),"'");
            String key = items.nextToken();
            String value = items.hasMoreTokens()?items.nextToken():null;
            map.put(key,value);
        }
        return map;
    }

    @Override
    /**
     * 启动的时候进行gmu配置检测更新
     *
     */

    public void configPackUpdate(Activity activity) {

        // Asks the config gateway for GMU config packs; mConfigPkgInfoRequestCallback handles the
        // answer. mContext comes from the activity's application. The activity reference is set
        // only when none is held, so one stored by an earlier call is kept.
        mContext = activity.getApplication().getApplicationContext();

        if (mActivityRef == null) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        JSONObject param = new JSONObject();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();

        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion", AppConfig.getAppVersionNumber(mActivityRef.get()));
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(mActivityRef.get()) ? "wifi" : "wwan");

            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("userId", UserManager.getUid());
            param.put("userName", UserManager.getNickname());
            param.put("deviceId", LightRequestHelper.getDeviceUUID());
            param.put("udid", LightRequestHelper.getDeviceUUID());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("OfflineUpdateManager", "configPackUpdate: offline,request param=" + param.toString() + ",CONFIG_VERSION="+CONFIG_VERSION);
        LightRequestHelper.getInstance().request("gmuconfgw", LightRequestHelper.getFuctionAppconfig(), param, mConfigPkgInfoRequestCallback);

    }

    /**
     * 配置包信息请求的回调，检查是否有配置包更新
     *
     */
    private LightRequestCallback mConfigPkgInfoRequestCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject param) {
            try {
                if (param != null && param.has("err_no") && param.optInt("err_no", -1) == 0 && param.has("data")) {
                    LogUtils.d("jyj", "offline,response param=" + param.toString());
                    JSONArray data = param.optJSONArray("data");
                    if (data != null && data.length() != 0) {
                        JSONObject dataObj;
                        // 清空备份的用于校验更新的离线包情况
                        needUpdateMap.clear();
                        // 清空当前从服务端获取的离线包情况
                        RemoteConfigMap.clear();

                        int size = data.length();
                        for (int i = 0; i < size; i++) {
                            dataObj = data.getJSONObject(i);
                            String url = dataObj.optString("url");
                            // Entries without url or gmuConfVersion are skipped and do not reach
                            // RemoteConfigMap.
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            String gmuConfVersion = dataObj.optString("gmuConfVersion");
                            if(TextUtils.isEmpty(gmuConfVersion)) {
                                continue;
                            }
                            String network = dataObj.optString("network");
                            int updateStrategy = dataObj.optInt("updateStrategy",-1);
                            int confLifeTimeSwitch = dataObj.optInt("confLifeTimeSwitch",-1);
                            String startTime = dataObj.optString("startTime");
                            String endTime = dataObj.optString("endTime");
                            ConfigPackBean packBean = new ConfigPackBean();
                            packBean.setUrl(url);
                            packBean.setGmuConfVersion(gmuConfVersion);
                            packBean.setNetwork(network);
                            packBean.setUpdateStrategy(updateStrategy);
                            packBean.setConfLifeTimeSwitch(confLifeTimeSwitch);
                            packBean.setStartTime(startTime);
                            packBean.setEndTime(endTime);
                            String pkgType;
                            // Only confLifeTimeSwitch 1 makes an aging pack. A second entry of the
                            // same type in one response replaces the first in both maps.
                            if (confLifeTimeSwitch == IS_AGING_PKG) {
                                pkgType = AgingPkg;
                            }else {
                                pkgType = NonAgingPkg;
                            }
                            // Every accepted entry is stored, including ones that need no
                            // download, so getPkgPriority and checkLocalConfigUpdate see the full
                            // remote state.
                            RemoteConfigMap.put(pkgType, packBean.toJSON().toString());
                            File oldFile = getOldFile(pkgType, gmuConfVersion);
                            LogUtils.d("jyj", "offline,response version=" + gmuConfVersion);

                            // Example: with live config 1.0.0 and no gmucache/nonAging/1.1.0
                            // folder, a remote nonAging 1.1.0 with network wifi,wwan is queued on
                            // any connection; with network wifi it is queued only on Wi-Fi.
                            if (needUpdate(gmuConfVersion)&&(!oldFile.exists())&& ("wifi,wwan".equals(network)||NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) {
                                if (confLifeTimeSwitch == IS_AGING_PKG) {
                                    needUpdateMap.put(AgingPkg, packBean);
                                }else {
                                    needUpdateMap.put(NonAgingPkg, packBean);
                                }
                            }
                        }

                        // 把服务端获取的最新gmu配置信息存入内存和SharedPreference中去。
                        SharedPreferencesManager.setPreferenceValue(REMOTE_CONFIG_MAP, transMapToString(RemoteConfigMap));
                        // A type that was not queued gives a null bean, which applyConfigPack
                        // ignores.
                        ConfigPackBean agingBean = needUpdateMap.get(AgingPkg);
                        ConfigPackBean nonAgingBean = needUpdateMap.get(NonAgingPkg);
                        // 改变updateStrategy策略
                        changeUpdateStrategy(agingBean, nonAgingBean);
                        int strategy = ensuredStrategy(agingBean, nonAgingBean);
                        applyConfigPack(agingBean,AgingPkg,strategy);
                        applyConfigPack(nonAgingBean,NonAgingPkg,strategy);
                    }
                } else if (param != null) {
                    param.optInt("err_no");
                    param.optString("err_info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Cache folder of one config version, gmucache/<type>/<version>. unzipConfig deletes it again
     * when the move fails, so an existing folder marks a finished install.
     */
    private File getOldFile(String pkgType, String gmuConfVersion) {
        File oldFile = new File(GMUCacheDirectory + "/" + pkgType + "/" + gmuConfVersion);
        return oldFile;
    }

    /**
     * 下载配置包并解压缩
     *
     * @param bean        配置包的信息
     */
    public void applyConfigPack(final ConfigPackBean bean,final String pkgType,final int strategy) {

        // Downloads one config pack and extracts it on a new thread. Extraction and the last-pack
        // check run inside synchronized(needUpdateMap), so aging and non-aging extractions happen
        // one after the other. At most one of them sees the map become empty and applies the
        // shared strategy.
        if (bean == null) {
            return;
        }

        final int updateStrategy = bean.getUpdateStrategy();
        final String url = bean.getUrl();
        final String gmuConfVersion = bean.getGmuConfVersion();

        if(! TextUtils.isEmpty(url)){
            // The busy key joins type, version and the domain suffix, e.g. aging2.0.1 followed by
            // the suffix, so config downloads share processedUpdatePacks with stream packs without
            // clashing.
            addProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
            new AsyncTask<Object, Void, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    if(updateStrategy == 3) {
                        // A bean with strategy 3 shows a non-cancelable progress dialog.
                        // showProgressDialog only posts to the main thread, so it can be called
                        // from this background task.
                        showProgressDialog("配置文件下载中");
                    }
                    File zipFile = new File(ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip");
                    if (zipFile.exists()) {
                        deleteFile(zipFile);
                    }
                    final String url = (String) params[0];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;

                    JSONObject jresult = new JSONObject();
                    try {
                        URLWrapper urlWrapper = new URLWrapper(url);
                        HttpURLConnection conn;
                        conn =  urlWrapper
                                .openConnection(null, 5000, null, null,
                                        null, true, null, null, null);

                        is = conn.getInputStream();
                        File destinationDirectoryFile = new File(ConfigZipDirectory);
                        if (!destinationDirectoryFile.exists()) {
                            destinationDirectoryFile.mkdirs();
                        }
                        File file = new File(destinationDirectoryFile, pkgType + "-" + gmuConfVersion + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d(TAG,"applyConfigPack: 开始zip下载到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        LogUtils.d(TAG, "applyConfigPack: zip下载成功! " + file.getAbsolutePath());
                        final String filePath = ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip";
                        // 在线程中解压缩。
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (needUpdateMap) {
                                    // A failed extraction leaves its type in needUpdateMap, so the
                                    // other pack cannot be the last one and no finishing alert
                                    // appears; only the progress dialog is closed.
                                    boolean unzipSuccess = unzipConfig(filePath,bean);
                                    if(unzipSuccess) {
                                        boolean isLastOne = checkAllConfigApplied(pkgType);
                                        if(isLastOne) {
                                            cancelProgressDialog();
                                            applyUpdateStrategy(strategy);
                                        }
                                    } else {
                                        cancelProgressDialog();
                                    }
                                }

                            }
                        }).start();

                    } catch (IOException e) {
                        // Download errors close the dialog, and the type stays in needUpdateMap.
                        cancelProgressDialog();
                        e.printStackTrace();
                    } catch (Exception e) {
                        cancelProgressDialog();
                        e.printStackTrace();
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
                    deleteProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
                    LogUtils.d(TAG,"配置包 " + pkgType + gmuConfVersion+ ".vhost.light.com" + "移出正在更新的列表...");
                }


            }.execute(url);
        }
    }

    /**
     * 解压缩
     *
     * @return 解压缩成功或者失败
     *
     *
     */

    public boolean unzipConfig(String widget,ConfigPackBean bean) {
        // Installs one config zip named <type>-<version>.zip; aging-2.0.1.zip goes to
        // gmucache/aging/2.0.1. When the archive has a top-level gmu folder, only its contents are
        // moved; otherwise the whole extracted tree is. The temp folder is removed after the move
        // either way. On success the cache is trimmed, the bean recorded under type plus version,
        // e.g. aging2.0.1, and the zip deleted; on failure the target folder and the zip are
        // deleted.
        boolean result = false;
        try {
            File pack = new File(widget);
            if (pack.exists()) {
                LogUtils.d("OfflineUpdateManager","unzipConfig: 开始解压缩 " + widget);
                String tempName = pack.getName().substring(0, pack.getName().lastIndexOf("."));
                String pkgType = tempName.substring(0, tempName.indexOf("-"));
                String version = tempName.substring(tempName.indexOf("-") + 1);

                String target = GMUCacheDirectory + "/" + pkgType + "/"+ version;
                String tempTarget = ConfigTempDirectory + "_" + pkgType + "_"+ version;
                File configTempWidget = new File(tempTarget);
                LogUtils.d(TAG,"配置包 unzipConfig: 清空缓存文件夹 " + tempTarget);
                GmuUtils.deleteFile(configTempWidget);
                if(!configTempWidget.exists())
                    configTempWidget.mkdirs();
                try {
                    LogUtils.d(TAG,"配置包 " + pack.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget);
                    // 先解压缩到temp目录
                    unzipFiles(pack,tempTarget);
                    LogUtils.d(TAG, "配置包 " + pack.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");

                    LogUtils.d(TAG,"配置包 从缓存目录 " + tempTarget + "移动到正式目录 " + target);
                    // 移动到正式目录。
                    String srcPath = tempTarget;
                    File srcDir = new File(tempTarget + "/gmu");
                    if(srcDir.exists()) {
                        srcPath = tempTarget + "/gmu";
                    }
                    boolean moved = moveDirectory(srcPath, target);
                    LogUtils.d(TAG,"配置包 从缓存目录 " + srcPath + "移动到正式目录 " + target + (moved?" 成功":" 失败"));
                    if (configTempWidget.exists()) {
                        deleteFile(configTempWidget);
                    }
                    if(!moved) {
                        LogUtils.d(TAG,"配置包 清空正式目录 " + target);
                        GmuUtils.deleteFile(new File(target));
                        pack.delete();
                    }
                    result = moved;
                } catch (IOException ex) {
                    LogUtils.e("OfflineUpdateManager", "解压缩zip文件：" + tempTarget + "失败！ err:" + ex.getMessage());
                    LogUtils.d(TAG,"配置包 清空正式目录 " + target);
                    GmuUtils.deleteFile(new File(target));
                    pack.delete();
                }

                if(result) {
                    LogUtils.d(TAG,"配置包 " + pkgType+version+"更新完成...");
                    //把老包删除
                    resizeLocalCachedMap(pkgType, null);
                    //把本地已经下载的离线包放到map中去。
                    LocalCachedConfigMap.put(pkgType + version, bean.toJSON().toString());
                    SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP, transMapToString(LocalCachedConfigMap));
                    pack.delete();
                }
            } else {
                result = false;
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Chooses which remote config should be live. Aging wins when its JSON is present and now lies
     * inside its window; otherwise nonAging when its JSON parses; otherwise null. An aging entry
     * outside its window is passed over.
     */
    private String getPkgPriority() {
        String priorityPkg = null;
        if(RemoteConfigMap != null && !RemoteConfigMap.isEmpty() ) {
            String agingStr = RemoteConfigMap.get(AgingPkg);
            String nonAgingStr = RemoteConfigMap.get(NonAgingPkg);
            if(!TextUtils.isEmpty(agingStr)) {
                try {
                    JSONObject agingBean = new JSONObject(agingStr);
                    String startTime = agingBean.optString("startTime");
                    String endTime = agingBean.optString("endTime");
                    boolean validPeriod = inValidPeriod(startTime, endTime);
                    if (validPeriod) {
                        return AgingPkg;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(nonAgingStr)) {
                try {
                    new JSONObject(nonAgingStr);
                    priorityPkg = NonAgingPkg;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return priorityPkg;
    }

    /**
     * Reads both times as epoch milliseconds in decimal text. An empty start gives false, an empty
     * end means no end, and both bounds are strict. Start 1000 with an empty end is true for any
     * moment after one second past the epoch. Text that does not parse as a long also gives false.
     */
    private boolean inValidPeriod(String startTime, String endTime) {
        boolean isValid = false;
        if(!TextUtils.isEmpty(startTime)) {
            try {
                Calendar now = Calendar.getInstance();
                Date startDate = new Date(Long.parseLong(startTime));
                Calendar begin = Calendar.getInstance();
                begin.setTime(startDate);
                if(TextUtils.isEmpty(endTime)) {
                    if(now.after(begin)) {
                        isValid = true;
                    }
                } else {
                    Date endDate = new Date(Long.parseLong(endTime));
                    Calendar end = Calendar.getInstance();
                    end.setTime(endDate);
                    if(now.after(begin) && now.before(end)) {
                        isValid = true;
                    }
                }
            }catch (Exception e){}
        }
        return isValid;
    }

    /**
     * Lowers one pack's strategy to 1 so it causes no prompt. While a downloaded aging pack is
     * inside its window, the non-aging download is lowered. An aging download outside its window
     * is itself lowered. With no aging download, the non-aging one is lowered while the live
     * config is an aging pack still inside its window, because checkLocalConfigUpdate keeps that
     * pack live.
     */
    private void changeUpdateStrategy(ConfigPackBean agingBean, ConfigPackBean nonAgingBean) {
        if(agingBean != null && inValidPeriod(agingBean.getStartTime(), agingBean.getEndTime())) {//存在适启用的杀手包
            if(nonAgingBean != null) {
                nonAgingBean.setUpdateStrategy(1);
            }
        }else if(agingBean != null) {// 不是杀手包生效期，并且启用的是杀手包
            agingBean.setUpdateStrategy(1);
        }else {//启用的是基础包，检测杀手包是不是被启用过
            JSONObject localUsedConfig = null;
            try {
                // A missing or unparsable used config leaves localUsedConfig null, which skips the
                // lowering.
                localUsedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(nonAgingBean != null && localUsedConfig != null && 1 == localUsedConfig.optInt("confLifeTimeSwitch") &&
                    inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))) {
                nonAgingBean.setUpdateStrategy(1);
            }
        }

    }

    /**
     * Folds both strategies into one, with 3 above 2 above anything else: aging 2 with non-aging 3
     * gives 3, and aging 0 with non-aging -1 gives 1. A single bean returns its own value
     * unchanged. With none the result is -1, which applyUpdateStrategy ignores.
     */
    private int ensuredStrategy(ConfigPackBean agingBean, ConfigPackBean nonAgingBean) {
        int strategy = -1;
        if(agingBean == null && nonAgingBean == null) {
            strategy = -1;
        }else if(agingBean != null && nonAgingBean != null) {
            int agingStrategy = agingBean.getUpdateStrategy();
            int nonAgingStrategy = nonAgingBean.getUpdateStrategy();
            if(agingStrategy == 3 || nonAgingStrategy == 3) {
                strategy = 3;
            }else if(agingStrategy == 2 || nonAgingStrategy == 2) {
                strategy = 2;
            }else {
                strategy = 1;
            }
        }else {
            strategy = agingBean != null?agingBean.getUpdateStrategy():nonAgingBean.getUpdateStrategy();
        }
        return strategy;
    }

    /**
     * 获取并检测启动配置包是杀手包还是基础包。
     */
    @Override
    public boolean checkLocalConfigUpdate() {
        // Decides at start-up whether to swap the live config, and returns true only when a new
        // version was moved into place. The preferred remote pack replaces the live one when no
        // live config is recorded or its non-empty version differs. A live aging pack still inside
        // its window blocks a non-aging swap. A live aging pack whose window has passed falls back
        // to a cached non-aging version.
        String pkgPriority = getPkgPriority();
        JSONObject agingConfig = null;
        try {
            agingConfig = new JSONObject(RemoteConfigMap.get(AgingPkg));
        }catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject nonAgingConfig = null;
        try {
            nonAgingConfig = new JSONObject(RemoteConfigMap.get(NonAgingPkg));
        }catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject localUsedConfig = null;
        try {
            localUsedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(AgingPkg.equals(pkgPriority)) {
            // A live config with an empty gmuConfVersion is not replaced here.
            if(localUsedConfig == null || (localUsedConfig != null && !TextUtils.isEmpty(localUsedConfig.optString("gmuConfVersion"))
                    && !localUsedConfig.optString("gmuConfVersion").equals(agingConfig.optString("gmuConfVersion")))) {
                return updateLocalConfig(localUsedConfig,agingConfig);
            }
        }else if(NonAgingPkg.equals(pkgPriority)) {
            // A live aging pack inside its window is kept even when a different non-aging version
            // is available.
            if(localUsedConfig != null && 1 == localUsedConfig.optInt("confLifeTimeSwitch") &&
                    inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))) {
                //不更新，因为使用的是有效预览包。
                return false;
            } else if(localUsedConfig == null || (localUsedConfig != null && !TextUtils.isEmpty(localUsedConfig.optString("gmuConfVersion"))
                    && !localUsedConfig.optString("gmuConfVersion").equals(nonAgingConfig.optString("gmuConfVersion")))) {
                return updateLocalConfig(localUsedConfig,nonAgingConfig);
            }
        }

        // Reached when no swap happened above, including when no priority was found; a live aging
        // pack past its window is swapped back.
        if(localUsedConfig != null && 1 == localUsedConfig.optInt("confLifeTimeSwitch") &&
                !inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))) {
                return  backToLocalNonAgingConfig();
        }

        return false;
    }

    /**
     * 更新本地配置包。用新下好的替换老的，老的存入本地map中。
     * 1. 把老的存入缓存
     * 2. 把新的移动到正式
     * 3. 把新的从缓存中删除
     * 4. 把新的信息放入内存map，和SharedPreference
     * @param localUsedConfig 老的
     * @param updatedConfig 新下好的
     * @return
     */
    private boolean updateLocalConfig(JSONObject localUsedConfig, JSONObject updatedConfig) {
        // Needs the new version in the cache already; otherwise nothing moves and false is
        // returned. With no live config recorded, the current live folder is cached as
        // nonAging/0.0.0. The old live folder is moved into the cache and recorded first, then the
        // new folder is moved into the live path. Only a successful second move makes the new
        // config the used one.
        boolean newMoved = false;
        String localPkgType;
        String updatePkgType;
        String localVersion = "0.0.0";
        if(localUsedConfig != null) {
            localVersion = localUsedConfig.optString("gmuConfVersion");
            if(1 == localUsedConfig.optInt("confLifeTimeSwitch")) {
                localPkgType = AgingPkg;
            } else {
                localPkgType = NonAgingPkg;
            }
        } else {
            localUsedConfig = new JSONObject();
            try {
                localUsedConfig.put("gmuConfVersion",localVersion);
                localUsedConfig.put("confLifeTimeSwitch",NON_AGING_PKG);
            }catch (JSONException e) {
                e.printStackTrace();
            }
            localPkgType = NonAgingPkg;
        }
        String updatedVersion = updatedConfig.optString("gmuConfVersion");
        if(1 == updatedConfig.optInt("confLifeTimeSwitch")) {
            updatePkgType = AgingPkg;
        } else {
            updatePkgType = NonAgingPkg;
        }

        String updatePath = GMUCacheDirectory + "/" + updatePkgType + "/" + updatedVersion;
        File oldFile = getOldFile(updatePkgType, updatedVersion);
        if (oldFile.exists()) {
            String needCachedPath = GMUCacheDirectory + "/" + localPkgType + "/" + localVersion;
            boolean oldMoved = moveDirectory(AppConfig.QII_LOCAL_GMU_PATH, needCachedPath);
            if(oldMoved) {
                // When the types differ, trims the cache of the old type before the old version is
                // added. Switching from nonAging to aging with two nonAging versions cached
                // removes the one compareVersion ranks lowest.
                resizeLocalCachedMap(localPkgType, updatePkgType);
                LocalCachedConfigMap.put(localPkgType + localVersion, localUsedConfig.toString());
            }
            newMoved = moveDirectory(updatePath, AppConfig.QII_LOCAL_GMU_PATH);
            if(newMoved) {// 如果移动到正式成功。先从缓存中清理新配置包信息，然后把新的配置当做使用的配置。
                LocalCachedConfigMap.remove(updatePkgType + updatedVersion);
                LocalUsedConfigMap.put("usedConfig",updatedConfig.toString());
            }
            SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP, transMapToString(LocalCachedConfigMap));
            SharedPreferencesManager.setPreferenceValue(LOCAL_UESD_CONFIG_MAP, transMapToString(LocalUsedConfigMap));
        }
        return newMoved;
    }

    /**
     * Restores a cached non-aging config after an aging window ends. It takes the key suffix after
     * nonAging as the version, so nonAging1.3.0 gives 1.3.0, and keeps a candidate whenever
     * compareVersion against the current choice returns 1. That version's cache folder is moved
     * into the live path without caching the current live contents first. The cache entry is
     * removed after a successful move even when its JSON fails to parse, in which case usedConfig
     * keeps its old value.
     */
    private boolean backToLocalNonAgingConfig() {
        boolean newMoved = false;
        String version = null;
        Iterator it = LocalCachedConfigMap.keySet().iterator();
        while (it.hasNext()) {
            String timeString = (String) it.next();
            if (timeString.startsWith(NonAgingPkg)) {
                String currentVersion = timeString.substring(timeString.indexOf(NonAgingPkg) + NonAgingPkg.length());
                if(BaseTool.compareVersion(currentVersion, version) == 1L) {
                    version = currentVersion;
                }
            }
        }
        if(!TextUtils.isEmpty(version)) {
            String updatePath = GMUCacheDirectory + "/" + NonAgingPkg + "/" + version;
            File oldFile = getOldFile(NonAgingPkg, version);
            if (oldFile.exists()) {
                newMoved = moveDirectory(updatePath, AppConfig.QII_LOCAL_GMU_PATH);
                if(newMoved) {// 如果移动到正式成功。先从缓存中清理新配置包信息，然后把新的配置当做使用的配置。
                    try {
                        JSONObject config = new JSONObject(LocalCachedConfigMap.get(NonAgingPkg + version));
                        LocalUsedConfigMap.put("usedConfig", config.toString());
                    } catch (Exception e) {}finally {
                        LocalCachedConfigMap.remove(NonAgingPkg + version);
                    }
                }
                SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP, transMapToString(LocalCachedConfigMap));
                SharedPreferencesManager.setPreferenceValue(LOCAL_UESD_CONFIG_MAP, transMapToString(LocalUsedConfigMap));
            }
        }
        return newMoved;
    }

    /**
     * Posts dialog work to the main thread, because the dialog methods are called from background
     * tasks and extraction threads.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the progress dialog once, on the activity current at first use, and reuses it; later
     * calls only change the message and show it again. Exceptions are only logged.
     */
    public void showProgressDialog(final String msg) {
        if(mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = HybridCore.getInstance().getCurrentActivity();
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        }
                        progressDialog.setMessage(msg);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no dialog exists or none is showing.
     */
    public void cancelProgressDialog() {
        if(mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Builds the alert once; later calls show that same dialog with the message and cancelable
     * flag of the first call. The positive button restarts the offline GMU through GmuManager, and
     * a negative button exists only when the first alert was cancelable.
     */
    public void showAlertDialog( final String msg, final boolean cancelable) {
        if(mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = HybridCore.getInstance().getCurrentActivity();
                        if (alertDialog == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setMessage(msg)
                                    .setCancelable(cancelable)
                                    .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if(GmuManager.getInstance() != null) {
                                                GmuManager.getInstance().restartOfflineGMU();
                                            }

                                            dialogInterface.dismiss();
                                        }
                                    });
                            if(cancelable) {
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                            alertDialog = builder.create();
                        }
                        alertDialog.show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void cancelAlertDialog() {
        if(mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Removes the finished type and reports whether none are left. With aging and nonAging queued,
     * the first finish returns false and the second true. Callers hold the needUpdateMap monitor.
     */
    private boolean checkAllConfigApplied(String pkgType) {
        boolean isLastOne = false;
        if(needUpdateMap != null) {
            needUpdateMap.remove(pkgType);
            if(needUpdateMap.isEmpty()) {// 都更新完了
                isLastOne = true;
            }
        }
        return isLastOne;
    }


    /**
     * 3 shows an alert that back and outside touches cannot dismiss, 2 shows a cancelable one, and
     * any other strategy shows no alert.
     */
    private void applyUpdateStrategy(int updateStrategy){
        if(updateStrategy == 3) {
            //弹窗不可取消
            showAlertDialog("配置文件下载完成",false);
        } else  if(updateStrategy == 2) {
            //弹窗可取消
            showAlertDialog("配置文件下载完成",true);
        }
    }

    /**
     * True when no parsable used config exists. Otherwise only versions are compared, not types,
     * so a remote nonAging 2.0.0 counts as current while aging 2.0.0 is live.
     */
    private boolean needUpdate(String gmuConfVersion) {
        JSONObject object;
        try {
            object = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
        return !gmuConfVersion.equals(object.optString("gmuConfVersion"));
    }

    /**
     * Deletes at most one cached version of pkgType per call. The call acts when the cache holds
     * at least two entries, the types differ and pkgType has at least two versions. The version
     * compareVersion ranks lowest loses its folder, and its key is dropped only if the folder is
     * really gone. unzipConfig passes null as updateType, which never equals pkgType. A version
     * whose folder is already missing keeps its key.
     */
    private void resizeLocalCachedMap(String pkgType, String updateType) {
        if(LocalCachedConfigMap != null && LocalCachedConfigMap.size() >= 2 && !pkgType.equals(updateType)){
            int num = 0;
            String minimumVersion = null;
            String currentVersion;
            Iterator it = LocalCachedConfigMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if(key.startsWith(pkgType)) {
                    num++;
                    currentVersion = key.substring(key.indexOf(pkgType) + pkgType.length());
                    if(TextUtils.isEmpty(minimumVersion)) {
                        minimumVersion = currentVersion;
                    } else {
                        if ((BaseTool.compareVersion(currentVersion, minimumVersion) == -1L)) {
                            minimumVersion = currentVersion;
                        }
                    }
                }

            }
            if(!TextUtils.isEmpty(minimumVersion) && num >= 2) {
                File oldFile = getOldFile(pkgType, minimumVersion);
                if (oldFile.exists()) {
                    deleteFile(oldFile);
                    if (!oldFile.exists()) {
                        LocalCachedConfigMap.remove(pkgType + minimumVersion);
                        SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP, transMapToString(LocalCachedConfigMap));
                    }
                }
            }

        }
    }

    @Override
    public void applyStreamPack4PreView(String url, final String version, final String h5AppId,final Handler mHandler,final String type,final String inputParams) {
        // Preview variant. An installed version is reported as success at once, with no download
        // and no busy mark. Otherwise the pack is downloaded and extracted on a new thread, and
        // the result is sent through sendResultWithHandler. An empty url reports nothing.
        if(! TextUtils.isEmpty(url)){
            final File oldFile = new File(StreamDirectory + "/" + h5AppId + "/" + version);
            if(oldFile.exists()) {
                if (mHandler != null) {
                   sendResultWithHandler(h5AppId, mHandler, type, inputParams, true);
                }
            } else {

            addProcessedPackUpdate(h5AppId + ".vhost.light.com");
            new AsyncTask<Object, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    File zipFile = new File(StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                    if (zipFile.exists()) {
                        deleteFile(zipFile);
                    }
                    final String url = (String) params[0];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;

                    JSONObject jresult = new JSONObject();
                    try {
                        URLWrapper urlWrapper = new URLWrapper(url);
                        HttpURLConnection conn;
                        conn =  urlWrapper
                                .openConnection(null, 5000, null, null,
                                        null, true, null, null, null);

                        is = conn.getInputStream();
                        File destinationDirectoryFile = new File(StreamZipDirectory);
                        if (!destinationDirectoryFile.exists()) {
                            destinationDirectoryFile.mkdirs();
                        }

                        File file = new File(destinationDirectoryFile, h5AppId + "-" + version + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d(TAG,"applyStreamPack: 开始zip下载到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        LogUtils.d(TAG, "applyStreamPack: zip下载成功! " + file.getAbsolutePath());
                        final String filePath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                        // 用个线程解压缩。
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean result = unzipStream(filePath);
                                sendResultWithHandler(h5AppId, mHandler, type, inputParams, result);
                            }
                        }).start();

                    } catch (IOException e) {
                        // A download failure is reported right away, so the handler gets one
                        // result for each call that starts a download.
                        sendResultWithHandler(h5AppId, mHandler, type, inputParams, false);
                        e.printStackTrace();
                    } catch (Exception e) {
                        sendResultWithHandler(h5AppId, mHandler, type, inputParams, false);
                        e.printStackTrace();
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
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d(TAG,"离线包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
                }


            }.execute(url);
            }
        }
    }

    /**
     * Success messages carry appId, type and inputParams so the receiver can continue the preview;
     * failures carry only DOWNLOAD_STREAMPACK_ERROR. A null handler sends nothing.
     */
    private void sendResultWithHandler(final String h5AppId,final Handler mHandler,final String type,final String inputParams,boolean result) {
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            if(result) {
                bundle.putString("appId",h5AppId);
                bundle.putString("type",type);
                bundle.putString("inputParams",inputParams);
                msg.setData(bundle);
                msg.what = DOWNLOAD_STREAMPACK_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                msg.what = DOWNLOAD_STREAMPACK_ERROR;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void checkPkgUpdate(Context context, List<String> list, IPkgUpdateCallback callback) {
        // Reports which stream packs need a download, without downloading them. With no id list it
        // queries all packs and reads an array. With a list it queries those ids and reads an
        // object keyed by id, turning each id missing from the answer into a failure entry. A type
        // 1 pack goes into the success array when stream/<id> has no subfolder named after the
        // served version. Each path calls onPkgSuccess before onPkgFailure.
        JSONObject param = new JSONObject();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();

        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion", AppConfig.getAppVersionNumber());
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");

            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("userId", UserManager.getUid());
            param.put("userName", UserManager.getNickname());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            param.put("deviceId", LightRequestHelper.getDeviceUUID());
            param.put("udid", LightRequestHelper.getDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(list == null || list.size() == 0){
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + param.toString());
            LightRequestHelper.getInstance().request("deploygw", LightRequestHelper.getFuctionApppkg(), param,new LightRequestCallback(){
                        @Override
                        public void onResult(JSONObject param) {
                            JSONArray successList = new JSONArray();
                            JSONArray failList = new JSONArray();
                            try{
                                if (param != null && param.has("data")) {
                                    LogUtils.d("HSLight", "checkPkgUpdate:response param=" + param.toString());

                                    JSONArray data = param.optJSONArray("data");
                                    if (data == null || data.length() == 0) {
                                        //不存在更新
                                        if(callback != null) {
                                            callback.onPkgSuccess(successList);
                                            callback.onPkgFailure(null);
                                        }
                                        return;
                                    }

                                    int size = data.length();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject dataObj = data.getJSONObject(i);
                                        String version = dataObj.optString("version");
                                        String type = dataObj.optString("type");
                                        final String h5AppId = dataObj.optString("h5AppId");

                                        if("1".equals(type)){
                                            File fileTemp = new File(StreamDirectory + File.separator + h5AppId);
                                            // A missing or empty stream/<id> folder means nothing
                                            // is installed, so the pack is listed. Otherwise only
                                            // subfolder names count as installed versions: folders
                                            // 1.0.0 and 1.0.1 with served 1.0.2 list the pack.
                                            if(fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0){
                                                File[] fileList = fileTemp.listFiles(new FileFilter() {
                                                    @Override
                                                    public boolean accept(File pathname) {
                                                        if(pathname.isDirectory()){
                                                            return true;
                                                        }
                                                        return false;
                                                    }
                                                });
                                                ArrayList<String> versionList = new ArrayList<>();
                                                for(File file : fileList){
                                                    versionList.add(file.getName());
                                                }

                                                if(!versionList.contains(version)){
                                                    successList.put(dataObj);
                                                }
                                            }else{
                                                //不存在
                                                successList.put(dataObj);
                                            }
                                        }
                                    }
                                    if(callback != null) {
                                        callback.onPkgSuccess(successList);
                                        callback.onPkgFailure(null);
                                    }
                                } else {
                                    if(callback != null) {
                                        callback.onPkgSuccess(null);
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("errorinfo", "获取服务器离线包信息出错");
                                        failList.put(jsonObject);
                                        callback.onPkgFailure(failList);
                                    }

                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                if(callback != null) {
                                    callback.onPkgSuccess(null);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("errorinfo", "获取服务器离线包信息出错");
                                    }catch (JSONException e1){
                                        e1.printStackTrace();
                                    }
                                    failList.put(jsonObject);
                                    callback.onPkgFailure(failList);
                                }
                            }
                        }
                    });
        }else{
            try {
               JSONArray h5AppIds = new JSONArray();
               for(String h5AppId : list) {
                   h5AppIds.put(h5AppId);
               }
               param.put("h5AppIds",h5AppIds);
            }catch (JSONException e){
                e.printStackTrace();
            }

            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + param.toString());
            LightRequestHelper.getInstance().request("deploygw", LightRequestHelper.getFuctionApppkgList(), param,new LightRequestCallback(){
                @Override
                public void onResult(JSONObject param) {
                    try {
                        JSONArray successList = new JSONArray();
                        JSONArray failList = null;
                        if (param != null && param.has("data")) {
                            LogUtils.d("HSLight", "checkPkgUpdate:response param=" + param.toString());

                            JSONObject data = param.optJSONObject("data");
                            if (data == null) {
                                if(callback != null) {
                                    failList = new JSONArray();

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("errorMsg","获取服务器离线包信息出错");
                                    failList.put(jsonObject);
                                    callback.onPkgSuccess(null);
                                    callback.onPkgFailure(failList);
                                }
                            }else {
                                JSONObject dataObj;
                                for (String widgetID : list) {
                                    if (!data.has(widgetID)) {
                                        // The failure array is created only when the first missing
                                        // id appears, so onPkgFailure receives null when every id
                                        // was answered.
                                        failList = failList == null ? new JSONArray() : failList;
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("pkgID",widgetID);
                                        jsonObject.put("errorinfo",String.format("检查更新失败"));
                                        failList.put(jsonObject);
                                        continue;
                                    }

                                    dataObj = data.optJSONObject(widgetID);
                                    String version = dataObj.optString("version");
                                    String type = dataObj.optString("type");
                                    final String h5AppId = dataObj.optString("h5AppId");

                                    // In this mode an entry also needs a virtualDomain field to be
                                    // considered.
                                    if(dataObj.has("virtualDomain") && "1".equals(type)){
                                        File fileTemp = new File(StreamDirectory + File.separator + h5AppId);
                                        if(fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0){
                                            File[] fileList = fileTemp.listFiles(new FileFilter() {
                                                @Override
                                                public boolean accept(File pathname) {
                                                    if(pathname.isDirectory()){
                                                        return true;
                                                    }
                                                    return false;
                                                }
                                            });
                                            ArrayList<String> versionList = new ArrayList<>();
                                            for(File fileT : fileList){
                                                versionList.add(fileT.getName());
                                            }

                                            if(!versionList.contains(version)){
                                                successList.put(dataObj);
                                            }
                                        }else{
                                            //不存在
                                            successList.put(dataObj);
                                        }
                                    }
                                }
                                if(callback != null) {
                                    callback.onPkgSuccess(successList);
                                    callback.onPkgFailure(failList);
                                }
                            }
                        } else {
                            if(callback != null) {
                                failList = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("errorinfo","获取服务器离线包信息出错");
                                failList.put(jsonObject);
                                callback.onPkgSuccess(null);
                                callback.onPkgFailure(failList);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callback != null) {
                            JSONArray errList = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("errorinfo","获取服务器离线包信息出错");
                            }catch (JSONException e1){
                                e1.printStackTrace();
                            }
                            errList.put(jsonObject);
                            callback.onPkgSuccess(null);
                            callback.onPkgFailure(errList);
                        }
                    }
                }
            });
        }
    }

    private class TaskResult {
        public JSONObject result;
        public IApplyCallback callback;
    }
    public interface IApplyCallback {
        void onFinish(String message);
    }

    @Override
    public void doPkgUpdate(Context context, final List<String> list, final IPkgUpdateCallback callback){
        // Runs checkPkgUpdate, records every pack it reports in the widget map, and downloads
        // through the five-argument applyStreamPack those missing on disk for an allowed network.
        // PkgUpdateHandler later sends one summary to callback. Unlike the full update pass,
        // update_strategy does not hold back a download, and records are stored without recentVer.
        mPkgUpdateCallback = callback;
        JSONArray successList = new JSONArray();
        JSONArray failList = new JSONArray();
        checkPkgUpdate(context, list, new IPkgUpdateCallback(){
            @Override
            public void onPkgSuccess(JSONArray data) {
                try {
                    LogUtils.d("HSLight","doPkgUpdate,onPkgSuccess = " + data);
                    if (null != data) {
                        JSONObject dataObj;
                        List<OfflinePackBean> needUpdateList = new ArrayList<>();
                        if (OfflineUpdateManager.this.newOfflineWidgetSet != null) {
                            OfflineUpdateManager.this.newOfflineWidgetSet.clear();
                        }
                        int size = data.length();
                        for (int i = 0; i < size; i++) {
                            dataObj = data.getJSONObject(i);
                            String url = dataObj.optString("url");
                            String version = dataObj.optString("version");
                            String h5pkg_type = dataObj.optString("h5pkg_type");
                            String network = dataObj.optString("network");
                            String type = dataObj.optString("type");
                            String virtualDomain = dataObj.optString("virtualDomain");
                            String failbackUrl = dataObj.optString("failbackUrl");
                            String h5AppId = dataObj.optString("h5AppId");
                            String updateStrategy = dataObj.optString("update_strategy", "0");
                            if (OfflineUpdateManager.this.newOfflineWidgetSet != null) {
                                OfflineUpdateManager.this.newOfflineWidgetSet.add(virtualDomain);
                            }
                            String[] jsapilist;
                            if (dataObj.has("jsapi_permission")) {
                                JSONArray apiPermissionlist = dataObj.optJSONArray("jsapi_permission");
                                if (apiPermissionlist != null) {
                                    jsapilist = new String[apiPermissionlist.length()];
                                    try {
                                        for (int j = 0; j < apiPermissionlist.length(); j++) {
                                            jsapilist[j] = apiPermissionlist.getString(j);
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    jsapilist = new String[0];
                                }
                            } else {
                                jsapilist = new String[0];
                            }
                            SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                            JSAPIManager.offlineVersionJsApiMap = sharedPrefer.getListMapDataFromSharePreference("light_jsapiPermission_map");
                            JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsapilist));
                            sharedPrefer.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                            OfflinePackBean packBean = new OfflinePackBean();
                            packBean.setVirtualDomain(virtualDomain);
                            packBean.setSync("1".equals(updateStrategy) ? true : false);
                            packBean.setType(type);
                            packBean.setUrl(url);
                            packBean.setVersion(version);
                            packBean.setNetwork(network);
                            packBean.setFailbackUrl(failbackUrl);
                            packBean.setH5AppId(h5AppId);
                            packBean.setH5pkg_Type(h5pkg_type);
                            List<String> jsapiPermission = Arrays.asList(jsapilist);
                            packBean.setJsApiPermission(jsapiPermission);
                            if ("1".equals(type)) {
                                CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                                if (CurrentOfflineWidgetMap == null) {
                                    CurrentOfflineWidgetMap = new HashMap<>();
                                }
                                CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);

                                File oldFile = new File(StreamDirectory + "/" + h5AppId + "/" + version);
                                if (!oldFile.exists() && ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) {
                                    needUpdateList.add(packBean);
                                }

                            }
                        }
                        // Removes records whose domain is not in this batch's data, then pushes
                        // the map to H5OfflinePackManager and saves it.
                        if (CurrentOfflineWidgetMap != null) {
                            Iterator<Map.Entry<String, String>> iter = CurrentOfflineWidgetMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                if (OfflineUpdateManager.this.newOfflineWidgetSet != null && !OfflineUpdateManager.this.newOfflineWidgetSet.contains(entry.getKey())) {
                                    iter.remove();
                                }
                            }

                            H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                            SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                        }
                        // Batch state is reset before any download starts, because the first
                        // finished task's onPostExecute compares against needUpdatePkgCount. init
                        // clears the result arrays of the previous batch.
                        needUpdatePkgCount = needUpdateList.size();
                        UpdatePkgMap.clear();

                        if(needUpdatePkgCount > 0) {
                            updateHandler.init();
                            for (int i = 0; i < needUpdatePkgCount; i++) {
                                OfflinePackBean bean = needUpdateList.get(i);
                                LogUtils.d("HSLight", "离线包:" + bean.getH5AppId() + ",版本:" + bean.getVersion() + "需要下载");
                                applyStreamPack(bean.getUrl(), bean.getVersion(), bean.getH5AppId(), updateHandler, bean);
                            }
                        } else {
                            // With nothing to download the batch ends here, with an empty success
                            // array and a null failure list.
                            if (callback != null) {
                                callback.onPkgSuccess(successList);
                                callback.onPkgFailure(null);
                            }
                        }
                    }else {
                        // A null list from the check is passed on as is; any failure details
                        // arrive through onPkgFailure below.
                        if (callback != null) {
                            callback.onPkgSuccess(data);
                        }
                    }
                } catch (Exception e) {
                    // Any exception reports an empty success array and an empty failure array.
                    if (callback != null) {
                        callback.onPkgSuccess(successList);
                        callback.onPkgFailure(failList);
                    }
                }

            }
            @Override
            public void onPkgFailure(JSONArray jsonArray) {
                // Only a non-empty failure list is forwarded, so the null failure calls that
                // follow each success from the check do not reach the caller.
                LogUtils.d("HSLight", "doPkgUpdate,onPkgFailure = " + jsonArray);
                if(jsonArray != null && jsonArray.length() > 0 && callback != null) {
                    callback.onPkgFailure(jsonArray);
                }
            }
        });
    }

    /**
     * Turns a message whose obj is a JSONObject into a call to mPackUpdateCallback with its domain
     * and result fields; any other message is reported as failure with an empty domain. The
     * manager is held weakly, and messages arriving after it is collected are dropped.
     */
    static class OfflineUpdateHandler extends Handler {

        WeakReference<OfflineUpdateManager> mWeakReference;

        private OfflineUpdateHandler(OfflineUpdateManager manager) {
            mWeakReference = new WeakReference<OfflineUpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineUpdateManager manager = mWeakReference.get();
            if (manager != null) {
                LogUtils.d(OfflineUpdateManager.TAG, "OfflineUpdateHandler handleMessage resp");
                if (msg.obj != null && (msg.obj instanceof JSONObject)) {
                    JSONObject retObj = (JSONObject) msg.obj;
                    if (retObj == null) {
                        if (manager != null) {
                            manager.mPackUpdateCallback.onOfflinePackUpdateResult("", OfflineUpdateManager.MSG_RESULT_FAILED);
                        }
                        LogUtils.e(OfflineUpdateManager.TAG, "OfflineUpdateHandler handleMessage error");
                    } else {
                        String domain = retObj.optString("domain");
                        int result = retObj.optInt("result");

                        manager.mPackUpdateCallback.onOfflinePackUpdateResult(domain, result);
                        LogUtils.i(OfflineUpdateManager.TAG, "OfflineUpdateHandler onOfflinePackUpdateResult domain:" + domain + "result:" + result);
                    }
                } else {
                    LogUtils.e(OfflineUpdateManager.TAG, "OfflineUpdateHandler handleMessage error");
                    manager.mPackUpdateCallback.onOfflinePackUpdateResult("", OfflineUpdateManager.MSG_RESULT_FAILED);
                }
            }
        }
    }

    /**
     * Collects the per-pack results of one doPkgUpdate batch. On SEND_UPDATE_MESSAGE with the
     * batch complete, it calls mPkgUpdateCallback once with the successes, or null when there are
     * none, and then with the failures, or null when there are none. Exceptions during handling
     * are swallowed.
     */
    static class PkgUpdateHandler extends Handler {

        WeakReference<OfflineUpdateManager> mWeakReference;
        private PkgUpdateHandler(OfflineUpdateManager manager) {
            mWeakReference = new WeakReference<OfflineUpdateManager>(manager);
            init();
        }

        JSONArray successUpdatePkgArray = null;
        JSONArray failUpdatePkgArray = null;

        /**
         * Runs in the constructor and before each batch, so results of the last batch are not
         * reported again.
         */
        public void init() {
            successUpdatePkgArray = new JSONArray();
            failUpdatePkgArray = new JSONArray();
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineUpdateManager manager = mWeakReference.get();
            try {
                if (manager != null) {
                    switch (msg.what) {
                        case DOWNLOAD_PKG_SUCCESS:
                            successUpdatePkgArray.put(getJSONObj(msg));
                            break;
                        case DOWNLOAD_PKG_FAIL:
                            JSONObject obj = new JSONObject();
                            // Failures wrap the rebuilt pack JSON under errorMsg.
                            obj.put("errorMsg",getJSONObj(msg));
                            failUpdatePkgArray.put(obj);
                            break;
                        case SEND_UPDATE_MESSAGE:
                            // The sizes are compared again when the message is handled, against
                            // the current batch counters.
                            if (UpdatePkgMap.size() == needUpdatePkgCount) {
                                if(successUpdatePkgArray.length() > 0) {
                                    manager.mPkgUpdateCallback.onPkgSuccess(successUpdatePkgArray);
                                } else {
                                    manager.mPkgUpdateCallback.onPkgSuccess(null);
                                }
                                if(failUpdatePkgArray.length() > 0) {
                                    manager.mPkgUpdateCallback.onPkgFailure(failUpdatePkgArray);
                                } else {
                                    manager.mPkgUpdateCallback.onPkgFailure(null);
                                }
                            }
                    }
                }
            }catch (Exception e){
            }
        }

        /**
         * Rebuilds the server entry shape from the bean carried in the message. update_strategy
         * becomes 1 or 0 from isSync, and the permission list becomes a JSON array. A
         * JSONException returns whatever was filled in so far.
         */
        private JSONObject getJSONObj(Message msg) {
            JSONObject jsonObject = new JSONObject();
            try{
            OfflinePackBean offlinePackBean = (OfflinePackBean)msg.getData().getSerializable("data");
            jsonObject.put("update_strategy", offlinePackBean.isSync()?"1":"0");
            jsonObject.put("h5pkg_type", offlinePackBean.getH5pkg_Type());
            jsonObject.put("failbackUrl", offlinePackBean.getFailbackUrl());
            jsonObject.put("type", offlinePackBean.getType());
            jsonObject.put("virtualDomain", offlinePackBean.getVirtualDomain());
            jsonObject.put("version", offlinePackBean.getVersion());
            jsonObject.put("url", offlinePackBean.getUrl());
            jsonObject.put("h5AppId", offlinePackBean.getH5AppId());
            final String[] arr = offlinePackBean.getJsApiPermission().toArray(new String[offlinePackBean.getJsApiPermission().size()]);
            JSONArray jsonArray = new JSONArray();
            for(String str : arr){
                jsonArray.put(str);
            }
            jsonObject.put("jsapi_permission",jsonArray);
            }catch (JSONException e){

            }
            return jsonObject;
        }
    }
}
