// Replaces ANError of Fast Android Networking (not served): a failed request, with the body the server sent (null when none came).
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;

    public ANError(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
