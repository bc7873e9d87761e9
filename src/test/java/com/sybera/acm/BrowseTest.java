/*
 * Robolectric tests of browsing the loaded data. They cover the main search and its fast-scroll
 * sections, organisation cards and the intents their fields start, favourites kept across
 * simulated process restarts, the drawer's type lists and sub-lists, and back navigation. setUp
 * starts every test from a new process with the data marked up to date and keeps the MainActivity
 * that the launcher start opens. The helpers type into a search box, read row titles, tap rows and
 * build the next activity from the intent that was started. AppTestSupport.idle follows each step
 * that loads or filters data, so the queued background work and what it posts have run before the
 * asserts.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybera.acm.adapter.ACMEntitiesAdapter;
import com.sybera.acm.ui.InstitFromEntityActivity;
import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.ui.fragment.ACMFragment;
import com.sybera.acm.ui.fragment.AdminEntityFragment;
import com.sybera.acm.ui.fragment.InstitFromEntityFragment;
import com.sybera.acm.ui.fragment.InstitutionDetailFragment;
import com.sybera.acm.utils.AppUpdateUtils;
import com.sybera.acm.view.BarChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The MainActivity from the latest launcher start; tests that restart the process reassign it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());
        // A launcher start goes through SplashActivity, which must open MainActivity;
        // AppTestSupport asserts that and keeps the controller for the rotation test.
        main = AppTestSupport.startFromLauncher();
    }

    /**
     * Finds the searchEText inside the given search view and sets its text; changing the text
     * alone starts the search, with no tap on the icon. The idle lets the filtering finish before
     * anything reads the list.
     */
    private static void type(View root, int searchViewId, String text) {
        ((EditText) root.findViewById(searchViewId).findViewById(R.id.searchEText)).setText(text);
        AppTestSupport.idle();
    }

    /**
     * Throws if the id is missing or the view isn't a TextView, which fails the test at the
     * lookup.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sticky-header list of the main search; getAdapter gives rows and header views, and
     * getWrappedList gives the inner ListView that receives clicks.
     */
    private StickyListHeadersListView results() {
        return main.findViewById(R.id.entitiesListView);
    }

    /**
     * Builds every row fresh through getView with a null convert view, so titles are read in
     * adapter order without any layout pass.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.itemTitle));
        }
        return rows;
    }

    /** Searches on the main screen and taps the first row; returns the intent it starts. */
    private Intent cardIntent(String search) {
        type(main.getWindow().getDecorView(), R.id.searchViewACM, search);
        // Taps row 0 of the results; with no match there is no row, and the returned intent is
        // null.
        results().getWrappedList().performItemClick(null, 0, 0);
        // The intent is taken off the queue, so each card opens at most once from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private InstitFromEntityActivity openCard(String search) {
        // Creates the card screen from the captured intent, as the system would after the tap.
        return Robolectric.buildActivity(InstitFromEntityActivity.class, cardIntent(search)).setup().get();
    }

    private void tapDrawer(int position) {
        // The drawer position equals the entity type constant, so tests pass the Constants values
        // straight in as positions.
        ListView menu = main.findViewById(R.id.menuList);
        menu.performItemClick(null, position, 0);
        AppTestSupport.idle();
    }

    private ListView entityList() {
        return main.findViewById(R.id.entitiesLV);
    }

    private InstitFromEntityActivity openEntry(int position) {
        entityList().performItemClick(null, position, 0);
        AppTestSupport.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // An entry that opens a sub-list inside main starts no activity, so the helper returns
        // null, as the security forces test expects.
        if (started == null) {
            return null;
        }
        return Robolectric.buildActivity(InstitFromEntityActivity.class, started).setup().get();
    }

    @Test
    public void mainSearchListsOrganisationsAndPeopleUnderTypeHeadersAndUndoEmptiesIt() {
        // Lower case and no accent still find the person, so the search ignores case and accents.
        // A person row shows the name with its organisation in brackets, and its header is the
        // type in upper case.
        type(main.getWindow().getDecorView(), R.id.searchViewACM, "sole vidal");
        assertEquals(1, results().getAdapter().getCount());
        assertEquals("Marta Solé Vidal (Ajuntament de Vilafranca de Prova)",
                text(results().getAdapter().getView(0, null, results()), R.id.itemTitle));
        assertEquals("AJUNTAMENTS", text(results().getAdapter().getHeaderView(0, null, results()), R.id.itemTitle));

        // Three rows, and three distinct headers among them, so each match falls under a different
        // type.
        type(main.getWindow().getDecorView(), R.id.searchViewACM, "vilafranca");
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < results().getAdapter().getCount(); i++) {
            headers.add(text(results().getAdapter().getHeaderView(i, null, results()), R.id.itemTitle));
        }
        assertEquals(3, headers.size());
        assertTrue(headers.containsAll(List.of("AJUNTAMENTS", "MOSSOS D'ESQUADRA", "RÀDIO")));

        // No match empties the list and raises the search_empty toast.
        type(main.getWindow().getDecorView(), R.id.searchViewACM, "zzzz");
        assertEquals(0, results().getAdapter().getCount());
        assertEquals(main.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());

        type(main.getWindow().getDecorView(), R.id.searchViewACM, "vilafranca");
        // After a search with rows, undo empties the list.
        main.findViewById(R.id.searchUndo).performClick();
        AppTestSupport.idle();
        assertEquals(0, results().getAdapter().getCount());
    }

    @Test
    public void fastScrollSectionsStartAtTheirFirstRows() {
        // A single letter matches enough rows to give several sections.
        type(main.getWindow().getDecorView(), R.id.searchViewACM, "a");
        ACMEntitiesAdapter adapter = (ACMEntitiesAdapter) results().getAdapter();
        String[] sections = adapter.getSections();
        assertTrue(sections.length > 1);
        // For each section: the first row must carry that section's name in upper case as its
        // header, map back to the same section, and follow a row with a different header. For
        // example, if section 1 starts at row 4, row 3's header must differ from row 4's.
        for (int section = 0; section < sections.length; section++) {
            int first = adapter.getPositionForSection(section);
            String header = text(adapter.getHeaderView(first, null, results()), R.id.itemTitle);
            assertEquals(sections[section].toUpperCase(), header);
            assertEquals(section, adapter.getSectionForPosition(first));
            if (first > 0) {
                assertNotEquals(header, text(adapter.getHeaderView(first - 1, null, results()), R.id.itemTitle));
            }
        }
    }

    @Test
    public void searchTypedAfterUndoKeepsItsRows() {
        type(main.getWindow().getDecorView(), R.id.searchViewACM, "vilafranca");
        // Undo followed by the same text must still filter, so typing "vilafranca" again lists its
        // three rows, not zero.
        main.findViewById(R.id.searchUndo).performClick();
        type(main.getWindow().getDecorView(), R.id.searchViewACM, "vilafranca");
        assertEquals(3, results().getAdapter().getCount());
    }

    @Test
    public void searchIconShowsWhatItFound() {
        ((EditText) main.findViewById(R.id.searchEText)).setText("riu sec");
        // Sets the text on the first searchEText in the window and taps the icon, which shows the
        // match.
        main.findViewById(R.id.searchIcon).performClick();
        assertEquals("Ajuntament de Riu Sec", text(results().getAdapter().getView(0, null, results()), R.id.itemTitle));
    }

    @Test
    public void personRowOpensTheCardOfItsOrganisation() {
        // A person row opens the card of the person's organisation, so the header shows the
        // organisation.
        InstitFromEntityActivity card = openCard("laura marti");
        assertEquals("Ajuntament de Riu Sec", text(card.findViewById(R.id.contentFrameLayout), R.id.headerText));
    }

    @Test
    public void cardShowsEveryFieldAndStartsCallMapMailAndWeb() {
        InstitFromEntityActivity card = openCard("ajuntament de vilafranca");
        View v = card.findViewById(R.id.contentFrameLayout);

        assertEquals("Ajuntament de Vilafranca de Prova", text(v, R.id.headerText));
        LinearLayout people = v.findViewById(R.id.allPeopleContainer);
        // Each person is one child of the container: the role with a trailing colon as its title,
        // and the honorific, name and party code as its description.
        assertEquals("Alcalde: ", text(people.getChildAt(0), R.id.personaTitle));
        assertEquals("Sr. Joan Ferrer Puig (PVA)", text(people.getChildAt(0), R.id.personaDescr));
        assertEquals("Sra. Marta Solé Vidal (UNI)", text(people.getChildAt(1), R.id.personaDescr));
        assertEquals("Àrea de Govern Local", text(v, R.id.departamentDescr));
        assertEquals("Alt Prova", text(v, R.id.comarca_din));
        assertEquals("Barcelona", text(v, R.id.provincia_din));
        assertEquals("Sant Pere de Prova", text(v, R.id.EMD_din));
        // The EMD row is shown because this organisation has one.
        assertEquals(View.VISIBLE, v.findViewById(R.id.EMD).getVisibility());
        // The shown address joins street, postcode and municipality with commas and adds the
        // province in brackets.
        assertEquals("Plaça Major, 1, 08999, Vilafranca de Prova (Barcelona)", text(v, R.id.adreza_din));
        assertEquals("930000001", text(v, R.id.tf_din));
        assertEquals("930000002", text(v, R.id.fax_din));
        assertEquals("ajuntament@vilafranca.example", text(v, R.id.email_din));
        assertEquals("www.vilafranca.example", text(v, R.id.web_din));
        assertEquals("12345", text(v, R.id.hab_din));
        assertEquals("Regidors: ", text(v, R.id.politicalMemberNameTV));
        assertEquals("17", text(v, R.id.politicalMemberNumbTV));
        BarChartView chart = v.findViewById(R.id.politicalHorizontalBarChart);
        assertEquals(3, chart.getChildCount());
        // Each bar's width is its seats times the chart width divided by the total. For example, 9
        // seats of 17 on a chart 340 wide gives 9*340/17 = 180; the multiplication comes before
        // the integer division.
        assertEquals(9 * chart.getWidth() / 17, chart.getChildAt(0).findViewById(R.id.barView).getWidth());
        assertEquals("Ajuntament de Vilafranca de Prova", text(v, R.id.facebookTV));
        assertEquals("@vilafrancaprova", text(v, R.id.twitterTV));

        v.findViewById(R.id.tf).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone row starts ACTION_CALL with a tel: URI of the shown number.
        assertEquals("tel:930000001", call.getDataString());
        v.findViewById(R.id.fitxa_adreza).performClick();
        Intent map = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query joins street, postcode and municipality with bare commas, leaves out the
        // province, URL-encodes the result and uses the geo:0,0?q= form.
        assertEquals("geo:0,0?q=Pla%C3%A7a+Major%2C+1%2C08999%2CVilafranca+de+Prova", map.getDataString());
        v.findViewById(R.id.email).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, which is the chooser form,
        // so the test unwraps it first.
        Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ajuntament@vilafranca.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        v.findViewById(R.id.web).performClick();
        assertEquals("http://www.vilafranca.example", shadowOf(card).getNextStartedActivity().getDataString());
        v.findViewById(R.id.twitterContainer).performClick();
        // The social handle is shown with @ and the link is built without it.
        assertEquals("https://twitter.com/vilafrancaprova", shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardWithPhoneAndNoFaxShowsThePhone() {
        View v = openCard("riu sec").findViewById(R.id.contentFrameLayout);
        // Phone present but no fax: the phone row is visible and the fax is INVISIBLE, so it keeps
        // its space in the layout, unlike GONE.
        assertEquals(View.VISIBLE, v.findViewById(R.id.fitxa_tf).getVisibility());
        assertEquals("970000003", text(v, R.id.tf_din));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.fax).getVisibility());
    }

    @Test
    public void starTogglesFavouriteWhichSurvivesANewProcessAndListsUnderItsType() throws Exception {
        View v = openCard("riu sec").findViewById(R.id.contentFrameLayout);
        ImageView star = v.findViewById(R.id.headerFavorite);
        // Each tap toggles the favourite and shows its own toast and star drawable. The third tap
        // leaves it selected for the restart check.
        star.performClick();
        assertEquals(main.getString(R.string.entity_detail_favorits_add), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.entity_detail_fav_btt_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(main.getString(R.string.entity_detail_favorits_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.entity_detail_fav_btt_default, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();

        // The new process clears FavoritesManager's static cache, so the favourite found
        // afterwards must have been read back from storage.
        AppTestSupport.newProcess();
        main = AppTestSupport.startFromLauncher();
        main.findViewById(R.id.footerFavorites).performClick();
        AppTestSupport.idle();
        assertEquals(1, results().getAdapter().getCount());
        assertEquals("Ajuntament de Riu Sec", text(results().getAdapter().getView(0, null, results()), R.id.itemTitle));
        assertEquals("AJUNTAMENTS", text(results().getAdapter().getHeaderView(0, null, results()), R.id.itemTitle));
    }

    @Test
    public void starOnACardRestoredInANewProcessKeepsTheEarlierFavourites() throws Exception {
        openCard("riu sec").findViewById(R.id.headerFavorite).performClick();
        // Captures a second card's intent without opening it, to recreate that card after the
        // restart as a restored screen would be.
        Intent restored = cardIntent("ajuntament de vilafranca");

        AppTestSupport.newProcess();
        // The card is built directly in the new process, before MainActivity has loaded anything,
        // and starring it must keep the favourite stored earlier: two favourites in all.
        Robolectric.buildActivity(InstitFromEntityActivity.class, restored).setup().get()
                .findViewById(R.id.headerFavorite).performClick();
        assertEquals(main.getString(R.string.entity_detail_favorits_add), ShadowToast.getTextOfLatestToast());

        main = AppTestSupport.startFromLauncher();
        main.findViewById(R.id.footerFavorites).performClick();
        AppTestSupport.idle();
        assertEquals(2, results().getAdapter().getCount());
    }

    @Test
    public void footerFavouritesFromATypeListShowTheFavourites() {
        openCard("laura marti").findViewById(R.id.headerFavorite).performClick();
        // Opening a type list first checks that the favourites footer switches away from it and
        // shows the single favourite.
        tapDrawer(Constants.ADMIN_ENTITY_TYPE_AL);
        main.findViewById(R.id.footerFavorites).performClick();
        AppTestSupport.idle();
        assertEquals(1, results().getAdapter().getCount());
        assertEquals("Ajuntament de Riu Sec", text(results().getAdapter().getView(0, null, results()), R.id.itemTitle));
    }

    @Test
    public void footerFavouritesOnAFreshStartOutliveTheKeyboardTimer() {
        main.findViewById(R.id.footerFavorites).performClick();
        // Lets 3.5 s of main-looper time pass after a fresh favourites tap; the test passes if the
        // delayed work posted in that time runs without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
    }

    @Test
    public void rotatedMainScreenStillShowsFavouritesAndFocusesTheSearch() {
        // Adds the landscape qualifier, then recreates the launched MainActivity through its kept
        // controller as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        main = AppTestSupport.launchedMain.configurationChange().get();
        main.findViewById(R.id.footerFavorites).performClick();
        main.findViewById(R.id.searchHeader).performClick();
        AppTestSupport.idle();
        // After rotation the search header must still bring back the search and give it focus.
        assertTrue(main.findViewById(R.id.searchViewACM).hasFocus());
    }

    @Test
    public void drawerTypeListsEntriesWhoseInstitutionsFilterAndOpenCards() {
        tapDrawer(Constants.ADMIN_ENTITY_TYPE_AL);
        Adapter entries = entityList().getAdapter();
        // The Ajuntaments type lists three entries, the first named after the type.
        assertEquals(3, entries.getCount());
        assertEquals("Ajuntaments", entries.getItem(0));

        InstitFromEntityActivity list = openEntry(0);
        ListView institutions = list.findViewById(R.id.institFromEntityLV);
        // Institutions of the first entry, in the order of the data.
        assertEquals(List.of("Ajuntament de Vilafranca de Prova", "Ajuntament de Riu Sec"), rows(institutions));

        // The list's own search also finds people and shows them with their organisation.
        type(list.findViewById(R.id.contentFrameLayout), R.id.searchViewInstitut, "laura");
        assertEquals(List.of("Laura Martí Roca (Ajuntament de Riu Sec)"), rows(institutions));

        // Tapping an institution opens its detail in the same activity; back then pops it, which
        // leaves the list fragment and no detail fragment.
        institutions.performItemClick(null, 0, 0);
        AppTestSupport.idle();
        assertEquals("Ajuntament de Riu Sec", text(list.findViewById(R.id.contentFrameLayout), R.id.headerText));
        list.onBackPressed();
        AppTestSupport.idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag(InstitFromEntityFragment.TAG));
        assertTrue(list.getSupportFragmentManager().findFragmentByTag(InstitutionDetailFragment.TAG) == null);

        // The third entry's intent carries the type and a subtype equal to its row position, 2.
        Intent third = openEntry(2).getIntent();
        assertEquals(Constants.ADMIN_ENTITY_TYPE_AL, third.getIntExtra(AdminEntityFragment.EXTRA_ADMIN_ENTITY_TYPE, -1));
        assertEquals(2, third.getIntExtra(AdminEntityFragment.EXTRA_ADMIN_ENTITY_SUBTYPE, -1));
    }

    @Test
    public void subListsOpenTheirInstitutionsAndBackWalksUpToExit() {
        tapDrawer(Constants.ADMIN_ENTITY_TYPE_AE);
        // The security forces entry opens a sub-list inside main, so no activity starts and the
        // list changes in place.
        assertTrue(openEntry(Constants.ADMIN_SUBENTITY_TYPE_AE_FORCES_SEGURETAT) == null);
        assertEquals("Guàrdia Civil", entityList().getAdapter().getItem(1));
        tapDrawer(Constants.ADMIN_ENTITY_TYPE_MC);
        openEntry(Constants.ADMIN_SUBENTITY_TYPE_MC_PREMSA);
        assertEquals("Diaris", entityList().getAdapter().getItem(0));

        // The Generalitat sub-list has two entries: a Departaments entry first, then one per
        // department in the data.
        tapDrawer(Constants.ADMIN_ENTITY_TYPE_GC);
        openEntry(Constants.ADMIN_SUBENTITY_TYPE_GC_GENERALITAT_CATALUNYA);
        assertEquals(2, entityList().getAdapter().getCount());
        assertEquals("Departament d'Educació", entityList().getAdapter().getItem(1));
        InstitFromEntityActivity list = openEntry(1);
        assertEquals(List.of("Servei Territorial d'Educació"), rows(list.findViewById(R.id.institFromEntityLV)));

        // Back walks up one level at a time: sub-list to the entity list, then to the search
        // fragment, then finishes the activity.
        main.onBackPressed();
        AppTestSupport.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(AdminEntityFragment.TAG_ENTITY_FRAGMENT));
        assertEquals("Departaments", entityList().getAdapter().getItem(0));
        main.onBackPressed();
        AppTestSupport.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ACMFragment.TAG));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerSearchHeaderShowsTheFocusedMainSearch() {
        tapDrawer(Constants.ADMIN_ENTITY_TYPE_DG);
        // The search header from a type list swaps back to the search fragment and focuses its
        // search view.
        main.findViewById(R.id.searchHeader).performClick();
        AppTestSupport.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ACMFragment.TAG));
        assertTrue(main.findViewById(R.id.searchViewACM).hasFocus());
    }
}
