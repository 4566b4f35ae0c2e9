/*
 * Lets the user attach a camera photo or gallery image to each certificate material row, upload
 * each file, then submit all uploaded files under one category code. The PicPopupWindow callback
 * starts the camera or gallery. onActivityResult resolves the image path, checks its format, and
 * passes it to upload(), which checks the size and posts it through UploadUtil. uploadHandler
 * writes the returned key, its extension and the local path into the adapter row at currentItem.
 * The footer's upload button calls cert(), which sends every filled row only when the adapter
 * reports it is finished. certHandler leaves the screen after a successful reply, while the cancel
 * button clears the adapter.
 */
package com.galberio.citymanager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.adapters.CertUploadAdapter;
import com.galberio.citymanager.beans.CertMainResp;
import com.galberio.citymanager.beans.DataResp;
import com.galberio.citymanager.beans.Resp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.BitmapUtil;
import com.galberio.citymanager.utils.FileUtil;
import com.galberio.citymanager.utils.UploadUtil;
import com.galberio.citymanager.views.PicPopupWindow;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;

/**
 * 证件资料上传
 */
public class CertUploadFragment extends BaseFragment implements
		View.OnClickListener, PicPopupWindow.onPicWindowListener {

	private MainActivity.MainType mainType;

	private int index = 0;
	private int position = 0;
	private String categoryCode = "";
	private String resp = "";

	@FFViewInject(id = R.id.lv_upload)
	private ListView uploadLv;

	private CustomBtn uploadBtn;
	private CustomBtn cancelBtn;

	private CertUploadAdapter certUploadAdapter;

	/**
	 * Between starting the camera and its result, this holds the file name returned by
	 * startTakePhotoActivityForResult. onActivityResult then prefixes it with the external
	 * download directory, and uploadHandler stores it into the current row.
	 */
	private String currentPath;

	/**
	 * The type is stored as an ordinal and rebuilt with values()[ordinal] in initDatas, so
	 * reordering MainType constants changes the meaning of saved arguments.
	 */
	public static CertUploadFragment newInstance(MainActivity.MainType type, int index, int position) {
		CertUploadFragment fragment = new CertUploadFragment();
		Bundle args = new Bundle();
		args.putInt("type", type.ordinal());
		args.putInt("index", index);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static CertUploadFragment newInstance(String categoryCode, String resp){
		CertUploadFragment fragment = new CertUploadFragment();
		Bundle args = new Bundle();
		args.putString("categoryCode", categoryCode);
		args.putString("resp", resp);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onAfterViewCreated() {
		super.onAfterViewCreated();
		initDatas();
		initViews();
	}

	private void initDatas() {
		Bundle args = getArguments();
		if (args != null && args.containsKey("type")) {
			mainType = MainActivity.MainType.values()[args.getInt("type")];
		}
		if (args != null && args.containsKey("index")) {
			index = args.getInt("index");
		}
		if (args != null && args.containsKey("position")) {
			position = args.getInt("position");
		}
		if (args != null && args.containsKey("categoryCode")) {
			categoryCode = args.getString("categoryCode");
		}
		if (args != null && args.containsKey("resp")) {
			resp = args.getString("resp");
		}
	}

	private void initViews() {
		// Null or empty resp builds rows from index and position, and anything else is parsed as a
		// CertMainResp JSON string.
		if (resp == null || resp.equals("")) {
			certUploadAdapter = new CertUploadAdapter(this, index, position);
		} else {
			CertMainResp certMainResp = CertMainResp.fromJson(resp);
			certUploadAdapter = new CertUploadAdapter(this, certMainResp);
		}
		// The footer holds the upload and cancel buttons. It is added before setAdapter, which
		// older ListView versions require, and before the findViewById calls, which reach the
		// buttons through the list's footer.
		uploadLv.addFooterView(getActivity().getLayoutInflater().inflate(
				R.layout.item_certroot, null));
		uploadBtn = (CustomBtn) uploadLv.findViewById(R.id.btn_upload);
		cancelBtn = (CustomBtn) uploadLv.findViewById(R.id.btn_cancel);
		uploadBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		uploadLv.setAdapter(certUploadAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			clearFiles();
			break;
		case R.id.btn_upload:
			cert();
			break;
		default:
			break;
		}
	}

	/**
	 * Submission is blocked until the adapter reports isFinished, and when it is not finished the
	 * user only gets a toast.
	 */
	private void cert() {
		Log.d("galberio", "cocunt " + certUploadAdapter.getCount());
		if (certUploadAdapter.isFinished()) {
			FFRequestParams params = new FFRequestParams();
			params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
			params.put("categoryCode", categoryCode);
			// k counts only rows that have a non-empty uploaded file, so the mat indices stay
			// contiguous. For example, files {"a.jpg", null, "b.png"} send mat[0] for row 0 and
			// mat[1] for row 2.
			int k = 0;
			for (int i = 0; i < certUploadAdapter.getCount(); i++) {
				if (certUploadAdapter.files[i] != null
						&& !certUploadAdapter.files[i].equals("")) {
					// matInfId is the adapter's getItemId for the row, turned into a string.
					params.put(String.format("mat[%d].matInfId", k),
							certUploadAdapter.getItemId(i) + "");
					params.put(String.format("mat[%d].matPath", k),
							certUploadAdapter.files[i]);
					params.put(String.format("mat[%d].matType", k),
							certUploadAdapter.types[i]);
					k++;
				}
			}

			new HttpHelper(getActivity()).request(HttpHelper.ReqAPI.CERT, params,
					certHandler);
		} else {
			CustomToast.toast(getActivity(), "请上传所有资料");
		}
	}

	private void clearFiles() {
		certUploadAdapter.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 从相册选择
		case BitmapUtil.REQUEST_CHOOSE_PIC:
			// The gallery branch does not check resultCode and relies on a non-null Intent with a
			// data Uri instead.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				currentPath = FileUtil.getPathByUri(getActivity(), uri,
						"image");
				if (FileUtil.isImageSupport(currentPath)) {
					upload(currentPath);
				} else {
					CustomToast.toast(getActivity(), "照片格式不支持，系统仅支持png/jpg/bmp格式的图片");
				}
			}
			break;
		// 拍照
		case BitmapUtil.REQUEST_TAKE_PHOTO:
			// The camera result carries no path, so the name saved in onPicWindow is joined to the
			// external download directory to form the full path.
			if (resultCode == Activity.RESULT_OK) {
				currentPath = FFDiskUtil
						.getExternalDownLoadDir(getActivity()).getAbsolutePath()
						+ "/" + currentPath;
				if (FileUtil.isImageSupport(currentPath)) {
					upload(currentPath);
				} else {
					CustomToast.toast(getActivity(), "照片格式不支持，系统仅支持png/jpg/bmp格式的图片");
				}
			}
			break;
		default:
			break;
		}
		// The superclass is called after the request codes are handled, for every code including
		// unmatched ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPicWindow(int id) {
		switch (id) {
		case R.id.btn_take_photo:
			// The returned name is kept so that onActivityResult can rebuild the photo's full path
			// after the camera returns.
			currentPath = BitmapUtil.startTakePhotoActivityForResult(this);
			break;
		case R.id.btn_choose_pic:
			BitmapUtil.startChoosePicActivityForResult(this);
			break;
		default:
			break;
		}
	}

	private void upload(String userPath) {
		// A file larger than 20480, in FileUtil.getFileSize's unit, is refused with a toast and
		// never posted.
		if (FileUtil.getFileSize(userPath) > 20480) {
			CustomToast.toast(getActivity(), "上传的资源必须控制在20M以内");
		} else {
			new UploadUtil(getActivity()).post(userPath, uploadHandler);
		}
	}

	private FFHttpRespHandler uploadHandler = new FFStringRespHandler() {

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
			// The returned key is split on dots, and its second piece becomes the type. For
			// example, key "abc.jpg" gives type "jpg", while the whole key is stored as the file.
			DataResp data = DataResp.fromJson(respString);
			String key = data.key;
			String[] pattern = key.split("\\.");
			String file = data.key;
			String type = pattern[1];
			// All three writes target adapter.currentItem, so currentItem must still point at the
			// row that opened the picker when the upload reply arrives.
			certUploadAdapter.setFileAtIndex(file,
					certUploadAdapter.currentItem);
			certUploadAdapter.setTypeAtIndex(type,
					certUploadAdapter.currentItem);
			certUploadAdapter.setPathAtIndex(currentPath,
					certUploadAdapter.currentItem);
			certUploadAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFinish(int reqTag, String url) {
			dismissProgress();
		}
	};

	/**
	 * The screen closes only when the reply parses and success is true, and any other reply leaves
	 * the screen open with no message.
	 */
	private FFHttpRespHandler certHandler = new FFStringRespHandler() {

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
			Resp resp = Resp.fromJson(respString);
			if (resp != null && resp.success) {
				CustomToast.toast(getActivity(), "提交成功,请等待审核");
				((BaseActivity) getActivity()).onBackPressed();
			}
		}

		@Override
		public void onFinish(int reqTag, String url) {
			// onFinish dismisses the progress shown in onStart.
			dismissProgress();
		}
	};

}
