/*
 * Shows the institutions belonging to one administrative entity in a searchable list and opens the
 * detail screen for a tapped row. The entity search string comes in through the fragment
 * arguments, and onCreate loads the full list from the application before the view exists. Search
 * callbacks from the search view swap the adapter contents between that full list and a filtered
 * result. Each search event also restarts a delayed task that hides the soft keyboard.
 */
package com.sybera.acm.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sybera.acm.ACMApplication;
import com.sybera.acm.Constants;
import com.sybera.acm.R;
import com.sybera.acm.adapter.InstitFromEntityAdapter;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.obj.Persona;
import com.sybera.acm.obj.Searchable;
import com.sybera.acm.ui.InstitFromEntityActivity;
import com.sybera.acm.view.ACMSearchView;

import java.util.List;

public class InstitFromEntityFragment extends Fragment {

    public static final String TAG = InstitFromEntityFragment.class.getName();

    private ACMSearchView searchView;
    private ListView institFromEntityLV;
    private InstitFromEntityAdapter listAdapter;
    private List<Searchable> entitiesList;
    private List<Searchable> entitiesSearchList;
    private String entitySearch;
    private Runnable mRunnable;
    Handler mHandler = new Handler();

    /**
     * The search string is stored in the arguments Bundle so onCreate can read it back even when
     * the system recreates the fragment.
     */
    public static InstitFromEntityFragment newInstance(String entitySearch) {
        InstitFromEntityFragment fragment = new InstitFromEntityFragment();
        Bundle args = new Bundle();
        args.putString(AdminEntityFragment.EXTRA_ADMIN_ENTITY_SEARCH, entitySearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entitySearch = getArguments().getString(AdminEntityFragment.EXTRA_ADMIN_ENTITY_SEARCH);
        // This runs before onViewCreated, so entitiesList is already loaded when setListView
        // builds the adapter from it.
        entitiesList = ((ACMApplication) getActivity().getApplication()).searchByOrganisme(entitySearch);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instit_from_entity_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must come first: it assigns the views and mRunnable that setListeners and
        // setListView rely on.
        findViews(view);
        setListeners();
        setListView();
    }

    private void setListView() {
        listAdapter = new InstitFromEntityAdapter(getActivity().getApplicationContext(), entitiesList);
        institFromEntityLV.setAdapter(listAdapter);
        institFromEntityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                AdminEntity adminEntity;

                // Any row that is not an AdminEntity is cast to Persona, and the Persona's parent
                // entity is opened instead. A Persona with no parent opens nothing.
                if (listAdapter.getItem(position) instanceof AdminEntity) {
                    adminEntity = (AdminEntity) listAdapter.getItem(position);
                } else {
                    Persona persona = (Persona) listAdapter.getItem(position);

                    adminEntity = persona.getParent();
                }

                if (adminEntity != null) {
                    ((InstitFromEntityActivity) getActivity()).showInstitDetailFragment(adminEntity);
                }
            }
        });
    }

    private void setListeners() {

        searchView.setOnACMSearchListener(new ACMSearchView.OnACMSearchListener() {
            @Override
            public void doSearch(String s) {
                if (activityIsRunning()) {
                    // The filtered result is only stored here. It reaches the adapter in
                    // onSearchFinished, which shows whatever the latest doSearch stored.
                    entitiesSearchList = ((ACMApplication) getActivity().getApplication()).searchByOrganismeAndText(entitySearch, s);
                }
                // Removing the pending task before posting it again restarts the countdown. The
                // keyboard is hidden only after a full delay passes with no new search event.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, Constants.THREE_SECONDS_AND_A_HALF_TO_HIDE_KEYBOARD);
            }

            @Override
            public void clearSearch() {
                if (activityIsRunning()) {
                    ((ACMApplication) getActivity().getApplication()).searchByOrganisme(entitySearch);
                }
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, Constants.THREE_SECONDS_AND_A_HALF_TO_HIDE_KEYBOARD);
                // The adapter goes back to entitiesList as it was loaded in onCreate.
                listAdapter.updateList(entitiesList);
            }

            @Override
            public void onSearchFinished() {
                if (activityIsRunning()) {
                    listAdapter.updateList(entitiesSearchList);

                    // After a filtered update, an empty adapter means nothing matched, so the user
                    // gets a short message.
                    if (listAdapter.isEmpty())
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean activityIsRunning() {
        // Search callbacks can arrive after the fragment is detached. getActivity() then returns
        // null, and the application object cannot be reached through it.
        return getActivity() != null;
    }

    private void findViews(View view) {
        searchView = view.findViewById(R.id.searchViewInstitut);
        institFromEntityLV = view.findViewById(R.id.institFromEntityLV);

        // Hides the soft keyboard from the currently focused view
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The task runs later on mHandler, so the fragment may be detached by then. It
                // only hides the keyboard if an activity and a focused view still exist.
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        };
    }
}
