/*
 * Supplies the text rows of a second-level menu list, choosing one label array from a MainType and
 * an index fixed at construction. The public static arrays hold the labels for each menu type and
 * index, and the complainID arrays hold codes that line up by position with the complain label
 * arrays. getCount and getView select the same array for a given pair, so every row counted has
 * text, and pairs with no array give an empty list. Each row is a single text view from
 * item_main1, reused through a ViewHolder tag.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.easyandroid.views.CustomTv;

public class Main1Adapter extends BaseAdapter{

	/**
	 * Labels for complain index 0; complainID0 holds their codes in the same order, six each.
	 */
	public static String[] complain0 = new String[] {
		"卫生死角类", "生活垃圾焚烧类", "垃圾中转站点扰民类", "环卫车辆扰民类",
		"生活垃圾收集类", "区直管公厕管理类"
	};
	public static String[] complain1 = new String[] {
		"无夜间施工许可证单位在22:00~06:00间建筑施工噪音投诉", 
		"商业经营活动噪音"
	};
	/**
	 * Index 2 has a single row whose text is a notice rather than a category, and there is no
	 * complainID2.
	 */
	public static String[] complain2 = new String[] {
		"违法建筑投诉由成都市规划执法监督局来统一处理，区城管园林局无权接受违建投诉。\r\n\r\n市规划局投诉电话：028-86259909"
	};
	public static String[] complain3 = new String[] {
		"占用园林绿地", "破坏绿地内植被"
	};
	public static String[] complain4 = new String[] {
		"占道经营投诉", "违规设置商招店招投诉", "流动商贩投诉", "乱堆乱放投诉"
	};
	
	/**
	 * Index 3 is the only service index with rows; every other service index counts zero.
	 */
	public static String[] service3 = new String[] {
		"大件生活垃圾收运",
	};
	
	public static String[] certificate0 = new String[] {
		"森林植物检疫证书", "征占用林地审批", "绿地率指标审批", "陆生野生动物驯养繁殖许可证", "陆生野生动物出售.收购.利用.加工.转让许可证"
	};
	public static String[] certificate1 = new String[] {
		"木材运输证", "木材加工企业及其它木竹材经营企业的设立、扩建或变更名称、场地、法人代表的核准、审核办事指南", "林木采伐许可证", "砍伐、移植树木许可证"
	};
	public static String[] certificate2 = new String[] {
		"临时户外广告设置许可审批"
	};
	public static String[] certificate3 = new String[] {
		"招牌设置许可"
	}; 
	public static String[] certificate4 = new String[] {
		"建筑垃圾处置许可证"
	};
	
	/**
	 * Matches complain0 by position; the "02" prefix equals MainAdapter.complainIDs[0], the
	 * category code of complain index 0.
	 */
	public static String[] complainID0 = new String[] {
		"0201", "0202", "0203", "0204", "0205", "0206"
	};
	/**
	 * Matches complain1 by position; the "03" prefix equals MainAdapter.complainIDs[1].
	 */
	public static String[] complainID1 = new String[] {
		"0301", "0302"
	};
	/**
	 * Matches complain3 by position, not complain2; the "01" prefix equals
	 * MainAdapter.complainIDs[3].
	 */
	public static String[] complainID3 = new String[] {
		"0101", "0102"
	};
	/**
	 * Matches complain4 by position; the "05" prefix equals MainAdapter.complainIDs[4].
	 */
	public static String[] complainID4 = new String[] {
		"0501", "0502", "0503", "0504"
	};
	
	private Context context;
	private MainType mainType;
	/**
	 * Position of the first-level menu entry; together with mainType it chooses the array, and any
	 * punish index gives an empty list.
	 */
	private int index = 0;
	
	public Main1Adapter(Context context, MainType mainType, int index) {
		this.context = context;
		this.mainType = mainType;
		this.index = index;
	}
	
	@Override
	public int getCount() {
		// Checks the pairs in order and returns the length of the first match, e.g.
		// (MainTypeCertificate, 1) returns certificate1.length, which is 4; anything unmatched
		// returns 0, so getView is never called for such a pair.
		return (mainType == MainType.MainTypeComplain && index == 0) ? complain0.length :
			   (mainType == MainType.MainTypeComplain && index == 1) ? complain1.length :
				   (mainType == MainType.MainTypeComplain && index == 2) ? complain2.length :
					   (mainType == MainType.MainTypeComplain && index == 3) ? complain3.length :
						   (mainType == MainType.MainTypeComplain && index == 4) ? complain4.length :
							   (mainType == MainType.MainTypeService && index == 3) ? service3.length :
								   (mainType == MainType.MainTypeCertificate && index == 0) ? certificate0.length :
									   (mainType == MainType.MainTypeCertificate && index == 1) ? certificate1.length:
										   (mainType == MainType.MainTypeCertificate && index == 2) ? certificate2.length:
											   (mainType == MainType.MainTypeCertificate && index == 3) ? certificate3.length:
												   (mainType == MainType.MainTypeCertificate && index == 4) ? certificate4.length:0;
	}

	@Override
	public Object getItem(int position) {
		// Returns an empty string for every row, so a row's label and code must be read from the
		// public arrays by position.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main1, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mainTv = (CustomTv) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Mirrors getCount's selection, so position always falls within the chosen array's length.
		if (mainType == MainType.MainTypeComplain) {
			if (index == 0) {
				viewHolder.mainTv.setText(complain0[position]);
			} else if (index == 1) {
				viewHolder.mainTv.setText(complain1[position]);
			} else if (index == 2) {
				viewHolder.mainTv.setText(complain2[position]);
			} else if (index == 3) {
				viewHolder.mainTv.setText(complain3[position]);
			} else if (index == 4) {
				viewHolder.mainTv.setText(complain4[position]);
			}
		} else if (mainType==MainType.MainTypeService) {
			if (index == 3) {
				viewHolder.mainTv.setText(service3[position]);
			}
		} else if (mainType == MainType.MainTypeCertificate) {
			if (index == 0) {
				viewHolder.mainTv.setText(certificate0[position]);
			} else if (index == 1) {
				viewHolder.mainTv.setText(certificate1[position]);
			} else if (index == 2) {
				viewHolder.mainTv.setText(certificate2[position]);
			} else if (index == 3) {
				viewHolder.mainTv.setText(certificate3[position]);
			} else if (index == 4) {
				viewHolder.mainTv.setText(certificate4[position]);
			}
		} else if (mainType == MainType.MainTypePunish) {
			
		}
		
		return convertView;
	}
	
	/**
	 * Holds the single title view, found once for each inflated row.
	 */
	public final class ViewHolder {
		public CustomTv mainTv;
	}

}
