/*
 * Collects a feedback text of at most 200 characters and posts it, with the stored access token,
 * to the SUGGEST endpoint through HttpHelper. The shared suggestHandler shows a progress indicator
 * when the request starts and hides it when it finishes. On a successful response it confirms with
 * a toast and leaves the screen.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.Resp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

public class SuggestActivity extends BaseActivity {
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.et_suggest)
	private EditText suggestEt;
	@FFViewInject(id = R.id.btn_confirm, click = "onClick")
	private CustomBtn commitBtn;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;
	/**
	 * One handler instance is reused for every submission; its onFinish dismisses the progress
	 * indicator that onStart shows.
	 */
	private FFHttpRespHandler suggestHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String reqUrl) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String reqUrl) {
			CustomToast.toast(SuggestActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		// A response that can't be parsed or reports failure shows nothing and keeps the screen
		// open with the text still entered.
		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			Resp resp = Resp.fromJson(respString);
			if (resp != null && resp.success) {
				CustomToast.toast(SuggestActivity.this, "反馈建议成功");
				onBackPressed();
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			dismissProgress();
		}
	};

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		initDatas(); // 初始化数据
		initViews(); // 初始化界面
	}

	private void initDatas() {

	}

	private void initViews() {
		titleTv.setText("意见建议");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			commit();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void commit() {
		// length() counts UTF-16 chars, so a 200-character text passes and one of 201 is rejected
		// with a hint. An empty field is rejected, but whitespace-only text is not.
		if (!suggestEt.getText().toString().equals("") && suggestEt.getText().toString().length() <= 200) {
			FFRequestParams params = new FFRequestParams();
			params.put("content", suggestEt.getText().toString());
			// An empty string is sent when no accessToken was stored.
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			new HttpHelper(this).request(HttpHelper.ReqAPI.SUGGEST, params, suggestHandler);
		}else{
			CustomToast.toast(this, "请输入你的意见建议并将字数限制在200字以内");
		}
	}
}
