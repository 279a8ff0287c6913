/*
 * An immutable maintenance subtype. Its id, its name and a parentID linking it to a parent entry
 * are all fixed by the constructor.
 */
package com.telrifen.realestate.models;

public class MaintenanceSubType {

    private long id;
    private long parentID;
    private String name;

    public MaintenanceSubType(long id, long parentID, String name) {
        this.id = id;
        this.parentID = parentID;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public long getParentID() {
        return parentID;
    }

    public String getName() {
        return name;
    }
}
