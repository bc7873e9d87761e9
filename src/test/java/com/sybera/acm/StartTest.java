/*
 * Checks a launcher start on a fresh process with the app marked as up to date. The main screen's
 * menu must list the five menu_items_titles in order. Typing a search must narrow the entity list
 * to the one matching entity.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.utils.AppUpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartOpensMainScreenOnBundledData() throws Exception {
        AppTestSupport.newProcess();
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());

        MainActivity main = AppTestSupport.startFromLauncher();

        ListView menu = main.findViewById(R.id.menuList);
        String[] titles = main.getResources().getStringArray(R.array.menu_items_titles);
        assertEquals(5, titles.length);
        // The menu adapter must return each title at the same position it has in the array.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getAdapter().getItem(i));
        }
        ((EditText) main.findViewById(R.id.searchEText)).setText("riu sec");
        AppTestSupport.idle();
        StickyListHeadersListView results = main.findViewById(R.id.entitiesListView);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Ajuntament de Riu Sec", ((AdminEntity) results.getAdapter().getItem(0)).getNom_organisme());
    }
}
