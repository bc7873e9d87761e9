/*
 * Tests the newsletter registration form against the local AcmServerStub, which stores each
 * accepted form as one UTF-8 form-encoded line in the subscriptions file. The form opens from
 * SettingsActivity's send button or from the main screen's first-launch prompt. It is filled
 * through a gender spinner and six text fields, then sent, and AppTestSupport.idle lets the send
 * task finish. Tests check the stored lines and the confirm dialog's title. Where nothing may be
 * sent, they check the toast, the network dialog and the empty file instead. These checks also run
 * across a rotation and when the screen is stopped or destroyed mid-send.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sybera.acm.stubs.AcmServerStub;
import com.sybera.acm.ui.SettingsActivity;
import com.sybera.acm.ui.dialog.NetworkUnavailableDialog;
import com.sybera.acm.ui.dialog.SentFormConfirmDialog;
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

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Temp file the stub appends each accepted form to, one line per form. received() reads it
     * back.
     */
    private Path subscriptions;
    private AcmServerStub server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());
        subscriptions = Files.createTempFile("subscriptions", ".txt");
        // The stub's data file is empty, as these tests only check what reaches the newsletter
        // endpoint.
        server = AppTestSupport.serve(Files.createTempFile("data", ".json"), subscriptions);
    }

    @After
    public void tearDown() {
        // Stops whichever stub the field holds last, including one started again inside a test.
        server.stop();
    }

    private static Dialog openSettingsForm(SettingsActivity settings) {
        // Tapping the send-registration button and idling leaves the form as the latest dialog.
        settings.findViewById(R.id.sendRegDataBtt).performClick();
        AppTestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the form and taps send; the form's task waits for idle(). */
    private static void fill(Dialog form, String... fields) {
        ((Spinner) form.findViewById(R.id.register_gender_spinner)).setSelection(1);
        // fields must hold at least six values, in the order name, surname, email, job, entity,
        // town; fewer throw ArrayIndexOutOfBoundsException. Spinner position 1 is what the server
        // later receives as "Sra.".
        int[] ids = {R.id.register_name_etext, R.id.register_surname_etext, R.id.register_email_etext,
                R.id.register_job_etext, R.id.register_entity_etext, R.id.register_town_etext};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        AppTestSupport.idle();
        ((AlertDialog) form).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void fillAndSend(Dialog form, String... fields) {
        fill(form, fields);
        // Idling after the tap lets the send task run through to its result.
        AppTestSupport.idle();
    }

    private static final String[] FORM = {"Anna", "Roig Pla", "anna@vilafranca.example", "Secretària", "Ajuntament", "Riu Sec"};

    private List<String> received() throws Exception {
        return Files.readAllLines(subscriptions);
    }

    private static Map<String, String> fields(String line) {
        Map<String, String> map = new HashMap<>();
        // Splits a stored line back into fields: pairs on &, name and value on the first =, and
        // values decoded as UTF-8, as the stub encoded them. The stub writes every pair with an =,
        // so kv[1] always exists.
        for (String pair : line.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The title of the confirm dialog shown by activity, or null when none. */
    private static String confirmTitle(FragmentActivity activity) {
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SentFormConfirmDialog.TAG);
        // Returns null when no confirm dialog fragment is attached under its tag; otherwise
        // returns the title of its AlertDialog.
        return confirm == null ? null : shadowOf((AlertDialog) confirm.getDialog()).getTitle().toString();
    }

    @Test
    public void settingsFormSendsAllFieldsAndShowsOk() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fillAndSend(openSettingsForm(settings), FORM);

        // Exactly one line must be stored, with gender position 1 arriving as "Sra." and each text
        // field under its Constants parameter name.
        assertEquals(1, received().size());
        Map<String, String> sent = fields(received().get(0));
        assertEquals("Sra.", sent.get(Constants.SEND_NEWSLETTER_PARAM_GENDER));
        assertEquals("Anna", sent.get(Constants.SEND_NEWSLETTER_PARAM_NAME));
        assertEquals("Roig Pla", sent.get(Constants.SEND_NEWSLETTER_PARAM_SURNAME));
        assertEquals("anna@vilafranca.example", sent.get(Constants.SEND_NEWSLETTER_PARAM_EMAIL));
        assertEquals("Secretària", sent.get(Constants.SEND_NEWSLETTER_PARAM_JOB));
        assertEquals("Ajuntament", sent.get(Constants.SEND_NEWSLETTER_PARAM_ENTITY));
        assertEquals("Riu Sec", sent.get(Constants.SEND_NEWSLETTER_PARAM_TOWN));
        assertEquals(settings.getString(R.string.registro_ok_title), confirmTitle(settings));
    }

    @Test
    public void formWithoutNameOrWithBadMailStaysOpenAndSendsNothing() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog form = openSettingsForm(settings);
        // Empty name, surname and email give the register_error toast, and the form stays open so
        // it can be refilled.
        fillAndSend(form, "", "", "", "Secretària", "Ajuntament", "Riu Sec");
        assertEquals(settings.getString(R.string.register_error), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // This time the name is present and "anna@" gets the mail error. The first attempt also
        // had an empty mail yet got register_error, so the name check comes first.
        fillAndSend(form, "Anna", "Roig Pla", "anna@", "", "", "");
        assertEquals(settings.getString(R.string.register_mail_error), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // Neither rejected attempt may reach the server.
        assertTrue(received().isEmpty());
    }

    @Test
    public void serverDownShowsKoAndOfflineShowsNetworkDialog() throws Exception {
        // With the stub stopped, the send fails and the confirm dialog must show the ko title.
        server.stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fillAndSend(openSettingsForm(settings), FORM);
        assertEquals(settings.getString(R.string.registro_ko_title), confirmTitle(settings));

        // A new stub on the same subscriptions file, then a new activity whose connectivity
        // reports no active network.
        server = AppTestSupport.serve(Files.createTempFile("data", ".json"), subscriptions);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fillAndSend(openSettingsForm(settings), FORM);
        // Offline, the form must show NetworkUnavailableDialog and store nothing, even though the
        // stub is up.
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag(NetworkUnavailableDialog.TAG));
        assertTrue(received().isEmpty());
    }

    @Test
    public void firstLaunchPromptsOnceAndLaterSettingsRegistrationReportsToSettings() throws Exception {
        // The first launch shows the first-time prompt, and its positive button opens the same
        // registration form.
        FragmentActivity main = AppTestSupport.startFromLauncher();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.first_time_dialog_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        fillAndSend(ShadowDialog.getLatestDialog(), FORM);
        assertEquals(1, received().size());
        assertEquals(main.getString(R.string.registro_ok_title), confirmTitle(main));

        // A second launcher start must add no dialog, so the prompt appears only on the first
        // launch.
        int shown = ShadowDialog.getShownDialogs().size();
        AppTestSupport.startFromLauncher();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A later registration from settings stores a second line and reports its result on the
        // settings screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fillAndSend(openSettingsForm(settings), FORM);
        assertEquals(2, received().size());
        assertEquals(settings.getString(R.string.registro_ok_title), confirmTitle(settings));
    }

    @Test
    public void settingsFormOutlivesRotationAndReportsOnReturn() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        openSettingsForm(settings.get());
        // Landscape qualifiers plus configurationChange recreate the activity while the form is
        // open. The form found afterwards is the one filled and sent.
        RuntimeEnvironment.setQualifiers("+land");
        settings.configurationChange();

        fill(ShadowDialog.getLatestDialog(), FORM);
        // The send completes while the activity is stopped, and the confirm dialog must be there
        // once it is restarted and resumed.
        settings.pause().stop();
        AppTestSupport.idle();
        settings.restart().resume();
        AppTestSupport.idle();

        assertEquals(1, received().size());
        assertEquals(settings.get().getString(R.string.registro_ok_title), confirmTitle(settings.get()));

        // Closed while sending
        fill(openSettingsForm(settings.get()), FORM);
        // Destroying the activity right after the tap must not stop the send; a second line still
        // arrives.
        settings.pause().stop().destroy();
        AppTestSupport.idle();
        assertEquals(2, received().size());
    }

    @Test
    public void mainScreenClosedWhileItsFormIsSentStillSendsIt() throws Exception {
        AppTestSupport.startFromLauncher();
        AppTestSupport.clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        fill(ShadowDialog.getLatestDialog(), FORM);

        // The main screen's first-launch form behaves the same: destroyed mid-send, its line is
        // still stored.
        AppTestSupport.launchedMain.pause().stop().destroy();
        AppTestSupport.idle();

        assertEquals(1, received().size());
    }
}
