/*
 * Runs the staff-message and notification screens under Robolectric against the BackendTest
 * fixture. A tenant sends a message from a My properties row through a dialog, then staff open it
 * from their messages list, which marks it seen and leads through the sender's profile to the
 * sender's properties. A refused send must leave the dialog open and store nothing. An admin's
 * notification history lists five kinds of rows, and each one opens either an activity or a
 * dialog. Shared row and text finders come from AppointmentJobsTest; open checks which activity a
 * click started and builds it.
 */
package com.telrifen.realestate;

import static com.telrifen.realestate.AppointmentJobsTest.openMenu;
import static com.telrifen.realestate.AppointmentJobsTest.row;
import static com.telrifen.realestate.AppointmentJobsTest.rows;
import static com.telrifen.realestate.AppointmentJobsTest.signIn;
import static com.telrifen.realestate.AppointmentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.ValueHolderEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 and 19: a tenant's message to the property's staff, the staff messages list, and the admin's notification history. */
public class MessageJobsTest extends BackendTest {

    @Test
    public void tenantMessagesStaffWhoOpensItAndTheTenantsProperties() {
        TelriFenActivity account = signIn(5, "tenant@company.example", "tenant123", "1");
        MainPageActivity tenant = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(tenant, R.id.myPropertiesBtn);
        waitFor(() -> row(tenant, "Marina Tower A 1204") != null);
        // This button opens a message dialog over the page instead of starting an activity.
        row(tenant, "Marina Tower A 1204").findViewById(R.id.sendStaffMessageBtn).performClick();
        dialogField(tenant).setText("Please fix the entry phone.");
        tenant.findViewById(R.id.dialogViewRoot).findViewById(R.id.buttonTitle).performClick();
        // A successful send removes the dialog, so waiting for it to disappear also waits for the
        // backend call.
        waitFor(() -> tenant.findViewById(R.id.dialogViewRoot) == null);
        JsonArray messages = backend.db.getAsJsonArray("staffMessages");
        JsonObject sent = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals(5, sent.get("fromID").getAsLong());
        // The message is addressed to staff account 2, which is the account kept next to read it.
        assertEquals(2, sent.get("staffID").getAsLong());
        assertEquals("Please fix the entry phone.", sent.get("message").getAsString());

        keepAccount(account, 2, "staff@company.example", "staff123", "2");
        MainPageActivity staff = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(staff, R.id.staffMessageBtn);
        // Staff see two messages; the tenant's new one is the second row.
        waitFor(() -> rows(staff).size() == 2);
        // Index 1 is the message sent above; the other row was seeded.
        View row = rows(staff).get(1);
        assertNotNull(text(row, staff.getString(R.string.from) + " Tom Tenant"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadIndicator).getVisibility());
        row.performClick();
        assertNotNull(text(staff.findViewById(R.id.dialogViewRoot), "Please fix the entry phone."));
        // The unread marker hides at once on click, while the seen state reaches the backend
        // asynchronously and is polled next.
        assertEquals(View.GONE, row.findViewById(R.id.unreadIndicator).getVisibility());
        // The object read above is polled again until staff id 2 appears in its seenBy array.
        waitFor(() -> sent.getAsJsonArray("seenBy").contains(new JsonPrimitive(2)));

        // The message dialog's button starts the sender's profile.
        staff.findViewById(R.id.dialogViewRoot).findViewById(R.id.buttonTitle).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(staff).getNextStartedActivity()).setup().get();
        assertNotNull(text(profile, "tenant@company.example"));
        // Viewing another account's profile hides the sign-out button but keeps its space.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.signOutBtn).getVisibility());
        // The profile's button opens the shown account's properties and passes tenant_id 5.
        find(profile.findViewById(R.id.pageContent), View.class, v -> v.getId() == R.id.buttonTitle).performClick();
        Intent propertiesIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(5, propertiesIntent.getLongExtra("tenant_id", 0));
        PropertyActivity properties = Robolectric.buildActivity(PropertyActivity.class, propertiesIntent).setup().get();
        waitFor(() -> row(properties, "Marina Tower A 1204") != null);
    }

    @Test
    public void refusedStaffMessageKeepsDialogOpen() {
        TelriFenActivity account = signIn(5, "tenant@company.example", "tenant123", "1");
        MainPageActivity tenant = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(tenant, R.id.myPropertiesBtn);
        waitFor(() -> row(tenant, "Marina Tower A 1204") != null);
        row(tenant, "Marina Tower A 1204").findViewById(R.id.sendStaffMessageBtn).performClick();
        View dialog = tenant.findViewById(R.id.dialogViewRoot);
        // The password is swapped only after the dialog is open, so the dialog opens normally and
        // only the send fails.
        keepAccount(account, 5, "tenant@company.example", "wrong", "1");
        dialogField(tenant).setText("Hello");
        // Clears earlier toasts so the wait reacts only to the refused send.
        ShadowToast.reset();
        dialog.findViewById(R.id.buttonTitle).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(tenant.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // On refusal the dialog stays so the text can be resent, and the single seeded message is
        // all that is stored.
        assertNotNull(tenant.findViewById(R.id.dialogViewRoot));
        assertEquals(1, backend.db.getAsJsonArray("staffMessages").size());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void adminOpensEachKindOfNotification() {
        signIn(1, "admin@company.example", "admin123", "0");
        MainPageActivity admin = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(admin, R.id.notificationHistoryBtn);
        // Five notifications are seeded, one of each kind checked below.
        waitFor(() -> rows(admin).size() == 5);
        // Each pair is a text that finds the row and the kind label that row must show.
        String[][] kinds = {{"Lena Buyer - Marina Tower A 1502", "Appointment request"},
                {"Marina Tower A 1204", "Maintenance request"}, {"Tom Tenant", "Staff message"},
                {"New listing", "Property"}, {"Welcome", "Notice"}};
        for (String[] kind : kinds) {
            assertNotNull(kind[1], text(row(admin, kind[0]), kind[1]));
        }

        // Appointment, maintenance and property notifications each start an activity; open asserts
        // which one and builds it, and the activity must then show the named text.
        row(admin, "Lena Buyer").performClick();
        assertShows(open(admin, AppointmentFormActivity.class), "Lena Buyer");
        row(admin, "Maintenance request").performClick();
        assertShows(open(admin, MaintenanceFormActivity.class), "Blocked drain");
        row(admin, "New listing").performClick();
        assertShows(open(admin, PropertyDetailActivity.class), "Marina Tower A 1502");

        row(admin, "Tom Tenant").performClick();
        // A staff message opens in a dialog with its text and the sender's phone instead of an
        // activity.
        View dialog = admin.findViewById(R.id.dialogViewRoot);
        assertNotNull(text(dialog, "The lift is out of order."));
        assertNotNull(text(dialog, "+971500000005"));
        ((android.view.ViewGroup) dialog.getParent()).removeView(dialog);

        row(admin, "Welcome").performClick();
        dialog = admin.findViewById(R.id.dialogViewRoot);
        assertNotNull(text(dialog, "The new listings service is open."));
        assertNotNull(text(dialog, "Welcome"));
        // A notice opens only a dialog and starts no activity.
        assertNull(shadowOf(admin).getNextStartedActivity());
    }

    /**
     * Takes the intent that the last click started, fails if it targets a different activity
     * class, and otherwise builds and sets up that activity from it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertShows(Activity activity, String part) {
        assertNotNull(part, text(activity, part));
    }

    /**
     * The message field is the first ValueHolderEditText inside the dialog currently shown.
     */
    private static ValueHolderEditText dialogField(Activity activity) {
        return find(activity.findViewById(R.id.dialogViewRoot), ValueHolderEditText.class, v -> true);
    }
}
