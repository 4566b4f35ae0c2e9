/*
 * Logs a user in with phone number and password and keeps them logged in. On success the access
 * token and phone number go into MainApp.prefer and UserActivity opens. Each time the screen
 * resumes, it prefills the phone field from the stored number and runs login() again if an access
 * token is stored. Links open RegisterActivity and ForgotActivity; a successful reset there also
 * stores the phone number read here.
 */
package com.galberio.citymanager.activities;

import android.graphics.Paint;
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
import com.galberio.easyandroid.util.FFStringUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomEt;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

public class LoginActivity extends BaseActivity {
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(click = "onClick", id = R.id.tv_register)
	private CustomTv registerTv;
	@FFViewInject(click = "onClick", id = R.id.tv_forgot)
	private CustomTv forgotTv;
	@FFViewInject(id = R.id.et_phone)
	private CustomEt phoneEt;
	@FFViewInject(id = R.id.et_pwd)
	private CustomEt pwdEt;
	@FFViewInject(click = "onClick", id = R.id.btn_login)
	private CustomBtn loginBtn;
	@FFViewInject(click = "onClick", id = R.id.btn_back)
	private CustomBtn backBtn;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		initDatas();
		initViews();
	}

	private void initDatas() {

	}

	private void initViews() {
		titleTv.setText("登录");
		// The underline flag is added to the paint's existing flags, such as anti-aliasing.
		registerTv.getPaint().setFlags(registerTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotTv.getPaint().setFlags(forgotTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			doActivity(RegisterActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_forgot:
			doActivity(ForgotActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone field is filled before login() runs, because login() checks the text in that
		// field.
		inputEditText();
		// An empty string is the default when no token is stored, so only a stored non-empty token
		// starts a login attempt. Even then, login() returns early with a toast if the fields fail
		// its checks.
		if(!MainApp.prefer.getString("accessToken", "").equals(""))
			login();
	}

	private void inputEditText(){
		// Only a non-empty stored number overwrites the field, so whatever the user typed is kept
		// when nothing is stored.
		if(!MainApp.prefer.getString("phone", "").equals("")){
			phoneEt.setText(MainApp.prefer.getString("phone", ""));
		}
	}
	
	private void login() {
		if(!FFStringUtil.isMobile(phoneEt.getText().toString())){
			CustomToast.toast(this, "请输入正确的电话号码");
			return;
		}
		// Both limits are inclusive: passwords of 6 and 12 characters pass, while 5 and 13 are
		// rejected.
		if(pwdEt.getText().length() < 6 || pwdEt.getText().length() > 12){
			CustomToast.toast(this, "您的密码必须在6~12个字符之间");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		params.put("phoneNumber", phoneEt.getText().toString());
		params.put("password", pwdEt.getText().toString());
		new HttpHelper(this).request(HttpHelper.ReqAPI.LOGIN, params, loginHandler);
	}
	
	private FFHttpRespHandler loginHandler = new FFStringRespHandler (){
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(LoginActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			if(resp != null && resp.success){
				// The token saved here makes onResume attempt login again the next time this
				// screen is shown.
				MainApp.prefer.setString("accessToken", resp.data.accessToken);
				MainApp.prefer.setString("phone", phoneEt.getText().toString());
				doActivity(UserActivity.class.getName(), new Bundle(), true, R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};
}
