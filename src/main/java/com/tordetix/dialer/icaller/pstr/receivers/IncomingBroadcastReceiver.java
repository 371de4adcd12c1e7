/*
 * Opens the incoming call screen in a new task when the phone starts ringing, and passes along the
 * incoming number. Any other action, and any other phone state such as idle or off-hook, is
 * ignored.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.pstr.IncomingCallActivity;
import com.tordetix.dialer.icaller.pstr.helpers.CallHelper;

public class IncomingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) return;

        Intent i = new Intent(context, IncomingCallActivity.class);
        // A receiver's context is not an activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(CallHelper.EXTRA_PHONE_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        context.startActivity(i);
    }
}
