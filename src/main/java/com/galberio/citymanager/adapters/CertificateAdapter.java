/*
 * Shows the user's certificate applications, with the category name as the title and a colored
 * label for the review status. The static helpers convert between a category code and an (index,
 * position) pair. The code's first two digits pick the index, and the digits after those give the
 * position. getCategoryCodeByIndexAndPosition builds the code back from the pair, and
 * getCategoryInResp finds a category by its code.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.CategoryResp;
import com.galberio.citymanager.beans.CertResp;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class CertificateAdapter extends BaseAdapter {
	/**
	 * These are compared as strings against certificate.status, and each one maps to a label text
	 * and background in getView.
	 */
	public static final String STATUS_WAITING = "0";
	public static final String STATUS_REJECTED = "2";
	public static final String STATUS_PASSED = "1";
	
	private Context context;
    private List<CertResp.Certificate> certificates = new ArrayList<CertResp.Certificate>();
    
    public CertificateAdapter(Context context, ArrayList<CertResp.Certificate> certificates) {
    	this.context = context;
        this.certificates = certificates;
    }
	
    public int getCount() {
        return this.certificates.size(); 
    }
 
    public Object getItem(int position) {
        return this.certificates.get(position);
    }
 
    public long getItemId(int position) {
        return position;  
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_complain, parent, false);
        	ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTv = (CustomTv)convertView.findViewById(R.id.tv_title);
            viewHolder.stateTv = (CustomTv)convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        }
        
        CertResp.Certificate certificate = certificates.get(position);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        viewHolder.titleTv.setText(certificate.category.name);
        
        // Both branches set a color so that a recycled row drops the previous certificate's
        // highlight.
        if(certificate.newProgress != null && certificate.newProgress.equals("1")){
        	viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.style_blue));
        }else{
        	viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.color_text_dark));
        }
        
        // certificate.status must be non-null, since equals is called on it.
        if(certificate.status.equals(STATUS_WAITING)) {
        	viewHolder.stateTv.setText("等待受理");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_yellow);
        }else if(certificate.status.equals(STATUS_REJECTED)) {
        	viewHolder.stateTv.setText("不通过");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_red);
        }else if(certificate.status.equals(STATUS_PASSED)) {
        	viewHolder.stateTv.setText("通过");
        	viewHolder.stateTv.setBackgroundResource(R.drawable.shape_green);
        }
        
        return convertView;
    }
    
    public void addBeans(List<CertResp.Certificate> newCertificates) {
    	if(certificates == null)
    		certificates = new ArrayList<CertResp.Certificate>();
    	certificates.addAll(newCertificates);
    	notifyDataSetChanged();
    }
    
    public final class ViewHolder {
        public CustomTv titleTv;
        public CustomTv stateTv;
    }
    
    public static int getIndexByCategoryCode(String categoryCode) {
    	int index = 0;
    	// 分类代码前缀与index的对应：02→0，01→1，03→2，04→3，05→4；不足4位时为0
		String start = categoryCode.length()<4 ? "020":categoryCode.substring(0, 4);
		if(start.startsWith("02"))
			index = 0;
		else if(start.startsWith("01"))
			index = 1;
		else if(start.startsWith("03"))
			index = 2;
		else if(start.startsWith("04"))
			index = 3;
		else if(start.startsWith("05"))
			index = 4;
		return index;
	}
	
    public static int getPositionByCategoryCode(String categoryCode) {
    	// Drops the first two digits and turns the rest into a 0-based position: "0203" gives
    	// "03", then 3, then 2. The rest must be numeric, or parseInt throws
    	// NumberFormatException.
    	String start = categoryCode.substring(2);
		return Integer.parseInt(start)-1;
	}
	
    /**
     * Reverses the two getters above: index 1 with position 2 gives "0103", and index 0 with
     * position 9 gives "02010", which still maps back to 0 and 9. An index outside 0 to 4 gives an
     * empty string.
     */
    public static String getCategoryCodeByIndexAndPosition(int index, int position) {
    	String code = "";
    	if(index==0)
    		code = "020"+(position+1);
    	else if(index==1)
    		code = "010"+(position+1);
    	else if(index==2)
    		code = "030"+(position+1);
    	else if(index==3)
    		code = "040"+(position+1);
    	else if(index==4)
    		code = "050"+(position+1);
    	return code;
	}
    
    /**
     * Searches linearly for an exact code match. A null response or no match returns null, and if
     * codes repeat, the first match wins.
     */
    public static CategoryResp.Category getCategoryInResp(String code, CategoryResp resp) {
    	if(resp != null)
    		for(int i=0; i<resp.rows.size(); i++) {
    			CategoryResp.Category category = resp.rows.get(i);
    			if(category.code.equals(code))
    				return category;
    		}
    	return null;
    }
}
