/*
 * Shows the notes a user reads before going on with a complaint, a service request or a
 * certificate application, choosing the content from the "type", "index" and "position" extras.
 * For complaints and services it fills the complaint panel with fixed scope notes. For
 * certificates it shows the guide title and renders the HTML content of the matching category from
 * the static categoryResp, fetching the category list when that entry is missing. The reply
 * handler stores the parsed list in that static field and then reruns initViews. The buttons then
 * open ComplainActivity, Main1Activity or CertificateActivity with the same index and position, or
 * close the screen.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.citymanager.adapters.CertificateAdapter;
import com.galberio.citymanager.adapters.Main1Adapter;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.beans.CategoryResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.helpers.HttpHelper.ReqAPI;
import com.galberio.citymanager.helpers.HttpHelper.ReqType;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

public class AlertActivity extends BaseActivity {

	/**
	 * Stays null when the "type" extra is absent; then initViews matches no branch and the confirm
	 * and start buttons do nothing.
	 */
	private MainType mainType;
	@FFViewInject(id = R.id.ll_complain)
	private LinearLayout complainLl;

	@FFViewInject(id = R.id.tv_complain)
	private CustomTv complainTv;

	@FFViewInject(id = R.id.tv_detail)
	private CustomTv detailTv;

	@FFViewInject(id = R.id.ll_certificate)
	private LinearLayout certificateLl;

	@FFViewInject(id = R.id.tv_certificate)
	private CustomTv certificateTv;

	@FFViewInject(id = R.id.tv_detail1)
	private CustomTv detail1Tv;

	@FFViewInject(click = "onClick", id = R.id.btn_cancel)
	private CustomBtn cancelBtn;

	@FFViewInject(click = "onClick", id = R.id.btn_confirm)
	private CustomBtn confirmBtn;

	@FFViewInject(click = "onClick", id = R.id.btn_start)
	private CustomBtn startBtn;

	/**
	 * index picks a group and position picks an item inside it; both stay 0 when their extras are
	 * absent.
	 */
	private int index = 0;
	private int position = 0;

	/**
	 * Static, so it is shared by every AlertActivity. Once a reply holding the category has been
	 * stored, later screens find their content without a request. It starts as an empty
	 * CategoryResp rather than null.
	 */
	public static CategoryResp categoryResp = new CategoryResp();

	/**
	 * initDatas must run first because initViews branches on the values it reads from the extras.
	 */
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		initDatas();
		initViews();
	}

	private void initDatas() {
		Bundle extra = getIntent().getExtras();
		if (extra != null && extra.containsKey("type")) {
			int type = extra.getInt("type");
			// The caller writes the enum's ordinal(), and values()[type] turns it back; a number
			// outside the enum's range throws ArrayIndexOutOfBoundsException.
			mainType = MainType.values()[type];
		}
		if (extra != null && extra.containsKey("index")) {
			index = extra.getInt("index");
		}
		if (extra != null && extra.containsKey("position")) {
			position = extra.getInt("position");
		}
	}

	private void initViews() {
		if (mainType == MainType.MainTypeComplain) {
			certificateLl.setVisibility(View.GONE);
			// Complaint labels come from MainAdapter.complainStrings by index, and each branch
			// below sets the scope notes for that category.
			complainTv.setText(MainAdapter.complainStrings[index]);
			if (index == 0) {
				detailTv.setText("1、机关、事业单位、小区院落等非公共区域内环卫保洁类问题不在受理范围。"
						+ "\n2、非公共区域内不在垃圾池、不在垃圾桶内的垃圾不负责清运。");
			} else if (index == 1) {
				detailTv.setText("1、无夜间施工许可证单位在22:00~06:00间建筑施工噪音。"
						+ "\n2、商业经营活动噪音。提示：工业噪音、交通运输噪音、社会生活噪音（含广场舞、棋牌麻将、家庭装修、家用电器等噪音）不在受理范围。");
			} else if (index == 2) {
			} else if (index == 3) {
				detailTv.setText("1、社会团体、机关、事业单位、居住小区等非公共区域内，不涉及行政许可（占用园林绿化、破坏绿地内植被）的绿化管理问题，不在受理范围内\n"
						+ "2，尚未移交给我区城管园林局管理的绿地，不在受理范围内");
			} else if (index == 4) {
				detailTv.setText("1，非公共区域内上述问题不在受理范围。");
			} else if (index == 5) {
				detailTv.setText("用于投诉金牛区城管园林局所属工作人员在行政和执法工作中存在的违法违规行为");
			} else if (index == 6) {
				detailTv.setText("1、受理公共区域内及临街立面存在的违规设置商招店招、LED屏、广告布幅等问题，主要包含一店多招、招牌污损和超大超宽、设置存在安全隐患等问题类型。"
						+ "\n2、机关、事业单位、小区院落等非公共区域内上述问题不在受理范围。");
			}
		} else if (mainType == MainType.MainTypeCertificate) {
			complainLl.setVisibility(View.GONE);
			// index chooses one of the five arrays certificate0 to certificate4, and position
			// indexes into it; for example index 1, position 2 shows certificate1[2] followed by
			// the guide suffix.
			if (index == 0) {
				certificateTv.setText(Main1Adapter.certificate0[position]
						+ "办事指南");
			} else if (index == 1) {
				certificateTv.setText(Main1Adapter.certificate1[position]
						+ "办事指南");
			} else if (index == 2) {
				certificateTv.setText(Main1Adapter.certificate2[position]
						+ "办事指南");
			} else if (index == 3) {
				certificateTv.setText(Main1Adapter.certificate3[position]
						+ "办事指南");
			} else if (index == 4) {
				certificateTv.setText(Main1Adapter.certificate4[position]
						+ "办事指南");
			}
			// The code derived from index and position is the key used to find this certificate's
			// entry in the shared response.
			String categoryCode = CertificateAdapter
					.getCategoryCodeByIndexAndPosition(index, position);
			CategoryResp.Category category = CertificateAdapter
					.getCategoryInResp(categoryCode, categoryResp);
			// A missing category triggers a fetch. onSuccess then runs initViews again, which
			// repeats this lookup against the new response, only when that response holds it.
			if (category == null) {
				requestDatas();
			} else {
				// Content is HTML, so it goes through Html.fromHtml; null or empty content shows a
				// fallback message instead of a blank view.
				if (category.content != null && !category.content.equals("")) {
					detail1Tv.setText(Html.fromHtml(category.content));
				} else {
					detail1Tv.setText("服务端未获取到内容");
				}
			}
		} else if (mainType == MainType.MainTypeService) {
			certificateLl.setVisibility(View.GONE);
			// Services use only position, as an index into Main1Adapter.service3; index is not
			// read here.
			complainTv.setText(Main1Adapter.service3[position]);
			detailTv.setText("1、生活垃圾包含废旧家具等大件物品，须由用户自行放置在垃圾池、垃圾桶点或垃圾定点收集处，方可收运。"
					+ "\n2、建筑垃圾等非生活垃圾不在收运范围内。" + "\n3，按期缴纳过垃圾处理费用的用户，上述所有服务不再收费。");
		}
	}

	/**
	 * Handles the CATEGORY request; onStart and onFinish show and dismiss the progress indicator
	 * around it.
	 */
	private FFHttpRespHandler alertHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable exception, int reqTag, String url) {
			CustomToast.toast(AlertActivity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String resp, int reqTag, String url) {
			// The shared field is replaced before the checks below, so it is overwritten even when
			// the reply does not parse or reports failure.
			categoryResp = CategoryResp.fromJson(resp);
			if (categoryResp == null) {
				return;
			}
			if (!categoryResp.success) {
				// failure
				return;
			}
			// This check runs before initViews is called again. If the category were still
			// missing, initViews would call requestDatas again and the screen would keep fetching.
			if (CertificateAdapter.getCategoryInResp(CertificateAdapter.getCategoryCodeByIndexAndPosition(index, position),
					categoryResp) == null) {
				detail1Tv.setText("服务端未获取到内容");
				return;
			}
			initViews();
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	/**
	 * The access token comes from the app preferences and falls back to an empty string; no extra
	 * map is passed for this request.
	 */
	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		String accessToken = MainApp.prefer.getString("accessToken", "");
		params.put("accessToken", accessToken);
		new HttpHelper(AlertActivity.this).request(ReqAPI.CATEGORY,
				ReqType.GET, params, alertHandler, null);
	}

	/**
	 * Bound through the click attribute of FFViewInject on the cancel, confirm and start buttons.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm: {
			if (mainType == MainType.MainTypeComplain
					|| mainType == MainType.MainTypeService) {
				Bundle extra = new Bundle();
				extra.putInt("type", mainType.ordinal());
				extra.putInt("index", index);
				extra.putInt("position", position);
				if (mainType == MainType.MainTypeComplain) {
					doActivity(ComplainActivity.class.getName(), extra, true,
							R.anim.push_left_in, R.anim.push_left_out);
				} else if (mainType == MainType.MainTypeService) {
					// "second" is one-based: position 0 becomes 1.
					extra.putInt("second", position + 1);
					doActivity(Main1Activity.class.getName(), extra, true,
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
			break;
		case R.id.btn_cancel: {
			finish();
		}
			break;
		case R.id.btn_start: {
			// Only the certificate type responds; the category code is passed on so
			// CertificateActivity can request that category's materials.
			if (mainType == MainType.MainTypeCertificate) {
				Bundle extra = new Bundle();
				extra.putInt("type", mainType.ordinal());
				extra.putInt("index", index);
				extra.putInt("position", position);
				String categoryCode = CertificateAdapter
						.getCategoryCodeByIndexAndPosition(index, position);
				extra.putString("categoryCode", categoryCode);
				doActivity(CertificateActivity.class.getName(), extra, true,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		default:
			break;
		}
	}
}
