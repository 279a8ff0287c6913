/*
 * Describes a building: id, name, address, description, coordinates and boolean amenity flags such
 * as parking, air conditioning, pools and views. Only id and name can be set through code, in the
 * constructor. Every other field has a getter but no setter, so it keeps its default (null, 0.0 or
 * false) unless something fills it by reflection, as a JSON parser such as Gson does. Being
 * Serializable, a whole instance can be passed between components.
 */
package com.telrifen.realestate.models;

import java.io.Serializable;

public class Building implements Serializable {

    private long id;
    private String name;
    private String address;
    private String description;
    private double latitude;
    private double longitude;
    /**
     * Amenity flags are primitives, so false covers both a missing feature and a value the source
     * never gave; the two cases cannot be told apart.
     */
    private boolean hasMaidsRoom;
    private boolean hasCoveredParking;
    private boolean hasBuiltInKitchenAppliances;
    private boolean hasBuiltInWardrobes;
    private boolean hasCentralAC;
    private boolean hasWindowAC;
    private boolean hasHeating;
    private boolean hasPetsAllowed;
    private boolean hasPrivateGarden;
    private boolean hasGym;
    private boolean hasJacuzzi;
    private boolean hasPool;
    private boolean hasKidsPool;
    private boolean hasSecurity;
    private boolean hasSharedSunna;
    private boolean hasSharedSteam;
    private boolean hasStudyRoom;
    private boolean hasKidsPlayArea;
    private boolean hasViewOfLandmark;
    private boolean hasViewOfWater;
    private boolean hasWalkInCloset;

    /**
     * The boxed Long is unboxed into the primitive id, so a null id throws a NullPointerException.
     * A building made this way reports coordinates 0,0 and no amenities.
     */
    public Building(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isHasMaidsRoom() {
        return hasMaidsRoom;
    }

    public boolean isHasCoveredParking() {
        return hasCoveredParking;
    }

    public boolean isHasBuiltInKitchenAppliances() {
        return hasBuiltInKitchenAppliances;
    }

    public boolean isHasBuiltInWardrobes() {
        return hasBuiltInWardrobes;
    }

    public boolean isHasCentralAC() {
        return hasCentralAC;
    }

    public boolean isHasWindowAC() {
        return hasWindowAC;
    }

    public boolean isHasHeating() {
        return hasHeating;
    }

    public boolean isHasPetsAllowed() {
        return hasPetsAllowed;
    }

    public boolean isHasPrivateGarden() {
        return hasPrivateGarden;
    }

    public boolean isHasGym() {
        return hasGym;
    }

    public boolean isHasJacuzzi() {
        return hasJacuzzi;
    }

    public boolean isHasPool() {
        return hasPool;
    }

    public boolean isHasKidsPool() {
        return hasKidsPool;
    }

    public boolean isHasSecurity() {
        return hasSecurity;
    }

    /**
     * The getter keeps the field's spelling, Sunna. Anything that maps fields by name depends on
     * that spelling.
     */
    public boolean isHasSharedSunna() {
        return hasSharedSunna;
    }

    public boolean isHasSharedSteam() {
        return hasSharedSteam;
    }

    public boolean isHasStudyRoom() {
        return hasStudyRoom;
    }

    public boolean isHasKidsPlayArea() {
        return hasKidsPlayArea;
    }

    public boolean isHasViewOfLandmark() {
        return hasViewOfLandmark;
    }

    public boolean isHasViewOfWater() {
        return hasViewOfWater;
    }

    public boolean isHasWalkInCloset() {
        return hasWalkInCloset;
    }
}
