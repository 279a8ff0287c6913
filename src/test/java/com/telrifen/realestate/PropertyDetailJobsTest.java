/*
 * Checks the property detail screen, its picture gallery and full-screen view, the favourite star,
 * and the map screen under Robolectric, against properties seeded in the BackendTest fixture.
 * openDetail reaches each detail screen as a user would, by clicking a picture in a property list
 * built by BrowseJobsTest's helpers and building the activity that click started. Image loading is
 * asynchronous, so tests pause the loader or poll with waitFor before measuring drawables. The
 * favourite test adds extra properties and a favourite stored directly through PropertyFavorite,
 * to show that the favourites list holds only the starred ones.
 */
package com.telrifen.realestate;

import static com.telrifen.realestate.BrowseJobsTest.addProperty;
import static com.telrifen.realestate.BrowseJobsTest.mainPage;
import static com.telrifen.realestate.BrowseJobsTest.propertyList;
import static com.telrifen.realestate.BrowseJobsTest.row;
import static com.telrifen.realestate.BrowseJobsTest.settle;
import static com.telrifen.realestate.BrowseJobsTest.shownList;
import static com.telrifen.realestate.BrowseJobsTest.text;
import static com.telrifen.realestate.BrowseJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrifen.realestate.app.PropertyFavorite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 9, 10 and 11: the property detail screen, favourites and the map of a property. */
public class PropertyDetailJobsTest extends BackendTest {

    /**
     * Amenity labels in the order of the expected Y/N string in the first test; 22 ids give 22
     * letters.
     */
    private static final int[] AMENITIES = {R.id.maidRoomTxt, R.id.furnishedTxt, R.id.coveredParkingTxt,
            R.id.builtInKitchenAppliancesTxt, R.id.builtInWardrobesTxt, R.id.centralACTxt, R.id.windowACTxt, R.id.heatingTxt,
            R.id.petsAllowedTxt, R.id.privateGardenTxt, R.id.gymTxt, R.id.jacuzziTxt, R.id.poolTxt, R.id.kidsPoolTxt,
            R.id.securityTxt, R.id.sunnaTxt, R.id.steamTxt, R.id.studyRoomTxt, R.id.kidsPlayAreaTxt, R.id.viewOfLandmarkTxt,
            R.id.viewOfWaterTxt, R.id.walkInClosetTxt};

    @Test
    public void detailShowsEveryFieldGalleryAndFullScreenPicture() {
        PropertyDetailActivity detail = openDetail(1, 1, 0);
        assertEquals(Arrays.asList("Marina Tower A 1204", "Marina Walk, Dubai", "Dubai", "85000.0 AED", "1200.0 sq ft", "Rented",
                "A 30-floor tower by the marina.", "2", "2", "Sea view, high floor."), Arrays.asList(text(detail, R.id.titleTxt),
                text(detail, R.id.addressTxt), text(detail, R.id.cityTxt), text(detail, R.id.priceTxt), text(detail, R.id.areaTxt),
                text(detail, R.id.statusTxt), text(detail, R.id.descTxt), text(detail, R.id.bedroomTxtView),
                text(detail, R.id.bathroomTxtView), text(detail, R.id.remarkTxt)));
        StringBuilder amenities = new StringBuilder();
        for (int id : AMENITIES) {
            // Only the first letter of each label is compared, Y or N; for example maidRoomTxt
            // gives N and furnishedTxt gives Y.
            amenities.append(text(detail, id).charAt(0));
        }
        assertEquals("NYYYYYNNNNYNYYYYNNYNYN", amenities.toString());

        ViewPager gallery = detail.findViewById(R.id.galleryView);
        // This property has three gallery pages, and the indicator shows one dot per page.
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.galleryIndicator)).getChildCount());
        // Pausing the loader keeps the picture back until the full-screen view has been laid out,
        // so the scaling is computed for its real size.
        ImageLoader.getInstance().pause();
        detail.findViewById(R.id.fullScreenBtn).performClick();
        ImageView full = detail.findViewById(R.id.fullScreenImageView);
        shadowOf(Looper.getMainLooper()).idle(); // laid out before the picture arrives
        ImageLoader.getInstance().resume();
        waitFor(() -> full.getDrawable() != null);
        // Mapping the drawable's bounds through the image matrix gives the shown size; a width
        // equal to the view's, within one pixel, means the picture is scaled to fit the width.
        RectF shown = new RectF(0, 0, full.getDrawable().getIntrinsicWidth(), full.getDrawable().getIntrinsicHeight());
        full.getImageMatrix().mapRect(shown);
        assertEquals(full.getWidth(), shown.width(), 1);
        // The first back only closes the full-screen picture; the second finishes the screen.
        detail.onBackPressed();
        assertNull(detail.findViewById(R.id.fullScreenImageView));
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fullScreenPictureOfARecreatedScreenClosesOnBack() {
        // The screen is recreated before the picture is opened, so back must still close the
        // full-screen view after recreation.
        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class, openDetail(1, 1, 0).getIntent())
                .setup().recreate().get();
        detail.findViewById(R.id.fullScreenBtn).performClick();
        detail.onBackPressed();
        assertNull(detail.findViewById(R.id.fullScreenImageView));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void galleryPageZeroIsTheBuildingAndPageNTheNthPicture() {
        // The first property of city 2 and type 2 has no gallery pictures, so its only page is the
        // building's thumbnail.
        FragmentPagerAdapter empty = (FragmentPagerAdapter) ((ViewPager) openDetail(2, 2, 0).findViewById(R.id.galleryView)).getAdapter();
        assertEquals(1, empty.getCount());
        assertEquals("https://api.example:9000/building_thumbnails/3", empty.getItem(0).getArguments().getString("image_url"));
        // Page 2 of this property is taken from the property_gallery path, not the building
        // thumbnail.
        FragmentPagerAdapter villa = (FragmentPagerAdapter) ((ViewPager) openDetail(1, 2, 0).findViewById(R.id.galleryView)).getAdapter();
        assertEquals("https://api.example:9000/property_gallery/3/5", villa.getItem(2).getArguments().getString("image_url"));
    }

    @Test
    public void starAddsAndRemovesAndFavouritesListsExactlyThem() {
        // Twelve extra properties, ids 800 to 811, are seeded; only 811 is made a favourite.
        for (long id = 800; id < 812; id++) {
            addProperty(backend, id, 2, 2, 50000, 1000, 1);
        }
        // Marks 811 as a favourite in local storage, as a star click would.
        new PropertyFavorite(RuntimeEnvironment.getApplication()).addFavoritePropertyID("811");
        PropertyDetailActivity detail = openDetail(1, 1, 1);
        ImageView star = detail.findViewById(R.id.favoriteBtn);
        // The star's resource id shows the state: empty before the click and filled after it.
        assertEquals(R.drawable.empty_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.filled_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(detail.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());

        MainPageActivity main = mainPage();
        withText(main.findViewById(android.R.id.content), main.getString(R.string.favorites)).performClick();
        RecyclerView favourites = shownList(main);
        settle();
        // Favourites holds exactly the starred property and 811, not the other eleven added ones.
        assertEquals(Arrays.asList("Marina Tower A 1502", "Palm Villas X 811"), texts(favourites, R.id.titleTxt));

        // A second click removes the favourite and empties the star again.
        star.performClick();
        assertEquals(R.drawable.empty_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(detail.getString(R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapButtonShowsOneMarkerAtTheBuilding() {
        PropertyDetailActivity detail = openDetail(1, 1, 0);
        withText(detail.findViewById(android.R.id.content), detail.getString(R.string.map)).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Marina Tower A 1204", text(map, R.id.titleTxt));
        // Each child of the map fragment's view is one marker.
        ViewGroup markers = (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(1, markers.getChildCount());
        // The marker label carries the title and the building's coordinates.
        assertEquals("Marina Tower A 1204 (25.0805, 55.1403)", ((TextView) markers.getChildAt(0)).getText().toString());
    }

    /** Opens the detail screen of the list's property at the position, as a click on its picture does. */
    private static PropertyDetailActivity openDetail(long cityID, long typeID, int position) {
        // Builds the list for the city and type, clicks the picture of the row at the position,
        // and builds the detail activity from the intent that click started.
        PropertyListActivity list = propertyList(cityID, typeID);
        row(shownList(list), position).findViewById(R.id.imageView).performClick();
        return Robolectric.buildActivity(PropertyDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }
}
