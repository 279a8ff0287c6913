/*
 * A read-only pair of an id and a display name. It has no constructor and no setters, so its
 * fields are filled only from outside.
 */
package com.telrifen.realestate.models;

public class ButtonListItem {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
