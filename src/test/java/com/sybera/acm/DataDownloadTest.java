/*
 * Robolectric tests of how the app gets its data. They cover a first-install download from
 * AcmServerStub on ACM_HOST's port, update pushes, the settings update button, an offline device,
 * a stalled server, a corrupt stored file and rotation during an update. The data falls back to
 * the bundled file when a download or a parse fails. Every test starts from a new process. Without
 * setAppAsUpToDate a start downloads, and the number of progress dialogs shown counts the
 * downloads. dataHas checks the loaded data through the app's own whole-app search.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybera.acm.obj.PushNotification;
import com.sybera.acm.stubs.AcmServerStub;
import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.ui.SettingsActivity;
import com.sybera.acm.ui.SplashActivity;
import com.sybera.acm.ui.dialog.FileDownloadedDialog;
import com.sybera.acm.ui.dialog.NetworkUnavailableDialog;
import com.sybera.acm.utils.AppUpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

    /**
     * Null when no server runs; tests that stop it early also set it to null, so tearDown doesn't
     * stop it twice.
     */
    private AcmServerStub server;

    @Before
    public void setUp() throws Exception {
        // Unlike the browse tests, this leaves the app flagged as needing data, so a plain start
        // tries to download.
        AppTestSupport.newProcess();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static boolean dataHas(String name) {
        return !((ACMApplication) AppTestSupport.app()).searchWholeAppByText(name).getSearchResult().isEmpty();
    }

    private static long progressDialogsShown() {
        // Counts every ProgressDialog shown so far in this test; the shadow's list isn't cleared
        // by newProcess, so the count spans restarts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    /** The intent that the tap on an update push's notification starts. */
    private static Intent updatePush() {
        Bundle push = new Bundle();
        // The push type travels as the ordinal of APP_UPDATE_REQUEST written as a string, inside a
        // bundle wrapped under EXTRA_WRAPPED_PUSH, the form the notification tap delivers.
        push.putString("type", String.valueOf(PushNotification.PushType.APP_UPDATE_REQUEST.ordinal()));
        return new Intent(AppTestSupport.app(), SplashActivity.class).putExtra(PushNotification.EXTRA_WRAPPED_PUSH, push);
    }

    private static void startFromUpdatePush() {
        AppTestSupport.startSplash(updatePush());
    }

    /** Settings' update data button, confirmed in its dialog. */
    private static void updateFromSettings(SettingsActivity settings) {
        settings.findViewById(R.id.updateDataBtt).performClick();
        AppTestSupport.idle();
        // The update button only opens a confirmation, and the positive button starts the
        // download; clickLatestDialog then idles until it ends.
        AppTestSupport.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void freshInstallDownloadsServedDataAndNextStartLoadsIt() throws Exception {
        // The extra organisation exists only in the served file, so finding it proves the download
        // was loaded, not the bundled data.
        server = AppTestSupport.serve(AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova"), null);

        AppTestSupport.startFromLauncher();

        assertEquals(1, progressDialogsShown());
        assertFalse(AppUpdateUtils.appDataNeedsToUpdate(AppTestSupport.app()));
        assertTrue(dataHas("Nova Prova"));

        server.stop();
        server = null;
        AppTestSupport.newProcess();
        AppTestSupport.startFromLauncher();
        // The count is still 1, so the second start downloaded nothing, and the extra organisation
        // was read from the stored file.
        assertEquals(1, progressDialogsShown());
        assertTrue(dataHas("Nova Prova"));
    }

    @Test
    public void failedDownloadShowsErrorLoadsBundledDataAndStaysFlagged() throws Exception {
        // No server listens, so the download fails: an error toast, the bundled data, and the flag
        // left set so a later start tries again.
        AppTestSupport.startFromLauncher();

        assertEquals(AppTestSupport.app().getString(R.string.download_json_file_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dataHas("Riu Sec"));
        assertTrue(AppUpdateUtils.appDataNeedsToUpdate(AppTestSupport.app()));
    }

    @Test
    public void updatePushDownloadsServedData() throws Exception {
        server = AppTestSupport.serve(AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova"), null);
        // Marked up to date so that only the push causes a download.
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());

        startFromUpdatePush();

        // The downloaded data is written to external storage under FILE_NAME.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Constants.FILE_NAME).exists());
        assertTrue(dataHas("Nova Prova"));
    }

    @Test
    public void settingsUpdateAfterSplashDownloadShowsItsDialogAndReloads() throws Exception {
        Path served = AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova");
        server = AppTestSupport.serve(served, null);
        AppTestSupport.startFromLauncher();
        // Replaces the served file after the first download, so a hit on the new name proves the
        // settings update loaded it.
        Files.copy(AppTestSupport.dataWithExtraOrganisation("Ajuntament d'Altra Prova"), served,
                StandardCopyOption.REPLACE_EXISTING);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        updateFromSettings(settings);

        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag(FileDownloadedDialog.TAG));
        assertTrue(dataHas("Altra Prova"));
        // The update keeps the settings screen open and shows the downloaded dialog over it.
        assertFalse(settings.isFinishing());

        // Offline: no download
        long downloads = progressDialogsShown();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the update must show NetworkUnavailableDialog and start no
        // download, so the dialog count stays the same.
        shadowOf(cm).setActiveNetworkInfo(null);
        updateFromSettings(settings);

        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag(NetworkUnavailableDialog.TAG));
        assertEquals(downloads, progressDialogsShown());
    }

    @Test
    public void settingsUpdateRebuildsTheDepartmentsSubList() throws Exception {
        Path served = AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova");
        JsonObject data = JsonParser.parseString(Files.readString(served)).getAsJsonObject();
        JsonObject department = new JsonObject();
        department.addProperty("nomconselleria", "Departament de Cultura");
        data.getAsJsonArray("conselleriesgeneralitat").add(department);
        // Adds a department to the served data. Main starts on the bundled data, and the update
        // must rebuild the Generalitat sub-list from two entries to three.
        Files.writeString(served, data.toString());
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());
        MainActivity main = AppTestSupport.startFromLauncher();
        server = AppTestSupport.serve(served, null);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        updateFromSettings(settings);
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, Constants.ADMIN_ENTITY_TYPE_GC, 0);
        AppTestSupport.idle();
        ((ListView) main.findViewById(R.id.entitiesLV)).performItemClick(null, Constants.ADMIN_SUBENTITY_TYPE_GC_GENERALITAT_CATALUNYA, 0);
        AppTestSupport.idle();

        assertEquals(3, ((ListView) main.findViewById(R.id.entitiesLV)).getAdapter().getCount());
    }

    @Test
    public void failedUpdatePushKeepsTheStoredData() throws Exception {
        server = AppTestSupport.serve(AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova"), null);
        AppTestSupport.startFromLauncher();
        // Stopping the server after the first download makes the later push fail against a closed
        // port.
        server.stop();
        server = null;

        startFromUpdatePush();

        // The failed push leaves the file from the first download in place.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Constants.FILE_NAME).exists());
    }

    @Test
    public void updatePushTappedDuringTheFirstDownloadLetsBothSplashesMoveOn() throws Exception {
        server = AppTestSupport.serve(AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova"), null);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash comes from an update push while the first-install download of the
        // first splash is still queued; after the work and one second, both must have finished.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, updatePush()).setup().get();

        AppTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void corruptStoredDataFallsBackToTheBundledData() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // A truncated JSON document, marked up to date so the start reads it instead of
        // downloading; parsing fails and the bundled data is loaded.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), Constants.FILE_NAME).toPath(), "{\"organismes\":[{\"type\":");
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());

        AppTestSupport.startFromLauncher();

        assertTrue(dataHas("Riu Sec"));
    }

    @Test
    public void stalledServerEndsTheDownloadWithItsError() throws Exception {
        // Listens on ACM_HOST's port on the loopback address with a backlog of 50, so requests
        // connect and then get no answer.
        ServerSocket stalled = new ServerSocket(URI.create(BuildConfig.ACM_HOST).getPort(), 50, InetAddress.getLoopbackAddress());
        // Accepts each request and answers nothing for 15 s
        Thread holder = new Thread(() -> {
            // Closing the socket from the test makes accept throw, and the empty catch then ends
            // the thread quietly.
            try (ServerSocket socket = stalled) {
                while (true) {
                    try (Socket request = socket.accept()) {
                        Thread.sleep(15000);
                    }
                }
            } catch (Exception e) {
            }
        });
        holder.start();
        long start = System.nanoTime();

        try {
            AppTestSupport.startFromLauncher();
        } finally {
            // Closes the socket, interrupts the sleep and joins, so the port is free before the
            // next test binds it.
            stalled.close();
            holder.interrupt();
            holder.join();
        }

        Duration taken = Duration.ofNanos(System.nanoTime() - start);
        assertEquals(AppTestSupport.app().getString(R.string.download_json_file_error), ShadowToast.getTextOfLatestToast());
        // The download must give up in under 12 s, less than the 15 s the server holds each
        // request, so the error comes from the app's own timeout; the message shows the time
        // taken.
        assertTrue(taken.toString(), taken.getSeconds() < 12);
    }

    @Test
    public void settingsUpdateOutlivesRotationAndTheBackground() throws Exception {
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());
        AppTestSupport.startFromLauncher();
        server = AppTestSupport.serve(AppTestSupport.dataWithExtraOrganisation("Ajuntament de Nova Prova"), null);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();

        settings.get().findViewById(R.id.updateDataBtt).performClick();
        // Runs only the main looper, so the confirmation dialog is shown before the rotation.
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("+land");
        settings.configurationChange();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("+port");
        settings.configurationChange();
        // Sends the screen to the background, runs the queued download while it is stopped, then
        // brings it back; the result dialog and the new data must survive both rotation and stop.
        settings.pause().stop();
        AppTestSupport.idle();
        settings.restart().resume();
        AppTestSupport.idle();

        assertNotNull(settings.get().getSupportFragmentManager().findFragmentByTag(FileDownloadedDialog.TAG));
        assertTrue(dataHas("Nova Prova"));
    }
}
