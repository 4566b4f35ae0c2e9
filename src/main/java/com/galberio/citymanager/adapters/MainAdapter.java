/*
 * Fills a nine-cell first-level menu grid for one MainType, each cell an icon and a label from
 * item_main. For each type the label and icon arrays line up by position, and types with fewer
 * than nine entries get padding cells whose views are hidden. getItem returns the label for a
 * filled cell and null for a padding cell. Cell backgrounds alternate by position parity whether
 * or not a cell is filled, so the striped pattern stays even.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomTv;

public class MainAdapter extends BaseAdapter{

	/**
	 * Nine labels, the largest set and equal to the fixed count; complainRes gives their icons by
	 * position.
	 */
	public static String[] complainStrings = new String[] {
		"环境卫生投诉", "噪音污染投诉", "违法建筑投诉", "绿化园林投诉", "市容市貌投诉", "政风行风投诉", "商招店招投诉", "投诉进度查询", "更多待开放中"
	};
	public static int[] complainRes = new int[] {
		R.drawable.complain1, R.drawable.complain2, R.drawable.complain3, R.drawable.complain4, R.drawable.complain5,
		R.drawable.complain6, R.drawable.complain7, R.drawable.icon_progress, R.drawable.icon_more
	};
	/**
	 * Category codes for the first seven complain cells in order, e.g. position 3 gives "01"; the
	 * progress and more cells at positions 7 and 8 have no code. These prefixes also begin
	 * Main1Adapter's complainID codes.
	 */
	public static String[] complainIDs = new String[] {
		"02", "03", "04", "01", "05", "06", "07"
	};
	
	/**
	 * Five service entries, so cells 5 to 8 are padding.
	 */
	public static String[] serviceStrings = new String[] {
		"公厕查找", "公园查找", "城管工作机构", "垃圾收运", "更多待开放中"
	};
	public static int[] serviceRes = new int[] {
		R.drawable.service1, R.drawable.service21, R.drawable.service3, R.drawable.service4, R.drawable.icon_more
	};
	
	/**
	 * Seven certificate entries, so cells 7 and 8 are padding.
	 */
	public static String[] certificateStrings = new String[] {
		"森林类", "木材类", "广告类", "招牌类", "渣土类", "申办进度查询", "更多待开放中"
	};
	public static int[] certificateRes = new int[] {
		R.drawable.certificate1, R.drawable.certificate2, R.drawable.certificate3, R.drawable.certificate4,
		R.drawable.certificate5, R.drawable.icon_progress, R.drawable.icon_more
	};
	
	/**
	 * Two punish entries, so cells 2 to 8 are padding.
	 */
	public static String[] punishStrings = new String[] {
		"处罚意见查询", "更多待开放中"	
	};
	public static int[] punishRes = new int[] {
		R.drawable.punish1, R.drawable.icon_more
	};
	
	private Context context;
	private MainType mainType;
	
	public MainAdapter(Context context, MainType mainType) {
		this.context = context;
		this.mainType = mainType;
	}
	
	@Override
	public int getCount() {
		// Fixed at the complain menu size so every type fills the same grid; shorter types rely on
		// getView hiding the extra cells.
		return 9;
	}

	@Override
	public Object getItem(int position) {
		// Bounds are checked against the icon arrays, which match the label arrays in length, e.g.
		// service at position 6 fails 6 < 5 and falls through to null.
		return (mainType == MainType.MainTypeComplain) && (position<complainRes.length) ? complainStrings[position]
				: ((mainType==MainType.MainTypeService) && (position<serviceRes.length) ? serviceStrings[position]
						: (mainType == MainType.MainTypeCertificate) && (position<certificateRes.length) ? certificateStrings[position]
								: (mainType == MainType.MainTypePunish) && (position<punishRes.length) ? punishStrings[position] : null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.actionTv = (CustomTv) convertView.findViewById(R.id.tv_action);
			viewHolder.actionImg = (CustomImg) convertView.findViewById(R.id.img_action);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// A recycled padding cell may come back for a menu position, so both are shown again first.
		viewHolder.actionTv.setVisibility(View.VISIBLE);
		viewHolder.actionImg.setVisibility(View.VISIBLE);
		// Each type follows the same rule: a position inside its arrays gets text and an icon, and
		// a position past the end hides both views.
		if (mainType == MainType.MainTypeComplain) {
			if (position<complainStrings.length) {
				viewHolder.actionTv.setText(complainStrings[position]);
				viewHolder.actionImg.setImageResource(complainRes[position]);
			} else {
				viewHolder.actionTv.setVisibility(View.GONE);
				viewHolder.actionImg.setVisibility(View.GONE);
			}
		} else if (mainType==MainType.MainTypeService) {
			if (position<serviceStrings.length) {
				viewHolder.actionTv.setText(serviceStrings[position]);
				viewHolder.actionImg.setImageResource(serviceRes[position]);
			} else {
				viewHolder.actionTv.setVisibility(View.GONE);
				viewHolder.actionImg.setVisibility(View.GONE);
			}
		} else if (mainType == MainType.MainTypeCertificate) {
			if (position<certificateStrings.length) {
				viewHolder.actionTv.setText(certificateStrings[position]);
				viewHolder.actionImg.setImageResource(certificateRes[position]);
			} else {
				viewHolder.actionTv.setVisibility(View.GONE);
				viewHolder.actionImg.setVisibility(View.GONE);
			}
		} else if (mainType == MainType.MainTypePunish) {
			if (position<punishStrings.length) {
				viewHolder.actionTv.setText(punishStrings[position]);
				viewHolder.actionImg.setImageResource(punishRes[position]);
			} else {
				viewHolder.actionTv.setVisibility(View.GONE);
				viewHolder.actionImg.setVisibility(View.GONE);
			}
		}
		
		// Even positions such as 0, 2 and 4 get the light colour and odd ones get white, padding
		// cells included.
		if (position%2==0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_back_light));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public CustomTv actionTv;
		public CustomImg actionImg;
	}

}
