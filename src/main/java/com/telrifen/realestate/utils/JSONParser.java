/*
 * Converts a JSON array of appointment request objects into AppointmentRequest models, reading
 * each field by a fixed key.
 */
package com.telrifen.realestate.utils;

import com.telrifen.realestate.models.AppointmentRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {


    /**
     * An empty array gives an empty list; a null array throws NullPointerException, which the
     * catch below does not handle.
     */
    public static List<AppointmentRequest> parseAppointmentRequestList(JSONArray json) {
        List<AppointmentRequest> appointmentRequestList = new ArrayList<>();

        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject requestJSON = json.getJSONObject(i);

                AppointmentRequest appointmentRequest = new AppointmentRequest();
                appointmentRequest.setId(requestJSON.getLong("id"));
                appointmentRequest.setPropertyID(requestJSON.getLong("propertyID"));
                appointmentRequest.setCustomerName(requestJSON.getString("customerName"));
                appointmentRequest.setCustomerPhone(requestJSON.getString("customerPhone"));
                appointmentRequest.setAppointmentDate(requestJSON.getString("appointmentDate"));
                appointmentRequest.setAppointmentTime(requestJSON.getString("appointmentTime"));
                appointmentRequest.setNoteMsg(requestJSON.getString("noteMsg"));
                appointmentRequest.setName(requestJSON.getString("name"));

                appointmentRequest.setStatus(requestJSON.getInt("status"));
                appointmentRequest.setSeen(requestJSON.getBoolean("seen"));

                appointmentRequestList.add(appointmentRequest);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key, or a value that can't be read as the requested type, discards the
            // whole result rather than returning a partial list: with three objects where the
            // second lacks "seen", the first is parsed and then dropped, and null is returned.
            appointmentRequestList = null;
        }

        return appointmentRequestList;
    }

}
