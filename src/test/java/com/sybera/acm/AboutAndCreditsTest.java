/*
 * Robolectric tests for two child screens: the about screen opened from the main footer, and the
 * credits screen opened from settings. Each test starts from a new process with the data marked up
 * to date, so the launch downloads nothing. The about test checks that the WebView's client shows
 * a progress view until the page finishes, keeps links under the configured base URL inside the
 * view, and hands any other host to an ACTION_VIEW intent.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sybera.acm.ui.ACMAboutActivity;
import com.sybera.acm.ui.CreditsActivity;
import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.ui.SettingsActivity;
import com.sybera.acm.utils.AppUpdateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndCreditsTest {

    @Before
    public void setUp() throws Exception {
        // Clears the app's static caches first, so nothing loaded by an earlier test leaks in.
        AppTestSupport.newProcess();
        // Without this flag the launch would try to download data from ACM_HOST, as
        // DataDownloadTest shows, and that would add a toast and a progress dialog to these tests.
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());
    }

    @Test
    public void aboutFooterShowsAboutPageWithProgressUntilLoadedAndSendsOtherHostsOut() {
        MainActivity main = AppTestSupport.startFromLauncher();
        main.findViewById(R.id.footerACMAbout).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the next call in this
        // test sees only later starts.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ACMAboutActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the captured intent passes its extras on, the way the system
        // would.
        ACMAboutActivity about = Robolectric.buildActivity(ACMAboutActivity.class, started).setup().get();

        WebView web = about.findViewById(R.id.aboutAcmWebView);
        View progress = about.findViewById(R.id.progressContainer);
        assertEquals(BuildConfig.ACM_ABOUT_WEB_URL, shadowOf(web).getLastLoadedUrl());
        // Pins the build's about URL to the value these tests expect, so a build configured with
        // another URL fails here.
        assertEquals("http://127.0.0.1:8089/appmobil/mobile_web/", BuildConfig.ACM_ABOUT_WEB_URL);
        assertEquals(View.VISIBLE, progress.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric loads no page, so the test calls onPageFinished itself to end the load.
        client.onPageFinished(web, BuildConfig.ACM_ABOUT_WEB_URL);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A page under the same base URL returns false, so the WebView loads it itself and no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, BuildConfig.ACM_ABOUT_WEB_URL + "contacte.html"));
        assertNull(shadowOf(about).getNextStartedActivity());
        // Any other host returns true and is opened by an ACTION_VIEW intent with the same URL as
        // its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.vilafranca.example/"));
        Intent out = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.vilafranca.example/", out.getDataString());
    }

    @Test
    public void settingsCreditsOpensCreditsUnderItsTitle() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.section_title_settings), settings.getSupportActionBar().getTitle());
        settings.findViewById(R.id.creditsBtt).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, started).setup().get();

        assertEquals(credits.getString(R.string.section_title_credits), credits.getSupportActionBar().getTitle());
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // credits layout's root TextView.
        TextView text = (TextView) ((ViewGroup) credits.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(credits.getString(R.string.credits_text), text.getText().toString());
    }
}
