/*
 * Drives MainActivity under Robolectric through its start-up choices and the field checks of both
 * forms, with shadows standing in for permissions, the GPS provider, connectivity, toasts and
 * dialogs. start grants fine location and sets the GPS provider before setup, because the tests
 * expect the activity to act on both while it starts. The static helpers here are also used by
 * CheckRequestTest. Results are read from the latest toast, the latest alert dialog or the queue
 * of activities started for a result; 22 is the permission request code and 1000 the settings
 * prompt's request code, as the tests assert them.
 */
package evlevan.in.detgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening the screen, the permission answer, both forms' checks, the GPS dialog and the location
 * settings check: MainActivity as the launcher builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both location permissions, in the order the activity is expected to request them;
     * opensAskingForLocationOrShowingTheForm compares the whole array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    static ActivityController<MainActivity> start(boolean fineGranted, boolean gps) {
        if (fineGranted) {
            // Only fine location is granted; without it the activity asks for permission instead
            // of showing a form.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup() so that the activity sees the chosen GPS state when it starts.
        shadowOf(controller.get().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return controller.setup();
    }

    static MainActivity open(boolean fineGranted, boolean gps) {
        return start(fineGranted, gps).get();
    }

    static void submit(MainActivity activity, String code, String phone) {
        ((EditText) activity.findViewById(R.id.ediText_code)).setText(code);
        ((EditText) activity.findViewById(R.id.ediText_phonenumber)).setText(phone);
        // Whether the check ends in a toast or a dialog is left for the caller to read.
        activity.findViewById(R.id.button_submit).performClick();
    }

    static MainActivity formWithoutGps() {
        MainActivity activity = open(false, true);
        // Answering with both permissions denied, under the request code 22 the activity asked
        // with, is what shows the form without GPS checks.
        activity.onRequestPermissionsResult(22, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        return activity;
    }

    /** The checks both forms make first. */
    private static void assertEmptyFieldToasts(MainActivity activity) {
        // The empty code is checked first, then the empty phone, each giving its own toast.
        submit(activity, "", "9876");
        assertEquals("Please enter UIC code", ShadowToast.getTextOfLatestToast());
        submit(activity, "ABCD1234", "");
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
    }

    private static void networkOff(Activity activity) {
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void opensAskingForLocationOrShowingTheForm() {
        MainActivity asking = open(false, true);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(22, request.requestCode);
        assertEquals(java.util.Arrays.asList(LOCATION), java.util.Arrays.asList(request.requestedPermissions));
        // While the permission question is open, the form is not laid out, so the submit button is
        // absent.
        assertNull(asking.findViewById(R.id.button_submit));
        // the permission prompt
        assertEquals(22, shadowOf(asking).getNextStartedActivityForResult().requestCode);

        MainActivity granted = open(true, true);
        assertNotNull(granted.findViewById(R.id.button_submit));
        // With fine location already granted, no permission request is made.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        // GPS on: the settings check is met and starts no prompt.
        assertNull(shadowOf(granted).getNextStartedActivityForResult());
    }

    @Test
    public void permissionAnswerChoosesTheForm() {
        // A 7-character code with no network: the GPS form stops at the length, the other at the network.
        MainActivity refused = open(false, true);
        // Fine location refused with coarse granted: the test expects the form without GPS checks,
        // which tests the network before the code length.
        refused.onRequestPermissionsResult(22, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        networkOff(refused);
        submit(refused, "ABCD123", "9876");
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());

        MainActivity granted = open(false, true);
        // Granted in the shadow as well as in the answer, so any later permission check made by
        // the activity also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        granted.onRequestPermissionsResult(22, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        networkOff(granted);
        submit(granted, "ABCD123", "9876");
        // The GPS form rejects the 7-character code before it looks at the network.
        assertEquals("Please enter 8 digit Code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsFormToasts() {
        MainActivity activity = open(true, true);
        assertEmptyFieldToasts(activity);
        // Seven characters fail the 8-character rule while the network is still on.
        submit(activity, "ABCD123", "9876");
        assertEquals("Please enter 8 digit Code", ShadowToast.getTextOfLatestToast());
        // The network is turned off only after the length case, so an 8-character code now reaches
        // the network check.
        networkOff(activity);
        submit(activity, "ABCD1234", "9876");
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsOffSubmitShowsTheSettingsDialog() {
        MainActivity activity = open(true, false);
        // Takes the start's settings prompt off the queue, so that only the button's start is left.
        shadowOf(activity).getNextStartedActivityForResult();
        // With GPS off, a submit on the GPS form opens an alert dialog instead of sending.
        submit(activity, "ABCD1234", "9876");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("GPS is disabled in your device. Do you like to enable it ?", shadowOf(dialog).getMessage());
        // The positive button opens the location source settings with a plain start, not a start
        // for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsOffAtStartPromptsForTheLocationSettings() {
        MainActivity activity = open(true, false);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        // The settings check made at start-up failed with GPS off, so the activity opened the
        // settings screen under request code 1000.
        assertEquals(1000, prompt.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.intent.getAction());
        // Sending RESULT_OK back under the prompt's own request code is what lets the activity
        // show the form.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(activity.findViewById(R.id.button_submit));
    }

    @Test
    public void formWithoutGpsToasts() {
        MainActivity activity = formWithoutGps();
        assertEmptyFieldToasts(activity);
        networkOff(activity);
        // An 8-character code passes the other checks, so only the network is left to fail.
        submit(activity, "ABCD1234", "9876");
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
    }
}
