/*
 * Shows one complaint category: the main type, category index and position from the launching
 * intent build a ComplainFragment placed in ll_main, and the title is the category name at that
 * index.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.R;
import com.galberio.citymanager.adapters.MainAdapter;
import com.galberio.citymanager.fragments.ComplainFragment;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomTv;

public class ComplainActivity extends BaseActivity {

	private MainActivity.MainType mainType;
	/**
	 * Defaults to 0 when the extra is absent, so the title then shows the first category name.
	 */
	private int index = 0;
	private int position = 0;

	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;

	@Override protected void onAfterOnCreate(Bundle savedInstanceState)
	{
		super.onAfterOnCreate(savedInstanceState);
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		// Each extra is optional; a missing one keeps the field default, which leaves mainType
		// null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("type"))
		{
			mainType = MainActivity.MainType.values()[bundle.getInt("type")];
		}

		if(bundle != null && bundle.containsKey("index"))
		{
			index = bundle.getInt("index");
		}

		if(bundle != null && bundle.containsKey("position"))
		{
			position = bundle.getInt("position");
		}
	}

	private void initViews()
	{
		ComplainFragment complainFragment = ComplainFragment.newInstance(mainType, index, position);
		// A recreated screen already holds its restored fragment.
		if(getSupportFragmentManager().findFragmentById(R.id.ll_main) == null)
			getSupportFragmentManager().beginTransaction().add(R.id.ll_main, complainFragment).commit();
		// Uses the same index the fragment was built with, so the header and the fragment refer to
		// one category.
		titleTv.setText(MainAdapter.complainStrings[index]);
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
	 * Finishes at once instead of running the default back handling.
	 */
	@Override public void onBackPressed()
	{
		finish();
	}
}
