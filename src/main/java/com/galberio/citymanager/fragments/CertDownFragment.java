/*
 * Shows the certificate items available for download in a list, or a placeholder text when there
 * are none. A factory stores either a type, index and position triple or a category code with a
 * JSON response string as arguments. onAfterViewCreated copies those arguments into fields and
 * only then builds the adapter, so initDatas must run before initViews. A non-empty resp selects
 * the JSON-built adapter; otherwise the index and position pick the data.
 */
package com.galberio.citymanager.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.adapters.CertDownAdapter;
import com.galberio.citymanager.beans.CertMainResp;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.views.CustomTv;

/**
 * 证件下载
 */
public class CertDownFragment extends BaseFragment{
	
	private MainActivity.MainType mainType;
	
	private int index = 0;
	private int position = 0;
	private String categoryCode = "";
	private String resp = "";
	
	@FFViewInject(id = R.id.lv_down)
	private ListView downLv;
	
	@FFViewInject(id = R.id.tv_down)
	private CustomTv downTv;
	
	/**
	 * Stores the enum's ordinal rather than the enum, and initDatas rebuilds it with
	 * values()[ordinal], so the constant order of MainType must stay the same.
	 */
	public static CertDownFragment newInstance(MainActivity.MainType type, int index, int position) {
		CertDownFragment fragment = new CertDownFragment();
		Bundle args = new Bundle();
		args.putInt("type", type.ordinal());
		args.putInt("index", index);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Sets no type, index or position keys, so those fields keep their defaults of null and 0, and
	 * the non-empty resp decides which adapter is built.
	 */
	public static CertDownFragment newInstance(String categoryCode, String resp){
		CertDownFragment fragment = new CertDownFragment();
		Bundle args = new Bundle();
		args.putString("categoryCode", categoryCode);
		args.putString("resp", resp);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onAfterViewCreated() {
		super.onAfterViewCreated();
		initDatas();
		initViews();
	}
	
	/**
	 * Each field is overwritten only when its key is present, so a field whose key is missing
	 * keeps its initializer value.
	 */
	private void initDatas(){
		Bundle args = getArguments();
		if (args != null && args.containsKey("type")) {
			mainType = MainActivity.MainType.values()[args.getInt("type")];
		}
		if (args != null && args.containsKey("index")){
			index = args.getInt("index");
		}
		if (args != null && args.containsKey("position")){
			position = args.getInt("position");
		}
		if (args != null && args.containsKey("categoryCode")){
			categoryCode = args.getString("categoryCode");
		}
		if (args != null && args.containsKey("resp")){
			resp = args.getString("resp");
		}
	}
	
	private void initViews() {
		CertDownAdapter certDownAdapter = null;
		// Null or empty resp uses the index/position constructor; for example, the first factory
		// never sets "resp", so resp stays "" and this branch runs.
		if (resp == null || resp.equals("")) {
			certDownAdapter = new CertDownAdapter(this, index, position);
		} else {
			CertMainResp certMainResp = CertMainResp.fromJson(resp);
			certDownAdapter = new CertDownAdapter(this, certMainResp);
		}
		// With zero rows the placeholder is shown and the list hidden, and the adapter is never
		// attached to the list.
		if (certDownAdapter.getCount() == 0) {
			downTv.setVisibility(View.VISIBLE);
			downLv.setVisibility(View.GONE);
		} else {
			downLv.setAdapter(certDownAdapter);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
