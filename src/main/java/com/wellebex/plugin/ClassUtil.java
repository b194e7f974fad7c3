/*
 * Maps a JavaScript action name such as "mystock.add" to the fully qualified name of the class
 * that implements it; the bridge then loads that class and calls the method named after the last
 * dot. Lookup runs in a fixed order: a string resource named "jsapi_" plus the full action, then
 * one named "jsapi_" plus the module (the text before the last dot), then a built-in prefix table,
 * and finally a configured prefix, a module map or a naming convention from GmuManager. The first
 * step that gives a non-null name wins, and null is returned when nothing matches.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ResUtil;

/**
 * 通过action获取到对应的class
 *
 */
public class ClassUtil {
    /**
     * 根据action获取到对应的class
     */
    public static String getClassFromName(String action){
        // Callers must pass a non-null action. For "media.audio.play" the last dot is at index 11,
        // so module is "media.audio"; if the action has no dot, module stays empty.
        int index = action.lastIndexOf('.');
        String module="";
        if (index != -1) {
            module = action.substring(0, action.lastIndexOf('.'));
        }

        //首先从第三方action中取，取得到直接用
        String className=ResUtil.getString(HybridCore.getInstance().getContext(), "jsapi_" + action);

        if (className == null) {
            //首先获取包名，在第三方资源文件中取值，取得到直接用
            className=ResUtil.getString(HybridCore.getInstance().getContext(), "jsapi_" + module);
        }

        // Branches are tested from top to bottom and the first match wins. The exact native.*
        // actions checked first must stay above the general "native." branch, or they would
        // resolve to NativeJSAPI. A few prefixes such as "native.showDialog" and "image.save" have
        // no trailing dot, so they also match longer names like "image.saveAll".
        if (className == null) {
            if (action.equals("native.getContactInfo")|| action.equals("contact.list")){
                className = "com.wellebex.contactgmu.JSAPI.LightJSAPI";
            }else if (action.startsWith("native.showDialog")){
                className = "com.wellebex.dialoggmu.JSAPI.LightJSAPI";
            }else if (action.startsWith("qrcode.")){
                className = "com.wellebex.scanninggmu.JSAPI.LightJSAPI";
            }else if (action.startsWith("quote.")) {
                className = "com.wellebex.quotationbase.JSAPI.LightJSAPI";
            }else if (action.equals("native.chooseImage")) {
                className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
            }else if (action.equals("native.imagePreview")) {
                className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("native.")) {
                className = "com.wellebex.webgmu.JSAPI.NativeJSAPI";
            }else if (action.startsWith("media.audio.") || action.startsWith("audioRecord.")) {
                className = "com.wellebex.mediagmu.MediaJSAPI";
            }else if (action.startsWith("msbanksct.")) {
                className = "com.wellebex.supportsct.LightJSAPI";
            }else if (action.startsWith("social.")){
                className = "com.wellebex.JSAPI.SocialJSAPI";
            }else if (action.startsWith("head.")){
                className = "com.wellebex.webgmu.JSAPI.HeadJSAPI";
            }
            else if (action.startsWith("validate.")){
                className = "com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("system.")){
                className = "com.wellebex.JSAPI.SystemJSAPI";
            }else if (action.startsWith("trade.")){
                className = "com.wellebex.JSAPI.PayJSAPI";
            }else if (action.startsWith("push.")) {
                className = "com.wellebex.JSAPI.PushJSAPI";
            }
            else if (action.startsWith("user.")) {
                className = "com.wellebex.JSAPI.UserJSAPI";
            }
            else if (action.startsWith("face.")){
                className = "com.wellebex.view.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("analytics.")) {
                className = "com.wellebex.gmubase.buryingPoint.LightJSAPI";
            }
            else if (action.startsWith("mystock.")) {
                className = "com.wellebex.mystockgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("safekeyboard.")) {
                className = "com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("tradekeyboard.")) {
                className = "com.wellebex.tradekeyboardgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("chat.")) {
                className = "com.wellebex.chatgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("Security.")) {
                className = "com.wellebex.securitymodulegmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("location.")) {
                className = "com.wellebex.locationgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("file.")) {
                className = "com.wellebex.filegmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("log.")) {
                className = "com.wellebex.JSAPI.LogJSAPI";
            }
            else if (action.startsWith("rpc.")) {
                className = "com.wellebex.servicegmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("image.save")) {
                className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("bluetooth.")) {
                className = "com.wellebex.bluetoothgmu.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("calendar.")) {
                className = "com.wellebex.JSAPI.CalendarJSAPI";
            }
            else if (action.startsWith("image.picker")) {
                className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
            }
            else if (action.startsWith("overlay.")) {
                className = "com.wellebex.JSAPI.OverlayJSAPI";
            }
            else if(action.startsWith("res.")){
                className = "com.wellebex.JSAPI.ResourceJSAPI";
            }
            else if(action.startsWith("screen.")){
                className = "com.wellebex.JSAPI.ScreenJSAPI";
            }
            else if(action.startsWith("websocket.")){
                className = "com.wellebex.miniapp.JSAPI.WebSocketJSAPI";
            }
            else if(action.startsWith("lightview.")){
                className = "com.wellebex.lightview.JSAPI.LightJSAPI";
            }
            else if(action.startsWith("vibrator.")) {
                className = "com.wellebex.JSAPI.VibratorJSAPI";
            }
            else{

                // Reached only for actions that no rule above recognises. A non-empty prefix is
                // joined straight to the module with no separator: prefix "com.x." and action
                // "foo.bar" give "com.x.foo".
                String prefix = GmuManager.getInstance().getJSAPIPrefix();
                if (!TextUtils.isEmpty(prefix)) {
                    // If the action has no dot, className stays null here and in the branch below.
                    if (index != -1) {
                        className = prefix + module;
                    }
                }
                else {
                    if (index != -1) {
                        // The map is used only when no prefix is set. Its value is cast to String,
                        // so entries must hold class names.
                        if (GmuManager.getInstance().getJSAPIMap().containsKey(module)) {
                            className = (String) GmuManager.getInstance().getJSAPIMap().get(module);
                        } else {
                            // Naming-convention fallback: "foo.bar" becomes
                            // "com.wellebex.foo.JSAPI.LightJSAPI", and "a.b.c", whose module is
                            // "a.b", becomes "com.wellebex.a.b.JSAPI.LightJSAPI".
                            className = "com.wellebex." + module + ".JSAPI.LightJSAPI";
                        }
                    }
                }
            }
        }

        return className;
    }
}
