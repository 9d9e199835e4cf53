// Stand-in for SmsVerifyCatcher (com.stfalcon.smsverifycatcher), not served here: between onStart and
// onStop it receives incoming SMS and hands the body of each one from the filtered sender (the last
// filter set) to the listener.
package com.stfalcon.smsverifycatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsVerifyCatcher {
    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private String phoneNumberFilter;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder body = new StringBuilder();
            String sender = null;
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                sender = message.getOriginatingAddress();
                body.append(message.getMessageBody());
            }
            if (phoneNumberFilter == null || phoneNumberFilter.equals(sender)) listener.onSmsCatch(body.toString());
        }
    };

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setPhoneNumberFilter(String phoneNumber) {
        phoneNumberFilter = phoneNumber;
    }

    public void onStart() {
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // SMS arrive from the system, so the receiver is exported where Android asks to say so.
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else activity.registerReceiver(receiver, filter);
    }

    public void onStop() {
        activity.unregisterReceiver(receiver);
    }
}
