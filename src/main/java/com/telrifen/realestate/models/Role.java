/*
 * A role with an int id and a name. The id is read back through getRoleID, not getId, and toString
 * returns the name for display in lists.
 */
package com.telrifen.realestate.models;

public class Role {

    private int id;
    private String name;

    public int getRoleID() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
