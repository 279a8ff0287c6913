/*
 * Shows a profile as a form in one of two modes, chosen by whether the launching intent carries an
 * "account" extra. With the extra, that account is shown, sign-out is hidden, and the form's
 * button opens PropertyActivity for it. Without it, the signed-in user's own data is shown and
 * editable, and submitting sends the updated account to the server: as a multipart upload when a
 * new picture file is ready, or as a plain post otherwise. A new picture comes back from
 * ImageCropActivity through onActivityResult, is shown in the form at once, and is written to a
 * JPEG file on a background thread that sets profilePicFile only when the write completes.
 */
package com.telrifen.realestate;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.image_edit.ImageCropActivity;
import com.telrifen.realestate.image_edit.PicModeSelectDialogFragment;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.Account;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.PairValue;
import com.telrifen.realestate.utils.URLConstructor;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Calendar;

public class ProfileActivity extends TelriFenActivity {

    /**
     * Ties the crop activity's result back to onActivityResult; results with any other request
     * code are ignored there.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 101;
    private FormBuilder profileForm;
    /**
     * Holds the last cropped picture so saveBitmap's background thread can compress it after
     * showCroppedImage has returned.
     */
    private Bitmap photoBitmap;
    /**
     * Written on the saving thread and read on the main thread when the form is submitted;
     * volatile makes that read see the latest assignment.
     */
    public volatile File profilePicFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // An "account" extra means another user's profile is being viewed rather than the
        // signed-in user's own.
        if (getIntent().getSerializableExtra("account") != null) {

            findViewById(R.id.signOutBtn).setVisibility(View.INVISIBLE);
            final Account account = (Account) getIntent().getSerializableExtra("account");
            // Uses the same item keys as the own-profile form (0, 1, 2, 7, 8). Nationality and
            // religion are stored as codes, so they are turned into display names by looking them
            // up in the bundled raw JSON lists.
            profileForm = FormBuilder.newForm(this)
                    .addProfilePic(URLConstructor.getProfilePic(account.getId()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .addTextItem(0, getString(R.string.full_name), account.getFullName(), null, true)
                    .addTextItem(1, getString(R.string.phone), account.getPhoneNumber(), null, true)
                    .addTextItem(2, getString(R.string.email), account.getEmail(), null, false)
                    .addTitleItem(getString(R.string.user_details))
                    .addTextItem(7, getString(R.string.nationality), Util.getCountryName(Util.readRawFileAsString(this, R.raw.countries_json), account.getNationality()), null, false)
                    .addTextItem(8, getString(R.string.religion), Util.getReligionName(Util.readRawFileAsString(this, R.raw.religions_json), account.getReligion()), null, false)
                    .build(getString(R.string.properties), new FormSubmitListener() {
                        @Override
                        public void formSubmitted(SparseArray<String> formData) {
                            // The submitted form data is not used here; the button only passes
                            // this account's id as "tenant_id", the extra that PropertyActivity
                            // reads.
                            Intent intent = new Intent(ProfileActivity.this, PropertyActivity.class);
                            intent.putExtra("tenant_id", account.getId());
                            startActivity(intent);
                        }
                    });

        } else {
            // Own-profile mode reads every field from the signed-in account through the inherited
            // getters. Both password fields are prefilled with the same stored password, so
            // submitting without editing them passes the match check.
            profileForm = FormBuilder.newForm(this)
                    .addProfilePic(URLConstructor.getProfilePic(getId()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
                            dialogFragment.setiPicModeSelectListener(new PicModeSelectDialogFragment.IPicModeSelectListener() {
                                @Override
                                public void onPicModeSelected(String mode) {

                                    // Only the text "Camera", in any letter case, picks the
                                    // camera; every other mode falls through to the gallery.
                                    String action = mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery";
                                    Intent i = new Intent(ProfileActivity.this, ImageCropActivity.class);
                                    i.putExtra("ACTION", action);
                                    // The cropped image's path comes back in onActivityResult
                                    // under REQUEST_CODE_UPDATE_PIC.
                                    startActivityForResult(i, REQUEST_CODE_UPDATE_PIC);
                                }
                            });
                            dialogFragment.show(getFragmentManager(), "picModeSelector");
                        }
                    })
                    .addTextItem(0, getString(R.string.full_name), getFullName(), null, true)
                    .addTextItem(1, getString(R.string.phone), getPhoneNumber(), null, true)
                    .addTextItem(2, getString(R.string.email), getEmail(), null, false)
                    .addPasswordItem(3, getString(R.string.password), getPassword(), null, true)
                    .addPasswordItem(4, getString(R.string.confirm_password), getPassword(), null, true)
                    .addTextItem(5, getString(R.string.role), getRole(), null, false)
                    .addTitleItem(getString(R.string.user_details))
                    .addTextItem(6, getString(R.string.date_of_birth), String.valueOf(getDateOfBirth()), null, false)
                    .addTextItem(7, getString(R.string.nationality), getNationality(), null, false)
                    .addTextItem(8, getString(R.string.religion), getReligion(), null, false)
                    .build(getString(R.string.update), new FormSubmitListener() {
                        @Override
                        public void formSubmitted(SparseArray<String> formData) {
                            // Keys 3 and 4 are the password and confirm-password items. On a
                            // mismatch an error is shown and no request is sent.
                            if (!formData.get(3).equals(formData.get(4)))
                                Util.showError(ProfileActivity.this, getString(R.string.password_match_error));
                            else {

                                // Only name, phone and password come from the form (keys 0, 1 and
                                // 3). Email, role, date of birth, nationality and religion are
                                // copied from the stored account, so edits to those items are not
                                // sent.
                                final Account account = new Account();
                                account.setId(getId());
                                account.setFullName(formData.get(0));
                                account.setPhoneNumber(formData.get(1));
                                account.setEmail(getEmail());
                                account.setPassword(formData.get(3));
                                account.setRole(getRoleLiteral());
                                account.setDateOfBirth(getDateOfBirth());
                                account.setNationality(getNationalityCode());
                                account.setReligion(getReligionCode());
                                account.setActive(true);
                                Gson gson = new Gson();
                                // The loading overlay is shown before either request starts; both
                                // callbacks of both requests close it again.
                                LoadingView.showLoadingView(ProfileActivity.this, (ViewGroup) findViewById(android.R.id.content));
                                // A picture is attached only once saveBitmap has finished writing
                                // it. While a save is still running, the field is null and the
                                // update goes out as a plain post.
                                if (profilePicFile != null) {
                                    // The picture goes as the multipart part "file", and the
                                    // account travels as JSON in the "account" header.
                                    AndroidNetworking.upload("https://api.example:9000//update")
                                            .addMultipartFile("file", profilePicFile)
                                            .addHeaders("account", gson.toJson(account))
                                            .build()
                                            .getAsString(new StringRequestListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Toasty.success(ProfileActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                                                    // The stored account is replaced only after the
                                                    // server succeeds, so the inherited getters then
                                                    // return the new values. On error, the stored
                                                    // account stays as it was.
                                                    setAccount(account);
                                                    LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));

                                                    // Drops the cached image for the profile-picture URL
                                                    // so the next load fetches the new picture.
                                                    Util.clearImageCache(URLConstructor.getProfilePic(getId()));
                                                }

                                                @Override
                                                public void onError(ANError error) {
                                                    Agala.log(error.getErrorBody());
                                                    Util.showError(ProfileActivity.this);
                                                    LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                                }
                                            });
                                } else {
                                    // Without a picture, the same account header is sent with no
                                    // body part.
                                    AndroidNetworking.post("https://api.example:9000//update")
                                            .addHeaders("account", gson.toJson(account))
                                            .build()
                                            .getAsString(new StringRequestListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Toasty.success(ProfileActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                                                    setAccount(account);
                                                    LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                                }

                                                @Override
                                                public void onError(ANError error) {
                                                    Agala.log(error.getErrorBody());
                                                    Util.showError(ProfileActivity.this);
                                                    LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                                }
                                            });
                                }
                            }
                        }
                    });
        }
        ((ViewGroup) findViewById(R.id.pageContent)).addView(profileForm);
    }

    public void onSignOutBtn(View v) {
        // The token is built from the stored credentials before setAccount(null) clears them
        // below.
        String token = Util.getAuthorizationToken(getEmail(), getPassword());
        AndroidNetworking.get("https://api.example:9000//sign_out")
                .addHeaders("Authorization", token)
                .addHeaders("email", getEmail())
                .build()
                .getAsString(new StringRequestListener() {
                    // Both callbacks are empty: the server's answer is not awaited, and signing
                    // out completes locally whether or not the request succeeds.
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });

        setAccount(null);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with NEW_TASK brings MainActivity to the front and drops the
        // activities above it, so Back does not return to this profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Compresses photoBitmap to JPEG at full quality and saves it to a fixed path in an app-named
     * folder on external storage. Each save replaces the previous file.
     */
    private void saveBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Compressing into memory first means the file on disk is touched only once the
                // bytes are ready.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // The upload takes the file only once it is whole: cleared while the picture is written, set after.
                File picFile = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "ProfilePic.jpg");
                profilePicFile = null;
                createIfNoDirectory();
                
                // Removes the file left by an earlier save before it is created again.
                if (picFile.exists()) {
                    picFile.delete();
                }
                try {
                    picFile.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(picFile)) {
                        fo.write(bytes.toByteArray());
                    }
                    // Reached only after the stream has closed without error. On an IOException
                    // the field stays null, so the next update is sent without a picture.
                    profilePicFile = picFile;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * mkdir creates only the final app-named folder; it depends on the external storage root
     * already existing.
     */
    private void createIfNoDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name));
        if (!directory.exists())
            directory.mkdir();
    }

    /**
     * A null path is ignored. Otherwise the form shows the new bitmap at once, even though the
     * file for upload is still being written in the background.
     */
    private void showCroppedImage(String mImagePath) {
        if (mImagePath != null) {
            photoBitmap = BitmapFactory.decodeFile(mImagePath);
            saveBitmap();
            profileForm.sendMessage(MessageListener.FunctionType.UPDATE_PROFILE_PICTURE, photoBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed crop leaves the form and profilePicFile unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_PIC:
                    // ImageCropActivity returns the cropped file's location under the "image-path"
                    // extra.
                    String mImagePath = data.getStringExtra("image-path");
                    showCroppedImage(mImagePath);
                    break;
            }
        }
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Forwards the id of the date item together with the picked date to the form. Its only caller
     * here is SelectDateFragment.
     */
    private void dateChanged(int dateEditTextID, Date value) {
        profileForm.sendMessage(MessageListener.FunctionType.UPDATE_CALENDER, new PairValue<>(dateEditTextID, value));
    }

    /**
     * Must be shown from a ProfileActivity with arguments holding "dateBtnId", since
     * populateSetDate reads that key and casts its activity to ProfileActivity.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int yy = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
            // needed; March is 2.
            int mm = c.get(Calendar.MONTH);
            int dd = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        /**
         * Only the year, month and day are set, so the time of day is kept from the moment of
         * picking. For example, choosing 2 March at 14:30 gives 2 March at 14:30 local time,
         * wrapped as a java.sql.Date.
         */
        public void populateSetDate(int year, int month, int day) {
            Bundle bundle = getArguments();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
            Date date = new Date(cal.getTimeInMillis());
            ((ProfileActivity) getActivity()).dateChanged(bundle.getInt("dateBtnId"), date);
        }
    }
}
