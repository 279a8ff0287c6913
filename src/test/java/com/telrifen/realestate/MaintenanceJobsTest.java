/*
 * Runs the maintenance screens end to end under Robolectric against the backend fixture from
 * BackendTest, whose db JSON and files map each test seeds and then reads back. Each test signs in
 * or keeps an account, builds each next activity from the intent the previous click started (taken
 * from the shadow), and polls with waitFor because lists, forms and uploads load asynchronously.
 * Assertions check what the screens show and what the backend stored. The helpers at the bottom
 * set the type spinner, find a row in the overlaid dialog, and read a request's seenBy list.
 */
package com.telrifen.realestate;

import static com.telrifen.realestate.AppointmentJobsTest.field;
import static com.telrifen.realestate.AppointmentJobsTest.openMenu;
import static com.telrifen.realestate.AppointmentJobsTest.property;
import static com.telrifen.realestate.AppointmentJobsTest.row;
import static com.telrifen.realestate.AppointmentJobsTest.rows;
import static com.telrifen.realestate.AppointmentJobsTest.signIn;
import static com.telrifen.realestate.AppointmentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.ValueHolderImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Jobs 15, 16 and 17: a tenant's maintenance request, the maintenance staff's list, and a property's maintenance history. */
public class MaintenanceJobsTest extends BackendTest {

    @Test
    public void tenantSendsMaintenanceRequestFromMyProperties() throws Exception {
        // Signs in as account 5 with role "1"; the stored request's tenantID is checked against
        // this same id at the end.
        signIn(5, "tenant@company.example", "tenant123", "1");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(main, R.id.myPropertiesBtn);
        // The My properties list loads asynchronously, so the row must exist before its button can
        // be clicked.
        waitFor(() -> row(main, "Marina Tower A 1204") != null);
        row(main, "Marina Tower A 1204").findViewById(R.id.sendMaintenanceRequestBtn).performClick();
        // The form is built from the intent the row button started, so it receives whatever
        // property extras the list put there; the stored propertyID 1 below depends on them.
        MaintenanceFormActivity form = Robolectric.buildActivity(MaintenanceFormActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Field 2 (the description) appears only once the form has been built from loaded data, so
        // filling it earlier would fail.
        waitFor(() -> field(form, 2) != null);

        // Spinner position 1 is the type that the assertion below expects to be stored as
        // maintenanceTypeID 2.
        chooseType(form, 1);
        field(form, 1).performClick();
        // Running the queued main-looper work shows the sub-type dialog opened by the click, so
        // its rows can be searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only sub-types of the chosen type are offered, so "Leaking tap" is not in the dialog.
        assertNull(text(form, "Leaking tap"));
        // Picking "Lighting" both fills field 1 and is stored later as maintenanceSubTypeID 4.
        rowOfDialog(form, "Lighting").performClick();
        assertEquals("Lighting", field(form, 1).getText().toString());
        field(form, 2).setText("The hall light flickers.");
        // cropPicture attaches a picture through the form's first image holder; a null result
        // would mean no picture was set, and the upload check below would then fail.
        String picture = cropPicture(form, find(form.findViewById(R.id.pageContent), ValueHolderImageView.class, v -> true));
        assertNotNull(picture);
        // The title button submits; on success the form finishes, which is what the next wait
        // polls.
        form.findViewById(R.id.buttonTitle).performClick();
        waitFor(form::isFinishing);

        JsonArray requests = backend.db.getAsJsonArray("maintenanceRequests");
        // The request just sent is the last entry of the stored array.
        JsonObject stored = requests.get(requests.size() - 1).getAsJsonObject();
        assertEquals(1, stored.get("propertyID").getAsLong());
        assertEquals(5, stored.get("tenantID").getAsLong());
        assertEquals(2, stored.get("maintenanceTypeID").getAsLong());
        assertEquals(4, stored.get("maintenanceSubTypeID").getAsLong());
        assertEquals("The hall light flickers.", stored.get("description").getAsString());
        // The picture is uploaded under maintenance_pics/ followed by the new request's id.
        assertTrue(backend.files.containsKey("maintenance_pics/" + stored.get("id").getAsLong()));
    }

    @Test
    public void newTypeResetsSubTypeAndRefusalKeepsFormOpen() {
        // The wrong password makes the submit fail, as the error toast below shows; the form still
        // loads its types.
        signIn(5, "tenant@company.example", "wrong", "1");
        // Opens the form directly with the property_id and name extras that the list would
        // otherwise pass.
        MaintenanceFormActivity form = Robolectric.buildActivity(MaintenanceFormActivity.class,
                new Intent().putExtra("property_id", 1L).putExtra("name", "Marina Tower A 1204")).setup().get();
        waitFor(() -> field(form, 2) != null);
        chooseType(form, 1);
        field(form, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowOfDialog(form, "Power outlet").performClick();
        // Changing the type after a sub-type was picked resets the sub-type field to the "any"
        // label, so a sub-type of another type cannot be submitted.
        chooseType(form, 0);
        assertEquals(form.getString(R.string.lbl_any), field(form, 1).getText().toString());

        field(form, 2).setText("Tap drips.");
        // Clearing earlier toasts makes the wait below react only to this submit's toast.
        ShadowToast.reset();
        form.findViewById(R.id.buttonTitle).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(form.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The array still holds only its one seeded entry, so nothing was stored.
        assertEquals(1, backend.db.getAsJsonArray("maintenanceRequests").size());
    }

    @Test
    public void maintenanceStaffOpensRequestFromMaintenanceMenu() throws Exception {
        // A 40 by 30 PNG is stored for request 900, so the form can later be told apart from its
        // placeholder by the 40-pixel width.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        backend.files.put("maintenance_pics/900", png.toByteArray());
        // Account 3 with role "3" sees the maintenance menu; it has not yet seen request 900, so
        // its row shows as unread.
        signIn(3, "fixit@company.example", "fixit123", "3");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(main, R.id.maintenanceBtn);
        // Exactly one request is listed for this account.
        waitFor(() -> rows(main).size() == 1);
        View request = row(main, "Marina Tower A 1204");
        assertNotNull(text(request, "Plumbing"));
        assertEquals(View.VISIBLE, request.findViewById(R.id.unreadIndicator).getVisibility());

        request.performClick();
        MaintenanceFormActivity form = Robolectric.buildActivity(MaintenanceFormActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The form of an opened request shows its status, type, sub-type and description; each
        // failing assertion names the missing text.
        for (String shown : new String[]{form.getString(R.string.status_pending_confirmation), "Plumbing", "Blocked drain",
                "The kitchen drain is blocked."}) {
            assertNotNull(shown, text(form, shown));
        }
        ValueHolderImageView picture = find(form.findViewById(R.id.pageContent), ValueHolderImageView.class, v -> true);
        // the made picture is 40 pixels wide; the layout's placeholder is not
        waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40 && seenBy(900).contains(new JsonPrimitive(3)));
    }

    /**
     * The history is opened twice, first by the tenant from My properties and then by account 3
     * from the property detail screen.
     */
    @Test
    public void maintenanceHistoryFromMyPropertiesAndFromDetail() throws Exception {
        TelriFenActivity account = signIn(5, "tenant@company.example", "tenant123", "1");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(main, R.id.myPropertiesBtn);
        waitFor(() -> row(main, "Marina Tower A 1204") != null);
        row(main, "Marina Tower A 1204").findViewById(R.id.maintenanceHistoryBtn).performClick();
        MaintenanceHistoryActivity history = Robolectric.buildActivity(MaintenanceHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(history).size() == 1);
        assertNotNull(text(rows(history).get(0), "Plumbing"));

        // Swaps the kept account to 3 without a new sign-in, so the detail screen below is built
        // for that account.
        keepAccount(account, 3, "fixit@company.example", "fixit123", "3");
        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropertyDetailActivity.class).putExtra("property", property(1))).setup().get();
        // The history section of the detail screen is visible for this account, so its button can
        // be clicked.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.maintenanceHistoryLayout).getVisibility());
        detail.findViewById(R.id.maintenanceHistoryBtn).performClick();
        MaintenanceHistoryActivity fromDetail = Robolectric.buildActivity(MaintenanceHistoryActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The history title names the property before its rows have loaded.
        assertNotNull(text(fromDetail, "Marina Tower A 1204"));
        waitFor(() -> rows(fromDetail).size() == 1);
        assertNotNull(text(rows(fromDetail).get(0), "Marina Tower A 1204"));
    }

    /**
     * Selects a position on the first Spinner in the page and runs the main looper so the
     * selection's callbacks have updated the form before the caller checks it.
     */
    private static void chooseType(MaintenanceFormActivity form, int position) {
        find(form.findViewById(R.id.pageContent), Spinner.class, v -> true).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row with the text in the dialog shown over the screen. */
    private static View rowOfDialog(MaintenanceFormActivity form, String name) {
        View dialog = form.findViewById(R.id.dialogViewRoot);
        // Matches the view with id root whose own subtree contains the text, which gives the
        // clickable row rather than the text view inside it.
        return find(dialog, View.class, v -> v.getId() == R.id.root && text(v, name) != null);
    }

    /**
     * Returns the seenBy array of the request with the id, or an empty array when the request is
     * absent or has no seenBy yet, so a waitFor that calls contains on it simply stays false until
     * the backend records the view.
     */
    private JsonArray seenBy(long id) {
        for (JsonElement item : backend.db.getAsJsonArray("maintenanceRequests")) {
            if (item.getAsJsonObject().get("id").getAsLong() == id && item.getAsJsonObject().has("seenBy")) {
                return item.getAsJsonObject().getAsJsonArray("seenBy");
            }
        }
        return new JsonArray();
    }
}
