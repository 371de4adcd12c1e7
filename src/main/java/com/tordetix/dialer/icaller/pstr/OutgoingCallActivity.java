/*
 * Shows the in-call screen for the number in the launch intent, reached after dialling or after
 * accepting on the incoming screen. It shows the name and photo, a running call timer, the chosen
 * background and a banner ad when a network is up. It has the incoming screen's lifecycle:
 * onCreate binds views, starts the ad, loads the background ids, may run the one-time call
 * initialisation and registers a call-state listener that only logs; onResume refreshes the caller
 * details, background and timer; onDestroy frees the ad and the listener. The buttons end the
 * call, switch speakerphone and microphone mute through AudioManager, or open the system dialer
 * and the contact picker.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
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

public class OutgoingCallActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView declineButton, loudspeakerButton, dialpadButton, contactButton, muteMicButton;
    CircleImageView callerImage;
    TextView callerNameLabel, callerNumberLabel;
    /**
     * A Chronometer counts from a base set when the view is created; nothing here resets that
     * base, so the timer shows time since the screen was built.
     */
    Chronometer callTimer;
    LinearLayout topDownLayout;
    Handler adHandler;
    AdView adView;
    FrameLayout topFrameLayout, adBar;
    PhoneStateListener phoneStateListener;

    String callerNumber;
    Uri callerImageUri = null;
    private ArrayList<Integer> backgroundIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);
        Bundle bundle = getIntent().getExtras();
        // The launch intent must carry EXTRA_PHONE_NUMBER in its extras; both the incoming screen
        // and the outgoing path pass it that way.
        callerNumber = bundle.getString(CallHelper.EXTRA_PHONE_NUMBER);
        bindViews(this);
        adBar = findViewById(R.id.adBar);

        if (isNetworkAvailable()) {
            loadAd(adBar);
        }

        bindClickListeners();
        CallHelper.loadBackgroundIds(backgroundIds);

        // Same process-wide callInitPending flag as the incoming screen, so whichever call screen
        // first opens with a network runs AppInitializer.init.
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
            // Only logs the call state; the screen doesn't close when the call goes idle, so it
            // stays until the user ends the call or leaves.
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
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }catch (Exception e){
        }
    }

    /**
     * Same banner setup as the incoming screen: the bar is shown only when the listener posts
     * message 121 to this main-thread handler.
     */
    private void loadAd(FrameLayout bannerAdBar) {
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 121 is sent by the banner listener once the ad has loaded
                if (msg.what == 121)
                    adBar.setVisibility(View.VISIBLE);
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
        loudspeakerButton.setOnClickListener(this);
        dialpadButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        muteMicButton.setOnClickListener(this);
    }

    private void bindViews(OutgoingCallActivity activity) {
        declineButton = activity.findViewById(R.id.imgdecline);
        callerImage = activity.findViewById(R.id.callerimage);
        callerNameLabel = activity.findViewById(R.id.lblcallername);
        callerNumberLabel = activity.findViewById(R.id.lblcallernumber);
        callTimer = activity.findViewById(R.id.lblcalltimer);
        topDownLayout = activity.findViewById(R.id.topdownlayout);
        topFrameLayout = activity.findViewById(R.id.topframayout);

        loudspeakerButton = activity.findViewById(R.id.imgloudspeaker);
        dialpadButton = activity.findViewById(R.id.imgdialpad);
        contactButton = activity.findViewById(R.id.imgcontact);
        muteMicButton = activity.findViewById(R.id.imgmutemicrophone);
    }

    /**
     * True only with an active network that is both available and connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.imgdecline:
                try {
                    // The timer is stopped before ending the call. If ending it fails, the timer runs
                    // on and the user is told.
                    callTimer.stop();
                    CallHelper.endCall(this);
                } catch (Exception e) {
                    callTimer.start();
                    Toast.makeText(this, R.string.end_call_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgloudspeaker:
                try {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The current speaker state picks the branch, and the icon is set to the new
                    // state. MODE_IN_CALL is set in both branches before the route changes, so the
                    // audio mode is in-call either way.
                    if(!audioManager.isSpeakerphoneOn()){
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(true);
                        loudspeakerButton.setImageResource(R.drawable.ic_loud_speaker);
                    }else{
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(false);
                        loudspeakerButton.setImageResource(R.drawable.ic_loud_speaker_off);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.imgdialpad:
                try {
                    // ACTION_DIAL with no number opens the system dialer empty, without placing a
                    // call.
                    i = new Intent(Intent.ACTION_DIAL);
                    startActivity(i);
                } catch (Exception e) {
                }
                break;
            case R.id.imgcontact:
                try {
                    // Started with startActivity, not for a result, so the chosen contact isn't
                    // sent back to this screen.
                    i = new Intent(Intent.ACTION_PICK);
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivity(i);
                } catch (Exception e) {
                }
                break;
            case R.id.imgmutemicrophone:
                try {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Same toggle pattern as the speaker: when the mic is muted the first branch
                    // unmutes it and shows ic_mic_on, otherwise it mutes and shows ic_mic_off.
                    if(audioManager.isMicrophoneMute()){
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setMicrophoneMute(false);
                        muteMicButton.setImageResource(R.drawable.ic_mic_on);
                    }else{
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setMicrophoneMute(true);
                        muteMicButton.setImageResource(R.drawable.ic_mic_off);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Caller details reload on every resume, the same as on the incoming screen.
        callerNumberLabel.setText(callerNumber);
        callerNameLabel.setText(CallHelper.getContactName(callerNumber, this));
        callerImageUri = CallHelper.getContactPhotoUri(callerNumber, this);

        if (callerImageUri == null) {
            // load default contact Image
            callerImage.setImageResource(R.drawable.contact_default);
        } else {
            callerImage.setImageURI(callerImageUri);
        }

        // start runs on every resume without resetting the base, so after a pause the timer
        // resumes with the full time since the view was created.
        callTimer.start();
        // The "%s" format shows the elapsed time string unchanged, such as "01:05".
        callTimer.setFormat("%s");

        // set desired background set
        String bgStr = PrefsHelper.getPref(getApplicationContext(), PrefsHelper.KEY_BACKGROUND_INDEX, "0");
        // Example: a stored "0" selects the first id in backgroundIds. A non-number throws
        // NumberFormatException, and an index past the list throws IndexOutOfBoundsException.
        int bgIndex = Integer.parseInt(bgStr);
        topFrameLayout.setBackgroundResource(backgroundIds.get(bgIndex));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when onCreate found no network.
        if (adView != null) adView.destroy();
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            // LISTEN_NONE detaches the listener registered in onCreate.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
