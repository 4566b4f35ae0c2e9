/*
 * Shows the detail of one complaint fetched by id. The extras give the id, page title and
 * category; onCreate wires the views and then sends a GET whose response handler fills the type,
 * texts, attachments and progress stepper. Tapping an attachment opens the local copy from the
 * app's external download directory, or downloads it there first and opens it when done. The
 * complaint-type row follows the server's category code, while the person rows are hidden up front
 * from the category extra.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.adapters.ComplainAdapter;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.adapters.PhotoAdapter;
import com.galberio.citymanager.beans.ComplainResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.FileUtil;
import com.galberio.citymanager.utils.IntentUtil;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFFile1RespHandler;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.util.FFStringUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComplainDetailActivity extends BaseActivity {

	/**
	 * Holds attachment entries as "path,type" strings; it starts empty and is filled from the
	 * response.
	 */
	private PhotoAdapter photoAdapter;
	private String id = "";
	private String title = "";
	private String category = "";

	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;

	@FFViewInject(id = R.id.img_type)
	private CustomImg typeImg;

	@FFViewInject(id = R.id.tv_type)
	private CustomTv typeTv;

	@FFViewInject(id = R.id.tv_time)
	private CustomTv timeTv;

	@FFViewInject(id = R.id.tv_title1)
	private CustomTv title1Tv;

	@FFViewInject(id = R.id.tv_content)
	private CustomTv contentTv;

	@FFViewInject(id = R.id.ll_title)
	private LinearLayout titleLl;

	@FFViewInject(id = R.id.ll_content)
	private LinearLayout contentLl;

	@FFViewInject(id = R.id.tv_person)
	private CustomTv personTv;

	@FFViewInject(id = R.id.ll_person)
	private LinearLayout personLl;

	@FFViewInject(id = R.id.tv_id)
	private CustomTv idTv;

	@FFViewInject(id = R.id.ll_id)
	private LinearLayout idLl;

	@FFViewInject(id = R.id.gv_photo, itemClick = "onItemClick")
	private GridView photoGv;

	@FFViewInject(id = R.id.img_progress)
	private CustomImg progressImg;

	@FFViewInject(id = R.id.img_step)
	private CustomImg stepImg;

	@FFViewInject(id = R.id.tv_step1)
	private CustomTv step1Tv;

	@FFViewInject(id = R.id.tv_step2)
	private CustomTv step2Tv;

	@FFViewInject(id = R.id.tv_step3)
	private CustomTv step3Tv;

	@FFViewInject(id = R.id.tv_reply)
	private CustomTv replyTv;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDatas();
		initViews();
		requestDatas();
	}

	private void initDatas()
	{
		// Missing extras keep the empty-string defaults, so an absent category hides the person
		// rows and an absent id is still sent.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("id"))
		{
			id = bundle.getString("id");
		}

		if(bundle != null && bundle.containsKey("title"))
		{
			title = bundle.getString("title");
		}

		if(bundle != null && bundle.containsKey("category"))
		{
			category = bundle.getString("category");
		}
	}

	private void initViews()
	{
		photoAdapter = new PhotoAdapter(this, new ArrayList<String>(), true);
		photoGv.setAdapter(photoAdapter);

		titleTv.setText(title);
		// only category "06" shows the person complained about
		if(!category.startsWith("06"))
		{
			personLl.setVisibility(View.GONE);
			idLl.setVisibility(View.GONE);
		}
	}

	private void requestDatas()
	{
		FFRequestParams params = new FFRequestParams();
		// The token is read from shared preferences, and an empty string is sent when none is
		// stored.
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));

		Map<String, String> urlParams = new HashMap<String, String>();
		// The complaint id goes in the URL parameter map, separate from the token in the request
		// parameters.
		urlParams.put("id", id);
		HttpHelper helper = new HttpHelper(this);
		// complainHandler is a field initialised at construction, so it already exists when
		// onCreate reaches this call.
		helper.request(HttpHelper.ReqAPI.COMPLAIN, HttpHelper.ReqType.GET, params, complainHandler, urlParams);
	}

	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.btn_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Resets all three step labels to the normal colour, then darkens the one for step and shows
	 * its stepper image; a step outside 1 to 3 leaves every label plain and the image unchanged.
	 */
	private void setStep(int step)
	{
		step1Tv.setTextColor(getResources().getColor(R.color.color_text));
		step2Tv.setTextColor(getResources().getColor(R.color.color_text));
		step3Tv.setTextColor(getResources().getColor(R.color.color_text));

		if(step == 1)
		{
			stepImg.setImageResource(R.drawable.step1);
			step1Tv.setTextColor(getResources().getColor(R.color.color_text_dark));
		}
		else if(step == 2)
		{
			stepImg.setImageResource(R.drawable.step2);
			step2Tv.setTextColor(getResources().getColor(R.color.color_text_dark));
		}
		else if(step == 3)
		{
			stepImg.setImageResource(R.drawable.step3);
			step3Tv.setTextColor(getResources().getColor(R.color.color_text_dark));
		}
	}

	/**
	 * Progress is shown in onStart and dismissed in onFinish. A network failure shows a toast,
	 * while a response that fails to parse or reports no success changes nothing on screen.
	 */
	private FFHttpRespHandler complainHandler = new FFStringRespHandler() {
		@Override public void onStart(int reqTag, String reqUrl)
		{
			showProgress();
		}

		@Override public void onFailure(Throwable error, int reqTag, String url)
		{
			CustomToast.toast(ComplainDetailActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override protected void onSuccess(String respString, int reqTag, String url)
		{
			ComplainResp resp = ComplainResp.fromJson(respString);
			if(resp != null && resp.success)
			{
				// category code prefix selects the complaint type entry
				if(resp.data.categoryCode.startsWith("01"))
				{
					// Codes do not map to the list in order: a code starting "02" picks
					// complainStrings[0] with complain1, while "01" picks entry 3 with complain4.
					// A code matching none of 01 to 07 leaves the type row as the layout set it.
					typeTv.setText(MainAdapter.complainStrings[3]);
					typeImg.setImageResource(R.drawable.complain4);
				}
				else if(resp.data.categoryCode.startsWith("02"))
				{
					typeTv.setText(MainAdapter.complainStrings[0]);
					typeImg.setImageResource(R.drawable.complain1);
				}
				else if(resp.data.categoryCode.startsWith("03"))
				{
					typeTv.setText(MainAdapter.complainStrings[1]);
					typeImg.setImageResource(R.drawable.complain2);
				}
				else if(resp.data.categoryCode.startsWith("04"))
				{
					typeTv.setText(MainAdapter.complainStrings[2]);
					typeImg.setImageResource(R.drawable.complain3);
				}
				else if(resp.data.categoryCode.startsWith("05"))
				{
					typeTv.setText(MainAdapter.complainStrings[4]);
					typeImg.setImageResource(R.drawable.complain5);
				}
				else if(resp.data.categoryCode.startsWith("06"))
				{
					typeTv.setText(MainAdapter.complainStrings[5]);
					typeImg.setImageResource(R.drawable.complain6);
				}
				else if(resp.data.categoryCode.startsWith("07"))
				{
					typeTv.setText(MainAdapter.complainStrings[6]);
					typeImg.setImageResource(R.drawable.complain7);
				}

				timeTv.setText(resp.data.complaintTime);
				title1Tv.setText("标题：" + resp.data.title);
				contentTv.setText("内容：" + resp.data.content);
				// Person and number are filled for every category, but initViews already hid their
				// rows unless the category extra starts with "06".
				personTv.setText("被投诉人：" + resp.data.pName);
				idTv.setText("被投诉人编号：" + resp.data.pNo);

				for(int i = 0; i < resp.data.mat.size(); i++)
				{
					ComplainResp.Mat mat = resp.data.mat.get(i);
					// Each attachment is stored as matPath and matType joined by a comma, the
					// format onItemClick splits apart.
					photoAdapter.addPath(mat.matPath + "," + mat.matType);
				}

				// Waiting and rejected both sit on step 1, doing on step 2, and any other status
				// counts as finished on step 3; only rejected and finished fill the reply text.
				if(resp.data.status == ComplainAdapter.STATUS_WAITING)
				{
					progressImg.setImageResource(R.drawable.status_waiting);
					setStep(1);
				}
				else if(resp.data.status == ComplainAdapter.STATUS_REJECTED)
				{
					progressImg.setImageResource(R.drawable.status_rejected);
					setStep(1);

					replyTv.setText("投诉未接收原因：" + resp.data.rejectContent);
				}
				else if(resp.data.status == ComplainAdapter.STATUS_DOING)
				{
					progressImg.setImageResource(R.drawable.status_doing);
					setStep(2);
				}
				else
				{
					progressImg.setImageResource(R.drawable.status_finished);
					setStep(3);

					replyTv.setText("处理反馈：" + resp.data.feedbackContent);
				}
			}
		}

		@Override public void onFinish(int reqTag, String url)
		{
			dismissProgress();
		}
	};

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed before
	 * comparing; for example, dir /d with path "/d/../x" resolves to /x and is rejected. Appending
	 * the separator makes the directory itself and a sibling such as /dx fail the prefix test. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, String path)
	{
		try
		{
			String base = dir.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String photoinfo = (String)photoAdapter.getItem(position);
		// Splits at every comma, so only the text before the first comma becomes the file name,
		// and entries without a comma are ignored.
		String[] photoinfos = photoinfo.split(",");
		if(photoinfos.length > 1)
		{
			final String photo = photoinfos[0];
			String type = photoinfos[1];

			File downloadDir = FFDiskUtil.getExternalDownLoadDir(this);
			// The file name from the server is appended to the download directory, and isInsideDir
			// rejects names that would resolve outside it, ending the click silently.
			String filePath = downloadDir.getAbsolutePath() + "/" + photo;
			if(!isInsideDir(downloadDir, filePath))
			{
				return;
			}
			Log.d("ComplainDetail", "file path " + filePath);
			// An existing file is opened without contacting the server; otherwise it is downloaded
			// to the same filePath and opened from onSuccess.
			if(FileUtil.isFileExist(filePath))
			{
				IntentUtil.openDoc(this, filePath);
			}
			else
			{
				HttpHelper httpHelper = new HttpHelper(this);
				// The remote name is passed twice, and the response handler is constructed with
				// filePath.
				httpHelper.downloadQiNiuFile(HttpHelper.ReqAPI.DOWNLOADFILE, photo, photo, new FFFile1RespHandler(filePath)
				{
					@Override protected void onProgress(long totalSize, long currentSize, long speed, int reqTag, String reqUrl)
					{
						FFLogger.i(ComplainDetailActivity.this, "progress to download totalsize=" + totalSize + "currentSize=" + currentSize + "speed=" + speed);
					}

					@Override protected void onFailure(Throwable error, int reqTag, String reqUrl)
					{
						CustomToast.toast(ComplainDetailActivity.this, "文件下载失败[" + FFStringUtil.getErrorInfo(error) + "]");
					}

					@Override protected void onSuccess(String resp, int reqTag, String reqUrl)
					{
						CustomToast.toast(ComplainDetailActivity.this, "下载成功，文件保存在" + filePath);
						FFLogger.i(this, "onSuccess request tag=" + reqTag + " request url =" + reqUrl + " content=" + resp);
						IntentUtil.openDoc(ComplainDetailActivity.this, filePath);
					}

					@Override protected void onStart(int reqTag, String reqUrl)
					{
						showProgress();
						FFLogger.i(this, "onstart request tag=" + reqTag + " request url=" + reqUrl);
						CustomToast.toast(ComplainDetailActivity.this, "文件正在下载，请稍等");
					}

					@Override protected void onFinish(int reqTag, String reqUrl)
					{
						FFLogger.i(this, "onfinish request tag=" + reqTag + " request url=" + reqUrl);
						dismissProgress();
					}
				});
			}
		}
	}
}
