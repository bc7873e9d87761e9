/*
 * Main screen with a navigation drawer whose list rows, search header and footer entries choose
 * what the content frame shows or which activity starts. The frame holds either the single
 * ACMFragment instance or an AdminEntityFragment for a drawer row, swapped with replace and no
 * back stack, so onBackPressed builds the back path itself. Fragments store the title and subtitle
 * through the setters, and the drawer listener restores them when the drawer closes. The drawer
 * views sit in static fields so the static open and close methods can be called without an
 * instance.
 */
package com.sybera.acm.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sybera.acm.ACMApplication;
import com.sybera.acm.R;
import com.sybera.acm.adapter.MenuDrawerListAdapter;
import com.sybera.acm.obj.ACMSearch;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.ui.fragment.ACMFragment;
import com.sybera.acm.ui.fragment.AdminEntityFragment;

public class MainActivity extends AppCompatActivity {
	
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Static and reassigned in each findViews, so it points to the views of the most recently
	 * created MainActivity.
	 */
	private static DrawerLayout mDrawerLayout;
	private static RelativeLayout mDrawerMenu;
	private ListView menuList;
	private TextView searchHeader;
	/**
	 * One instance lasts for the activity's life, so its search text and state persist each time
	 * it is shown again.
	 */
	private ACMFragment acmFragment = new ACMFragment();
	private TextView footerFavorites;
	private TextView footerSettings;
	private View footerACMAbout;
	private String sectionTitle;
	private String sectionSubtitle = "";
		
	public class DrawerMenuItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The subtitle is cleared before the drawer finishes closing, so onDrawerClosed shows
			// none for the new entity until a fragment sets one.
			mDrawerLayout.closeDrawer(mDrawerMenu);
			setCurrentSubtitle(null);
			// The footer was added as non-selectable, so only list rows reach here, and the
			// position indexes menu_items_titles.
			showAdminEntity(position);
		}
	}

	/**
	 * Activity lifecycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		findViews();
		
		setNavigationDrawer();
		// Starts with the drawer_close string as the title, the same one onBackPressed restores.
		getSupportActionBar().setTitle(R.string.drawer_close);
		
		showACMFragment();
	}
	
	/**
	 * Show acm fragment
	 */
	private void showACMFragment() {
		// The tag lookup finds ACMFragment while it is added, so tapping search or favorites there
		// does not replace it with itself.
		if (!isAcmCurrentVisibleFragment()) {
			setCurrentSubtitle(null);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, acmFragment, ACMFragment.TAG).commit();	
		}
	}
	
	private void findViews() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerMenu = findViewById(R.id.left_drawer);
		
		menuList = findViewById(R.id.menuList);
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// The footer is not in the window yet, so its views are found on it; it is no list row.
		View footer = inflater.inflate(R.layout.menu_footer_view, null);
		menuList.addFooterView(footer, null, false);
		searchHeader = findViewById(R.id.searchHeader);		
		footerFavorites = footer.findViewById(R.id.footerFavorites);
		footerSettings = footer.findViewById(R.id.footerSettings);
		footerACMAbout = footer.findViewById(R.id.footerACMAbout);
	}	
	
	protected void setNavigationDrawer() {   
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	    
		menuList.setAdapter(new MenuDrawerListAdapter(getApplicationContext()));
		setNavigationDrawerListeners();
		setActionBarToggleDrawer();
	}
	
	private void setNavigationDrawerListeners() {
		searchHeader.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showACMFragment();
				closeMenuDrawer();
				// Must follow showACMFragment, because startSearch runs that committed transaction
				// before focusing the search view.
				startSearch();
			}
		});
		footerFavorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				showACMFragment();
				acmFragment.clearSearchText();
				closeMenuDrawer();
				showFavorites();
			}
		});
		footerSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSettings();
			}
		});
		footerACMAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayACMAbout();
			}
		});
		menuList.setOnItemClickListener(new DrawerMenuItemClickListener());
	}
	
	private void displayACMAbout() {
		// Launch another activity with about
		Intent i = new Intent(MainActivity.this, ACMAboutActivity.class);
		startActivity(i);
	}
	
	private void startSearch() {
		// The search view to focus is the one of the transaction just committed
		getSupportFragmentManager().executePendingTransactions();
		acmFragment.focusSearch();
	}
	
	private void startSettings() {
		startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
	}
	
	private void showFavorites() {
		ACMSearch favorites = ((ACMApplication)getApplication()).getFavorites();
		acmFragment.showFavorites(favorites);
	}
	
	private void showAdminEntity(int fragmentTabPosition) {
	 	// Position 0 picks the first menu_items_titles entry, and the same position goes to the
	 	// fragment as its type.
	 	String abaName = getApplicationContext().getResources().getStringArray(R.array.menu_items_titles)[fragmentTabPosition];
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, 
				AdminEntityFragment.newInstance(fragmentTabPosition, abaName), AdminEntityFragment.TAG_ENTITY_FRAGMENT).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home button taps to open or close the drawer; other items go to the
		// default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);        
	}
	
	private void setActionBarToggleDrawer() {	
		mDrawerToggle = new ActionBarDrawerToggle(
				this,			   
				mDrawerLayout,  
				R.string.drawer_open, 
				R.string.drawer_close	
				);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Two listeners are added: the toggle animates the indicator, and the one below swaps the
		// title while the drawer is open.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {							
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}						
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(R.string.drawer_open);
				getSupportActionBar().setSubtitle(null);
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				// Restores the title and subtitle last stored through the setters; a null or empty
				// subtitle is cleared.
				getSupportActionBar().setTitle(getCurrentTitle());
				if (!TextUtils.isEmpty(getCurrentSubtitle()))
					getSupportActionBar().setSubtitle(getCurrentSubtitle());
				else
					getSupportActionBar().setSubtitle(null);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	public void setCurrentSubtitle(String sectionSubtitle) {
		this.sectionSubtitle = sectionSubtitle;
	}
	
	private String getCurrentSubtitle() {
		return this.sectionSubtitle;
	}
    
	private String getCurrentTitle() {
		return this.sectionTitle;
	}
	
	public void setCurrentTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer's state once the views are restored.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
		
	public static void openMenuDrawer() {
		mDrawerLayout.openDrawer(mDrawerMenu);
	}
	
	public static void closeMenuDrawer() {
		mDrawerLayout.closeDrawer(mDrawerMenu);
	}
	
	private boolean isAcmCurrentVisibleFragment() {
		return getSupportFragmentManager().findFragmentByTag(ACMFragment.TAG) != null;
	}
	
	/**
	 * Builds a new AdminEntityFragment with the type and name of the subentity fragment on screen,
	 * or returns null when none is shown.
	 */
	private AdminEntityFragment getAdminEntityFragmentOfSubentity() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(AdminEntityFragment.TAG_SUBENTITY_FRAGMENT);
		if (fragment != null) {
			AdminEntityFragment entityFragment = (AdminEntityFragment)fragment;
			return AdminEntityFragment.newInstance(entityFragment.getAdminEntityType(), entityFragment.getAdminEntityName()); 
		} else return null;
	}
	
	@Override 
	public void onBackPressed() {
		// Back order: from ACMFragment the activity finishes, a subentity fragment returns to a
		// fragment of its entity, and anything else returns to ACMFragment with the default title.
		if (isAcmCurrentVisibleFragment())
			finish();
		else {
			AdminEntityFragment entityFragment = this.getAdminEntityFragmentOfSubentity();
			if (entityFragment != null)	{
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, entityFragment,
						AdminEntityFragment.TAG_ENTITY_FRAGMENT).commit();				
			} else {
				showACMFragment();
				getSupportActionBar().setTitle(R.string.drawer_close);	
				getSupportActionBar().setSubtitle(null);
			}
		}
	}
	
	/**
	 * Opens InstitFromEntityActivity straight at this entity's detail, passing its type as the
	 * entity name that the activity shows as its title.
	 */
	public void showInstitDetail(AdminEntity institDetailEntity) {
		Intent i = new Intent(getApplicationContext(), InstitFromEntityActivity.class);
		i.putExtra(InstitFromEntityActivity.EXTRA_NEED_TO_SHOW_DIRECTLY_DETAIL, true);
		i.putExtra(AdminEntityFragment.EXTRA_ADMIN_ENTITY_NAME, institDetailEntity.getType());
		Bundle b = new Bundle();
		b.putSerializable(InstitFromEntityActivity.EXTRA_ENTITY, institDetailEntity);
		i.putExtras(b);
		startActivity(i);
	}
}
