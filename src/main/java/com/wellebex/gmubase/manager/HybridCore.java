/*
 * Keeps the single framework object tied to one Application. Building it sets up a template
 * parser, a page manager, a config store and two optional modules loaded by reflection, and
 * registers an activity lifecycle listener. That listener counts started activities to fire
 * foreground and background callbacks, and keeps the last resumed activity in a weak reference.
 * Page calls go through getPageManager, which returns a per-key XUIPageManager while enterXUIMode
 * has set a mini-app key and the default PageManager otherwise. Config calls delegate to
 * HybridConfig, using the App_lightgmu scope unless told otherwise. getInstance returns null until
 * initHybridFramework has run.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.Interface.IAppPreviewLogManager;
import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.utils.DataCache;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HybridCore {
    private static final String TAG = "HybridCore";
    /**
     * Set both by the constructor and by initHybridFramework, and shared by every caller through
     * getInstance.
     */
    private static HybridCore instance = null;
    private Context mContext = null;
    private HybridConfig mConfig;
    /**
     * Matches a leading run of word characters followed by "://", in any letter case;
     * getAbsolutePath uses it to tell full URLs from relative paths.
     */
    public static final Pattern SCHEMA_PATTERN = Pattern.compile("^\\w+://", Pattern.CASE_INSENSITIVE);
    private TemplateParser templateParser;
    /**
     * Static and in memory only, so these JS values last only as long as the process and are not
     * written to the config store.
     */
    private static Map<String, String> mMemoryConfig = new HashMap<String, String>();
    private PageManager mPageManager;
    private HashMap<String, XUIPageManager> mXUIPageManagers;//小程序页面管理
    private ArrayList<IAppStateCallback> mAppStateCallbacks = null;//app 前后台状态接口列表
    /**
     * Weak, so tracking an activity here does not keep it alive once the system drops it.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;
    /**
     * Filled by reflection in initStorageModule; it stays null when that module's class or its
     * getInstance method is absent, and dataMigrate does nothing while it is null.
     */
    private static ILightStorageManager lightStorageManager = null;
    private static IAppPreviewLogManager mAppPreviewLogManager = null;
    /**
     * A non-empty value means mini-app mode and picks which XUIPageManager getPageManager returns;
     * null or empty means normal mode.
     */
    private String mMiniAppKey = null ;
    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg) {
            super(msg, null);
        }
    }

    /**
     * The Application cast below means context must be an Application; initHybridFramework always
     * passes one. The callback list is created before the lifecycle listener is registered because
     * that listener iterates it.
     */
    protected HybridCore(Context context) {
        instance = this;
        mContext = context.getApplicationContext();
        templateParser = new TemplateParser(mContext);
        mPageManager = new PageManager();
        initStorageModule(context);
        initAppPreviewLogManager();
        mConfig = new HybridConfig(mContext);
        mAppStateCallbacks = new ArrayList<IAppStateCallback>();
        ((Application)context).registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
    }
    /***
     * 使用 context 所属的 application 初始化框架
     * @param context Application 或 Activity
     */
    public static void initHybridFramework(Context context) {
        // Accepts an Application or an Activity, which is reduced to its Application; anything
        // else throws IllegalArgumentException.
        if (context == null) {
            LogUtils.e("HSLight","HybridCore's context shouldn't be null!");
            throw new IllegalArgumentException("HybridCore's context shouldn't be null!");
        }
        Application application;
        if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Activity) {
            application = ((Activity)context).getApplication();
        } else {
            LogUtils.e("HSLight","HybridCore's context need be Application or Activity!");
            throw new IllegalArgumentException("HybridCore's context need be Application or Activity!");
        }
        // Calling again with the same Application does nothing. Calling with a different one
        // throws InstantiationException, so one process holds at most one framework object.
        if (instance != null) {
            if (instance.getContext() != application) {
                LogUtils.e("HSLight","Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
                throw new InstantiationException("Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
            }
        } else {
            // The constructor itself assigns instance. When the Application is a
            // SingletonManagerApplication, the new object is also handed to its addSingleton.
            instance = new HybridCore(application);
            if (instance == null) {
                LogUtils.e("HSLight","初始化失败,Error: HybridCore can't be instanced, perhaps system resource is not enough!");
                throw new NullPointerException("Error: HybridCore can't be instanced, perhaps system resource is not enough!");
            } else if(application instanceof SingletonManagerApplication){
                ((SingletonManagerApplication) application).addSingleton(instance);
            }
            LogUtils.d("HSLight","初始化成功");
        }
    }
    /**
     * 通过反射初始化LightStorageManager<br>
     *
     * @param context 初始化Context
     */
    private static void initStorageModule(Context context) {
        // Looks the storage class up by name and calls its static getInstance(Context). It is kept
        // only if the result implements ILightStorageManager. The four reflection exceptions are
        // caught silently, which leaves the field null.
        try {
            Class<?> lightStorageManagerClass = Class.forName("com.wellebex.storage.LightStorageManager");
            if(lightStorageManagerClass != null){
                Method method = lightStorageManagerClass.getMethod("getInstance", Context.class);
                Object lightStorageManagerInstance = method.invoke(null, context);
                if(lightStorageManagerInstance instanceof ILightStorageManager){
                    lightStorageManager = (ILightStorageManager) lightStorageManagerInstance;
                }else{
                    lightStorageManager = null;
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * 用于存储状态模块的通用接口调用
     * @return
     */
    public static ILightStorageManager getLightStorageManager(){
        return lightStorageManager;
    }
    /**
     * 通过反射初始化AppPreviewLogManager<br>
     */
    private static void initAppPreviewLogManager() {
        // Works the same way as initStorageModule, but calls a getInstance that takes no arguments
        // and keeps the result only if it is an IAppPreviewLogManager.
        try {
            Class<?> lightStorageManagerClass = Class.forName("com.wellebex.lightview.apppreview.AppPreviewLogManager");
            if(lightStorageManagerClass != null){
                Method method = lightStorageManagerClass.getMethod("getInstance");
                Object appPreviewLogManager = method.invoke(null);
                if(appPreviewLogManager instanceof IAppPreviewLogManager){
                    mAppPreviewLogManager = (IAppPreviewLogManager) appPreviewLogManager;
                }else{
                    mAppPreviewLogManager = null;
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * 用于App打开日志模块的通用接口调用
     * @return
     */
    public static IAppPreviewLogManager getAppPreviewLogManager(){
        return mAppPreviewLogManager;
    }
    /**
     * The flag goes to whatever getPageManager returns at this moment. Right after a fresh init no
     * mini-app key is set, so that is the default PageManager.
     */
    public static void initHybridFramework(Context context, boolean hasCustomPageManager) {
        initHybridFramework(context);
        HybridCore.getInstance().getPageManager().setHasCustomPageManager(hasCustomPageManager);
    }

    /**
     * App前后台状态回调接口
     */
    public static interface IAppStateCallback
    {
        /**
         * 切换到前台
         */
        public void onActivated();

        /**
         * 切换到后台
         */
        public void onDeactivated();
    }

    /**
     * 获取当前最新页面前台获得焦点的activity 用于部分需要对特定activity进行操作的情况
     * @return 当前最新页面
     */
    public Activity getCurrentActivity() {
        // Returns null if no activity has resumed yet or if the last resumed one has been
        // garbage-collected.
        Activity curActivity = null;
        if (sCurrentActivityWeakRef != null) {
            curActivity = sCurrentActivityWeakRef.get();
        }
        return curActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks(){

        // Counts activities that are started and not yet stopped. Going from 0 to 1 fires
        // onActivated and going from 1 to 0 fires onDeactivated. For example, A starts (0→1,
        // fires), B starts (1→2), A stops (2→1, silent), B stops (1→0, fires).
        private int mActiveActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (mActiveActivityCount == 0) {
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                for (int i = 0; i < mAppStateCallbacks.size(); ++i) {
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    // Null entries in the list are skipped instead of being called.
                    if (callback != null) {
                        callback.onActivated();
                    }
                }
            }
            mActiveActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Tracks the last resumed activity, so getCurrentActivity follows whatever is in
            // front.
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActiveActivityCount--;
            if (mActiveActivityCount == 0) {
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                for (int i = 0; i < mAppStateCallbacks.size(); ++i) {
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if (callback != null) {
                        callback.onDeactivated();
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Only logs when nothing is set up and still returns null, so callers that chain calls on the
     * result need initHybridFramework to have run first.
     */
    public static HybridCore getInstance() {
        if (instance == null) {
            LogUtils.d(TAG, "Error: HybridCore is null, perhaps it be released because GC!");
        }
        return instance;
    }

    /**
     * HybridCore的初始化context
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    public HybridConfig getConfig() {
        return mConfig;
    }

    public TemplateParser getTemplateParser() {
        // Rebuilds the parser lazily if the reference has been cleared.
        if (templateParser == null) {
            LogUtils.d(TAG, "Error: templateParser is null, perhaps it be released because GC!");
            templateParser = new TemplateParser(mContext);
        }
        return templateParser;
    }

    public PageManager getPageManager() {
        PageManager tmp ;
        // In mini-app mode the map is created on demand, and each key gets one XUIPageManager on
        // first use, which is reused after that. For example, enterXUIMode("a") followed by two
        // calls returns the same object twice; after exitXUIMode the default manager comes back.
        if (isMiniAppMode()) {
            if (mXUIPageManagers == null) {
                mXUIPageManagers = new HashMap<String,XUIPageManager>();
            }
            if (!mXUIPageManagers.containsKey(mMiniAppKey)) {
                XUIPageManager tmpxuipagemanager = new XUIPageManager(mMiniAppKey);
                mXUIPageManagers.put(mMiniAppKey,tmpxuipagemanager);
            }
            tmp = (PageManager)mXUIPageManagers.get(mMiniAppKey);
        } else {//正常模式的
            if (mPageManager == null) {
                mPageManager = new PageManager();
            }
           tmp =mPageManager;
        }
       return tmp;
    }

    /**
     * @return miniAppPageManager 小程序页面栈
     */
    public HashMap<String, XUIPageManager> getMiniAppPageManagers(){
        return mXUIPageManagers;
    }

    /**
     * 是否为小程序模式
     * @return
     */
    public boolean isMiniAppMode() {
        // Null and "" both count as normal mode.
        return TextUtils.isEmpty(mMiniAppKey)?false:true;
    }

    /**
     * 进入小程序模式
     * @param xuikey
     */
    public void enterXUIMode(String xuikey) {
        // Only sets the key; the manager for that key is made later by getPageManager. Switching
        // to another key keeps the managers of earlier keys in the map.
        if (mXUIPageManagers == null) {
            mXUIPageManagers = new HashMap<String, XUIPageManager>();
        }
        mMiniAppKey = xuikey;
    }

    /**
     * 退出小程序模式
     */
    public void exitXUIMode() {
        mMiniAppKey = null;
    }


    public String getCurretnXUIKey() {
        return mMiniAppKey;
    }

    /**
     * App前后台状态回调接口注册
     *
     * @param callback
     */
    public void registerAppStateCallbacks(IAppStateCallback callback)
    {
        // Does not check for duplicates, so a callback registered twice is notified twice on each
        // change.
        mAppStateCallbacks.add(callback);
    }

    /**
     * 页面管理-自定义页面跳转动画
     *
     * @param activity
     * @param args
     */
    public void setCustomAnimations(Activity activity, Bundle args)
    {
        if (activity != null){
            // Starts from the configured animations and replaces each one only when args holds an
            // int under "hl_key_anim_in" or "hl_key_anim_out". openPage calls this right after
            // starting the activity, which is when overridePendingTransition takes effect.
            int default_anim_in = getConfig().getAnimIn();

            int default_anim_out = getConfig().getAnimOut();

            if (args != null && args.containsKey("hl_key_anim_in"))
                default_anim_in = args.getInt("hl_key_anim_in", default_anim_in);

            if (args != null && args.containsKey("hl_key_anim_out"))
                default_anim_out = args.getInt("hl_key_anim_out", default_anim_out);

            activity.overridePendingTransition(default_anim_in, default_anim_out);

        }
    }

    public void back() {
        PageManager pagemanager = getPageManager();
        if (pagemanager != null) {
            pagemanager.back();
        }
    }

    public void back(String backidentifier) {
        PageManager pagemanager = getPageManager();
        if (pagemanager != null) {
            pagemanager.back(backidentifier);
        }
    }

    public String getAbsolutePath(String path){
        if (path != null) {

            // Removes every leading slash, then prefixes the doc base unless the path already
            // starts with a scheme. For example, "//page/a.html" becomes docBase + "page/a.html".
            // A null path comes back as null.
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Matcher matcher = SCHEMA_PATTERN.matcher(path);
            if (!matcher.find()) {
                path = getConfig().getDocBase() + path;
            }
        }
        return path;
    }

    public void setEncryptKey1(String key1)
    {
        // Writes a static field on Encrypt3Des, so it changes every later encrypt and decrypt in
        // the process.
        Encrypt3Des.sEncryptKey1 = key1;
    }

    public void setEncryptKey2(String key2)
    {
        Encrypt3Des.sEncryptKey2 = key2;
    }

    /**
     * Returns "" when the key is not in the config. Otherwise it decrypts the string stored in
     * App_lightgmu scope, passing scope on to Encrypt3Des. Decryption errors reach the caller.
     */
    public String getEncryptValue(String encryptedKey,String scope) throws Exception
    {
        if(!HybridCore.getInstance().getConfig().containKey(encryptedKey)){
            return "";
        }
        return Encrypt3Des.decrypt(mConfig.getStringConfig(encryptedKey, Scope_type.App_lightgmu,null), scope);
    }

    /**
     * Encrypts the value, stores the ciphertext under key in App_lightgmu scope and returns it.
     * Read it back with getEncryptValue using the same key and scope argument.
     */
    public String saveEncryptValue(String key, String value,String scope) throws Exception
    {
        String encryptedValue = Encrypt3Des.encrypt(value,scope);
        mConfig.setStringConfig(key, encryptedValue, Scope_type.App_lightgmu,null);
        return encryptedValue;
    }

    /**
     * This method and the four below only forward to static DataCache methods. That cache is
     * separate from the HybridConfig store used by readConfig and writeConfig.
     */
    public Object readAppDataForKey(String key)
    {
        return DataCache.readAppDataForKey(key);
    }

    public void writeAppDataForKey(String key, Object value)
    {
        DataCache.writeAppDataForKey(key, value);
    }


    public Object readDataSet(String set, String key)
    {
        return DataCache.readDataSetWithSet(set, key);
    }

    public void writeDataSet(String set, String key, Object value)
    {
        DataCache.writeDataSet(set,key, value);
    }

    public void removeDataSet(String set)
    {
        DataCache.removeDataSet(set);
    }


    /**
     * The overloads without a scope use App_lightgmu with a null bundle_url, so these short forms
     * all address the same store.
     */
    public String readConfig(String key) {
        return readConfig(key,Scope_type.App_lightgmu,null);
    }

    public String readConfig(String key, Scope_type scope_type,String bundle_url) {
        return mConfig.getStringConfig(key, scope_type,bundle_url);

    }

    public Object readObject(String key, Scope_type scope_type,String bundle_url){
        return mConfig.getObjectConfig(key, scope_type, bundle_url);
    }

    public void writeConfig(String key, String value) {
        writeConfig(key, value,Scope_type.App_lightgmu,null);
    }

    public void writeConfig(String key, String value, Scope_type scope_type, String bundle_url) {
        mConfig.setStringConfig(key, value, scope_type,bundle_url);

    }

    public void writeObject(String key, Object object ,Scope_type scope_type, String bundle_url){
        mConfig.setObjectConfig(key, object, scope_type, bundle_url);
    }

    public void deleteConfig(String key) {
        deleteConfig(key, Scope_type.App_lightgmu,null);
    }

    public void deleteConfig(String key, Scope_type scope_type, String bundle_url) {
        mConfig.deleteConfig(key, scope_type,bundle_url);
    }



    /**
     * JS 内存缓存数据读取
     *
     * @param key
     * @return
     */
    public String readMemoryConfig(String key)
    {
        return mMemoryConfig.get(key);
    }


    /**
     * JS 内存缓存数据写入
     *
     * @param key
     * @param value
     */
    public void writeMemoryConfig(String key, String value)
    {
        mMemoryConfig.put(key, value);
    }


    /**
     * JS 内存缓存数据删除
     *
     * @param key
     */
    public void deleteMemoryConfig(String key)
    {
        mMemoryConfig.remove(key);
    }

    public void switchToTab(int tabindex) {
        PageManager pagemanager = HybridCore.getInstance().getPageManager();
        Activity activity = (Activity) pagemanager.getCurrentPage();
    }

    public void clearAllPages()
    {
        // Clears the manager of the current mode only: the active mini-app's manager in mini-app
        // mode, the default one otherwise.
        PageManager pagemanager = HybridCore.getInstance().getPageManager();
        if (pagemanager != null) {
            pagemanager.clearAllPages();
        }
    }

    public void openPage(String template, JSONObject argument)
    {
        openPage(template,argument,null);
    }

    public void openPage(String template, JSONObject argument,Bundle bundle)
    {

        // The current activity comes from the page manager of the current mode, not from the
        // lifecycle-tracked getCurrentActivity.
        FragmentActivity activity = getPageManager().getCurrentActivity();

        if (activity == null)
        {
            Log.e(TAG, "Current activity is null!");
        }
        else
        {
            TemplateItem item = getTemplateParser().getTemplate(template);

            Intent intent = new Intent();
            // A bundle given by the caller is filled in place and reused as the intent extras.
            if (bundle == null) {
                bundle = new Bundle();
            }
            try
            {
                // A name that template.xml doesn't define has no item. When the item's class is
                // missing, Class.forName throws, and the catch below handles that case.
                if (item == null)
                {
                    Log.i(TAG,"undefined template '"+template+"'");
                    return;
                }
                Class<?> clazz = Class.forName(item.getClassname());
                // A Fragment template is started through the "fragment_wrapper" activity, which
                // gets the fragment's class name under "bundle_key_fragment_class".
                if (Fragment.class.isAssignableFrom(clazz))
                {
                    TemplateItem wrapper = getTemplateParser().getTemplate("fragment_wrapper");
                    if (wrapper == null){
                        Log.e(TAG,"fragment_wrapper activity is not defined in template.xml!");
                        Log.e(TAG, String.format("can't open template %s class is %s!", template, item.getClassname()));
                        return;
                    }
                    // Fragment 页面通过 fragment_wrapper 对应的 Activity 承载
                    Class<?> wrapperclazz = Class.forName(wrapper.getClassname());
                    bundle.putString("bundle_key_fragment_class", item.getClassname());
                    intent.setClass(activity, wrapperclazz);
                    bundle.putAll(wrapper.getBundle());
                }
                else
                {
                    intent.setClass(activity, clazz);
                }
                // Merged after the wrapper's bundle, so the template's own values win over wrapper
                // and caller values with the same keys.
                bundle.putAll(item.getBundle());
            } catch (ClassNotFoundException e) {
                // A template class that cannot be found is logged and no page opens.
                LogUtils.d(TAG,"ClassNotFoundException: %s", template + "::" +item.getClassname());
                return;
            }
            // Set after all the merges, so a template bundle can never override the template name.
            bundle.putString("hl_key_template_name", template);
            if (argument != null)
            {
                // The argument is stored as its JSON text. A String is Serializable, so
                // putSerializable accepts it.
                bundle.putSerializable("hl_key_argument", argument.toString());
            }
            intent.putExtras(bundle);
            // When the bundle holds "hl_key_request_code", the page starts for a result with that
            // code (0 if it is not an int); otherwise it starts as a plain activity.
            if(bundle.containsKey("hl_key_request_code") && activity != null){
                activity.startActivityForResult(intent, bundle.getInt("hl_key_request_code",0));
            }else{
                activity.startActivity(intent);
            }
            setCustomAnimations(activity,bundle);
        }
    }

    /**
     * Runs only when the storage module was found by reflection. Each migration is guarded by its
     * own hasMigrated check, so calling this again skips the steps that are already done.
     */
    public void dataMigrate(){
        if(lightStorageManager != null){
            if(mConfig != null && !mConfig.hasMigrated()){
                mConfig.doMigrate();
            }
            SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(getContext());

            if (!mSharedPreferencesManager.hasMigrated()){
                mSharedPreferencesManager.doMigrate();
            }
            wxStorageMigrate(getContext());
        }
    }

    /**
     * Loads DefaultWXStorage by name and migrates it only if its getInstance result implements
     * DataMigrateInterface. Reflection failures are swallowed, so a missing class means no
     * migration.
     */
    private void wxStorageMigrate(Context context) {
        try {
            Class<?> wxStorageManagerClass = Class.forName("com.taobao.weex.appfram.storage.DefaultWXStorage");
            if(wxStorageManagerClass != null){
                Method method = wxStorageManagerClass.getMethod("getInstance", Context.class);
                Object defaultWxStorage = method.invoke(null, context);
                if(defaultWxStorage instanceof ILightStorageManager.DataMigrateInterface){
                    ((ILightStorageManager.DataMigrateInterface)defaultWxStorage).doMigrate();
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

}
