// Stand-in for the support library's ActionBarActivity, which no registry here serves: a plain
// Activity; the action bar comes from the platform theme in the manifest.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
