// Stand-in for the support library's AppCompatActivity (not served by any registry here): the platform Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
