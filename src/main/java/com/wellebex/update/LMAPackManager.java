/*
 * Tracks locally installed mini-program packages. A JSON map from key to info object is stored in
 * SharedPreferences under one key and mirrored in a static JSONObject, and the package files sit
 * under a root directory as root/mpKey/version/. The constructor, reached through getInstance,
 * loads the map once, while saveLMAPackageInfo and deleteLMAPackageInfo reload it, change one
 * entry and write it back. getLMAPackageInfo answers from the map when the key is present;
 * otherwise it reads manifest.json from the directory that getMatchedUrlFromLocalFiles resolves,
 * which prefers the recorded version and falls back to the highest version folder on disk.
 */
package com.wellebex.update;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：小程序包管理器
 */
public class LMAPackManager {
	/**
	 * 日志标签
	 */
	private static final String tag = LMAPackManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance; the package map itself is static, so it is shared no matter
	 * which instance touches it.
	 */
	private static LMAPackManager mInstance = null;

	/**
	 * 本地版本信息存储键
	 */
	private static final String LMA_PACKAGE_MAP = "json_lma_packages";

	/**
	 * 本地安装包地址
	 */
	private static String LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
	/**
	 * 当前使用的的所有lma小程序包信息
	 */
	private static JSONObject CurrentLMAPackageInfos = new JSONObject();

	/**
	 * Replaces the static map with what is stored; transStringToJson already yields an empty
	 * object when the text does not parse, and the null check guards further.
	 */
	private LMAPackManager() {
		String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(LMA_PACKAGE_MAP);
        CurrentLMAPackageInfos = transStringToJson(strMap);
		if(CurrentLMAPackageInfos==null){
			CurrentLMAPackageInfos = new JSONObject();
		}
	}

	public static LMAPackManager getInstance() {
		if (mInstance == null) {
			mInstance = new LMAPackManager();
		}
		return mInstance;
	}

	/**
	 * 设置小程序包存放根目录, 为空则使用默认目录
	 */
	public void reSetPackageDirectory(String path) {
		// Affects only later lookups; paths already returned keep the old root.
		if(!TextUtils.isEmpty(path))
			LMA_PACKAGES_DIR = path;
		else
			LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
	}

	/**
	 * 加载manifest文件
	 */
	public JSONObject loadManifest(String path) {
		// Returns null when the file cannot be opened or its first JSON value is not an object;
		// errors are logged, never thrown.
		JSONObject jsonObject = null;

		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			fis = new FileInputStream(path);
			bis = new BufferedInputStream(fis);

			// Only the first top-level JSON value is read; anything after it in the file is
			// ignored.
			JsonStreamParser jsonStreamParser = new JsonStreamParser( new InputStreamReader( fis ) );
			JsonElement jsonElement = jsonStreamParser.next();
			jsonObject = new JSONObject(jsonElement.toString());

		} catch (Exception ex) {
			LogUtils.w(tag, "loadManifest " + path + " failed!");
		} finally {
			// The buffered stream wraps fis, so closing it also closes fis and the second close is
			// harmless.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception ex) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
			}
		}
		return jsonObject;
	}

	/**
	 * 获取本地小程序信息
	 */
	public JSONObject getLMAPackageInfo(String mpKey){
		// Stays null when the key is unknown and no usable manifest is found.
		JSONObject lmaPackageInfo = null;
		// A map entry is returned as stored, without checking that its directory still exists.
		if(checkLMAContain(mpKey)){
			lmaPackageInfo = CurrentLMAPackageInfos.optJSONObject(mpKey);
		}
		else{
			// 加载本地的本地小程序包版本信息
			String rootPath = getMatchedUrlFromLocalFiles(mpKey);
			// The key is not in the map here, so the lookup goes straight to the highest-version
			// scan; the returned path ends with a separator, so the file name can be appended
			// directly.
			File manifestFile = new File(rootPath + "manifest.json");

			// 配置文件存在并且加载成功,使用本地缓存资源（如缓存中存在多个版本，挑选版本号最大的使用）
			if (manifestFile.exists()) {
				JSONObject jsonManifest = loadManifest(manifestFile.getAbsolutePath());
				// manifest中存在mpInfo时进行数据填充
				if (jsonManifest != null && jsonManifest.has("mpInfo")) {
					JSONObject mpKeyInfo = jsonManifest.optJSONObject("mpInfo");
					// 尽量填充完整, 其中mpKey和version必须要有
					if(mpKeyInfo != null && JOSNUtil.toString(mpKeyInfo, "mpKey") != null && JOSNUtil.toString(mpKeyInfo, "version") != null){
						lmaPackageInfo = new JSONObject();
						try {
							lmaPackageInfo.put("mpKey", JOSNUtil.optString(mpKeyInfo, "mpKey"));
							lmaPackageInfo.put("version", JOSNUtil.optString(mpKeyInfo, "version"));
							lmaPackageInfo.put("showName", JOSNUtil.optString(mpKeyInfo, "showName"));
							lmaPackageInfo.put("icon", JOSNUtil.optString(mpKeyInfo, "icon"));
							lmaPackageInfo.put("introduction", JOSNUtil.optString(mpKeyInfo, "introduction"));
						}catch (JSONException e){
								LogUtils.i(tag, "getLMAPackageInfo: make jsonObject fail");
						}
					}
				}
			}
		}
		LogUtils.i(tag, "本地小程序信息 mpKey=" + mpKey + "信息:" + (lmaPackageInfo==null ? "null" : lmaPackageInfo.toString()));
		return lmaPackageInfo;
	}

	/**
	 * 存储lma小程序信息
	 */
	public static void saveLMAPackageInfo(String key, JSONObject lmApackageInfo){
		// Reloading first means the edit is applied to the stored map, and afterwards the static
		// map equals what was written.
		String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(LMA_PACKAGE_MAP);
		CurrentLMAPackageInfos = transStringToJson(strMap);
		if(CurrentLMAPackageInfos==null){
			CurrentLMAPackageInfos = new JSONObject();
		}

		try{
			// With org.json, putting a null value removes the key instead of storing null.
			CurrentLMAPackageInfos.put(key, lmApackageInfo);
			String result = CurrentLMAPackageInfos.toString();
			//存储在SharedPreferences中
			SharedPreferencesManager.setPreferenceValue(LMA_PACKAGE_MAP, result);

			LogUtils.i(tag, "保存小程序信息 mpKey=" +key + "信息:" + result);
		}
		catch (Exception e){
			LogUtils.e(tag, "保存小程序信息失败 mpKey=" + key + "信息:" + (lmApackageInfo==null ? "" : lmApackageInfo.toString()));
		}
	}

	/**
	 * 删除lma小程序信息
	 */
	public static void deleteLMAPackageInfo(String key){
    // Same reload, edit and store sequence as saving; removing an absent key still rewrites the
    // stored map.
    String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(LMA_PACKAGE_MAP);
		CurrentLMAPackageInfos = transStringToJson(strMap);
		if(CurrentLMAPackageInfos==null){
			CurrentLMAPackageInfos = new JSONObject();
		}

		try{
			CurrentLMAPackageInfos.remove(key);
			String result = CurrentLMAPackageInfos.toString();
			//存储在SharedPreferences中
			SharedPreferencesManager.setPreferenceValue(LMA_PACKAGE_MAP, result);
			LogUtils.i(tag, "删除小程序信息 mpKey=" +key + "信息:" + result);
		}
		catch (Exception e){
			LogUtils.e(tag, "删除小程序信息失败 mpKey=" + key);
		}
	}
	/**
	 * 判断是否包含制定的key
	 */
	public static boolean checkLMAContain(String mpKey){
		// Consults only the in-memory map, as of the last load, save or delete.
		if(!TextUtils.isEmpty(mpKey) && CurrentLMAPackageInfos != null && CurrentLMAPackageInfos.has(mpKey)){
			return true;
		}
		return false;
	}

	/**
	 * 获取本地小程序包路径
	 */
	public String getMatchedUrlFromLocalFiles(String mpKey) {
		// Stays "" for an empty key, a recorded entry missing mpKey or version, no matching folder
		// on disk, or any exception.
		String resultPath = "";
		try {
			if (!TextUtils.isEmpty(mpKey)) {
				// 查看json中是否已保存此包版本信息
				if (CurrentLMAPackageInfos != null && CurrentLMAPackageInfos.has(mpKey)) {
					JSONObject jsonMpInfo = CurrentLMAPackageInfos.optJSONObject(mpKey);
					String widgetName = "";
					String version = "";
					if(jsonMpInfo != null) {
						// The directory name comes from the entry's own mpKey field, not from the
						// lookup key.
						widgetName = jsonMpInfo.optString("mpKey", "");
						version = jsonMpInfo.optString("version", "");
					}
					if (!TextUtils.isEmpty(widgetName) && !TextUtils.isEmpty(version)) {
						// 缓存中找到小程序包信息，根据包名（目录名）进行匹配
						File file = new File(LMA_PACKAGES_DIR + File.separator + widgetName + File.separator + version + File.separator);
						if (file.exists()) {
							resultPath = LMA_PACKAGES_DIR + File.separator + widgetName + File.separator + version + File.separator;
							LogUtils.i(tag, "此mpKey=" + mpKey + "version=" + version +
									" 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir=" + resultPath);
						} else {
							// 本地小程序包信息(缓存文件)不存在，则从本地大目录中寻找最新版本小程序包使用
							LogUtils.i(tag, "此mpKey=" + mpKey + "version=" + version + " 对应的信息存在但缓存文件不存在!" +
									"\n  标记:Local, dir=" + LMA_PACKAGES_DIR + File.separator + widgetName + File.separator + version + File.separator + ".\n 尝试获取本地最新版本");
							// 缓存中记录有该版本小程序包信息，但缓存文件已被删除，故删除对应json描述
							deleteLMAPackageInfo(mpKey);
							// The stale entry has just been dropped from both the map and
							// preferences, so later calls for this key skip the recorded branch.
							resultPath = getMaxVersionPath(mpKey);
						}
					}
				} else {
					// 在json缓存描述中获取不到资源，需要使用本地资源
					resultPath = getMaxVersionPath(mpKey);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultPath;
	}

	/**
	 * 获取相应mpKey本地小程序包路径（版本高）
	 */
	private String getMaxVersionPath(String mpKey) {
		// Scans root/mpKey for subdirectories and picks the one whose name compares highest as a
		// version.
		String resultPath = "";
		File fileTemp = new File(LMA_PACKAGES_DIR + "/" + mpKey);
		if (fileTemp != null && fileTemp.exists() && fileTemp.isDirectory()) {
			if (fileTemp.listFiles() != null && fileTemp.listFiles().length > 0) {
				// 遍历找到该路径下所有小程序包目录
				File[] fileList = fileTemp.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
				// 遍历找到版本最高的小程序包(如果找不到，使用第一个)
				String version = fileList[0].getName();
				for (File fileT : fileList) {
					// A folder replaces the candidate only when compareVersion returns 1 against
					// it, so on equal versions the folder listed first is kept.
					if (BaseTool.compareVersion(fileT.getName(), version) == 1) {
						version = fileT.getName();
					}
				}
				// 获得路径
				File file = new File(LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + version);
				if (file.exists()) {
					// Ends with a separator, matching the form used by
					// getMatchedUrlFromLocalFiles.
					resultPath = LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + version + File.separator;
					LogUtils.i(tag, "此mpKey=" + mpKey + "本地最新版本version=" + version +
							" 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir=" + resultPath);
					return resultPath;
				}
			}
		}
		// Reached when the key folder is missing or empty, or the chosen version folder is gone;
		// the caller then gets "".
		LogUtils.e(tag, "获取小程序本地路径: 此mpKey=" + mpKey + "不存在相关小程序包! ");
		return resultPath;
	}

	/**
	 * string类型的jsonobject转化为JSONObject
	 */
	public static JSONObject transStringToJson(String string) {
		// When parsing fails, this empty object is returned, so callers get an empty map rather
		// than null for unreadable text.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException e) {
			LogUtils.e(tag, "transStringToJson failed, origin string:" + string);
		}
		return jsonObject;
	}
}
