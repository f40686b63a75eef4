/*
 * Tests HomeActivity's sections and pages under Robolectric, using a WebView shadow that records
 * every loaded URL. It also provides static helpers the other tests share: building Home as the
 * first launch leaves it, picking a drawer entry, reading the last loaded page and storing a
 * reading. No page really renders, so the page tests read addresses from the shadow. The store
 * test serves a full year of made-up days through TestApi to check the yearly refill.
 */
package org.velvetra.e.dailymissal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.velvetra.e.dailymissal.database.DBHandler;
import org.velvetra.e.dailymissal.model.JavaScriptInterface;
import org.velvetra.e.dailymissal.model.Reading;
import org.velvetra.e.dailymissal.utils.SessionManager;

/** Home, its Missal pages, today's page, the readings store, page messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.RecordingWebView.class)
public class HomeActivityTest {
    /**
     * Prefix of every Missal page address; tests append the file name.
     */
    static final String MISSAL = "file:///android_asset/Missal/";
    private TestApi api;

    /** Keeps every URL a WebView is asked to load, the injected scripts among them. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every WebView, so tests clear it right before the loads they check.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** Today's page, where today's dated page exists. */
    public static class DatedPages extends ContentFragment {
        /**
         * MMM dd pads the day to two digits, so the 8th gives "08" after the month abbreviation.
         */
        static final String DATED = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(new Date()) + ".htm";

        @Override
        public boolean fileExists(String fileName) {
            // Adds only today's dated page to what ContentFragment finds itself, so Today picks
            // the dated page first.
            return fileName.equals(DATED) || super.fileExists(fileName);
        }
    }

    @Before
    public void setUp() throws Exception {
        api = new TestApi();
    }

    @After
    public void tearDown() {
        api.close();
    }

    /** Home as the first launch leaves it: the install recorded today, in the trial. */
    static HomeActivity home() {
        SessionManager.initSharedPreferences(RuntimeEnvironment.getApplication());
        // Install date today and a fixed id, as on the day of installing.
        SessionManager.setFirstTimeLaunch(false, LaunchTest.today(0), "device");
        // setup() runs create through resume, so the first section is already selected when this
        // returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static void select(HomeActivity home, String section) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).equals(section)) {
                // performItemClick calls the listener HomeActivity set, which passes the entry's
                // text to selectSection.
                drawer.performItemClick(null, i, i);
            }
        }
        // Lets the fragment transaction commit before the caller inspects the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView(HomeActivity home) {
        return home.findViewById(R.id.pageView);
    }

    static String page(HomeActivity home) {
        // The last address passed to loadUrl, anchor included, whether or not anything rendered.
        return shadowOf(webView(home)).getLastLoadedUrl();
    }

    /**
     * Writes one day to the readings store through its own DBHandler, independent of any activity.
     */
    static void store(String date, String season, int week, String weekday) {
        Reading reading = new Reading();
        reading.setSeason(season);
        reading.setWeek(week);
        reading.setWeekday(weekday);
        reading.setDate(date);
        new DBHandler(RuntimeEnvironment.getApplication()).addReading(reading);
    }

    @Test
    public void drawerSectionsOpenTheirPagesAndTheCalendar() {
        HomeActivity home = home();
        assertEquals("Today", home.getSupportActionBar().getTitle());
        // One entry per string in the sections array.
        assertEquals(24, ((ListView) home.findViewById(R.id.left_drawer)).getCount());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Thirty 20 ms steps, 600 ms in all, with computeScroll after each so the drawer's slide
        // runs to its end.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));

        select(home, "Treasury Prayers");
        assertEquals(MISSAL + "TREASURY OF PRAYERS.htm", page(home));
        assertEquals("Treasury Prayers", home.getSupportActionBar().getTitle());

        select(home, "Calendar");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CalendarFragment);
        assertEquals("Calendar", home.getSupportActionBar().getTitle());
    }

    @Test
    public void backStepsThroughThePageHistoryThenLeaves() {
        HomeActivity home = home();
        // With two entries, the first Back goes back in the page and keeps Home open; the second
        // finds no earlier page, and the default Back finishes the activity.
        shadowOf(webView(home)).pushEntryToHistory(MISSAL + "Index.htm");
        shadowOf(webView(home)).pushEntryToHistory(MISSAL + "Readings.htm");

        home.onBackPressed();
        assertEquals(1, shadowOf(webView(home)).getGoBackInvocations());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void missalPageAndGloriaGetTheirStyleAndGloriaReloadsOnce() throws Exception {
        HomeActivity home = home();
        select(home, "Introductory Rites");
        assertEquals(MISSAL + "Introductory Rites.htm", page(home));
        String css;
        try (InputStream in = home.getAssets().open("style.css")) {
            // The stylesheet is expected inline as Base64 and decoded in the page with
            // window.atob.
            css = Base64.getEncoder().encodeToString(in.readAllBytes());
        }
        // Cleared so the first URL loaded afterwards is the injected style script.
        RecordingWebView.loaded.clear();
        shadowOf(webView(home)).getWebViewClient().onPageFinished(webView(home), page(home));
        String style = RecordingWebView.loaded.get(0);
        assertTrue(style.contains("window.atob('" + css + "')"));

        select(home, "Gloria");
        String gloria = MISSAL + "Introductory Rites.htm#gloria";
        assertEquals(gloria, page(home));
        WebViewClient client = shadowOf(webView(home)).getWebViewClient();
        RecordingWebView.loaded.clear();
        client.onPageFinished(webView(home), gloria);
        client.onPageFinished(webView(home), gloria);
        // Gloria opens the Introductory Rites page at its #gloria anchor. The first finish injects
        // the style and reloads the anchor, and the second only injects the style, so the page
        // reloads once and not in a loop.
        assertEquals(List.of(style, gloria, style), RecordingWebView.loaded);
    }

    @Test
    public void todayOpensTheDatedPageElseTheStoredReadingElseTheIndex() {
        HomeActivity home = home();
        // Nothing is stored and no dated page exists, so Today falls back to Index.
        assertEquals(MISSAL + "Index.htm", page(home));

        String today = LaunchTest.today(0);
        store(today, "ordinary", 7, "tuesday");
        select(home, "Today");
        // Ordinary time drops the season and capitalises the weekday (ordinary, 7 and tuesday give
        // "7 Tuesday.htm"), while other seasons keep the stored words, as "lent 2 friday.htm"
        // below shows.
        assertEquals(MISSAL + "7 Tuesday.htm", page(home));

        // Cleared so the lent row is the only one for today.
        new DBHandler(home).clear();
        store(today, "lent", 2, "friday");
        select(home, "Today");
        assertEquals(MISSAL + "lent 2 friday.htm", page(home));

        Bundle args = new Bundle();
        args.putString("item", "Today");
        DatedPages dated = new DatedPages();
        dated.setArguments(args);
        // commitNow replaces the fragment at once, so page() sees the dated page without idling.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dated).commitNow();
        assertEquals(MISSAL + DatedPages.DATED, page(home));

        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commitNow();
        assertEquals(MISSAL + "7 tuesday.htm", page(home));
    }

    @Test
    public void readingsStoreIsFilledOnceAYearWhenOnline() throws Exception {
        int year = LocalDate.now().getYear();
        // One answer per month of this year, every day in ordinary time with week day-of-year/7+1
        // and the lower-case English weekday; the 1st of February, day 32, gets week 5.
        for (LocalDate day = LocalDate.of(year, 1, 1); day.getYear() == year; day = day.plusMonths(1)) {
            StringBuilder month = new StringBuilder();
            for (LocalDate d = day; d.getMonth() == day.getMonth(); d = d.plusDays(1)) {
                month.append(month.length() == 0 ? "[" : ",").append(TestApi.day(d.toString(), "ordinary",
                        d.getDayOfYear() / 7 + 1, d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase()));
            }
            // Keyed by the path Home requests, such as "/<year>/2", with the month not
            // zero-padded.
            api.answers.put("/" + year + "/" + day.getMonthValue(), month + "]");
        }
        String lastYear = (year - 1) + "-06-01";
        // A row from last year only, so this year is missing and Home must clear and refill the
        // store.
        store(lastYear, "ordinary", 9, "monday");
        DBHandler store = new DBHandler(RuntimeEnvironment.getApplication());

        home();
        // Done once the 1st of every month is stored, which needs all twelve answers.
        TestApi.waitFor(() -> IntStream.rangeClosed(1, 12).allMatch(
                month -> store.getCurrentReading(String.format("%d-%02d-01", year, month)) != null));
        // Exactly one request per month.
        assertEquals(12, api.requests.size());
        Reading today = store.getCurrentReading(LocalDate.now().toString());
        assertEquals(LocalDate.now().getDayOfYear() / 7 + 1, today.getWeek());
        assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(), today.getWeekday());
        // Last year's row went with DB.clear() before the refill.
        assertNull(store.getCurrentReading(lastYear));

        api.requests.clear();
        home();
        // The second Home finds the year stored; the half-second wait gives a stray request time
        // to show up, and none may.
        Thread.sleep(500);
        assertTrue(api.requests.isEmpty());

        // Emptied and offline: the year is missing, but the connection check stops the refill
        // before any request.
        store.clear();
        TestApi.goOffline();
        home();
        Thread.sleep(500);
        assertTrue(api.requests.isEmpty());
    }

    @Test
    public void pageMessageShowsALongToast() {
        // The page's JavaScript bridge registered as "Android"; calling processResponse directly
        // acts as a call from page script.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(webView(home())).getJavascriptInterface("Android");
        page.processResponse("Peace be with you");
        assertEquals("Peace be with you", ShadowToast.getTextOfLatestToast());
        // A page message must show as a long toast, not a short one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
