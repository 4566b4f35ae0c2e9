/*
 * Gives fragments progress helpers that forward to the hosting activity and do nothing when
 * detached; a host that is not an FFActivity makes the cast throw.
 */
package com.galberio.citymanager;

import com.galberio.easyandroid.FFActivity;
import com.galberio.easyandroid.FFFragment;

public class BaseFragment extends FFFragment {

	public void showProgress() {
		if (getActivity() != null) {
			FFActivity activity = (FFActivity) getActivity();
			if (activity != null) activity.showProgress();
		}
	}

	public void dismissProgress() {
		if (getActivity() != null) {
			FFActivity activity = (FFActivity) getActivity();
			if (activity != null) activity.dismissProgress();
		}
	}
}
