/*
 * A Serializable maintenance request: ids for the property, tenant, type and subtype, a
 * description, an integer status, a seen flag, and display strings for the name, type, subtype and
 * creation date. The four ids and the description can be set, but only the description can be read
 * back. Status, seen and the display strings have getters only, so their values have to come from
 * outside, such as a parsed server reply.
 */
package com.telrifen.realestate.models;

import java.io.Serializable;

public class MaintenanceRequest implements Serializable {

    private long id;
    private long propertyID;
    private long tenantID;
    private long maintenanceTypeID;
    private long maintenanceSubTypeID;
    private String description;
    private int status;
    private boolean seen;
    private String name;
    private String typeName;
    private String subTypeName;
    /**
     * The creation date is held as ready-made text and is not parsed here.
     */
    private String dateCreatedString;

    public long getId() {
        return id;
    }

    public void setPropertyID(long propertyID) {
        this.propertyID = propertyID;
    }

    public void setTenantID(long tenantID) {
        this.tenantID = tenantID;
    }

    public void setMaintenanceTypeID(long maintenanceTypeID) {
        this.maintenanceTypeID = maintenanceTypeID;
    }

    public void setMaintenanceSubTypeID(long maintenanceSubTypeID) {
        this.maintenanceSubTypeID = maintenanceSubTypeID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public String getDateCreatedString() {
        return dateCreatedString;
    }
}
