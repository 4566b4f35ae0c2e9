/*
 * Takes a new user through registration on one screen by switching between three layouts with
 * showStep. In step 1, getCode asks for an SMS code; when that succeeds, the phone field is locked
 * and the countdown starts. register then sends the phone, password and code, and the access token
 * in the reply is saved before moving to step 2. In step 2, each ID-card photo is shot or picked
 * through PicPopupWindow. onActivityResult resolves the file, upload sends it, and uploadHandler
 * keeps the returned key and shows a thumbnail. profile sends the name, ID number and both keys
 * with the saved token, and success shows step 3.
 */
package com.galberio.citymanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.DataResp;
import com.galberio.citymanager.beans.FinalData;
import com.galberio.citymanager.beans.Resp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.BitmapUtil;
import com.galberio.citymanager.utils.FileUtil;
import com.galberio.citymanager.utils.UploadUtil;
import com.galberio.citymanager.views.PicPopupWindow;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.util.FFStringUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomEt;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.io.File;

/**
 * Registration in three steps: 1 phone, SMS code and password; 2 real name, ID number and both
 * ID-card photos; 3 done. The "step" extra starts at a later step (UserActivity passes 2).
 */
public class RegisterActivity extends BaseActivity implements PicPopupWindow.onPicWindowListener {
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;

	@FFViewInject(id = R.id.ll_step1)
	private LinearLayout step1Ll;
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
	@FFViewInject(id = R.id.btn_register, click = "onClick")
	private CustomBtn registerBtn;

	@FFViewInject(id = R.id.ll_step2)
	private LinearLayout step2Ll;
	@FFViewInject(id = R.id.et_name)
	private CustomEt nameEt;
	@FFViewInject(id = R.id.et_id)
	private CustomEt idEt;
	@FFViewInject(id = R.id.btn_card1, click = "onClick")
	private CustomBtn card1Btn;
	@FFViewInject(id = R.id.btn_card2, click = "onClick")
	private CustomBtn card2Btn;
	@FFViewInject(id = R.id.img_card1)
	private CustomImg card1Img;
	@FFViewInject(id = R.id.img_card2)
	private CustomImg card2Img;
	@FFViewInject(id = R.id.btn_profile, click = "onClick")
	private CustomBtn profileBtn;

	@FFViewInject(id = R.id.ll_step3)
	private LinearLayout step3Ll;
	@FFViewInject(id = R.id.btn_finish, click = "onClick")
	private CustomBtn finishBtn;

	/**
	 * Starts at 1 unless initDatas reads a "step" extra; showStep keeps this field equal to the
	 * layout on screen.
	 */
	private int step = 1;
	/**
	 * The card (1 or 2) whose photo is being chosen, and the card and file of the running upload.
	 */
	private int card = 1;
	private int uploadCard = 1;
	private String uploadPath;
	/**
	 * Upload keys of the two ID-card photos; "" until uploaded.
	 */
	private String card1Key = "";
	private String card2Key = "";

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		initDatas();
		initViews();
	}

	/**
	 * Counts 60 seconds in 1-second ticks, as in ForgotActivity; getCode ignores taps meanwhile.
	 */
	public CountDownTimer countDownTimer;
	/**
	 * Set by startCountDown and cleared only by the timer's onFinish, so getCode ignores taps for
	 * the whole countdown.
	 */
	private boolean isCountingDown = false;
	/**
	 * The seconds shown on the code button; only onTick changes it, by one per tick.
	 */
	private int leftTime = FinalData.SIXTY_SECONDS;
	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("step")) {
			step = bundle.getInt("step");
		}
		// CountDownTimer takes milliseconds, so both second constants are multiplied by 1000.
		countDownTimer = new CountDownTimer(FinalData.SIXTY_SECONDS * 1000, FinalData.ONE_SECOND * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The count goes down first so the label shows the seconds left after this tick;
				// startCountDown puts it back to the full count.
				leftTime--;
				codeBtn.setText("重新获取(" + leftTime + ")");
				codeBtn.setTextColor(getResources().getColor(android.R.color.black));
				codeBtn.setBackgroundResource(R.drawable.shape_edinput);
			}

			@Override
			public void onFinish() {
				// Only the flag and the button's look are restored. Nothing in this class enables
				// phoneEt again, so a later code still goes to the locked number.
				isCountingDown = false;
				codeBtn.setBackgroundResource(R.drawable.shape_button);
				codeBtn.setTextColor(getResources().getColor(android.R.color.white));
				codeBtn.setText("重获短信验证码");
			}
		};
	}

	private void startCountDown() {
		isCountingDown = true;
		// The count is reset before start, so a second countdown begins from the full count
		// instead of where the last one stopped.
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
		titleTv.setText("注册");
		// This runs after initDatas, so a "step" extra of 2 or 3 opens directly on that layout.
		showStep(step);
	}

	/**
	 * Only the given step's layout is visible.
	 */
	private void showStep(int step) {
		this.step = step;
		step1Ll.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		step2Ll.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
		step3Ll.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_card1:
			// card says which slot the next picture fills; upload copies it into uploadCard when a
			// file comes back.
			card = 1;
			showPopupWindow();
			break;
		case R.id.btn_card2:
			card = 2;
			showPopupWindow();
			break;
		case R.id.btn_profile:
			profile();
			break;
		case R.id.btn_finish:
			finish();
			break;
		default:
			break;
		}
	}

	private void getCode() {
		if (isCountingDown)
			return;
		// The number is checked before any request is sent.
		if (!FFStringUtil.isMobile(phoneEt.getText().toString())) {
			CustomToast.toast(this, "请输入正确的电话号码");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		params.put("phoneNumber", phoneEt.getText().toString());
		params.put("type", "1");
		new HttpHelper(this).request(HttpHelper.ReqAPI.GETCODE, params, getCodeHandler);
	}

	/**
	 * Same checks, order and wording as ForgotActivity.forgot.
	 */
	private void register() {
		if (!FFStringUtil.isMobile(phoneEt.getText().toString())) {
			CustomToast.toast(this, "请输入正确的电话号码");
			return;
		}
		// The code must be exactly 6 characters; both 5 and 7 are refused.
		if (codeEt.getText().toString().length() != 6) {
			CustomToast.toast(this, "请输入正确的验证码");
			return;
		}
		// Both entries must be 6 to 12 characters long, inclusive: 5 or 13 is refused, while 6 and
		// 12 pass.
		if (pwdEt.getText().toString().length() < 6 || pwd1Et.getText().toString().length() < 6 || pwdEt.getText().toString().length() > 12 || pwd1Et.getText().toString().length() > 12) {
			CustomToast.toast(this, "密码设置必须在6~12位之间");
			return;
		}
		// Equality is checked only after both lengths pass, so a too-short entry gets the length
		// message even when the two differ.
		if (!pwdEt.getText().toString().equals(pwd1Et.getText().toString())) {
			CustomToast.toast(this, "您两次设置的密码不相同，请检查");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		params.put("phoneNumber", phoneEt.getText().toString());
		params.put("password", pwdEt.getText().toString());
		params.put("captcha", codeEt.getText().toString());
		// On success, registerHandler saves the access token that profile later sends.
		new HttpHelper(this).request(HttpHelper.ReqAPI.REGISTER, params, registerHandler);
	}

	private void profile() {
		if (nameEt.getText().toString().equals("")) {
			CustomToast.toast(this, "请输入真实姓名");
			return;
		}
		if (idEt.getText().toString().equals("")) {
			CustomToast.toast(this, "请输入身份证号码");
			return;
		}
		// The keys become non-empty only in uploadHandler, so this check means both photos
		// actually uploaded, not just that they were picked.
		if (card1Key.equals("")) {
			CustomToast.toast(this, "请上传身份证正面照片");
			return;
		}
		if (card2Key.equals("")) {
			CustomToast.toast(this, "请上传身份证反面照片");
			return;
		}
		FFRequestParams params = new FFRequestParams();
		// registerHandler in this class writes this key; if nothing is stored, an empty string is
		// sent.
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		params.put("realname", nameEt.getText().toString());
		params.put("idCardNo", idEt.getText().toString());
		params.put("idCardImg1", card1Key);
		params.put("idCardImg2", card2Key);
		new HttpHelper(this).request(HttpHelper.ReqAPI.PROFILE, params, profileHandler);
	}

	private void showPopupWindow() {
		PicPopupWindow popupWindow = new PicPopupWindow(this);
		popupWindow.isTakePhotoShow = true;
		popupWindow.isChoosePicShow = true;
		// Both choices are enabled before refreshViews and before the window is shown at the
		// bottom of the content view.
		popupWindow.refreshViews();
		popupWindow.getPopupWindow().showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onPicWindow(int tag) {
		switch (tag) {
		case R.id.btn_take_photo:
			// The camera's result comes back to onActivityResult under REQUEST_TAKE_PHOTO.
			BitmapUtil.startTakePhotoActivityForResult(this);
			break;
		case R.id.btn_choose_pic:
			BitmapUtil.startChoosePicActivityForResult(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// photo taken with the camera, written to pic.png in the cache dir
		case BitmapUtil.REQUEST_TAKE_PHOTO:
			// Only a confirmed capture is uploaded. The path is built the same way BitmapUtil
			// built the camera's output file, because the result intent carries no picture.
			if (resultCode == RESULT_OK) {
				upload(new File(FFDiskUtil.getExternalCacheDir(this), "pic.png").getAbsolutePath());
			}
			break;
		// picture picked from the gallery
		case BitmapUtil.REQUEST_CHOOSE_PIC:
			// Only a pick that carries a uri is uploaded; getPathByUri resolves it through the
			// image table.
			if (data != null && data.getData() != null) {
				upload(FileUtil.getPathByUri(this, data.getData(), "image"));
			}
			break;
		}
		// The superclass still sees every result after this screen has handled its own.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void upload(String path) {
		// The slot and path are copied now because the user may tap the other card button before
		// the reply arrives; uploadHandler reads these copies, not card.
		uploadCard = card;
		uploadPath = path;
		new UploadUtil(this).post(path, uploadHandler);
	}

	/**
	 * All four handlers show progress in onStart and hide it in onFinish, so every request blocks
	 * input until it completes or fails.
	 */
	private FFHttpRespHandler getCodeHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(RegisterActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			// A reply that parses but has success false shows the server's msg; a reply that
			// cannot be parsed (null) shows nothing.
			if (resp != null && resp.success) {
				CustomToast.toast(RegisterActivity.this, "获取验证码成功，请注意查收短信");
				// Locked so the registered number is the one the code went to.
				phoneEt.setEnabled(false);
				startCountDown();
			} else if (resp != null) {
				CustomToast.toast(RegisterActivity.this, resp.msg);
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	private FFHttpRespHandler registerHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(RegisterActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			if (resp != null && resp.success) {
				// Saving the token here is what lets profile authenticate in step 2, even though
				// the user never logs in separately.
				MainApp.prefer.setString("accessToken", resp.data.accessToken);
				MainApp.prefer.setString("phone", phoneEt.getText().toString());
				showStep(2);
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	private FFHttpRespHandler uploadHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(RegisterActivity.this, "由于网络原因，上传数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			DataResp resp = DataResp.fromJson(respString);
			// An upload counts only when it returns a non-empty key. Otherwise the network toast
			// is shown, and the slot keeps its earlier key and picture.
			if (resp != null && resp.key != null && !resp.key.equals("")) {
				// The picture is shown once its upload key is kept, so a shown card is always one
				// that profile() can send.
				if (uploadCard == 1) {
					card1Key = resp.key;
					// The thumbnail is a downsampled decode of the local file, not a download of
					// the uploaded copy.
					card1Img.setImageBitmap(BitmapUtil.picCompression(uploadPath));
				} else {
					card2Key = resp.key;
					card2Img.setImageBitmap(BitmapUtil.picCompression(uploadPath));
				}
			} else {
				CustomToast.toast(RegisterActivity.this, "由于网络原因，上传数据失败，请重试");
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	private FFHttpRespHandler profileHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(RegisterActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			if (resp != null && resp.success) {
				// Step 3 is shown only after the server confirms; a failed reply stays on step 2
				// with every field and key intact.
				showStep(3);
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};
}
