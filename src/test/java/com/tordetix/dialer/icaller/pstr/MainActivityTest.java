/*
 * Checks the main screen's switches, cards, back button and permission prompts under Robolectric.
 * Each test builds a fresh MainActivity, clicks its views, and then reads the stored string prefs,
 * the receivers' component states and the activities it started. WRITE_SETTINGS access is set
 * through the AppOpsManager shadow, and permission grants and overlay access through the
 * application and Settings shadows.
 */
package com.tordetix.dialer.icaller.pstr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.tordetix.dialer.icaller.pstr.helpers.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drops the screens opened during startup, such as the overlay settings screen and permission
     * requests, so a test sees only starts caused by its own clicks.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private String pref(String key) {
        // A null default lets a test tell a missing key from a stored value.
        return PrefsHelper.getPref(app, key, null);
    }

    /**
     * The receivers are switched on and off as manifest components, so their state is read from
     * PackageManager.
     */
    private int receiverState(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    /**
     * Write-settings access is an app op rather than a runtime grant, so it is set through
     * AppOpsManager's shadow for this uid and package.
     */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Reads and removes the next started intent and returns the class name of its target.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartTurnsBothCallScreensOn() {
        MainActivity activity = start();

        assertTrue(activity.incomingCallSwitch.isChecked());
        assertTrue(activity.outgoingCallSwitch.isChecked());
        // On a first start both switches store the string "true" and the background index is
        // stored as "0".
        assertEquals("true", pref(PrefsHelper.KEY_INCOMING_ENABLED));
        assertEquals("true", pref(PrefsHelper.KEY_OUTGOING_ENABLED));
        assertEquals("0", pref(PrefsHelper.KEY_BACKGROUND_INDEX));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));
    }

    @Test
    public void eachSwitchStoresItsPrefAndTurnsItsReceiverOnOrOff() {
        MainActivity activity = start();

        // Each click flips one switch; a switch affects only its own receiver, so the outgoing
        // receiver stays enabled here.
        activity.incomingCallSwitch.performClick();
        assertEquals("false", pref(PrefsHelper.KEY_INCOMING_ENABLED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));

        activity.outgoingCallSwitch.performClick();
        assertEquals("false", pref(PrefsHelper.KEY_OUTGOING_ENABLED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(OutgoingBroadcastReceiver.class));

        // Clicking both switches again restores both prefs and both receivers.
        activity.incomingCallSwitch.performClick();
        activity.outgoingCallSwitch.performClick();
        assertEquals("true", pref(PrefsHelper.KEY_INCOMING_ENABLED));
        assertEquals("true", pref(PrefsHelper.KEY_OUTGOING_ENABLED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));
    }

    @Test
    public void backgroundCardOpensItsScreenAndRingtoneCardAsksForSettingsFirst() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // Write-settings access is denied before the clicks.
        writeSettings(AppOpsManager.MODE_ERRORED);

        activity.changeBackgroundCard.performClick();
        assertEquals(ChangeBackgroundActivity.class.getName(), started(activity));

        // Without access, the ringtone card opens a dialog instead of a screen; its positive
        // button starts the system write-settings screen for a result.
        activity.changeRingtoneCard.performClick();
        assertNull(shadow.getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("need WRITE_SETTINGS permission", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        // back from the settings screen without the access: asked again
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("you deny the permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With access granted, the same card opens the ringtone list directly.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        activity.changeRingtoneCard.performClick();
        assertEquals(RingtoneFolderActivity.class.getName(), started(activity));
    }

    @Test
    public void privacyCardOpensThePageAndBackOpensMoreApps() {
        MainActivity activity = start();

        // The privacy card opens the policy page through an ACTION_VIEW intent.
        activity.privacyCard.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://apps-maker.example/privacy-policy/", page.getDataString());

        // Back opens MoreApps and finishes the main screen.
        activity.onBackPressed();
        assertEquals(MoreApps.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedOnResume() {
        // With nothing granted, the overlay settings screen is the first start, and the last
        // recorded request holds only READ_CONTACTS, because each permission group is requested
        // separately.
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadow.getLastRequestedPermission().requestedPermissions);

        // all granted but one: only that one is asked for, and the overlay screen stays shut
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        shadow = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With overlay access allowed, the first start is the permission request itself.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadow.getLastRequestedPermission().requestedPermissions);
    }
}
