/*
 * A read-only named point made of a name, a latitude and a longitude. It has no constructor and no
 * setters, so its fields can only be filled from outside.
 */
package com.telrifen.realestate.models;

public class BranchLocation {

    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
