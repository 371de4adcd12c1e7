/*
 * Drives the two call screens end to end under Robolectric. Phone broadcasts go to the app's
 * receivers, and the screens are built from the intents those receivers start. Contacts come from
 * a provider holding one contact, call ending goes through a TelecomManager shadow that counts or
 * refuses, and answering goes through a media session registered under the telecom package. Static
 * fields on the shadow are shared across tests, so each test that relies on them sets or resets
 * them itself.
 */
package com.tordetix.dialer.icaller.pstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tordetix.dialer.icaller.pstr.helpers.CallHelper;
import com.tordetix.dialer.icaller.pstr.helpers.PrefsHelper;
import com.vma.ios.dialer.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The class-level Config installs EndCallShadow for every test, so each endCall the screens make
 * is counted or refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallScreensTest.EndCallShadow.class)
public class CallScreensTest {

    /**
     * KNOWN has a row in the Contacts provider below, and UNKNOWN has none, which exercises the
     * fallbacks.
     */
    static final String KNOWN = "+15550100", UNKNOWN = "+15550199";
    /**
     * The photo URI the provider returns for KNOWN, compared as a parsed Uri against the screen's
     * callerImageUri.
     */
    static final Uri PHOTO = Uri.parse("content://com.android.contacts/display_photo/1");

    /** The phone's contacts: one contact, with a photo. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // getLastPathSegment decodes the encoded number, so KNOWN matches again; any other
            // number gets an empty cursor, which lookup reads as no match.
            if (KNOWN.equals(uri.getLastPathSegment())) {
                // Only the first projected column is checked: DISPLAY_NAME yields Ada and any
                // other column yields the photo URI, because CallHelper.lookup asks for one column
                // per query.
                cursor.addRow(new Object[]{ContactsContract.PhoneLookup.DISPLAY_NAME.equals(projection[0]) ? "Ada" : PHOTO.toString()});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Counts the calls ended through TelecomManager, or refuses, as without ANSWER_PHONE_CALLS. */
    @Implements(TelecomManager.class)
    public static class EndCallShadow extends ShadowTelecomManager {
        /**
         * Static, so the count carries over between tests until a test zeroes it.
         */
        static int ended;
        static boolean refused;
        @Implementation @Override public boolean endCall() {
            // The SecurityException escapes CallHelper.endCall before finish, which is the path
            // the refusal test checks.
            if (refused) throw new SecurityException("ANSWER_PHONE_CALLS");
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a broadcast as the phone would, checks that the receiver started the expected screen
     * with the expected number, and builds that screen through create, start, resume and visible.
     */
    private Activity callFrom(Intent broadcast, Class<? extends Activity> screen, String number) {
        app.sendBroadcast(broadcast);
        // The main looper is paused under Robolectric, so the receiver runs only when the looper
        // is idled; until then no started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(number, started.getStringExtra(CallHelper.EXTRA_PHONE_NUMBER));
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Takes the state as an argument so a test can also send a non-ringing state.
     */
    private static Intent ringing(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /**
     * Skips the receivers and starts a screen directly with the number extra.
     */
    static <T extends Activity> T open(Class<T> screen, String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(CallHelper.EXTRA_PHONE_NUMBER, number);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Robolectric records the resource id a drawable was inflated from, so tests compare ids
     * instead of pixels.
     */
    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void ringingOpensTheIncomingScreenWithTheCaller() {
        // Registers the provider under the contacts authority so PhoneLookup queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Index "2" should select the third background, bg_call_3, which is asserted below.
        PrefsHelper.setPref(app, PrefsHelper.KEY_BACKGROUND_INDEX, "2");
        app.sendBroadcast(ringing(TelephonyManager.EXTRA_STATE_IDLE, KNOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // The idle broadcast must open nothing, so the only started activity is the one from the
        // ringing broadcast.
        assertNull(shadowOf(app).getNextStartedActivity());

        IncomingCallActivity activity = (IncomingCallActivity) callFrom(
                ringing(TelephonyManager.EXTRA_STATE_RINGING, KNOWN), IncomingCallActivity.class, KNOWN);

        // KNOWN resolves to Ada with a photo, while the number label still shows the raw number.
        assertEquals("Ada", activity.callerNameLabel.getText().toString());
        assertEquals(KNOWN, activity.callerNumberLabel.getText().toString());
        assertEquals(PHOTO, activity.callerImageUri);
        assertEquals(R.drawable.bg_call_3, resourceOf(activity.topFrameLayout.getBackground()));
        assertEquals(View.VISIBLE, activity.adBar.getVisibility());
    }

    @Test
    public void diallingOpensTheOutgoingScreenAndItsTimerRuns() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        OutgoingCallActivity activity = (OutgoingCallActivity) callFrom(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, UNKNOWN),
                OutgoingCallActivity.class, UNKNOWN);

        // UNKNOWN has no contact row, so the name falls back to the number, the image URI stays
        // null and the default contact drawable shows.
        assertEquals(UNKNOWN, activity.callerNameLabel.getText().toString());
        assertEquals(UNKNOWN, activity.callerNumberLabel.getText().toString());
        assertNull(activity.callerImageUri);
        assertEquals(R.drawable.contact_default, resourceOf(activity.callerImage.getDrawable()));
        // No background index is stored in this test, and the screen shows index 0.
        assertEquals(R.drawable.bg_call_1, resourceOf(activity.topFrameLayout.getBackground()));
        assertEquals(View.VISIBLE, activity.adBar.getVisibility());

        // the host attaches the window but never reports it shown, as the phone does
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Advances the paused looper's clock by 3.5 s and runs what the timer posted in that time;
        // three whole seconds read 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", activity.callTimer.getText().toString());
    }

    @Test
    public void declineEndsTheCallAndClosesEitherScreen() {
        // The count is static and shared, so it is zeroed before counting.
        EndCallShadow.ended = 0;
        IncomingCallActivity incoming = open(IncomingCallActivity.class, KNOWN);
        incoming.declineButton.performClick();
        assertEquals(1, EndCallShadow.ended);
        assertTrue(incoming.isFinishing());

        OutgoingCallActivity outgoing = open(OutgoingCallActivity.class, KNOWN);
        outgoing.declineButton.performClick();
        // The second decline brings the shared count from 1 to 2, showing that each screen ends
        // the call once.
        assertEquals(2, EndCallShadow.ended);
        assertTrue(outgoing.isFinishing());
    }

    @Test
    public void declineThatTheSystemRefusesKeepsTheIncomingScreenAndSaysSo() {
        EndCallShadow.refused = true;
        try {
            IncomingCallActivity incoming = open(IncomingCallActivity.class, KNOWN);
            incoming.declineButton.performClick();
            assertFalse(incoming.isFinishing());
            assertEquals(app.getString(R.string.end_call_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            EndCallShadow.refused = false;
        }
    }

    @Test
    public void acceptAnswersThroughTheTelecomSessionAndOpensTheCallScreen() throws Exception {
        IncomingCallActivity activity = open(IncomingCallActivity.class, KNOWN);
        activity.acceptButton.performClick();
        // Gives the answering thread time to finish before checking that nothing happened without
        // a telecom session.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A controller whose package is the telecom server, registered as an active session, is
        // the session the screen answers through.
        MediaController telecom = new MediaController(app, new MediaSession(app, "call").getSessionToken());
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(telecom);
        activity.acceptButton.performClick();
        Intent answered = null;
        // the screen answers on a thread of its own
        for (long end = SystemClock.uptimeMillis() + 5000; (answered == null || !activity.isFinishing())
                && SystemClock.uptimeMillis() < end; Thread.sleep(20)) {
            // getNextStartedActivity removes the intent from the queue, so it is read only until
            // it first appears.
            if (answered == null) answered = shadowOf(app).getNextStartedActivity();
        }
        // Answering hands the call to the outgoing screen with the same number.
        assertEquals(OutgoingCallActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals(KNOWN, answered.getStringExtra(CallHelper.EXTRA_PHONE_NUMBER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outgoingControlsSwitchAudioAndOpenDialerAndContacts() {
        OutgoingCallActivity activity = open(OutgoingCallActivity.class, KNOWN);
        AudioManager audio = app.getSystemService(AudioManager.class);

        // Each button toggles: the first click turns the setting on and swaps its icon, and the
        // second click turns it off again.
        activity.loudspeakerButton.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loud_speaker, resourceOf(activity.loudspeakerButton.getDrawable()));
        activity.loudspeakerButton.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loud_speaker_off, resourceOf(activity.loudspeakerButton.getDrawable()));

        activity.muteMicButton.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_off, resourceOf(activity.muteMicButton.getDrawable()));
        activity.muteMicButton.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_on, resourceOf(activity.muteMicButton.getDrawable()));

        // The dialpad button opens the system dialer, and the contact button opens a picker
        // limited to phone numbers.
        activity.dialpadButton.performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        activity.contactButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
    }

    @Test
    public void backgroundIndexThatIsNoNumberLeavesTheIncomingBackground() {
        // A value that does not parse as a number leaves the background set by the layout, a plain
        // colour.
        PrefsHelper.setPref(app, PrefsHelper.KEY_BACKGROUND_INDEX, "blue");
        IncomingCallActivity activity = open(IncomingCallActivity.class, KNOWN);
        assertTrue(activity.topFrameLayout.getBackground() instanceof ColorDrawable);
    }
}
