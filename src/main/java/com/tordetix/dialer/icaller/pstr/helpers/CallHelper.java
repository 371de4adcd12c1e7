/*
 * Shared call-screen helpers: the ordered list of background drawables, caller name and photo
 * lookups in the phone's contacts, and ending the current call. Both lookups go through lookup,
 * which queries PhoneLookup's filter URI for a single column and returns the first row's value or
 * null. getContactName falls back to the raw number, and getContactPhotoUri falls back to null.
 */
package com.tordetix.dialer.icaller.pstr.helpers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import com.vma.ios.dialer.screen.R;

import java.util.ArrayList;

public class CallHelper {

    /**
     * Key of the incoming or dialled number in the intents both receivers send to the call
     * screens.
     */
    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    // index 0 is the default background
    public static void loadBackgroundIds(ArrayList<Integer> backgroundIds) {
        // Appends to the caller's list without clearing it; this order fixes the index each
        // background is saved under, so bg_call_3 is index 2.
        backgroundIds.add(R.drawable.bg_call_1);
        backgroundIds.add(R.drawable.bg_call_2);
        backgroundIds.add(R.drawable.bg_call_3);
        backgroundIds.add(R.drawable.bg_call_4);
    }

    public static String getContactName(String number, Context context) {
        String name = lookup(number, context, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name != null ? name : number;
    }

    public static Uri getContactPhotoUri(String number, Context context) {
        String photo = lookup(number, context, ContactsContract.PhoneLookup.PHOTO_URI);
        return photo != null ? Uri.parse(photo) : null;
    }

    private static String lookup(String number, Context context, String column) {
        // A null or empty number skips the query, and getContactName then returns that same null
        // or empty value.
        if (number == null || number.isEmpty()) return null;
        // Uri.encode escapes characters such as + so the whole number stays one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void endCall(Activity activity) {
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        // Without ANSWER_PHONE_CALLS this throws SecurityException, so finish is not reached and
        // the screen stays open for the caller to handle.
        telecomManager.endCall();
        activity.finish();
    }
}
