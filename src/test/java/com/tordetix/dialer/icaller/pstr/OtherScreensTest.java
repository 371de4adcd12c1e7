/*
 * Robolectric tests that drive four screens and check what each leaves behind: the background
 * picker stores the chosen index and the outgoing call screen then draws that background; the
 * ringtone list reads ringtones from a fake media provider and makes the tapped one the phone's
 * ringtone; the same list shows a label when it has no ringtones; and the more-apps button starts
 * a view intent. The background test takes its expected order from CallHelper.loadBackgroundIds
 * and uses CallScreensTest helpers to open a call screen and read a drawable's resource.
 */
package com.tordetix.dialer.icaller.pstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.helpers.CallHelper;
import com.tordetix.dialer.icaller.pstr.helpers.PrefsHelper;
import com.vma.ios.dialer.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /** The phone's media: two ringtones. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The URI, selection and order are ignored and each row is filled by position, so the
         * caller's projection must list the id column before the title column; ids 7 and 9 are the
         * ones the ringtone test expects.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Bells"});
            cursor.addRow(new Object[]{9L, "Chimes"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingABackgroundStoresItAndTheCallScreensDrawIt() {
        ChangeBackgroundActivity activity = Robolectric.setupActivity(ChangeBackgroundActivity.class);
        LinearLayout list = activity.findViewById(R.id.backgroundlist);
        ArrayList<Integer> ids = new ArrayList<>();
        CallHelper.loadBackgroundIds(ids);
        // The picker must build one child per background id, in the same order, each painted with
        // the matching drawable.
        assertEquals(ids.size(), list.getChildCount());
        for (int i = 0; i < ids.size(); i++) {
            assertEquals((int) ids.get(i), CallScreensTest.resourceOf(list.getChildAt(i).getBackground()));
        }

        // Tapping the fourth child stores its index as the string "3", and the picker then
        // finishes itself.
        list.getChildAt(3).performClick();
        assertEquals("3", PrefsHelper.getPref(app, PrefsHelper.KEY_BACKGROUND_INDEX, null));
        assertTrue(activity.isFinishing());
        OutgoingCallActivity call = CallScreensTest.open(OutgoingCallActivity.class, "+15550100");
        // The call screen reads that stored index back, so its top frame must show ids.get(3).
        assertEquals((int) ids.get(3), CallScreensTest.resourceOf(call.topFrameLayout.getBackground()));
    }

    @Test
    public void tappingARingtoneMakesItThePhonesRingtone() {
        // Registered under the media authority, so the activity's MediaStore queries reach the
        // two-row provider above.
        Robolectric.setupContentProvider(Media.class, "media");
        RingtoneFolderActivity activity = Robolectric.setupActivity(RingtoneFolderActivity.class);
        ListView list = activity.findViewById(R.id.ringtonelist);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lblnoringtones).getVisibility());

        // Robolectric does not build ListView children until populateItems runs, so getChildAt
        // would return null before this call.
        shadowOf(list).populateItems();
        assertEquals("Chimes", ((TextView) list.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(1);
        // Position 1 is the "Chimes" row with id 9, so the expected default ringtone is the
        // external audio URI with 9 appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 9),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Chimes is now your ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRingtonesShowsALineThatSaysSo() {
        // No media provider is set up in this test, so the list has no ringtones and the label
        // must be visible.
        RingtoneFolderActivity activity = Robolectric.setupActivity(RingtoneFolderActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblnoringtones).getVisibility());
    }

    @Test
    public void moreAppsOpensTheMakersSite() {
        MoreApps activity = Robolectric.setupActivity(MoreApps.class);
        activity.findViewById(R.id.btnmoreapps).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://apps-maker.example/", site.getDataString());
    }
}
