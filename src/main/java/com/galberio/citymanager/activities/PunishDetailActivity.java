/*
 * Shows the detail of one punishment case as up to three steps, each backed by an HTML material
 * and an optional document. The id and name extras set the title and the path value of a GET
 * request. On a successful parse, punishHandler stores the PunishResp and refreshUI picks and
 * enables steps from its status. setStep loads the matching material into the WebView and records
 * its document path. The right label then either downloads that document into the external
 * download folder or opens the saved copy.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.adapters.PunishAdapter;
import com.galberio.citymanager.beans.PunishResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.IntentUtil;
import com.galberio.citymanager.utils.ViewUtil;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFFile1RespHandler;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.util.FFStringUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.util.HashMap;

public class PunishDetailActivity extends BaseActivity {

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;

	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;
	@FFViewInject(id = R.id.tv_right, click = "onClick")
	private CustomTv rightTv;

	@FFViewInject(id = R.id.ll_step)
	private LinearLayout stepLl;
	@FFViewInject(id = R.id.tv_step1, click = "onClick")
	private CustomTv step1Tv;
	@FFViewInject(id = R.id.tv_step2, click = "onClick")
	private CustomTv step2Tv;
	@FFViewInject(id = R.id.tv_step3, click = "onClick")
	private CustomTv step3Tv;

	@FFViewInject(id = R.id.wv_content)
	private WebView contentWv;

	/**
	 * Replaced on every successful response; read by refreshUI and, through getMatByType, by every
	 * setStep call.
	 */
	private PunishResp resp;

	/**
	 * path holds the docPath of the last shown material that had one; it serves as both the remote
	 * key and the local file name.
	 */
	private String id = "", name = "", path = "";

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		initDatas();
		initViews();
		requestDatas();
	}

	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing extras keep the empty-string defaults, so the request is sent with an empty
			// id.
			if (bundle.containsKey("id")) {
				id = bundle.getString("id");
			}

			if (bundle.containsKey("name")) {
				name = bundle.getString("name");
			}
		}
	}

	private void initViews() {
		titleTv.setText(name);
	}

	/**
	 * onStart shows the progress indicator and onFinish dismisses it, so it closes after both
	 * failure and success.
	 */
	private FFHttpRespHandler punishHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(PunishDetailActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String resp, int reqTag, String url) {
			// The field is overwritten before the checks, so a response that fails to parse leaves
			// it null and nothing on screen changes.
			PunishDetailActivity.this.resp = PunishResp.fromJson(resp);
			if (PunishDetailActivity.this.resp != null) {
				if (PunishDetailActivity.this.resp.success) {
					refreshUI();
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	/**
	 * The id is passed in the path map, while the access token goes in as a request parameter.
	 */
	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
		HashMap<String, String> pathMap = new HashMap<String, String>();
		pathMap.put("id", id);

		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.PUNISHDETAIL, HttpHelper.ReqType.GET, params, punishHandler, pathMap);
	}

	private void refreshUI() {
		// Status picks the step and which step labels stay tappable: told or hold gives step 1,
		// doing gives step 2, done gives step 3. Any other status loads no content.
		if (resp.data.status.equals(PunishAdapter.STATUS_TOLD) || resp.data.status.equals(PunishAdapter.STATUS_HOLD)) {
			setStep(1);
			step1Tv.setEnabled(true);
			step2Tv.setEnabled(false);
			step3Tv.setEnabled(false);
		} else if (resp.data.status.equals(PunishAdapter.STATUS_DOING)) {
			setStep(2);
			step1Tv.setEnabled(true);
			step2Tv.setEnabled(true);
			step3Tv.setEnabled(false);
		} else if (resp.data.status.equals(PunishAdapter.STATUS_DONE)) {
			setStep(3);
			step1Tv.setEnabled(false);
			step2Tv.setEnabled(true);
			step3Tv.setEnabled(true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_step1:
			setStep(1);
			break;
		case R.id.tv_step2:
			setStep(2);
			break;
		case R.id.tv_step3:
			setStep(3);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// The label reads "下载文献" after setStep until a download succeeds and sets it to "查看".
			// From then on a tap opens the file that download saved.
			if (!rightTv.getText().equals("下载文献")) {
				IntentUtil.openDoc(this, FFDiskUtil.getExternalDownLoadDir(this).getAbsolutePath() + "/" + path);
			} else {
				download();
			}
			break;
		}
	}

	/**
	 * Saves into the same external download folder and file name that the open branch later
	 * builds, so the two paths must stay in step.
	 */
	private void download() {
		HttpHelper helper = new HttpHelper(this);
		helper.downloadQiNiuFile(HttpHelper.ReqAPI.DOWNLOADFILE, path, path,
				new FFFile1RespHandler(FFDiskUtil.getExternalDownLoadDir(this).getAbsolutePath(), path) {

					@Override
					protected void onStart(int reqTag, String reqUrl) {
						showProgress();
						FFLogger.d(this, "onstart request tag=" + reqTag + " request url=" + reqUrl);
					}

					@Override
					protected void onFailure(Throwable error, int reqTag, String reqUrl) {
						CustomToast.toast(PunishDetailActivity.this, "文献下载失败[" + FFStringUtil.getErrorInfo(error) + "]");
					}

					@Override
					protected void onSuccess(String resp, int reqTag, String reqUrl) {
						CustomToast.toast(PunishDetailActivity.this, "下载成功，文件保存在"
								+ FFDiskUtil.getExternalDownLoadDir(PunishDetailActivity.this).getAbsolutePath() + "/"
								+ PunishDetailActivity.this.path);
						FFLogger.d(this, "onSuccess request tag=" + reqTag + " request url =" + reqUrl + " content=" + resp);

						// Switching to another step that has a document resets the label to the
						// download text.
						rightTv.setText("查看");
					}

					@Override
					protected void onFinish(int reqTag, String reqUrl) {
						FFLogger.d(this, "onfinish request tag=" + reqTag + " request url=" + reqUrl);
						dismissProgress();
					}

					@Override
					protected void onProgress(long totalSize, long currentSize, long speed, int reqTag, String reqUrl) {
						FFLogger.d(PunishDetailActivity.this, "progress to download totalsize=" + totalSize + "currentSize=" + currentSize
								+ "speed=" + speed);
					}
				});
	}

	/**
	 * Resets all three label colours, then whitens only the chosen one and swaps the background
	 * image to match.
	 */
	private void setStep(int index) {
		step1Tv.setTextColor(getResources().getColor(R.color.color_text));
		step2Tv.setTextColor(getResources().getColor(R.color.color_text));
		step3Tv.setTextColor(getResources().getColor(R.color.color_text));

		if (index == 1) {
			stepLl.setBackgroundResource(R.drawable.steps1);
			step1Tv.setTextColor(getResources().getColor(android.R.color.white));

			// Step 1 prefers the type "1" material and falls back to type "2" when no type "1"
			// entry exists.
			PunishResp.Mat mat = getMatByType("1");
			if (mat == null) {
				mat = getMatByType("2");
			}
			if (mat != null && mat.content != null) {
				ViewUtil.loadWebViewContent(contentWv, mat.content);
			} else {
				ViewUtil.loadWebViewContent(contentWv, "");
			}
			// With no document the label is hidden, but path keeps its earlier value.
			if (mat != null && mat.docPath != null) {
				rightTv.setText("下载文献");
				path = mat.docPath;
				rightTv.setVisibility(View.VISIBLE);
			} else {
				rightTv.setVisibility(View.GONE);
			}
		} else if (index == 2) {
			stepLl.setBackgroundResource(R.drawable.steps2);
			step2Tv.setTextColor(getResources().getColor(android.R.color.white));
			// Step 2 looks up only the type "3" material, with no fallback.
			PunishResp.Mat mat = getMatByType("3");
			if (mat != null && mat.content != null) {
				ViewUtil.loadWebViewContent(contentWv, mat.content);
			} else {
				ViewUtil.loadWebViewContent(contentWv, "");
			}
			if (mat != null && mat.docPath != null) {
				path = mat.docPath;
				rightTv.setText("下载文献");
				rightTv.setVisibility(View.VISIBLE);
			} else {
				rightTv.setVisibility(View.GONE);
			}
		} else if (index == 3) {
			stepLl.setBackgroundResource(R.drawable.steps3);
			step3Tv.setTextColor(getResources().getColor(android.R.color.white));
			// Step 3 uses the same type "3" lookup as step 2, so both show the same content and
			// document.
			PunishResp.Mat mat = getMatByType("3");
			if (mat != null && mat.content != null) {
				ViewUtil.loadWebViewContent(contentWv, mat.content);
			} else {
				ViewUtil.loadWebViewContent(contentWv, "");
			}
			if (mat != null && mat.docPath != null) {
				path = mat.docPath;
				rightTv.setText("下载文献");
				rightTv.setVisibility(View.VISIBLE);
			} else {
				rightTv.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns the material whose type string equals the argument, or null when none matches.
	 */
	private PunishResp.Mat getMatByType(String type) {
		PunishResp.Mat mat = null;
		// steps can be tapped before the detail has loaded
		if (resp == null || resp.data == null || resp.data.mat == null) {
			return mat;
		}
		// A linear scan that stops at the first match, so with duplicate types the earliest entry
		// wins.
		for (int i = 0; i < resp.data.mat.size(); i++) {
			if (resp.data.mat.get(i).type.equals(type)) {
				mat = resp.data.mat.get(i);
				break;
			}
		}
		return mat;
	}

}
