/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the fragment base (layout by
 * name, view injection, doActivity forms).
 */
package com.galberio.easyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FFFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = FFInjector.layoutOf(getActivity(), getClass(), "Fragment");
		if (layout == 0) {
			return null;
		}
		View view = inflater.inflate(layout, container, false);
		FFInjector.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onAfterViewCreated();
	}

	protected void onAfterViewCreated() {
	}

	public void doActivity(String className, int enterAnim, int exitAnim) {
		doActivity(className, null, enterAnim, exitAnim);
	}

	public void doActivity(String className, Bundle extras, int enterAnim, int exitAnim) {
		Intent intent = new Intent();
		intent.setClassName(getActivity(), className);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(enterAnim, exitAnim);
	}
}
