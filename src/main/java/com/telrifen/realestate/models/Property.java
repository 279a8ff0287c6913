/*
 * Mutable bean for one property listing. Raw ids sit beside loaded objects (buildingID with
 * buildingModel, statusID with propertyStatusModel, tenantUserID with tenantModel), and nothing
 * here keeps each pair in step. Because the class is Serializable, every non-null referenced
 * object, the galleryItems list included, must be serializable too, or writing the property throws
 * NotSerializableException. Setters store values unchecked and getters return the stored
 * references, so changing the returned gallery list changes this property.
 */
package com.telrifen.realestate.models;

import java.io.Serializable;
import java.util.List;

public class Property implements Serializable {
    /**
     * Unset primitive fields read as 0 or false, so an unset count, price or flag can't be told
     * from a real zero or false.
     */
    private long id;
    private long buildingID;
    private long typeID;
    private String apartmentNo;
    private String block;
    private double price;
    private double area;
    private int bedroom;
    private int bathroom;
    private int maidRoom;
    /**
     * Boxed so it can hold null, unlike the primitive ids; unboxing a null result of
     * getTenantUserID into a long throws NullPointerException.
     */
    private Long tenantUserID;
    private long staffUserID;
    private long statusID;
    private int parking;
    private boolean centralAC;
    private Building buildingModel;
    private PropertyStatus propertyStatusModel;
    private City cityModel;
    /**
     * Duplicates and null elements are not rejected here.
     */
    private List<Long> galleryItems;
    private boolean furnished;
    private String remarks;
    private Account tenantModel;

    public Account getTenantModel() {
        return tenantModel;
    }

    public void setTenantModel(Account tenantModel) {
        this.tenantModel = tenantModel;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(long buildingID) {
        this.buildingID = buildingID;
    }


    public String getApartmentNo() {
        return apartmentNo;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setApartmentNo(String apartmentNo) {
        this.apartmentNo = apartmentNo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public int getBedroom() {
        return bedroom;
    }

    public void setBedroom(int bedroom) {
        this.bedroom = bedroom;
    }

    public int getBathroom() {
        return bathroom;
    }

    public void setBathroom(int bathroom) {
        this.bathroom = bathroom;
    }

    public void setMaidRoom(int maidRoom) {
        this.maidRoom = maidRoom;
    }


    public Long getTenantUserID() {
        return tenantUserID;
    }

    public void setTenantUserID(Long tenantUserID) {
        this.tenantUserID = tenantUserID;
    }

    public long getStaffUserID() {
        return staffUserID;
    }

    public void setStaffUserID(long staffUserID) {
        this.staffUserID = staffUserID;
    }

    public long getStatusID() {
        return statusID;
    }

    public void setStatusID(long statusID) {
        this.statusID = statusID;
    }

    public int getParking() {
        return parking;
    }

    public void setParking(int parking) {
        this.parking = parking;
    }

    public boolean isCentralAC() {
        return centralAC;
    }

    public void setCentralAC(boolean centralAC) {
        this.centralAC = centralAC;
    }

    public int getMaidRoom() {
        return maidRoom;
    }

    public Building getBuildingModel() {
        return buildingModel;
    }

    public void setBuildingModel(Building buildingModel) {
        this.buildingModel = buildingModel;
    }

    public City getCityModel() {
        return cityModel;
    }

    public void setCityModel(City cityModel) {
        this.cityModel = cityModel;
    }

    public PropertyStatus getPropertyStatusModel() {
        return propertyStatusModel;
    }

    public void setPropertyStatusModel(PropertyStatus propertyStatusModel) {
        this.propertyStatusModel = propertyStatusModel;
    }

    public List<Long> getGalleryItems() {
        return galleryItems;
    }

    public void setGalleryItems(List<Long> galleryItems) {
        this.galleryItems = galleryItems;
    }

    public boolean isFurnished() {
        return furnished;
    }

    public void setFurnished(boolean furnished) {
        this.furnished = furnished;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getTypeID() {
        return typeID;
    }

    public void setTypeID(long typeID) {
        this.typeID = typeID;
    }
}
