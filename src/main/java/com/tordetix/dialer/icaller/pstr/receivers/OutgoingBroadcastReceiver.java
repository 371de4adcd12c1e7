/*
 * For every new outgoing call, opens the outgoing call screen in a new task and passes along the
 * dialled number. Any other action is ignored.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordetix.dialer.icaller.pstr.OutgoingCallActivity;
import com.tordetix.dialer.icaller.pstr.helpers.CallHelper;

public class OutgoingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) return;

        Intent i = new Intent(context, OutgoingCallActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(CallHelper.EXTRA_PHONE_NUMBER, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        context.startActivity(i);
    }
}
