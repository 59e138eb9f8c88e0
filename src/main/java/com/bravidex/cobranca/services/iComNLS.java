/*
 * Listens to posted notifications and shows a short toast when one specific package posts a
 * notification whose title matches a fixed notice text exactly. onCreate stores the application
 * context that the toast uses, and removed notifications are only logged.
 */
package com.bravidex.cobranca.services;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

public class iComNLS extends NotificationListenerService {
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        Log.i("LOG","onCreate");
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        Bundle extras = sbn.getNotification().extras;
        String notificationPackage = sbn.getPackageName();
        String notificationTitle = "";
        String notificationText = "";
        // From KitKat on, the fields are read as CharSequence with an empty default, so a missing
        // title or text becomes an empty string; older releases use getString, which returns null
        // for a missing key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
            notificationText = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
        } else {
            notificationTitle = extras.getString(Notification.EXTRA_TITLE);
            notificationText = extras.getString(Notification.EXTRA_TEXT);
        }


        if(notificationPackage.equalsIgnoreCase("handsystem.com.osfuneraria")){
        // The comparison is exact and case-sensitive, including the trailing space in the expected
        // title.
        if(notificationTitle.equals( "AVISO DE ORDEM DE SERVIÇO ")) {

            Toast.makeText(context, "Ativa os  " + notificationText + notificationTitle, Toast.LENGTH_SHORT).show();

        }
        }

 }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        Log.i("LOG","onNotificationRemoved");
    }

}
