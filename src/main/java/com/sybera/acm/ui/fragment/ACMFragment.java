/*
 * Main search screen that shows matching entities and persons in a sectioned list and opens an
 * entity's detail when a row is tapped. Text searches run through the application object, and
 * their result is stored in searchResult, which the adapter and showFavorites also use. On the
 * first view creation ever, the screen asks whether the user wants to register. If they agree, it
 * opens a subscription form, sends the form when a network is up, and reports the outcome in a
 * confirmation dialog. Each search or clear also schedules a delayed hiding of the soft keyboard.
 */
package com.sybera.acm.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sybera.acm.ACMApplication;
import com.sybera.acm.Constants;
import com.sybera.acm.R;
import com.sybera.acm.adapter.ACMEntitiesAdapter;
import com.sybera.acm.obj.ACMSearch;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.obj.Persona;
import com.sybera.acm.obj.UserForm;
import com.sybera.acm.task.SendUserFormTask;
import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.ui.dialog.NetworkUnavailableDialog;
import com.sybera.acm.ui.dialog.SentFormConfirmDialog;
import com.sybera.acm.ui.dialog.SubscriptionFormDialog;
import com.sybera.acm.view.ACMSearchView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ACMFragment extends Fragment {

    public static final String TAG = ACMFragment.class.getName();

    private ImageView acmLogo;

    private ACMSearchView searchView;
    private ACMEntitiesAdapter adapter;

    /**
     * The handler is created with the fragment; mRunnable is assigned in findViews, which
     * onViewCreated calls before setListeners, so the search callbacks find it set.
     */
    Handler mHandler = new Handler();
    private Runnable mRunnable;

    /**
     * The adapter is built from this initially empty object; later searches and favorites replace
     * the reference, so the adapter shows a new result only after updateList is called with it.
     */
    private ACMSearch searchResult = new ACMSearch();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setCurrentTitle(getResources().getString(R.string.drawer_close));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acm_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setListeners();

        // isFirstLaunchTime clears the stored flag as it reads it, so the registration prompt
        // appears once even if the user cancels it.
        if (isFirstLaunchTime(getActivity().getApplicationContext())) {
            showUserRegistrationDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; the negative button just closes it,
     * while the positive button closes it and then opens the subscription form.
     */
    private void showUserRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.first_time_dialog_content));
        builder.setTitle(getString(R.string.first_time_dialog_title));
        builder.setCancelable(false);
        builder.setNegativeButton(
                getString(R.string.first_time_dialog_cancel_btt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(
                getString(R.string.first_time_dialog_ok_btt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showSubscriptionDialog();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showSubscriptionDialog() {
        SubscriptionFormDialog subscriptionFormDialog = SubscriptionFormDialog.newInstance();
        subscriptionFormDialog.setOnFormReadyToSendListener(new SubscriptionFormDialog.OnFormReadyToSendListener() {
            @Override
            public void sendUserForm(UserForm userForm) {
                // Connectivity is checked when the form is ready, not when it opens; offline,
                // nothing is sent and the network dialog is shown instead.
                if(isDeviceOnline()) {
                    sendForm(userForm);
                }else{
                    showNetworkUnavailableDialog();
                }
            }
        });
        subscriptionFormDialog.show(getActivity().getSupportFragmentManager(), SubscriptionFormDialog.TAG);
    }

    private void showNetworkUnavailableDialog() {
        NetworkUnavailableDialog dialog = NetworkUnavailableDialog.newInstance();
        dialog.show(getActivity().getSupportFragmentManager(), NetworkUnavailableDialog.TAG);
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline; a network that is still connecting counts as
        // online.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    private void sendForm(final UserForm userForm) {
        SendUserFormTask sendFormTask = new SendUserFormTask();
        // The task reports only a success flag, which becomes the success or failure variant of
        // the confirmation dialog.
        sendFormTask.setOnFormSentListener(new SendUserFormTask.OnFormSentListener() {
            @Override
            public void onFormSent(boolean formSentStatus) {
                showRegisterDone(formSentStatus);
            }
        });
        sendFormTask.execute(userForm);
    }

    private void showRegisterDone(boolean isSuccess) {
        // A screen closed meanwhile shows nothing; one in the background shows it on return
        if (activityIsRunning()) {
            SentFormConfirmDialog dialog = SentFormConfirmDialog.newInstance(isSuccess);
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, where a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(dialog, SentFormConfirmDialog.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * The stored flag defaults to true when absent; on that first read it is written as false with
     * a synchronous commit, so a second call returns false. Callers must treat this as a one-shot
     * query.
     */
    public static boolean isFirstLaunchTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREFERENCE_NAME, 0);
        boolean isFirst = pref.getBoolean(Constants.PREFERENCE_KEY_USER_FIRST_TIME, true);
        if (isFirst) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Constants.PREFERENCE_KEY_USER_FIRST_TIME, false);
            editor.commit();
        }
        return isFirst;
    }

    private void findViews(View view) {
        acmLogo = view.findViewById(R.id.acmLogo);
        searchView = view.findViewById(R.id.searchViewACM);

        // Hides the soft keyboard
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable runs after a delay, so the fragment may be detached by then; it
                // hides the keyboard from whichever view holds focus, if any.
                if(getActivity()!=null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        };

        StickyListHeadersListView entitiesListView = view.findViewById(R.id.entitiesListView);
        // The list starts empty because searchResult is a fresh ACMSearch at this point.
        adapter = new ACMEntitiesAdapter(getActivity().getApplicationContext(), searchResult);
        entitiesListView.setAdapter(adapter);
        entitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AdminEntity entity;
                // Rows hold either an AdminEntity or a Persona; any row that is not an AdminEntity
                // is cast to Persona and mapped to its parent entity. A null parent opens nothing.
                if(adapter.getItem(position) instanceof AdminEntity){
                    entity = (AdminEntity)adapter.getItem(position);
                }else{
                    entity = ((Persona)adapter.getItem(position)).getParent();
                }
                if(entity!=null) {
                    ((MainActivity) getActivity()).showInstitDetail(entity);
                }
            }
        });
    }

    private void setListeners() {
        acmLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.openMenuDrawer();
            }
        });

        searchView.setOnACMSearchListener(new ACMSearchView.OnACMSearchListener() {
            @Override
            public void doSearch(String searchText) {
                if (activityIsRunning()) {
                    Application appContext = getActivity().getApplication();
                    if (appContext != null) {
                        // The new result is only stored here; it reaches the list in
                        // onSearchFinished, and a missing activity or application leaves the
                        // previous result in place.
                        searchResult = ((ACMApplication) appContext).searchWholeAppByText(searchText);
                    }
                }
                // Removing before posting restarts the timer, so the keyboard hides one delay
                // after the last search or clear, not once per call.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, Constants.THREE_SECONDS_AND_A_HALF_TO_HIDE_KEYBOARD);
            }

            @Override
            public void clearSearch() {
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, Constants.THREE_SECONDS_AND_A_HALF_TO_HIDE_KEYBOARD);
                // Clearing shows an empty list right away rather than waiting for a search to
                // finish.
                searchResult = new ACMSearch();
                adapter.updateList(searchResult);
            }

            @Override
            public void onSearchFinished() {
                if (activityIsRunning()) {
                    adapter.updateList(searchResult);
                    // An empty list after a search shows a short "no results" toast.
                    if(adapter.isEmpty()){
                        Toast.makeText(getActivity().getApplicationContext(),getString(R.string.search_empty),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private boolean activityIsRunning() {
        return getActivity() != null;
    }

    /**
     * Uses views set in findViews, so it is valid only after onViewCreated; clearSearchText and
     * showFavorites have the same requirement.
     */
    public void focusSearch() {
        searchView.requestFocus();
    }

    public void showFavorites(ACMSearch searchResult) {
        // The favorites replace the current result, so a later clear or search discards them.
        this.searchResult = searchResult;
        adapter.updateList(searchResult);
    }

    public void clearSearchText() {
        searchView.clearSearchText();
    }
}
