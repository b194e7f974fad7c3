/*
 * Base fragment for pages that fetch server data off the UI thread. Subclasses override
 * getRequestHashmapParam to supply request parameters, and getResponse or parserInfoResponse to
 * receive the result. GetDataAsyncTask picks one of two paths from a type string. For "getData",
 * sendRequest posts a JSON body tagged with mRequestFuncNum. For "getInfomation",
 * sendInfomationRequest sends a GET query string through OpenAPIManager. The task also overwrites
 * the outer mFragment, mAct and mHandler fields from its arguments, so the task and the fragment
 * share that state.
 */
package com.wellebex.mystockgmu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.HttpManager;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotationbase.datacenter.ConnectionManager;
import com.wellebex.quotationbase.datacenter.OpenAPIManager;
import com.wellebex.quotationbase.utils.QIINotificationHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/***
 * 涉及到网络请求的Fragmen的基类
 */
public abstract class CommonAsyncTaskFragmentBase extends PageBaseFragment {
    /** 请求的功能号 */
    protected String mRequestFuncNum;
    private HashMap<String, Object> mRequestMapParam;
    private PageBaseFragment mFragment;
    private Activity mAct;
    private static Gson mGoson = new GsonBuilder().create();

	/**
	 * Only defers to default handling; doInBackground replaces it with the handler passed as the
	 * task's third argument, and sendRequest hands it to HttpManager.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Caches getActivity() on first use; a value already set by setmAct or by the task's
	 * doInBackground is returned instead.
	 */
	public Activity getmAct() {
		if (mAct == null)
			mAct = getActivity();
		return mAct;
	}

	public void setmAct(Activity mAct) {
		this.mAct = mAct;
	}

	/****
     * 具体实现，访问服务器获取资讯数据
     * @param urls 资讯请求地址
     */
    public String sendInfomationRequest(Activity act, String urls){
        String infoJsonResult = "";
        // Parameters come from the subclass override and are then sent with the AC_AUTHORIZATION
        // credential.
        mRequestMapParam = getRequestHashmapParam();
        //构建请求参数
        String reqParam = buildRequestParam(mRequestMapParam);
        infoJsonResult = OpenAPIManager.sendGet(urls,reqParam, ConnectionManager.AC_AUTHORIZATION);
        return infoJsonResult;
    }

    /**
     * Joins entries as key=value pairs separated by '&'; for example, a map of page=1 and size=5
     * gives "page=1&size=5" in HashMap order. The last '&' is stripped, values are not
     * URL-encoded, and a null or empty map yields "".
     */
    private String buildRequestParam(HashMap<String, Object> paramMap) {
        String retParam = "";
        if( paramMap != null) {
            Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                retParam += entry.getKey() + "=" + entry.getValue() + "&";
            }
            if(!TextUtils.isEmpty(retParam) && retParam.contains("&")) {
                retParam = retParam.substring(0, retParam.lastIndexOf("&"));
            }
        }
        return retParam;
    }

    public void getInfomationResponse(Object result){
        boolean isRequest = true;
        // The result must be a String or null; any other type throws ClassCastException here.
        String jsonResult = (String)result;
        // parserInfoResponse is empty in this class, so subclasses override it to use the
        // response.
        parserInfoResponse(jsonResult, isRequest);

    }

    public void parserInfoResponse(String jsonResult, boolean isRequest) {

    }

    /****
     * 具体实现，访问服务器获取数据
     */
	public String sendRequest(){
		String results = "";
		String url = AppConfig.QII_SERVER_ROOT + "service";
		//组装请求参数数据
		mRequestMapParam = getRequestHashmapParam();
		try {
			JSONObject param = new JSONObject();
			JSONObject param2 = new JSONObject();
			Iterator<Map.Entry<String,Object>> iterator = mRequestMapParam.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String,Object> entry = iterator.next();
				// Only values whose key contains "content" are URL-encoded as UTF-8, and such
				// values must be Strings. All parameters are nested under a "params" object.
				if (entry.getKey().contains("content"))
					param2.put(entry.getKey(), URLEncoder.encode((String)entry.getValue(), "UTF-8"));
				else
					param2.put(entry.getKey(), entry.getValue());
			}
			param.put("params", param2);
			results = HttpManager.sendJsonRequestToService(url, mRequestFuncNum, "", param, mHandler);
		}catch (Exception e){
			e.printStackTrace();
		}
		return results;
	}

	public HashMap<String, Object> getRequestHashmapParam() {
		return null;
	}

	public void getResponse(Object result, int flag){

	}

	/**
	 * Expected arguments: [0] fragment, [1] activity, [2] handler, [3] type "getData" or
	 * "getInfomation". For "getInfomation" there are also [4] page number and [5] page count as
	 * Integers, and [6] the URL.
	 */
	public class GetDataAsyncTask extends AsyncTask<Object, Object, Object>{
		/** 请求类型 */
		String mType = "";
		private int splitePage_ = 1; //第几页
		private int mPageCount_ = 5;
		private String mUrl = "";
		private PageBaseFragment mFragmentBase;

		public GetDataAsyncTask(){

		}
		public GetDataAsyncTask(PageBaseFragment fragmentBase){
			mFragmentBase = fragmentBase;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is skipped only for a MyStockFragment passed to the constructor;
			// the no-argument constructor leaves mFragmentBase null, so the dialog is shown.
			if (mFragmentBase instanceof MyStockFragment) {
			} else {
				QIINotificationHelper.showProgressDilalog(getmAct(), null, false);
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			mFragment = (PageBaseFragment)params[0];
			mAct = (Activity) params[1];
			mHandler = (Handler)params[2];
			mType = (String)params[3];
			if(!TextUtils.isEmpty(mType)){
				if(mType.equals("getData")) {
					return sendRequest();
				}else if(mType.equals("getInfomation")) {//（资讯）
					mFragment = (PageBaseFragment)params[0];
					mAct = (Activity) params[1];
					mHandler = (Handler)params[2];
					mType = (String)params[3];
					splitePage_ = (Integer)params[4];
					mPageCount_ = (Integer)params[5];
					mUrl = (String)params[6];
					return sendInfomationRequest(mAct,mUrl);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Routes the background result by the same type string: "getData" goes to getResponse
			// with flag 1, "getInfomation" to getInfomationResponse. The dialog is dismissed under
			// the same condition that showed it.
			if(!TextUtils.isEmpty(mType)){
				if(mType.equals("getData")) {
					getResponse(result, 1);
				}else if(mType.equals("getInfomation")) {
					getInfomationResponse(result);
				}
			}
			if (mFragmentBase instanceof MyStockFragment) {

			} else {
				QIINotificationHelper.dismissProgressDialog();
			}
		}
	}
}
