/*
 * Shows a list preference's options in its own ListView inside an AlertDialog. The list is built
 * once in the constructor with a disabled header showing the summary. onClick reloads the
 * adapter's entries and checked row, resizes the list and shows it in a new dialog. The item click
 * listener saves the chosen entry value after the change listener accepts it, then dismisses the
 * dialog. The entry values "1000" and "1001" also write LEVEL1_SUBS through AppConfig. The color
 * setters apply at once to the views built in the constructor.
 */
package com.wellebex.quotationgmu.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.quotationgmu.R;

/**
 * 自定义布局ListPreference
 */
public class QiiListPreference extends ListPreference {
	/**
	 * One ListView reused by every dialog that onClick opens.
	 */
	private ListView listView;
	int headerTextColor;
	int itemTextColor;
	int listBackgroundColor;
	int headerBackgroundColor;
	ColorDrawable divider;
	private OptionAdapter adapter;
	protected TextView headerView;
	/**
	 * Replaced in the constructor by dip2px of 36 dp, so it holds pixels; updateHeight uses it as
	 * the row height.
	 */
	private int itemHeightDp = 30;
	private Context context = null;
	/**
	 * Set by onClick and dismissed by the click listener, so item clicks only arrive once onClick
	 * has run.
	 */
	private AlertDialog dialog;

	public QiiListPreference(Context context) {
		super(context);
		this.context = context;
		adapter = new OptionAdapter();
		itemHeightDp = GmuUtils.dip2px(getContext(), 48 * 0.75f);
		ListView listView = new ListView(context);
		listView.setVerticalScrollBarEnabled(false);
		// 颜色由之后的 setter 设到列表、标题和分隔线上
		if (listBackgroundColor != 0) {
			listView.setBackgroundColor(listBackgroundColor);
		}
		headerView = new TextView(context);
		if (headerTextColor != 0) {
			headerView.setTextColor(headerTextColor);
		}
		headerView.setBackgroundColor(headerBackgroundColor);
		headerView.setText(getSummary());
		headerView.setPadding(10, 6, 10, 6);
		headerView.setEnabled(false);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(context.getResources().getColor(R.color.qii_list_cache_color_hint));
		// A transparent selector means tapped rows show no highlight.
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(divider);
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView gives header rows id -1, so tapping the header does nothing. Other rows
				// carry OptionAdapter's id, which is the entry index without the header offset:
				// tapping the second option gives position 2 but id 1, reading entryValues[1].
				if (-1 != id) {
					// Get entry value
					CharSequence[] entryValues = getEntryValues();
					// Save selected value
					String newValue = entryValues[(int) id].toString();
					// When offline is true the change listener is not asked and setValue is
					// skipped.
					boolean offline = (newValue.equals("1000") || newValue.equals("1001"))
							&& !NetworkManager.getInstance().isNetworkConnected();
					// A change listener returning false closes the dialog without saving.
					if (!offline && !QiiListPreference.this.callChangeListener(newValue)) {
						dialog.dismiss();
						return;
					}
					if (!offline) {
						QiiListPreference.this.setValue(newValue);
					}
					
		        	// Option "1000" sets LEVEL1_SUBS to close and "1001" sets it to open, only
		        	// while the network is connected; with no network a toast is shown and the
		        	// value is not saved.
		        	if (entryValues[(int) id].equals("1000")) {
		        		if(!NetworkManager.getInstance().isNetworkConnected()){
		        			Toast.makeText(QiiListPreference.this.context, "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
		        		}else{
		        			AppConfig.setConfig("LEVEL1_SUBS", "close");
		        		}

	        		} else if(entryValues[(int) id].equals("1001")) { 
		        		if(!NetworkManager.getInstance().isNetworkConnected()){
		        			Toast.makeText(    QiiListPreference.this.context, "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
		        		}else{
		        			AppConfig.setConfig("LEVEL1_SUBS", "open");
		        		}
	        		}
					dialog.dismiss();
				}
			}
		});
		this.listView = listView;

		updateHeight();
	}

	public void setHeaderTextColor(int headerTextColor) {
		this.headerTextColor = headerTextColor;
		headerView.setTextColor(headerTextColor);
	}

	public void setItemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
	}

	public void setListBackgroundColor(int listBackgroundColor) {
		this.listBackgroundColor = listBackgroundColor;
		listView.setBackgroundColor(listBackgroundColor);
	}

	public void setHeaderBackgroundColor(int headerBackgroundColor) {
		this.headerBackgroundColor = headerBackgroundColor;
		headerView.setBackgroundColor(headerBackgroundColor);

	}

	public void setDivider(ColorDrawable divider) {
		this.divider = divider;
		listView.setDivider(divider);
		// ListView.setDivider takes its height from the drawable, so the height is set back to 2
		// px; updateHeight adds those 2 px per row.
		listView.setDividerHeight(2);
	}

	/**
	 * 点击时在对话框中显示自己的选项列表，选中项打勾
	 */
	@Override
	protected void onClick() {
		// Entries and the checked row are reloaded on each click, so entry or value changes made
		// after construction show up. findIndexOfValue gives -1 for an unmatched value, and then
		// no row is checked.
		adapter.entries = getEntries();
		adapter.checkedIndex = findIndexOfValue(getValue());
		headerView.setText(getSummary());
		updateHeight();
		// A view can have only one parent, so the list is detached from the previous dialog before
		// setView reuses it.
		if (listView.getParent() != null) {
			((ViewGroup) listView.getParent()).removeView(listView);
		}
		dialog = new AlertDialog.Builder(context).setView(listView).show();
	}

	private class SavedState extends Preference.BaseSavedState {

		protected SavedState() {
			super((Parcel) null);
		}
	}

	private class OptionAdapter extends BaseAdapter {
		private int checkedIndex;

		private CharSequence[] entries;

		@Override
		public int getCount() {
			// With no entries set, the adapter reports 3 rows whose text is null.
			return (null == entries ? 3 : entries.length);
		}

		@Override
		public Object getItem(int position) {
			return (null != entries && entries.length > position ? entries[position] : null);
		}

		@Override
		public long getItemId(int position) {
			// Equal to the adapter position, which the click listener uses as an index into the
			// entry values.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CharSequence item = (null == entries || entries.length <= position ? null
					: entries[position]);
			TextView label = null;
			if (null == convertView) {
				Context context = parent.getContext();
				int itemHeightPx = GmuUtils.dip2px(context, 48 * 0.75f);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemHeightPx);
				label = new TextView(context);
				label.setTextColor(itemTextColor);
				label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				label.setLayoutParams(layoutParams);
				label.setPadding(30, 0, 20, 0);
				convertView = label;
			} else {
				label = (TextView) convertView;
			}
			label.setText(item);
			if (checkedIndex == position) {
				// The check mark goes in the right-hand drawable slot; other rows clear it so a
				// recycled row does not keep a stale mark.
				label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qii_check, 0);
			} else {
				label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return convertView;
		}
	}

	private void updateHeight() {
		if (null != listView) {

			// The extra row is the header. For example, 3 entries give 4 × (itemHeightDp + 2) px,
			// with 2 px matching the divider height; null entries give 2 rows.
			int itemCount = (getEntries() == null ? 2 : 1 + getEntries().length);
			int listHeight = itemCount * (itemHeightDp+2);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, listHeight);
			listView.setLayoutParams(layoutParams);
		}
	}

}
