package com.telrifen.realestate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.models.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs each test against the backend replacement, started on port 9000 with the tests' own seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(9000, "src/test/data/seed.json");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where the networking answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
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
        activity.setAccount(account);
    }
}
