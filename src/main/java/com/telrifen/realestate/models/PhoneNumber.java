/*
 * A read-only pair of a label and a phone number string, filled from outside because it has no
 * constructor or setters.
 */
package com.telrifen.realestate.models;

public class PhoneNumber {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
