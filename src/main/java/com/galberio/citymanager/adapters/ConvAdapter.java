/*
 * Binds a list of ConvResp.Conv entries to rows of item_conv, each showing the entry's name, a
 * status badge, either phone numbers or an address, a distance and a go button. getView reuses
 * recycled rows through a ViewHolder kept in the view tag, then rebinds every row from the entry
 * at that position. The hasPhone flag, fixed at construction, chooses between tap-to-call numbers
 * and the address for all rows. addBeans appends more entries and refreshes the list. The go
 * button sends the entry's coordinates and name to NavActivity through BaseActivity.doActivity.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.NavActivity;
import com.galberio.citymanager.beans.ConvResp;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class ConvAdapter extends BaseAdapter{

	/**
	 * Backing list for getCount, getItem and getView; the constructor replaces this empty list
	 * with the caller's list object itself, so addBeans appends into that same list.
	 */
	private List<ConvResp.Conv> convs = new ArrayList<>();
	private Context context;
	
	private boolean hasPhone; // true为查电话
	
	/**
	 * Pass a non-null list: getCount calls size() on it directly, and only addBeans replaces a
	 * null list.
	 */
	public ConvAdapter(Context context, ArrayList<ConvResp.Conv> convs, boolean hasPhone) {
		this.context = context;
		this.convs = convs;
		this.hasPhone = hasPhone;
	}
	
	@Override
	public int getCount() {
		return convs.size();
	}

	@Override
	public Object getItem(int position) {
		return convs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_conv, parent,	false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTv = (CustomTv) convertView.findViewById(R.id.tv_title);
			viewHolder.stateTv = (CustomTv) convertView.findViewById(R.id.tv_state);
			viewHolder.detailTv = (CustomTv) convertView.findViewById(R.id.tv_detail);
			viewHolder.phoneTv = (CustomTv) convertView.findViewById(R.id.tv_phone);
			viewHolder.distanceTv = (CustomTv) convertView.findViewById(R.id.tv_distance);
			viewHolder.goLl = (LinearLayout) convertView.findViewById(R.id.ll_go);
			convertView.setTag(viewHolder);
		}
		final ConvResp.Conv conv = convs.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.titleTv.setText(conv.name);
		// The first two characters of categoryCode choose the label set and status picks within
		// it, e.g. categoryCode "0305" with status "1" shows 开放. categoryCode and status must be
		// non-null, since startsWith and equals are called on them directly.
		if (conv.categoryCode.startsWith("01")) {
			if (conv.status.equals(STATUS_0)) { // 接收
				viewHolder.stateTv.setText("接收");
			} else if (conv.status.equals(STATUS_1)) { // 收运
				viewHolder.stateTv.setText("收运");
			}
		} else if (conv.categoryCode.startsWith("02")) {
			if (conv.status.equals(STATUS_0)) { // 免费
				viewHolder.stateTv.setText("免费");
			} else if (conv.status.equals(STATUS_1)) { // 收费
				viewHolder.stateTv.setText("收费");
			}
		} else if (conv.categoryCode.startsWith("03")) {
			if (conv.status.equals(STATUS_0)) { // 执勤
				viewHolder.stateTv.setText("执勤");
			} else if (conv.status.equals(STATUS_1)) { // 开放
				viewHolder.stateTv.setText("开放");
			}
		} else if (conv.categoryCode.startsWith("04")) {
			if (conv.status.equals(STATUS_0)) { // 开放
				viewHolder.stateTv.setText("开放");
			} else if (conv.status.equals(STATUS_1)) { // 关闭
				viewHolder.stateTv.setText("关闭");
			}
		}
		
		// Badge colour depends only on status, whatever the category: "0" gives the red shape, "1"
		// the yellow one.
		if (conv.status.equals(STATUS_0)) {
			viewHolder.stateTv.setBackgroundResource(R.drawable.shape_red);
		} else if (conv.status.equals(STATUS_1)) {
			viewHolder.stateTv.setBackgroundResource(R.drawable.shape_yellow);
		}
		// In phone mode both call listeners are attached for every row, but number text and
		// visibility are set only for categories 01 and 03.
		if (hasPhone) {
			viewHolder.detailTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialer; the
					// listener captures this row's conv, so rebinding a recycled row attaches a
					// new listener for the new entry.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + conv.tel1));
					context.startActivity(intent);
				}
			});
			viewHolder.phoneTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + conv.tel2));
					context.startActivity(intent);
				}
			});
			if (conv.categoryCode.startsWith("01")) {
				// A null or empty number hides its view, so no blank number is shown; tel2 follows
				// the same rule just below.
				if (conv.tel1 != null && !conv.tel1.equals("")) {
					viewHolder.detailTv.setVisibility(View.VISIBLE);
					viewHolder.detailTv.setText("街道城管电话："+conv.tel1);
				} else {
					viewHolder.detailTv.setVisibility(View.GONE);
				}
				if (conv.tel2 != null && !conv.tel2.equals("")) {
					viewHolder.phoneTv.setText("城管园林局环卫科电话："+conv.tel2);
					viewHolder.phoneTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.phoneTv.setVisibility(View.GONE);
				}
			} else if (conv.categoryCode.startsWith("03")) {
				if (conv.tel1 != null && !conv.tel1.equals("")) {
					viewHolder.detailTv.setVisibility(View.VISIBLE);
					viewHolder.detailTv.setText("城管中队电话："+conv.tel1);
				} else {
					viewHolder.detailTv.setVisibility(View.GONE);
				}
				if (conv.tel2 != null && !conv.tel2.equals("")) {
					viewHolder.phoneTv.setText("城管科电话："+conv.tel2);
					viewHolder.phoneTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.phoneTv.setVisibility(View.GONE);
				}
			}
		} else {
			// Address mode puts the address in detailTv and does not change phoneTv.
			viewHolder.detailTv.setText(conv.addr);
		}
		// Multiplies distance by 1000 and truncates toward zero when casting, e.g. 1.2345 shows as
		// 1234米 and 0.0004 as 0米.
		viewHolder.distanceTv.setText(((int)(conv.distance*1000))+"米");
		
		// The stored lat must begin with "3" and lng with "1"; the empty defaults fail both
		// checks, so the toast shows until a location is saved. The context must be a BaseActivity
		// here, because it is cast to call doActivity.
		viewHolder.goLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 仅在已取得有效定位坐标时才进入导航
				if (MainApp.prefer.getString("lat", "").startsWith("3") && MainApp.prefer.getString("lng", "").startsWith("1")) {
					// NavActivity receives the destination as endLat and endLng doubles and the
					// row name as title.
					Bundle bundle = new Bundle();
					bundle.putDouble("endLat", conv.lat);
					bundle.putDouble("endLng", conv.lng);
					bundle.putString("title", conv.name);
					((BaseActivity)context).doActivity(NavActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
				} else {
					CustomToast.toast(context, "正在定位您现在的位置，请稍后再试");
				}
			
			}
		});
		
		return convertView;
	}
	
	/**
	 * Appends a page of entries and calls notifyDataSetChanged; a null internal list is replaced
	 * first, but the argument must be non-null for addAll.
	 */
	public void addBeans(List<ConvResp.Conv> convs) {
		if (this.convs == null) {
			this.convs = new ArrayList<>();
		}
		this.convs.addAll(convs);
		notifyDataSetChanged();
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public CustomTv titleTv, stateTv, detailTv, phoneTv, distanceTv;
		public LinearLayout goLl;
	}

	/**
	 * Only these two status strings produce a label and a badge colour.
	 */
	public static final String STATUS_0 = "0";
	public static final String STATUS_1 = "1";
	
}
