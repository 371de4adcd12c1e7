/*
 * Shows a full-screen incoming-call screen for the number passed in the launch intent, with the
 * contact's name and photo, a user-chosen background and a banner ad when a network is up.
 * onCreate binds views, starts the ad, loads the list of background ids and registers a call-state
 * listener. onResume fills in the caller details and background each time the screen returns to
 * the front, and onDestroy frees the ad and unregisters the listener. Declining goes through
 * CallHelper.endCall. Accepting simulates a headset-button press and then hands over to
 * OutgoingCallActivity with the same number.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tordetix.dialer.icaller.pstr.helpers.CallHelper;
import com.tordetix.dialer.icaller.pstr.helpers.PrefsHelper;
import com.vma.ios.dialer.screen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields are filled by bindViews in onCreate and must be set before bindClickListeners and
 * onResume use them.
 */
public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView declineButton,acceptButton;
    CircleImageView callerImage;
    TextView callerNameLabel, callerNumberLabel;
    LinearLayout topDownLayout;
    Handler adHandler;
    /**
     * Stays null when onCreate found no network, which is why onDestroy checks it before calling
     * destroy.
     */
    AdView adView;
    FrameLayout topFrameLayout, adBar;
    PhoneStateListener phoneStateListener;

    /**
     * Read once in onCreate from the launch extras; onResume and both accept paths reuse it.
     */
    String callerNumber;
    Uri callerImageUri = null;
    /**
     * Drawable ids filled by CallHelper.loadBackgroundIds; the stored background index picks one
     * of them in onResume.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        // getExtras returns null when the launch intent has no extras, so whoever starts this
        // screen must put EXTRA_PHONE_NUMBER in it.
        Bundle bundle = getIntent().getExtras();
        callerNumber = bundle.getString(CallHelper.EXTRA_PHONE_NUMBER);
        bindViews(this);
        adBar = findViewById(R.id.adBar);

        // The ad is built only when a network is up; the bar keeps its layout visibility until the
        // listener reports a load.
        if(isNetworkAvailable()){
            loadAd(adBar);
        }

        bindClickListeners();
        CallHelper.loadBackgroundIds(backgroundIds);

        // AppState.callInitPending is a process-wide flag. The first call screen that opens with a
        // network runs AppInitializer.init, and the flag is cleared only after init returns, so an
        // init that throws is tried again by the next call screen.
        if(isNetworkAvailable()){
            try{
                if(AppState.callInitPending){
                    AppInitializer.init(getApplicationContext());
                    AppState.callInitPending = false;
                }
            }catch (Exception e){
            }
        }

        try {
            // Only logs the three call states; nothing on this screen changes in response.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Log.e("State:", "Ring");
                        // Phone is ringing.
                    }else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.e("State:", "idle");
                        // Phone idle or hang up
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Log.e("State:", "off");
                        // Phone in a call
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null){
                // The listener stays registered with LISTEN_CALL_STATE until onDestroy
                // unregisters it.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }catch (Exception e){
        }
    }

    /**
     * Creates the banner in code, adds it centred to the given bar and starts a request. The
     * handler is built on the main thread, so the listener's message 121 is handled there and the
     * bar's visibility changes on the UI thread.
     */
    private void loadAd(FrameLayout bannerAdBar) {
        adHandler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                // 121 is sent by the banner listener once the ad has loaded
                if(msg.what == 121) adBar.setVisibility(View.VISIBLE);
                // Returning false lets Handler fall through to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adView.setAdSize(AdSize.g);
        adView.setAdListener(new BannerAdListener(this, adHandler));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        bannerAdBar.addView(adView, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        System.out.println("admob called");
        Log.e("error", "admob called");

    }

    private void bindClickListeners() {
        declineButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    private void bindViews(IncomingCallActivity activity) {
        declineButton = activity.findViewById(R.id.imgdecline);
        acceptButton = activity.findViewById(R.id.imgaccept);
        callerImage = activity.findViewById(R.id.callerimage);
        callerNameLabel = activity.findViewById(R.id.lblcallername);
        callerNumberLabel = activity.findViewById(R.id.lblcallernumber);
        topDownLayout = activity.findViewById(R.id.topdownlayout);
        topFrameLayout = activity.findViewById(R.id.topframelayout);
    }

    /**
     * True only when there is an active network that is both available and connected;
     * getActiveNetworkInfo is queried afresh for each of the three checks.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgdecline:
                try {
                    // Any Exception from endCall shows a toast and leaves this screen open; a
                    // successful end doesn't finish the activity here.
                    CallHelper.endCall(this);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.end_call_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgaccept:
                // MediaSessionManager exists only from Lollipop, so only there can the telecom
                // media session be reached.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                   // Runs on a worker thread. getActiveSessions throws SecurityException unless
                   // the app holds MEDIA_CONTENT_CONTROL or the given component is an enabled
                   // notification listener; that exception is only printed, and the call keeps
                   // ringing.
                   Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MediaSessionManager manager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);

                                List<MediaController> mcs = manager.getActiveSessions(new ComponentName(getApplicationContext(), ServiceDemo.class));

                                // Only the session owned by the telecom package gets the key; with
                                // no such session the loop ends without answering or switching
                                // screens.
                                for (MediaController mc : mcs) {
                                    if("com.android.server.telecom".equals(mc.getPackageName())) {
                                        // A headset-hook key event is what the telecom session
                                        // takes as a headset button press to answer the ringing
                                        // call.
                                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                                        mc.dispatchMediaButtonEvent(keyEvent);

                                        Intent i = new Intent(getApplicationContext(), OutgoingCallActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra(CallHelper.EXTRA_PHONE_NUMBER, callerNumber);
                                        startActivity(i);
                                        // The break stops at the first matching session, so the
                                        // key is sent and the screen switched only once.
                                        finish();
                                        break;
                                    }
                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } else {
                    // Before Lollipop the press is sent as two ordered MEDIA_BUTTON broadcasts, a
                    // DOWN and then an UP, so receivers see a complete press; the CALL_PRIVILEGED
                    // permission limits delivery to receivers holding it.
                    Intent answer = new Intent("android.intent.action.MEDIA_BUTTON");
                    KeyEvent mappedKey = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK);
                    answer.putExtra("android.intent.extra.KEY_EVENT", mappedKey);
                    sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");

                    answer = new Intent("android.intent.action.MEDIA_BUTTON");
                    mappedKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                    answer.putExtra("android.intent.extra.KEY_EVENT", mappedKey);
                    sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");

                    // Unlike the thread path, this switches to the in-call screen straight away,
                    // whether or not the broadcasts answered the call.
                    Intent i = new Intent(this, OutgoingCallActivity.class);
                    i.putExtra(CallHelper.EXTRA_PHONE_NUMBER, callerNumber);
                    startActivity(i);
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Caller details are reloaded on each resume, so a contact edited while the screen was
            // hidden shows its new name and photo.
            callerNumberLabel.setText(callerNumber);
            callerNameLabel.setText(CallHelper.getContactName(callerNumber, this));
            callerImageUri = CallHelper.getContactPhotoUri(callerNumber, this);

            if (callerImageUri == null) {
                // load default contact Image
                callerImage.setImageResource(R.drawable.contact_default);
            } else {
                callerImage.setImageURI(callerImageUri);
            }

            // set desired background set
            String bgStr = PrefsHelper.getPref(getApplicationContext(), PrefsHelper.KEY_BACKGROUND_INDEX, "0");
            // Example: a stored "2" gives index 2 and the third id in backgroundIds. A non-number
            // throws NumberFormatException and an index past the list throws
            // IndexOutOfBoundsException; the catch then leaves the layout's own background.
            int bgIndex = Integer.parseInt(bgStr);
            topFrameLayout.setBackgroundResource(backgroundIds.get(bgIndex));
        }catch (Exception e){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when no network was up in onCreate.
        if (adView != null) adView.destroy();
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            // LISTEN_NONE detaches the listener registered in onCreate, so the telephony service
            // stops calling into this finished activity.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
