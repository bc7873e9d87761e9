/*
 * Backs a settings screen with three buttons: one opens a registration form, one downloads fresh
 * data, and one opens the credits screen. The form path and the download path both end in a check
 * through isDeviceOnline, and show a network-unavailable dialog when the device is offline. A
 * confirmed download runs DownloadJSONFileTask on Constants.JSON_DOWNLOAD_URL; on success it
 * queues a completion dialog and calls carregaOrganismes(true) on the application object. A filled
 * form goes to SendUserFormTask, whose error flag is shown in a confirmation dialog posted through
 * a Handler. The button fields are set in onViewCreated, before any listener can fire.
 */
package com.sybera.acm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.sybera.acm.ACMApplication;
import com.sybera.acm.Constants;
import com.sybera.acm.R;
import com.sybera.acm.obj.UserForm;
import com.sybera.acm.task.DownloadJSONFileTask;
import com.sybera.acm.task.SendUserFormTask;
import com.sybera.acm.ui.CreditsActivity;
import com.sybera.acm.ui.dialog.DownloadDataDialog;
import com.sybera.acm.ui.dialog.FileDownloadedDialog;
import com.sybera.acm.ui.dialog.NetworkUnavailableDialog;
import com.sybera.acm.ui.dialog.SentFormConfirmDialog;
import com.sybera.acm.ui.dialog.SubscriptionFormDialog;

public class SettingsFragment extends Fragment {

    /**
     * Filled by findViews from the inflated layout; these stay null until onViewCreated runs.
     */
    private Button sendRegDataBtt;
    private Button updateDataBtt;
    private Button creditsBtt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes are not applied; the fragment
        // manager adds the returned view to the container itself.
        return inflater.inflate(R.layout.settings_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must come first, because setListeners dereferences all three button fields.
        findViews(view);
        setListeners();
    }

    private void setListeners() {
        sendRegDataBtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterDialog();
            }
        });
        updateDataBtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndUpdateData();
            }
        });
        creditsBtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCredits();
            }
        });
    }

    private void startCredits() {
        Intent creditsIntent = new Intent(getActivity().getApplicationContext(), CreditsActivity.class);
        startActivity(creditsIntent);
    }

    private void downloadAndUpdateData() {
        showDownloadConfirmationDialog();
    }

    private void showDownloadConfirmationDialog() {
        // startDownload runs only after the user confirms in the dialog, so connectivity is
        // checked at that moment rather than when the button was tapped.
        DownloadDataDialog.newInstance(new DownloadDataDialog.OnStartDownloadListener() {
            @Override
            public void startDownload() {
                if (isDeviceOnline()) {
                    startDownloadJSONTask();
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        }).show(getActivity().getSupportFragmentManager(), DownloadDataDialog.TAG);
    }

    private void showNetworkUnavailableDialog() {
        NetworkUnavailableDialog.newInstance().show(getActivity().getSupportFragmentManager(), NetworkUnavailableDialog.TAG);
    }

    private void startDownloadJSONTask() {
        // Taken while the fragment is attached, because the completion callback may run after
        // getActivity() has started returning null.
        final ACMApplication application = (ACMApplication) getActivity().getApplicationContext();
        DownloadJSONFileTask downloadJSONFileTask = new DownloadJSONFileTask(getActivity());
        downloadJSONFileTask.setOnFileDownloadedListener(new DownloadJSONFileTask.OnFileDownloadedListener() {
            @Override
            public void onFileDownloaded() {
                // The data reloads even when this screen has closed meanwhile
                if (getActivity() != null) {
                    showFileDownloadedDialog();
                }
                // Runs after the dialog has been queued, whether or not the fragment is still
                // attached.
                application.carregaOrganismes(true);
            }

            // A failed download shows no dialog and triggers no reload.
            @Override
            public void onFileDownloadError() {
            }
        });
        // The task gets the hosting activity as its context, and the listener is set before
        // execute so the completion callback has somewhere to go.
        downloadJSONFileTask.execute(Constants.JSON_DOWNLOAD_URL);
    }

    private void showFileDownloadedDialog() {
        // Allowing state loss, a screen left in the background shows it when the user comes back
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(FileDownloadedDialog.newInstance(), FileDownloadedDialog.TAG).commitAllowingStateLoss();
    }

    /**
     * The dialog hands back a filled UserForm, which is sent only if the device reports a network
     * at that point.
     */
    private void showRegisterDialog() {
        SubscriptionFormDialog subscriptionFormDialog = SubscriptionFormDialog.newInstance();
        subscriptionFormDialog.setOnFormReadyToSendListener(new SubscriptionFormDialog.OnFormReadyToSendListener() {
            @Override
            public void sendUserForm(UserForm userForm) {
                if (isDeviceOnline()) {
                    sendForm(userForm);
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        });
        subscriptionFormDialog.show(getActivity().getSupportFragmentManager(), SubscriptionFormDialog.TAG);
    }

    /**
     * Returns false when there is no active network, and treats a network that is still connecting
     * as online.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private void sendForm(UserForm userForm) {
        SendUserFormTask sendUserFormTask = new SendUserFormTask();
        sendUserFormTask.setOnFormSentListener(new SendUserFormTask.OnFormSentListener() {
            @Override
            public void onFormSent(boolean error) {
                // The task's error flag goes straight to the confirmation dialog, which shows
                // success or failure based on it.
                showRegisterDone(error);
            }
        });
        sendUserFormTask.execute(userForm);
    }

    private void showRegisterDone(final boolean error) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The dialog is shown on a later turn of that loop, not inside the task
        // callback. A screen closed meanwhile shows nothing; one in the background shows it on return.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(SentFormConfirmDialog.newInstance(error), SentFormConfirmDialog.TAG).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Each id must exist in settings_fragment_layout; otherwise the lookup returns null and
     * setListeners fails.
     */
    private void findViews(View theLayout) {
        sendRegDataBtt = theLayout.findViewById(R.id.sendRegDataBtt);
        updateDataBtt = theLayout.findViewById(R.id.updateDataBtt);
        creditsBtt = theLayout.findViewById(R.id.creditsBtt);
    }
}
