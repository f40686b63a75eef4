/*
 * Drives the app through a real start-up under Robolectric. Robolectric only records started
 * intents, so the test follows each one by hand, and it prints what each screen shows instead of
 * asserting. It reuses the helpers of HomeActivityTest, CalendarFragmentTest, LaunchTest and
 * TestApi. It also points FirstLaunchActivity's registration at the base URL from the
 * calendar.api.url property.
 */
package org.velvetra.e.dailymissal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velvetra.e.dailymissal.adapter.CalendarRecyclerViewAdapter;
import org.velvetra.e.dailymissal.database.DBHandler;
import org.velvetra.e.dailymissal.model.Reading;

/**
 * The start (run by start.sh, left out of mvn -B test): launches Splashscreen as Android would, lets
 * its 2 s pass, builds each activity it starts until HomeActivity shows, prints the screen and saves
 * target/home.png; then opens the calendar on today, the 20th and next month (target/calendar.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so Splashscreen's delayed start is already queued
        // on the main looper.
        Activity activity = Robolectric.buildActivity(Splashscreen.class).setup().get();
        System.out.println("Shows: Splashscreen");
        // Each round advances the clock by 2 s, takes the intent the current activity started and
        // builds that activity. The loop ends only once HomeActivity is built. If nothing was
        // started, next is null and the test fails with an exception.
        while (!(activity instanceof HomeActivity)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            // Set before setup, because setup runs onCreate, which is where the address is used.
            if (controller.get() instanceof FirstLaunchActivity) {
                // The activation server's stand-in answers here too.
                ((FirstLaunchActivity) controller.get()).activateUrl =
                        System.getProperty("calendar.api.url", "") + "missal/activate.php";
            }
            activity = controller.setup().get();
            System.out.println("Shows: " + activity.getClass().getSimpleName());
        }

        HomeActivity home = (HomeActivity) activity;
        ListView drawer = home.findViewById(R.id.left_drawer);
        List<Object> sections = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            sections.add(drawer.getItemAtPosition(i));
        }
        System.out.println("Title: " + home.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + sections);
        // The store may still be empty here, since Home's month requests are still in flight.
        System.out.println("Page: " + HomeActivityTest.page(home));

        DBHandler store = new DBHandler(home);
        String today = LaunchTest.today(0);
        // Blocks until one of the month answers has stored today's row.
        TestApi.waitFor(() -> store.getCurrentReading(today) != null);
        Reading reading = store.getCurrentReading(today);
        System.out.println("Stored reading for " + today + ": " + (reading != null ? reading.getSeason() : "none"));
        // Reopens Today now that the store has today's reading; idling commits the new fragment.
        home.openOfflineReadings();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Today, once the store is filled: "
                + HomeActivityTest.page(home));

        screenshot(home, "target/home.png");

        // Each printCalendar waits for the first row to differ from the one printed before, so the
        // 20th and next month print only after their answers have replaced the list.
        HomeActivityTest.select(home, "Calendar");
        RecyclerView list = home.findViewById(R.id.list);
        String shown = printCalendar(list, "today", null);
        // Taps the cell whose text is "20", and below, the ">" control for the next month.
        CalendarFragmentTest.find(home.findViewById(R.id.calendar_view), "20").performClick();
        shown = printCalendar(list, "the 20th", shown);
        CalendarFragmentTest.find(home.findViewById(R.id.calendar_view), ">").performClick();
        printCalendar(list, "next month", shown);
        screenshot(home, "target/calendar.png");
    }

    /** The first entry the calendar lists, once it differs from the one shown before. */
    private static String printCalendar(RecyclerView list, String what, String before) throws InterruptedException {
        // before is null on the first call, so any first row ends the wait.
        TestApi.waitFor(() -> firstEntry(list) != null && !firstEntry(list).equals(before));
        String first = firstEntry(list);
        System.out.println("Calendar, " + what + ": " + list.getAdapter().getItemCount() + " entries, the first: " + first);
        return first;
    }

    /**
     * Builds and binds a holder for position 0 instead of reading an on-screen row, so layout does
     * not matter. The result joins the date text, the season and the celebration titles, for
     * example "..., Advent, Tuesday of the second week of Advent; The Immaculate Conception".
     */
    private static String firstEntry(RecyclerView list) {
        // Null while the placeholder adapter is shown or the list is empty, which keeps waitFor
        // polling.
        if (!(list.getAdapter() instanceof CalendarRecyclerViewAdapter) || list.getAdapter().getItemCount() == 0) {
            return null;
        }
        CalendarRecyclerViewAdapter adapter = (CalendarRecyclerViewAdapter) list.getAdapter();
        CalendarRecyclerViewAdapter.MyViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        return row.mDateView.getText() + ", " + row.mSeasonView.getText() + ", "
                + row.mContentView.getText().toString().trim().replace("\n", "; ");
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
