/*
 * Gives each Robolectric test a fresh backend server, plus helpers that drive the app the way a
 * user would. The server starts before each test and stops after it, so data that one test adds to
 * the server's database never reaches the next test. waitFor keeps running the main looper until a
 * condition holds, and the browsing helpers elsewhere rely on it. keepAccount stores a logged-in
 * account, cropPicture walks through the whole picture-picking flow with Robolectric shadows, and
 * find and withText search a view tree depth first.
 */
package com.telrifen.realestate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.View;

import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.image_edit.ImageCropActivity;
import com.telrifen.realestate.models.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

/** Runs each test against the backend replacement, started on port 9000 with the tests' own seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /**
     * The server of the running test; tests reach its database through this field to add data or
     * inspect what the app sent.
     */
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // A new server for every test, loaded from the seed file, so each test starts from the
        // same data.
        backend = BackendServer.start(9000, "src/test/data/seed.json");
    }

    @After
    public void stopBackend() {
        // JUnit runs this even when the test failed, so a failing test still stops its server.
        backend.stop();
    }

    /** Runs the main looper, where the networking answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Fifteen-second deadline: a condition that is still false after it fails the test with
        // "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running the queued main-looper tasks is what lets answers posted from the networking
            // side reach the views that the condition checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background work time to post its answer before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition turns true, so that tasks posted together with that
        // change also run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps a seeded account as the app does after logging in. */
    public static void keepAccount(TelriFenActivity activity, long id, String email, String password, String role) {
        Account account = new Account();
        account.setId(id);
        account.setEmail(email);
        account.setPassword(password);
        account.setFullName(email);
        account.setRole(role);
        // The account is stored through the given activity; a caller may pass an activity that was
        // only created and never shown, just to reach this storage.
        activity.setAccount(account);
    }

    /**
     * Picks a picture as a user does: clicks the form's picture, chooses the gallery in PicModeSelectDialogFragment,
     * answers ImageCropActivity's gallery request with an image file made here, confirms the crop and hands
     * ImageCropActivity's result back to the activity that started it. Returns the "image-path" of the result.
     */
    public static String cropPicture(Activity activity, View picture) throws IOException {
        picture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the mode dialog is the gallery choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The crop screen's start intent is kept so that its result can later be delivered back
        // under this same request.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Also removes the start from the plain started-activities queue, so the test's later
        // getNextStartedActivity calls see only newer starts.
        shadowOf(activity).getNextStartedActivity();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // A real 600 by 400 PNG on disk, so the crop screen has an actual file to decode from the
        // returned URI.
        File image = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).getNextStartedActivity();
        // Answers the crop screen's gallery request with the file's URI, the way a gallery result
        // carries it.
        shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Lets the crop screen load the picture before its confirm button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.cropConfirmBtn).performClick();
        // Passes the crop screen's result code and intent back to the starting activity under the
        // original request.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultIntent().getStringExtra(ImageCropActivity.IMAGE_PATH);
    }

    /**
     * Pre-order depth-first search: the root is tested before its children, and children are
     * tested in index order, so the first match in layout order wins. A view of the right type
     * that fails the test is still searched below. The method returns null when nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View withText(View root, String text) {
        // Requires an exact and whole text match. When nothing matches it returns null, and a
        // caller that then calls performClick gets a NullPointerException.
        return find(root, TextView.class, v -> text.equals(v.getText().toString()));
    }
}
