/*
 * Serializable bean of account fields, so a whole account can be passed as an Intent extra or
 * written with Java serialization. Every field has a getter and a setter except note and active,
 * which can be set but not read here.
 */
package com.telrifen.realestate.models;

import java.io.Serializable;
import java.sql.Date;

public class Account implements Serializable {

    private long id;
    private String email;
    private String password;
    private String fullName;
    /**
     * java.sql.Date holds a date with no time of day and is itself Serializable.
     */
    private Date dateOfBirth;
    /**
     * Stored as long numbers, not as text.
     */
    private long nationality;
    private long religion;
    private String phoneNumber;
    private String role;
    private String note;
    /**
     * False until setActive is called.
     */
    private boolean active;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public long getNationality() {
        return nationality;
    }

    public void setNationality(long nationality) {
        this.nationality = nationality;
    }

    public long getReligion() {
        return religion;
    }

    public void setReligion(long religion) {
        this.religion = religion;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
