/*
 * Settings screen built on GenericChildActivity. It supplies only its layout and action bar title
 * resources, and its view and extras hooks do nothing.
 */
package com.sybera.acm.ui;

import android.os.Bundle;

import com.sybera.acm.R;

public class SettingsActivity extends GenericChildActivity {

	@Override
	protected int getLayoutResourceID() {
		return R.layout.settings_layout;
	}
	
	@Override
	protected int getActionBarTitleResID() {
		return R.string.section_title_settings;
	}

	@Override
	protected void findViews() {
		
	}
	
	@Override
	protected void getExtrasBundle(Bundle bundle) {
		
	}

	@Override
	protected void initializeViews() {
		
	}
}
