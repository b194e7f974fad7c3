/*
 * Shows a user's history of stock signals grouped by day in a pinned-section list. onInitPage
 * saves the user id and service address into the "gmu" SharedPreferences. It then runs an
 * AsyncTask that posts the user id to the getPiStock.json endpoint. doPost parses the response
 * into user records, sorts them newest date first, and flattens them into Bean rows with a section
 * header before each new date. An empty result shows a placeholder layout instead. onVisible
 * reuses the navigation page's back button with an icon loaded from the GMU file path or the
 * assets.
 */
package com.wellebex.mystockgmu;

import android.app.ProgressDialog;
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

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotewidget.widget.PinnedSectionListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogHistoryFragment extends PageBaseFragment {


	private static String mNaviPageId = null;
	private Context mContext;
	private Button slide_btn;
	private PinnedSectionListView listview;
	/**
	 * Row kinds for Bean: doPost creates items with 0 and section headers with 1, matching these
	 * values.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	private static boolean isNeedCache=false;
	private  SharedPreferences  sharedPreferences;
	private SharedPreferences.Editor editor;
	private  String his_url;
	private Drawable mBackDrawable;
	DogHistoryAdapter adapter;
	RelativeLayout rela_dog_null;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();
		View view = View.inflate(getActivity(), R.layout.dog_history,null);
		return view;
	}
	/**
	 * list holds the flattened rows, written by doPost on the background thread and read in
	 * onPostExecute; userList holds the parsed records before sorting.
	 */
	ArrayList<Bean> list=new ArrayList<Bean>();
	List userList=new ArrayList();
	@Override
	protected void onInitPage() {
		getActivity();
		sharedPreferences = getActivity().getSharedPreferences("gmu",Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
		// 用户 id 取自 UserManager，服务地址取自应用设置 "fstock_front_url"(未设置时用默认地址)
		editor.putString("user_id", UserManager.getUid()).putString("url", AppConfig.getConfig("fstock_front_url")).commit();
		// Putting a null value into SharedPreferences removes the key, so when the config value is
		// absent the default string resource supplies the base address.
		his_url=(  sharedPreferences.getString("url",  getString(R.string.default_fstock_front_url))) +"/fstock/analytics/getPiStock.json";
		rela_dog_null=(RelativeLayout)findViewById(R.id.rela_dog_null);
		listview=(PinnedSectionListView)findViewById(R.id.list);

		new AsyncTask<String, Void, Void>() {
			ProgressDialog  progressDialog=null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog= ProgressDialog.show(mContext, "", "获取数据中...", true);
			}
			@Override
			protected Void doInBackground(String... params) {

				// Posts only when a non-empty user id is stored; otherwise list stays empty and
				// the placeholder is shown.
				if(!sharedPreferences.getString("user_id", "").equals("")){
					doPost( his_url);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				progressDialog.dismiss();

				// Any rows at all replace the adapter and hide the placeholder; no rows shows it.
				if( list.size()>0){

				adapter=new DogHistoryAdapter(getActivity(),list);
				listview.setAdapter(adapter);
				rela_dog_null.setVisibility(View.GONE);}
				else{

					rela_dog_null.setVisibility(View.VISIBLE);
				}
			}
		}.execute("");


		try {
			InputStream inputStream = null;

			// An empty GMU path falls back to the bundled asset. Otherwise the relative path is
			// appended directly, so the GMU path must end with a separator.
			if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
				inputStream = getActivity().getApplicationContext().getAssets().open("gmu/gmu_icon/top_back.png");
			} else {
				inputStream = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + "gmu/gmu_icon/top_back.png");
			}
			mBackDrawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInVisible() {
		super.onInVisible();

		// Hides the header's back button while this page is out of view; onVisible restores the
		// navigation back button.
		getHeader().getBackBtn().setVisibility(View.GONE);
	}


	@Override
	public void onVisible() {
		super.onVisible();
		PageManager pageManager = HybridCore.getInstance().getPageManager();
		NavigationFragment navigationFragment = (NavigationFragment)pageManager.getPage(mNaviPageId);

		if (navigationFragment != null) {
			slide_btn = navigationFragment.getBackBtn();

			if (slide_btn != null) {
				slide_btn.setVisibility(View.VISIBLE);
				slide_btn.setBackgroundDrawable(mBackDrawable);

				slide_btn.setText("");
				slide_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HybridCore.getInstance().getPageManager().back();
					}
				});
			}

		}



	}

	/**
	 * Sends "user_id=<id>" as the POST body and rebuilds list from the response on success. The
	 * two timeout values are passed straight to URLWrapper.
	 */
	public void doPost(String url){


		URLWrapper mWrapper = new URLWrapper(url);

		HttpURLConnection conn = mWrapper.openConnection("POST", 50000,5000, null, null, true, null, true, true);

					BufferedReader reader = null;
					InputStream is = null;


					try {

							conn.connect();

							String kk="user_id="+sharedPreferences.getString("user_id", "");

							PrintWriter pw = new PrintWriter(conn.getOutputStream());
							pw.write(new String(kk.getBytes(), "UTF-8"));
							pw.flush();
							pw.close();
							// Only a 200 response is read; any other status leaves list and
							// userList as they were.
							if(conn.getResponseCode() == 200){

								is = conn.getInputStream();
								reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

								String liner = null;
								StringBuffer buffer = new StringBuffer();
								while ((liner = reader.readLine()) != null) {
									buffer.append(liner);
								}
								String str="";
								str= buffer.toString();
								if(!TextUtils.isEmpty(str)){
								String success = null;

									try {
									JSONObject jObj=new JSONObject(str);
										success = jObj.getString("success");

										// On success both lists are cleared before refilling.
										// Records whose index_pattern is "ctxt" are skipped. Item
										// text joins stock_name, index_pattern and entrust_bs with
										// "<>", so name A, pattern X and an empty entrust_bs give
										// "A<>X<>null".
										if ("true".equals(success)){

											list.clear();
											userList.clear();
											JSONArray dataarray = jObj.getJSONArray("data");
											for (int i = 0; i < dataarray.length(); i++) {

												JSONObject data = dataarray.getJSONObject(i);
												String stock_code = data.getString("stock_code");
												String code_type = data.getString("code_type");
												String stock_name=data.getString("stock_name");

												String index_pattern = data.getString("index_pattern");
												String entrust_bs = data.getString("entrust_bs");
												String create_date = data.getString("create_date");
												if(!index_pattern.equals("ctxt")){
													if (!"".equals(entrust_bs) && entrust_bs != null) {
														userList.add(new user(stock_name+"<>"+ index_pattern + "<>" + entrust_bs, create_date));

													} else {
														userList.add(new user(stock_name+"<>"+ index_pattern + "<>" + "null", create_date));
													}
												}
											}
										}
										// Sorting and flattening run even when success is not
										// "true", over whatever userList already holds.
										sortClass sort = new sortClass();
										Collections.sort(userList, sort);
										for(int i=0;i<userList.size();i++){
											user temp= (user) userList.get(i);
												// After the descending sort, equal dates sit next to
												// each other, so a header is added only when the
												// date differs from the previous record. For dates
												// D2, D2, D1 this yields header D2, item, item,
												// header D1, item.
												if(i>0&&temp.getDate().equals(((user) userList.get(i-1)).getDate())){
												}
												else{
													// 每个新日期前插入一个分组标题
													SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
													SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
													Date d = null;
													try {
														// create_date is read as yyyyMMdd and shown as
														// yyyy-MM-dd, and the header for the current day
														// reads "今天" instead.
														d = sdf1.parse(temp.getDate());
													} catch (Exception e) {
														e.printStackTrace();
													}
													if(GetNowDate().equals(sdf2.format(d))){
														list.add(new Bean(1,"今天"));
													}
													else{
														list.add(new Bean(1, sdf2.format(d)));
													}
												}
												list.add(new Bean(0,temp.getItem()));

										}


									} catch (JSONException e) {
										e.printStackTrace();
									}
								}










							}


					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							// Closing the reader also closes the wrapped stream, so is is closed
							// directly only when no reader was created.
							if (reader != null) {
								reader.close();
							} else if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (conn != null) {
							conn.disconnect();
						}
					}

	}


	/**
	 * Compares dates in reverse for newest first; plain string comparison is chronological because
	 * yyyyMMdd has fixed-width digits.
	 */
	class sortClass implements Comparator {
		public int compare(Object arg0, Object arg1) {
			user user0=(user)arg0;
			user user1=(user)arg1;
			int flag=user1.getDate().compareTo(user0.getDate());
			return flag;
		}
	}
	/**
	 * Pairs the joined display text of one record with its raw yyyyMMdd date string.
	 */
	class user{
		private String itemi;
		private String datei;
		public user(String item,String date){
			this.itemi=item;
			this.datei=date;
		}
		public String getItem(){
			return this.itemi;
		}
		public String getDate(){
			return this.datei;
		}
	}
	/**
	 * Formats today with the same yyyy-MM-dd pattern as the section headers so the two strings can
	 * be compared directly.
	 */
	public String GetNowDate() {
		String temp_str = "";
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		temp_str = sdf.format(dt);
		return temp_str;
	}
}
