/*
 * Drives the app's main screen: a page area that slides right to reveal a side menu, with each
 * menu button swapping a fragment into that page. onCreate builds a map from ContentType to a
 * fragment and adds some entries only for the logged-in user's role. Each menu handler highlights
 * its button, toggles the slide through onMenuBtn, and replaces the page fragment with one from
 * that map. The menuOpen flag is shared by the menu button, the drag handler and the slide
 * animation, which inverts it when it ends. onResume fills the menu header with the user's name,
 * role and profile picture.
 */
package com.telrifen.realestate;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.fragments.AppointmentRequestFragments;
import com.telrifen.realestate.fragments.ContactFragment;
import com.telrifen.realestate.fragments.ContentFragment;
import com.telrifen.realestate.fragments.MaintenanceRequestFragments;
import com.telrifen.realestate.fragments.NotificationHistoryFragments;
import com.telrifen.realestate.fragments.PropertiesFragment;
import com.telrifen.realestate.fragments.PropertyCityChooseFragments;
import com.telrifen.realestate.fragments.StaffMessageFragments;
import com.telrifen.realestate.utils.URLConstructor;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MainPageActivity extends TelriFenActivity implements View.OnTouchListener {

    /**
     * Holds one fragment per screen, created once in onCreate and reused each time its menu button
     * is pressed; role-specific entries are added only for matching roles.
     */
    private HashMap<ContentType, Fragment> contentFragments = new HashMap<>();
    private FragmentManager fragmentManager;
    /**
     * Menu button currently drawn with the translucent highlight; null until the first selectMenu
     * call.
     */
    private View selectedMenu;
    /**
     * True while the page is slid open; closeOpenMenu inverts it each time an animation stops.
     */
    private boolean menuOpen;
    private View pageContent;
    /**
     * Offset from the page's X to the finger's raw X, recorded on ACTION_DOWN so a drag moves the
     * page without it jumping under the finger.
     */
    private float pageContentX;

    /**
     * Keys for contentFragments; TYPE_CONTENT serves both the terms page and the about page.
     */
    enum ContentType {
        TYPE_PROPERTIES, TYPE_CONTENT, TYPE_CONTACT, TYPE_APPOINTMENT, TYPE_FAVORITES, TYPE_MY_PROPERTIES,
        TYPE_MAINTENANCE, TYPE_STAFF_MESSAGES, TYPE_NOTIFICATION_HISTORY
    }

    /**
     * Switches between Arabic and English, then starts a fresh MainPageActivity and finishes this
     * one, so onCreate and onResume run again under the new setting.
     */
    public void onLangBtn(View langBtn) {
        if(getLanguage().equals("ar"))
            setLanguage("en");
        else
            setLanguage("ar");
        Intent intent = new Intent(this, MainPageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header is filled only for a logged-in user; otherwise the language button and
        // profile views are left untouched.
        if(loggedIn()) {
            findViewById(R.id.langBtnView).setVisibility(View.VISIBLE);
            // The button names the language the user would switch to, not the current one.
            if(getLanguage().equals("ar"))
                ((TextView) findViewById(R.id.langBtn)).setText("ENGLISH");
            else
                ((TextView) findViewById(R.id.langBtn)).setText("ARABIC");
            TextView userNameTxt = (TextView) findViewById(R.id.userNameTxt);
            TextView roleTxt = (TextView) findViewById(R.id.roleTxt);
            TextView profileBtn = (TextView) findViewById(R.id.profileBtn);
            ImageView profilePic = (ImageView) findViewById(R.id.profile_image);
            userNameTxt.setText(getFullName());
            // Admins get no picture, and the profile button becomes a sign-out button, which
            // matches the admin branch in onSignInBtn.
            if(!getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN)) {
                ImageLoader.getInstance().displayImage(URLConstructor.getProfilePic(getId()), profilePic);
                roleTxt.setText(getRole());
                roleTxt.setVisibility(View.VISIBLE);
                profileBtn.setText(getString(R.string.view_profile));
            } else {
                profilePic.setVisibility(View.GONE);
                profileBtn.setText(getString(R.string.sign_out));
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // Highlights the properties entry without sliding the page: pageContent is still null at
        // this point, so the pressed path through onMenuBtn would fail.
        selectMenu(findViewById(R.id.propertiesBtn), false);

        pageContent = findViewById(R.id.pageContent);
        pageContent.setVisibility(View.VISIBLE);
        // onTouch below drags the page open and closed.
        pageContent.setOnTouchListener(this);
        // These four screens exist for every user; the blocks below add role-specific ones, and
        // each role check ignores case.
        contentFragments.put(ContentType.TYPE_CONTENT, ContentFragment.newInstance());
        contentFragments.put(ContentType.TYPE_CONTACT, ContactFragment.newInstance());
        contentFragments.put(ContentType.TYPE_PROPERTIES, PropertyCityChooseFragments.newInstance());
        contentFragments.put(ContentType.TYPE_FAVORITES, PropertiesFragment.newFavoriteInstance());

        if(loggedIn() && getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_AGENT)) {
            findViewById(R.id.appointmentBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_APPOINTMENT, AppointmentRequestFragments.newInstance());
        }

        if(loggedIn() && getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_TENANT)) {
            findViewById(R.id.myPropertiesBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_MY_PROPERTIES, PropertiesFragment.newMyPropertiesFragment());
        }

        if(loggedIn() && getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_MAINTENANCE_STAFF)) {
            findViewById(R.id.maintenanceBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_MAINTENANCE, MaintenanceRequestFragments.newInstance());
        }

        // Staff get three screens: staff messages, their properties and appointment requests.
        if(loggedIn() && getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_STAFF)) {
            findViewById(R.id.staffMessageBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_STAFF_MESSAGES, StaffMessageFragments.newInstance());

            findViewById(R.id.myPropertiesBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_MY_PROPERTIES, PropertiesFragment.newMyPropertiesFragment());

            findViewById(R.id.appointmentBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_APPOINTMENT, AppointmentRequestFragments.newInstance());
        }

        // Admins get notification history and appointment requests.
        if(loggedIn() && getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN)) {
            findViewById(R.id.notificationHistoryBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_NOTIFICATION_HISTORY, NotificationHistoryFragments.newInstance());

            findViewById(R.id.appointmentBtn).setVisibility(View.VISIBLE);
            contentFragments.put(ContentType.TYPE_APPOINTMENT, AppointmentRequestFragments.newInstance());
        }

        // Must be set before showFragment, which uses it; the properties screen is shown first,
        // matching the highlight set above.
        fragmentManager = getFragmentManager();
        showFragment(contentFragments.get(ContentType.TYPE_PROPERTIES));
    }

    public void onNotificationHistory(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_NOTIFICATION_HISTORY));
    }

    public void onStaffMessage(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_STAFF_MESSAGES));
    }

    public void onMaintenanceRequest(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_MAINTENANCE));
    }

    public void onMyProperties(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_MY_PROPERTIES));
    }

    public void onFavorites(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_FAVORITES));
    }

    public void onAppointmentRequest(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_APPOINTMENT));
    }

    public void onPropertiesBtn(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_PROPERTIES));
    }

    /**
     * Terms and about share one ContentFragment, so its content type is set and its web view
     * rebuilt before it is shown.
     */
    public void onTermsBtn(View button) {
        selectMenu(button, true);
        ((ContentFragment)contentFragments.get(ContentType.TYPE_CONTENT)).mContentType = ContentFragment.ContentType.TYPE_TERMS;
        ((ContentFragment)contentFragments.get(ContentType.TYPE_CONTENT)).setUpWebView();
        showFragment(contentFragments.get(ContentType.TYPE_CONTENT));
    }

    public void onContactBtn(View button) {
        selectMenu(button, true);
        showFragment(contentFragments.get(ContentType.TYPE_CONTACT));
    }

    /**
     * Uses the same shared fragment as onTermsBtn, switched to the about content.
     */
    public void onAboutBtn(View button) {
        selectMenu(button, true);
        ((ContentFragment)contentFragments.get(ContentType.TYPE_CONTENT)).mContentType = ContentFragment.ContentType.TYPE_ABOUT;
        ((ContentFragment)contentFragments.get(ContentType.TYPE_CONTENT)).setUpWebView();
        showFragment(contentFragments.get(ContentType.TYPE_CONTENT));
    }

    /**
     * replace removes whatever fragment is currently in pageContentView and adds the given one;
     * commit schedules the change rather than running it at once.
     */
    private void showFragment(Fragment fragmentToShow) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.pageContentView, fragmentToShow);
        transaction.commit();
    }

    /**
     * Moves the highlight from the previous button to the given one; when pressed is true it also
     * calls onMenuBtn to toggle the page's slide.
     */
    private void selectMenu(View menuToSelect, boolean pressed) {
        menuToSelect.setBackgroundColor(getResources().getColor(R.color.colorBlackTranslucent));
        if(selectedMenu != null)
            selectedMenu.setBackgroundColor(Color.TRANSPARENT);
        selectedMenu = menuToSelect;
        if(pressed) {
            onMenuBtn(null);
        }
    }

    /**
     * Three outcomes: a logged-in non-admin opens the profile, an admin is signed out, and anyone
     * else finishes with RESULT_OK so the activity that started this one can react.
     */
    public void onSignInBtn(View button) {
        if(loggedIn() && !getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN)) {
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
        } else if(loggedIn() && getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN)) {
            String auth_token = Util.getAuthorizationToken(getEmail(), getPassword());
            // The sign-out request is sent without waiting: both callbacks are empty, and the
            // account is cleared and the main screen started straight away.
            AndroidNetworking.get("https://backend.example:9000//sign_out")
                            .addHeaders("Authorization", auth_token)
                            .addHeaders("email", getEmail())
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                }
                                @Override
                                public void onError(ANError anError) {

                                }});
            setAccount(null);
            Intent mainActivity = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with NEW_TASK starts MainActivity with the activities above it
            // cleared from the back stack.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivity);
            finish();
        } else {
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Animates the page's horizontal translation through the given values over 250 ms and inverts
     * menuOpen when the animation stops, so a caller that sets menuOpen first must set the
     * opposite of the final state.
     */
    private void closeOpenMenu(float... fromTo) {
        ViewAnimator
                .animate(pageContent)
                .translationX(fromTo)
                .duration(250)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        menuOpen = !menuOpen;
                    }
                })
                .start();
    }

    public void onMenuBtn(View menuBtn) {
        // The open position is three quarters of the width, using integer division: a 400 px page
        // opens to 400 - 100 = 300.
        float pageContentOpenedX = pageContent.getWidth() - (pageContent.getWidth() / 4);
        // A closed page animates from 0 to 300 and an open one from 300 to 0; onStop then flips
        // menuOpen.
        closeOpenMenu(this.menuOpen ? pageContentOpenedX : 0, !this.menuOpen ? pageContentOpenedX : 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float newX;
        switch(view.getId()) {
            case R.id.pageContent:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: a page at X 0 touched at raw X 50 stores -50, so a later finger
                        // position of 170 places the page at 120.
                        pageContentX = pageContent.getX() - motionEvent.getRawX();
                        return true;
                    case MotionEvent.ACTION_UP:
                        newX = pageContentX + motionEvent.getRawX();
                        // The threshold depends on the current state: for a 400 px page the open X
                        // is 300, so a closed page opens once dragged past 300 / 4 = 75, while an
                        // open page closes once dragged left below 300 / 1.3, about 230.8.
                        double intervalDistance = (pageContent.getWidth() - (pageContent.getWidth() / 4)) / (menuOpen ? 1.3 : 4);
                        if(newX >= intervalDistance) {
                            // Set to the opposite of the target, because closeOpenMenu flips it to
                            // true when the opening animation stops.
                            this.menuOpen = false;
                            closeOpenMenu(newX, pageContent.getWidth() - (pageContent.getWidth() / 4));
                        } else if(newX > 0 && newX < pageContent.getWidth() - (pageContent.getWidth() / 4)) {
                            this.menuOpen = true;
                            closeOpenMenu(newX, 0);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        newX = pageContentX + motionEvent.getRawX();
                        // Positions outside the range from 0 to the open X are ignored rather than
                        // clamped, so the page stays where the last valid move left it.
                        if(newX >= 0 && newX <= pageContent.getWidth() - (pageContent.getWidth() / 4))
                            pageContent.setX(newX);
                        return true;
                    default:
                        return false;
                }
            // Touches on any other view are consumed.
            default:
                return true;
        }
    }
}
