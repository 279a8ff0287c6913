/*
 * Checks the browsing screens against the backend server: choosing a city and a type to reach a
 * property list, paging through that list, its filter dialogs and GO/X button, the favorites list,
 * and My properties. Tests add properties straight into the server's live database with
 * addProperty. They open screens either by clicking through or by building the activity from the
 * same intent extras, then use shownList and settle to wait until the pages have arrived. Rows are
 * read by making and binding view holders through the adapter directly, so assertions cover every
 * item and not only those laid out on screen. Filters are set with pick, which opens a filter's
 * dialog and clicks one of its rows.
 */
package com.telrifen.realestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.telrifen.realestate.adapters.PropertiesAdapter;
import com.telrifen.realestate.app.PropertyFavorite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Jobs 7, 8 and 14: browsing cities, types and property lists, the list filters, My properties. */
public class BrowseJobsTest extends BackendTest {

    @Test
    public void browseListsTheChosenCityAndTypeOverThePages() {
        // Adds twelve properties, ids 800 to 811. Ids 800–809 go to building 1 with type 1 and ids
        // 810–811 to building 2 with type 2, so only the first ten should join the seeded ones in
        // the chosen list.
        for (long id = 800; id < 812; id++) {
            addProperty(backend, id, id < 810 ? 1 : 2, id < 810 ? 1 : 2, 50000, 1000, 1);
        }
        MainPageActivity main = Robolectric.setupActivity(MainPageActivity.class);
        RecyclerView cities = main.findViewById(R.id.rvList);
        waitFor(() -> cities.getAdapter() != null);
        assertEquals(Arrays.asList("Dubai", "Abu Dhabi"), texts(cities, R.id.listBtn));
        // The loading screen must be gone from the view tree once the cities are shown.
        assertNull(main.findViewById(R.id.loadingScreen));
        // The bound row's button runs the adapter's click handling for position 0, the first city.
        row(cities, 0).findViewById(R.id.listBtn).performClick();

        // Under Robolectric a started activity is only recorded, not launched, so the test builds
        // the next screen from the recorded intent.
        Intent typesIntent = shadowOf(main).getNextStartedActivity();
        PropertyTypeChooseActivity types = Robolectric.buildActivity(PropertyTypeChooseActivity.class, typesIntent).setup().get();
        RecyclerView typeList = types.findViewById(R.id.rvList);
        waitFor(() -> typeList.getAdapter() != null);
        assertEquals(Arrays.asList("Apartment", "Villa"), texts(typeList, R.id.listBtn));
        row(typeList, 0).findViewById(R.id.listBtn).performClick();

        Intent listIntent = shadowOf(types).getNextStartedActivity();
        PropertyListActivity list = Robolectric.buildActivity(PropertyListActivity.class, listIntent).setup().get();
        RecyclerView properties = shownList(list);
        settle();
        // Two seeded apartments come first, followed by the ten added ones in id order.
        List<String> expected = new ArrayList<>(Arrays.asList("Marina Tower A 1204", "Marina Tower A 1502"));
        for (long id = 800; id < 810; id++) {
            expected.add("Marina Tower X " + id);
        }
        assertEquals(expected, texts(properties, R.id.titleTxt));
    }

    @Test
    public void pagingStopsOnAFullListAndScrollingLoadsTheNextPage() {
        // 25 added properties plus the 2 seeded ones for city 1 and type 1 give 27 in total.
        for (long id = 800; id < 825; id++) {
            addProperty(backend, id, 1, 1, 50000, 1000, 1);
        }
        RecyclerView properties = shownList(propertyList(1, 1));
        settle();
        // Only 17 of the 27 items are present before any scrolling, so the list must stop fetching
        // once the screen is full.
        assertEquals(17, properties.getAdapter().getItemCount());
        // Scrolling asks for the next page; its 10 items bring the count to 27, and the last of
        // them is the highest id.
        properties.scrollBy(0, 300);
        settle();
        assertEquals(27, properties.getAdapter().getItemCount());
        assertEquals("Marina Tower X 824", texts(properties, R.id.titleTxt).get(26));
    }

    @Test
    public void filtersNarrowOnGoAndXRestores() {
        // Price 40000 and status 2 make this the only property that passes the price filter picked
        // below.
        addProperty(backend, 800, 1, 1, 40000, 12000, 2);
        PropertyListActivity list = propertyList(1, 1);
        RecyclerView properties = shownList(list);
        settle();
        // Hidden here because the city is already fixed by the intent's cityID.
        assertEquals(View.GONE, list.findViewById(R.id.city).getVisibility());
        // Price entry 3, shown as "< 50000 AED", keeps only the added property at 40000.
        pick(list, R.id.price, 3);
        assertEquals("< 50000 AED", text(list, R.id.priceTxt));
        list.findViewById(R.id.goBtn).performClick();
        assertEquals(Arrays.asList("Marina Tower X 800"), texts(properties, R.id.titleTxt));
        assertEquals("X", text(list, R.id.goTxt));
        // Pressing the button while it reads X clears every filter and reloads all 3 properties.
        list.findViewById(R.id.goBtn).performClick();
        assertEquals(3, properties.getAdapter().getItemCount());
        assertEquals("GO", text(list, R.id.goTxt));
        assertEquals("Any", text(list, R.id.priceTxt));

        // Area entry 1 together with status entry 3 ("Rented") leaves only seeded apartment 1204.
        pick(list, R.id.area, 1);
        pick(list, R.id.status, 3);
        assertEquals("Rented", text(list, R.id.statusTxt));
        list.findViewById(R.id.goBtn).performClick();
        assertEquals(Arrays.asList("Marina Tower A 1204"), texts(properties, R.id.titleTxt));
        list.findViewById(R.id.goBtn).performClick();
        assertEquals(3, properties.getAdapter().getItemCount());
        assertEquals("Any Any", text(list, R.id.areaTxt) + " " + text(list, R.id.statusTxt));
    }

    @Test
    public void anyMeansNoFilterAndTheCityNarrowsWhereShown() {
        // Favorites are stored locally before the main page opens, so the favorites list asks for
        // ids 1 to 5.
        PropertyFavorite favorites = new PropertyFavorite(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 5; id++) {
            favorites.addFavoritePropertyID(String.valueOf(id));
        }
        MainPageActivity main = mainPage();
        // The Favorites label is found by its text and clicked; unlike PropertyListActivity, this
        // list shows the city filter.
        withText(main.findViewById(android.R.id.content), main.getString(R.string.favorites)).performClick();
        RecyclerView properties = shownList(main);
        settle();
        assertEquals(5, properties.getAdapter().getItemCount());
        // City entry 2 keeps only the two Corniche Residence apartments among the five favorites.
        pick(main, R.id.city, 2);
        main.findViewById(R.id.goBtn).performClick();
        assertEquals(Arrays.asList("Corniche Residence B 305", "Corniche Residence G 2"), texts(properties, R.id.titleTxt));
        // Pressing GO a second time clears the city filter again.
        main.findViewById(R.id.goBtn).performClick();

        // Entry 0 is "Any" in both dialogs; choosing it must not filter at all, so GO leaves all
        // five rows.
        pick(main, R.id.city, 0);
        pick(main, R.id.status, 0);
        assertEquals("Any Any", text(main, R.id.cityTxt) + " " + text(main, R.id.statusTxt));
        main.findViewById(R.id.goBtn).performClick();
        assertEquals(5, properties.getAdapter().getItemCount());
    }

    @Test
    public void myPropertiesShowOnlyTheOwnAndFilterByBuildingAndApartment() {
        // This added property belongs to no account, so it must not show up in the tenant's list.
        addProperty(backend, 800, 1, 1, 50000, 1000, 1);
        // Tenant account id 5 with role "1"; its own properties are the two seeded apartments
        // checked below.
        MainPageActivity main = myProperties(5, "tenant@company.example", "tenant123", "1");
        RecyclerView properties = shownList(main);
        settle();
        List<String> own = Arrays.asList("Marina Tower A 1204", "Corniche Residence B 305");
        assertEquals(own, texts(properties, R.id.titleTxt));
        // The general filter bar is hidden, since My properties uses its own building and
        // apartment filters.
        assertEquals(View.GONE, main.findViewById(R.id.filterBar).getVisibility());

        // Building entry 1 keeps only the Marina Tower apartment.
        pick(main, R.id.building, 1);
        main.findViewById(R.id.myPropertyGo).performClick();
        assertEquals(Arrays.asList("Marina Tower A 1204"), texts(properties, R.id.titleTxt));
        assertEquals("X", text(main, R.id.myPropertyGoTxt));
        // The second press, on X, clears the filter and brings back both own properties.
        main.findViewById(R.id.myPropertyGo).performClick();
        assertEquals(own, texts(properties, R.id.titleTxt));
        assertEquals("Any", text(main, R.id.buildingTxt));

        apartmentNo(main, "305");
        main.findViewById(R.id.myPropertyGo).performClick();
        assertEquals(Arrays.asList("Corniche Residence B 305"), texts(properties, R.id.titleTxt));

        // Left filtered and opened again, the list loads in full.
        withText(main.findViewById(android.R.id.content), main.getString(R.string.favorites)).performClick();
        // Waits for the favorites list before switching back, so the My properties list is loaded
        // afresh.
        shownList(main);
        main.findViewById(R.id.myPropertiesBtn).performClick();
        RecyclerView again = shownList(main);
        settle();
        assertEquals(own, texts(again, R.id.titleTxt));

        // A number made only of spaces is shown as "Any", so it acts as no filter; with the
        // building also set to Any, GO keeps the full list.
        apartmentNo(main, "  ");
        assertEquals("Any", text(main, R.id.apartmentNoTxt));
        pick(main, R.id.building, 0);
        main.findViewById(R.id.myPropertyGo).performClick();
        assertEquals(own, texts(again, R.id.titleTxt));

        // The staff account, id 2 with role "2", has five properties listed.
        MainPageActivity staff = myProperties(2, "staff@company.example", "staff123", "2");
        RecyclerView staffProperties = shownList(staff);
        settle();
        assertEquals(5, staffProperties.getAdapter().getItemCount());
        // A row bound to a property with a tenant, then reused for one without, loses the tenant button.
        RecyclerView.Adapter adapter = staffProperties.getAdapter();
        // One holder bound to position 0 and then to position 1 mimics RecyclerView reusing a row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(staffProperties, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tenantBtn).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tenantBtn).getVisibility());
    }

    @Test
    public void backendErrorsShowTheErrorAndCloseTheLoadingView() {
        // Appends a bare 0 to the cities and property-type lists; the test expects the "Error"
        // toast and the loading screen removed on both screens.
        backend.db.add("cities", new JsonPrimitive(0));
        backend.db.add("propertyTypes", new JsonPrimitive(0));
        MainPageActivity main = Robolectric.setupActivity(MainPageActivity.class);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.findViewById(R.id.loadingScreen));
        // Clears the toast so the second wait cannot pass on the first screen's toast.
        ShadowToast.reset();
        PropertyTypeChooseActivity types = Robolectric.setupActivity(PropertyTypeChooseActivity.class);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(types.findViewById(R.id.loadingScreen));
    }

    /** Logs the account in through the app's own keeping and opens My properties from the main page's menu. */
    private static MainPageActivity myProperties(long id, String email, String password, String role) {
        // An activity that is only created, never shown, serves here just to store the account
        // before the real main page opens.
        keepAccount(Robolectric.buildActivity(MainPageActivity.class).create().get(), id, email, password, role);
        MainPageActivity main = mainPage();
        main.findViewById(R.id.myPropertiesBtn).performClick();
        return main;
    }

    /**
     * Opens the apartment-number dialog, types the number into its text field and confirms with
     * the dialog's button.
     */
    private static void apartmentNo(Activity activity, String number) {
        activity.findViewById(R.id.apartmentNo).performClick();
        ((EditText) activity.findViewById(R.id.dialogViewRoot).findViewById(R.id.editText)).setText(number);
        activity.findViewById(R.id.dialogViewRoot).findViewById(R.id.buttonTitle).performClick();
    }

    /** The main page once its cities are shown (switching the page before that leaves their answer without a screen). */
    static MainPageActivity mainPage() {
        MainPageActivity main = Robolectric.setupActivity(MainPageActivity.class);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvList)).getAdapter() != null);
        return main;
    }

    /** A property added to the backend's live state: apartment "X {id}" of building 1 or 2 (Dubai) or 3 (Abu Dhabi). */
    static void addProperty(BackendServer backend, long id, long buildingID, long typeID, long price, long area, long statusID) {
        // Gson's JsonParser.parseString reads leniently, which allows the unquoted keys and the
        // bare value X. apartmentNo is given as a string, so id 800 in building 1 is listed as
        // "Marina Tower X 800".
        backend.db.getAsJsonArray("properties").add(JsonParser.parseString(String.format(
                "{id:%d,buildingID:%d,typeID:%d,block:X,apartmentNo:'%d',price:%d,area:%d,statusID:%d,galleryItems:[]}",
                id, buildingID, typeID, id, price, area, statusID)));
    }

    /** PropertyListActivity started as PropertyTypeChooseActivity starts it. */
    static PropertyListActivity propertyList(long cityID, long typeID) {
        // Passes the same long extras, cityID and typeID, that PropertyTypeChooseActivity puts in
        // its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyListActivity.class)
                .putExtra("cityID", cityID).putExtra("typeID", typeID);
        return Robolectric.buildActivity(PropertyListActivity.class, intent).setup().get();
    }

    /** The property list shown once its properties have arrived. */
    static RecyclerView shownList(Activity activity) {
        // The rvList can first hold another adapter, such as the cities list on the main page, so
        // the check waits for a PropertiesAdapter and a filter bar.
        waitFor(() -> activity.findViewById(R.id.filterBar) != null
                && ((RecyclerView) activity.findViewById(R.id.rvList)).getAdapter() instanceof PropertiesAdapter);
        return activity.findViewById(R.id.rvList);
    }

    /** Runs the main looper a while longer, so that any further pages have come in. */
    static void settle() {
        // Keeps pumping for about 400 ms; the condition turns true long before waitFor's 15-second
        // limit.
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The row at the position, as the list's adapter makes and binds it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Passes the item's view type so that rows of every type are made as the adapter would
        // make them.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds every item, not just those on screen, so lists longer than the screen are read
            // in full.
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the dialog of the filter and picks the entry at the position. */
    static void pick(Activity activity, int filter, int position) {
        activity.findViewById(filter).performClick();
        // The dialog's list is waited for because it may appear only after the looper runs.
        waitFor(() -> activity.findViewById(R.id.rvDialog) != null);
        row(activity.findViewById(R.id.rvDialog), position).findViewById(R.id.root).performClick();
        // Picking an entry must also close the dialog.
        assertNull(activity.findViewById(R.id.dialogViewRoot));
    }
}
