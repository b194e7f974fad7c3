/*
 * Bridges push-related JavaScript calls to the native push manager and reports each outcome
 * through one shared static callback. Each public method reads its arguments from a JSONObject,
 * validates them, hands the work to AbstractPushManager, and then sends either a result object or
 * a failure code and message through mPluginCallback, often from an asynchronous listener.
 * setPluginCallback must run before each call, because replies read the static field when they are
 * sent, not when the call began. addEventListener installs one receiver that is reused across
 * calls, and bundleToJSON shapes incoming push bundles differently depending on
 * AbstractPushManager.getType().
 */
package com.wellebex.JSAPI;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.plugin.WellebexJSBridgeCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: every field is static, so all instances share the reply callback
 * and the push receiver.
 */
public class PushJSAPI {

    /**
     * Name of the hidden AppOpsManager method, looked up by reflection in isNotificationEnabled.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Name of the hidden static int field whose value is the op code passed to checkOpNoThrow.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    /**
     * Reply target for the call in progress; it is overwritten by setPluginCallback, and
     * asynchronous listeners read it only when their result arrives.
     */
    private static IPluginCallback mPluginCallback = null;

    /**
     * Created on the first addEventListener and reused afterwards, so repeated registrations hand
     * the manager the same receiver object.
     */
    private static HLPushReceiveCallBack mPushCallBack = null;
    /**
     * Snapshot of mPluginCallback taken by addEventListener; it receives notification and open
     * events.
     */
    private static IPluginCallback mEventCallback = null;
    /**
     * Must be called before each API method, since every reply path reads mPluginCallback and
     * stays silent when it is null.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * params is ignored; the reply is {"authorizationStatus":1} when notifications are allowed and
     * {"authorizationStatus":0} otherwise.
     */
    public void getNotificationStatus(JSONObject params) {
        try {
            final JSONObject resultObject = new JSONObject();
            if (isNotificationEnabled(HybridCore.getInstance().getContext())) {//true : 允许推送   false:不允许推送
                resultObject.put("authorizationStatus", 1);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                }
            } else {
                resultObject.put("authorizationStatus", 0);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                // Code 10004 with an internal-error prefix is the failure shape used for
                // unexpected exceptions throughout this class.
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * Checks whether the app may post notifications, using the hidden AppOps check via reflection.
     *
     * @param context Context used to get system services and package name
     * @return true if notifications are allowed
     */
    @TargetApi(19)
    public static boolean isNotificationEnabled(Context context) {
        // Starts false, so a blocked importance on API 26+ or any failure in the reflection below
        // reports notifications as disabled.
        boolean enabled = false;
        // On API 26+, an importance of none means notifications are blocked for the app
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getImportance() != NotificationManager.IMPORTANCE_NONE) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // Reflection is used because checkOpNoThrow(int, int, String) and
                // OP_POST_NOTIFICATION are not reachable through the public SDK surface.
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, int.class, int.class, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to get is ignored and the value is
                // read from the class.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode the system returns yields
                // false.
                enabled = ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // Reflection failures are swallowed here, which leaves enabled at false.
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * Empty alias deletes the alias; a single space or the text "null" is rejected; any other
     * value is set asynchronously.
     */
    public void setAlias(JSONObject params) {
        String alias;
        try {
            // getString throws when the key is absent, which the outer catch turns into 10001.
            // With Android's org.json, a JSON null is coerced to the text "null", so
            // {"alias":null} is rejected by the "null" check further down.
            alias = params.getString("alias");
            if(TextUtils.isEmpty(alias)){
                // An empty alias is treated as a request to remove it, so an empty string is
                // passed as the alias to delete.
                AbstractPushManager.getInstance().deleteAlias("", new ITagAliasResultListener() {
                    @Override
                    public void result(int errorcode, String errormessage, Set<String> data) {
                        if (errorcode == 0) {
                            JSONObject resultObject = null;
                            try {
                                if (mPluginCallback != null) {
                                    // Success carries a null object; JavaScript gets a bare
                                    // success without any data.
                                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        }else{
                            if (mPluginCallback != null) {
                                // Reports the manager's error code and message; the wording here
                                // differs from the message used in the set branch below.
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:错误码:" + errorcode + ",错误信息:" + errormessage);
                            }
                        }
                    }
                });
            }else if(alias.equals(" ")){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alias]不能为空格，Android推送SDK不支持!");
                }
            }else if("null".equalsIgnoreCase(alias)){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alias]!");
                }
            }else{
                // The result arrives through the listener, so the reply goes to whatever
                // mPluginCallback holds at that moment.
                AbstractPushManager.getInstance().setAlias(alias, new ITagAliasResultListener() {
                    @Override
                    public void result(int errorcode, String errormessage, Set<String> data) {
                        if (errorcode == 0) {
                            JSONObject resultObject = null;
                            try {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorcode + ",error message=" + errormessage);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alias]");
            }
            e.printStackTrace();
        }
    }

    /**
     * How the ID is obtained depends on getType(): type 1 reads it synchronously, while types 0
     * and 2 go through registerPush and reply from its callback.
     */
    public void getRegistrationID(JSONObject params) {

        if (AbstractPushManager.getType() != 0 && AbstractPushManager.getType() != 2) {
            // Synchronous path: the ID is sent as is, with no emptiness check, unlike the
            // registerPush path below.
            if (AbstractPushManager.getType() == 1){
                try {
                    String rid = AbstractPushManager.getInstance().getRegistrationID();
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("registrationID", rid);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        } else {
            // Registering also yields the ID, so the reply is delayed until the manager calls
            // onResult.
            AbstractPushManager.getInstance().registerPush(new HLPushRegisterCallBack() {

                @Override
                public void onResult(String rid) {
                    // A null or empty ID is reported as not found with code 10003 instead of being
                    // sent back as an empty value.
                    if (TextUtils.isEmpty(rid)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:registrationID不存在");
                        }
                    } else {
                        try {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("registrationID", rid);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * params is ignored; the reply is {"tags":[...]} built from the set the manager returns.
     */
    public void getTags(JSONObject params) {
        AbstractPushManager.getInstance().getAllTags(new ITagAliasResultListener() {
            @Override
            public void result(int errorcode, String errormessage, Set<String> data) {

                if (errorcode == 0) {
                    // A success with a null set sends no reply at all.
                    if(data!=null) {
                        JSONObject resultObject = new JSONObject();
                        JSONArray jsonarraytags = new JSONArray();
                        // Tags are added in the set's own iteration order, so JavaScript should
                        // not rely on their order.
                        for (String tag : data) {
                            jsonarraytags.put(tag);
                        }
                        try {
                            resultObject.put("tags", jsonarraytags);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                        }
                    }
                }else{
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorcode + ",error message=" + errormessage);
                    }
                }

            }
        });

    }

    /**
     * Requires params.tags to be a non-empty JSON array; it filters out empty entries and sends
     * the rest as a set to the manager.
     */
    public void addTags(JSONObject params) {
        JSONArray jsonarraytags = null;
        String tag;
        if (params != null && params.has("tags")) {
            // optJSONArray returns null when the value is not an array, so for example
            // {"tags":"a"} is reported as a missing parameter.
            jsonarraytags = params.optJSONArray("tags");
            if (jsonarraytags == null) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tags]");
                }
            } else {
                Set<String> tags = new HashSet<String>();
                int size = jsonarraytags.length();
                // An empty array is rejected with 10002; this check runs before empty strings are
                // filtered out.
                if(size<=0){
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[tags]参数不能为空");
                    }
                }else {
                    for (int i = 0; i < size; i++) {
                        // optString converts non-string elements to text (5 becomes "5"), and the
                        // HashSet merges duplicates, so ["a","a",""] becomes {"a"}.
                        tag = jsonarraytags.optString(i);
                        if (!TextUtils.isEmpty(tag)){
                            tags.add(tag);
                        }
                    }

                    // Success and failure are both reported only once the listener fires.
                    AbstractPushManager.getInstance().addTags(tags,new ITagAliasResultListener() {
                        @Override
                        public void result(int errorcode, String errormessage, Set<String> data) {
                            if (errorcode == 0) {

                                JSONObject resultObject = null;
                                try {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                    }
                                }
                            }else{
                                try {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorcode + ",error message=" + errormessage);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });


                }
            }

        }else{
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tags]");
            }
        }

    }

    /**
     * Deletes the listed tags. If no usable tag is left after filtering, all tags are cleared
     * instead.
     */
    public void deleteTags(JSONObject params) {
        JSONArray jsonarraytags = null;
        String tag;
        if (params != null && params.has("tags")) {
            jsonarraytags = params.optJSONArray("tags");
            if (jsonarraytags != null) {
                Set<String> tags = new HashSet<String>();
                int size = jsonarraytags.length();
                for (int i = 0; i < size; i++) {
                    // Same coercion and filtering as in addTags: empty strings are dropped and
                    // duplicates merge.
                    tag = jsonarraytags.optString(i);
                    if (!TextUtils.isEmpty(tag)){
                        tags.add(tag);
                    }
                }

                // Both [] and [""] end up here, so an empty list clears every tag instead of being
                // rejected.
                if (tags == null || tags.size() == 0) {// 删除所有tag

                    AbstractPushManager.getInstance().cleanTags(new ITagAliasResultListener() {
                        @Override
                        public void result(int errorcode, String errormessage, Set<String> data) {
                            if (errorcode == 0) {

                                JSONObject resultObject = null;
                                try {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                    }
                                }
                            }
                            else{
                                try {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorcode + ",error message=" + errormessage);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // Only the named tags are removed; tags that are not listed stay.
                    AbstractPushManager.getInstance().deleteTags(tags,new ITagAliasResultListener() {
                        @Override
                        public void result(int errorcode, String errormessage, Set<String> data) {
                            if (errorcode == 0) {

                                JSONObject resultObject = null;
                                try {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                    }
                                }
                            }else{
                                try {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorcode + ",error message=" + errormessage);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                if (mPluginCallback != null) {
                    // A non-array tags value gets the same missing-parameter reply as an absent
                    // one.
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tag]");
                }
            }
        }else{
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tag]");
            }
        }
    }

    /**
     * Registers the push receiver and acknowledges with a keep-alive success, so the same
     * JavaScript callback can keep receiving events.
     */
    public void addEventListener(JSONObject params){

        // Events go to the keep-alive callback of this call, which later push.* calls don't replace.
        mEventCallback = mPluginCallback;
        // Building the receiver only once means later calls reuse it, while mEventCallback above
        // is still refreshed on each call.
        if(mPushCallBack==null){
            mPushCallBack = new HLPushReceiveCallBack() {
                @Override
                public void onResult(String action,Bundle arg) {
                    // Type 0 matches fully qualified intent action strings; types 1 and 2 match
                    // the short action codes further down.
                    if(AbstractPushManager.getType()==0){
                        // The current page is looked up when each message arrives, not when the
                        // listener was registered.
                        IHybridPage curpage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
                        IPluginCallback callback = null;
                        // Mini-app and light JS pages keep their callbacks in optional modules, resolved by reflection
                        if(curpage!=null && curpage.getClass().getSimpleName().equals("LMAFragment")){
                            try {
                                Class<?> clazz = Class.forName("com.wellebex.miniapp.LMAJSCoreManager");
                                Method getInstanceMethod = clazz.getMethod("getInstance");
                                Object jscoreManagerInstance = getInstanceMethod.invoke(null);
                                Method getJSCallbackMethod = clazz.getMethod("getJSCallback", String.class,String.class,String.class,String.class);
                                // Passes the page ID and "addEventListener", with the last two
                                // arguments null, to the four-argument lookup.
                                callback =  (IPluginCallback)getJSCallbackMethod.invoke(jscoreManagerInstance,curpage.getPageId(),"addEventListener",null,null);
                            } catch (Exception e) {
                                // On failure callback stays null, so the message is dropped after
                                // logging.
                                LogUtils.e("PushJSAPI",e.getMessage());
                            }
                        }else if(curpage!=null && curpage.getClass().getSimpleName().equals("CommonJsNativeFragment")){
                            try {
                                Class<?> clazz = Class.forName("com.wellebex.jsnative.extend.module.LightJSCallbackManager");
                                Method getInstanceMethod = clazz.getMethod("getInstance");
                                Object jscoreManagerInstance = getInstanceMethod.invoke(null);
                                Method getJSCallbackMethod = clazz.getMethod("getJSCallback", String.class,String.class);
                                // The two-argument lookup takes the page ID and the listener name;
                                // exceptions here are ignored and leave callback null.
                                callback =  (IPluginCallback)getJSCallbackMethod.invoke(jscoreManagerInstance,curpage.getPageId(),"addEventListener");
                            } catch (Exception e) {

                            }
                        }else if(curpage!=null){
                            // Default pages use the bridge's own callback registry, keyed the same
                            // way by page ID and "addEventListener".
                            callback = HSJSCallbackManager.getInstance().getJSCallback(curpage.getPageId(), "addEventListener");
                        }

                        // Messages go to the current page's listener callback, notifications to the
                        // one the last addEventListener kept. The two can reach different receivers.
                        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                            //消息

                            if (callback != null) {
                                JSONObject result = bundleToJSON("message", arg);
                                callback.sendSuccessInfoJavascript(result, true);
                            }

                        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                            //通知
                            if (mEventCallback != null) {
                                JSONObject result = bundleToJSON("notification", arg);
                                mEventCallback.sendSuccessInfoJavascript(result, true);
                            }
                        }

                    }else if(AbstractPushManager.getType()==1 || AbstractPushManager.getType()==2){
                        IHybridPage curpage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
                        // No reflective branches here; a missing current page simply leaves
                        // callback null.
                        WellebexJSBridgeCallback callback = curpage == null ? null : HSJSCallbackManager.getInstance().getJSCallback(curpage.getPageId(), "addEventListener");

                        // "3" is routed like a message and "4" like a notification; any other
                        // action is ignored.
                        if("3".equals(action)){
                            //消息
                            if(callback!=null){
                                JSONObject result = bundleToJSON("message", arg);
                                callback.sendSuccessInfoJavascript(result, true);
                            }
                        }else if("4".equals(action)){
                            //通知
                            if(mEventCallback!=null){
                                JSONObject result = bundleToJSON("notification", arg);
                                mEventCallback.sendSuccessInfoJavascript(result, true);
                            }
                        }
                    }

                }

                @Override
                public void onAction(String action,Bundle arg) {
                    // Every action event is sent with type "open", whatever the action string is.
                    // If mEventCallback is null, the event is dropped.
                    if (mEventCallback != null) {
                        JSONObject result = bundleToJSON("open", arg);
                        mEventCallback.sendSuccessInfoJavascript(result, true);
                    }
                }
            };

        }

        // Called every time, so the manager is handed the shared receiver again even when it
        // already has it.
        AbstractPushManager.getInstance().setReceivePushCallBack(mPushCallBack);
        if (mPluginCallback != null) {
            // The second argument keeps the callback alive after this acknowledgement, which the
            // event replies above depend on.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null, true);
        }
    }


    /**
     * Returns null for a null bundle or an empty type; otherwise it returns an object with "type"
     * plus fields chosen by getType(). An exception partway through still returns the fields
     * filled so far.
     */
    private JSONObject bundleToJSON(String type, Bundle arg) {
        JSONObject object = null;
        JSONObject extras;
        if (arg == null || TextUtils.isEmpty(type))
            return null;
        try {
            object = new JSONObject();
            object.put("type", type);
            Set<String> keySet = arg.keySet();

            // For type 0, title and alert go at the top level and every other key goes into
            // "extras", under its full key name.
            if(AbstractPushManager.getType()==0) {
                extras = new JSONObject();
                // extras is attached before it is filled; the puts below change the same object,
                // so they show up in the result.
                object.put("extras", extras);
                for (String key : keySet) {
                    if ("cn.jpush.android.NOTIFICATION_CONTENT_TITLE".equals(key)) {
                        object.put("title", arg.getString(key));
                    } else if ("cn.jpush.android.ALERT".equals(key)) {
                        object.put("alert", arg.getString(key));
                    } else if ("cn.jpush.android.NOTIFICATION_ID".equals(key)) {
                        // getInt yields 0 if the stored value is not an int.
                        extras.put(key, arg.getInt(key));
                    } else if ("cn.jpush.android.ALERT_TYPE".equals(key)) {
                        // The alert type may arrive as an int or as text, so the JSON type follows
                        // whatever the bundle actually holds.
                        if (arg.get(key) instanceof Integer) {
                            extras.put(key, arg.getInt(key));
                        } else {
                            extras.put(key, arg.getString(key));
                        }
                    } else {
                        // Bundle.getString returns null for non-string values, and org.json drops
                        // a key put with null, so such extras are left out.
                        extras.put(key, arg.getString(key));
                    }

                }
            }else if(AbstractPushManager.getType()==1 || AbstractPushManager.getType()==2){

                // Only keys "5", "7", "6", "8" and "12" are copied; all other keys are just
                // logged.
                for (String key : keySet) {
                    LogUtils.d("alipush", "ALIPUSH MESSAGE:["+key+"]");

                    if("5".equals(key)){
                        object.put("title", arg.getString(key));
                    }else if("7".equals(key)){
                        object.put("id", arg.getInt(key));
                    }else if("6".equals(key)){
                        object.put("body", arg.getString(key));
                    }else if("8".equals(key)){
                        try {
                            String extrastring = arg.getString(key);
                            if(!TextUtils.isEmpty(extrastring)){
                                // The value under "8" must be JSON object text. A parse failure is
                                // caught locally, so the other keys are still copied.
                                JSONObject tmp = new JSONObject(extrastring );
                                // The same data is named "payload" for type 2 and "extras" for
                                // type 1; for example, "{\"a\":1}" becomes payload {"a":1} under
                                // type 2.
                                object.put( AbstractPushManager.getType()==2?"payload":"extras", tmp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if("12".equals(key)){
                        object.put("open", arg.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            // Catches errors from the put and get calls; object keeps whatever was added before
            // the failure.
            e.printStackTrace();
        }

        return object;
    }

}
