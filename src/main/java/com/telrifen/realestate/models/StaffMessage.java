/*
 * Mutable holder for one message to a staff member: the sender's fromID with an optional sender
 * Account in fromModel, the recipient staffID, the text, its creation date kept as a String, and a
 * seen flag that reads false until set. Nothing here keeps fromID and fromModel in step, and
 * dateCreatedString is stored without parsing or format checks.
 */
package com.telrifen.realestate.models;

public class StaffMessage {


    private long id;
    private long fromID;
    private long staffID;
    private String message;
    private String dateCreatedString;
    private Account fromModel;
    private boolean seen;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFromID() {
        return fromID;
    }

    public void setFromID(long fromID) {
        this.fromID = fromID;
    }

    public long getStaffID() {
        return staffID;
    }

    public void setStaffID(long staffID) {
        this.staffID = staffID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Account getFromModel() {
        return fromModel;
    }

    public void setFromModel(Account fromModel) {
        this.fromModel = fromModel;
    }

    public String getDateCreatedString() {
        return dateCreatedString;
    }

    public void setDateCreatedString(String dateCreatedString) {
        this.dateCreatedString = dateCreatedString;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
