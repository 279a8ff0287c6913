/*
 * Holds the app-wide constants: the server base address, folder names, numeric codes for request
 * statuses, notification types and seen-item types, string codes for user roles, and the
 * preference file and key names that keep the signed-in user's details and favourite properties.
 */
package com.telrifen.realestate.app;

public class Constants {


    /**
     * Ends in a slash so request paths such as seen_item/... can be appended directly.
     */
    public static final String API_URL = "https://backend.example:9000/";

    public static final String PROPERTY_GALLERY_DIRECTORY = "property_gallery/";
    public static final String PROPERTY_THUMBNAIL_DIRECTORY = "property_thumbnails/";
    public static final String BUILDING_THUMBNAIL_DIRECTORY = "building_thumbnails/";
    public static final String ACCOUNT_THUMBNAIL_DIRECTORY = "account_thumbnails/";
    public static final String MAINTENANCE_PICS_DIRECTORY = "maintenance_pics/";


    /**
     * Both cancellation codes are negative while the other statuses run from 0 to 2, so the sign
     * alone separates cancelled from active or finished.
     */
    public static final int STATUS_PENDING_CONFIRMATION = 0;
    public static final int STATUS_PENDING_COMPLETION = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_CANCELLED = -1;
    public static final int STATUS_SUPER_CANCELLED = -2;

    public static final int NOTIFICATION_TYPE_NORMAL = 0;
    public static final int NOTIFICATION_TYPE_APPOINTMENT = 1;
    public static final int NOTIFICATION_TYPE_MAINTENANCE = 2;
    public static final int NOTIFICATION_TYPE_STAFF_MESSAGE = 3;
    public static final int NOTIFICATION_TYPE_PROPERTY = 4;
    public static final int NOTIFICATION_TYPE_ACCOUNT = 5;

    // 0: admin
    // 1: tenant
    // 2: staff
    // 3: maintenance staff
    // 4: agent
    // 5: city admin

    public static final String USER_ROLE_ADMIN = "0";
    /**
     * Roles are strings because they are matched in string switches against the stored role and
     * Account.getRole(); in TelriFenActivity the admin and city admin codes get no topic and no
     * label.
     */
    public static final String USER_ROLE_TENANT = "1";
    public static final String USER_ROLE_STAFF = "2";
    public static final String USER_ROLE_MAINTENANCE_STAFF = "3";
    public static final String USER_ROLE_AGENT = "4";
    public static final String USER_ROLE_CITY_ADMIN = "5";

    /**
     * Sent as the item type segment of the seen_item request.
     */
    public static final int SEEN_ITEM_TYPE_MAINTENANCE_REQUEST = 1;
    public static final int SEEN_ITEM_TYPE_STAFF_MESSAGE = 2;
    public static final int SEEN_ITEM_TYPE_APPOINTMENT_REQUEST = 3;

    /**
     * Name of the preference file; the USER_INFO keys below are entries in it.
     */
    public static final String USER_INFO_PREFERENCES = "user_info";
    public static final String USER_INFO_ID = "user_info_id";
    public static final String USER_INFO_FULL_NAME = "user_info_full_name";
    public static final String USER_INFO_EMAIL = "user_info_email";
    public static final String USER_INFO_PASSWORD = "user_info_password";
    public static final String USER_INFO_DATE_OF_BIRTH = "user_info_date_of_birth";
    public static final String USER_INFO_NATIONALITY_CODE = "user_info_nationality_code";
    public static final String USER_INFO_NATIONALITY = "user_info_nationality";
    public static final String USER_INFO_RELIGION = "user_info_religion";
    public static final String USER_INFO_RELIGION_CODE = "user_info_religion_code";
    public static final String USER_INFO_PHONE_NUMBER = "user_info_phone_number";
    public static final String USER_INFO_ROLE = "user_info_role";
    public static final String USER_INFO_NOTIFICATION_ID = "user_info_notification_id";

    /**
     * Favourite ids are kept as one string set under this key, in a preference file of their own.
     */
    public static final String FAVORITE_PROPERTY_PREFERENCES = "favorite_property";
    public static final String FAVORITE_PROPERTY_ID = "favorite_property_id";


}
