package com.bravidex.cobranca.services;

import android.telephony.PhoneStateListener;
import android.util.Log;

public class CustomPhoneStateListener extends PhoneStateListener{

    private static final String TAG = "1 CustomPhone";

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.v(TAG, " ********* WE ARE INSIDE!!!!!!!!!!!");
        Log.v(TAG,incomingNumber);

        // 1 is TelephonyManager.CALL_STATE_RINGING; other states are only logged.
        if (state==1) {
            Log.d(TAG, "*********RINGING");
        }



    }
}
