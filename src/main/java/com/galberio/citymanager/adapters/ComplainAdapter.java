/*
 * Shows the user's complaints, each with its title and a status label whose text and background
 * come from the integer status. Titles flagged by newProgress "1" are drawn in the highlight
 * color. addBeans appends further items to the list the caller passed in and redraws it.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.ComplainResp;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class ComplainAdapter extends BaseAdapter {
	/**
	 * Values 0, 1 and 3 get their own label in getView, and every other status, 4 or not, falls
	 * through to the finished label.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_REJECTED = 1;
	public static final int STATUS_DOING = 3;
	public static final int STATUS_FINISHED = 4;
	
	private Context context;
    private List<ComplainResp.Complain> complains = new ArrayList<ComplainResp.Complain>();
    
    public ComplainAdapter(Context context, ArrayList<ComplainResp.Complain> complains) {
    	this.context = context;
        // Keeps the caller's list by reference rather than a copy.
        this.complains = complains;
    }
	
    public int getCount() {
        return this.complains.size(); 
    }
 
    public Object getItem(int position) {
        return this.complains.get(position);
    }
 
    public long getItemId(int position) {
        return position;  
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows use the item_complain layout, which must contain tv_title and tv_state, and the
        // holder saves those lookups on later binds.
        if(convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_complain, parent, false);
        	ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTv = (CustomTv)convertView.findViewById(R.id.tv_title);
            viewHolder.stateTv = (CustomTv)convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        }
        
        ComplainResp.Complain complain = complains.get(position);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        viewHolder.titleTv.setText(complain.title);
        
        // Both branches set the color so that a recycled row loses the previous complaint's
        // highlight.
        if(complain.newProgress != null && complain.newProgress.equals("1")){
        	viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.style_blue));
        }else{
        	viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.color_text_dark));
        }
        
        if(complain.status == STATUS_WAITING) {
        	viewHolder.stateTv.setText("等待受理");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_yellow);
        }else if(complain.status == STATUS_REJECTED) {
        	viewHolder.stateTv.setText("投诉未接收");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_red);
        }else if(complain.status == STATUS_DOING) {
        	viewHolder.stateTv.setText("正在处理");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_blue);
        }else {
        	viewHolder.stateTv.setText("处理完毕");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_green);
        }
        
        return convertView;
    }
    
    public void addBeans(List<ComplainResp.Complain> newComplains) {
    	// Recreates the list if the constructor received null, appends the new page and asks the
    	// list view to redraw.
    	if(complains == null)
    		complains = new ArrayList<ComplainResp.Complain>();
    	complains.addAll(newComplains);
    	notifyDataSetChanged();
    }
    
    public final class ViewHolder {
        public CustomTv titleTv;
        public CustomTv stateTv;
    }
}
