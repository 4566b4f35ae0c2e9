/*
 * Presents one certificate category as two tabs, upload and download, each backed by a fragment
 * built from the category code and the raw reply of the CERTMAIN request. The title comes from the
 * Main1Adapter arrays by index and position. Once the reply arrives it is stored, and the upload
 * tab is selected. setPageIndex creates each fragment on first use, then only hides and shows it.
 * Both fragments are therefore built from whatever reply was stored when each was first opened.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.citymanager.adapters.Main1Adapter;
import com.galberio.citymanager.fragments.CertDownFragment;
import com.galberio.citymanager.fragments.CertUploadFragment;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.helpers.HttpHelper.ReqAPI;
import com.galberio.citymanager.helpers.HttpHelper.ReqType;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

public class CertificateActivity extends BaseActivity {

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;

	@FFViewInject(click = "onClick", id = R.id.btn_back)
	private CustomBtn backBtn;

	@FFViewInject(click = "onClick", id = R.id.btn_upload)
	private CustomBtn uploadBtn;

	@FFViewInject(click = "onClick", id = R.id.btn_download)
	private CustomBtn downBtn;

	private MainType mainType;

	private FragmentManager fragmentManager;
	private CertUploadFragment certUploadFragment;
	private CertDownFragment certDownFragment;

	private int index = 0;
	private int position = 0;
	private String categoryCode = "";

	/**
	 * The raw JSON reply, kept unparsed and handed to the fragments; it is null until the request
	 * succeeds.
	 */
	private String resp;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		initDatas();
		initViews();
		requestDatas();
	}

	private void initDatas() {
		Bundle extra = getIntent().getExtras();
		if (extra != null && extra.containsKey("type")) {
			int type = extra.getInt("type");
			mainType = MainType.values()[type];
		}
		if (extra != null && extra.containsKey("index")) {
			index = extra.getInt("index");
		}
		if (extra != null && extra.containsKey("position")) {
			position = extra.getInt("position");
		}
		if (extra != null && extra.containsKey("categoryCode")) {
			categoryCode = extra.getString("categoryCode");
		}
	}

	private void initViews() {
		// An index outside 0 to 4 leaves the title as the layout set it.
		if (index == 0) {
			titleTv.setText(Main1Adapter.certificate0[position]);
		} else if (index == 1) {
			titleTv.setText(Main1Adapter.certificate1[position]);
		} else if (index == 2) {
			titleTv.setText(Main1Adapter.certificate2[position]);
		} else if (index == 3) {
			titleTv.setText(Main1Adapter.certificate3[position]);
		} else if (index == 4) {
			titleTv.setText(Main1Adapter.certificate4[position]);
		}
	}

	private FFHttpRespHandler certHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable exception, int reqTag, String url) {
			CustomToast.toast(CertificateActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String resp, int reqTag, String url) {
			// The reply must be stored before setPageIndex(0), because creating the upload
			// fragment reads it.
			CertificateActivity.this.resp = resp;
			setPageIndex(0);
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		String accessToken = MainApp.prefer.getString("accessToken", "");
		params.put("accessToken", accessToken);
		// The category code selects which category's materials the server returns.
		params.put("categoryCode", categoryCode);
		new HttpHelper(CertificateActivity.this).request(ReqAPI.CERTMAIN,
				ReqType.GET, params, certHandler, null);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_upload: {
			setPageIndex(0);
		}
			break;
		case R.id.btn_download: {
			setPageIndex(1);
		}
			break;
		case R.id.btn_back: {
			onBackPressed();
		}
		default:
			break;
		}
	}

	/**
	 * Resets both buttons to white with black text, then highlights only the chosen tab in blue.
	 */
	private void setPageIndex(int idx) {

		uploadBtn.setBackgroundResource(android.R.color.white);
		downBtn.setBackgroundResource(android.R.color.white);
		uploadBtn
				.setTextColor(getResources().getColor(android.R.color.black));
		downBtn.setTextColor(getResources().getColor(android.R.color.black));

		// Fragments are added once to ll_main and afterwards only hidden or shown, so each keeps
		// its state across tab switches. For example, choosing 1 after 0 hides upload and adds
		// download, and choosing 0 again shows the same upload fragment.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有页面
		if (certUploadFragment != null) {
			transaction.hide(certUploadFragment);
		}
		if (certDownFragment != null) {
			transaction.hide(certDownFragment);
		}
		// Values other than 0 and 1 hide both fragments and highlight neither button.
		if (idx == 0) {
			if (certUploadFragment == null) {
				certUploadFragment = CertUploadFragment.newInstance(categoryCode, resp);
				transaction.add(R.id.ll_main, certUploadFragment);
			} else {
				transaction.show(certUploadFragment);
			}
			uploadBtn.setBackgroundResource(R.color.style_blue);
			uploadBtn.setTextColor(getResources().getColor(
					android.R.color.white));
		} else if (idx == 1) {
			if (certDownFragment == null) {
				certDownFragment = CertDownFragment.newInstance(categoryCode, resp);
				transaction.add(R.id.ll_main, certDownFragment);
			} else {
				transaction.show(certDownFragment);
			}
			downBtn.setBackgroundResource(R.color.style_blue);
			downBtn.setTextColor(getResources().getColor(android.R.color.white));
		}
		// The hides, adds and shows happen in one commit, so there is no frame where both tabs are
		// visible. The reply can arrive after the screen's state was saved, so state loss is allowed.
		transaction.commitAllowingStateLoss();
	}
}
