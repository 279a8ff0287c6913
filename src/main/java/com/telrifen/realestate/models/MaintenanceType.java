/*
 * A maintenance type. toString returns its name, so list widgets that print items with toString
 * show that name.
 */
package com.telrifen.realestate.models;

public class MaintenanceType {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
