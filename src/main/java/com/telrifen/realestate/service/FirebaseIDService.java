/*
 * Runs whenever the Firebase instance token is refreshed. It subscribes the device to the "global"
 * topic, reads the new token, saves it in the private user-info preferences, and, only when a
 * positive account id is stored there, sends the token with the stored email as headers of a GET
 * request to the server.
 */
package com.telrifen.realestate.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telrifen.realestate.app.Constants;

import org.json.JSONObject;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences preferences = getSharedPreferences(
                Constants.USER_INFO_PREFERENCES,
                Context.MODE_PRIVATE
        );

        // apply() writes to disk in the background, but the in-memory preferences hold the token
        // at once.
        preferences.edit().putString(Constants.USER_INFO_NOTIFICATION_ID, refreshedToken).apply();

        // A missing id reads as 0, which skips the server call.
        long accountID = preferences.getLong(Constants.USER_INFO_ID, 0);
        if (accountID > 0) {

            // A missing email is sent as an empty header value.
            String email = preferences.getString(Constants.USER_INFO_EMAIL, "");

            AndroidNetworking.get("https://api.example:9000//update_notification_id")
                    .addHeaders("notification_id", refreshedToken)
                    .addHeaders("email", email)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                }

                @Override
                public void onError(ANError anError) {

                }
            });
        }
    }
}
