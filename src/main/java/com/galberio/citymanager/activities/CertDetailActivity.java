/*
 * Shows the details of one submitted certificate application, identified by the "id" extra. It
 * titles the screen with the name, and when the status is rejected it reveals a right-side action
 * to apply again. A CERT request for the id fills the list with a CertAdapter built from the
 * reply's materials, status and description. The reapply action maps the stored category code back
 * to index and position, then opens CertificateActivity.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.citymanager.adapters.CertAdapter;
import com.galberio.citymanager.adapters.CertificateAdapter;
import com.galberio.citymanager.beans.CertResp;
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

import java.util.HashMap;
import java.util.Map;

public class CertDetailActivity extends BaseActivity {

	/**
	 * These default to empty strings so that the status comparison and the request still have
	 * values when an extra is missing.
	 */
	private String id = "";
	private String name = "";
	private String status = "";
	private String category = "";

	@FFViewInject(click = "onClick", id = R.id.btn_back)
	private CustomBtn backBtn;

	@FFViewInject(click = "onClick", id = R.id.tv_right)
	private CustomTv rightTv;

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;

	@FFViewInject(id = R.id.lv_cert)
	private ListView certLv;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		initDatas();
		initViews();
		requestDatas();
	}

	private void initDatas() {
		Bundle extra = getIntent().getExtras();
		if (extra != null && extra.containsKey("id")) {
			id = extra.getString("id");
		}
		if (extra != null && extra.containsKey("name")) {
			name = extra.getString("name");
		}
		if (extra != null && extra.containsKey("status")) {
			status = extra.getString("status");
		}
		if (extra != null && extra.containsKey("category")) {
			category = extra.getString("category");
		}
	}

	private void initViews() {
		titleTv.setText(name);
		// Only the rejected status makes the reapply action visible; this code never hides it.
		if (status.equals(CertificateAdapter.STATUS_REJECTED)) {
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText("重新申办");
		}
	}

	private FFHttpRespHandler certificateHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable exception, int reqTag, String url) {
			CustomToast.toast(CertDetailActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String resp, int reqTag, String url) {
			// Null parses and replies marked unsuccessful leave the list without an adapter.
			CertResp certResp = CertResp.fromJson(resp);
			if (certResp == null) {
				return;
			}
			if (!certResp.success) {
				// failure
				return;
			}
			CertAdapter adapter = new CertAdapter(CertDetailActivity.this,
					certResp.data.mat, certResp.data.status, certResp.data.desc);
			certLv.setAdapter(adapter);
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
		// The id is handed to HttpHelper in the separate extra map, not in the query params that
		// carry the token.
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("id", id);
		new HttpHelper(CertDetailActivity.this).request(ReqAPI.CERT,
				ReqType.GET, params, certificateHandler, extra);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_right: {
			Bundle extra = new Bundle();
			extra.putInt("type", MainType.MainTypeCertificate.ordinal());
			// Index and position are recovered from the category code, so CertificateActivity can
			// look up its title in the Main1Adapter arrays the same way it does when AlertActivity
			// opens it.
			extra.putInt("index",
					CertificateAdapter.getIndexByCategoryCode(category));
			extra.putInt("position",
					CertificateAdapter.getPositionByCategoryCode(category));
			extra.putString("categoryCode", category);
			doActivity(CertificateActivity.class.getName(), extra, true,
					R.anim.push_left_in, R.anim.push_left_out);
		}
		default:
			break;
		}
	}
}
