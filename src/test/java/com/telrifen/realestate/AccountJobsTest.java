/*
 * Robolectric tests that drive the main screen the way a user would. They check both the views and
 * the fake backend's stored data, reached through backend.db and backend.files. Each test builds
 * MainActivity, clicks buttons and fills FormBuilder fields found by their item ids. Because
 * answers are not ready right after a click, each test then waits with waitFor until a toast, a
 * started activity, a file or an animation result appears. Submit helpers reset the last toast
 * before clicking, so a wait can only end on the answer to that click.
 */
package com.telrifen.realestate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrifen.realestate.app.TelriFenApplication;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.LabelledSpinner;
import com.telrifen.realestate.components.ValueHolderEditText;
import com.telrifen.realestate.components.ValueHolderImageView;
import com.telrifen.realestate.fragments.PropertyCityChooseFragments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 1-6 of the main screen: language, log in, register (tenant and agent), forgot password, guest. */
public class AccountJobsTest extends BackendTest {

    @Test
    public void languageSwitchRestartsInArabicAndBack() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TelriFenApplication);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.langBtn).performClick();
        // The click does not switch language in place. It starts a new MainActivity and finishes
        // the old one, so the Arabic screen is built from the next started intent.
        MainActivity arabic = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(main.isFinishing());
        assertEquals("ENGLISH", ((TextView) arabic.findViewById(R.id.langBtn)).getText().toString());
        assertNotNull(withText(arabic.findViewById(R.id.mainMenuLayout), "تسجيل الدخول"));

        // A brand new MainActivity with no intent still shows ENGLISH. So the chosen language
        // outlives the activity that set it; it is not carried only by the intent.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals("ENGLISH", ((TextView) again.findViewById(R.id.langBtn)).getText().toString());
        // Clicking again switches back. The button now names the other language, ARABIC, and the
        // menu shows Sign in.
        again.findViewById(R.id.langBtn).performClick();
        MainActivity english = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("ARABIC", ((TextView) english.findViewById(R.id.langBtn)).getText().toString());
        assertNotNull(withText(english.findViewById(R.id.mainMenuLayout), "Sign in"));
    }

    @Test
    public void closedMainScreenStopsItsBackgroundTransition() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Thirty seconds of simulated time would let any repeating background transition fire.
        // After destroy nothing may remain queued: a next task time of Duration.ZERO means the
        // callbacks were removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void logInKeepsAccountAndShowsNameAndRole() {
        // Clearing the fake topics first lets the final contains check prove that this log in did
        // the subscribing.
        FirebaseMessaging.getInstance().getTopics().clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MainPageActivity page = logIn(main, "tenant@company.example", "tenant123");
        assertTrue(main.isFinishing());
        // The opened page keeps the seeded tenant's id, 5, and the password that was typed.
        assertEquals(5, page.getId());
        assertEquals("tenant123", page.getPassword());
        assertEquals("Tom Tenant", ((TextView) page.findViewById(R.id.userNameTxt)).getText().toString());
        assertEquals("Tenant", ((TextView) page.findViewById(R.id.roleTxt)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.roleTxt).getVisibility());
        // During log in, the backend account must receive this device's messaging token as
        // notificationID.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account("tenant@company.example").get("notificationID").getAsString());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("tenant"));
    }

    @Test
    public void logInErrors() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        EditText email = main.findViewById(R.id.loginEmailEditText);
        EditText password = main.findViewById(R.id.loginPasswordEditText);
        // Empty fields are checked locally, email before password. Neither check puts up the
        // loading screen.
        main.findViewById(R.id.loginBtn).performClick();
        assertEquals(main.getString(R.string.empty_email), email.getError());
        email.setText("tenant@company.example");
        main.findViewById(R.id.loginBtn).performClick();
        assertEquals(main.getString(R.string.empty_password), password.getError());
        assertNull(main.findViewById(R.id.loadingScreen));

        // A wrong password and an unknown email both give the same combination error, so the reply
        // never says which part was wrong, and the activity stays open.
        password.setText("wrong");
        assertEquals(main.getString(R.string.combination_error), submitLogIn(main));
        email.setText("nobody@company.example");
        assertEquals(main.getString(R.string.combination_error), submitLogIn(main));
        assertFalse(main.isFinishing());
        assertNull(main.findViewById(R.id.loadingScreen));
    }

    @Test
    public void registerTenantInArabicWithDatePickerListsAndPicture() throws Exception {
        MainActivity english = Robolectric.setupActivity(MainActivity.class);
        // Switching to Arabic first makes the whole registration run with Arabic text.
        english.findViewById(R.id.langBtn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(english).getNextStartedActivity()).setup().get();
        // The registration form is the first child of the registration panel. Its fields are
        // reached by FormBuilder item id, not by view id.
        FormBuilder form = (FormBuilder) ((ViewGroup) main.findViewById(R.id.registrationPageContent)).getChildAt(0);
        fill(form, "مريم حداد", "+971500000700", "nora@company.example", "nora123", "nora123");
        // Item 9 is the free-text field that ends up as note in the stored account.
        field(form, 9).setText("برج القصبة 2201");
        field(form, 6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(1995, 5, 17) means June and the field
        // reads 1995-06-17.
        picker.updateDate(1995, 5, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-06-17", field(form, 6).getText().toString());
        // choose matches a spinner item by its toString text. The stored account then holds
        // numeric values for these choices (784 and 2), not the names shown.
        choose(form, main.getString(R.string.nationality), "United Arab Emirates");
        choose(form, main.getString(R.string.religion), "Christianity");
        // Cropping writes profilePicFile in the background. Its bytes are read before submitting
        // because a successful submit sets that field to null, as checked just after.
        cropPicture(main, form.findViewById(R.id.profilePic));
        waitFor(() -> main.profilePicFile != null && main.profilePicFile.length() > 0);
        byte[] picture = Files.readAllBytes(main.profilePicFile.toPath());

        assertEquals(main.getString(R.string.success), submit(main, form));
        assertNull(main.profilePicFile);
        JsonObject account = account("nora@company.example");
        assertEquals("مريم حداد", account.get("fullName").getAsString());
        assertEquals("+971500000700", account.get("phoneNumber").getAsString());
        assertEquals("1995-06-17", account.get("dateOfBirth").getAsString());
        assertEquals(784, account.get("nationality").getAsLong());
        assertEquals(2, account.get("religion").getAsLong());
        assertEquals("1", account.get("role").getAsString());
        assertEquals("برج القصبة 2201", account.get("note").getAsString());
        assertTrue(account.get("active").getAsBoolean());
        // The upload is stored under account_thumbnails/ followed by the new account id, and it
        // must match the cropped file byte for byte.
        assertArrayEquals(picture, backend.files.get("account_thumbnails/" + account.get("id").getAsLong()));
        // A new tenant account is active, so it can log in straight away, unlike the agent account
        // in a later test.
        MainPageActivity page = logIn(main, "nora@company.example", "nora123");
        assertEquals("مريم حداد", ((TextView) page.findViewById(R.id.userNameTxt)).getText().toString());
    }

    @Test
    public void formDeclaredInALayoutTakesItsItems() {
        // Builds the form the way layout inflation does, from a Context and an AttributeSet, then
        // checks that items added afterwards still appear.
        FormBuilder form = new FormBuilder(Robolectric.setupActivity(MainActivity.class), Robolectric.buildAttributeSet().build());
        // Item 0 is given the starting text RERA-1, which the field shows at once.
        form.addTextItem(0, "RERA ID", "RERA-1", null, true);
        assertEquals("RERA-1", field(form, 0).getText().toString());
    }

    @Test
    public void registrationErrors() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        FormBuilder form = (FormBuilder) ((ViewGroup) main.findViewById(R.id.registrationPageContent)).getChildAt(0);
        // The account count is taken before any attempt, so the end of the test can prove no
        // account was added.
        int accounts = backend.db.getAsJsonArray("accounts").size();
        // Submitting with nothing filled puts the empty-field error on the first field, item 0.
        form.findViewById(R.id.buttonTitle).performClick();
        assertEquals(main.getString(R.string.empty_field), field(form, 0).getError());

        // The email differs from the seeded tenant's address only in letter case, and the two
        // passwords differ.
        fill(form, "Tom Again", "+971500000701", "Tenant@Company.example", "secret1", "secret2");
        field(form, 9).setText("Marina Tower A 1204");
        field(form, 6).setText("1992-01-05");
        form.findViewById(R.id.buttonTitle).performClick();
        // A password mismatch shows as a toast and stops before any request is sent, so no loading
        // screen appears.
        assertEquals(main.getString(R.string.password_match_error), ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.loadingScreen));

        // Once the passwords match, the backend rejects the email as already registered. The email
        // comparison therefore ignores letter case.
        field(form, 4).setText("secret1");
        assertEquals(main.getString(R.string.email_registered_error), submit(main, form));
        assertEquals(accounts, backend.db.getAsJsonArray("accounts").size());
    }

    @Test
    public void registerAgentSendsRequestAndWaitsForActivation() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        FormBuilder form = (FormBuilder) ((ViewGroup) main.findViewById(R.id.registrationPageContent)).getChildAt(0);
        fill(form, "Adam Agent", "+971500000702", "adam@company.example", "adam123", "adam123");
        field(form, 6).setText("1989-04-30");
        // Choosing Agent hides item 9. It also makes the submit button open a second form in the
        // dialog content view.
        choose(form, main.getString(R.string.role), "Agent");
        assertEquals(View.GONE, field(form, 9).getVisibility());
        form.findViewById(R.id.buttonTitle).performClick();

        FormBuilder agentForm = (FormBuilder) ((ViewGroup) main.findViewById(R.id.contentView)).getChildAt(0);
        field(agentForm, 0).setText("RERA-7001");
        field(agentForm, 1).setText("PO 7002");
        // Missing pictures are checked in order. Without a business card the form stops with that
        // toast; after the card is added, it stops for the licence.
        assertEquals(main.getString(R.string.upload_business_card), submit(main, agentForm));
        cropPicture(main, imageItem(agentForm, 2));
        waitFor(() -> main.businessCardPicFile != null);
        assertEquals(main.getString(R.string.upload_agent_license), submit(main, agentForm));
        // Nothing reaches agentRequests while a picture is still missing.
        assertEquals(0, backend.db.getAsJsonArray("agentRequests").size());
        cropPicture(main, imageItem(agentForm, 3));
        // Both files must exist and be non-empty, because cropping writes them in the background.
        waitFor(() -> main.businessCardPicFile != null && main.businessCardPicFile.length() > 0
                && main.agentLicenseFile != null && main.agentLicenseFile.length() > 0);
        // Held in locals so the stored uploads can be compared with them after the submit.
        File card = main.businessCardPicFile, license = main.agentLicenseFile;
        assertEquals("Success", submit(main, agentForm));
        // A successful submit also closes the dialog.
        assertNull(main.findViewById(R.id.dialogViewRoot));

        JsonObject account = account("adam@company.example");
        // A registered agent is stored with role 4 and inactive.
        assertEquals("4", account.get("role").getAsString());
        assertFalse(account.get("active").getAsBoolean());
        JsonObject request = backend.db.getAsJsonArray("agentRequests").get(0).getAsJsonObject();
        assertEquals("RERA-7001", request.get("reraID").getAsString());
        assertEquals("PO 7002", request.get("poBox").getAsString());
        // The request points to the new account by its id. Each picture is stored under its own
        // prefix followed by the request id.
        assertEquals(account.get("id"), request.get("agentID"));
        assertArrayEquals(Files.readAllBytes(card.toPath()),
                backend.files.get("agent_request_business_card/" + request.get("id").getAsLong()));
        assertArrayEquals(Files.readAllBytes(license.toPath()),
                backend.files.get("agent_request_license/" + request.get("id").getAsLong()));

        ((EditText) main.findViewById(R.id.loginEmailEditText)).setText("adam@company.example");
        ((EditText) main.findViewById(R.id.loginPasswordEditText)).setText("adam123");
        // An inactive account gets the not-active warning instead of the combination error, and
        // the main screen stays open.
        assertEquals(main.getString(R.string.warning_user_not_active), submitLogIn(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void forgotPasswordTellsUnknownAndClosesOnKnown() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The forgot-password link is found by its text inside the sign-in panel.
        withText(main.findViewById(R.id.loginMenu), main.getString(R.string.forgot_password)).performClick();
        FormBuilder form = (FormBuilder) ((ViewGroup) main.findViewById(R.id.contentView)).getChildAt(0);
        field(form, 0).setText("nobody@company.example");
        // An unknown email leaves the dialog open so the user can try again. A known email closes
        // it with the success text.
        assertEquals(main.getString(R.string.account_does_not_exist), submit(main, form));
        assertNotNull(main.findViewById(R.id.dialogViewRoot));

        field(form, 0).setText("agent@company.example");
        assertEquals(main.getString(R.string.forgot_password_sucess), submit(main, form));
        assertNull(main.findViewById(R.id.dialogViewRoot));
    }

    @Test
    public void guestMenuSignInReturnsToSignInPanel() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View loginMenu = main.findViewById(R.id.loginMenu);
        // The sign-in panel starts slid off to the right, which shows as a positive translationX.
        assertTrue(loginMenu.getTranslationX() > 0);
        withText(main.findViewById(R.id.mainMenuLayout), main.getString(R.string.continue_as_guest)).performClick();
        // The guest page is started for a result, so the main screen is told when the guest asks
        // to sign in.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, started).setup().get();
        Fragment shown = page.getFragmentManager().findFragmentById(R.id.pageContentView);
        assertTrue(shown instanceof PropertyCityChooseFragments);
        assertEquals(page.getString(R.string.guest), ((TextView) page.findViewById(R.id.userNameTxt)).getText().toString());

        // For a guest, the profile button finishes the page with RESULT_OK instead of opening a
        // profile.
        page.findViewById(R.id.profileBtn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not pass results between activities on its own, so the result is handed
        // to the main screen here.
        shadowOf(main).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The panel slides in by animation. Each check moves the clock on by 50 ms until
        // translationX reaches 0.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return loginMenu.getTranslationX() == 0;
        });
    }

    /** Types the credentials, logs in and starts the MainPageActivity the log in opens. */
    static MainPageActivity logIn(MainActivity main, String email, String password) {
        ((EditText) main.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) main.findViewById(R.id.loginPasswordEditText)).setText(password);
        // The wait uses peek, which leaves the intent queued; getNextStartedActivity then takes it
        // to build the page.
        main.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Clicks the log in button and waits until the answer has been shown. */
    static String submitLogIn(MainActivity main) {
        // Resetting first means an older toast cannot end the wait.
        ShadowToast.reset();
        main.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the form's button and waits for the toast the answer gives. */
    static String submit(Activity activity, FormBuilder form) {
        ShadowToast.reset();
        form.findViewById(R.id.buttonTitle).performClick();
        // The wait needs both a toast and the loading screen gone, so the answer has been fully
        // handled before the caller checks any state.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && activity.findViewById(R.id.loadingScreen) == null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets items 0, 1, 2 and so on from the values, in order.
     */
    private static void fill(FormBuilder form, String... values) {
        for (int i = 0; i < values.length; i++) {
            field(form, i).setText(values[i]);
        }
    }

    /**
     * Matches on the item id the FormBuilder stored as the view's value, so hidden items such as
     * item 9 for agents are still found.
     */
    static ValueHolderEditText field(View form, int id) {
        return find(form, ValueHolderEditText.class, v -> v.getValue() == id);
    }

    private static View imageItem(View form, int id) {
        return find(form, ValueHolderImageView.class, v -> v.getValue() == id);
    }

    /** Chooses the item shown as text in the list labelled label. */
    private static void choose(FormBuilder form, String label, String text) {
        // withText finds the label view. Its parent LabelledSpinner holds the spinner as child 1.
        Spinner spinner = (Spinner) ((LabelledSpinner) withText(form, label).getParent()).getChildAt(1);
        // Every match is selected, so with duplicate texts the last one wins. With no match, the
        // selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the selection listener run. That listener can change other items; choosing
        // Agent, for example, hides item 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Searches the fake backend's accounts linearly for an exact, case-sensitive email match,
     * returning null when none matches.
     */
    JsonObject account(String email) {
        for (JsonElement account : backend.db.getAsJsonArray("accounts")) {
            if (email.equals(account.getAsJsonObject().get("email").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }
}
