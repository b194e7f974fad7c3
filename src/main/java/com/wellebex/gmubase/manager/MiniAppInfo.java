/*
 * Gives each mini-app a splash activity class from LMASplashActivity and LMASplashActivity2
 * through LMASplashActivity5. It records the choice in two JSON objects kept in HybridCore config:
 * "miniapplist", keyed by mini-app key, and "splashpage", which maps a splash class name to a
 * mini-app key. generateSplashClassName reads the base activities of running tasks to see which
 * splash classes are in use and takes the first free slot. When five or more splash tasks are
 * running, it reuses the last one found instead. Each config helper reads the whole JSON text,
 * changes one entry and writes it back, and all of them need an initialized HybridCore.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppInfo {
    public String dataDomain;
    public String id;
    public String url;
    public String offlineWidgetId;
    public String splashActivity;
    public static String generateSplashClassName(Context context,String miniappkey) {
        int index =1;
        // Slot i is 1 when the class for slot i+1 is counted as taken.
        int splashstatus[] = new int[5];
        //遍历Task 获取栈中存在的splashpage
        ActivityManager sd = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running tasks are looked at.
        List<ActivityManager.RunningTaskInfo> task_info = sd.getRunningTasks(30);
        String packgeName = context.getPackageName();
        ArrayList<String> list = new ArrayList();
        for(int i =0;i<task_info.size();i++){
            ComponentName basepage = task_info.get(i).baseActivity;
            // Counts a task only when its base activity belongs to this package and its short
            // class name contains LMASplashActivity.
            if(packgeName.equals(basepage.getPackageName()) && basepage.getShortClassName().contains("LMASplashActivity")) {
                list.add(basepage.getShortClassName());
            }
        }
        // When no splash task is running, both the miniapplist and splashpage tables are cleared
        // before anything is chosen.
        if(list.size() == 0){//栈中没有splashpage时清空记录
            clearSplashMiniappKeyTable();
        }
        String splashpage =""; //上次的splashpage 的name
        JSONObject info = getConfig(miniappkey);
        if(info != null){
            // The splash class saved last time for this key, or "" if there is none.
            splashpage  = info.optString("splashPage");
        }
        // The scene is 1000 unless the calling context is a splash activity or LMAActivity, in
        // which case it is 1037.
        int scene = 1000;
        if(context.getClass().getSimpleName().contains("LMASplashActivity") || context.getClass().getSimpleName().equals("LMAActivity")){
            scene = 1037;
        }
        if(list.size()>0){//栈中存在splashPage
            //遍历splashpages
            for(int i = 0;i<list.size();i++){
                String tmp ="";
                // The unsuffixed class is slot 1. A suffix that is not an integer makes
                // Integer.valueOf throw NumberFormatException.
                if("com.wellebex.miniapp.LMASplashActivity".equals(list.get(i))){
                   index =1;
                }else{
                    // Strips the 38-character "com.wellebex.miniapp.LMASplashActivity" prefix. For
                    // example, "...LMASplashActivity3" gives index 3.
                    tmp = list.get(i).substring(38);
                    index = Integer.valueOf(tmp);
                }
                if(list.get(i).equals(splashpage)){
                    //获取该splashpage对应的miniappkey
                    String lastminiappkey = getMiniAppKeyBySplashPage(splashpage);
                    if(miniappkey.equals(lastminiappkey)){
                        // This key already owns its previous splash class. Marking every slot
                        // taken makes the free-slot search fail, so index keeps this page's slot.
                        // For example, LMASplashActivity3 gives index 3, then 3 % 6 = 3, and the
                        // same class name is rebuilt below.
                        splashstatus = new int[]{1,1,1,1,1};//全部置为1 后面查找空位的时候就会跳过
                        break;
                    }else{
                        if(i == list.size() -1){//最后一个 都在使用
                            // On the last entry, this removes the HybridCore config value stored
                            // under the mini-app key itself, not the miniapplist entry.
                            HybridCore.getInstance().deleteConfig(miniappkey);
                            // With five or more splash tasks, the last listed class is recorded
                            // for this key and returned at once. info is never null here because
                            // getConfig always returns an object.
                            if(list.size()> 4){//都在使用
                                String nowsplash = list.get(i);
                                if(info != null){
                                    try {
                                        info.put("splashPage",nowsplash);
                                        info.put("scene",scene);
                                        setConfig(miniappkey,info);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                updateSplashPageList(nowsplash,miniappkey);
                                return list.get(i);
                            }
                        }
                        splashstatus[index-1]=1;
                    }
                }else{
                    if(i == list.size() -1){//最后一个 都在使用
                        HybridCore.getInstance().deleteConfig(miniappkey);
                        if(list.size()> 4){//都在使用
                            String nowsplash = list.get(i);
                            if(info != null){
                                try {
                                    info.put("splashPage",nowsplash);
                                    info.put("scene",scene);
                                    setConfig(miniappkey,info);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            updateSplashPageList(nowsplash,miniappkey);
                            return list.get(i);
                        }
                    }
                    // A splash page not saved for this key marks its slot taken.
                    splashstatus[index-1]=1;
                }
            }
           String splashstatu ="";
            for(int i = 0;i<splashstatus.length;i++){
                splashstatu+="splash["+i+"]="+splashstatus[i];
            }
            // The first free slot becomes the index. For example, taken slots 1 and 2 give
            // {1,1,0,0,0}, and index becomes 3.
            for(int i = 0;i<splashstatus.length;i++){
                if(splashstatus[i] == 0){
                    index = i+1;//找到空位 index重新赋值
                    break;
                }
            }
            // Leaves 1 to 5 as they are and turns 6 into 0.
            index = index%6;
        }
        String className = "LMASplashActivity";
        // Index 0 and index 1 both give the unsuffixed LMASplashActivity.
        if( index != 0 && index != 1){
            className =className+index;
        }
        className = "com.wellebex.miniapp."+className;
        // Stores the chosen class and the scene, under "lmajumpscene", in this key's entry, then
        // records the reverse mapping from class to key.
        if(info != null){
            try {
                info.put("splashPage",className);
                info.put("lmajumpscene",scene);
                setConfig(miniappkey,info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateSplashPageList(className,miniappkey);
        return className;
    }

    /***miniapplist 说明:小程序列表，以miniappkey为键保存各小程序的配置(如 splashPage)
     */
    public static JSONObject getConfig(String miniappkey) {
        // Never returns null. A missing or unparseable list, or a key without an entry, yields a
        // new empty object that is not saved until setConfig is called.
        JSONObject info = null;
        String tmp = HybridCore.getInstance().readConfig("miniapplist");
        if(!TextUtils.isEmpty(tmp)){
            try {
                JSONObject infotmp = new JSONObject(tmp);
                info = infotmp.optJSONObject(miniappkey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(info == null) {
            info = new JSONObject();
        }
        return info;
    }

    /**
     * An empty key is ignored. Non-null data replaces the key's entry in miniapplist. Null or
     * JSONObject.NULL removes the entry, and the whole miniapplist config is deleted once it is
     * empty.
     */
    public static void setConfig(String miniappkey,JSONObject data){
        if(TextUtils.isEmpty(miniappkey)){
            return;
        }
        if(data != null && data != JSONObject.NULL){

            String tmp = HybridCore.getInstance().readConfig("miniapplist");
            JSONObject list ;
            try {
                if(TextUtils.isEmpty(tmp)){
                    list = new JSONObject();
                }else{
                    list = new JSONObject(tmp);
                }
                list.put(miniappkey, data);
                HybridCore.getInstance().writeConfig("miniapplist", list.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{//没有数据时移除该miniappkey
            String tmp = HybridCore.getInstance().readConfig("miniapplist");
            JSONObject list ;
            try {
                list = new JSONObject(tmp);
                list.remove(miniappkey);//移除不用的miniappkey
                if(list.length() == 0){
                    HybridCore.getInstance().deleteConfig("miniapplist");
                }else{
                    HybridCore.getInstance().writeConfig("miniapplist", list.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static void deleteConfig(String miniappkey) {
        setConfig(miniappkey, null);
    }
    /***
     * splashpage 类名到 miniappkey 的映射, 如:
     * {
     * "com.wellebex.miniapp.xuiactivity" :"wo1",
     * "com.wellebex.miniapp.xuiactivity2":"wo2"
     * }
     */
    public static void updateSplashPageList(String splashpage,String miniappkey){
        // Maps the class to the key, replacing whatever key that class had before, so each splash
        // class points to at most one mini-app.
        String tmp = HybridCore.getInstance().readConfig("splashpage");
        JSONObject list ;
        try {
            if(TextUtils.isEmpty(tmp)){
                list = new JSONObject();
            }else{
                list = new JSONObject(tmp);
            }
            list.put(splashpage, miniappkey);
            HybridCore.getInstance().writeConfig("splashpage", list.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when the table is missing or has no entry for this class, because optString gives
     * "" for absent names.
     */
    public static String getMiniAppKeyBySplashPage(String splashpage){
        String tmp = HybridCore.getInstance().readConfig("splashpage");
        JSONObject list ;
        String miniappkey = "";
        try {
            if(TextUtils.isEmpty(tmp)){
                list = new JSONObject();
            }else{
                list = new JSONObject(tmp);
            }
            miniappkey =  list.optString(splashpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return miniappkey;
    }
    /**
     * Deletes both the miniapplist and splashpage tables.
     */
    public static void clearSplashMiniappKeyTable(){
        HybridCore.getInstance().deleteConfig("miniapplist");
        HybridCore.getInstance().deleteConfig("splashpage");
    }
}
