package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.ui.SplashActivity;
import com.sybera.acm.utils.AppUpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartOpensMainScreenOnBundledData() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppUpdateUtils.setAppAsUpToDate(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView menu = main.findViewById(R.id.menuList);
        String[] titles = app.getResources().getStringArray(R.array.menu_items_titles);
        assertEquals(5, titles.length);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getAdapter().getItem(i));
        }

        ((EditText) main.findViewById(R.id.searchEText)).setText("riu sec");
        shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView results = main.findViewById(R.id.entitiesListView);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Ajuntament de Riu Sec",
                ((com.sybera.acm.obj.AdminEntity) results.getAdapter().getItem(0)).getNom_organisme());
    }
}
