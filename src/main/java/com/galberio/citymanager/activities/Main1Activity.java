/*
 * Shows one list category in a Main1Fragment, chosen by the "type", "index" and "second" values in
 * the launching intent's extras. The type selects which MainAdapter string array, or which fixed
 * set of titles, supplies the screen title at position index.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.MainActivity.MainType;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.fragments.Main1Fragment;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomTv;

public class Main1Activity extends BaseActivity {
	private MainType mainType;
	private int index = 0;
	private int second = 0;
	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;
	@FFViewInject(id = R.id.lv_main)
	private ListView mainLv;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);

		initDatas();
		initViews();
	}

	private void initDatas() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.containsKey("type"))
			mainType = MainType.values()[extras.getInt("type")];
		if (extras != null && extras.containsKey("index"))
			index = extras.getInt("index");
		if (extras != null && extras.containsKey("second")){
			second = extras.getInt("second");
		}
		
	}

	private void initViews() {
		// The fragment receives the same three values, with index and second left at 0 when their
		// keys are absent.
		Main1Fragment fragment = Main1Fragment.newInstance(mainType, index, second);
		// A recreated screen already holds its restored fragment.
		if (getSupportFragmentManager().findFragmentById(R.id.ll_main) == null)
			getSupportFragmentManager().beginTransaction().add(R.id.ll_main, fragment).commit();
		if(mainType == MainType.MainTypeComplain)
			titleTv.setText(MainAdapter.complainStrings[index]);
		else if(mainType == MainType.MainTypeService)
			titleTv.setText(MainAdapter.serviceStrings[index]);
		else if(mainType == MainType.MainTypeCertificate)
			titleTv.setText(MainAdapter.certificateStrings[index]);
		else if(mainType == MainType.MainTypePunish)
			titleTv.setText(MainAdapter.punishStrings[index]);
		else if(mainType == MainType.MainTypePublic){
			// Only indexes 0 to 6 have a public title; any other index leaves the title text
			// unchanged.
			if(index == 0)
				titleTv.setText("意见建议");
			else if(index == 1)
				titleTv.setText("行政职责");
			else if(index == 2)
				titleTv.setText("机构职能");
			else if(index == 3)
				titleTv.setText("政策法规");
			else if(index == 4)
				titleTv.setText("规划计划");
			else if(index == 5)
				titleTv.setText("业务工作");
			else if(index == 6)
				titleTv.setText("工作动态");
		}else if(mainType == MainType.MainTypeMessage){
			titleTv.setText("我的消息");
		}
			
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
