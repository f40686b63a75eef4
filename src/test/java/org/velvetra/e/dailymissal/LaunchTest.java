/*
 * Robolectric tests of the launch flow: which activity the splash screen opens, what the
 * first-launch activity records and sends to a local TestApi server, and how the home screen
 * handles the trial. Each test gets a new server and a SessionManager bound to the test
 * application. Preferences written by one step are still there for the next step in the same test.
 * The helpers build activities and read the next started intent from the application's shadow.
 */
package org.velvetra.e.dailymissal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velvetra.e.dailymissal.utils.SessionManager;

/** The splash, the first launch and the trial. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * 86,400,000 ms. today() uses it to move the current time by whole days.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private TestApi api;

    @Before
    public void setUp() throws Exception {
        // The constructor binds a free port and puts its URL in the calendar.api.url system
        // property, which tearDown clears again.
        api = new TestApi();
        // The tests call SessionManager's static methods directly, so it is bound to this test's
        // application before any test body runs.
        SessionManager.initSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Takes the next intent off the application's started-activity queue, so each start can be
     * read only once. Gives null when nothing is pending, which the tests use to assert that
     * nothing was opened.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Formats the current time plus offsetDays whole days as yyyy-MM-dd. For example, today(-6) is
     * the date six days back and today(0) is today.
     */
    static String today(long offsetDays) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + offsetDays * ONE_DAY));
    }

    /**
     * setup() runs create, start and resume. Back is pressed only after that, and then the main
     * looper's clock is moved on. The result is the started intent, or null if none.
     */
    private static Intent launch(boolean pressBack) {
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class).setup();
        if (pressBack) {
            splash.get().onBackPressed();
        }
        // The main looper is paused, so tasks the splash posted with a delay run only when its
        // clock moves. This runs everything due within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted();
    }

    private void firstLaunch(Intent intent) {
        ActivityController<FirstLaunchActivity> controller = Robolectric.buildActivity(FirstLaunchActivity.class, intent);
        // Set between build and setup, when the instance exists but none of its lifecycle has run,
        // so the lifecycle sees the local server.
        controller.get().activateUrl = api.url() + "missal/activate.php";
        controller.setup();
    }

    @Test
    public void freshInstallGoesThroughFirstLaunchThenHome() {
        // With empty preferences the splash is expected to open FirstLaunchActivity. Its intent is
        // passed on to firstLaunch.
        Intent first = launch(false);
        assertEquals(FirstLaunchActivity.class.getName(), first.getComponent().getClassName());

        firstLaunch(first);
        assertFalse(SessionManager.isFirstTimeLaunch());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After the first launch, the flag is cleared, so a second launch goes straight home.
        assertEquals(HomeActivity.class.getName(), launch(false).getComponent().getClassName());
    }

    @Test
    public void activatedGoesHomeAndBackDuringTheSplashOpensNothing() {
        SessionManager.setActivated();
        assertEquals(HomeActivity.class.getName(), launch(false).getComponent().getClassName());
        // Pressing back during the splash means nothing is started, even after the two seconds.
        assertNull(launch(true));
    }

    @Test
    public void firstLaunchRecordsTheInstallAndRegistersItWithoutActivating() throws Exception {
        // The server answers that the device is activated, yet the test expects isActivated() to
        // stay false, so this reply alone must not activate.
        api.answers.put("/missal/activate.php", "{\"isActivated\":\"true\"}");
        firstLaunch(null);
        // The request runs off the main thread. waitFor pumps the looper until the server has
        // recorded one request.
        TestApi.waitFor(() -> api.requests.size() == 1);

        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("activate_status", Context.MODE_PRIVATE);
        String deviceID = pref.getString("uniqueID", "");
        assertEquals(today(0), pref.getString("trialDate", null));
        // 36 characters of lowercase hex and hyphens: the text form of a random UUID.
        assertTrue(deviceID.matches("[0-9a-f-]{36}"));
        // The exact recorded line: method, path, then the form fields in this order, with
        // isActivated=false.
        assertEquals("POST /missal/activate.php deviceID=" + deviceID + "&installDate=" + today(0) + "&isActivated=false",
                api.requests.get(0));
        assertFalse(SessionManager.isActivated());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void firstLaunchOfflineStillRecordsAndGoesHome() {
        // With no active network, first launch is still recorded and goes home, but no request
        // reaches the server.
        TestApi.goOffline();
        firstLaunch(null);
        assertFalse(SessionManager.isFirstTimeLaunch());
        assertTrue(api.requests.isEmpty());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private Intent homeAfterInstall(long installedDaysAgo) {
        // Marks first launch done with an install date installedDaysAgo days back and the device
        // ID "device". The result is what HomeActivity starts, or null.
        SessionManager.setFirstTimeLaunch(false, today(-installedDaysAgo), "device");
        Robolectric.buildActivity(HomeActivity.class).setup();
        return nextStarted();
    }

    @Test
    public void trialExpiresAfterFiveDaysOrWhenTheClockIsSetBack() {
        // Six days after install is past the trial, so the validation page opens with a toast.
        Intent validation = homeAfterInstall(6);
        assertEquals(ValidationActivity.class.getName(), validation.getComponent().getClassName());
        assertEquals("Trial period has expired", ShadowToast.getTextOfLatestToast());

        // An install date one day in the future (-1) also sends the user to validation.
        assertEquals(ValidationActivity.class.getName(), homeAfterInstall(-1).getComponent().getClassName());
        // Exactly five days is still inside the trial, so nothing is started.
        assertNull(homeAfterInstall(5));
    }

    @Test
    public void activatedSkipsTheTrial() {
        SessionManager.setActivated();
        // Thirty days would have expired the trial, but activation bypasses the check.
        assertNull(homeAfterInstall(30));
    }
}
