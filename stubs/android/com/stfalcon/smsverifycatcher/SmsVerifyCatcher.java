// Stand-in for SmsVerifyCatcher (com.stfalcon.smsverifycatcher), not served here: between onStart and
// onStop it receives incoming SMS and hands the body of each one from a filtered sender (each filter
// set adds one) to the listener.
package com.stfalcon.smsverifycatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.HashSet;
import java.util.Set;

public class SmsVerifyCatcher {
    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private final Set<String> phoneNumberFilters = new HashSet<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder body = new StringBuilder();
            String sender = null;
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                sender = message.getOriginatingAddress();
                body.append(message.getMessageBody());
            }
            if (phoneNumberFilters.isEmpty() || phoneNumberFilters.contains(sender)) listener.onSmsCatch(body.toString());
        }
    };

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setPhoneNumberFilter(String phoneNumber) {
        phoneNumberFilters.add(phoneNumber);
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
