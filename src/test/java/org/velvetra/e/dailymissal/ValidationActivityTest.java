/*
 * Robolectric tests of ValidationActivity. They cover the phone-state permission request, the
 * offline toast, loading loginUrl in the viewPayLogin WebView behind a progress dialog, and the
 * JavaScript bridge named "Android" whose processResponse decides activation. The permission is
 * granted on the application shadow before the activity is built.
 */
package org.velvetra.e.dailymissal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvetra.e.dailymissal.utils.SessionManager;

/** The activation page. */
@RunWith(RobolectricTestRunner.class)
public class ValidationActivityTest {
    /**
     * One array serves both to grant the permission and as the permissions argument of
     * hand-delivered results.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        SessionManager.initSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ValidationActivity open(boolean granted) {
        if (granted) {
            // Granted before build, so the grant is in place when setup runs the activity's
            // lifecycle.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        }
        return Robolectric.buildActivity(ValidationActivity.class).setup().get();
    }

    private static WebView page(ValidationActivity activity) {
        return activity.findViewById(R.id.viewPayLogin);
    }

    @Test
    public void grantedAndOnlineLoadsTheLoginPageUnderAProgressDialog() {
        ValidationActivity activity = open(true);
        WebView page = page(activity);
        // The page is expected to have loaded exactly the activity's loginUrl field, with a dialog
        // showing.
        assertEquals(activity.loginUrl, shadowOf(page).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The page load is finished by calling the WebView client directly. Its onPageFinished is
        // expected to dismiss the dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, activity.loginUrl);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void askedPermissionDeniedOrGrantedLater() {
        ValidationActivity activity = open(false);
        // Without the grant, the activity asks for the permission and loads nothing.
        assertEquals(PHONE_STATE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());

        // The result is delivered by hand. A denial should only show the deniedPermission toast.
        activity.onRequestPermissionsResult(14, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.deniedPermission), ShadowToast.getTextOfLatestToast());

        // The shadow grant is added too, so any permission check the activity makes agrees with
        // the granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        activity.onRequestPermissionsResult(14, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.loginUrl, shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheNoConnectionToast() {
        // Called before build, so the activity's check finds no network and loads nothing.
        TestApi.goOffline();
        ValidationActivity activity = open(true);
        assertEquals(activity.getString(R.string.errorNoInternetConnection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void onlySuccessFromThePageActivatesAndOpensHome() {
        // The object registered as the "Android" JavaScript interface is cast to
        // ValidationActivity, so the bridge is the activity itself.
        ValidationActivity page = (ValidationActivity) shadowOf(page(open(true))).getJavascriptInterface("Android");

        // Any response other than "success" leaves the device unactivated and starts nothing.
        page.processResponse("failed");
        assertFalse(SessionManager.isActivated());
        assertNull(LaunchTest.nextStarted());

        // "success" activates the device and opens HomeActivity.
        page.processResponse("success");
        assertTrue(SessionManager.isActivated());
        assertEquals(HomeActivity.class.getName(), LaunchTest.nextStarted().getComponent().getClassName());
    }
}
