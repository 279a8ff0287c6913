/*
 * Builds image URLs by appending ids to fixed server paths, without encoding or checks;
 * getPropertyGalleryURL(12, 5), for example, ends in /property_gallery/12/5. Each URL depends only
 * on its ids, so a replaced image keeps its address.
 */
package com.telrifen.realestate.utils;

public class URLConstructor {

    @Deprecated
    public static String getPropertyThumbnailURL(long propertyID) {
        return "https://api.example:9000/property_thumbnails/" + propertyID;
    }

    public static String getBuildingThumbnailURL(long buildingID) {
        return "https://api.example:9000/building_thumbnails/" + buildingID;
    }

    public static String getPropertyGalleryURL(long propertyID, long photoID) {
        return "https://api.example:9000/property_gallery/" + propertyID + "/" + photoID;
    }

    public static String getProfilePic(long accountID) {
        return "https://api.example:9000/account_thumbnails/" + accountID;
    }

    public static String getMaintenancePic(long maintenanceID) {
        return "https://api.example:9000/maintenance_pics/" + maintenanceID;
    }
}
