/*
 * Tests HomeActivity's calendar section against TestApi, which answers with canned JSON keyed by
 * request path and records each request as "GET path". Every test gets a new TestApi and a Home
 * whose store already holds today. It then selects Calendar and waits for rows or a placeholder,
 * reading rows by binding holders off-screen. The tests cover the three kinds of fetch (today, a
 * tapped day, a whole month), how a row shows a day and where its taps lead, the offline and error
 * placeholders, and leaving the section while a request hangs.
 */
package org.velvetra.e.dailymissal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velvetra.e.dailymissal.HomeActivityTest.page;
import static org.velvetra.e.dailymissal.HomeActivityTest.select;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velvetra.e.dailymissal.adapter.CalendarRecyclerViewAdapter;
import org.velvetra.e.dailymissal.adapter.EmptyRecyclerViewAdapter;

/** The calendar, its rows, and the API calls behind them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    /**
     * Taken from the real clock, so the expected paths follow the month the tests run in.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate NEXT_MONTH = TODAY.plusMonths(1);
    /**
     * Path of the day request for the 20th, such as "/<year>/7/20", with the month not
     * zero-padded.
     */
    private static final String DAY_20 = "/" + TODAY.getYear() + "/" + TODAY.getMonthValue() + "/20";
    /**
     * Path of the next month's request; when run in December this is January of the following
     * year.
     */
    private static final String MONTH = "/" + NEXT_MONTH.getYear() + "/" + NEXT_MONTH.getMonthValue();
    private TestApi api;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        api = new TestApi();
        // The readings store already holds this year, so Home fetches no months of its own.
        HomeActivityTest.store(TODAY.toString(), "advent", 3, "wednesday");
        home = HomeActivityTest.home();
    }

    @After
    public void tearDown() {
        // Each test gets its own TestApi and closes it here.
        api.close();
    }

    private RecyclerView list() {
        return home.findViewById(R.id.list);
    }

    @SuppressWarnings("unchecked")
    private <H extends RecyclerView.ViewHolder> H row(int position) {
        RecyclerView.Adapter<H> adapter = list().getAdapter();
        H holder = adapter.createViewHolder(list(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Null unless the placeholder adapter is in place, so waiting on it also waits for the adapter
     * switch.
     */
    private String placeholder() {
        return list().getAdapter() instanceof EmptyRecyclerViewAdapter
                ? row(0).itemView.<TextView>findViewById(R.id.empty_message).getText().toString() : null;
    }

    /**
     * Counts 0 while the placeholder is shown, so entries() == 1 means one real day row.
     */
    private int entries() {
        return list().getAdapter() instanceof CalendarRecyclerViewAdapter ? list().getAdapter().getItemCount() : 0;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, such as the day cell
     * "20"; it returns null if there is none.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the date line, the capitalised weekday followed by the date.
     */
    private String dateOfRow(int position) {
        return this.<CalendarRecyclerViewAdapter.MyViewHolder>row(position).mDateView.getText().toString();
    }

    @Test
    public void calendarFetchesTodayThenAPickedDayThenAChangedMonth() throws Exception {
        // The day answers give one row each, while the month answer lists two days, so it gives
        // two rows.
        api.answers.put("/today", TestApi.day(TODAY.toString(), "advent", 3, "wednesday", "Advent weekday"));
        api.answers.put(DAY_20, TestApi.day(TODAY.withDayOfMonth(20).toString(), "advent", 3, "sunday"));
        api.answers.put(MONTH, "[" + TestApi.day(NEXT_MONTH.withDayOfMonth(1).toString(), "christmas", 1, "friday")
                + "," + TestApi.day(NEXT_MONTH.withDayOfMonth(2).toString(), "christmas", 1, "saturday") + "]");

        select(home, "Calendar");
        // The answer arrives asynchronously after select, so the test polls instead of asserting
        // at once.
        TestApi.waitFor(() -> entries() == 1);
        assertTrue(dateOfRow(0).endsWith(TODAY.toString()));

        find(home.findViewById(R.id.calendar_view), "20").performClick();
        TestApi.waitFor(() -> dateOfRow(0).endsWith(TODAY.withDayOfMonth(20).toString()));
        assertEquals(1, entries());

        find(home.findViewById(R.id.calendar_view), ">").performClick();
        TestApi.waitFor(() -> entries() == 2);
        assertEquals("Saturday " + NEXT_MONTH.withDayOfMonth(2), dateOfRow(1));
        // Comparing with List.of also checks the order and that no other request was made.
        assertEquals(List.of("GET /today", "GET " + DAY_20, "GET " + MONTH), api.requests);
    }

    @Test
    public void rowsShowTheDayAndOpenItsReadingAndFeast() throws Exception {
        // The row shows the answer's date, not the device's; the second title is the feast.
        api.answers.put("/today", TestApi.day("2026-12-08", "advent", 2, "tuesday",
                "tuesday of the second week of Advent", "The Immaculate Conception"));
        api.answers.put(DAY_20, TestApi.day("2026-07-14", "ordinary", 15, "tuesday"));
        select(home, "Calendar");
        TestApi.waitFor(() -> entries() == 1);

        CalendarRecyclerViewAdapter.MyViewHolder feastDay = row(0);
        // Weekday and season come back capitalised, and each celebration title ends with a line
        // break in the content text.
        assertEquals("Tuesday 2026-12-08", feastDay.mDateView.getText().toString());
        assertEquals("Advent", feastDay.mSeasonView.getText().toString());
        assertEquals("Tuesday of the second week of Advent\nThe Immaculate Conception\n", feastDay.mContentView.getText().toString());
        // The feast button shows only when a day has more than one celebration; the plain day
        // below, with one, hides it and shows the fallback text.
        assertEquals(View.VISIBLE, feastDay.mFeastReading.getVisibility());

        find(home.findViewById(R.id.calendar_view), "20").performClick();
        TestApi.waitFor(() -> dateOfRow(0).endsWith("2026-07-14"));
        CalendarRecyclerViewAdapter.MyViewHolder plainDay = row(0);
        assertEquals("No Celebration Today", plainDay.mContentView.getText().toString());
        assertEquals(View.GONE, plainDay.mFeastReading.getVisibility());

        // feastDay still holds the first answer's binding, so these taps act on the Advent day
        // even though the list now shows the other day.
        feastDay.mContentView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page name comes from season, week and weekday: Advent, 2 and Tuesday give "Advent 2
        // Tuesday.htm".
        assertEquals(HomeActivityTest.MISSAL + "Advent 2 Tuesday.htm", page(home));

        feastDay.mFeastReading.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The feast opens a page in the Various days folder named after the month and day, "Dec
        // 8.htm".
        assertEquals("file:///android_asset/Various days/Dec 8.htm", page(home));
    }

    @Test
    public void offlineShowsTheNoInternetPlaceholderWhoseButtonOpensToday() {
        // With no connection, a toast and the no_internet placeholder appear at once, so there is
        // nothing to wait for.
        TestApi.goOffline();
        select(home, "Calendar");
        assertEquals("Please check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.no_internet), placeholder());

        this.<EmptyRecyclerViewAdapter.MyViewHolder>row(0).mOfflineReadings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Today", home.getSupportActionBar().getTitle());
        // Today falls back to the reading stored in setUp: advent, 3 and wednesday give "advent 3
        // wednesday.htm", lower case as stored.
        assertEquals(HomeActivityTest.MISSAL + "advent 3 wednesday.htm", page(home));
    }

    @Test
    public void failedOrEmptyAnswersShowTheErrorPlaceholder() throws Exception {
        // No answer is registered for /today yet, and the section must show the calendar_error
        // placeholder.
        String error = home.getString(R.string.calendar_error);
        select(home, "Calendar");
        TestApi.waitFor(() -> error.equals(placeholder()));
        assertEquals(error, placeholder());

        api.answers.put("/today", TestApi.day(TODAY.toString(), "advent", 3, "wednesday"));
        // An empty month list also gives the error placeholder, not an empty calendar.
        api.answers.put(MONTH, "[]");
        select(home, "Calendar");
        TestApi.waitFor(() -> entries() == 1);
        find(home.findViewById(R.id.calendar_view), ">").performClick();
        TestApi.waitFor(() -> error.equals(placeholder()));
        assertEquals(error, placeholder());

        // A connection to port 1 on loopback is expected to fail, so this covers a transport
        // failure rather than a bad answer.
        System.setProperty("calendar.api.url", "http://127.0.0.1:1/");
        select(home, "Calendar");
        TestApi.waitFor(() -> error.equals(placeholder()));
        assertEquals(error, placeholder());
    }

    @Test
    public void leavingDuringTheTodayOrADayFetchOpensTheNextSection() throws Exception {
        // Bound but never read from, so requests to it hang and the section can be left while a
        // fetch is still running.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("calendar.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            select(home, "Calendar");
            select(home, "Index");
            // Gives a late answer time to land; the page must still be Index, so the pending
            // calendar fetch must not replace the section chosen after it.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HomeActivityTest.MISSAL + "Index.htm", page(home));

            api.answers.put("/today", TestApi.day(TODAY.toString(), "advent", 3, "wednesday"));
            System.setProperty("calendar.api.url", api.url());
            select(home, "Calendar");
            TestApi.waitFor(() -> entries() == 1);
            // ApiClient builds a new Retrofit on the next call, so only the tap on the 20th goes
            // to the hanging socket.
            System.setProperty("calendar.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            find(home.findViewById(R.id.calendar_view), "20").performClick();
            select(home, "Readings");
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HomeActivityTest.MISSAL + "Readings.htm", page(home));
        }
    }
}
