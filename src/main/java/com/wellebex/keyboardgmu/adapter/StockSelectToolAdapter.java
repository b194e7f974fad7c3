/*
 * Lists tool entries parsed from a JSON array; each row shows an icon and a title, with a divider
 * under every row but the last. Icons are loaded by name from the GMU icon folder: from app assets
 * when the GMU file path is empty, from that path otherwise. Each icon is then scaled to 28dp
 * height, keeping its aspect ratio. Each row is inflated anew in getView without reusing
 * convertView.
 */
package com.wellebex.keyboardgmu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.keyboardgmu.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockSelectToolAdapter extends BaseAdapter {

	private ArrayList<ItemContent> mItems = new ArrayList<ItemContent>();
	private Context mContext;

	public StockSelectToolAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, including -1, give null instead of throwing.
		return position <= getCount() - 1 && position > -1 ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = View.inflate(mContext, R.layout.hlkb_select_tool_item, null);
		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		TextView title = (TextView) item.findViewById(R.id.title);
		View didver = item.findViewById(R.id.didver);
		// An icon that fails to load leaves the layout's default image.
		Bitmap tmp = getDrawByAssetsName(mItems.get(position).iconname);
		if (tmp != null) {
			icon.setImageBitmap(getResizeBmp(tmp));
		}
		title.setText(mItems.get(position).title);
		if (position == getCount() - 1) {
			didver.setVisibility(View.GONE);
		}else {
			didver.setVisibility(View.VISIBLE);
		}
		return item;
	}

	/**
	 * The action string is kept for callers; the adapter itself only shows the title and icon.
	 */
	public class ItemContent {
		public String title;
		public String iconname;
		public String action;
	}
	/**
	 * Items are appended, so calling this again adds to the existing list. The first entry that
	 * fails to parse stops the loop, though entries before it are kept. Missing keys leave the
	 * field null.
	 */
	public void setItems(JSONArray items) {
		if (items != null) {
			int size = items.length();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					try {
						if (items.getJSONObject(i) instanceof JSONObject) {
							JSONObject tmp = items.getJSONObject(i);
							ItemContent ic = new ItemContent();
							if (tmp.has("title")) {
								String title = tmp.getString("title");
								ic.title = title;
							}
							if (tmp.has("action")) {
								String action = tmp.getString("action");
								ic.action = action;
							}
							if (tmp.has("icon")) {
								String iconname = tmp.getString("icon");
								ic.iconname = iconname;
							}
							mItems.add(ic);
						}

					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		if (mItems!=null && mItems.size() != 0) {
			this.notifyDataSetChanged();
		}
	}

	private Bitmap getDrawByAssetsName(String imgname) {
		Bitmap old = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_4444 is a preferred config that uses fewer bytes per pixel than ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		InputStream is = null;
		try {
			// The GMU path is joined directly to the relative name, so it must end with a
			// separator.
			if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
				is = this.mContext.getApplicationContext().getAssets().open(String.format("gmu/gmu_icon/%s.png", imgname));
			} else {
				is = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + String.format("gmu/gmu_icon/%s.png", imgname));
			}
			// Any open or decode failure is logged and null is returned; the stream is closed
			// either way.
			old = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return old;
	}

	/**
	 * For example, density 2 gives a target height of 56 px, and a 40x28 icon scales by 2.0 to
	 * 80x56. An icon already 56 px high is returned unchanged. The width is kept at 1 px or more.
	 */
	private Bitmap getResizeBmp(Bitmap old) {
		Bitmap bmp = null;
		if (old != null) {
			bmp = old;
		}
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			//设置想要的大小
			float density = mContext.getResources().getDisplayMetrics().density;
			int newHeight = (int) (28 * density);
			//计算缩放比例
			float scaleHeight = ((float) newHeight) / height;
			float scale = 1f;
			if (scaleHeight != 1) {
				scale = scaleHeight;
			}
			//得到新的图片
			if (scale != 1) {
				int w = (int) (width * scale);
				if (w <= 0) {
					w = 1;
				}
				bmp = Bitmap.createScaledBitmap(bmp, w, newHeight, true);
			}
		}
		return bmp;
	}

}
