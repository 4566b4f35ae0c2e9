/*
 * Lists the materials of one certificate application and, for each one, whether it passed or
 * failed review. The application-wide status string and description come in through the
 * constructor. A status ending in "1" makes getCount add one row after the materials, and getView
 * draws that row as a tip carrying the description instead of a material. Rows are recycled
 * through a ViewHolder kept as the view's tag.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.CertResp;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class CertAdapter extends BaseAdapter {
	private Context context;
	private List<CertResp.Mat> mats = new ArrayList<CertResp.Mat>();
	private String status = "";
	private String desc = "";
 
    public CertAdapter(Context context, List<CertResp.Mat> mats, String status, String desc) {
    	this.context = context;
    	this.mats = mats;
		this.status = status;
		this.desc = desc;
    }
 
    public int getCount() {
    	// For example, 3 materials with status "1" give 4 rows, and the extra row is at position
    	// 3.
    	if(status.endsWith("1")) {
    		return mats.size()+1; // 增加提醒一行的文字
    	}
        return mats.size(); 
    }
 
    public Object getItem(int position) {
        return "";
    }
 
    public long getItemId(int position) {
        return 0;  
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_cert, parent, false);
        	ViewHolder viewHolder = new ViewHolder();
            viewHolder.mainTv = (CustomTv)convertView.findViewById(R.id.tv_title);
            viewHolder.stateImg = (CustomImg)convertView.findViewById(R.id.img_state);
            viewHolder.replyLl = (LinearLayout)convertView.findViewById(R.id.ll_reply);
            viewHolder.replyTv = (CustomTv)convertView.findViewById(R.id.tv_reply);
            convertView.setTag(viewHolder);
        }
        
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        // This must match getCount: the extra row is exactly position mats.size(), so mats.get is
        // never called for it.
        if(status.endsWith("1") && position == mats.size()) { // 增加提醒一行的文字
        	viewHolder.stateImg.setVisibility(View.GONE);
        	viewHolder.replyLl.setVisibility(View.GONE);
        	viewHolder.mainTv.setText("温馨提示：\r\n"+desc);
        }else {
        	CertResp.Mat mat = mats.get(position);
        	viewHolder.mainTv.setText(mat.name);
        	if(status.equals("0")) { // 申请状态为0时，各项均不显示证件状态和回复
        		viewHolder.stateImg.setVisibility(View.GONE);
        		viewHolder.replyLl.setVisibility(View.GONE);
        	} else {
        		// Visibility is restored here before the per-material checks because a recycled
        		// row may have been hidden by the tip row or by the status "0" case.
        		viewHolder.stateImg.setVisibility(View.VISIBLE);
            	viewHolder.replyLl.setVisibility(View.VISIBLE);
        		if(mat.status.equals("2")) { // 不通过
        			viewHolder.stateImg.setImageResource(R.drawable.icon_wrong);
        			viewHolder.replyTv.setText(mat.verifyOpinion);
        		}else if(mat.status.equals("1")) { // 通过
        			viewHolder.stateImg.setImageResource(R.drawable.icon_right);
        			viewHolder.replyLl.setVisibility(View.GONE);
        		}else {
        			viewHolder.stateImg.setVisibility(View.INVISIBLE);
        			viewHolder.replyLl.setVisibility(View.GONE);
        		}
        	}
        }
        
        return convertView;
    }
    
    public final class ViewHolder {
        public CustomTv mainTv;
        public CustomImg stateImg;
        public LinearLayout replyLl;
        public CustomTv replyTv;
    }
}
