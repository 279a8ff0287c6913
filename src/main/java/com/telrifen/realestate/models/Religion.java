/*
 * A religion entry with an id and a name. toString returns the name, so spinners and lists built
 * on toString display it; the registration test picks Christianity by that text.
 */
package com.telrifen.realestate.models;

public class Religion {

    private long religionID;
    private String religionName;

    public long getReligionID() {
        return religionID;
    }

    public void setReligionID(long religionID) {
        this.religionID = religionID;
    }

    public void setReligionName(String religionName) {
        this.religionName = religionName;
    }

    @Override
    public String toString() {
        return religionName;
    }
}
