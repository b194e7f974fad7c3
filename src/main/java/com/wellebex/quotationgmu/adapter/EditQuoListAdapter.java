/*
 * Backs a drag-to-reorder list of names, where every row shows a name and every row except the
 * fixed names "自选" and "全景" also shows an icon strip. Reordering works on a working copy.
 * copyToTemp fills tempItems from the list, moveItem shifts entries in that copy and in
 * checkedStates, then notifies the registered listener, and commitTemp writes the copy back into
 * the list the constructor received. While animating, getView hides the row at selectedPosition
 * unless hideSelected is set, and slides the rows on one side of it by slideDistance in the
 * direction chosen with setAnimDirection.
 */
package com.wellebex.quotationgmu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.quotationgmu.R;

import java.util.ArrayList;

public class EditQuoListAdapter extends BaseAdapter{	
	private Context context;
	private ArrayList<String> items;
	private GmuConfig config;
    public int sortMode =0;
    private onExchangeOrderListener exchangeOrderListener;
    private int dragStart = Integer.MIN_VALUE;
    private int dragEnd = Integer.MIN_VALUE;
    /**
     * -1 matches no row, so no row is hidden or given the selected background color.
     */
    private int selectedPosition = -1;
    private boolean animating = true;
    private boolean hideSelected = false;
    private ArrayList<String> tempItems = new ArrayList<String>();	
    /**
     * -1 turns slide animations off. 1 slides rows below the selected one up by slideDistance, and
     * 0 slides rows above it down.
     */
    private int animDirection = -1;
    private int slideDistance;
    /**
     * One flag per row, kept in step with the names by moveItem; it is only created when the
     * constructor receives a non-empty list.
     */
    public ArrayList<Boolean> checkedStates;
    private TextView titleView ;
    private TextView summaryView;
    private int cellDefaultColor = Integer.MIN_VALUE;
    private int cellSelectedColor = Integer.MIN_VALUE;
    @Override
	public Object getItem(int position) {
        return getItemName(position);
	}
    
	/**
	 * Stores the caller's list itself, so commitTemp later rewrites that same list object.
	 */
	public EditQuoListAdapter(Context c, ArrayList<String> list, TextView title,TextView summary,GmuConfig _config){
		context = c;
		items = list;
		config = _config;
		titleView = title;
		summaryView = summary;
		if(items != null && items.size() != 0) {
			checkedStates = new ArrayList<Boolean>();
			for(int i=0, size = items.size(); i<size; i++){
				checkedStates.add(false);
			}
		}
	}
	
	public ArrayList<String> getItems(){
	    return items;
	}
	
	public void setHideSelected(boolean hide) {
        hideSelected = hide;
    }
	
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
	
	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		// A new row is inflated on every call and convertView is never reused, so visibility,
		// animation and background always start from the layout's defaults; that is why each
		// branch below only sets what differs.
		convertView = LayoutInflater.from(context).inflate(R.layout.hlqg_item_list_element, null);
			
		/** Get data item for this position */
		String item = items.get(pos);
		/** Get item layout and text view */
		View rootView = convertView.findViewById(R.id.dragId);
		LinearLayout indexNode = (LinearLayout) convertView.findViewById(R.id.container);
		TextView textView = (TextView) convertView.findViewById(R.id.stock_name);
		View line1 = (View)convertView.findViewById(R.id.line_1);
		View line2 = (View)convertView.findViewById(R.id.line_fill);
		LinearLayout iconLinear=(LinearLayout)convertView.findViewById(R.id.icon_linear);
		textView.setText(item);	
		// The last row swaps the separator line for the fill line; with 4 items this is pos 3.
		if(pos == items.size()-1){
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
		}else{
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);	
		}
		if(!items.get(pos).toString().equals("自选")&&!items.get(pos).toString().equals("全景")){
			iconLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
			iconLinear.setVisibility(View.VISIBLE);
		}else{
			// The fixed entries shrink the icon strip to 1 px, hide it, and hide both lines, so
			// they cannot be dragged visually.
			iconLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			iconLinear.setVisibility(View.GONE);	
			line1.setVisibility(View.GONE);	
			line2.setVisibility(View.GONE);	
		}
		// Hide selected item when in drag mode
		if (animating) {
	    	if (pos == selectedPosition && !hideSelected) {
	    		// INVISIBLE rather than GONE keeps the row's space, leaving a gap where the
	    		// dragged row sits.
	    		indexNode.setVisibility(View.INVISIBLE);
	    		rootView.setVisibility(View.INVISIBLE);
	        }
            //Animate items involved in the order changes
            if (animDirection != -1) {
            	// Example: selectedPosition 2 with direction 1 slides rows 3, 4 and onward up;
            	// direction 0 slides rows 0 and 1 down.
            	if (animDirection == 1) {
            		if(pos > selectedPosition) convertView.startAnimation(createSlideAnimation(0, -slideDistance));
            	} else if (animDirection == 0) {
            		if(pos < selectedPosition) convertView.startAnimation(createSlideAnimation(0, slideDistance));
            	}
            }
		}
		
		// 单元格背景：拖动中的行用高亮色，其他行用默认色
		int cellColor = pos == selectedPosition ? cellSelectedColor : cellDefaultColor;
		if (cellColor != Integer.MIN_VALUE) {
			convertView.setBackgroundColor(cellColor);
		}
		if (config != null) {
			// A style color of Integer.MIN_VALUE means none is configured, and the layout's text
			// color stays.
			int color = config.getStyleColor("stockNameColor");
			if (color != Integer.MIN_VALUE) {
				textView.setTextColor(color);
			}
		}
		return convertView;
	}
	
	/**
	 * Edits only tempItems, so copyToTemp must run before and commitTemp after. Example on
	 * [A,B,C,D] from 1 to 3: B is added at 4, giving [A,B,C,D,B], then index 1 is removed, giving
	 * [A,C,D,B]. From 3 to 1: D is added at 1, giving [A,D,B,C,D], then the old copy, now at 4, is
	 * removed.
	 */
	public void moveItem(int from, int to){
		Object item = getTempItem(from);
		if (from < to) {
			tempItems.add(to+1,(String) item);
			tempItems.remove(from);	
		} else {
			tempItems.add(to,(String) item);
			tempItems.remove(from+1);
		}	
		// 勾选状态随名称一起移动
		checkedStates.add(to, checkedStates.remove(from));
		animating = true;
		// A listener must have been set before any move is made.
		exchangeOrderListener.onExchangeOrder();
	}
	
	public Object getTempItem(int position){
        return tempItems.get(position);
    }
	
	@Override
	public int getCount() {
		return (items == null? 0:items.size());
	}
	
	public String getItemName(int position){
	    return (items != null && items.size()>position ? items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
     * Copy original items to temp array
     */
    public void copyToTemp() {
        // Clearing first keeps repeated calls from appending a second copy.
        tempItems.clear();
        for ( String item : items){
       	tempItems.add(item);	
        }
    }

    /**
     * Commit temp array to original items
     */
    public void commitTemp() {
	   // The list is refilled in place, so anyone holding it sees the new order.
	   items.clear();
	   for( String item : tempItems){
		   items.add(item);
	   }		
    }
    
    public void setAnimDirection(int direction) {
        animDirection = direction;
    }
    
    public void setSlideDistance(int distance) {
        slideDistance = distance;
    }
    
    public Animation createSlideAnimation(int x, int y) {
        // Moves from the row's own place to an absolute pixel offset of (x, y); fill-after keeps
        // the row at the offset once the 100 ms run ends.
        Animation slideAnim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0, 
                                    Animation.ABSOLUTE, x, 
                                    Animation.RELATIVE_TO_SELF, 0, 
                                    Animation.ABSOLUTE, y);
        slideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnim.setFillAfter(true);
        slideAnim.setDuration(100);
        slideAnim.setInterpolator(new AccelerateInterpolator());;
        return slideAnim;
    }

    public interface onExchangeOrderListener{
	void onExchangeOrder();
		
    }
	
    public void setOnExchangeOrderListener(onExchangeOrderListener listener) {
	this.exchangeOrderListener = listener;
    }
    
    /**
     * Takes the end first and the start second.
     */
    public void setDragRange(int end, int start) {
    	this.dragStart = start;
    	this.dragEnd = end;
    }

    /**
     * 单元格的默认背景色和高亮色，Integer.MIN_VALUE 表示不设
     */
    public void setCellColors(int defaultColor, int selectedColor) {
    	this.cellDefaultColor = defaultColor;
    	this.cellSelectedColor = selectedColor;
    }
    
    

}
