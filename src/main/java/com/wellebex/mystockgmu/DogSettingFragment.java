/*
 * Runs a settings page where the user picks one of eleven chart indicators or candlestick
 * patterns, shows the pick highlighted and named, and syncs it with a server. On init it stores
 * the user id and server address in the "gmu" preferences, wires each row to Selected with a fixed
 * key, and loads the back-button image. It then fetches the server's saved pattern in the
 * background and applies it, falling back to the stored one. Selected is the one place that
 * updates both the rows and the "selected" preference, so the post made when the page goes
 * invisible sends whatever it last stored.
 */
package com.wellebex.mystockgmu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.gmubase.widget.PageBaseFragment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DogSettingFragment extends PageBaseFragment {
	private Context mContext;
	/**
	 * Rows in the index order Selected relies on: 0 kdj, 1 macd, 2 rsi, 3 ma, 4 boll, 5 zczx, 6
	 * sgcx, 7 hsb, 8 hhzx, 9 wygd, 10 szwy.
	 */
	private RelativeLayout[]  mLabels;
	private TextView text_selected;
	private RelativeLayout rela_1,rela_2,rela_3,rela_4,rela_5,rela_6,rela_7,rela_8;
	private RelativeLayout rela_9,rela_10,rela_11;
	private SharedPreferences  sharedPreferences;
	/**
	 * One editor is kept for the page's life and reused for every commit in onInitPage and
	 * Selected.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Written only by the one-argument doPost on the AsyncTask's worker thread and read in
	 * onPostExecute, which AsyncTask runs on the main thread after doInBackground returns.
	 */
	private String index_pattern = "";
	private Drawable mBackDrawable;
	private Button slide_btn;
	private static boolean isInNavigationFragment = false;
	/**
	 * Key that onVisible passes to the page manager to find the navigation page whose back button
	 * it sets up.
	 */
	private static String mNaviPageId;
	private static boolean isNeedCache = false;
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle bundle) {
		mContext = inflater.getContext();
		View view = View.inflate(getActivity(), R.layout.dog_set, null);
		return view;
	}
	@Override
	protected void onInitPage() {
		// Preferences and the editor must exist before the rows are wired or the fetch starts,
		// since Selected commits through the editor and doInBackground reads user_id.
		sharedPreferences = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// 用户 id 取自 UserManager，服务地址取自应用设置 "fstock_front_url"(未设置时用默认地址)
		editor.putString("user_id", UserManager.getUid()).putString("url", AppConfig.getConfig("fstock_front_url")).commit();
		// Every slot must be filled before Selected first runs, because each of its branches walks
		// all 11 entries.
		mLabels = new RelativeLayout[11];
		mLabels[0] = rela_1 = (RelativeLayout) findViewById(R.id.relas_1);
		mLabels[1] = rela_2 = (RelativeLayout) findViewById(R.id.relas_2);
		mLabels[2] = rela_3 = (RelativeLayout) findViewById(R.id.relas_3);
		mLabels[3] = rela_4 = (RelativeLayout) findViewById(R.id.relas_4);
		mLabels[4] = rela_5 = (RelativeLayout) findViewById(R.id.relas_5);
		mLabels[5] = rela_6 = (RelativeLayout) findViewById(R.id.relas_6);
		mLabels[6] = rela_7 = (RelativeLayout) findViewById(R.id.relas_7);	
		mLabels[7] = rela_8 = (RelativeLayout) findViewById(R.id.relas_8);
		mLabels[8] = rela_9 = (RelativeLayout) findViewById(R.id.relas_9);
		mLabels[9] = rela_10 = (RelativeLayout) findViewById(R.id.relas_10);
		mLabels[10] =  rela_11 = (RelativeLayout) findViewById(R.id.relas_11);
		text_selected = (TextView) findViewById(R.id.text_selected);
		// Each row passes a fixed key; it must match a case in Selected, or the click changes
		// nothing.
		rela_1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("kdj");
			}
		});	
		rela_2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("macd");
			}
		});	
		rela_3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("rsi");
			}
		});	
		rela_4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("ma");
			}
		});	
		rela_5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("boll");
			}
		});	
		rela_6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("zczx");
			}
		});	
		rela_7.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Selected("sgcx");
			}
		});	
		rela_8.setOnClickListener(new View.OnClickListener(){          
			public void onClick(View v){
				Selected("hsb");
			}
		});	
		rela_9.setOnClickListener(new View.OnClickListener(){       
			public void onClick(View v){
				Selected("hhzx");
			}
		});	
		rela_10.setOnClickListener(new View.OnClickListener(){           
			public void onClick(View v){
				Selected("wygd");
			}
		});	
		rela_11.setOnClickListener(new View.OnClickListener(){               
			public void onClick(View v){
				Selected("szwy");
			}
		});

		try
		{
			InputStream is;
			//判断gmu包是否存在,若存在则获取gmu文件路径，否则在asset文件夹下找
			if(TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())){
				is = getActivity().getApplicationContext().getAssets().open("gmu/gmu_icon/top_back.png");
			}else{
				is = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + "gmu/gmu_icon/top_back.png");
			}
			// If opening or decoding throws, the exception is only printed and mBackDrawable stays
			// null, which onVisible later sets as the button background.
			mBackDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Started last, so that onPostExecute can call Selected on a fully wired page.
		new AsyncTask<String , Void, Void>() {  
	        @Override 
	        protected Void doInBackground(String... strings) {  
	        	// With no stored user_id the request is skipped, index_pattern stays "" and the
	        	// page keeps the stored choice, else "kdj".
	        	if(!sharedPreferences.getString("user_id", "").equals("")){
	        		// Base address is the stored "url", or the default string resource when that
	        		// key is absent.
	        		doPost(sharedPreferences.getString("url", getString(R.string.default_fstock_front_url)) + "/fstock/analytics/getSignal.json");
            	}
	        	return null;  
	        }  
	        @Override 
	        protected void onPostExecute(Void aVoid) {  
	        	super.onPostExecute(aVoid);  
	        	// The literal "null" is treated like empty because the server's JSON may carry a
	        	// null that getString turns into that text. A failed fetch also leaves it empty.
	        	if(index_pattern.equals("null") || index_pattern.equals("")){
	        		Selected(sharedPreferences.getString("selected", "kdj"));
	        	}
	        	else{
	        		Selected(index_pattern);
	        	}
	        }  
		}.execute(""); 
	}
	public void onInVisible(){
		super.onInVisible();
		// Hides the header's back button while the page is out of view.
		getHeader().getBackBtn().setVisibility(View.GONE);
		// 地址在页面仍挂在 Activity 上时取出；线程可能在页面销毁后才运行
		final String url = sharedPreferences.getString("url", getString(R.string.default_fstock_front_url));
		// Network calls can't run on the main thread, so the post goes on its own thread and sends
		// the stored choice, "kdj" if none was ever stored.
		new Thread(){
			public void run(){
				doPost(url + "/fstock/analytics/setSignal.json", sharedPreferences.getString("selected", "kdj"));
			}
		}.start();
	}
	public void onVisible(){
		super.onVisible();
		// Both branches amount to Selected on the stored choice with "kdj" as default, restoring
		// the highlight each time the page comes back into view.
		if(!sharedPreferences.getString("selected", "kdj").equals("kdj")){
			Selected(sharedPreferences.getString("selected", "kdj"));
		}
		else{
			Selected("kdj");
		}
		PageManager pageManager = HybridCore.getInstance().getPageManager();
		// The cast assumes the page registered under mNaviPageId is a NavigationFragment; a
		// missing page gives null and skips the button setup.
		NavigationFragment navigationFragment =(NavigationFragment) pageManager.getPage(mNaviPageId);
		//若导航页及其返回按钮存在，则显示返回按钮
		if(navigationFragment != null){
			slide_btn = navigationFragment.getBackBtn();
			if (slide_btn != null) {
				slide_btn.setVisibility(View.VISIBLE);
				//设置顶部按钮
				slide_btn.setBackgroundDrawable(mBackDrawable);
				
				// Replaces any earlier listener, so the button always pops the current page
				// through the page manager.
				slide_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						HybridCore.getInstance().getPageManager().back();
					}
				});
			}
		}
	}
	/**
	 * Each case marks one row as selected, clears the other ten, shows the name in text_selected
	 * and commits the key as "selected". For example, Selected("boll") gives mLabels[4] the
	 * selected background, text "BOLL" and stores "boll". A name matching no case, such as a
	 * server value outside the eleven keys, leaves the rows, the text and the preference as they
	 * were.
	 */
	public void Selected(String name){
		switch(name){
		case "macd"  :
		{  
			for(int i = 0 ; i < 11 ;i++){
				if(i == 1){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}
			text_selected.setText("MACD");
			editor.putString("selected","macd");
			editor.commit();
			break;
		}  
		case "rsi" :
		{  
			for(int i = 0 ; i < 11 ;i++){
				if(i == 2){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("RSI");
			editor.putString("selected","rsi");
			editor.commit();
			break;
		}
		case "ma" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 3){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("MA");
			editor.putString("selected","ma");
			editor.commit();
			break;
		}
		case "boll" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 4){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("BOLL");
			editor.putString("selected","boll");
			editor.commit();
			break;
		}
		case "zczx" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 5){
					// Rows 5 to 10 use rela_img_selected_2, while rows 0 to 4 use
					// rela_img_selected.
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected_2);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("早晨之星");
			editor.putString("selected","zczx");
			editor.commit();
			break;
		}
		case "sgcx" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 6){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected_2);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("曙光初现");
			editor.putString("selected","sgcx");
			editor.commit();
			break;
		}
		case "hsb" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 7){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected_2);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("红三兵");
			editor.putString("selected","hsb");
			editor.commit();
			break;
		}
		case "hhzx" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 8){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected_2);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("黄昏之星");
			editor.putString("selected","hhzx");
			editor.commit();
			break;
		}
		case "wygd" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 9){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected_2);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("乌云盖顶");
			editor.putString("selected","wygd");
			editor.commit();
			break;
		}
		case "szwy" :
		{
			for(int i = 0 ; i < 11 ;i++){
				if(i == 10){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected_2);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}

			text_selected.setText("三只乌鸦");
			editor.putString("selected","szwy");
			editor.commit();
			break;
		}
		case "kdj" :
		{
			// Sets text and commits before the loop, unlike the other cases, but ends in the same
			// state.
			text_selected.setText("KDJ");
			editor.putString("selected","kdj");
			editor.commit();
			for(int i = 0 ; i < 11 ;i++){
				if(i == 0){
					mLabels[i].setBackgroundResource(R.drawable.rela_img_selected);
				}
				else{
					mLabels[i].setBackgroundResource(R.drawable.rela_bg_un);
				}
			}
			break;
		}
		}
	}
	/**
	 * Sends the user id and the given pattern to the server; the parameter shadows the field of
	 * the same name, so the field is not touched here.
	 */
	public void doPost(String url,String index_pattern) {
		URLWrapper urlKK = new URLWrapper(url);
		HttpURLConnection conn = urlKK.openConnection(
				"POST", 50000, 5000,
				null, null, true,null, true, true);

		try {
			conn.connect();
			// Form-style body, e.g. user_id=42&index_pattern=macd for a stored id of 42 and a
			// pattern of macd.
			String kk = "user_id="+sharedPreferences.getString("user_id", "")+"&index_pattern="+index_pattern;
			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			pw.write(new String(kk.getBytes(), "UTF-8"));
			pw.flush();
			pw.close();
			// Any other status skips reading the body, and the call ends quietly.
			int inx = conn.getResponseCode();
			if (inx == 200) {
				InputStream is = conn.getInputStream();
				//把输入流转换成字符串组
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
				StringBuffer buffer = new StringBuffer();

				String liner;
				// readLine drops line breaks, so a JSON reply spread over lines is joined into one
				// string, which JSONObject still parses.
				while((liner = reader.readLine())!=null){
					buffer.append(liner);
				}
				reader.close();
				String value = buffer.toString();
				if(!TextUtils.isEmpty(value)){
					try {
						JSONObject jObj = new JSONObject(value);
						// getString throws JSONException if "success" is missing; that is caught
						// below and only printed.
						String success = jObj.getString("success");
						if("true".equals(success)){
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Runs after a normal return and after a caught IOException alike, so the connection
			// is released either way.
			conn.disconnect();
		}
	}
	/**
	 * Asks the server for the user's saved pattern and stores it in index_pattern; every failure
	 * leaves the field as it was.
	 */
	public void doPost(String url) {
		URLWrapper urlKK = new URLWrapper(url);
		HttpURLConnection conn = urlKK.openConnection(
				"POST", 50000, 5000,
				null, null, true,null, true, true);

		try {
			conn.connect();
			// Only the user id is sent here, with no pattern, which asks for the saved value
			// rather than setting one.
			String kk = "user_id="+sharedPreferences.getString("user_id", "");

			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			pw.write(new String(kk.getBytes(), "UTF-8"));
			pw.flush();
			pw.close();
			int inx = conn.getResponseCode();
			if (inx == 200) {
				InputStream is = conn.getInputStream();
				//把输入流转换成字符串组
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
				StringBuffer buffer = new StringBuffer();

				String liner;
				while((liner = reader.readLine())!=null){
					buffer.append(liner);
				}
				reader.close();
				String value = buffer.toString();
				if(!TextUtils.isEmpty(value)){
					try {
						JSONObject jObj = new JSONObject(value);
						String success = jObj.getString("success");
						if("true".equals(success)){
							// For a reply of {"success":"true","data":{"index_pattern":"macd"}}
							// the field becomes "macd" and onPostExecute selects the second row. A
							// missing "data" or "index_pattern" throws JSONException, which is
							// caught below and leaves the field unchanged.
							index_pattern = jObj.getJSONObject("data").getString("index_pattern");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Disconnects whether the request succeeded, got a non-200 status, or failed with an
			// IOException.
			conn.disconnect();
		}
	}
}
