/*
 * Holds one appointment request as a Serializable value: property and agent ids, the customer's
 * name and phone, date, time and note as strings, a display name, an integer status and a seen
 * flag. Being Serializable, a whole instance can go into an Intent extra or a Bundle. Its one
 * piece of logic, getStatusString, turns the stored status code into display text through Util.
 */
package com.telrifen.realestate.models;

import android.content.Context;

import com.telrifen.realestate.utils.Util;

import java.io.Serializable;

public class AppointmentRequest implements Serializable {

    private long id;
    private long propertyID;
    private long agentID;
    private String customerName;
    private String customerPhone;
    /**
     * Date and time are plain strings here; nothing in this class parses or checks their format.
     */
    private String appointmentDate;
    private String appointmentTime;
    private String noteMsg;
    private String name;
    /**
     * Integer status code; inside this class it becomes text only through getStatusString below.
     */
    private int status;
    private boolean seen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The property and agent ids have setters but no getters, so they are written into the object
     * but never read back through this class.
     */
    public void setPropertyID(long propertyID) {
        this.propertyID = propertyID;
    }

    public void setAgentID(long agentID) {
        this.agentID = agentID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getNoteMsg() {
        return noteMsg;
    }

    public void setNoteMsg(String noteMsg) {
        this.noteMsg = noteMsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    /**
     * Passes the caller's Context and the stored status to Util.getStatusString. The class keeps
     * no Context of its own, so each call has to supply one.
     */
    public String getStatusString(Context context) {
        return Util.getStatusString(context, status);
    }
}
