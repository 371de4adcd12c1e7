/*
 * Settings home screen of the app: two switches turn the incoming and outgoing call screens on or
 * off, and cards open the background picker, the ringtone picker and a privacy page in a browser.
 * onCreate sets up ads and analytics, runs the one-time app initialisation and binds views and
 * listeners. onResume rechecks permissions, writes default preferences on the first run and
 * mirrors the stored switch states. Each switch change is saved through PrefsHelper and also
 * enables or disables the matching broadcast receiver component. Opening the ringtone picker needs
 * permission to write system settings, which is asked for through a dialog that leads to the
 * system settings screen.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.tordetix.dialer.icaller.pstr.helpers.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;
import com.vma.ios.dialer.screen.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // controls
    SwitchCompat incomingCallSwitch, outgoingCallSwitch;
    CardView changeBackgroundCard, changeRingtoneCard, callBlockerCard, privacyCard;
    FrameLayout adPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // fb init;
        com.facebook.ads.e.a(this);

        setContentView(R.layout.activity_main);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);

        // Ad setup runs before the isAdEnabled check below, which decides whether the placeholder
        // is shown.
        AdUtils.initAds(getApplicationContext());
        AnalyticsHelper.init(this, "YOUR_APP_ID", "Dialer Screen for android (Sample Studio)");

        // The placeholder is shown, and an interstitial preloaded and shown, only when ads are
        // enabled; any exception in these steps is caught, so the screen still finishes setting
        // up.
        if(adPlaceholder != null){
            try{
                if(AdUtils.isAdEnabled(getApplicationContext())){
                    adPlaceholder.setVisibility(View.VISIBLE);
                    InterstitialHelper.preload(getApplicationContext());
                    InterstitialHelper.loadAndShow(true, true, this,"fPlaylist");
                }else{
                    // hide it just in case
                    adPlaceholder.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
        }

        bindViews(this);

        // AppState.appInitPending is process-wide, so AppInitializer.init runs once per process
        // even when this activity is created again.
        if(AppState.appInitPending){
            AppInitializer.init(getApplicationContext());
            AppState.appInitPending = false;
        }

        // Listeners are bound here, before onResume first runs, so the setChecked calls made there
        // also reach onCheckedChanged.
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check whether all permissions required are granted or not
        try {
            // These checks run on every resume, so a permission revoked in system settings is
            // asked for again on return; an exception from one check skips the checks after it.
            PermissionUtils.checkCallPermission(this, getApplicationContext());
            PermissionUtils.checkStoragePermission(this, getApplicationContext());
            PermissionUtils.checkContactsPermission(this, getApplicationContext());
            PermissionUtils.checkOverlayPermission(this, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check if 1st lunch
        if (!PrefsHelper.isSet(this, PrefsHelper.KEY_INITIALIZED)) {
            // initialized has been set. first lunch is over
            PrefsHelper.setPref(this, PrefsHelper.KEY_INITIALIZED, "false");

            // set default preferences
            PrefsHelper.setPref(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
            // First-run defaults: both call screens on and background index 0, which the call
            // screens read as the first background id.
            PrefsHelper.setPref(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
            PrefsHelper.setPref(this, PrefsHelper.KEY_BACKGROUND_INDEX, "0");
            // setChecked(true) on a switch that is off fires onCheckedChanged, which stores "true"
            // again and enables the receiver component.
            incomingCallSwitch.setChecked(true);
            outgoingCallSwitch.setChecked(true);
        }

        // set desired preferences
        String incomingEnabled = PrefsHelper.getPref(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
        String outgoingEnabled = PrefsHelper.getPref(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");

        // Only a stored "true" turns a switch on. Any other value, including "false", leaves the
        // switch as it already is and fires no listener.
        if (Boolean.parseBoolean(incomingEnabled)) incomingCallSwitch.setChecked(true);
        if (Boolean.parseBoolean(outgoingEnabled)) outgoingCallSwitch.setChecked(true);

    }

    private void bindListeners() {
        incomingCallSwitch.setOnCheckedChangeListener(this);
        outgoingCallSwitch.setOnCheckedChangeListener(this);
        changeBackgroundCard.setOnClickListener(this);
        changeRingtoneCard.setOnClickListener(this);
        callBlockerCard.setOnClickListener(this);
        privacyCard.setOnClickListener(this);
    }

    private void bindViews(MainActivity mainActivity) {
        incomingCallSwitch = mainActivity.findViewById(R.id.incomingcallswitch);
        outgoingCallSwitch = mainActivity.findViewById(R.id.outgoingcallswitch);
        changeBackgroundCard = mainActivity.findViewById(R.id.changebgcard);
        changeRingtoneCard = mainActivity.findViewById(R.id.changeringtonecard);
        callBlockerCard = mainActivity.findViewById(R.id.callblockercard);
        privacyCard = mainActivity.findViewById(R.id.privacy);
    }

    /**
     * Returns true when writing system settings is already allowed. Otherwise it shows a dialog
     * whose positive button opens the system screen for this package with request code 1, and it
     * returns false at once, before the user answers. showUserTryAgain changes only the texts:
     * false gives "need WRITE_SETTINGS permission" with "ok", and true gives "you deny the
     * permission" with "try again".
     */
    private boolean checkWriteSettingsPermission(boolean showUserTryAgain) {
        String message = "need WRITE_SETTINGS permission";
        if(showUserTryAgain) message = "you deny the permission";
        String btnTxt = "ok";
        if(showUserTryAgain) btnTxt = "try again";
        // M - Android 6.0 or later, use new android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS permission
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From Android 6.0, writing system settings is a special permission granted on a
            // settings screen, and Settings.System.canWrite reports whether it has been granted.
            if (Settings.System.canWrite(MainActivity.this)) {
                return true;
            }

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 1);
                        }
                    })
                    .setNegativeButton("cancel", null)
                    .create()
                    .show();
            return false;
        }

        //pre M - 5.1 use old Manifest.permission.WRITE_SETTINGS permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    }
                })
                .setNegativeButton("cancel", null)
                .create()
                .show();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes back from the write-settings screen. The check runs again with the
        // retry texts: a still-denied permission shows the dialog again, and a granted one returns
        // true without opening the ringtone picker, so the user must tap the card again.
        if (requestCode == 1)
            checkWriteSettingsPermission(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back runs the normal handling, then opens MoreApps and finishes this screen.
        startActivity(new Intent(this, MoreApps.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting adPending here arms one pending ad load for the next card click in a later
        // MainActivity.
        AppState.adPending = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // DONT_KILL_APP changes a receiver's enabled state without stopping the app's process, and
        // the setting stays until it is changed again, so the receiver only gets broadcasts while
        // its switch is on.
        switch (buttonView.getId()) {
            case R.id.incomingcallswitch:
                if (isChecked) {
                    PrefsHelper.setPref(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
                    ComponentName receiver = new ComponentName(getApplicationContext(), IncomingBroadcastReceiver.class);
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    PrefsHelper.setPref(this, PrefsHelper.KEY_INCOMING_ENABLED, "false");
                    ComponentName receiver = new ComponentName(getApplicationContext(), IncomingBroadcastReceiver.class);
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                break;
            case R.id.outgoingcallswitch:
                if (isChecked) {
                    PrefsHelper.setPref(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
                    ComponentName receiver = new ComponentName(getApplicationContext(), OutgoingBroadcastReceiver.class);
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    PrefsHelper.setPref(this, PrefsHelper.KEY_OUTGOING_ENABLED, "false");
                    ComponentName receiver = new ComponentName(getApplicationContext(), OutgoingBroadcastReceiver.class);
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.changebgcard:
                // Every card that finds adPending set clears it first, so at most one pending ad
                // loads until onDestroy sets the flag again.
                if(AppState.adPending){
                    AppState.adPending = false;
                    AdUtils.loadPendingAd(getApplicationContext());
                }
                intent = new Intent(this, ChangeBackgroundActivity.class);
                startActivity(intent);
                break;
            case R.id.changeringtonecard:
                if(AppState.adPending){
                    AppState.adPending = false;
                    AdUtils.loadPendingAd(getApplicationContext());
                }
                // The ringtone picker opens only if writing settings is already allowed; otherwise
                // the user sees the dialog shown by checkWriteSettingsPermission.
                if(checkWriteSettingsPermission(false)){
                    intent = new Intent(this, RingtoneFolderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.privacy:
                if(AppState.adPending){
                    AppState.adPending = false;
                    AdUtils.loadPendingAd(getApplicationContext());
                }
                Uri webpage = Uri.parse("https://apps-maker.example/privacy-policy/");
                Intent wIntent = new Intent(Intent.ACTION_VIEW, webpage);
                // CATEGORY_BROWSABLE limits the choice to activities that can be opened from a web
                // page, such as a browser.
                wIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(wIntent);
                break;
        }
    }

}
