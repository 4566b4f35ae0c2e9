/*
 * Loads and shows the public-section screen: after the view exists it sends three GET article-list
 * requests, one each for the duty, agent and news categories, and puts each result into its own
 * list. Tapping a list row opens ContentDetailActivity for that article. Tapping a section button
 * opens Main1Activity with a section index. The suggestion text first checks the stored access
 * token and the approval flag, and only then opens SuggestActivity.
 */
package com.galberio.citymanager.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.ContentDetailActivity;
import com.galberio.citymanager.activities.LoginActivity;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.activities.SuggestActivity;
import com.galberio.citymanager.adapters.ArticleAdapter;
import com.galberio.citymanager.beans.ArticleResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.helpers.PreferHelper;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.util.HashMap;
import java.util.Map;

public class PublicFragment extends BaseFragment {

    /**
     * Creates the fragment with no arguments; all content is loaded after the view is created, not
     * from a bundle.
     */
    public static PublicFragment newInstance() {
        PublicFragment fragment = new PublicFragment();

        return fragment;
    }



    /**
     * Each category code is sent unchanged as the last path segment of the article-list URL, so
     * CATEGORY_DUTY turns the request into GET HTTP_PRIX + /article/04; this fragment requests
     * only DUTY, AGENT and NEWS.
     */
    public static final String CATEGORY_DUTY = "04";
    public static final String CATEGORY_AGENT = "01";
    public static final String CATEGORY_NEWS = "06";
    public static final String CATEGORY_PLAN = "03";
    public static final String CATEGORY_WORK = "05";
    public static final String CATEGORY_POLICY = "02";

    /**
     * All three lists name onItemClick as their item-click handler by string, so that method's
     * name and signature must stay in step with these annotations.
     */
    @FFViewInject(id = R.id.lv_duty, itemClick = "onItemClick")
    private ListView dutyLv;

    @FFViewInject(id = R.id.ll_agent)
    private LinearLayout agentLl;
    @FFViewInject(id = R.id.lv_agent, itemClick = "onItemClick")
    private ListView agentLv;
    @FFViewInject(id = R.id.ll_news)
    private LinearLayout newsLl;
    @FFViewInject(id = R.id.lv_news, itemClick = "onItemClick")
    private ListView newsLv;

    /**
     * These four views all route to onClick, which tells them apart by view id.
     */
    @FFViewInject(click = "onClick", id = R.id.btn_agent)
    private CustomBtn agentBtn;
    @FFViewInject(click = "onClick", id = R.id.btn_duty)
    private CustomBtn dutyBtn;
    @FFViewInject(click = "onClick", id = R.id.btn_news)
    private CustomBtn newsBtn;

    @FFViewInject(id = R.id.ll_suggest)
    private LinearLayout suggestLl;
    @FFViewInject(click = "onClick", id = R.id.btn_suggest)
    private CustomBtn suggestBtn;
    @FFViewInject(click = "onClick", id = R.id.tv_suggest)
    private CustomTv suggestTv;

    @Override
    protected void onAfterViewCreated() {
        super.onAfterViewCreated();
        // initViews runs first and requestDatas last, so the injected lists exist before any
        // response sets their adapters.
        initViews();
        requestDatas();
    }

    private void initViews() {
    }

    /**
     * 获取数据
     */
    private void requestDatas() {
        // The same params, offset 0 and limit 3, go with all three requests, so each request asks
        // for the first three articles of its category.
        FFRequestParams params = new FFRequestParams();
        params.put("offset", "0");
        params.put("limit", "3");
        // One map is reused for all three requests: HttpHelper builds the URL from categoryCode
        // during the request call, so overwriting the key between calls selects the next category.
        Map<String, String> map = new HashMap<String, String>();
        map.put("categoryCode", PublicFragment.CATEGORY_DUTY);

        new HttpHelper(getActivity()).request(HttpHelper.ReqAPI.ARTICLE, HttpHelper.ReqType.GET, params, new FFStringRespHandler() {

            @Override
            public void onStart(int requestTag, String requestUrl) {

            }

            @Override
            public void onFailure(Throwable error, int requestTag, String requestUrl) {
                // On network failure only a retry toast is shown; the list keeps whatever adapter
                // it already had.
                CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
            }

            @Override
            protected void onSuccess(String content, int requestTag, String requestUrl) {
                ArticleResp resp = ArticleResp.fromJson(content);

                // A null parse result or success false leaves the list unchanged and shows nothing
                // here; HttpHelper has already shown any message the server sent.
                if (resp != null && resp.success) {
                    // Each response sets the adapter of its own list only, so the three requests
                    // may finish in any order without affecting one another.
                    ArticleAdapter adapter = new ArticleAdapter(getActivity(), resp.rows, true);
                    dutyLv.setAdapter(adapter);
                }
            }

            @Override
            public void onFinish(int requestTag, String requestUrl) {

            }
        }, map);

        map.put("categoryCode", PublicFragment.CATEGORY_AGENT);
        new HttpHelper(getActivity()).request(HttpHelper.ReqAPI.ARTICLE, HttpHelper.ReqType.GET, params, new FFStringRespHandler() {

            @Override
            public void onStart(int requestTag, String requestUrl) {

            }

            @Override
            public void onFailure(Throwable error, int requestTag, String requestUrl) {
                CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
            }

            @Override
            protected void onSuccess(String content, int requestTag, String requestUrl) {
                ArticleResp resp = ArticleResp.fromJson(content);

                if (resp != null && resp.success) {
                    ArticleAdapter adapter = new ArticleAdapter(getActivity(), resp.rows, true);
                    agentLv.setAdapter(adapter);
                }
            }

            @Override
            public void onFinish(int requestTag, String requestUrl) {

            }
        }, map);

        map.put("categoryCode", PublicFragment.CATEGORY_NEWS);
        new HttpHelper(getActivity()).request(HttpHelper.ReqAPI.ARTICLE, HttpHelper.ReqType.GET, params, new FFStringRespHandler() {

            @Override
            public void onStart(int requestTag, String requestUrl) {

            }

            @Override
            public void onFailure(Throwable error, int requestTag, String requestUrl) {
                CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
            }

            @Override
            protected void onSuccess(String content, int requestTag, String requestUrl) {
                ArticleResp resp = ArticleResp.fromJson(content);

                if (resp != null && resp.success) {
                    ArticleAdapter adapter = new ArticleAdapter(getActivity(), resp.rows, true);
                    newsLv.setAdapter(adapter);
                }
            }

            @Override
            public void onFinish(int requestTag, String requestUrl) {

            }
        }, map);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked row's adapter item is cast to ArticleResp.Article; the detail screen
        // receives its id together with the ordinal of the public main type.
        int rId = ((ArticleResp.Article) adapterView.getAdapter().getItem(position)).id;

        Bundle bundle = new Bundle();
        bundle.putInt("type", MainActivity.MainType.MainTypePublic.ordinal());
        bundle.putInt("id", rId);
        doActivity(ContentDetailActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void onClick(View view) {
        // The suggestion text must pass two checks before the suggestion screen opens: an empty
        // stored token sends the user to login, and a false BOOL_PASSED flag stops with a toast.
        if (view.getId() == R.id.tv_suggest) {
            // 意见建议
            String accessToken = MainApp.prefer.getString(PreferHelper.STR_ACCESS_TOKEN, "");
            if (accessToken.equals("")) {
                // 需要登陆
                doActivity(LoginActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
                return;
            }
            if (!MainApp.prefer.getBoolean(PreferHelper.BOOL_PASSED, false)) {
                CustomToast.toast(getActivity(), "审核通过后才可进行以下操作");
                return;
            }
            doActivity(SuggestActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // Each button opens Main1Activity with the public main type and an index chosen by
            // that button; the news button, for example, sends index 6. A view that matches none
            // of the ids would be sent without an index.
            Bundle bundle = new Bundle();
            bundle.putInt("type", MainActivity.MainType.MainTypePublic.ordinal());

            if (view.getId() == R.id.btn_suggest) {
                bundle.putInt("index", 0);
            } else if (view.getId() == R.id.btn_duty) {
                bundle.putInt("index", 1);
            } else if (view.getId() == R.id.btn_agent) {
                bundle.putInt("index", 2);
            } else if (view.getId() == R.id.btn_news) {
                bundle.putInt("index", 6);
            }

            doActivity(Main1Activity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
