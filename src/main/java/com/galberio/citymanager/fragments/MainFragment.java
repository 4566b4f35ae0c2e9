/*
 * One home-screen page that shows a grid menu chosen by a MainType ordinal and a scrolling strip
 * with the first five news articles. onAfterViewCreated reads the type, builds the grid adapter,
 * and then requests the articles asynchronously; a successful reply feeds the pager through
 * setDataAndStartScroll. For the complain, certificate and punish types, grid taps first send
 * users without an accessToken to login and stop users lacking the "passed" flag with a toast.
 * Only then do they open Main1Activity with the type and tapped index, while the service type
 * skips both checks. The news strip opens Main1Activity as the public type with index 6.
 */
package com.galberio.citymanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.AlertActivity;
import com.galberio.citymanager.activities.LoginActivity;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.beans.ArticleResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.views.MessageViewPager;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面其中一个碎片
 */
public class MainFragment extends BaseFragment {

	private MainActivity.MainType mainType;

	@FFViewInject(id = R.id.gv_main, itemClick = "onItemClick")
	private GridView mainGv;

	private MainAdapter mainAdapter;

	@FFViewInject(id = R.id.vp_message)
	private MessageViewPager messageVp;

	@FFViewInject(id = R.id.ll_group)
	private LinearLayout groupLl;
	
	@FFViewInject(id = R.id.ll_news, click = "onClick")
	private LinearLayout newsLl;

	/**
	 * Takes the ordinal directly, so the value must be a valid MainType ordinal or values()[type]
	 * in initDatas throws.
	 */
	public static MainFragment newInstance(int type) {
		MainFragment mainFragment = new MainFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		mainFragment.setArguments(args);
		return mainFragment;
	}

	@Override
	protected void onAfterViewCreated() {
		super.onAfterViewCreated();
		initDatas();
		initViews();
		// requestDatas runs last, and because the reply arrives later, the strip stays empty until
		// onSuccess fills it.
		requestDatas();
	}

	private void initDatas() {
		Bundle args = getArguments();
		if (args != null && args.containsKey("type")) {
			mainType = MainActivity.MainType.values()[args.getInt("type")];
		}
	}

	private void initViews() {
		mainAdapter = new MainAdapter(getActivity(), mainType);
		mainGv.setAdapter(mainAdapter);
	}

	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		// offset 0 with limit 5 asks for the first five news articles.
		params.put("offset", "0");
		params.put("limit", "5");
		// categoryCode goes in a separate map passed as the last request argument, apart from the
		// offset and limit parameters.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("categoryCode", PublicFragment.CATEGORY_NEWS);
		new HttpHelper(getActivity()).request(HttpHelper.ReqAPI.ARTICLE, HttpHelper.ReqType.GET,
				params, new FFStringRespHandler() {

					@Override
					public void onStart(int reqTag, String url) {

					}

					@Override
					public void onFailure(Throwable error, int reqTag,
							String url) {
						CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
					}

					@Override
					protected void onSuccess(String respString, int reqTag,
							String url) {
						ArticleResp resp = ArticleResp.fromJson(respString);
						// An unsuccessful or unparsable reply leaves the strip empty without any
						// message.
						if (resp != null && resp.success) {
							setDataAndStartScroll(resp.rows);
						}
					}

					@Override
					public void onFinish(int reqTag, String url) {

					}
				}, maps);
	}

	/**
	 * 该方法内部会调用开始滚动的方法
	 */
	public void setDataAndStartScroll(List<ArticleResp.Article> messages) {
		// The pager receives the group layout along with the articles, and scrolling starts only
		// after both are set.
		messageVp.setDataAndGroup(messages, groupLl);
		messageVp.startScroll();
	}

	/**
	 * Bound by name through the itemClick value of mainGv's FFViewInject annotation, so renaming
	 * this method breaks the binding.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mainType == MainActivity.MainType.MainTypeComplain) {
			// An empty stored accessToken counts as not logged in, and such a tap opens
			// LoginActivity.
			if (MainApp.prefer.getString("accessToken", "").equals("")) {
				doActivity(LoginActivity.class.getName(),
						R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (!MainApp.prefer.getBoolean("passed", false)) {
				CustomToast.toast(getActivity(), "审核通过后才可进行以下操作");
			} else if (position == 5 || position == 6) {
				// 特殊通道
				Bundle args = new Bundle();
				args.putInt("type", mainType.ordinal());
				args.putInt("index", position);
				args.putInt("position", 0);
				Intent intent = new Intent(getActivity(), AlertActivity.class);
				intent.putExtras(args);
				startActivity(intent);
			} else {
				// The last grid position (length - 1) opens nothing; with N labels only positions
				// 0 to N-2 are forwarded. The same rule applies to the certificate, punish and service
				// lists.
				if (position < MainAdapter.complainStrings.length - 1) {
					Bundle args = new Bundle();
					args.putInt("type", mainType.ordinal());
					args.putInt("index", position);
					doActivity(Main1Activity.class.getName(), args,
							R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		} else if (mainType == MainActivity.MainType.MainTypeCertificate) {
			// The certificate grid uses the same login and "passed" checks as the complain grid
			// before opening anything.
			if (MainApp.prefer.getString("accessToken", "").equals("")) {
				doActivity(LoginActivity.class.getName(),
						R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (!MainApp.prefer.getBoolean("passed", false)) {
				CustomToast.toast(getActivity(), "审核通过后才可进行以下操作");
			} else {
				if (position < MainAdapter.certificateStrings.length - 1) {
					Bundle args = new Bundle();
					args.putInt("type", mainType.ordinal());
					args.putInt("index", position);
					doActivity(Main1Activity.class.getName(), args,
							R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		} else if (mainType == MainActivity.MainType.MainTypeService) {
			// The service grid has no login or approval check and applies only the last-position
			// rule.
			if (position < MainAdapter.serviceStrings.length - 1) {
				Bundle args = new Bundle();
				args.putInt("type", mainType.ordinal());
				args.putInt("index", position);
				doActivity(Main1Activity.class.getName(), args,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (mainType == MainActivity.MainType.MainTypePunish) {
			// The punish grid repeats the login and "passed" checks before opening anything.
			if (MainApp.prefer.getString("accessToken", "").equals("")) {
				doActivity(LoginActivity.class.getName(),
						R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (!MainApp.prefer.getBoolean("passed", false)) {
				CustomToast.toast(getActivity(), "审核通过后才可进行以下操作");
			} else {
				if (position < MainAdapter.punishStrings.length - 1) {
					Bundle args = new Bundle();
					args.putInt("type", mainType.ordinal());
					args.putInt("index", position);
					doActivity(Main1Activity.class.getName(), args,
							R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		}
	}
	
	/**
	 * Bound by name through the click value of newsLl's annotation, and only the ll_news id does
	 * anything.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_news:
			Bundle args = new Bundle();
			args.putInt("type", MainActivity.MainType.MainTypePublic.ordinal());
			// The news strip always opens the public type at index 6, whatever mainType this page
			// shows.
			args.putInt("index", 6);
			doActivity(Main1Activity.class.getName(), args,
					R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
}
