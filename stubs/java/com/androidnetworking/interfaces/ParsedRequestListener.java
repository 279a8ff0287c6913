// Replaces ParsedRequestListener of Fast Android Networking (not served): the callback of ANRequest.getAsObjectList.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
