// Stand-in for the support library's AppCompatActivity (android.support.v7.app): the screens call only plain
// Activity members, so it is a plain Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Not a FragmentActivity, unlike the library.
 */
public class AppCompatActivity extends Activity {
}
