/*
 * Logs each call-state change together with the number it reports, adding a debug line when the
 * phone starts ringing; it stores nothing and takes no other action.
 */
package com.bravidex.cobranca.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CustomPhoneStateListener extends PhoneStateListener{

    private static final String TAG = "1 CustomPhone";

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.v(TAG, " ********* WE ARE INSIDE!!!!!!!!!!!");
        Log.v(TAG,incomingNumber);

        // Other states are only logged.
        if (state==TelephonyManager.CALL_STATE_RINGING) {
            Log.d(TAG, "*********RINGING");
        }



    }
}
