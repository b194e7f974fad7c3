package com.wellebex.quotationgmu;

import android.content.SharedPreferences;
import android.view.View;

import com.wellebex.gmubase.widget.PageBaseFragment;

// Visible-state setup: the header title and buttons, and the "restore default" click
// that writes the default indicator values and then refreshes the chart.
public class KlineSetFragment extends PageBaseFragment {
	private String		indicatorName;
	private SharedPreferences.Editor		prefsEditor;
	@Override
	public void onVisible() {
		super.onVisible();
		// The title string is the key for everything below: the OBV check and every branch of the
		// click handler compare against indicatorName plus "设置", so a null indicatorName yields
		// "null设置" and matches no branch.
		setTitle(indicatorName + "设置");
		// OBV hides the restore button, so its branch in the click handler is reached only if this
		// visibility is changed.
		if (getHeader().getTitle().toString().equals("OBV设置"))
			getHeader().getRightBtn1().setVisibility(View.GONE);
		else
			getHeader().getRightBtn1().setVisibility(View.VISIBLE);
		getHeader().getRightBtn1().setText("恢复默认");
		getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first branch whose title matches writes anything; an unmatched title
				// commits nothing but still redraws the chart.
				if (getHeader().getTitle().toString().equals("K线均线设置")) {
					// The list keys are reset as a group: "klinecount" is 3 while six period keys
					// are written, so kline_4 to kline_6 hold values beyond the count.
					prefsEditor.putString("kline", "");
					prefsEditor.putString("klinecount", "3");
					prefsEditor.putString("kline_1", "5");
					prefsEditor.putString("kline_2", "10");
					prefsEditor.putString("kline_3", "30");
					prefsEditor.putString("kline_4", "5");
					prefsEditor.putString("kline_5", "5");
					prefsEditor.putString("kline_6", "5");
					// commit() writes synchronously, so the stored values are in place before
					// showKline() runs below.
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("成交量设置")) {
					prefsEditor.putString("cjl", "");
					prefsEditor.putString("cjlcount", "3");
					prefsEditor.putString("cjl_1", "5");
					prefsEditor.putString("cjl_2", "10");
					prefsEditor.putString("cjl_3", "20");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("BOLL设置")) {
					prefsEditor.putString("BOLL_1", "20");
					prefsEditor.putString("BOLL_2", "2");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("RSI设置")) {
					prefsEditor.putString("RSI_1", "6");
					prefsEditor.putString("RSI_2", "12");
					prefsEditor.putString("RSI_3", "24");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("MACD设置")) {
					prefsEditor.putString("MACD_1", "12");
					prefsEditor.putString("MACD_2", "26");
					prefsEditor.putString("MACD_3", "9");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("KDJ设置")) {
					prefsEditor.putString("KDJ_1", "9");
					prefsEditor.putString("KDJ_2", "3");
					prefsEditor.putString("KDJ_3", "3");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("W%R设置")) {
					prefsEditor.putString("W%R_1", "14");
					prefsEditor.putString("W%R_2", "28");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("BIAS设置")) {
					prefsEditor.putString("BIAS_1", "6");
					prefsEditor.putString("BIAS_2", "12");
					prefsEditor.putString("BIAS_3", "24");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("ASI设置")) {
					prefsEditor.putString("ASI_1", "6");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("VR设置")) {
					prefsEditor.putString("VR_1", "24");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("DMA设置")) {
					prefsEditor.putString("DMA_1", "10");
					prefsEditor.putString("DMA_2", "50");
					prefsEditor.putString("DMA_3", "10");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("PSY设置")) {
					prefsEditor.putString("PSY_1", "12");
					prefsEditor.putString("PSY_2", "6");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("OBV设置")) {
					prefsEditor.putString("OBV_1", "5");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("CCI设置")) {
					prefsEditor.putString("CCI_1", "14");
					prefsEditor.commit();
				}
				// Runs after every click, whatever the title, so the chart is rebuilt from the
				// values just committed.
				showKline();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
