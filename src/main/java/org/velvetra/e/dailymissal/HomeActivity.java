/*
 * Hosts the app's main screen. A navigation drawer lists the section names from resources, and one
 * content frame holds either CalendarFragment for "Calendar" or a ContentFragment. That
 * ContentFragment gets a section name under "item" or a page address under "url". On creation,
 * Home makes sure the readings store holds the current year, fetching all twelve months from the
 * calendar API when online and the year is missing. It receives the calendar's callbacks (a tapped
 * day, a feast, the offline button) and turns each into a page in the frame. Back walks the page
 * history before leaving.
 */
package org.velvetra.e.dailymissal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

import org.velvetra.e.dailymissal.calendarAPI.ApiClient;
import org.velvetra.e.dailymissal.calendarAPI.ApiInterface;
import org.velvetra.e.dailymissal.database.DBHandler;
import org.velvetra.e.dailymissal.model.Calendar_Model;
import org.velvetra.e.dailymissal.model.Reading;
import org.velvetra.e.dailymissal.utils.CalendarToFile;
import org.velvetra.e.dailymissal.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: a drawer of the Missal's sections, each shown in the content frame. The first
 * screen is "Today".
 */
public class HomeActivity extends AppCompatActivity implements CalendarFragment.OnListFragmentInteractionListener {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mSections;
    /**
     * Opened in onCreate before fillReadings, whose callbacks write into it.
     */
    DBHandler DB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        SessionManager.initSharedPreferences(this);
        SessionManager.checkStatus();

        DB = new DBHandler(this);
        // Only starts the month requests; their answers arrive after onCreate, so the first page
        // can be shown while the store is still empty.
        fillReadings();

        mSections = getResources().getStringArray(R.array.sections);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        // A click passes the entry's own string to selectSection, so the section names from
        // resources are also the keys it matches on.
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSections));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSection(mSections[position]);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Together with onOptionsItemSelected and the syncState in onPostCreate, this lets the
        // home button open and close the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, and replacing it would lose the current page.
        if (savedInstanceState == null) {
            selectSection(mSections[0]);
        }
    }

    /**
     * When online and the readings store lacks the current year, refills it with that year's days.
     */
    private void fillReadings() {
        // For example, in 2026 the check is DB.checkYear("2026"); if that year is already stored,
        // or the device is offline, nothing is cleared or fetched.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        if (!SessionManager.isInternetConnectionAvailable() || DB.checkYear(year)) {
            return;
        }
        // Clears before any answer arrives, so the store stays empty until the callbacks run, and
        // the old rows are gone even if no month comes back.
        DB.clear();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Twelve independent requests, with the year and month as plain numbers (for example
        // "2026" and "7" for July); they may finish in any order, and each adds only its own days.
        for (int month = 1; month <= 12; month++) {
            apiService.fetchCalendarMonth(year, String.valueOf(month)).enqueue(new Callback<List<Calendar_Model>>() {
                @Override
                public void onResponse(Call<List<Calendar_Model>> call, Response<List<Calendar_Model>> response) {
                    // A failed status gives no body, so that month is left out of the store.
                    if (response.body() == null) {
                        return;
                    }
                    for (Calendar_Model day : response.body()) {
                        Reading reading = new Reading();
                        reading.setSeason(day.getSeason());
                        // The API's season_week becomes the Reading's week.
                        reading.setWeek(day.getSeason_week());
                        reading.setWeekday(day.getWeekday());
                        reading.setDate(day.getDate());
                        DB.addReading(reading);
                    }
                }

                // Failures are dropped; nothing retries the month.
                @Override
                public void onFailure(Call<List<Calendar_Model>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Only the exact string "Calendar" gets the calendar list; every other section, "Today"
     * included, becomes a ContentFragment keyed by "item", and the title and the drawer close
     * follow either way.
     */
    private void selectSection(String section) {
        if (section.equals("Calendar")) {
            showFragment(CalendarFragment.newInstance(1));
        } else {
            showPage("item", section);
        }
        setTitle(section);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Wraps one key and value in a new ContentFragment's arguments; callers use "item" for a
     * section name and "url" for a page address.
     */
    private void showPage(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // A replace without addToBackStack, so Back never returns to an earlier fragment and
        // onBackPressed relies on ContentFragment's page history instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onListFragmentInteraction(Calendar_Model item) {
        // A tapped calendar day becomes a page address through CalendarToFile and opens under
        // "url".
        showPage("url", new CalendarToFile(item).getURL());
    }

    @Override
    public void openFeastReading(String date) {
        // The feast value is passed on unchanged as the "url" argument.
        showPage("url", date);
    }

    @Override
    public void openOfflineReadings() {
        // Same as picking Today in the drawer, title included.
        selectSection("Today");
    }

    @Override
    public void onBackPressed() {
        // Steps back only while the frame holds a ContentFragment that reports an earlier page;
        // from the calendar, or on the first page, the default Back finishes the activity.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment
                && ContentFragment.canGoBack()) {
            ContentFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first; anything it does not consume falls through.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after creation so the drawer indicator matches the drawer's restored open or closed
        // state.
        mDrawerToggle.syncState();
    }
}
