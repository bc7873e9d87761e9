/*
 * Shows the institutions of one administrative entity, swapping the content frame between a list
 * fragment and a detail fragment without a back stack. getExtrasBundle reads the entity name, the
 * subentity name, the search text, and an optional direct-detail flag with its serialized entity.
 * initializeViews then shows either the list or that detail at once. onCreate sets the action bar
 * title and subtitle from those fields after super.onCreate, so they must be filled by then.
 * onBackPressed returns from a detail reached through the list back to the list, and finishes
 * otherwise.
 */
package com.sybera.acm.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.sybera.acm.R;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.ui.fragment.AdminEntityFragment;
import com.sybera.acm.ui.fragment.InstitFromEntityFragment;
import com.sybera.acm.ui.fragment.InstitutionDetailFragment;

public class InstitFromEntityActivity extends GenericChildActivity {

	public static final String EXTRA_ENTITY =  "com.sybera.acm.EXTRA_ENTITY";
	public static final String EXTRA_NEED_TO_SHOW_DIRECTLY_DETAIL = "com.sybera.acm.EXTRA_NEED_TO_SHOW_DIRECTLY_DETAIL";
	private String adminSubentityName;
	private String adminEntityName;
	private String entitySearch;
	private InstitFromEntityFragment institFromEntityFragment;
	private boolean neededToShowDirectlyDetail = false;
	private AdminEntity detailEntity;

	@Override
	protected int getLayoutResourceID() {
		return R.layout.instit_from_entity_layout;
	}
	
	@Override
	protected int getActionBarTitleResID() {
		// No title resource is given; the title comes from the entity name in onCreate instead.
		return 0;
	}
	
	@Override
	protected void findViews() { }
	
	@Override
	protected void initializeViews() {
		institFromEntityFragment = InstitFromEntityFragment.newInstance(entitySearch);
		if (!neededToShowDirectlyDetail)
			showInstitListFragment();
		else
			showInstitDetailFragment(detailEntity);
	}
	
	private void showInstitListFragment() { 
		if (institFromEntityFragment != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.contentFrameLayout, institFromEntityFragment, InstitFromEntityFragment.TAG).commit();
	}
	
	public void showInstitDetailFragment(AdminEntity detailEntity) {
		InstitutionDetailFragment institDetailFragment = InstitutionDetailFragment.newInstance(detailEntity);
		getSupportFragmentManager().beginTransaction().replace(R.id.contentFrameLayout, institDetailFragment, InstitutionDetailFragment.TAG).commit();
	}

	@Override
	protected void getExtrasBundle(Bundle bundle) {
		adminEntityName = bundle.getString(AdminEntityFragment.EXTRA_ADMIN_ENTITY_NAME); 
		adminSubentityName = bundle.getString(AdminEntityFragment.EXTRA_ADMIN_SUBENTITY_NAME);
		entitySearch = bundle.getString(AdminEntityFragment.EXTRA_ADMIN_ENTITY_SEARCH);
		// The flag and the entity are read together, and only when the flag key is present, which
		// matches how MainActivity.showInstitDetail sets them.
		if (bundle.containsKey(InstitFromEntityActivity.EXTRA_NEED_TO_SHOW_DIRECTLY_DETAIL)) {
			neededToShowDirectlyDetail = bundle.getBoolean(InstitFromEntityActivity.EXTRA_NEED_TO_SHOW_DIRECTLY_DETAIL);
			detailEntity = (AdminEntity)bundle.getSerializable(InstitFromEntityActivity.EXTRA_ENTITY);
		}		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setTitle(adminEntityName);
		if (!TextUtils.isEmpty(adminSubentityName))
			getSupportActionBar().setSubtitle(adminSubentityName);
        else
        	getSupportActionBar().setSubtitle(null);
    }
	
	@Override 
	public void onBackPressed() {
		// When opened by MainActivity.showInstitDetail the flag is true, so back finishes. When a
		// detail was opened from the list, back returns to the list.
		if (isShownDetailEntityFragment() && !neededToShowDirectlyDetail)
			showInstitListFragment();
		else
			finish();
	}
	
	private boolean isShownDetailEntityFragment() {
		return getSupportFragmentManager().findFragmentByTag(InstitutionDetailFragment.TAG) != null;
	}
}
