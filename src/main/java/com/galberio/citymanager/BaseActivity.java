package com.galberio.citymanager;

import com.galberio.easyandroid.FFActivity;

/**
 * Base of every screen of the app; BaseFragment and the adapters cast their host activity to it.
 */
public class BaseActivity extends FFActivity {
}
