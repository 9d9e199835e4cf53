// Stand-in for SmsVerifyCatcher (com.stfalcon.smsverifycatcher), not served here.
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(T message);
}
