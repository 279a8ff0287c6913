/*
 * Checks the profile screen, signing out from the profile and from an admin's main page, and the
 * push-message services, all under Robolectric against the BackendTest fixture. keepTenant stores
 * the seeded tenant as the kept account without a backend sign-in, and tenant() reads that
 * account's stored record so the tests can check what the backend saved. assertSignedOut holds the
 * common checks after either sign-out path: MainActivity is started, the activity finishes and is
 * no longer logged in, and the backend drops the device's notification id. The push test drives
 * token refresh and an incoming message, then checks the stored token and the log lines.
 */
package com.telrifen.realestate;

import static com.telrifen.realestate.AccountJobsTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.models.Account;
import com.telrifen.realestate.service.FirebaseIDService;
import com.telrifen.realestate.service.TelriFenFirebaseMessagingService;
import com.telrifen.realestate.utils.Agala;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.sql.Date;

/** Jobs 20, 21 and 25: the profile, signing out and push. */
public class ProfileJobsTest extends BackendTest {

    @Test
    public void profileShowsAndUpdatesAccount() throws Exception {
        // A MainActivity is set up only to give keepTenant an activity to keep the account
        // through.
        keepTenant(Robolectric.setupActivity(MainActivity.class));
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // The profile form is the first child of the page content; fields are indexed within it,
        // with 0 the name, 1 the phone, 3 the new password and 4 its repeat.
        FormBuilder form = (FormBuilder) ((ViewGroup) profile.findViewById(R.id.pageContent)).getChildAt(0);
        assertEquals("Tom Tenant", field(form, 0).getText().toString());
        assertEquals("+971500000005", field(form, 1).getText().toString());
        for (String shown : new String[]{"tenant@company.example", "Tenant", "1992-01-05", "India", "Hinduism"}) {
            // Values that the profile cannot change are shown but disabled.
            assertFalse(shown, withText(form, shown).isEnabled());
        }

        field(form, 0).setText("Tom Renamed");
        field(form, 1).setText("+971500000799");
        field(form, 3).setText("newpass1");
        field(form, 4).setText("newpass2");
        form.findViewById(R.id.buttonTitle).performClick();
        // Mismatched passwords are caught before any backend call: the toast shows and no loading
        // screen was added.
        assertEquals(profile.getString(R.string.password_match_error), ShadowToast.getTextOfLatestToast());
        assertNull(profile.findViewById(R.id.loadingScreen));

        field(form, 4).setText("newpass1");
        // A picture is cropped into the profile picture view and written to a file, which must be
        // non-empty before submitting.
        cropPicture(profile, form.findViewById(R.id.profilePic));
        waitFor(() -> profile.profilePicFile != null && profile.profilePicFile.length() > 0);
        // submit returns the resulting toast text, so success means the backend accepted the
        // changes.
        assertEquals(profile.getString(R.string.success), AccountJobsTest.submit(profile, form));
        assertEquals("Tom Renamed", tenant().get("fullName").getAsString());
        assertEquals("+971500000799", tenant().get("phoneNumber").getAsString());
        assertEquals("newpass1", tenant().get("password").getAsString());
        // The uploaded thumbnail for account 5 has exactly the bytes of the cropped file.
        assertArrayEquals(Files.readAllBytes(profile.profilePicFile.toPath()), backend.files.get("account_thumbnails/5"));
        // The kept account is updated locally too, not only in the backend.
        assertEquals("Tom Renamed", profile.getFullName());
        assertEquals("+971500000799", profile.getPhoneNumber());
        assertEquals("newpass1", profile.getPassword());
    }

    @Test
    public void signOutFromProfile() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        keepTenant(main);
        // Gives the stored account a notification id, so assertSignedOut can see the backend
        // remove it.
        tenant().addProperty("notificationID", "device-1");
        // While the tenant is kept, the device is subscribed to the tenant topic; sign-out must
        // drop it.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("tenant"));
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        profile.findViewById(R.id.signOutBtn).performClick();
        assertSignedOut(profile, tenant());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("tenant"));
    }

    @Test
    public void adminSignsOutFromMainPage() {
        keepAccount(Robolectric.setupActivity(MainActivity.class), 1, "admin@company.example", "admin123", "0");
        // Index 0 of accounts is the admin kept above.
        JsonObject admin = backend.db.getAsJsonArray("accounts").get(0).getAsJsonObject();
        admin.addProperty("notificationID", "device-2");
        MainPageActivity page = Robolectric.setupActivity(MainPageActivity.class);
        // For an admin the main page's profile button reads sign out and signs out directly.
        assertEquals(page.getString(R.string.sign_out), ((TextView) page.findViewById(R.id.profileBtn)).getText().toString());
        page.findViewById(R.id.profileBtn).performClick();
        assertSignedOut(page, admin);
    }

    @Test
    public void pushTokenRefreshAndIncomingMessage() {
        // Clearing topics makes the check below depend only on the token refresh.
        FirebaseMessaging.getInstance().getTopics().clear();
        keepTenant(Robolectric.setupActivity(MainActivity.class));
        // The token refresh subscribes to the global topic, stores the token in the user-info
        // preferences and sends it to the backend, which arrives asynchronously.
        Robolectric.setupService(FirebaseIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences(Constants.USER_INFO_PREFERENCES, 0)
                .getString(Constants.USER_INFO_NOTIFICATION_ID, null));
        waitFor(() -> tenant().has("notificationID"));
        assertEquals(token, tenant().get("notificationID").getAsString());

        // An incoming message is only logged under the AGALA tag, with its sender and body.
        Robolectric.setupService(TelriFenFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/tenant", "Rent is due"));
        String log = ShadowLog.getLogsForTag(Agala.AGALA).toString();
        assertTrue(log, log.contains("From: /topics/tenant") && log.contains("Notification Message Body: Rent is due"));
    }

    /** The backend was told (the device's notification id is gone), the kept account is cleared, MainActivity shows. */
    private void assertSignedOut(TelriFenActivity activity, JsonObject account) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(activity.loggedIn());
        // The backend call that drops the notification id is asynchronous, so it is polled.
        waitFor(() -> !account.has("notificationID"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // With no kept account left, a fresh MainActivity stays put instead of moving on to
        // another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Keeps the seeded tenant with all its values, as a log in does. */
    private static void keepTenant(TelriFenActivity activity) {
        // Each value matches the seeded tenant, so the profile shows them and the update touches
        // only the fields the test edits.
        Account account = new Account();
        account.setId(5);
        account.setEmail("tenant@company.example");
        account.setPassword("tenant123");
        account.setFullName("Tom Tenant");
        account.setDateOfBirth(Date.valueOf("1992-01-05"));
        account.setNationality(356);
        account.setReligion(4);
        account.setPhoneNumber("+971500000005");
        account.setRole("1");
        activity.setAccount(account);
    }

    private JsonObject tenant() {
        // Read anew on each call, so assertions see the stored values after the backend has
        // changed them.
        return backend.db.getAsJsonArray("accounts").get(4).getAsJsonObject();
    }
}
