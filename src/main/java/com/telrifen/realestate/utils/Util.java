/*
 * Static helpers with no state of their own: JSON lookups and list builders over array text (the
 * form readRawFileAsString returns), role and status labels, Toasty toasts, an HTTP Basic header
 * builder, screen size, Universal Image Loader cache clearing, keyboard hiding and maintenance
 * sub-type filtering. Failure handling differs: name lookups and readRawFileAsString return "",
 * while list builders return what was parsed before the failure.
 */
package com.telrifen.realestate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telrifen.realestate.R;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.models.Country;
import com.telrifen.realestate.models.MaintenanceSubType;
import com.telrifen.realestate.models.Religion;
import com.telrifen.realestate.models.Role;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    /**
     * Always returns four roles with ids 1 to 4. Each id's string form is matched against the four
     * role constants; a match takes its name from roles by fixed position (tenant 0, staff 1,
     * maintenance staff 2, agent 3), and an id matching none is named Unknown. A shorter roles
     * array throws ArrayIndexOutOfBoundsException when a match reaches a missing index.
     */
    public static List<Role> getAllRoles(String... roles) {
        List<Role> roleList = new ArrayList<>();
        for (int i = 1; i < 5; i++) {
            Role role = new Role();
            role.setId(i);
            switch (String.valueOf(i)) {
                case Constants.USER_ROLE_TENANT:
                    role.setName(roles[0]);
                    break;
                case Constants.USER_ROLE_STAFF:
                    role.setName(roles[1]);
                    break;
                case Constants.USER_ROLE_MAINTENANCE_STAFF:
                    role.setName(roles[2]);
                    break;
                case Constants.USER_ROLE_AGENT:
                    role.setName(roles[3]);
                    break;
                default:
                    role.setName("Unknown");
            }
            roleList.add(role);
        }
        return roleList;
    }

    /**
     * Returns the name of the first object whose "country-code" equals countryCode, scanning in
     * order. Every exception is caught, so "" means either no match or bad input; an object
     * lacking "country-code" ends the scan even if a later one would match.
     */
    public static String getCountryName(String json, long countryCode) {
        try {
            JSONArray countryJSON = new JSONArray(json);

            for (int i = 0; i < countryJSON.length(); i++) {
                JSONObject countryItem = (JSONObject) countryJSON.get(i);
                long itemCountryCode = countryItem.getLong("country-code");
                if (itemCountryCode == countryCode) {
                    return countryItem.getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Same search as getCountryName, keyed by "id".
     */
    public static String getReligionName(String json, long religionCode) {
        try {
            JSONArray religionJSON = new JSONArray(json);

            for (int i = 0; i < religionJSON.length(); i++) {
                JSONObject religionItem = (JSONObject) religionJSON.get(i);
                long itemReligionCode = religionItem.getLong("id");
                if (itemReligionCode == religionCode) {
                    return religionItem.getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On an error the list keeps the countries read so far: if the third entry's name is a number,
     * the cast throws ClassCastException and two countries come back. Text that isn't a JSON array
     * gives an empty list.
     */
    public static List<Country> getAllCountries(String json) {
        List<Country> countryList = new ArrayList<>();
        try {
            JSONArray countryJSON = new JSONArray(json);

            for (int i = 0; i < countryJSON.length(); i++) {
                JSONObject countryItem = (JSONObject) countryJSON.get(i);
                Country country = new Country();
                country.setCountryCode(countryItem.getLong("country-code"));
                country.setCountryName((String) countryItem.get("name"));

                countryList.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryList;
    }

    /**
     * Like getAllCountries: stops at the first bad entry and returns what was read before it.
     */
    public static List<Religion> getAllReligions(String json) {
        List<Religion> religionList = new ArrayList<>();
        try {
            JSONArray religionJSON = new JSONArray(json);

            for (int i = 0; i < religionJSON.length(); i++) {
                JSONObject religionItem = (JSONObject) religionJSON.get(i);
                Religion religion = new Religion();
                religion.setReligionID(religionItem.getLong("id"));
                religion.setReligionName(religionItem.getString("name"));

                religionList.add(religion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return religionList;
    }

    /**
     * readLine drops line endings and none are added back, so lines "[1," and "2]" come back as
     * "[1,2]"; this keeps JSON intact but merges text lines. Any failure, such as an unknown
     * resource id, yields "".
     */
    public static String readRawFileAsString(Context context, int resourceID) {
        try {
            InputStream is = context.getResources().openRawResource(resourceID);

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();

            String temp;
            while (true) {
                temp = br.readLine();
                if (temp == null) {
                    break;
                }
                sb.append(temp);
            }
            br.close();
            return sb.toString();
        } catch (Exception error) {
            return "";
        }

    }

    /**
     * The toast helpers show a short Toasty message; the overloads without a message use the
     * success and error string resources.
     */
    public static void showSuccess(Context context) {
        String msg = context.getString(R.string.success);
        Toasty.success(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(Context context, String msg) {
        Toasty.success(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context) {
        String msg = context.getString(R.string.error);
        Toasty.error(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, String msg) {
        Toasty.error(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showWarning(Context context, String msg) {
        Toasty.warning(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an HTTP Basic header value: username and password joined by a colon, UTF-8 bytes
     * encoded in Base64 and prefixed with "Basic ". For example "a" and "b" give "a:b", then
     * "Basic YTpi". NO_WRAP keeps a newline out of the header.
     */
    public static String getAuthorizationToken(String username, String password) {
        String authToken = username + ":" + password;
        String base64EncodedCredentials;

        try {
            byte[] encodeValue = authToken.getBytes("UTF-8");
            base64EncodedCredentials = Base64.encodeToString(encodeValue, Base64.NO_WRAP);
            return "Basic " + base64EncodedCredentials;
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Uses the system-wide Resources, so no Context is needed; sizes are in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Removes one URL from both disk and memory caches so its next load is fetched again, which
     * matters because the URLConstructor addresses stay the same when an image is replaced. The
     * isInited check keeps the cache calls from running before ImageLoader is configured.
     */
    public static void clearImageCache(String imageUrl) {
        if (ImageLoader.getInstance().isInited()) {
            DiskCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
        }
    }

    /**
     * Empties both caches entirely, again only after ImageLoader is initialized.
     */
    public static void clearImageCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a new list led by a placeholder named anyString, built with both numbers 0, then
     * only the sub-types whose parent equals parentTypeID; any entry with id 0 stays whatever its
     * parent. Walking backwards means remove(i) shifts only entries already checked. Example:
     * parent 3 with [(id 5, parent 3), (id 6, parent 4)] gives [placeholder, id 5]. The input list
     * itself is not changed.
     */
    public static List<MaintenanceSubType> filterMaintenanceSubType(long parentTypeID, List<MaintenanceSubType> subTypeList, String anyString) {
        List<MaintenanceSubType> newList = new ArrayList<>();
        newList.add(new MaintenanceSubType(0, 0, anyString));
        newList.addAll(subTypeList);
        for (int i = newList.size() - 1; i >= 0; i--) {
            if (newList.get(i).getParentID() != parentTypeID && newList.get(i).getId() != 0) {
                newList.remove(i);
            }
        }
        return newList;
    }

    /**
     * Maps a status constant to its localized label, and any other value to "".
     */
    public static String getStatusString(Context context, int status) {
        switch (status) {
            case Constants.STATUS_PENDING_CONFIRMATION:
                return context.getString(R.string.status_pending_confirmation);
            case Constants.STATUS_PENDING_COMPLETION:
                return context.getString(R.string.status_pending_completion);
            case Constants.STATUS_COMPLETED:
                return context.getString(R.string.status_completed);
            case Constants.STATUS_CANCELLED:
                return context.getString(R.string.status_cancelled);
            case Constants.STATUS_SUPER_CANCELLED:
                return context.getString(R.string.status_super_cancelled);
            default:
                return "";
        }
    }
}
