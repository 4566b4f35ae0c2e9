/*
 * Shows a pushed message or a notice in a WebView. The launching intent gives a main type and an
 * id, and the type decides which detail endpoint is queried. Each of the two response handlers
 * puts the returned title in the header and loads the returned content into the WebView.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.ArticleResp;
import com.galberio.citymanager.beans.MessageResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.ViewUtil;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 推送消息或者公告详情
 */
public class ContentDetailActivity extends BaseActivity {

	/**
	 * Chosen by ordinal from the "type" extra; stays null when the extra is missing.
	 */
	private MainActivity.MainType mainType;
	/**
	 * Defaults to 0 when the "id" extra is absent, and 0 is then sent as the id.
	 */
	private int id = 0;

	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;

	@FFViewInject(id = R.id.wv_content)
	private WebView contentWv;

	@Override protected void onAfterOnCreate(Bundle savedInstanceState)
	{
		super.onAfterOnCreate(savedInstanceState);
		initDatas();
		initViews();
		requestDatas();
	}

	private void initDatas()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("type"))
		{
			mainType = MainActivity.MainType.values()[bundle.getInt("type")];
		}

		if(bundle != null && bundle.containsKey("id"))
		{
			id = bundle.getInt("id");
		}
	}

	private void initViews()
	{

	}

	private void requestDatas()
	{
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));

		Map<String, String> urlParams = new HashMap<String, String>();
		// The int id is sent as its decimal string in the URL parameter map.
		urlParams.put("id", String.valueOf(id));

		// Public fetches an article and Message fetches a message; any other type, or null, sends
		// no request and leaves the page empty.
		if(mainType == MainActivity.MainType.MainTypePublic)
		{
			HttpHelper helper = new HttpHelper(this);
			helper.request(HttpHelper.ReqAPI.ARTICLEDETAIL, HttpHelper.ReqType.GET, params, getArticleHandler, urlParams);
		}
		else if(mainType == MainActivity.MainType.MainTypeMessage)
		{
			HttpHelper helper = new HttpHelper(this);
			helper.request(HttpHelper.ReqAPI.MESSAGEDETAIL, HttpHelper.ReqType.GET, params, getMessageHandler, urlParams);
		}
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
	 * Initialised at construction, so it exists before requestDatas runs from onAfterOnCreate.
	 */
	private FFHttpRespHandler getArticleHandler = new FFStringRespHandler() {
		@Override public void onStart(int reqTag, String reqUrl)
		{
			showProgress();
		}

		@Override public void onFailure(Throwable error, int reqTag, String url)
		{
			CustomToast.toast(ContentDetailActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override protected void onSuccess(String respString, int reqTag, String url)
		{
			final ArticleResp resp = ArticleResp.fromJson(respString);
			if(resp != null && resp.success)
			{
				// The header title comes from the response, not from the extras.
				titleTv.setText(resp.data.title);
				ViewUtil.loadWebViewContent(contentWv, resp.data.content);
			}
			else if(resp != null)
			{
				CustomToast.toast(ContentDetailActivity.this, resp.msg);
			}
		}

		@Override public void onFinish(int reqTag, String url)
		{
			dismissProgress();
		}
	};

	/**
	 * Mirrors getArticleHandler but parses a MessageResp, with the same progress, failure and
	 * toast handling.
	 */
	private FFHttpRespHandler getMessageHandler = new FFStringRespHandler() {
		@Override public void onStart(int reqTag, String reqUrl)
		{
			showProgress();
		}

		@Override public void onFailure(Throwable error, int reqTag, String url)
		{
			CustomToast.toast(ContentDetailActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override protected void onSuccess(String respString, int reqTag, String url)
		{
			MessageResp resp = MessageResp.fromJson(respString);
			if(resp != null && resp.success)
			{
				titleTv.setText(resp.data.title);
				ViewUtil.loadWebViewContent(contentWv, resp.data.content);
			}
			else if(resp != null)
			{
				CustomToast.toast(ContentDetailActivity.this, resp.msg);
			}
		}

		@Override public void onFinish(int reqTag, String url)
		{
			dismissProgress();
		}
	};
}
