/*
 * A country with a numeric code and a name. toString returns the name, so any list widget that
 * prints items with toString shows the country name rather than an object reference.
 */
package com.telrifen.realestate.models;

public class Country {

    private long countryCode;
    private String countryName;

    public long getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(long countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
