/*
 * Drives the main page's contact, about and terms pages and its side menu against the backend
 * server. Pages are switched by clicking a menu label found by its text, dialog lists are read
 * through rvDialog, and collect gathers the contact form's fields in layout order. The menu test
 * moves the page with clicks and with synthetic drags, then lets the animation run through
 * animate. The last test closes both screens while the server's lock is held, so the answers can
 * arrive only after both activities are destroyed.
 */
package com.telrifen.realestate;

import static com.telrifen.realestate.BrowseJobsTest.mainPage;
import static com.telrifen.realestate.BrowseJobsTest.row;
import static com.telrifen.realestate.BrowseJobsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.telrifen.realestate.components.ValueHolderEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 22, 23 and 24 of the main page: contact, about and terms, the side menu. */
public class MainPageJobsTest extends BackendTest {

    @Test
    public void contactCallsMailsShowsBranchesWebsiteAndSendsTheForm() {
        MainPageActivity main = mainPage();
        menu(main, R.string.contact);
        View phone = main.findViewById(R.id.phoneBtn);
        View email = main.findViewById(R.id.emailBtn);
        View web = main.findViewById(R.id.webBtn);
        phone.performClick();
        // The phone button lists two numbers; the first starts an ACTION_CALL with its tel: URI.
        assertEquals(Arrays.asList("Head office", "Abu Dhabi branch"), texts(dialog(main), R.id.titleTxt));
        row(dialog(main), 0).findViewById(R.id.root).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+97140000001", call.getAction() + " " + call.getData());
        // Tapping closeArea dismisses the dialog before the next button is tried.
        main.findViewById(R.id.closeArea).performClick();

        email.performClick();
        assertEquals(Arrays.asList("Sales", "Support"), texts(dialog(main), R.id.titleTxt));
        row(dialog(main), 1).findViewById(R.id.root).performClick();
        // The mail intent comes wrapped in the EXTRA_INTENT extra of the started intent; entry 1
        // addresses the Support mailbox.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:", mail.getAction() + " " + mail.getData());
        assertArrayEquals(new String[]{"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        main.findViewById(R.id.closeArea).performClick();

        main.findViewById(R.id.mapBtn).performClick();
        // The map is shown asynchronously, so the test waits until its layout is visible.
        waitFor(() -> main.findViewById(R.id.mapLayout).getVisibility() == View.VISIBLE);
        ViewGroup markers = (ViewGroup) main.getFragmentManager().findFragmentById(R.id.mapLayout).getView();
        assertEquals(2, markers.getChildCount());
        // While the map is open, the phone, email and web buttons are disabled and the web button
        // is dimmed to half opacity; closing the map enables them again.
        assertEquals("false false false 0.5", phone.isEnabled() + " " + email.isEnabled() + " " + web.isEnabled() + " " + web.getAlpha());
        main.findViewById(R.id.mapBtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.mapLayout).getVisibility());
        assertTrue(phone.isEnabled());

        WebView webView = main.findViewById(R.id.webView);
        web.performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://www.company.example", shadowOf(webView).getLastLoadedUrl());
        // While the website is shown, the map button is disabled; the second click on web closes
        // the page again.
        assertFalse(main.findViewById(R.id.mapBtn).isEnabled());
        web.performClick();

        List<ValueHolderEditText> fields = new ArrayList<>();
        // The fields are found in layout order, so the four values go to name, email, phone and
        // message.
        collect(main.findViewById(R.id.pageContentView), fields);
        String[] values = {"Nora Khan", "nora@mail.example", "+971501234567", "Is the villa still free?"};
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        main.findViewById(R.id.buttonTitle).performClick();
        // After the success toast, the server's first contacts entry must hold exactly the four
        // typed values.
        waitFor(() -> main.getString(R.string.contact_form_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = backend.db.getAsJsonArray("contacts").get(0).getAsJsonObject();
        assertEquals(Arrays.asList(values), Arrays.asList(sent.get("senderName").getAsString(), sent.get("senderEmail").getAsString(),
                sent.get("senderPhone").getAsString(), sent.get("senderMessage").getAsString()));
    }

    @Test
    public void aboutAndTermsLoadTheBackendsPages() {
        MainPageActivity main = mainPage();
        menu(main, R.string.about);
        // The URL is compared exactly, double slash included.
        assertEquals("https://api.example:9000//about", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        menu(main, R.string.terms);
        assertEquals("https://api.example:9000//terms", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void menuButtonAndDraggingOpenAndCloseTheMenu() {
        MainPageActivity main = mainPage();
        View page = main.findViewById(R.id.pageContent);
        View menuBtn = withText(page, main.getString(R.string.menu_icon));
        // The open position is three quarters of the page width, using integer division: a width
        // of 1000 gives 1000 - 250 = 750.
        float open = page.getWidth() - page.getWidth() / 4;
        menuBtn.performClick();
        animate();
        assertEquals(open, page.getTranslationX(), 0.5);
        // Dragging left from x 300 to 100 closes the menu, and dragging right from 100 to 290
        // opens it again.
        drag(page, 300, 100);
        assertEquals(0, page.getTranslationX(), 0.5);
        drag(page, 100, 290);
        assertEquals(open, page.getTranslationX(), 0.5);
        menuBtn.performClick();
        animate();
        assertEquals(0, page.getTranslationX(), 0.5);
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() throws InterruptedException {
        ActivityController<MainPageActivity> contact = Robolectric.buildActivity(MainPageActivity.class).setup();
        waitFor(() -> ((RecyclerView) contact.get().findViewById(R.id.rvList)).getAdapter() != null);
        menu(contact.get(), R.string.contact);
        // The backend object's lock is held while both requests start and both activities are
        // destroyed.
        synchronized (backend) { // the backend answers only once both pages are closed
            ActivityController<MainPageActivity> cities = Robolectric.buildActivity(MainPageActivity.class).setup();
            contact.get().findViewById(R.id.phoneBtn).performClick();
            cities.pause().stop().destroy();
            contact.pause().stop().destroy();
        }
        // Pumps the looper for two seconds with no condition; the test passes if delivering the
        // late answers to destroyed activities raises nothing.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void menu(MainPageActivity main, int label) {
        withText(main.findViewById(android.R.id.content), main.getString(label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView dialog(MainPageActivity main) {
        waitFor(() -> main.findViewById(R.id.rvDialog) != null);
        return main.findViewById(R.id.rvDialog);
    }

    /**
     * Pre-order walk, so fields are added in the order they appear in the layout.
     */
    private static void collect(View view, List<ValueHolderEditText> fields) {
        if (view instanceof ValueHolderEditText) {
            fields.add((ValueHolderEditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    /** A finger put down on the page's title bar at fromX, moved to toX and lifted there. */
    private static void drag(View page, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time, and y 20 keeps the finger inside the title
        // bar.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 20, 0));
        animate();
    }

    private static void animate() {
        // Advances Robolectric's clock by 400 ms so that the menu's slide animation finishes
        // before the position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
