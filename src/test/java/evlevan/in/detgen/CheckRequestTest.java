/*
 * Runs MainActivity end to end against a local HTTP check service. Before each test the service
 * starts on a free port with the codes file, the check.url system property is pointed at it, and
 * AsyncTask work is made to run on the calling thread, so a submit followed by idling the main
 * looper leaves the reply's dialog ready to read. The geocoder shadow gives one fixed address for
 * any coordinates, so the location field the GPS form sends can be predicted. Verdicts are read
 * from the latest dialog's text view and from the resource id its icon was created from. The
 * service remembers used codes for its own life, which is one test, so checking the same code
 * twice within a test gives the already-used case.
 */
package evlevan.in.detgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import checkservice.CheckService;

/** Checking a code, looking the place up and both forms' send paths, against the checking-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckRequestTest.GeocoderWithAddress.class)
public class CheckRequestTest {
    /**
     * Created before each test and stopped after it, so the used codes it remembers never carry
     * over from one test to the next.
     */
    private CheckService service;

    /** A geocoder that finds one address for any place. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubLocality("Koramangala");
            address.setLocality("Bengaluru");
            address.setAdminArea("Karnataka");
            address.setCountryName("India");
            address.setPostalCode("560034");
            // The same single address comes back whatever the coordinates and maxResults; the GPS
            // test expects its parts joined as "Koramangala, Bengaluru, Karnataka, India- 560034".
            return Collections.singletonList(address);
        }
    }

    @Before
    public void startService() throws Exception {
        // Port 0 lets the service take a free port; the codes path is relative, so the tests must
        // run from the project root.
        service = CheckService.start(0, Paths.get("stubs/server/checkservice/codes.txt"));
        // Built from the port the service actually bound, since 0 was asked for;
        // replyThatIsNotJsonShowsNoDialog overwrites it with a path the service has no context
        // for.
        System.setProperty("check.url", "http://127.0.0.1:" + service.port() + "/android/check_uic.php");
        // Runs AsyncTask work inline on the submitting thread, so the request is finished by the
        // time the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        // Clears the inline executor so tests that come later do not keep running tasks on the
        // calling thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        System.clearProperty("check.url");
        service.stop();
    }

    /** Submits and returns the dialog shown once the reply is handled. */
    private static Dialog check(MainActivity activity, String code) {
        MainActivityTest.submit(activity, code, "98 76");
        // Idling the main looper runs whatever the reply handling posted there, so the verdict
        // dialog is already showing when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // When no verdict dialog appears, this is the progress dialog instead, which
        // replyThatIsNotJsonShowsNoDialog relies on.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertVerdict(Dialog dialog, String message, int icon) {
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        // Compares the resource id the icon drawable was created from, so a different drawable
        // fails even if it looks the same.
        assertEquals(icon, shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void verdictsOnTheFormWithoutGps() {
        MainActivity activity = MainActivityTest.formWithoutGps();
        Dialog genuine = check(activity, "ABCD1234");
        // The service answers with its genuine message and the company name from the codes file,
        // and the dialog text wraps that name, here Acme Foods.
        assertVerdict(genuine, "Ok verified, This is original product of Acme Foods Thank you.", R.drawable.verygood_icon);
        // Every progress dialog shown during the check must be dismissed once the reply has been
        // handled.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                assertFalse(shown.isShowing());
            }
        }
        genuine.findViewById(R.id.button).performClick();
        assertFalse(genuine.isShowing());

        // The same code a second time: the service now finds it in its used set and answers
        // already used, shown with the noo icon.
        assertVerdict(check(activity, "ABCD1234"), "Sorry,This code is already used,the product may not be genuine.", R.drawable.noo);
        // ZZZZ0000 is expected to be missing from the codes file, so the service answers not
        // genuine with an empty company name.
        assertVerdict(check(activity, "ZZZZ0000"), "The code entered is not valid, Product may not be genuine.", R.drawable.bad_icon);
    }

    @Test
    public void replyThatIsNotJsonShowsNoDialog() {
        // The service has no context for this path, so its HttpServer answers with its own 404
        // page rather than JSON.
        System.setProperty("check.url", "http://127.0.0.1:" + service.port() + "/no/such/page");
        MainActivity activity = MainActivityTest.formWithoutGps();
        Dialog latest = check(activity, "ABCD1234");
        // The latest dialog is still the progress dialog, now dismissed, which shows that no
        // verdict dialog was opened.
        assertTrue(latest instanceof ProgressDialog);
        assertFalse(latest.isShowing());
    }

    @Test
    public void gpsFormSendsTheGeocodedPlace() {
        MainActivity activity = MainActivityTest.open(true, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.93);
        fix.setLongitude(77.62);
        // The fix reaches the activity before the submit; the geocoder shadow turns any
        // coordinates into the fixed address.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);

        // The service prints each check to System.out, so capturing it shows the fields the app
        // posted; the finally block restores the stream even if the check throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Dialog dialog;
        try {
            dialog = check(activity, "GEN00001");
        } finally {
            System.setOut(out);
        }
        // The location is the address parts joined by ", ", with "- " before the postal code.
        assertTrue(printed.toString().contains("check uic=GEN00001 phone_number=98 76 location=Koramangala, Bengaluru, Karnataka, India- 560034"));
        assertVerdict(dialog, "Ok verified, This is original product of Evergreen Textiles Thank you.", R.drawable.verygood_icon);
    }

    @Test
    public void gpsFormWithNoFixSendsWithoutAPlaceAndDestroyStopsUpdates() {
        ActivityController<MainActivity> controller = MainActivityTest.start(true, true);
        // No fix was simulated, yet the check still goes through; UIC77777 is expected to belong
        // to Northwind Pharma in the codes file.
        assertVerdict(check(controller.get(), "UIC77777"), "Ok verified, This is original product of Northwind Pharma Thank you.", R.drawable.verygood_icon);
        ShadowLocationManager locations = shadowOf(controller.get().getSystemService(LocationManager.class));
        // The GPS form registered a location listener when it started, and destroying the activity
        // must remove every one.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        controller.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
