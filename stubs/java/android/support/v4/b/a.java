package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's permission helpers (shortened name a): the permission check
 * of the compat context and the request of the compat activity. The framework does the work.
 */
public class a {

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        // Framework request only; the support library answers by itself below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
