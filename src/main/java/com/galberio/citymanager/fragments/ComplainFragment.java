/*
 * Builds a complaint form for one category and submits it in two stages: it gathers title, time,
 * location, attached media and optional personal details. newInstance packs the category into
 * arguments. onAfterViewCreated reads them, fills the header and loads the district list, from the
 * preference cache when present and otherwise from the server. Attachments reach photoAdapter
 * through PicPopupWindow choices and onActivityResult. On commit, commitBtnClick validates the
 * fields, uploadPhoto sends files one at a time through uploadHandler, and once uploadIndex passes
 * the last file it posts the form with complainHandler.
 */
package com.galberio.citymanager.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.ComplainActivity;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.adapters.Main1Adapter;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.adapters.PhotoAdapter;
import com.galberio.citymanager.beans.DataResp;
import com.galberio.citymanager.beans.DistrictResp;
import com.galberio.citymanager.beans.Resp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.BitmapUtil;
import com.galberio.citymanager.utils.FileUtil;
import com.galberio.citymanager.utils.IntentUtil;
import com.galberio.citymanager.utils.UploadUtil;
import com.galberio.citymanager.utils.ViewUtil;
import com.galberio.citymanager.views.DateTimePickDialog;
import com.galberio.citymanager.views.PicPopupWindow;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomImg;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements PicPopupWindow.onPicWindowListener so the popup's buttons report back through
 * onPicWindow. The FFViewInject annotations name onClick, onItemClick and onItemLongClick by
 * string in their click, itemClick and itemLongClick values.
 */
public class ComplainFragment extends BaseFragment implements PicPopupWindow.onPicWindowListener {

	@FFViewInject(id = R.id.img_main)
	private CustomImg mainImg;

	@FFViewInject(id = R.id.tv_main)
	private CustomTv mainTv;

	@FFViewInject(id = R.id.et_title)
	private EditText titleEt;

	@FFViewInject(id = R.id.btn_date, click = "onClick")
	private CustomBtn dateBtn;

	@FFViewInject(id = R.id.et_address)
	private EditText addressEt;

	@FFViewInject(id = R.id.btn_district, click = "onClick")
	private Button districtBtn;

	@FFViewInject(id = R.id.btn_street, click = "onClick")
	private Button streetBtn;

	/**
	 * A tap on a cell beyond the stored paths opens the media picker, a tap on a stored path opens
	 * the file, and a long press removes a path.
	 */
	@FFViewInject(id = R.id.gv_photo, itemClick = "onItemClick", itemLongClick = "onItemLongClick")
	private GridView photoGv;

	@FFViewInject(id = R.id.et_details)
	private EditText detailsEt;
	
	@FFViewInject(id = R.id.et_name)
	private EditText nameEt;
	
	@FFViewInject(id = R.id.et_id)
	private EditText idEt;

	/**
	 * Holds the name and id fields, made visible only for category index 5.
	 */
	@FFViewInject(id = R.id.ll_person)
	private LinearLayout personLl;

	@FFViewInject(id = R.id.btn_commit, click = "onClick")
	private CustomBtn commitBtn;

	/**
	 * Restored in initDatas from the ordinal that newInstance stores.
	 */
	private MainActivity.MainType mainType;
	private ProgressDialog progress;
	/**
	 * index picks the top-level category (0 to 6 are handled) and position the sub-item within it;
	 * both stay 0 when the arguments lack them.
	 */
	private int index = 0;
	private int position = 0;
	private PhotoAdapter photoAdapter;
	/**
	 * File name, relative to the external download directory, returned when the camera is started
	 * for a photo or video; onActivityResult appends it to that directory to find the captured
	 * file.
	 */
	private String currentPath;

	/**
	 * Dismisses any dialog still held in progress before creating a new one, so the field refers
	 * to the dialog on screen. The upload and complaint handlers pass false so the user cannot
	 * cancel while a request runs.
	 */
	public void showProgress(boolean cancelable) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		progress = new ProgressDialog(getActivity());
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(cancelable);
		progress.show();
	}

	/**
	 * Does nothing when no dialog was created or it is already closed.
	 */
	@Override
	public void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * The enum is stored by ordinal, so initDatas rebuilds it with values()[ordinal].
	 */
	public static ComplainFragment newInstance(MainActivity.MainType mainType, int index, int position) {
		final ComplainFragment myFragment = new ComplainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", mainType.ordinal());
		bundle.putInt("index", index);
		bundle.putInt("position", position);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	protected void onAfterViewCreated() {
		super.onAfterViewCreated();
		// initDatas must run before initViews, which reads index, position and photoAdapter.
		initDatas();
		initViews();
		// An empty cached "district" string means the list was never fetched, so a request is sent
		// and refreshUI runs later from districtHandler.onSuccess; otherwise the cached JSON is
		// parsed with no network call.
		if (MainApp.prefer.getString("district", "").equals("")) {
			requestDatas();
		} else {
			refreshUI();
		}
	}

	private void initDatas() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("type")) {
			mainType = MainActivity.MainType.values()[bundle.getInt("type")];
		}
		if (bundle != null && bundle.containsKey("index")) {
			index = bundle.getInt("index");
		}
		if (bundle != null && bundle.containsKey("position")) {
			position = bundle.getInt("position");
		}

		// Starts empty; every attachment path is added to or removed from this adapter, and its
		// order is the upload order.
		photoAdapter = new PhotoAdapter(getActivity(), new ArrayList<String>(), false);
	}

	private void initViews() {
		commitBtn.enablePressedEffect();

		// For categories 0 to 4 the header text is the sub-item at position, e.g. index 0 and
		// position 2 show complain0[2]; 5 and 6 take the top-level string by index, so position is
		// ignored for them.
		mainImg.setImageResource(MainAdapter.complainRes[index]);
		if (index == 0) {
			mainTv.setText(Main1Adapter.complain0[position]);
		} else if (index == 1) {
			mainTv.setText(Main1Adapter.complain1[position]);
		} else if (index == 2) {
			mainTv.setText(Main1Adapter.complain2[position]);
		} else if (index == 3) {
			mainTv.setText(Main1Adapter.complain3[position]);
		} else if (index == 4) {
			mainTv.setText(Main1Adapter.complain4[position]);
		} else if (index == 5) {
			mainTv.setText(MainAdapter.complainStrings[index]);
		} else if (index == 6) {
			mainTv.setText(MainAdapter.complainStrings[index]);
		}

		photoGv.setAdapter(photoAdapter);

		if (index == 5) {
			personLl.setVisibility(View.VISIBLE);
		} else {
			personLl.setVisibility(View.GONE);
		}
	}

	/**
	 * districts holds rows whose code has 6 or 9 characters and street those with 12; a street
	 * belongs to a district when its code starts with that district's code.
	 */
	private List<DistrictResp.District> districts = new ArrayList<DistrictResp.District>();
	private List<DistrictResp.District> street = new ArrayList<DistrictResp.District>();

	/**
	 * -1 means nothing chosen. districtIndex indexes districts and streetIndex the whole street
	 * list, while selectedStreetIndex indexes the filtered list shown in the street dialog, which
	 * that dialog uses to pre-check the current item.
	 */
	private int districtIndex = -1;
	private int streetIndex = -1;
	private int selectedStreetIndex = -1;

	/**
	 * Sorts each cached row by code length; rows of other lengths are dropped, e.g. a 3-character
	 * code lands in neither list.
	 */
	private void refreshUI() {
		String string = MainApp.prefer.getString("district", "");
		if (!string.equals("")) {
			DistrictResp resp = DistrictResp.fromJson(string);
			String code;
			for (int i = 0; i < resp.rows.size(); i++) {
				DistrictResp.District district = resp.rows.get(i);
				code = district.code;
				if (code.length() == 6 || code.length() == 9) {
					districts.add(district);
				} else if (code.length() == 12) {
					street.add(district);
				}
			}

			refreshChoice();
		}
	}

	/**
	 * Sends the stored access token; the result arrives in districtHandler.
	 */
	private void requestDatas() {
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", MainApp.prefer.getString("accessToken", ""));

		HttpHelper helper = new HttpHelper(getActivity());
		helper.request(HttpHelper.ReqAPI.DISTRICT, HttpHelper.ReqType.GET, params, districtHandler, null);
	}

	/**
	 * On success the raw response is cached under "district" before it is parsed, so later opens
	 * of the form skip the request. On failure only a toast appears and the lists stay empty,
	 * which commitBtnClick later reports.
	 */
	private FFHttpRespHandler districtHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress();
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			MainApp.prefer.setString("district", respString);

			refreshUI();
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	/**
	 * District names are listed in order, so the dialog's which is an index into districts. Cancel
	 * clears the district and street choices.
	 */
	private void showDistrictDialog() {
		String[] district = new String[districts.size()];
		for (int i = 0; i < districts.size(); i++) {
			district[i] = districts.get(i).name;
		}

		new AlertDialog.Builder(getActivity()).setTitle("请选择街道").setSingleChoiceItems(district, districtIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Streets are filtered by the district code, so both street indexes are reset when
				// the district changes.
				districtIndex = which;
				streetIndex = -1;
				selectedStreetIndex = -1;
				refreshChoice();
			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				districtIndex = -1;
				streetIndex = -1;
				selectedStreetIndex = -1;
				refreshChoice();
			}
		}).show();
	}

	/**
	 * Requires a district first, then lists the names of streets whose code starts with that
	 * district's code, in street-list order.
	 */
	private void showStreetDialog() {
		List<String> streets = new ArrayList<String>();
		if (districtIndex == -1) {
			CustomToast.toast(getActivity(), "请先选择街道");
			return;
		}

		String distictCode = districts.get(districtIndex).code;
		for (int i = 0; i < street.size(); i++) {
			if (street.get(i).code.startsWith(distictCode)) {
				streets.add(street.get(i).name);
			}
		}

		new AlertDialog.Builder(getActivity()).setTitle("请选择社区").setSingleChoiceItems(streets.toArray(new String[streets.size()]), selectedStreetIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Converts the dialog position to a street-list index: the first matching street's
				// position plus which. Example: matches at positions 4, 5 and 6 and a pick of the
				// second (which 1) give streetIndex 5.
				String distictCode = districts.get(districtIndex).code;
				for (int i = 0; i < street.size(); i++) {
					if (street.get(i).code.startsWith(distictCode)) {
						streetIndex = i;
						break;
					}
				}
				selectedStreetIndex = which;
				streetIndex += which;

				refreshChoice();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				selectedStreetIndex = -1;
				streetIndex = -1;
				refreshChoice();
			}
		}).show();
	}

	/**
	 * Shows the placeholder for each level with no choice, otherwise the chosen name.
	 */
	private void refreshChoice() {
		if (districtIndex == -1) {
			districtBtn.setText("请选择");
		} else {
			String districtText = districts.get(districtIndex).name;
			districtBtn.setText(districtText);
		}

		if (streetIndex == -1) {
			streetBtn.setText("请选择");
		} else {
			String StreetText = street.get(streetIndex).name;
			streetBtn.setText(StreetText);
		}
	}

	/**
	 * When ViewUtil.isFastClick returns true the tap is ignored, so a quick double tap on commit
	 * does not start two submissions.
	 */
	public void onClick(View v) {
		if (!ViewUtil.isFastClick()) {
			DateTimePickDialog dateTimePickDialog;
			switch (v.getId()) {
			case R.id.btn_date:
				// The placeholder text means no time yet, so the picker gets an empty string;
				// otherwise it starts from the shown time. dateBtn goes to the dialog, and its
				// text is what commitBtnClick checks and uploadPhoto sends as date.
				String time = "";
				if (!dateBtn.getText().toString().equals("请选择时间")) {
					time = dateBtn.getText().toString();
				}
				dateTimePickDialog = new DateTimePickDialog(getActivity(), time);
				dateTimePickDialog.dateTimePicKDialog(dateBtn);
				break;
			case R.id.btn_district:
				showDistrictDialog();
				break;
			case R.id.btn_street:
				showStreetDialog();
				break;
			case R.id.btn_commit:
				commitBtnClick();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Category 3 offers photos only, 6 adds video, and every other category adds video and audio.
	 * The popup is anchored at the bottom of the ComplainActivity content view, so the host
	 * activity must be a ComplainActivity.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (pos >= photoAdapter.getPathCount()) {
			PicPopupWindow picPopupWindow = new PicPopupWindow(this);
			if (index == 3) {
				picPopupWindow.isTakePhotoShow = true;
				picPopupWindow.isChoosePicShow = true;
			} else if (index == 6) {
				picPopupWindow.isTakePhotoShow = true;
				picPopupWindow.isChoosePicShow = true;
				picPopupWindow.isTakeVedioShow = true;
				picPopupWindow.isChooseVedioShow = true;
			} else {
				picPopupWindow.isTakePhotoShow = true;
				picPopupWindow.isChoosePicShow = true;
				picPopupWindow.isTakeVedioShow = true;
				picPopupWindow.isChooseVedioShow = true;
				picPopupWindow.isTakeAudioShow = true;
				picPopupWindow.isChooseAudioShow = true;
			}
			picPopupWindow.refreshViews();
			picPopupWindow.getPopupWindow().showAtLocation(((ComplainActivity) getActivity()).getContentView(), Gravity.BOTTOM, 0, 0);
		} else {
			String path = (String) photoAdapter.getItem(pos);
			Log.i("galberio", "path " + path);
			IntentUtil.openDoc(getActivity(), path);
		}
	}

	/**
	 * Only stored paths can be removed; a long press on any other cell does nothing.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		if (pos < photoAdapter.getPathCount()) {
			photoAdapter.removePath(pos);
		}
		// Returning true consumes the long click, so lifting the finger does not also click the cell.
		return true;
	}

	/**
	 * tag is the id of the popup button pressed. Photo and video capture return a file name kept
	 * in currentPath for onActivityResult; the choose and audio actions rely on the Uri in the
	 * result Intent instead.
	 */
	@Override
	public void onPicWindow(int tag) {
		switch (tag) {
		case R.id.btn_take_photo:
			currentPath = BitmapUtil.startTakePhotoActivityForResult(this);
			break;
		case R.id.btn_choose_pic:
			BitmapUtil.startChoosePicActivityForResult(this);
			break;
		case R.id.btn_take_vedio:
			currentPath = BitmapUtil.startTakeVideoActivityForResult(this);
			break;
		case R.id.btn_choose_vedio:
			BitmapUtil.startChooseVedioActivityForResult(this);
			break;
		case R.id.btn_take_audio:
			BitmapUtil.startTakeAudioActivityForResult(this);
			break;
		case R.id.btn_choose_audio:
			BitmapUtil.startChooseAudioActivityForResult(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Each result becomes a file path that FileUtil checks for a supported type before it is
	 * appended to photoAdapter; otherwise a toast names the accepted formats. Capture results need
	 * RESULT_OK and build the path from currentPath, e.g. "a.jpg" becomes "<download dir>/a.jpg".
	 * Choose results need a non-null data Uri, resolved with getPathByUri and falling back to
	 * uri.getPath() when that gives null or empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path;
		Uri uri;
		switch (requestCode) {
		case BitmapUtil.REQUEST_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				path = FFDiskUtil.getExternalDownLoadDir(getActivity()).getAbsolutePath() + "/" + currentPath;
				if (FileUtil.isImageSupport(path)) {
					photoAdapter.addPath(path);
				} else {
					CustomToast.toast(getActivity(), "照片格式不支持，系统仅支持png/jpg/bmp格式的图片");
				}
			}
			break;
		case BitmapUtil.REQUEST_CHOOSE_PIC:
			if (data != null && data.getData() != null) {
				uri = data.getData();
				path = FileUtil.getPathByUri(getActivity(), uri, "image");
				if (path == null || path.equals("")) {
					path = uri.getPath();
				}
				if (FileUtil.isImageSupport(path)) {
					photoAdapter.addPath(path);
				} else {
					CustomToast.toast(getActivity(), "照片格式不支持，系统仅支持png/jpg/bmp/jpeg格式的图片");
				}
			}
			break;
		case BitmapUtil.REQUEST_TAKE_VIDEO:
			if (resultCode == Activity.RESULT_OK) {
				path = FFDiskUtil.getExternalDownLoadDir(getActivity()).getAbsolutePath() + "/" + currentPath;
				if (FileUtil.isVedioSupport(path)) {
					photoAdapter.addPath(path);
				} else {
					CustomToast.toast(getActivity(), "视频格式不支持，系统仅支持3gp/mp4格式的视频");
				}
			}
			break;
		case BitmapUtil.REQUEST_CHOOSE_VIDEO:
			if (data != null && data.getData() != null) {
				uri = data.getData();
				path = FileUtil.getPathByUri(getActivity(), uri, "video");
				if (path == null || path.equals("")) {
					path = uri.getPath();
				}
				if (FileUtil.isVedioSupport(path)) {
					photoAdapter.addPath(path);
				} else {
					CustomToast.toast(getActivity(), "视频格式不支持，系统仅支持3gp/mp4格式的视频");
				}
			}
			break;
		// Unlike photo and video capture, audio capture takes its path from the returned Uri,
		// since no file name was saved when it started.
		case BitmapUtil.REQUEST_TAKE_AUDIO:
			if (resultCode == Activity.RESULT_OK) {
				uri = data.getData();
				path = FileUtil.getPathByUri(getActivity(), uri, "audio");
				if (path == null || path.equals("")) {
					path = uri.getPath();
				}
				Log.d("galberio", "path " + path);
				if (FileUtil.isAudioSupport(path)) {
					photoAdapter.addPath(path);
				} else {
					CustomToast.toast(getActivity(), "音频格式不支持，系统仅支持amr/mp3/ogg/wav/m4a格式的音频");
				}
			}
			break;
		case BitmapUtil.REQUEST_CHOOSE_AUDIO:
			if (data != null && data.getData() != null) {
				uri = data.getData();
				path = FileUtil.getPathByUri(getActivity(), uri, "audio");
				if (path == null || path.equals("")) {
					path = uri.getPath();
				}
				Log.d("galberio", "path " + path);
				if (FileUtil.isAudioSupport(path)) {
					photoAdapter.addPath(path);
				} else {
					CustomToast.toast(getActivity(), "音频格式不支持，系统仅支持amr/mp3/ogg/wav/m4a格式的音频");
				}
			}
			break;
		default:
			break;
		}
		// super runs after the handling so the base class still receives every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Matches the whole string against ASCII letters and digits only, e.g. "A12b" passes and
	 * "A-12" fails; the star also lets an empty string pass.
	 */
	public boolean isNumericAndLetter(String str) {
		boolean isMatches = false;
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			isMatches = true;
		}
		return isMatches;
	}

	/**
	 * Checks fields in order and stops at the first problem with a toast: title, a chosen time,
	 * address, a loaded district list, at least one attachment, details length, and then the id.
	 */
	private void commitBtnClick() {
		if (titleEt.getText().toString().length() < 1) {
			CustomToast.toast(getActivity(), "请输入投诉标题");
		} else if (dateBtn.getText().toString().equals("请选择时间")) {
			CustomToast.toast(getActivity(), "请选择时间");
		} else if (addressEt.getText().toString().equals("")) {
			CustomToast.toast(getActivity(), "请输入位置信息");
		} else if (districts.isEmpty()) {
			// The location starts with the first district, so the list must have been fetched.
			CustomToast.toast(getActivity(), "由于网络原因，获取数据失败，请重试");
		} else if (photoAdapter.getPathCount() < 1) {
			CustomToast.toast(getActivity(), "请至少添加一张相关问题的资料");
		} else if (detailsEt.getText().toString().length() < 6 || detailsEt.getText().toString().length() > 100) {
			CustomToast.toast(getActivity(), "请输入投诉详情，并将字数控制在6-100以内");
		} else if (idEt.getText().toString().equals("") || isNumericAndLetter(idEt.getText().toString())) {
			// Finds the largest attachment and its position; this local index shadows the category
			// field. Sizes above 20 * 1024, in FileUtil.getFileSize's unit, block the upload, and
			// above 10 * 1024 they only warn. Example: sizes 5000 and 25000 give maxSize 25000 and
			// index 1, so the toast names item 2.
			int maxSize = 0;
			int index = 0;
			String path;
			int size;
			for (int i = 0; i < photoAdapter.getPathCount(); i++) {
				path = (String) photoAdapter.getItem(i);
				size = FileUtil.getFileSize(path);
				if (size > maxSize) {
					maxSize = size;
					index = i;
				}
			}

			if (maxSize > 20 * 1024) {
				CustomToast.toast(getActivity(), "上传的资源必须控制在20M以内,你的第" + (index + 1) + "个资料大小超出范围");
				return;
			} else if (maxSize > 10 * 1024) {
				CustomToast.toast(getActivity(), "您上传的文件稍大，请耐心等待上传");
			}

			// uploadIndex is not reset here, so a second commit after a failed upload resumes with
			// the file that failed, and after a failed complaint request it goes straight to
			// posting the form.
			uploadPhoto();
		} else {
			CustomToast.toast(getActivity(), "编号必须是字母和数字的组合");
		}
	}

	/**
	 * Position in photoAdapter of the file being uploaded; it advances only when the server
	 * returns a key, and that advance chains the next upload.
	 */
	private int uploadIndex = 0;
	private FFHttpRespHandler uploadHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress(false);
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(getActivity(), "由于网络原因，上传数据失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			// The returned key becomes the file name in the download directory, and isInsideDir
			// refuses keys that resolve outside it, such as one containing "../". Files already in
			// that directory are renamed and others are copied, leaving the original in place. The
			// adapter then points at the new file and keeps the key plus its second dot-separated
			// part as the type, e.g. "abc.jpg" gives "jpg". A null key stops the chain with no
			// toast.
			DataResp resp = DataResp.fromJson(respString);
			if (resp.key != null) {
				String path = (String) photoAdapter.getItem(uploadIndex);
				String filePath = FFDiskUtil.getExternalDownLoadDir(getActivity()).getAbsolutePath() + "/" + resp.key;
				if (!isInsideDir(FFDiskUtil.getExternalDownLoadDir(getActivity()), new File(filePath))) {
					CustomToast.toast(getActivity(), "由于网络原因，上传数据失败，请重试");
					return;
				}
				if (!path.startsWith(FFDiskUtil.getExternalDownLoadDir(getActivity()).getAbsolutePath())) {
					FileUtil.copyFile(path, filePath);
				} else {
					FileUtil.renameFile(path, filePath);
				}
				photoAdapter.setItem(uploadIndex, filePath);
				photoAdapter.fileName[uploadIndex] = resp.key;
				photoAdapter.mineType[uploadIndex] = resp.key.split("\\.")[1];
				uploadIndex++;
				uploadPhoto();
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and needs the directory
	 * plus a separator as a prefix, so "/d/ab/x" is not inside "/d/a" and the directory itself
	 * does not count. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Each call either uploads the file at uploadIndex or, once all files are done, posts the
	 * complaint; uploadHandler.onSuccess calls back here, so files go up strictly one after
	 * another.
	 */
	private void uploadPhoto() {
		if (uploadIndex >= photoAdapter.getPathCount()) {
			FFRequestParams params = new FFRequestParams();
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			params.put("content", detailsEt.getText().toString());
			// Sub-item IDs from Main1Adapter are used for categories 0, 1, 3 and 4, and the
			// top-level MainAdapter ID for 2, 5 and 6.
			if (index == 0) {
				params.put("categoryCode", Main1Adapter.complainID0[position]);
			} else if (index == 1) {
				params.put("categoryCode", Main1Adapter.complainID1[position]);
			} else if (index == 2) {
				params.put("categoryCode", MainAdapter.complainIDs[index]);
			} else if (index == 3) {
				params.put("categoryCode", Main1Adapter.complainID3[position]);
			} else if (index == 4) {
				params.put("categoryCode", Main1Adapter.complainID4[position]);
			} else if (index == 5) {
				params.put("categoryCode", MainAdapter.complainIDs[index]);
			} else if (index == 6) {
				params.put("categoryCode", MainAdapter.complainIDs[index]);
			}

			// Each mat[i] pair holds a file's type and the server key recorded by uploadHandler,
			// in adapter order, e.g. mat[0].matType=jpg and mat[0].matPath=abc.jpg.
			for (int i = 0; i < photoAdapter.getPathCount(); i++) {
				params.put(String.format("mat[%d].matType", i), photoAdapter.mineType[i]);
				params.put(String.format("mat[%d].matPath", i), photoAdapter.fileName[i]);
			}

			params.put("title", titleEt.getText().toString());
			// location always starts with the first district's name, then adds the chosen district
			// and street. districtCode is the most specific one chosen, e.g. district "B" with
			// street "C" gives location "ABC" plus the address and C's code. commitBtnClick has
			// checked that districts is not empty.
			DistrictResp.District district = districts.get(0);
			String location = district.name;
			if (districtIndex != -1) {
				district = districts.get(districtIndex);
				location += district.name;
				if (streetIndex != -1) {
					district = street.get(streetIndex);
					location += district.name;
				}
			}
			params.put("location", location + addressEt.getText().toString());
			params.put("districtCode", district.code);
			params.put("date", dateBtn.getText().toString());
			
			// Name and id are sent only when filled in; their fields sit in the person section
			// shown only for category 5.
			if(!nameEt.getText().toString().equals("")){
				params.put("pName", nameEt.getText().toString());
			}
			if(!idEt.getText().toString().equals("")){
				params.put("pNo", idEt.getText().toString());
			}

			HttpHelper httpHelper = new HttpHelper(getActivity());
			httpHelper.request(HttpHelper.ReqAPI.COMPLAIN, params, complainHandler);
			return;
		}

		String path = (String) photoAdapter.getItem(uploadIndex);
		new UploadUtil(getActivity()).post(path, uploadHandler);
	}

	/**
	 * The activity is closed through onBackPressed only when the response parses and reports
	 * success; any other response leaves the form open with just the progress dialog dismissed.
	 */
	private FFHttpRespHandler complainHandler = new FFStringRespHandler() {
		@Override
		public void onStart(int reqTag, String url) {
			showProgress(false);
		}

		@Override
		public void onFailure(Throwable error, int reqTag, String url) {
			CustomToast.toast(getActivity(), "由于网络原因，投诉失败，请重试");
		}

		@Override
		protected void onSuccess(String respString, int reqTag, String url) {
			Resp resp = Resp.fromJson(respString);
			if (resp != null && resp.success) {
				CustomToast.toast(getActivity(), "投诉成功");
				((ComplainActivity) getActivity()).onBackPressed();
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

}
