/*
 * Shows a notice screen before the user files a complaint, applies for a certificate or asks for a
 * sanitation service. The kind of notice comes from a MainType ordinal, an index and a position
 * passed in the launching intent. initDatas copies these into fields, then initViews hides the
 * unused layout and fills titles and notes from static adapter arrays or fixed text. For
 * certificates, the guide body comes from a category JSON cached in preferences; it is fetched
 * from the server when the code is missing, and the screen is redrawn once the response is cached.
 * The buttons either close the screen or pass the same three values on to the next screen.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
import com.galberio.citymanager.utils.ViewUtil;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

/**
 * Its click handler is the onClick method named in the button annotations below.
 */
public class Alert1Activity extends BaseActivity {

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

	@FFViewInject(id = R.id.wv_detail1)
	private WebView detail1Wv;

	@FFViewInject(click = "onClick", id = R.id.btn_cancel)
	private CustomBtn cancelBtn;

	@FFViewInject(click = "onClick", id = R.id.btn_start)
	private CustomBtn startBtn;

	@FFViewInject(click = "onClick", id = R.id.btn_confirm)
	private CustomBtn confirmBtn;

	/**
	 * Stays null when the intent carries no "type" extra; then initViews fills nothing and the
	 * start and confirm buttons do nothing.
	 */
	private MainType mainType;

	/**
	 * Selects the complaint topic or the certificate group, and defaults to 0 when the extra is
	 * absent.
	 */
	private int index = 0;

	/**
	 * Indexes into the certificate or service arrays, and defaults to 0 when the extra is absent.
	 */
	private int position = 0;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		// Must come first, because initViews branches on the fields that initDatas fills.
		initDatas();
		initViews();
	}

	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				// The extra is an ordinal, so it must lie within the MainType values or this
				// lookup throws.
				mainType = MainType.values()[bundle.getInt("type")];
			}
			if (bundle.containsKey("index")) {
				index = bundle.getInt("index");
			}
			if (bundle.containsKey("position")) {
				position = bundle.getInt("position");
			}
		}
	}

	private void initViews() {
		// 投诉建议
		if (mainType == MainType.MainTypeComplain) {
			certificateLl.setVisibility(View.GONE);

			// The index must be within complainStrings. Index 2, or any index above 6, leaves the
			// detail text unchanged.
			complainTv.setText(MainAdapter.complainStrings[index]);

			if (index == 0) {
				detailTv.setText("1、机关、事业单位、小区院落等非公共区域内环卫保洁类问题不在受理范围。"
						+ "\n2、非公共区域内不在垃圾池、不在垃圾桶内的垃圾不负责清运。");
			} else if (index == 1) {
				detailTv.setText("1、无夜间施工许可证单位在22:00~06:00间建筑施工噪音。"
						+ "\n2、商业经营活动噪音。提示：工业噪音、交通运输噪音、社会生活噪音（含广场舞、棋牌麻将、家庭装修、家用电器等噪音）不在受理范围。");
			} else if (index == 2) {
			} else if (index == 3) {
				detailTv.setText("1、社会团体、机关、事业单位、居住小区等非公共区域内，不涉及行政许可（占用园林绿化、破坏绿地内植被）的绿化管理问题，不在受理范围内"
						+ "\n2，尚未移交给我区城管园林局管理的绿地，不在受理范围内");
			} else if (index == 4) {
				detailTv.setText("1，非公共区域内上述问题不在受理范围。");
			} else if (index == 5) {
				detailTv.setText("用于投诉金牛区城管园林局所属工作人员在行政和执法工作中存在的违法违规行为");
			} else if (index == 6) {
				detailTv.setText("1、受理公共区域内及临街立面存在的违规设置商招店招、LED屏、广告布幅等问题，主要包含一店多招、招牌污损和超大超宽、设置存在安全隐患等问题类型。"
						+ "\n2、机关、事业单位、小区院落等非公共区域内上述问题不在受理范围。");
			}
		}
		// 证照办理
		else if (mainType == MainType.MainTypeCertificate) {
			complainLl.setVisibility(View.GONE);

			// Each index picks one of five arrays and position picks the entry, so
			// certificate1[position] feeds index 1. An index outside 0 to 4 leaves the title as it
			// was.
			if (index == 0) {
				certificateTv.setText(Main1Adapter.certificate0[position]
						+ "办事指南");
			}
			else if (index == 1) {
				certificateTv.setText(Main1Adapter.certificate1[position]
						+ "办事指南");
			}
			else if (index == 2) {
				certificateTv.setText(Main1Adapter.certificate2[position]
						+ "办事指南");
			}
			else if (index == 3) {
				certificateTv.setText(Main1Adapter.certificate3[position]
						+ "办事指南");
			}
			else if (index == 4) {
				certificateTv.setText(Main1Adapter.certificate4[position]
						+ "办事指南");
			}

			// An empty cached string is still passed to fromJson, and a lookup that finds nothing
			// takes the request path below.
			String respString = MainApp.prefer.getString("category", "");
			CategoryResp categoryResp = CategoryResp.fromJson(respString);
			String categoryCode = CertificateAdapter
					.getCategoryCodeByIndexAndPosition(index, position);
			CategoryResp.Category category = CertificateAdapter
					.getCategoryInResp(categoryCode, categoryResp);

			// 缓存中没有，先请求
			if (category == null) {
				requestDatas();
			} else {
				// 缓存中有
				if (category.content != null && !category.content.equals("")) {
					ViewUtil.loadWebViewContent(detail1Wv, category.content);
				} else {
					// The placeholder is shown when the category exists but its content is null or
					// empty.
					ViewUtil.loadWebViewContent(detail1Wv, "未获取到提示");
				}
			}

		}
		// 环卫服务
		else if (mainType == MainType.MainTypeService) {
			certificateLl.setVisibility(View.GONE);

			complainTv.setText(Main1Adapter.service3[position]);

			detailTv.setText("1、生活垃圾包含废旧家具等大件物品，须由用户自行放置在垃圾池、垃圾桶点或垃圾定点收集处，方可收运。"
					+ "\n2、建筑垃圾等非生活垃圾不在收运范围内。"
					+ "\n3，按期缴纳过垃圾处理费用的用户，上述所有服务不再收费。");
		}
	}

	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		// An empty token is sent when none has been stored.
		params.put("accessToken",
				MainApp.prefer.getString("accessToken", ""));
		new HttpHelper(this).request(ReqAPI.CATEGORY, ReqType.GET, params,
				alertHandler, null);
	}

	/**
	 * The handler is reused on every request, and onSuccess relies on the index and position
	 * fields as they were when the screen opened.
	 */
	private FFHttpRespHandler alertHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int requestCode, String request) {
			// The progress indicator is shown here and hidden in onFinish, which runs whether the
			// request succeeds or fails.
			showProgress();
		}

		@Override
		public void onFailure(Throwable throwable, int requestCode,
				String request) {
			// Only a toast is shown on failure, so the web view stays blank until the screen is
			// opened again.
			CustomToast.toast(Alert1Activity.this, "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int requestCode,
				String request) {
			MainApp.prefer.setString("category", respString);
			// The response is cached before initViews runs again, because initViews only reads the
			// category from the cached string. If that response still has no entry for this code,
			// the placeholder is shown instead of requesting again.
			if (CertificateAdapter.getCategoryInResp(CertificateAdapter.getCategoryCodeByIndexAndPosition(index, position),
					CategoryResp.fromJson(respString)) == null) {
				ViewUtil.loadWebViewContent(detail1Wv, "未获取到提示");
				return;
			}
			// The whole certificate branch runs again and now finds the category in the fresh
			// cache, so no second request is made.
			initViews();
		}

		@Override
		public void onFinish(int requestCode, String request) {
			dismissProgress();
		}

	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Only this button just closes the screen without starting another one.
			finish();
			break;
		case R.id.btn_start:// 去办理
			// The button acts only for certificates; it forwards the three values plus the
			// category code for the same index and position.
			if (mainType == MainType.MainTypeCertificate) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", mainType.ordinal());
				bundle.putInt("index", index);
				bundle.putInt("position", position);
				bundle.putString(
						"categoryCode",
						CertificateAdapter.getCategoryCodeByIndexAndPosition(
								index, position));
				doActivity(CertificateActivity.class.getName(), bundle, true,
						R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.btn_confirm:// 立即反映 // 去反馈
			// Types other than complaint or service, including a null type, make the button do
			// nothing.
			if (!(mainType == MainType.MainTypeComplain || mainType == MainType.MainTypeService)) {
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("type", mainType.ordinal());
			bundle.putInt("index", index);
			bundle.putInt("position", position);
			if (mainType == MainType.MainTypeComplain) {
				doActivity(ComplainActivity.class.getName(), bundle, true,
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (mainType == MainType.MainTypeService) {
				// The service screen receives a one-based position, so position 0 becomes second
				// 1.
				bundle.putInt("second", position + 1);
				doActivity(Main1Activity.class.getName(), bundle, true,
						R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

}
