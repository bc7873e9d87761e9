/*
 * Shows the about screen: on creation it only inflates activity_acm_about, and it keeps no state.
 */
package com.sybera.acm.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sybera.acm.R;

public final class ACMAboutActivity extends AppCompatActivity {
	/**
	 * Constructors
	 */
	public ACMAboutActivity() { }
	
	/**
	 * Activity lifecycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_acm_about);
		
	}
}
