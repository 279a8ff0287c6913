// Replaces JSONObjectRequestListener of Fast Android Networking (not served): the callback of ANRequest.getAsJSONObject.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
