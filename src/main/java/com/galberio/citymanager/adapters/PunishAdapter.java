/*
 * Binds penalty case records to list rows, each with a category name derived from its categoryCode
 * and a stage badge chosen by its status. getView reuses rows through a ViewHolder and sets
 * colours on every bind, because recycled rows keep their earlier styling. addBeans appends more
 * records and refreshes. getCodeNameByCode turns a code into an index of
 * MainAdapter.complainStrings.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.PunishResp;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class PunishAdapter extends BaseAdapter
{
    
    private List<PunishResp.Punish> punishs = new ArrayList<PunishResp.Punish>();
    private Context context;
    
    public PunishAdapter(Context context, List<PunishResp.Punish> punishs)
    {
        this.context = context;
        this.punishs = punishs;
    }
    
    @Override
    public int getCount()
    {
        return punishs.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return punishs.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_punish, parent, false);
            
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTv = (CustomTv)convertView.findViewById(R.id.tv_title);
            viewHolder.stateTv = (CustomTv)convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        }
        
        PunishResp.Punish punish = punishs.get(position);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.titleTv.setText(getCodeNameByCode(punish.categoryCode));
        // The title turns blue only when newProgress is exactly "1"; both branches set a colour so
        // a recycled row does not stay blue.
        if (punish.newProgress != null && punish.newProgress.equals("1"))
        {
            viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.style_blue));
        }
        else
        {
            viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.color_text_dark));
        }
        
        // Status is compared with the STATUS_ constants below. Any other value leaves the badge
        // text and background from the row's previous use.
        if (punish.status.equals(STATUS_TOLD))
        {
            viewHolder.stateTv.setText("事先告知阶段");
            viewHolder.stateTv.setBackgroundResource(R.drawable.shape_yellow);
        }
        else if (punish.status.equals(STATUS_HOLD))
        {
            viewHolder.stateTv.setText("听证告知阶段");
            viewHolder.stateTv.setBackgroundResource(R.drawable.shape_red);
        }
        else if (punish.status.equals(STATUS_DOING))
        {
            viewHolder.stateTv.setText("处罚执行阶段");
            viewHolder.stateTv.setBackgroundResource(R.drawable.shape_red);
        }
        else if (punish.status.equals(STATUS_DONE))
        {
            viewHolder.stateTv.setText("案件完成阶段");
            viewHolder.stateTv.setBackgroundResource(R.drawable.shape_green);
        }
        
        return convertView;
    }
    
    public void addBeans(List<PunishResp.Punish> punishs)
    {
        // A null list is replaced before appending. Otherwise the caller's list given to the
        // constructor is the one that grows.
        if (this.punishs == null)
        {
            this.punishs = new ArrayList<PunishResp.Punish>();
        }
        
        this.punishs.addAll(punishs);
        this.notifyDataSetChanged();
    }
    
    public final class ViewHolder
    {
        public CustomTv titleTv;
        public CustomTv stateTv;
    }
    
    /**
     * Status strings matched in getView to the four stage badges, in stage order.
     */
    public static final String STATUS_TOLD = "1";
    public static final String STATUS_HOLD = "2";
    public static final String STATUS_DOING = "3";
    public static final String STATUS_DONE = "4";
    
    public static String getCodeNameByCode(String code)
    {
        // Only the second character is read. A code shorter than two characters throws, and a
        // non-digit there makes parseInt throw NumberFormatException.
        String categoryTmpCode = code.substring(1, 2);
        int categoryTmp = Integer.parseInt(categoryTmpCode) - 1;
        
        // After subtracting 1, values outside 0..6 fall back to 0. Then 0, 1, 2 and 3 are rotated
        // to 3, 0, 1 and 2, while 4 to 6 pass unchanged. For example "A3" gives 2 then 1, "A1"
        // gives 0 then 3, and "A9" gives 8, which falls back to 0 and then becomes 3.
        if (categoryTmp < 0 || categoryTmp > 6)
        {
            categoryTmp = 0;
        }
        
        if (categoryTmp == 0)
        {
            categoryTmp = 3;
        }
        else if (categoryTmp == 1)
        {
            categoryTmp = 0;
        }
        else if (categoryTmp == 2)
        {
            categoryTmp = 1;
        }
        else if (categoryTmp == 3)
        {
            categoryTmp = 2;
        }
        
        // The index here always lies in 0..6.
        return MainAdapter.complainStrings[categoryTmp];
    }
    
}
