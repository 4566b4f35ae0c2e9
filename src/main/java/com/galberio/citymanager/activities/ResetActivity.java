/*
 * Changes the logged-in user's password. The confirm button runs reset, which validates the fields
 * locally and then sends the stored access token with the old and new passwords. resetHandler
 * shows progress while the request runs. On a successful reply it shows a toast and leaves the
 * screen through onBackPressed. A reply that fails or cannot be parsed leaves the screen open with
 * the typed values still in place.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;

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
import com.galberio.easyandroid.views.CustomEt;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

/**
 * Password change for the logged-in user: old password plus the new one typed twice.
 */
public class ResetActivity extends BaseActivity {
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.et_pwdold)
	private CustomEt pwdOldEt;
	@FFViewInject(id = R.id.et_pwd)
	private CustomEt pwdEt;
	@FFViewInject(id = R.id.et_pwd1)
	private CustomEt pwd1Et;
	@FFViewInject(id = R.id.btn_confirm, click = "onClick")
	private CustomBtn confirmBtn;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		titleTv.setText("修改密码");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			reset();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the old password's length, then both new passwords' lengths, then that they are
	 * equal, before sending anything.
	 */
	private void reset() {
		// The old password has the same 6 to 12 character limit, so an entry of 5 characters is
		// refused before any request.
		if (pwdOldEt.getText().toString().length() < 6 || pwdOldEt.getText().toString().length() > 12) {
			CustomToast.toast(this, "原密码必须在6~12位之间");
			return;
		}
		if (pwdEt.getText().toString().length() < 6 || pwd1Et.getText().toString().length() < 6 || pwdEt.getText().toString().length() > 12 || pwd1Et.getText().toString().length() > 12) {
			CustomToast.toast(this, "密码设置必须在6~12位之间");
			return;
		}
		// Equality is tested only after both new entries pass the length check.
		if (!pwdEt.getText().toString().equals(pwd1Et.getText().toString())) {
			CustomToast.toast(this, "您两次设置的密码不相同，请检查");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		// RegisterActivity's registerHandler writes this key; if nothing is stored, an empty
		// string is sent.
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		params.put("oldPassword", pwdOldEt.getText().toString());
		// Only one copy of the new password is sent; pwd1Et serves only the equality check.
		params.put("password", pwdEt.getText().toString());
		new HttpHelper(this).request(HttpHelper.ReqAPI.RESET, params, resetHandler);
	}

	private FFHttpRespHandler resetHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(ResetActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			// When success is false, or the reply cannot be parsed, the screen stays open and
			// shows no message.
			if (resp != null && resp.success) {
				CustomToast.toast(ResetActivity.this, "密码修改成功");
				// Leaves the same way the back button does.
				onBackPressed();
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};
}
