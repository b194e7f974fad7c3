/*
 * Extends the sortable indicator list with a per-row on/off switch and a settings button. The
 * switch states are kept in the checkedStates list, one per row by position, and the latest list
 * is exposed statically through getCheckedStates. Settings opens the indicator parameter page with
 * the indicator name and the arrays from its config entry.
 */
package com.wellebex.quotationgmu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.quotationgmu.R;
import com.wellebex.quotewidget.widget.SwitchView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * K线指标列表的适配器：拖动排序沿用 EditQuoListAdapter，每行另有指标开关和"设置"，
 * "设置"以指标名为标题打开指标参数页 gmu://klineset，参数名称和说明取本页配置 config.<指标名> 中的各数组。
 */
public class EditKlineListAdapter extends EditQuoListAdapter {
	// 最近建立的列表的开关状态，按行的位置
	private static ArrayList<Boolean> sCheckedStates;
	private Context context;
	private GmuConfig config;

	/**
	 * @param klineBooleans 各行的开关 "true<>false<>…"，缺的一行为开
	 */
	public EditKlineListAdapter(Context c, ArrayList<String> list, TextView title, TextView summary,
			GmuConfig _config, String klineBooleans) {
		super(c, list, title, summary, _config);
		context = c;
		config = _config;
		// The list is created here if it does not exist yet, so the loop below always has
		// something to walk.
		if (checkedStates == null) {
			checkedStates = new ArrayList<Boolean>();
		}
		// Missing text gives no flags, so every row counts as on.
		String[] flags = klineBooleans == null ? new String[0] : klineBooleans.split("<>");
		for (int i = 0; i < checkedStates.size(); i++) {
			// Only an exact "false" turns a row off; a missing or other value leaves it on. For
			// example, "true<>false" over 3 rows gives on, off, on.
			checkedStates.set(i, i >= flags.length || !"false".equals(flags[i]));
		}
		// The static reference points at the same list object, so switch changes made later are
		// seen by getCheckedStates.
		sCheckedStates = checkedStates;
	}

	public static HashMap<Integer, Boolean> getCheckedStates() {
		HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
		// Copies the states as position → state, giving an empty map when no adapter has been
		// built yet.
		for (int i = 0; sCheckedStates != null && i < sCheckedStates.size(); i++) {
			states.put(i, sCheckedStates.get(i));
		}
		return states;
	}

	/**
	 * 列表中还没有该指标时加在末尾，开关为开
	 */
	public void addItem(String name) {
		// Duplicate names are ignored. A new item also appends an on state, so states stay aligned
		// with items by position.
		if (!getItems().contains(name)) {
			getItems().add(name);
			checkedStates.add(true);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View row = super.getView(pos, convertView, parent);
		final SwitchView itemSwitch = (SwitchView) row.findViewById(R.id.kline_item_switch);
		itemSwitch.setVisibility(View.VISIBLE);
		// The switch is reset for every bind, because a recycled row may still show another
		// position's state.
		itemSwitch.setOpened(checkedStates.get(pos));
		itemSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View v) {
				// Writes to the state list by position. The setOpened call keeps the switch's
				// shown state the same as the stored value.
				checkedStates.set(pos, true);
				itemSwitch.setOpened(true);
			}

			@Override
			public void toggleToOff(View v) {
				checkedStates.set(pos, false);
				itemSwitch.setOpened(false);
			}
		});
		View settings = row.findViewById(R.id.kline_item_set);
		settings.setVisibility(View.VISIBLE);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is read at click time from the row's position.
				openSettings(getItemName(pos));
			}
		});
		return row;
	}

	// 指标参数页的输入：标题为指标名，config.<指标名> 中的数组（nameDes、KlineDestitle…）同名放入
	private void openSettings(String name) {
		Bundle extras = new Bundle();
		extras.putString("title", name);
		// When the config or the entry for this name is missing, the iterator is empty and only
		// the title is passed.
		JSONObject indicator = config == null ? null : config.getConfig().optJSONObject(name);
		Iterator<String> keys = indicator == null ? new ArrayList<String>().iterator() : indicator.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray values = indicator.optJSONArray(key);
			// Only keys whose value is an array are copied; other keys are skipped.
			if (values != null) {
				String[] texts = new String[values.length()];
				for (int i = 0; i < texts.length; i++) {
					// Each element is converted to text. An element that is missing or null
					// becomes an empty string.
					texts[i] = values.optString(i);
				}
				extras.putStringArray(key, texts);
			}
		}
		GmuManager.getInstance().openGmu(context, "gmu://klineset", null, extras);
	}
}
