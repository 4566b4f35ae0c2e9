/*
 * Runs the user profile screen, covering profile display, review status, unread badges, avatar
 * change and logout. After creation it fetches the profile and an upload token. Each time it
 * resumes, it checks the stored access token: if the token is empty it goes to login, otherwise it
 * fetches the badge counts. Changing the avatar runs as a chain: the popup choice, then the camera
 * or gallery, then a crop, a save to the cache, the upload, and finally an edit-user request
 * carrying the returned key. All of these steps share state through MainApp.prefer under the keys
 * "accessToken", "fileToken" and "passed".
 */
package com.galberio.citymanager.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.DataResp;
import com.galberio.citymanager.beans.NewResp;
import com.galberio.citymanager.beans.UserResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.BitmapUtil;
import com.galberio.citymanager.utils.UploadUtil;
import com.galberio.citymanager.views.PicPopupWindow;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.util.FFBackUtil;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UserActivity extends BaseActivity implements PicPopupWindow.onPicWindowListener {
	
	/**
	 * Review status codes are compared as strings against the server's verifyStatus; refreshUI
	 * treats an empty status on its own as an incomplete profile.
	 */
	public static final String STATUS_WAITING = "0";
	public static final String STATUS_PASSED = "1";
	public static final String STATUS_REJECTED = "2";
	
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	
	@FFViewInject(id = R.id.tv_name)
	private CustomTv nameTv;
	
	@FFViewInject(id = R.id.tv_id)
	private CustomTv idTv;
	
	@FFViewInject(id = R.id.tv_reason)
	private CustomTv reasonTv;
	
	@FFViewInject(id = R.id.tv_right, click = "onClick")
	private CustomTv rightTv;
	
	@FFViewInject(id = R.id.img_state)
	private CustomImg stateImg;
	
	@FFViewInject(id = R.id.img_complain, click = "onClick")
	private CustomImg complainImg;
	
	@FFViewInject(id = R.id.img_user, click = "onClick")
	private CustomImg userImg;
	
	@FFViewInject(id = R.id.img_certificate, click = "onClick")
	private CustomImg certificateImg;
	
	@FFViewInject(id = R.id.img_punish, click = "onClick")
	private CustomImg punishImg;
	
	@FFViewInject(id = R.id.img_message, click = "onClick")
	private CustomImg messageImg;
	
	@FFViewInject(id = R.id.ll_complain, click = "onClick")
	private LinearLayout complainLl;
	
	@FFViewInject(id = R.id.ll_certificate, click = "onClick")
	private LinearLayout certificateLl;
	
	@FFViewInject(id = R.id.ll_punish, click = "onClick")
	private LinearLayout punishLl;
	
	@FFViewInject(id = R.id.ll_message, click = "onClick")
	private LinearLayout messageLl;
	
	@FFViewInject(id = R.id.ll_reset, click = "onClick")
	private LinearLayout resetLl;
	
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;
	
	@FFViewInject(id = R.id.btn_exit, click = "onClick")
	private CustomBtn exitBtn;
	
	/**
	 * Each of the four counts in resp.data controls one badge, where any nonzero value shows it
	 * and zero hides it; for example msg=3 with complaint=0 shows messageImg and hides
	 * complainImg. If parsing returns null or success is false, every badge keeps its previous
	 * visibility.
	 */
	private FFHttpRespHandler userNewHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(UserActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			NewResp resp = NewResp.fromJson(respString);
			if (resp != null && resp.success) {
				if (resp.data.msg != 0) {
					messageImg.setVisibility(View.VISIBLE);
				} else {
					messageImg.setVisibility(View.GONE);
				}
				
				if (resp.data.complaint != 0) {
					complainImg.setVisibility(View.VISIBLE);
				} else {
					complainImg.setVisibility(View.GONE);
				}
				
				if (resp.data.penalty != 0) {
					punishImg.setVisibility(View.VISIBLE);
				} else {
					punishImg.setVisibility(View.GONE);
				}
				
				if (resp.data.cert != 0) {
					certificateImg.setVisibility(View.VISIBLE);
				} else {
					certificateImg.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			
		}
	};
	
	/**
	 * On success it redraws the profile and then stores "passed" as true only when verifyStatus is
	 * "1"; waiting, rejected and empty statuses all store false.
	 */
	private FFHttpRespHandler userHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(UserActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			UserResp resp = UserResp.fromJson(respString);
			if (resp != null && resp.success) {
				refreshUI(resp.data);
				MainApp.prefer.setBoolean("passed", resp.data.verifyStatus.equals(STATUS_PASSED));
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			
		}
	};
	
	/**
	 * Keeps the upload token in preferences under "fileToken"; this class writes that key but
	 * never reads it back.
	 */
	private FFHttpRespHandler tokenHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(UserActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			DataResp resp = DataResp.fromJson(respString);
			if (resp != null && resp.success) {
				MainApp.prefer.setString("fileToken", resp.getData());
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			
		}
	};
	
	/**
	 * The progress indicator runs from onStart to onFinish, so it is dismissed after both failure
	 * and success. Success checks only that the response parsed, then passes resp.key on as the
	 * new avatar.
	 */
	private FFHttpRespHandler uploadHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(UserActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			DataResp resp = DataResp.fromJson(respString);
			if (resp != null) {
				setUserAvatar(resp.key);
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};
	
	/**
	 * Only reports success; on failure it shows the network toast, and an unsuccessful response
	 * stays silent.
	 */
	private FFHttpRespHandler editUserHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(UserActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			UserResp resp = UserResp.fromJson(respString);
			if (resp != null && resp.success) {
				CustomToast.toast(UserActivity.this, "修改头像成功");
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			
		}
	};

	/**
	 * The profile and upload-token requests run here, once per creation, while the badge request
	 * runs in onResume so the counts refresh every time the screen returns to view.
	 */
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		initDatas();
		initViews();
		requestUsers();
		requestKeys();
	}

	private void initDatas() {
		
	}

	/**
	 * Gives the five navigation rows a touch feedback effect and enables the pressed look on the
	 * exit button.
	 */
	private void initViews() {
		titleTv.setText("个人中心");
		FFBackUtil.addClickedEffect(complainLl);
		FFBackUtil.addClickedEffect(certificateLl);
		FFBackUtil.addClickedEffect(punishLl);
		FFBackUtil.addClickedEffect(messageLl);
		FFBackUtil.addClickedEffect(resetLl);
		exitBtn.enablePressedEffect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored token, which is also what exit() writes, means logged out: the screen
		// swaps itself for login and skips the badge request.
		if (MainApp.prefer.getString("accessToken", "").equals("")) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			requestDatas();
		}
	}

	/**
	 * Each request method follows the same pattern: fresh params carrying the stored token (empty
	 * if absent), a new HttpHelper per call, and a GET to one API whose response goes to the
	 * matching handler.
	 */
	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.USERNEW, HttpHelper.ReqType.GET, params, userNewHandler, null);
	}
	
	private void requestUsers() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.USER, HttpHelper.ReqType.GET, params, userHandler, null);
	}
	
	private void requestKeys() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.UPTOKEN, HttpHelper.ReqType.GET, params, tokenHandler, null);
	}
	
	/**
	 * Loads the avatar from a fixed image host only when the path is non-empty.
	 */
	private void refreshUI(UserResp.User user) {
		if (user.avatar != null && !user.avatar.equals("")) {
			ImageLoader.getInstance().displayImage("http://images.example/" + user.avatar, userImg);
		}
		nameTv.setText(user.realname);
		idTv.setText(user.idCardNo);
		// Status mapping: "" hides the stamp, shows an incomplete-profile note and the
		// complete-profile action. "0" shows waiting text with no action. "1" shows the passed
		// stamp alone. "2" shows the rejected stamp, the reviewer's opinion and the action. Any
		// other value leaves these views as they were.
		if (user.verifyStatus.equals("")) {
			stateImg.setVisibility(View.GONE);
			reasonTv.setText("用户信息不完善");
			reasonTv.setVisibility(View.VISIBLE);
			rightTv.setText("完善资料");
			rightTv.setVisibility(View.VISIBLE);
		} else if (user.verifyStatus.equals(STATUS_WAITING)) {
			stateImg.setVisibility(View.GONE);
			reasonTv.setVisibility(View.VISIBLE);
			reasonTv.setText("等待审核");
			rightTv.setVisibility(View.GONE);
		} else if (user.verifyStatus.equals(STATUS_PASSED)) {
			stateImg.setImageResource(R.drawable.user_passed);
			stateImg.setVisibility(View.VISIBLE);
			reasonTv.setVisibility(View.GONE);
			rightTv.setVisibility(View.GONE);
		} else if (user.verifyStatus.equals(STATUS_REJECTED)) {
			stateImg.setImageResource(R.drawable.user_rejected);
			stateImg.setVisibility(View.VISIBLE);
			reasonTv.setText(user.verifyOpinion);
			reasonTv.setVisibility(View.VISIBLE);
			rightTv.setText("完善资料");
			rightTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dispatches on view id, with a new bundle built per case. The badge images are wired to this
	 * method but have no case, so clicks on them fall to default and do nothing.
	 */
	public void onClick(View view) {
		Bundle bundle = null;
		switch(view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_exit:
			exit();
			break;
		case R.id.tv_right:
			// The complete-profile action opens registration at step 2.
			bundle = new Bundle();
			bundle.putInt("step", 2);
			doActivity(RegisterActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_complain:
			// Each list row opens Main1Activity with a MainType ordinal and an index: complain
			// uses 7, certificate 5, and punish and message both use 0.
			bundle = new Bundle();
			bundle.putInt("type", MainActivity.MainType.MainTypeComplain.ordinal());
			bundle.putInt("index", 7);
			doActivity(Main1Activity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_certificate:
			bundle = new Bundle();
			bundle.putInt("type", MainActivity.MainType.MainTypeCertificate.ordinal());
			bundle.putInt("index", 5);
			doActivity(Main1Activity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_punish:
			bundle = new Bundle();
			bundle.putInt("type", MainActivity.MainType.MainTypePunish.ordinal());
			bundle.putInt("index", 0);
			doActivity(Main1Activity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_message:
			bundle = new Bundle();
			bundle.putInt("type", MainActivity.MainType.MainTypeMessage.ordinal());
			bundle.putInt("index", 0);
			doActivity(Main1Activity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_reset:
			// Password reset needs no extras, so it uses the overload without a bundle.
			doActivity(ResetActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.img_user:
			// Only a tap on the avatar starts the change-avatar flow.
			showPupupWindow();
			break;
		default:
			break;
		}
	}
	
	private void showPupupWindow() {
		// Both options are enabled before refreshViews so the popup is built with the take-photo
		// and choose-picture buttons. The activity passes itself, and its onPicWindow handles
		// those buttons.
		PicPopupWindow popupWindow = new PicPopupWindow(this);
		popupWindow.isTakePhotoShow = true;
		popupWindow.isChoosePicShow = true;
		popupWindow.refreshViews();
		PopupWindow popup = popupWindow.getPopupWindow();
		popup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results both go to a square (1.0 ratio) crop. The crop result is what
		// gets saved and uploaded, so an avatar is only uploaded after cropping.
		switch(requestCode) {
		// picture picked from the gallery
		case BitmapUtil.REQUEST_CHOOSE_PIC:
			// The gallery branch does not look at resultCode; a cancelled pick is skipped only
			// because data or its URI is null.
			if (data != null && data.getData() != null) {
				BitmapUtil.startPhotoCrop(this, data.getData(), 1.0);
			}
			break;
		// cropped photo
		case BitmapUtil.REQUEST_CROP:
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap arrives in the "data" extra and is written to the
					// external cache under a millisecond-timestamp .png name, so successive crops
					// do not overwrite each other.
					Bitmap photo = extras.getParcelable("data");
					String photoPath = BitmapUtil.savePicToSdcard(photo, FFDiskUtil.getExternalCacheDir(this).getAbsolutePath(), System.currentTimeMillis() +".png");
					Log.d("citymanager", "photo path " + photoPath);
					upload(photoPath);
					// The new picture is shown straight away, before the upload or edit-user
					// request has finished.
					userImg.setImageBitmap(photo);
				}
			}
			break;
		// photo taken with the camera
		case BitmapUtil.REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// The camera branch reads the fixed file "pic.png" in the external cache and runs
				// only when the result is RESULT_OK.
				File temp = new File(FFDiskUtil.getExternalCacheDir(this), "pic.png");
				BitmapUtil.startPhotoCrop(this, Uri.fromFile(temp), 1.0);
			}
			break;
		}
		// The super call runs after the switch for every request code, including codes that are
		// not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void upload(String path) {
		// Progress display and the follow-on avatar update are both driven by uploadHandler.
		UploadUtil uploadUtil = new UploadUtil(this);
		uploadUtil.post(path, uploadHandler);
	}
	
	/**
	 * Sends the uploaded file's key together with the token to the edit-user API; editUserHandler
	 * only reports the outcome.
	 */
	private void setUserAvatar(String avatar) {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		params.put("avatar", avatar);
		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.EDITUSER, params, editUserHandler);
	}
	
	private void exit() {
		// Clears the token to the empty string that onResume treats as logged out, closes this
		// screen, and opens login with the right-push animation.
		MainApp.prefer.setString("accessToken", "");
		finish();
		doActivity(LoginActivity.class.getName(), R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onPicWindow(int tag) {
		// The tag is the id of the popup button that was pressed, and it starts either the camera
		// or the gallery; any other tag is ignored.
		switch(tag) {
		case R.id.btn_take_photo:
			BitmapUtil.startTakePhotoActivityForResult(this);
			break;
		case R.id.btn_choose_pic:
			BitmapUtil.startChoosePicActivityForResult(this);
			break;
		}
		
	}

}
