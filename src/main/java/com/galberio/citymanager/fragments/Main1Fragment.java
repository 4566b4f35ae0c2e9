/*
 * Shows one list screen for a MainType category chosen by the type, index and second arguments,
 * either as a fixed menu from Main1Adapter or as a paged list fetched from the server. initDatas
 * must run before initViews, because initViews reads mainType, index and second to pick the
 * header, the adapter and whether to load remotely. For remote lists, requestDatas shows a loading
 * footer, sets isLoading and asks for the page at offset page * REQUEST_NUM_EACH. The matching
 * handler appends the rows, advances page and sets hasMoreData, and its onFinish removes the
 * footer and clears isLoading. The scroll listener calls requestDatas again once the last row is
 * visible, no load is running and more data is expected, while item clicks open a detail or alert
 * activity chosen by the same type and index.
 */
package com.galberio.citymanager.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.Alert1Activity;
import com.galberio.citymanager.activities.AlertActivity;
import com.galberio.citymanager.activities.CertDetailActivity;
import com.galberio.citymanager.activities.ComplainDetailActivity;
import com.galberio.citymanager.activities.ContentDetailActivity;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.citymanager.activities.PunishDetailActivity;
import com.galberio.citymanager.adapters.ArticleAdapter;
import com.galberio.citymanager.adapters.CertificateAdapter;
import com.galberio.citymanager.adapters.ComplainAdapter;
import com.galberio.citymanager.adapters.ConvAdapter;
import com.galberio.citymanager.adapters.Main1Adapter;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.adapters.MessageAdapter;
import com.galberio.citymanager.adapters.PunishAdapter;
import com.galberio.citymanager.beans.ArticleResp;
import com.galberio.citymanager.beans.ArticleResp.Article;
import com.galberio.citymanager.beans.CertResp;
import com.galberio.citymanager.beans.CertResp.Certificate;
import com.galberio.citymanager.beans.ComplainResp;
import com.galberio.citymanager.beans.ComplainResp.Complain;
import com.galberio.citymanager.beans.ConvResp;
import com.galberio.citymanager.beans.FinalData;
import com.galberio.citymanager.beans.MessageResp;
import com.galberio.citymanager.beans.MessageResp.Message;
import com.galberio.citymanager.beans.PunishResp;
import com.galberio.citymanager.beans.PunishResp.Punish;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.helpers.HttpHelper.ReqAPI;
import com.galberio.citymanager.helpers.HttpHelper.ReqType;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Main1Fragment extends BaseFragment {

	/**
	 * Header row holding the image and title; initViews hides it for Service screens other than
	 * index 3 with second 0, and for every Public and Message screen.
	 */
	@FFViewInject(id = R.id.ll_top)
	private LinearLayout topLl;
	@FFViewInject(id = R.id.img_main)
	private CustomImg mainImg;
	@FFViewInject(id = R.id.tv_main)
	private CustomTv mainTv;
	/**
	 * The itemClick value names the onItemClick method below, so the two names must stay the same.
	 */
	@FFViewInject(id = R.id.lv_main, itemClick = "onItemClick")
	private ListView mainLv;

	/**
	 * Hidden only for Service screens that load remote lists.
	 */
	@FFViewInject(id = R.id.v_bottom)
	private View bottomV;

	/**
	 * Loading footer inflated from item_listroot; requestDatas adds it while a page loads and each
	 * handler's onFinish removes it.
	 */
	private View rootView;
	private CustomTv progressTv;

	/**
	 * Stays null when the arguments carry no "type", in which case no branch in initViews matches
	 * and nothing is shown or loaded.
	 */
	private MainType mainType;
	private int index = 0;
	/**
	 * Only consulted for Service index 3: 0 shows the fixed menu, while 1 or 2 loads a remote list
	 * with a category code.
	 */
	private int second = 0;

	/**
	 * All six adapters are created in initViews, but requestDatas attaches only the one matching
	 * mainType.
	 */
	private ComplainAdapter complainAdapter;
	private ConvAdapter convAdapter;
	private ArticleAdapter articleAdapter;
	private CertificateAdapter certificateAdapter;
	private PunishAdapter punishAdapter;
	private MessageAdapter messageAdapter;

	/**
	 * Paging state shared by the scroll listener, requestDatas and the handlers: page counts
	 * non-empty pages received, and isLoading blocks a second request while one is running.
	 */
	private boolean hasMoreData = true;
	private boolean isLoading = false;
	private int page = 0;

	/**
	 * Stores the enum as its ordinal and sets second to 0, the same as calling the three-argument
	 * overload with 0.
	 */
	public static Main1Fragment newInstance(MainType mainType, int index) {
		Main1Fragment fragment = new Main1Fragment();

		Bundle bundle = new Bundle();
		bundle.putInt("type", mainType.ordinal());
		bundle.putInt("index", index);
		bundle.putInt("second", 0);

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Used where a Service index 3 screen needs a sub-choice in second, for example 1 or 2 to load
	 * a coded list.
	 */
	public static Main1Fragment newInstance(MainType mainType, int index, int second) {
		Main1Fragment fragment = new Main1Fragment();

		Bundle bundle = new Bundle();
		bundle.putInt("type", mainType.ordinal());
		bundle.putInt("index", index);
		bundle.putInt("second", second);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected void onAfterViewCreated() {
		super.onAfterViewCreated();

		// initDatas must come first, since initViews reads the fields it fills.
		initDatas();
		initViews();
	}

	/**
	 * Keys that are missing keep the defaults (index 0, second 0, mainType null). The type is read
	 * back with values()[ordinal], so the enum order must match the one used when the Bundle was
	 * written.
	 */
	private void initDatas() {
		Bundle bundle = getArguments();

		if (bundle != null && bundle.containsKey("type")) {
			mainType = MainType.values()[bundle.getInt("type")];
		}

		if (bundle != null && bundle.containsKey("index")) {
			index = bundle.getInt("index");
		}

		if (bundle != null && bundle.containsKey("second")) {
			second = bundle.getInt("second");
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		rootView = View.inflate(getActivity(), R.layout.item_listroot, null);
		progressTv = (CustomTv) rootView.findViewById(R.id.progressBar);

		complainAdapter = new ComplainAdapter(getActivity(), new ArrayList<Complain>());
		// ConvAdapter gets false for indices 0 and 1 and true for every other index.
		if (index == 0 || index == 1) {
			convAdapter = new ConvAdapter(getActivity(), new ArrayList<>(), false);
		} else {
			convAdapter = new ConvAdapter(getActivity(), new ArrayList<>(), true);
		}

		articleAdapter = new ArticleAdapter(getActivity(), new ArrayList<Article>(), false);
		certificateAdapter = new CertificateAdapter(getActivity(), new ArrayList<Certificate>());
		punishAdapter = new PunishAdapter(getActivity(), new ArrayList<Punish>());
		messageAdapter = new MessageAdapter(getActivity(), new ArrayList<Message>());

		// 标题
		if (mainType == MainType.MainTypeComplain) {
			// Each title and icon array is indexed by index, so an index outside an array throws
			// ArrayIndexOutOfBoundsException.
			mainTv.setText(MainAdapter.complainStrings[index]);
			mainImg.setImageResource(MainAdapter.complainRes[index]);
		} else if (mainType == MainType.MainTypeService) {
			mainTv.setText(MainAdapter.serviceStrings[index]);
			mainImg.setImageResource(MainAdapter.serviceRes[index]);
		} else if (mainType == MainType.MainTypeCertificate) {
			mainTv.setText(MainAdapter.certificateStrings[index]);
			mainImg.setImageResource(MainAdapter.certificateRes[index]);
		} else if (mainType == MainType.MainTypePunish) {
			mainTv.setText(MainAdapter.punishStrings[index]);
			mainImg.setImageResource(MainAdapter.punishRes[index]);
		}

		// && binds tighter than ||, so this reads (Service and not index 3 with second 0) or
		// Public or Message; for example, Service index 0 hides the header while Service index 3
		// with second 0 keeps it.
		if (mainType == MainType.MainTypeService && !(index == 3 && second == 0) || mainType == MainType.MainTypePublic
				|| mainType == MainType.MainTypeMessage) {
			topLl.setVisibility(View.GONE);
		}

		// Indices below length - 2 of the Complain, Certificate and Punish arrays, plus the
		// Service index 3 menu, show the fixed Main1Adapter list with no paging.
		if (mainType == MainType.MainTypeComplain && index < MainAdapter.complainStrings.length - 2
				|| mainType == MainType.MainTypeCertificate && index < MainAdapter.certificateStrings.length - 2
				|| mainType == MainType.MainTypePunish && index < MainAdapter.punishStrings.length - 2
				|| mainType == MainType.MainTypeService && index == 3 && second == 0) {
			Main1Adapter adapter = new Main1Adapter(getActivity(), mainType, index);
			mainLv.setAdapter(adapter);
		} else if (mainType == MainType.MainTypeComplain && index == MainAdapter.complainStrings.length - 2
				|| mainType == MainType.MainTypeCertificate && index == MainAdapter.certificateStrings.length - 2
				|| mainType == MainType.MainTypePunish && index == MainAdapter.punishStrings.length - 2
				|| mainType == MainType.MainTypeService && index <= MainAdapter.serviceStrings.length - 2
				|| mainType == MainType.MainTypePublic || mainType == MainType.MainTypeMessage) {
			// Reached at index length - 2 for Complain, Certificate and Punish, for other Service
			// indices up to serviceStrings.length - 2 (for example index 3 with second 1), and for
			// all Public and Message screens. Index length - 1 of Complain, Certificate and Punish
			// matches neither branch, so no adapter is set here.
			setListeners();
			requestDatas();
			// Service lists are drawn without dividers and without the bottom view.
			if (mainType == MainType.MainTypeService) {
				mainLv.setDividerHeight(0);
				mainLv.setDivider(null);
				bottomV.setVisibility(View.GONE);
			}
		}
	}

	// 滚动到底部时加载下一页
	private OnScrollListener onScrollListener = new OnScrollListener() {

		// Left empty; loading is triggered only from onScroll.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True once the last row is visible; for example, first 5 plus 5 visible equals 10
			// total. The totalItemCount > 0 check skips an empty list.
			if (firstVisibleItem + visibleItemCount == totalItemCount && (totalItemCount > 0)) {
				// ListView calls onScroll repeatedly, so the isLoading guard stops duplicate
				// requests, and hasMoreData stops paging after a short or empty page.
				if (!isLoading && hasMoreData) {
					requestDatas();
				}
			}
		}
	};

	private void setListeners() {
		// Set only for remote lists, so the fixed menus never page.
		mainLv.setOnScrollListener(onScrollListener);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (mainType == MainType.MainTypeComplain) {
			// Complain index 2 ignores clicks.
			if (index != 2) {
				// 诉求详情
				if (index == MainAdapter.complainStrings.length - 2) {
					((Complain) complainAdapter.getItem(position)).newProgress = "0";
					complainAdapter.notifyDataSetChanged();
					// Reading from complainAdapter is valid here because, at this index,
					// requestDatas attached complainAdapter to the list.
					String id1 = String.valueOf((((Complain) complainAdapter.getItem(position)).id));
					String title = String.valueOf((((Complain) complainAdapter.getItem(position)).title));
					String category = String.valueOf((((Complain) complainAdapter.getItem(position)).categoryCode));
					Bundle bundle = new Bundle();
					bundle.putString("id", id1);
					bundle.putString("title", title);
					bundle.putString("category", category);
					doActivity(ComplainDetailActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
				} else {
					// The other Complain indices show Main1Adapter rows, so only type, index and
					// the clicked position are passed on to identify the row.
					Bundle bundle = new Bundle();
					bundle.putInt("type", mainType.ordinal());
					bundle.putInt("index", index);
					bundle.putInt("position", position);
					Intent intent = new Intent(getActivity(), AlertActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		} else if (mainType == MainType.MainTypeCertificate) {
			// 证件详情
			if (index == MainAdapter.certificateStrings.length - 2) {
				((Certificate) certificateAdapter.getItem(position)).newProgress = "0";
				certificateAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				Certificate certificate = ((Certificate) certificateAdapter.getItem(position));
				bundle.putString("id", String.valueOf(certificate.id));
				// Requires certificate.category to be non-null, or this throws a
				// NullPointerException.
				bundle.putString("name", certificate.category.name);
				bundle.putString("status", certificate.status);
				bundle.putString("category", certificate.categoryCode);

				doActivity(CertDetailActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// Certificate menu rows go to Alert1Activity, not AlertActivity.
				Bundle bundle = new Bundle();
				bundle.putInt("type", mainType.ordinal());
				bundle.putInt("index", index);
				bundle.putInt("position", position);
				Intent intent = new Intent(getActivity(), Alert1Activity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (mainType == MainType.MainTypeService) {
			// Only the Service index 3 menu reacts to clicks; remote Service rows do nothing.
			if (index == 3 && second == 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", mainType.ordinal());
				bundle.putInt("index", index);
				bundle.putInt("position", position);
				Intent intent = new Intent(getActivity(), AlertActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (mainType == MainType.MainTypePublic) {
			// Public index 0 sends no request, so its clicks are ignored.
			if (index != 0) {
				((Article) articleAdapter.getItem(position)).newProgress = "0";
				articleAdapter.notifyDataSetChanged();
				int id1 = ((Article) articleAdapter.getItem(position)).id;
				Bundle bundle = new Bundle();
				// Public and Message items both open ContentDetailActivity, told apart by the type
				// ordinal and an int id.
				bundle.putInt("type", MainType.MainTypePublic.ordinal());
				bundle.putInt("id", id1);
				doActivity(ContentDetailActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (mainType == MainType.MainTypePunish) {// 行政处罚
			// A Punish click opens the detail only at index 0; the category name is looked up from
			// categoryCode via PunishAdapter.getCodeNameByCode.
			if (index == 0) {
				((Punish) punishAdapter.getItem(position)).newProgress = "0";
				punishAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				Punish punish = ((Punish) punishAdapter.getItem(position));
				bundle.putString("id", String.valueOf(punish.id));
				bundle.putString("name", PunishAdapter.getCodeNameByCode(punish.categoryCode));
				doActivity(PunishDetailActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (mainType == MainType.MainTypeMessage) {
			((Message) messageAdapter.getItem(position)).readStatus = "0";
			// readStatus was set to "0" just above, so this redraws the list with the changed
			// field before the detail opens.
			messageAdapter.notifyDataSetChanged();
			int id1 = ((Message) messageAdapter.getItem(position)).id;
			Bundle bundle = new Bundle();
			bundle.putInt("type", MainType.MainTypeMessage.ordinal());
			bundle.putInt("id", id1);
			doActivity(ContentDetailActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Handles Complain pages; the other five handlers below follow the same steps for their own
	 * response types and adapters.
	 */
	private FFHttpRespHandler complainHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable t, int reqTag, String reqUrl) {
			// Shows only a toast; page and hasMoreData are unchanged, so the next scroll to the
			// end retries the same offset.
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			// A null parse or success == false leaves page, hasMoreData and the list as they were.
			ComplainResp resp = ComplainResp.fromJson(respString);

			if (resp != null) {
				if (resp.success) {
					if (resp.rows != null && resp.rows.size() > 0) {
						// page advances only on a non-empty reply, so the next offset moves past
						// the rows just received.
						page++;
						// A short page means the server has nothing further; with a page size of
						// 10, a reply of 7 rows stops paging, while 10 rows keeps it on.
						if (resp.rows.size() < FinalData.REQUEST_NUM_EACH) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}

						complainAdapter.addBeans(resp.rows);
					} else {
						// An empty reply also ends paging and tells the user there is no more
						// complaint data.
						hasMoreData = false;
						CustomToast.toast(getActivity(), "无更多投诉数据");
					}
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			// Removes the footer whatever the outcome, guarding against views that were never set
			// up.
			if (mainLv != null) {
				if (mainLv.getAdapter() != null) {
					if (rootView != null) {
						mainLv.removeFooterView(rootView);
					}
				}
			}

			// Clearing this re-enables the scroll listener; if it stayed true, no further page
			// would ever load.
			isLoading = false;
		}
	};

	/**
	 * Same paging steps as complainHandler, feeding convAdapter.
	 */
	private FFHttpRespHandler convHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable t, int reqTag, String reqUrl) {
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			ConvResp resp = ConvResp.fromJson(respString);

			if (resp != null) {
				if (resp.success) {
					if (resp.rows != null && resp.rows.size() > 0) {
						page++;
						if (resp.rows.size() < FinalData.REQUEST_NUM_EACH) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}

						convAdapter.addBeans(resp.rows);
					} else {
						hasMoreData = false;
						CustomToast.toast(getActivity(), "无更多便民服务数据");
					}
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			if (mainLv != null) {
				if (mainLv.getAdapter() != null) {
					if (rootView != null) {
						mainLv.removeFooterView(rootView);
					}
				}
			}

			isLoading = false;
		}
	};

	/**
	 * Same paging steps, feeding articleAdapter for Public lists.
	 */
	private FFHttpRespHandler articleHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable t, int reqTag, String reqUrl) {
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			ArticleResp resp = ArticleResp.fromJson(respString);
			if (resp != null) {
				if (resp.success) {
					if (resp.rows != null && resp.rows.size() > 0) {
						page++;
						if (resp.rows.size() < FinalData.REQUEST_NUM_EACH) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}

						articleAdapter.addBeans(resp.rows);
					} else {
						hasMoreData = false;
						CustomToast.toast(getActivity(), "无更多数据");
					}
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			if (mainLv != null) {
				if (mainLv.getAdapter() != null) {
					if (rootView != null) {
						mainLv.removeFooterView(rootView);
					}
				}
			}

			isLoading = false;
		}
	};

	/**
	 * Same paging steps, feeding certificateAdapter.
	 */
	private FFHttpRespHandler certificateHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable t, int reqTag, String reqUrl) {
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			CertResp resp = CertResp.fromJson(respString);

			if (resp != null) {
				if (resp.success) {
					if (resp.rows != null && resp.rows.size() > 0) {
						page++;
						if (resp.rows.size() < FinalData.REQUEST_NUM_EACH) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}

						certificateAdapter.addBeans(resp.rows);
					} else {
						hasMoreData = false;
						CustomToast.toast(getActivity(), "无更多证件申办数据");
					}
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			if (mainLv != null) {
				if (mainLv.getAdapter() != null) {
					if (rootView != null) {
						mainLv.removeFooterView(rootView);
					}
				}
			}

			isLoading = false;
		}
	};

	/**
	 * Same paging steps, feeding punishAdapter.
	 */
	private FFHttpRespHandler punishHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable t, int reqTag, String reqUrl) {
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			PunishResp resp = PunishResp.fromJson(respString);

			if (resp != null) {
				if (resp.success) {
					if (resp.rows != null && resp.rows.size() > 0) {
						page++;
						if (resp.rows.size() < FinalData.REQUEST_NUM_EACH) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}

						punishAdapter.addBeans(resp.rows);
					} else {
						hasMoreData = false;
						CustomToast.toast(getActivity(), "无更多行政处罚数据");
					}
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			if (mainLv != null) {
				if (mainLv.getAdapter() != null) {
					if (rootView != null) {
						mainLv.removeFooterView(rootView);
					}
				}
			}

			isLoading = false;
		}
	};

	/**
	 * Same paging steps, feeding messageAdapter.
	 */
	private FFHttpRespHandler messageHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int reqTag, String reqUrl) {
		}

		@Override
		public void onFailure(Throwable t, int reqTag, String reqUrl) {
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String reqUrl) {
			MessageResp resp = MessageResp.fromJson(respString);

			if (resp != null) {
				if (resp.success) {
					if (resp.rows != null && resp.rows.size() > 0) {
						page++;
						if (resp.rows.size() < FinalData.REQUEST_NUM_EACH) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}

						messageAdapter.addBeans(resp.rows);
					} else {
						hasMoreData = false;
						CustomToast.toast(getActivity(), "无更多消息");
					}
				}
			}
		}

		@Override
		public void onFinish(int reqTag, String reqUrl) {
			if (mainLv != null) {
				if (mainLv.getAdapter() != null) {
					if (rootView != null) {
						mainLv.removeFooterView(rootView);
					}
				}
			}

			isLoading = false;
		}
	};

	/**
	 * Shows the footer, marks a load as running and sends the page request for the current
	 * mainType. Only the matching handler's onFinish undoes the footer and isLoading, except in
	 * the Public index 0 branch.
	 */
	private void requestDatas() {
		// The footer is added before setAdapter below on the first call; on Android versions
		// before 4.4, footer views must be added before the adapter is set.
		mainLv.addFooterView(rootView);
		// Requires the progressBar view's background in item_listroot to be an AnimationDrawable,
		// or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) progressTv.getBackground();
		animationDrawable.start();

		// Set before the request, so onScroll calls during the load are ignored.
		isLoading = true;

		if (mainType == MainType.MainTypeComplain && index == MainAdapter.complainStrings.length - 2) {
			// The adapter is attached only while it is empty, so later pages append without
			// resetting the list or its scroll position.
			if (complainAdapter.getCount() == 0) {
				mainLv.setAdapter(complainAdapter);
			}
			FFRequestParams params = new FFRequestParams();
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			// Offset is the number of rows already received; for example, page 2 with a page size
			// of 10 asks from row 20.
			params.put("offset", String.valueOf(page * FinalData.REQUEST_NUM_EACH));
			params.put("limit", String.valueOf(FinalData.REQUEST_NUM_EACH));
			new HttpHelper(getActivity()).request(ReqAPI.COMPLAIN, ReqType.GET, params, complainHandler, null);
		} else if (mainType == MainType.MainTypeService) {
			if (convAdapter.getCount() == 0) {
				mainLv.setAdapter(convAdapter);
			}
			// Service requests send no accessToken, but add lng and lat from preferences,
			// defaulting to 0.
			FFRequestParams params = new FFRequestParams();
			params.put("offset", String.valueOf(page * FinalData.REQUEST_NUM_EACH));
			params.put("limit", String.valueOf(FinalData.REQUEST_NUM_EACH));
			params.put("lng", String.valueOf(MainApp.prefer.getDouble("lng", 0)));
			params.put("lat", String.valueOf(MainApp.prefer.getDouble("lat", 0)));
			Map<String, String> args = new HashMap<String, String>();
			// The category code depends on index, and for index 3 on second; index 3 with any
			// second other than 1 or 2 sends no code.
			if (index == 0) {
				args.put("categoryCode", "02");
			} else if (index == 1) {
				args.put("categoryCode", "04");
			} else if (index == 2) {
				args.put("categoryCode", "03");
			} else if (index == 3) {
				if (second == 1) {
					args.put("categoryCode", "0101");
				} else if (second == 2) {
					args.put("categoryCode", "0102");
				}
			}
			// args is passed separately from params to HttpHelper.request, unlike the Complain,
			// Certificate, Punish and Message requests, which pass null.
			new HttpHelper(getActivity()).request(ReqAPI.CONVENIENCE, ReqType.GET, params, convHandler, args);
		} else if (mainType == MainType.MainTypePublic) {
			if (articleAdapter.getCount() == 0) {
				mainLv.setAdapter(articleAdapter);
			}
			// Public index 0 sends no request, so its footer goes at once. Clicks on it are also
			// ignored in onItemClick.
			if (index != 0) {
				FFRequestParams params = new FFRequestParams();
				params.put("offset", String.valueOf(page * FinalData.REQUEST_NUM_EACH));
				params.put("limit", String.valueOf(FinalData.REQUEST_NUM_EACH));
				params.put("accessToken", MainApp.prefer.getString("accessToken", ""));

				Map<String, String> args = new HashMap<String, String>();
				// Indices 1 to 6 map to the PublicFragment category constants; any other nonzero
				// index sends no categoryCode.
				if (index == 1) {
					args.put("categoryCode", PublicFragment.CATEGORY_DUTY);
				} else if (index == 2) {
					args.put("categoryCode", PublicFragment.CATEGORY_AGENT);
				} else if (index == 3) {
					args.put("categoryCode", PublicFragment.CATEGORY_POLICY);
				} else if (index == 4) {
					args.put("categoryCode", PublicFragment.CATEGORY_PLAN);
				} else if (index == 5) {
					args.put("categoryCode", PublicFragment.CATEGORY_WORK);
				} else if (index == 6) {
					args.put("categoryCode", PublicFragment.CATEGORY_NEWS);
				}

				new HttpHelper(getActivity()).request(ReqAPI.ARTICLE, ReqType.GET, params, articleHandler, args);
			} else {
				mainLv.removeFooterView(rootView);
				isLoading = false;
			}
		} else if (mainType == MainType.MainTypeCertificate) {
			if (certificateAdapter.getCount() == 0) {
				mainLv.setAdapter(certificateAdapter);
			}
			// Same offset, limit and accessToken parameters as the Punish and Message requests.
			FFRequestParams params = new FFRequestParams();
			params.put("offset", String.valueOf(page * FinalData.REQUEST_NUM_EACH));
			params.put("limit", String.valueOf(FinalData.REQUEST_NUM_EACH));
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			new HttpHelper(getActivity()).request(ReqAPI.CERT, ReqType.GET, params, certificateHandler, null);

		} else if (mainType == MainType.MainTypePunish) {
			if (punishAdapter.getCount() == 0) {
				mainLv.setAdapter(punishAdapter);
			}
			// Offset and limit follow page as in every branch, with the token taken from
			// preferences, defaulting to empty.
			FFRequestParams params = new FFRequestParams();
			params.put("offset", String.valueOf(page * FinalData.REQUEST_NUM_EACH));
			params.put("limit", String.valueOf(FinalData.REQUEST_NUM_EACH));
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			new HttpHelper(getActivity()).request(ReqAPI.PUNISH, ReqType.GET, params, punishHandler, null);
		} else if (mainType == MainType.MainTypeMessage) {
			if (messageAdapter.getCount() == 0) {
				mainLv.setAdapter(messageAdapter);
			}
			// Message pages use the same parameters and go to messageHandler.
			FFRequestParams params = new FFRequestParams();
			params.put("offset", String.valueOf(page * FinalData.REQUEST_NUM_EACH));
			params.put("limit", String.valueOf(FinalData.REQUEST_NUM_EACH));
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			new HttpHelper(getActivity()).request(ReqAPI.MESSAGE, ReqType.GET, params, messageHandler, null);
		}
	}
}
