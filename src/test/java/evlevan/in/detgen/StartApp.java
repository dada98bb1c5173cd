/*
 * Runs the app once as a console program rather than as a check: it asserts nothing, and its
 * results are the lines it prints. The launcher class is found from the package manager's launch
 * intent and loaded by name, so it follows the manifest instead of naming MainActivity. The code
 * and phone number come from system properties, with the phone defaulting to empty.
 */
package evlevan.in.detgen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as the launcher does: the manifest's launcher activity, opened
 * with the launch intent. The user refuses the location permission, so the form without GPS
 * checks is shown; with -Duic and -Dphone it types them, taps submit and prints the verdict.
 * Not one of the tests: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loaded from the component name of the launch intent and narrowed to Activity, so a
        // launcher that is not an Activity fails here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("opened " + launcher.getName() + "; permissions asked under request code "
                + shadowOf(activity).getLastRequestedPermission().requestCode + "; the user refuses");
        // Only fine location is answered, denied, under request code 22, which is enough to show
        // the form without GPS checks.
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Button submit = activity.findViewById(R.id.button_submit);
        System.out.println("form shown, button \"" + submit.getText() + "\"");

        String uic = System.getProperty("uic");
        if (uic == null) {
            // Without -Duic the run ends once the form has been shown.
            return;
        }
        ((EditText) activity.findViewById(R.id.ediText_code)).setText(uic);
        ((EditText) activity.findViewById(R.id.ediText_phonenumber)).setText(System.getProperty("phone", ""));
        // Tasks run inline only around the click, and the default executor is back before the
        // result is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog means that a reply was handled; otherwise the latest toast tells where
        // the form stopped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.textView)).getText());
        } else {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
