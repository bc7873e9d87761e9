package com.sybera.acm.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens opened from the main one: sets the layout and the action bar title, reads
 * the intent extras, then lets the subclass find and fill its views. The extras are read before
 * the subclass's own onCreate goes on.
 */
public abstract class GenericChildActivity extends AppCompatActivity {

	protected abstract int getLayoutResourceID();

	/**
	 * 0 leaves the action bar title as it is.
	 */
	protected abstract int getActionBarTitleResID();

	protected abstract void findViews();

	protected abstract void getExtrasBundle(Bundle bundle);

	protected abstract void initializeViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceID());
		if (getActionBarTitleResID() != 0)
			getSupportActionBar().setTitle(getActionBarTitleResID());
		if (getIntent().getExtras() != null)
			getExtrasBundle(getIntent().getExtras());
		findViews();
		initializeViews();
	}
}
