/*
 * Base activity that keeps the signed-in account in the user_info preference file and exposes each
 * field through a getter and setter pair. setAccount stores a whole account and subscribes to the
 * Firebase Messaging topic for its role. Called with null, it clears everything, unsubscribes and
 * keeps only the notification id. setSeen uses the stored id, email and password to tell the
 * server an item was viewed. onCreate must run first, since it creates the preferences and editor
 * every other method uses.
 */
package com.telrifen.realestate.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.akexorcist.localizationactivity.LocalizationActivity;
import com.telrifen.realestate.R;
import com.telrifen.realestate.models.Account;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.sql.Date;

public class TelriFenActivity extends LocalizationActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Returned by the string getters when a key is absent; getNotificationID's result is compared
     * with it to detect that no id was saved.
     */
    protected String loading = "Loading...";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window to keep a focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        prefs = getSharedPreferences(Constants.USER_INFO_PREFERENCES, MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setSeen(long itemID, int itemType) {
        // Builds a GET to seen_item/{account}/{item}/{type}; for example account 7, item 42 and
        // the staff-message type 2 give seen_item/7/42/2. The response and any error are ignored,
        // so a failed call is not retried.
        ANRequest request = AndroidNetworking.get(Constants.API_URL + "seen_item/{accountid}/{itemid}/{itemtype}")
                .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(), getPassword()))
                .addPathParameter("accountid", String.valueOf(getId()))
                .addPathParameter("itemid", String.valueOf(itemID))
                .addPathParameter("itemtype", String.valueOf(itemType))
                .build();
        request.getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onError(ANError anError) {
            }
        });
    }

    public void setAccount(Account account) {
        if (account != null) {
            editor.putLong(Constants.USER_INFO_ID, account.getId());
            editor.putString(Constants.USER_INFO_FULL_NAME, account.getFullName());
            editor.putString(Constants.USER_INFO_EMAIL, account.getEmail());
            editor.putString(Constants.USER_INFO_PASSWORD, account.getPassword());
            // Stored as text so getDateOfBirth can parse it back with Date.valueOf.
            editor.putString(Constants.USER_INFO_DATE_OF_BIRTH, String.valueOf(account.getDateOfBirth()));
            // The readable name and the numeric code are both stored; the name is looked up in the
            // bundled countries or religions JSON each time an account is saved.
            editor.putString(Constants.USER_INFO_NATIONALITY, Util.getCountryName(Util.readRawFileAsString(this, R.raw.countries_json), account.getNationality()));
            editor.putLong(Constants.USER_INFO_NATIONALITY_CODE, account.getNationality());
            editor.putString(Constants.USER_INFO_RELIGION, Util.getReligionName(Util.readRawFileAsString(this, R.raw.religions_json), account.getReligion()));
            editor.putLong(Constants.USER_INFO_RELIGION_CODE, account.getReligion());
            editor.putString(Constants.USER_INFO_PHONE_NUMBER, account.getPhoneNumber());
            editor.putString(Constants.USER_INFO_ROLE, account.getRole());

            // A null role throws NullPointerException here, and the admin and city admin roles
            // subscribe to no topic.
            switch (account.getRole()) {
                case Constants.USER_ROLE_STAFF:
                    FirebaseMessaging.getInstance().subscribeToTopic("staff");
                    break;
                case Constants.USER_ROLE_AGENT:
                    FirebaseMessaging.getInstance().subscribeToTopic("agent");
                    break;
                case Constants.USER_ROLE_MAINTENANCE_STAFF:
                    FirebaseMessaging.getInstance().subscribeToTopic("maintenance");
                    break;
                case Constants.USER_ROLE_TENANT:
                    FirebaseMessaging.getInstance().subscribeToTopic("tenant");
                    break;
            }

            editor.apply();
        } else {
            // Kept aside so it can be put back after the clear below.
            final String notification_id = getNotificationID();
            // With no stored role the tenant code is used, so the tenant topic is unsubscribed.
            switch (getRoleLiteral()) {
                case Constants.USER_ROLE_STAFF:
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("staff");
                    break;
                case Constants.USER_ROLE_AGENT:
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("agent");
                    break;
                case Constants.USER_ROLE_MAINTENANCE_STAFF:
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("maintenance");
                    break;
                case Constants.USER_ROLE_TENANT:
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("tenant");
                    break;
            }

            // SharedPreferences applies clear before any puts on the same editor, so the
            // notification id put back below survives the final apply.
            editor.clear();

            // When no id was ever saved, the Firebase instance token is requested instead; its
            // return value is not stored here.
            if (notification_id.equals(loading)) {
                FirebaseInstanceId.getInstance().getToken();
            } else {
                setNotificationID(notification_id);
            }

            editor.apply();
        }
    }


    public boolean loggedIn() {
        // Zero, the default when no id is stored, means signed out; setAccount(null) returns to
        // that state.
        return prefs.getLong(Constants.USER_INFO_ID, 0) > 0;
    }


    public String getPhoneNumber() {
        return prefs.getString(Constants.USER_INFO_PHONE_NUMBER, loading);
    }

    public void setPhoneNumber(String phone_number) {
        editor.putString(Constants.USER_INFO_PHONE_NUMBER, phone_number);
        editor.apply();
    }


    public long getId() {
        return prefs.getLong(Constants.USER_INFO_ID, 0);
    }

    public void setId(long id) {
        editor.putLong(Constants.USER_INFO_ID, id);
        editor.apply();
    }

    public String getEmail() {
        return prefs.getString(Constants.USER_INFO_EMAIL, loading);
    }

    public void setEmail(String email) {
        // Emails are stored lower-cased, so a null email throws NullPointerException.
        editor.putString(Constants.USER_INFO_EMAIL, email.toLowerCase());
        editor.apply();
    }

    public String getPassword() {
        return prefs.getString(Constants.USER_INFO_PASSWORD, loading);
    }

    public void setPassword(String password) {
        editor.putString(Constants.USER_INFO_PASSWORD, password);
        editor.apply();
    }

    public String getFullName() {
        return prefs.getString(Constants.USER_INFO_FULL_NAME, loading);
    }

    public void setFullName(String fullName) {
        editor.putString(Constants.USER_INFO_FULL_NAME, fullName);
        editor.apply();
    }


    public Date getDateOfBirth() {
        // The stored text must be in yyyy-mm-dd form or Date.valueOf throws
        // IllegalArgumentException; with nothing stored, a fixed default date is returned.
        return Date.valueOf(prefs.getString(Constants.USER_INFO_DATE_OF_BIRTH, "2017-01-01"));
    }

    public void setDateOfBirth(Date dateOfBirth) {
        editor.putString(Constants.USER_INFO_DATE_OF_BIRTH, String.valueOf(dateOfBirth));
        editor.apply();
    }


    public String getNationality() {
        return prefs.getString(Constants.USER_INFO_NATIONALITY, loading);
    }

    public String getReligion() {
        return prefs.getString(Constants.USER_INFO_RELIGION, loading);
    }

    public void setNationality(String nationality) {
        editor.putString(Constants.USER_INFO_NATIONALITY, nationality);
        editor.apply();
    }

    public long getNationalityCode() {
        return prefs.getLong(Constants.USER_INFO_NATIONALITY_CODE, 0);
    }

    public long getReligionCode() {
        return prefs.getLong(Constants.USER_INFO_RELIGION_CODE, 0);
    }

    public void setNationalityCode(long nationality) {
        editor.putLong(Constants.USER_INFO_NATIONALITY_CODE, nationality);
        editor.apply();
    }

    public String getRole() {
        String role = prefs.getString(Constants.USER_INFO_ROLE, loading);
        // Tenant, staff, maintenance staff and agent codes become localized labels, so "2" gives
        // the role_staff string; any other code, such as admin's "0", is returned as stored, and a
        // missing role yields the loading text.
        switch (role) {
            case Constants.USER_ROLE_TENANT:
                role = getString(R.string.role_tenant);
                break;
            case Constants.USER_ROLE_STAFF:
                role = getString(R.string.role_staff);
                break;
            case Constants.USER_ROLE_MAINTENANCE_STAFF:
                role = getString(R.string.role_maintenance_staff);
                break;
            case Constants.USER_ROLE_AGENT:
                role = getString(R.string.role_agent);
                break;
            default:
                role = prefs.getString(Constants.USER_INFO_ROLE, loading);
                break;
        }
        return role;
    }

    public void setRole(String role) {
        editor.putString(Constants.USER_INFO_ROLE, role);
        editor.apply();
    }

    public String getRoleLiteral() {
        // Returns the raw code, defaulting to the tenant code rather than the loading text.
        return prefs.getString(Constants.USER_INFO_ROLE, Constants.USER_ROLE_TENANT);
    }

    public void setNotificationID(String tokenID) {
        // Only queues the value; it is written when apply is next called on the shared editor, as
        // at the end of setAccount or by any other setter.
        editor.putString(Constants.USER_INFO_NOTIFICATION_ID, tokenID);
    }

    public String getNotificationID() {
        return prefs.getString(Constants.USER_INFO_NOTIFICATION_ID, loading);
    }
}
