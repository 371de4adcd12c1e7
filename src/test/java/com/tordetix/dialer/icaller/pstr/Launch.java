/*
 * Renders one app screen headlessly at 360 by 640 dp and saves it as a PNG. The screen is the
 * launcher's main activity, or the screen a receiver starts for a simulated call when the call
 * property is set. Native graphics mode makes view.draw produce real pixels. The text before the
 * colon in the property chooses the broadcast and names the file, and the text after it is the
 * number.
 */
package com.tordetix.dialer.icaller.pstr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=Launch` opens the app as the launcher does, and with
 * -Dcall=incoming:NUMBER or -Dcall=outgoing:NUMBER does the phone's part of a call instead.
 * Each writes a picture of the screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String call = System.getProperty("call", "");
        String name = "main";
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!call.isEmpty()) {
            // The value must contain a colon: without one, indexOf returns -1 and substring(0, -1)
            // throws.
            name = call.substring(0, call.indexOf(':'));
            String number = call.substring(call.indexOf(':') + 1);
            // Any prefix other than incoming, such as outgoing or a misspelling, sends the
            // outgoing-call broadcast, but the file is still named after the prefix.
            app.sendBroadcast(name.equals("incoming")
                    ? new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number)
                    : new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
            // If no receiver started a screen, this is null and the next step fails.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The screen class comes from the intent, so one path serves the main, incoming and
        // outgoing screens.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs any work the screen posted during startup before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();

        View view = activity.getWindow().getDecorView();
        // The decor view is laid out at the qualifier's size, so its width and height size the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the process's working directory; mkdirs also creates target if needed and
        // does nothing if the folder exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
