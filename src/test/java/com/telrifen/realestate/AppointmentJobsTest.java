/*
 * Robolectric tests of appointment requests against the fake backend. An agent opens a property's
 * detail, fills the appointment form, and the request is stored. Role and status decide which
 * buttons the detail and the form show. The appointments list shows rows, marks a request seen
 * when it is opened, and changes status through confirm, complete and cancel. Accounts are put in
 * place without the log in screen. Helpers find form fields by FormBuilder item id, rows of the
 * shown RecyclerView, and stored items by id in backend.db.
 */
package com.telrifen.realestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.ValueHolderEditText;
import com.telrifen.realestate.models.Property;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 12 and 13: an agent's appointment request from a property's detail, and the appointment requests list. */
public class AppointmentJobsTest extends BackendTest {

    @Test
    public void agentRequestsAppointmentFromPropertyDetail() throws Exception {
        signIn(4, "agent@company.example", "agent123", "4");
        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropertyDetailActivity.class).putExtra("property", property(2))).setup().get();
        // For an agent, role 4, the appointment button is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.appointmentBtn).getVisibility());
        // Clicking starts the form. The test builds it from the intent the detail started.
        detail.findViewById(R.id.sendAppointmentBtn).performClick();
        AppointmentFormActivity form = Robolectric.buildActivity(AppointmentFormActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The form shows the name of the property it came from.
        assertNotNull(text(form, "Marina Tower A 1502"));

        // Submitting empty marks item 0 and sends nothing; 3 is the seeded request count.
        form.findViewById(R.id.buttonTitle).performClick();
        assertNotNull(field(form, 0).getError());
        assertEquals(3, backend.db.getAsJsonArray("appointmentRequests").size());

        field(form, 0).setText("Nora Customer");
        field(form, 1).setText("+971501234567");
        field(form, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 6 is July and the stored date is 2026-07-15.
        date.updateDate(2026, 6, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(form, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A time of 14:30 is stored with seconds added, as 14:30:00.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(form, 4).setText("Bring the keys.");
        form.findViewById(R.id.buttonTitle).performClick();
        // On success the form finishes. Waiting covers the reply, which does not arrive
        // synchronously.
        waitFor(form::isFinishing);

        // The new request is the last item in the stored collection.
        JsonObject stored = last("appointmentRequests");
        assertEquals(2, stored.get("propertyID").getAsLong());
        assertEquals(4, stored.get("agentID").getAsLong());
        assertEquals("Nora Customer", stored.get("customerName").getAsString());
        assertEquals("+971501234567", stored.get("customerPhone").getAsString());
        assertEquals("2026-07-15", stored.get("appointmentDate").getAsString());
        assertEquals("14:30:00", stored.get("appointmentTime").getAsString());
        assertEquals("Bring the keys.", stored.get("noteMsg").getAsString());
        assertEquals(form.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appointmentButtonIsForAgentsAndFormErrorsKeepItOpen() throws Exception {
        TelriFenActivity account = signIn(3, "fixit@company.example", "fixit123", "3");
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), PropertyDetailActivity.class).putExtra("property", property(2));
        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class, detailIntent).setup().get();
        // With role 3 the appointment button is hidden; only the agent role, 4, shows it above.
        assertEquals(View.GONE, detail.findViewById(R.id.appointmentBtn).getVisibility());

        // Replaces the kept account with the agent on the same activity, so activities built
        // afterwards run as the agent.
        keepAccount(account, 4, "agent@company.example", "agent123", "4");
        // With no extras there is no property id. The form refuses before sending anything, shows
        // the error toast and stays open.
        AppointmentFormActivity noProperty = Robolectric.buildActivity(AppointmentFormActivity.class).setup().get();
        fill(noProperty);
        noProperty.findViewById(R.id.buttonTitle).performClick();
        assertFalse(noProperty.isFinishing());
        assertEquals(noProperty.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // A wrong kept password makes the backend refuse. The form shows the error toast, stays
        // open, and the stored count stays at 3.
        keepAccount(account, 4, "agent@company.example", "wrong", "4");
        // Here the property arrives as a property_id long and a name string instead of a whole
        // property object.
        AppointmentFormActivity refused = Robolectric.buildActivity(AppointmentFormActivity.class,
                new Intent().putExtra("property_id", 2L).putExtra("name", "Marina Tower A 1502")).setup().get();
        fill(refused);
        // Resetting first means the wait only sees the toast from this submit.
        ShadowToast.reset();
        refused.findViewById(R.id.buttonTitle).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(refused.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        assertEquals(3, backend.db.getAsJsonArray("appointmentRequests").size());
    }

    @Test
    public void agentCompletesConfirmedRequestAndListShowsIt() {
        signIn(4, "agent@company.example", "agent123", "4");
        ActivityController<MainPageActivity> page = Robolectric.buildActivity(MainPageActivity.class).setup();
        MainPageActivity main = page.get();
        openMenu(main, R.id.appointmentBtn);
        // The agent sees two requests while the admin sees three, and Mia Other's request is
        // missing, so the agent's list is narrowed.
        waitFor(() -> rows(main).size() == 2);
        View confirmed = row(main, "Palm Villas C 7");
        assertNotNull(text(confirmed, "Palm Villas C 7"));
        assertNotNull(text(confirmed, main.getString(R.string.status_pending_completion)));
        assertNull(text(main.findViewById(R.id.pageContentView), "Mia Other"));
        // The confirmed request shows pending completion and an unread marker.
        assertEquals(View.VISIBLE, confirmed.findViewById(R.id.unreadIndicator).getVisibility());

        confirmed.performClick();
        AppointmentFormActivity form = Robolectric.buildActivity(AppointmentFormActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Opening a request adds the agent's id, 4, to that item's seenBy array in the background.
        waitFor(() -> seenBy("appointmentRequests", 901).contains(new JsonPrimitive(4)));
        // For the agent, a confirmed request offers cancel.
        assertEquals(View.VISIBLE, form.findViewById(R.id.cancelBtnLayout).getVisibility());
        form.findViewById(R.id.completeBtn).performClick();
        waitFor(form::isFinishing);
        // Complete sets the status to 2.
        assertEquals(2, item("appointmentRequests", 901).get("status").getAsInt());

        // Going through restart reloads the list. The row then shows completed and no longer has
        // an unread marker.
        page.pause().stop().restart().resume();
        waitFor(() -> text(main.findViewById(R.id.pageContentView), main.getString(R.string.status_completed)) != null);
        assertEquals(View.GONE, row(main, "Palm Villas C 7").findViewById(R.id.unreadIndicator).getVisibility());
    }

    @Test
    public void statusButtonsFollowRoleAndStatus() {
        // The admin account has role 0.
        TelriFenActivity account = signIn(1, "admin@company.example", "admin123", "0");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(main, R.id.appointmentBtn);
        waitFor(() -> rows(main).size() == 3);
        row(main, "Palm Villas C 7").performClick();
        AppointmentFormActivity confirmed = Robolectric.buildActivity(AppointmentFormActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // For the admin, every status button is hidden on a confirmed request.
        for (int layout : new int[]{R.id.confirmBtnLayout, R.id.completeBtnLayout, R.id.cancelBtnLayout}) {
            assertEquals(View.GONE, confirmed.findViewById(layout).getVisibility());
        }
        row(main, "Mia Other").performClick();
        AppointmentFormActivity pending = Robolectric.buildActivity(AppointmentFormActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // On a pending request the admin gets no cancel, but confirm sets the status to 1.
        assertEquals(View.GONE, pending.findViewById(R.id.cancelBtnLayout).getVisibility());
        pending.findViewById(R.id.confirmBtn).performClick();
        waitFor(pending::isFinishing);
        assertEquals(1, item("appointmentRequests", 902).get("status").getAsInt());

        keepAccount(account, 4, "agent@company.example", "agent123", "4");
        MainPageActivity agent = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        openMenu(agent, R.id.appointmentBtn);
        waitFor(() -> row(agent, "Lena Buyer") != null);
        row(agent, "Lena Buyer").performClick();
        AppointmentFormActivity own = Robolectric.buildActivity(AppointmentFormActivity.class,
                shadowOf(agent).getNextStartedActivity()).setup().get();
        // On the agent's own request only cancel is offered, and it sets the status to -1.
        assertEquals(View.GONE, own.findViewById(R.id.confirmBtnLayout).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.completeBtnLayout).getVisibility());
        own.findViewById(R.id.cancelBtn).performClick();
        waitFor(own::isFinishing);
        assertEquals(-1, item("appointmentRequests", 900).get("status").getAsInt());
    }

    /**
     * Sets items 0 to 4 to plain text. The date and time items get typed text here, not picker
     * output.
     */
    private static void fill(AppointmentFormActivity form) {
        for (int i = 0; i < 5; i++) {
            field(form, i).setText("Test");
        }
    }

    /** Keeps a seeded account, as after logging in, and gives the activity that kept it. */
    static TelriFenActivity signIn(long id, String email, String password, String role) {
        // The activity is only created, not started, and serves as a handle for keepAccount.
        TelriFenActivity activity = Robolectric.buildActivity(TelriFenActivity.class).create().get();
        keepAccount(activity, id, email, password, role);
        return activity;
    }

    /** A property as the backend lists it. */
    static Property property(long id) throws Exception {
        // Calls the fake backend's property list endpoint directly with OkHttp, outside the app,
        // and parses the reply with Gson. Returns null when no listed property has the id.
        Request request = new Request.Builder().url("https://api.example:9000/property/0/100").build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        for (Property property : new Gson().fromJson(body, Property[].class)) {
            if (property.getId() == id) {
                return property;
            }
        }
        return null;
    }

    /** The editable form field with the FormBuilder item id. */
    static ValueHolderEditText field(Activity activity, int itemId) {
        // Only enabled fields match, so a disabled view with the same item id is skipped.
        return find(activity.findViewById(android.R.id.content), ValueHolderEditText.class, v -> v.getValue() == itemId && v.isEnabled());
    }

    /** The first text view under root whose text holds the given text. */
    static TextView text(View root, String part) {
        // Matches by substring, so a part of a longer text also counts.
        return find(root, TextView.class, v -> v.getText().toString().contains(part));
    }

    static TextView text(Activity activity, String part) {
        return text(activity.findViewById(android.R.id.content), part);
    }

    /** Opens a side menu entry, once the start page's cities are shown, and lets its fragment take the page. */
    static void openMenu(Activity activity, int button) {
        // Waits until the start page's list has rows, so that page has finished loading before the
        // menu button is clicked.
        waitFor(() -> !rows(activity).isEmpty());
        activity.findViewById(button).performClick();
        // Idling runs the fragment change, so the chosen list replaces the start page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the list a fragment or activity shows. */
    static List<View> rows(Activity activity) {
        List<View> rows = new ArrayList<>();
        // Uses the first RecyclerView that has an adapter. Only its attached children count, so
        // rows scrolled off screen are left out.
        RecyclerView list = find(activity.findViewById(android.R.id.content), RecyclerView.class, v -> v.getAdapter() != null);
        // When no list is found the result is empty rather than an error, which lets waits keep
        // polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row of the shown list with the given text. */
    static View row(Activity activity, String part) {
        // Returns the first row containing the text, or null; callers poll on null while the list
        // is still loading.
        for (View row : rows(activity)) {
            if (text(row, part) != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Searches a stored collection linearly by numeric id, returning null when the id is missing.
     */
    JsonObject item(String collection, long id) {
        for (JsonElement item : backend.db.getAsJsonArray(collection)) {
            if (item.getAsJsonObject().get("id").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray seenBy(String collection, long id) {
        // A request nobody has opened has no seenBy key. It is read as an empty array so contains
        // checks still work.
        JsonArray seen = item(collection, id).getAsJsonArray("seenBy");
        return seen == null ? new JsonArray() : seen;
    }

    JsonObject last(String collection) {
        // Returns the last stored item. An empty collection throws here.
        JsonArray items = backend.db.getAsJsonArray(collection);
        return items.get(items.size() - 1).getAsJsonObject();
    }
}
