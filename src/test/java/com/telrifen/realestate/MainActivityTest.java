package com.telrifen.realestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.telrifen.realestate.app.TelriFenApplication;
import com.telrifen.realestate.components.FormBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSignInFieldsAndRegistrationForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TelriFenApplication);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginEmailEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginPasswordEditText).getVisibility());
        FrameLayout registration = activity.findViewById(R.id.registrationPageContent);
        assertTrue(registration.getChildAt(0) instanceof FormBuilder);
    }
}
