/*
 * A read-only pair of a display name and an email address, filled from outside because it has no
 * constructor or setters.
 */
package com.telrifen.realestate.models;

public class EmailAddress {

    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
