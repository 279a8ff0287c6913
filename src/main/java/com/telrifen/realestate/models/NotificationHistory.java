/*
 * A read-only record of one notification: title, body, an integer type with its text form, and an
 * attached model. The model is stored as a plain Object, so callers have to check its type and
 * cast it before use.
 */
package com.telrifen.realestate.models;

public class NotificationHistory {

    private String title;
    private String body;
    private int type;
    private String typeString;
    private Object objectModel;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public Object getObjectModel() {
        return objectModel;
    }
}
