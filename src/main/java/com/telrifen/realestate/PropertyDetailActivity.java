/*
 * Shows one property taken from the launching intent: an image gallery, its text details, a yes or
 * no row for each amenity flag, and a favorite star. The gallery adapter makes one page for the
 * building thumbnail and one for each gallery item. Each page reports a full-screen image through
 * a listener that sets imageFull, and onBackPressed reads that flag to close the image before
 * leaving the screen. For a logged-in agent or maintenance staff member, a control is revealed
 * that opens an appointment form or a maintenance history, passing the property id and the title
 * from getPropertyTitle.
 */
package com.telrifen.realestate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.app.PropertyFavorite;
import com.telrifen.realestate.components.FullScreenImageView;
import com.telrifen.realestate.fragments.ImageFragment;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.Property;
import com.telrifen.realestate.utils.URLConstructor;
import com.telrifen.realestate.utils.Util;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

public class PropertyDetailActivity extends TelriFenActivity implements MessageListener {
    /**
     * Read from the intent in onCreate and then used by every other method, the gallery adapter
     * and the click listeners; onCreate dereferences it and its building, city and status models
     * without any null checks.
     */
    private Property mProperty;

    private TextView nameTxt;
    private TextView addressTxt;
    private TextView cityTxt;
    private TextView priceTxt;
    private TextView areaTxt;
    private TextView statusTxt;
    private TextView descTxt;

    private TextView remarkTxt;

    /**
     * Set true by the gallery listener (or sendMessage) and cleared in onBackPressed once the image is closed.
     */
    private boolean imageFull = false;

    /**
     * Gallery pages restored with the screen report their full-screen image here, as the adapter's listener does.
     */
    @Override
    public void sendMessage(FunctionType functionType, Object data) {
        // The message type and data are ignored, so any message at all counts as an image going
        // full screen.
        imageFull = true;
    }

    /**
     * Turns a flag into the localized yes or no string shown by every amenity row below.
     */
    private String parseBoolean(boolean b) {
        if(b) {
            return getString(R.string.yes);
        }else {
            return getString(R.string.no);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_detail);

        // Precondition: the launching intent must carry a serializable Property under "property",
        // since everything after this line reads it.
        mProperty = (Property) getIntent().getSerializableExtra("property");

        ViewPager galleryView = (ViewPager)findViewById(R.id.galleryView);
        // The adapter reads mProperty for its page count and URLs, so it must be set after
        // mProperty is assigned.
        galleryView.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager()));

        ViewPagerIndicator galleryIndicator = (ViewPagerIndicator)findViewById(R.id.galleryIndicator);
        galleryIndicator.setupWithViewPager(galleryView);

        nameTxt = (TextView)findViewById(R.id.titleTxt);
        addressTxt = (TextView)findViewById(R.id.addressTxt);
        cityTxt = (TextView)findViewById(R.id.cityTxt);
        priceTxt = (TextView)findViewById(R.id.priceTxt);
        areaTxt = (TextView)findViewById(R.id.areaTxt);
        statusTxt = (TextView)findViewById(R.id.statusTxt);
        descTxt = (TextView)findViewById(R.id.descTxt);
        remarkTxt = (TextView) findViewById(R.id.remarkTxt);

        nameTxt.setText(getPropertyTitle());
        addressTxt.setText(mProperty.getBuildingModel().getAddress());
        cityTxt.setText(mProperty.getCityModel().getName());
        // Price and area are shown as the raw number, a space and a unit string; for example, a
        // price of 50000 shows as "50000" followed by the currency string.
        priceTxt.setText(mProperty.getPrice() + " " + getString(R.string.aed));
        areaTxt.setText(mProperty.getArea() + " " + getString(R.string.sqft));
        statusTxt.setText(mProperty.getPropertyStatusModel().getName());
        descTxt.setText(mProperty.getBuildingModel().getDescription());

        ((TextView) findViewById(R.id.bedroomTxtView)).setText(String.valueOf(mProperty.getBedroom()));
        ((TextView) findViewById(R.id.bathroomTxtView)).setText(String.valueOf(mProperty.getBathroom()));
        ((TextView) findViewById(R.id.maidRoomTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasMaidsRoom()));
        ((TextView) findViewById(R.id.furnishedTxt)).setText(parseBoolean(mProperty.isFurnished()));
        ((TextView) findViewById(R.id.coveredParkingTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasCoveredParking()));
        ((TextView) findViewById(R.id.builtInKitchenAppliancesTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasBuiltInKitchenAppliances()));
        ((TextView) findViewById(R.id.builtInWardrobesTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasBuiltInWardrobes()));
        ((TextView) findViewById(R.id.centralACTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasCentralAC()));
        ((TextView) findViewById(R.id.windowACTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasWindowAC()));
        ((TextView) findViewById(R.id.heatingTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasHeating()));
        ((TextView) findViewById(R.id.petsAllowedTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasPetsAllowed()));
        ((TextView) findViewById(R.id.privateGardenTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasPrivateGarden()));
        ((TextView) findViewById(R.id.gymTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasGym()));
        ((TextView) findViewById(R.id.jacuzziTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasJacuzzi()));
        ((TextView) findViewById(R.id.poolTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasPool()));
        ((TextView) findViewById(R.id.kidsPoolTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasKidsPool()));
        ((TextView) findViewById(R.id.securityTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasSecurity()));
        ((TextView) findViewById(R.id.sunnaTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasSharedSunna()));
        ((TextView) findViewById(R.id.steamTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasSharedSteam()));
        ((TextView) findViewById(R.id.studyRoomTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasStudyRoom()));
        ((TextView) findViewById(R.id.kidsPlayAreaTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasKidsPlayArea()));
        ((TextView) findViewById(R.id.viewOfLandmarkTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasViewOfLandmark()));
        ((TextView) findViewById(R.id.viewOfWaterTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasViewOfWater()));
        ((TextView) findViewById(R.id.walkInClosetTxt)).setText(parseBoolean(mProperty.getBuildingModel().isHasWalkInCloset()));

        remarkTxt.setText(mProperty.getRemarks());

        // Favorites are keyed by the property id converted with String.valueOf, and the lookup,
        // add and remove calls all use that same form so that they match.
        final PropertyFavorite propertyFavorite = new PropertyFavorite(this);

        final ImageView favoriteBtn = (ImageView) findViewById(R.id.favoriteBtn);

        // The star keeps the layout's image unless the property is already a favorite, in which
        // case it starts filled.
        if(propertyFavorite.isFavorite(String.valueOf(mProperty.getId()))) {
            favoriteBtn.setImageResource(R.drawable.filled_star);
        }

        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite state is read again on every click rather than cached, so two taps
                // add the property and then remove it, with the icon and message following each
                // time.
                if(propertyFavorite.isFavorite(String.valueOf(mProperty.getId()))) {
                    propertyFavorite.removeFavoritePropertyID(String.valueOf(mProperty.getId()));
                    favoriteBtn.setImageResource(R.drawable.empty_star);
                    Util.showSuccess(PropertyDetailActivity.this, getString(R.string.removed_from_favorites));
                }else {
                    propertyFavorite.addFavoritePropertyID(String.valueOf(mProperty.getId()));
                    favoriteBtn.setImageResource(R.drawable.filled_star);
                    Util.showSuccess(PropertyDetailActivity.this, getString(R.string.added_to_favorites));
                }
            }
        });

        // Role-specific controls are made visible only here. Roles other than agent and maintenance staff, or no
        // login, leave both sections as the layout defines them.
        if(loggedIn()) {
            switch (getRoleLiteral()) {
                case Constants.USER_ROLE_AGENT:
                    findViewById(R.id.appointmentBtn).setVisibility(View.VISIBLE);
                    findViewById(R.id.sendAppointmentBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PropertyDetailActivity.this, AppointmentFormActivity.class);
                            // Both role actions send the same extras: the numeric id under
                            // "property_id" and the display title under "name".
                            intent.putExtra("property_id", mProperty.getId());
                            intent.putExtra("name", getPropertyTitle());
                            startActivity(intent);
                        }
                    });
                    break;

                case Constants.USER_ROLE_MAINTENANCE_STAFF:
                    findViewById(R.id.maintenanceHistoryLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.maintenanceHistoryBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PropertyDetailActivity.this, MaintenanceHistoryActivity.class);
                            intent.putExtra("property_id", mProperty.getId());
                            intent.putExtra("name", getPropertyTitle());
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Sends the map screen the property title and the building's latitude and longitude under
     * "title", "latitude" and "longitude".
     */
    public void onMapBtn(View v) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("title", getPropertyTitle());
        intent.putExtra("latitude", mProperty.getBuildingModel().getLatitude());
        intent.putExtra("longitude", mProperty.getBuildingModel().getLongitude());
        startActivity(intent);
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // After an image goes full screen, the first back press only closes it and clears the
        // flag; the next press leaves the screen as usual.
        if(imageFull) {
            FullScreenImageView.closeImage((ViewGroup) findViewById(android.R.id.content));
            imageFull = false;
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Page 0 is the building thumbnail and page n (n at least 1) is gallery item n minus 1; for
     * example, with 3 gallery items getCount returns 4 and page 3 shows item 2.
     */
    private class ImageGalleryAdapter extends FragmentPagerAdapter {

        public ImageGalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            ImageFragment imageFragment = new ImageFragment();
            if(pos == 0) {
                // Every page gets the same adapter listener, so whichever image goes full screen,
                // imageFull is set.
                imageFragment.setUp(URLConstructor.getBuildingThumbnailURL(mProperty.getBuildingID()), messageListener);
            }else {
                imageFragment.setUp(URLConstructor.getPropertyGalleryURL(mProperty.getId(), mProperty.getGalleryItems().get(pos - 1)), messageListener);
            }
            return imageFragment;
        }

        @Override
        public int getCount() {
            // The extra 1 is the thumbnail page, so a property with an empty gallery list still
            // shows one page.
            return mProperty.getGalleryItems().size() + 1;
        }

        /**
         * Writes the same imageFull field of the enclosing activity as the activity's own
         * sendMessage, and like it ignores the message contents.
         */
        public MessageListener messageListener = new MessageListener() {
            @Override
            public void sendMessage(FunctionType functionType, Object object) {
                imageFull = true;
            }
        };
    }

    public String getPropertyTitle() {
        // Joins the building name, block and apartment number with single spaces; for example,
        // name "North", block 2 and apartment 105 give "North 2 105". It is used as the header,
        // the map title and the "name" extra.
        return mProperty.getBuildingModel().getName() + " " + mProperty.getBlock() + " " + mProperty.getApartmentNo();
    }
}
