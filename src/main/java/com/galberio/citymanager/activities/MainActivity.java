/*
 * Hosts a five-tab home screen where each tab shows its own fragment, and on start caches category
 * and district lists from the server. onAfterOnCreate runs four steps in order. It reads the
 * optional "type" extra, builds the tab lookup array, and opens the tab that extra names. Then it
 * fires two GET requests whose handlers store the raw responses in MainApp.prefer. Tab switches,
 * the home label and the user button all go through onClick. Each tab switch goes through
 * setTabSelected, which recolours the tabs and hides or shows fragments within one
 * FragmentTransaction.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.fragments.MainFragment;
import com.galberio.citymanager.fragments.PublicFragment;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomTv;

public class MainActivity extends BaseActivity {

	/**
	 * Ordinals are the wire format: the "type" extra is turned back with values()[int], and
	 * MainFragment.newInstance receives ordinal(), so reordering constants changes which tab an
	 * existing caller opens.
	 */
	public enum MainType {
		MainTypeComplain, MainTypeService, MainTypeCertificate, MainTypePunish, MainTypePublic, MainTypeMessage,
	}

	/**
	 * Stays null when the intent carries no "type" extra, in which case initViews selects no tab.
	 */
	private MainType mainType;

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.tv_home, click = "onClick")
	private CustomTv homeTv;

	@FFViewInject(id = R.id.btn_user, click = "onClick")
	private CustomBtn userBtn;

	@FFViewInject(id = R.id.ll_complain, click = "onClick")
	private LinearLayout complainLl;
	@FFViewInject(id = R.id.img_complain)
	private CustomImg complainImg;
	@FFViewInject(id = R.id.tv_complain)
	private CustomTv complainTv;

	@FFViewInject(id = R.id.ll_service, click = "onClick")
	private LinearLayout serviceLl;
	@FFViewInject(id = R.id.img_service)
	private CustomImg serviceImg;
	@FFViewInject(id = R.id.tv_service)
	private CustomTv serviceTv;

	@FFViewInject(id = R.id.ll_certificate, click = "onClick")
	private LinearLayout certificateLl;
	@FFViewInject(id = R.id.img_certificate)
	private CustomImg certificateImg;
	@FFViewInject(id = R.id.tv_certificate)
	private CustomTv certificateTv;

	@FFViewInject(id = R.id.ll_punish, click = "onClick")
	private LinearLayout punishLl;
	@FFViewInject(id = R.id.img_punish)
	private CustomImg punishImg;
	@FFViewInject(id = R.id.tv_punish)
	private CustomTv punishTv;

	@FFViewInject(id = R.id.ll_public, click = "onClick")
	private LinearLayout publicLl;
	@FFViewInject(id = R.id.img_public)
	private CustomImg publicImg;
	@FFViewInject(id = R.id.tv_public)
	private CustomTv publicTv;

	/**
	 * Position in this array is the tab index used by setTabSelected: 0 complain, 1 service, 2
	 * certificate, 3 punish, 4 public.
	 */
	private CustomTv[] tabTvs;
	/**
	 * Each fragment is created on the first selection of its tab and then kept, so later switches
	 * only hide and show it and its state survives.
	 */
	private MainFragment complainMainFragment, serviceMainFragment, certificateMainFragment, punishMainFragment;
	private PublicFragment publicMainFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		initDatas();
		initViews();

		requestCategoryDatas();
		requestDistrictDatas();
	}

	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				// The extra must be an ordinal in 0..5, for example 1 gives MainTypeService; any
				// other int makes the array lookup throw ArrayIndexOutOfBoundsException.
				mainType = MainType.values()[bundle.getInt("type")];
			}
		}

		// The order here must match the index branches in setTabSelected, or the wrong label gets
		// highlighted.
		tabTvs = new CustomTv[] { complainTv, serviceTv, certificateTv, punishTv, publicTv };
		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * Reuses the click path by passing the tab's text view: MainTypeService calls
	 * onClick(serviceTv), whose id tv_service maps to setTabSelected(1). MainTypeMessage matches
	 * no branch, so no tab is selected.
	 */
	private void initViews() {
		if (mainType == MainType.MainTypeComplain) {
			onClick(complainTv);
		} else if (mainType == MainType.MainTypeService) {
			onClick(serviceTv);
		} else if (mainType == MainType.MainTypeCertificate) {
			onClick(certificateTv);
		} else if (mainType == MainType.MainTypePunish) {
			onClick(punishTv);
		} else if (mainType == MainType.MainTypePublic) {
			onClick(publicTv);
		}
	}

	/**
	 * Only onSuccess writes, so a failed request leaves whatever "category" string an earlier
	 * launch cached.
	 */
	private FFHttpRespHandler categoryHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
		}

		@Override
		protected void onSuccess(String resp, int reqTag, String url) {
			MainApp.prefer.setString("category", resp);
		}

		@Override
		public void onFinish(int reqTag, String url) {
		}
	};

	/**
	 * Same pattern as categoryHandler, caching the raw response under "district".
	 */
	private FFHttpRespHandler districtHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
		}

		@Override
		protected void onSuccess(String resp, int reqTag, String url) {
			MainApp.prefer.setString("district", resp);
		}

		@Override
		public void onFinish(int reqTag, String url) {
		}
	};

	/**
	 * Sends the stored access token, or an empty string when none is saved; the response is cached
	 * raw and not parsed here.
	 */
	private void requestCategoryDatas() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));

		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.CATEGORY, HttpHelper.ReqType.GET, params, categoryHandler, null);
	}

	private void requestDistrictDatas() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));

		HttpHelper helper = new HttpHelper(this);
		helper.request(HttpHelper.ReqAPI.DISTRICT, HttpHelper.ReqType.GET, params, districtHandler, null);
	}

	/**
	 * Opens one transaction per click and commits it at the end even for the home, user and
	 * default cases, where it holds no operations.
	 */
	public void onClick(View v) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.ll_complain:
		case R.id.tv_complain:
		// The layout, text and button ids of one tab all fall through to the same index.
		case R.id.btn_complain:
			setTabSelected(0, transaction);
			break;
		case R.id.ll_certificate:
		case R.id.tv_certificate:
		case R.id.btn_certificate:
			setTabSelected(2, transaction);
			break;
		case R.id.ll_service:
		case R.id.tv_service:
		case R.id.btn_service:
			setTabSelected(1, transaction);
			break;
		case R.id.ll_punish:
		case R.id.tv_punish:
		case R.id.btn_punish:
			setTabSelected(3, transaction);
			break;
		case R.id.ll_public:
		case R.id.tv_public:
		case R.id.btn_public:
			setTabSelected(4, transaction);
			break;
		case R.id.tv_home:
			onBackPressed();
			break;
		case R.id.btn_user:
			// An empty stored token counts as logged out and leads to the login screen instead of
			// the user screen.
			if (MainApp.prefer.getString("accessToken", "").equals("")) {
				doActivity(LoginActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
			} else {
				doActivity(UserActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
			}

			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void clearAllSelection() {
		complainImg.setImageResource(R.drawable.icon_complain0);
		complainTv.setTextColor(getResources().getColor(R.color.color_text));

		serviceImg.setImageResource(R.drawable.icon_service0);
		serviceTv.setTextColor(getResources().getColor(R.color.color_text));

		certificateImg.setImageResource(R.drawable.icon_certificate0);
		certificateTv.setTextColor(getResources().getColor(R.color.color_text));

		punishImg.setImageResource(R.drawable.icon_punish0);
		punishTv.setTextColor(getResources().getColor(R.color.color_text));

		publicImg.setImageResource(R.drawable.icon_public0);
		publicTv.setTextColor(getResources().getColor(R.color.color_text));
	}

	/**
	 * Hides every fragment created so far, including the one about to be selected; setTabSelected
	 * then shows or adds that one in the same transaction, so it ends up visible.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (complainMainFragment != null) {
			transaction.hide(complainMainFragment);
		}

		if (serviceMainFragment != null) {
			transaction.hide(serviceMainFragment);
		}

		if (certificateMainFragment != null) {
			transaction.hide(certificateMainFragment);
		}

		if (punishMainFragment != null) {
			transaction.hide(punishMainFragment);
		}
		if (publicMainFragment != null) {
			transaction.hide(publicMainFragment);
		}
	}

	/**
	 * Public entry that owns its own transaction, for callers that have none; the private overload
	 * leaves committing to its caller.
	 */
	public void setTabSelected(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setTabSelected(index, transaction);
		transaction.commit();
	}

	private void setTabSelected(int index, FragmentTransaction transaction) {
		// Resetting all icons and colours and hiding all fragments first means only the chosen tab
		// stays highlighted and visible after the commit.
		clearAllSelection();
		hideAllFragment(transaction);
		tabTvs[index].setTextColor(getResources().getColor(R.color.style_blue));
		if (index == 0) {
			complainImg.setImageResource(R.drawable.icon_complain1);
			// The first selection adds a new fragment into the ll_main container; later selections
			// only show the instance kept in the field.
			if (complainMainFragment == null) {
				complainMainFragment = MainFragment.newInstance(MainType.MainTypeComplain.ordinal());
				transaction.add(R.id.ll_main, complainMainFragment);
			} else {
				transaction.show(complainMainFragment);
			}
		} else if (index == 1) {
			serviceImg.setImageResource(R.drawable.icon_service1);
			if (serviceMainFragment == null) {
				serviceMainFragment = MainFragment.newInstance(MainType.MainTypeService.ordinal());
				transaction.add(R.id.ll_main, serviceMainFragment);
			} else {
				transaction.show(serviceMainFragment);
			}
		} else if (index == 2) {
			certificateImg.setImageResource(R.drawable.icon_certificate1);
			if (certificateMainFragment == null) {
				certificateMainFragment = MainFragment.newInstance(MainType.MainTypeCertificate.ordinal());
				transaction.add(R.id.ll_main, certificateMainFragment);
			} else {
				transaction.show(certificateMainFragment);
			}
		} else if (index == 3) {
			punishImg.setImageResource(R.drawable.icon_punish1);
			if (punishMainFragment == null) {
				punishMainFragment = MainFragment.newInstance(MainType.MainTypePunish.ordinal());
				transaction.add(R.id.ll_main, punishMainFragment);
			} else {
				transaction.show(punishMainFragment);
			}
		} else if (index == 4) {
			publicImg.setImageResource(R.drawable.icon_public1);
			if (publicMainFragment == null) {
				publicMainFragment = PublicFragment.newInstance();
				transaction.add(R.id.ll_main, publicMainFragment);
			} else {
				transaction.show(publicMainFragment);
			}
		}
		onTabChanged();
	}

	/**
	 * Sets the same title and home label whichever tab is selected.
	 */
	private void onTabChanged() {
		titleTv.setText("青禾智慧城市");
		homeTv.setText("首页");
	}

}
