/*
 * Resets a forgotten password in two server calls. The code button checks the phone number and
 * requests a verification code with type "0". The confirm button checks the code and both
 * passwords, then posts the reset. A successful code request locks the phone field and starts a
 * countdown that blocks further requests until it finishes. A successful reset stores the phone
 * number in MainApp.prefer, where LoginActivity reads it to prefill its phone field.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.FinalData;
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

public class ForgotActivity extends BaseActivity {
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.et_phone)
	private CustomEt phoneEt;
	@FFViewInject(id = R.id.et_code)
	private CustomEt codeEt;
	@FFViewInject(id = R.id.et_pwd)
	private CustomEt pwdEt;
	@FFViewInject(id = R.id.et_pwd1)
	private CustomEt pwd1Et;
	@FFViewInject(id = R.id.btn_code, click = "onClick")
	private CustomBtn codeBtn;
	@FFViewInject(id = R.id.btn_confirm, click = "onClick")
	private CustomBtn confirmBtn;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		initDatas();
		initViews();
	}
	/**
	 * Created once in initDatas; startCountDown restarts this same timer for each successful code
	 * request.
	 */
	public CountDownTimer countDownTimer;
	/**
	 * Set by startCountDown and cleared in onFinish; while true, getCode returns at once.
	 */
	private boolean isCountingDown = false;
	/**
	 * Seconds shown on the code button; reset before each countdown and lowered by one on every
	 * tick.
	 */
	private int leftTime = FinalData.SIXTY_SECONDS;
	private void initDatas() {
		// Both durations are in seconds, so each is multiplied by 1000 to give the milliseconds
		// CountDownTimer takes.
		countDownTimer = new CountDownTimer(FinalData.SIXTY_SECONDS * 1000, FinalData.ONE_SECOND * 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// The count drops before it is shown, so a countdown starting from N first shows
				// N-1.
				leftTime--;
				codeBtn.setText("重新获取(" + leftTime + ")");
				// While waiting, the button is drawn like an input box with black text; onFinish
				// restores the button look and white text.
				codeBtn.setTextColor(getResources().getColor(android.R.color.black));
				codeBtn.setBackgroundResource(R.drawable.shape_edinput);
			}
			
			@Override
			public void onFinish() {
				isCountingDown = false;
				codeBtn.setBackgroundResource(R.drawable.shape_button);
				codeBtn.setTextColor(getResources().getColor(android.R.color.white));
				codeBtn.setText("重获短信验证码");
			}
		};
	}

	private void startCountDown() {
		isCountingDown = true;
		// Resetting here makes a second countdown start from the full value instead of from where
		// the last one stopped.
		leftTime = FinalData.SIXTY_SECONDS;
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running countdown would keep updating the closed screen's button.
		countDownTimer.cancel();
	}
	
	private void initViews() {
		titleTv.setText("忘记密码");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			forgot();
			break;
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void getCode() {
		// This check comes first, so taps during a countdown do nothing, not even the phone-number
		// toast.
		if(isCountingDown)
			return;
		if(!FFStringUtil.isMobile(phoneEt.getText().toString())){
			CustomToast.toast(this, "请输入正确的电话号码");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		params.put("phoneNumber", phoneEt.getText().toString());
		params.put("type", "0");
		new HttpHelper(this).request(HttpHelper.ReqAPI.GETCODE, params, getCodeHandler);
	}
	
	private void forgot(){
		// The checks run in order and stop at the first failure with a toast: phone format, a code
		// of exactly 6 characters, both passwords 6 to 12 characters, then the two passwords
		// equal.
		if(!FFStringUtil.isMobile(phoneEt.getText().toString())){
			CustomToast.toast(this, "请输入正确的电话号码");
			return;
		}
		if(codeEt.getText().toString().length() != 6){
			CustomToast.toast(this, "请输入正确的验证码");
			return;
		}
		if(pwdEt.getText().toString().length() < 6 || pwd1Et.getText().toString().length() < 6 || pwdEt.getText().toString().length() > 12 || pwd1Et.getText().toString().length() > 12){
			CustomToast.toast(this, "密码设置必须在6~12位之间");
			return;
		}
		if(!pwdEt.getText().toString().equals(pwd1Et.getText().toString())){
			CustomToast.toast(this, "您两次设置的密码不相同，请检查");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		params.put("phoneNumber", phoneEt.getText().toString());
		// Either password field could be sent here, since the check above already required the two
		// to be equal.
		params.put("password", pwd1Et.getText().toString());
		params.put("captcha", codeEt.getText().toString());
		new HttpHelper(this).request(HttpHelper.ReqAPI.FORGOT, params, resetHandler);
	}
	
	private FFHttpRespHandler getCodeHandler = new FFStringRespHandler (){
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(ForgotActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			// A response that parses but reports failure shows the server's msg; a response that
			// does not parse shows nothing.
			if(resp != null && resp.success){
				CustomToast.toast(ForgotActivity.this, "获取验证码成功，请注意查收短信");
				// Locking the field keeps the number the code was sent to as the one forgot()
				// later submits.
				phoneEt.setEnabled(false);
				startCountDown();
			}else if(resp != null){
				CustomToast.toast(ForgotActivity.this, resp.msg);
			}
		}
		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};
	
	private FFHttpRespHandler resetHandler = new FFStringRespHandler (){
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(ForgotActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			if(resp != null && resp.success){
				// Saving the number lets LoginActivity's inputEditText fill in the phone field the
				// next time that screen resumes.
				MainApp.prefer.setString("phone", phoneEt.getText().toString());
				CustomToast.toast(ForgotActivity.this, "密码修改成功");
				onBackPressed();
			}
		}
		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};
}
