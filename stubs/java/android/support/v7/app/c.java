package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity (shortened name c), which MainActivity
 * extends. The framework's Activity does the work.
 */
public class c extends Activity {
}
