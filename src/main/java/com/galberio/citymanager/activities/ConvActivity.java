/*
 * Empty activity that adds nothing to what BaseActivity provides.
 */
package com.galberio.citymanager.activities;

import com.galberio.citymanager.BaseActivity;

public class ConvActivity extends BaseActivity {
}
