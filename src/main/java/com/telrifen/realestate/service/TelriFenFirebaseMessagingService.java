/*
 * Logs each incoming Firebase message's sender, plus the notification body when a notification
 * payload is present; data payload entries are not read.
 */
package com.telrifen.realestate.service;

import android.util.Log;

import com.telrifen.realestate.utils.Agala;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TelriFenFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(Agala.AGALA, "From: " + remoteMessage.getFrom());
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d(Agala.AGALA, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

    }
}
