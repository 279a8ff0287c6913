/*
 * Keeps the ids of favourite properties as a string set in a private preference file, with lookup,
 * add and remove. Each change reads the stored set, copies it into a new HashSet, edits the copy
 * and writes it back with apply, since a set returned by getStringSet must not be modified in
 * place.
 */
package com.telrifen.realestate.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PropertyFavorite {

    private Context mContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Leaves prefs and editor null, so any method called on an instance made this way throws
     * NullPointerException.
     */
    public PropertyFavorite() {
    }
    public PropertyFavorite(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences(Constants.FAVORITE_PROPERTY_PREFERENCES, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public Set<String>  getFavoritePropertyID() {
        // Returns null, not an empty set, when nothing has been stored yet.
        return prefs.getStringSet(Constants.FAVORITE_PROPERTY_ID, null);
    }

    public boolean isFavorite(String propertyID) {
        Set<String> favoriteIDs  = getFavoritePropertyID();
        Set<String> favoriteIDsString;
        if (favoriteIDs == null) {
            favoriteIDsString = new HashSet<>();
        }else {
            favoriteIDsString = new HashSet<>(favoriteIDs);
        }

        return favoriteIDsString != null && favoriteIDsString.contains(propertyID);
    }


    public void addFavoritePropertyID(String id) {
        Set<String> favoriteIDs  = getFavoritePropertyID();

        Set<String> favoriteIDsString;
        if (favoriteIDs == null) {
            favoriteIDsString = new HashSet<>();
        }else {
            favoriteIDsString = new HashSet<>(favoriteIDs);
        }

        // Adding an id that is already present leaves the set unchanged.
        favoriteIDsString.add(id);

        editor.putStringSet(Constants.FAVORITE_PROPERTY_ID, favoriteIDsString);
        editor.apply();
    }

    public void removeFavoritePropertyID(String id) {
        Set<String> favoriteIDs  = getFavoritePropertyID();



        Set<String> favoriteIDsString;
        if (favoriteIDs == null) {
            favoriteIDsString = new HashSet<>();
        }else {
            favoriteIDsString = new HashSet<>(favoriteIDs);
        }

        // Removing an id that is absent still rewrites the same set.
        favoriteIDsString.remove(id);

        editor.putStringSet(Constants.FAVORITE_PROPERTY_ID, favoriteIDsString);
        editor.apply();
    }




}
