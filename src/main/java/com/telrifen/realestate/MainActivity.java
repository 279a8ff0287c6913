/*
 * Runs the entry screen of the app: it offers a language switch, a guest entry, a sign-in panel
 * and a registration panel, which slide in over the main menu and out again. Login sends two
 * requests: an account-status check, then the login call, whose JSON reply is stored as the
 * account before the main page opens. Registration sends the account as a JSON header; the agent
 * role first opens a second form that must carry a business card picture and a license picture.
 * Pictures come back from ImageCropActivity through onActivityResult, are decoded, shown in the
 * form and written to external storage on a background thread, and reach the upload through the
 * volatile file fields. The signInPageOpen and registerPageOpen flags decide what onLoginBack and
 * the back key close.
 */
package com.telrifen.realestate;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.image_edit.ImageCropActivity;
import com.telrifen.realestate.image_edit.PicModeSelectDialogFragment;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.Account;
import com.telrifen.realestate.models.AgentRequest;
import com.telrifen.realestate.models.Country;
import com.telrifen.realestate.models.Religion;
import com.telrifen.realestate.models.Role;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.PairValue;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends TelriFenActivity {

	/**
	 * Request code for the guest launch of MainPageActivity; when that activity returns RESULT_OK,
	 * onActivityResult opens the sign-in panel.
	 */
	public static final int MAIN_PAGE_CODE = 100;
	
	/**
	 * Request codes for ImageCropActivity; each is routed in onActivityResult to its own handler,
	 * which decodes, saves and shows the picture for one form item.
	 */
	public static final int REQUEST_CODE_UPDATE_PIC = 101;
	public static final int REQUEST_CODE_BUSINESS_CARD_PIC = 102;
	public static final int REQUEST_CODE_AGENT_LICENSE_PIC = 103;
	private View mainMenuLayout;
	private View loginBackBtn;
	private View loginMenu;
	private FrameLayout registrationPageContent;
	/**
	 * Offset used to park the panels out of view, both sideways and downward; onCreate adds 100 to
	 * the screen height, so a 1920-pixel-high screen gives 2020.
	 */
	private int height = Resources.getSystem().getDisplayMetrics().heightPixels;

	/**
	 * Last decoded crop for each picture; the matching save thread compresses the bitmap held in
	 * the field when that thread runs.
	 */
	private Bitmap photoBitmap;
	private Bitmap businessCardBitmap;
	private Bitmap agentLicenseBitmap;

	/* Arabic - English */
	public void onLangBtn(View v) {
		// Any stored language other than "ar" switches to Arabic; the activity is then restarted
		// so that its layout and strings reload in the new language.
		if(getLanguage().equals("ar")) {
			setLanguage("en");
		}else{
			setLanguage("ar");
		}
		startActivity(new Intent(MainActivity.this, MainActivity.class));
		finish();
	}

	/**
	 * Written by the save threads and read on the UI thread by the submit handlers, hence
	 * volatile; null means no finished file, and the agent form refuses to submit while either of
	 * the last two is null.
	 */
	public volatile File profilePicFile;
	public volatile File businessCardPicFile;
	public volatile File agentLicenseFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The button shows the language it switches to, not the current one.
		if(getLanguage().equals("ar")) {
			((TextView) findViewById(R.id.langBtn)).setText("ENGLISH");
		}else{
			((TextView) findViewById(R.id.langBtn)).setText("ARABIC");
		}

		// A stored login skips this screen and goes straight to MainPageActivity.
		if(this.loggedIn()){
			startActivity(new Intent(MainActivity.this, MainPageActivity.class));
			finish();
		}

		mainMenuLayout = findViewById(R.id.mainMenuLayout);
		loginBackBtn = findViewById(R.id.loginBackBtn);
		loginMenu = findViewById(R.id.loginMenu);
		registrationPageContent = (FrameLayout) findViewById(R.id.registrationPageContent);

		height+=100;

		// Sign-in pieces start off to the right and the registration panel starts below; the open
		// animations bring them back to zero.
		loginBackBtn.setTranslationX(height);
		loginMenu.setTranslationX(height);
		registrationPageContent.setTranslationY(height);

		// Slides the main menu up from 2000 pixels below into place over 250 ms.
		ViewAnimator.animate(mainMenuLayout).translationY(2000f, 0f).duration(250).start();

		final EditText loginEmailEditText = (EditText) findViewById(R.id.loginEmailEditText);
		final EditText loginPasswordEditText = (EditText) findViewById(R.id.loginPasswordEditText);

		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is checked before password, so only one field error shows at a time, and
				// no request is sent unless both are non-blank after trimming.
				if(loginEmailEditText.getText().toString().trim().isEmpty()){
					loginEmailEditText.setError(getString(R.string.empty_email));
				}else{
					if(loginPasswordEditText.getText().toString().trim().isEmpty()){
						loginPasswordEditText.setError(getString(R.string.empty_password));
					}else{
							/* Check Active */
							LoadingView.showLoadingView(MainActivity.this, (ViewGroup)findViewById(android.R.id.content));
							// First request asks for the account status of the email; the email is
							// trimmed and lower-cased here as registration also does before
							// storing it.
							AndroidNetworking.get("https://app-server.example:9000//is_active")
									.addHeaders("email",loginEmailEditText.getText().toString().trim().toLowerCase())
									.build()
									.getAsString(new StringRequestListener() {
										@Override
										public void onResponse(String active) {
											// A body of "0" or "2" ends the flow with a message;
											// any other body goes on to the actual login request.
											if(active.equalsIgnoreCase("0")){
												Util.showWarning(MainActivity.this, getString(R.string.warning_user_not_active));
												LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
											}else if(active.equalsIgnoreCase("2")){
												Util.showError(MainActivity.this, getString(R.string.combination_error));
												LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
											}else{
												// The Authorization header is built by
												// Util.getAuthorizationToken from the normalised
												// email and the untrimmed password.
												String PHPAuth = Util.getAuthorizationToken(loginEmailEditText.getText().toString().trim().toLowerCase(), loginPasswordEditText.getText().toString());
												AndroidNetworking.get("https://app-server.example:9000//login")
														.addHeaders("Authorization", PHPAuth)
														.addHeaders("email", loginEmailEditText.getText().toString().trim().toLowerCase())
														.addHeaders("notification_id", (getNotificationID().equals(loading)
																? FirebaseInstanceId.getInstance().getToken()
																: getNotificationID()))
														.build()
														.getAsJSONObject(new JSONObjectRequestListener() {
															@Override
															public void onResponse(JSONObject response) {
																LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
																try{
																	Account account = new Account();
																	// Admin and city admin replies are both stored with
																	// the admin role and a fixed name; other roles need
																	// every profile field, and a missing or unparsable
																	// one throws into the catch before setAccount, so
																	// nothing is stored.
																	if(response.getString("role").equalsIgnoreCase(Constants.USER_ROLE_ADMIN) || response.getString("role").equalsIgnoreCase(Constants.USER_ROLE_CITY_ADMIN)){
																		account.setId(response.getLong("id"));
																		account.setEmail(response.getString("email"));
																		account.setPassword(loginPasswordEditText.getText().toString());
																		account.setFullName("Admin");
																		account.setRole(Constants.USER_ROLE_ADMIN);
																		setAccount(account);
																	}else{
																		account.setId(response.getLong("id"));
																		account.setEmail(response.getString("email"));
																		account.setPassword(loginPasswordEditText.getText().toString());
																		account.setFullName(response.getString("fullName"));
																		// Date.valueOf accepts only the yyyy-[m]m-[d]d form,
																		// for example "1990-05-17".
																		account.setDateOfBirth(Date.valueOf(response.getString("dateOfBirth")));
																		account.setNationality(response.getLong("nationality"));
																		account.setReligion(response.getLong("religion"));
																		account.setPhoneNumber(response.getString("phoneNumber"));
																		account.setRole(response.getString("role"));
																		setAccount(account);
																	}
																	// Only a stored account reaches this point; the main
																	// page opens and this activity finishes so back does
																	// not return here.
																	Util.showSuccess(MainActivity.this);
																	startActivity(new Intent(MainActivity.this, MainPageActivity.class));
																	finish();
																}catch (Exception e){
																	Util.showError(MainActivity.this);
																}
															}
															@Override
															public void onError(ANError anError) {
																LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
																// Any failure of the login request is reported as a
																// wrong email and password combination.
																Util.showError(MainActivity.this, getString(R.string.combination_error));
															}
														});
											}
										}
										@Override
										public void onError(ANError anError) {
											LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
											Agala.log(anError.getErrorBody());
											Util.showError(MainActivity.this);
										}
									});
					}
				}
			}
		});

		// Built once here and rebuilt after each successful registration, which also resets the
		// picture files.
		registrationForm = buildRegistrationForm();
		registrationPageContent.addView(registrationForm);

		Util.hideKeyboard(this);

	}

	/**
	 * Compresses the profile picture to JPEG at quality 100 and writes it as ProfilePic.jpg in the
	 * app-named folder on external storage, on a new thread so the UI thread is not blocked; on
	 * IOException the field stays null and registration goes on without a profile picture.
	 */
	private void saveBitmap(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				// The upload takes the file only once it is whole: cleared while the picture is written, set after.
				File picFile = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "ProfilePic.jpg");
				profilePicFile = null;

				createIfNoDirectory();

				// The old file is removed first, so createNewFile always makes a fresh, empty
				// file.
				if(picFile.exists()){
					picFile.delete();
				}
				try {
					picFile.createNewFile();
					// The stream is closed by try-with-resources before the file is published to
					// the field.
					try (FileOutputStream fo = new FileOutputStream(picFile)) {
						fo.write(bytes.toByteArray());
					}
					profilePicFile = picFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same steps as saveBitmap for the business card, written as BusinessCard.jpg; while its field
	 * is null the agent form refuses to submit.
	 */
	private void saveBusinessCardBitmap(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				businessCardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				// The upload takes the file only once it is whole: cleared while the picture is written, set after.
				File picFile = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "BusinessCard.jpg");
				businessCardPicFile = null;

				createIfNoDirectory();

				if(picFile.exists()){
					picFile.delete();
				}
				try {
					picFile.createNewFile();
					try (FileOutputStream fo = new FileOutputStream(picFile)) {
						fo.write(bytes.toByteArray());
					}
					businessCardPicFile = picFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same steps as saveBitmap for the agent license, written as AgentLicense.jpg and published
	 * through agentLicenseFile.
	 */
	private void saveAgentLisenceBitmap(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				agentLicenseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				// The upload takes the file only once it is whole: cleared while the picture is written, set after.
				File picFile = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "AgentLicense.jpg");
				agentLicenseFile = null;

				createIfNoDirectory();

				if(picFile.exists()){
					picFile.delete();
				}
				try {
					picFile.createNewFile();
					try (FileOutputStream fo = new FileOutputStream(picFile)) {
						fo.write(bytes.toByteArray());
					}
					agentLicenseFile = picFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * mkdir makes only the last folder level; its parent is the external storage root.
	 */
	private void createIfNoDirectory(){
		File f = new File(Environment.getExternalStorageDirectory()+File.separator+getString(R.string.app_name));
		if(!f.exists()){
			f.mkdir();
		}
	}

	/**
	 * A null path is ignored; otherwise the bitmap is shown in the form at once, while the file is
	 * still being written on the save thread.
	 */
	private void showCroppedImage(String mImagePath){
		if(mImagePath!=null){
			photoBitmap = BitmapFactory.decodeFile(mImagePath);

			saveBitmap();

			registrationForm.sendMessage(MessageListener.FunctionType.UPDATE_PROFILE_PICTURE, photoBitmap);
		}
	}

	private void showBusinessCardCroppedImage(String mImagePath){
		if(mImagePath!=null){
			businessCardBitmap = BitmapFactory.decodeFile(mImagePath);

			saveBusinessCardBitmap();

			// Key 2 matches the business card upload item id in the agent request form.
			agentRequestForm.sendMessage(MessageListener.FunctionType.UPDATE_IMAGE, new PairValue<Integer, Bitmap>(2, businessCardBitmap));
		}
	}

	private void showAgentLicenseCroppedImage(String mImagePath){
		if(mImagePath!=null){
			agentLicenseBitmap = BitmapFactory.decodeFile(mImagePath);

			saveAgentLisenceBitmap();

			// Key 3 matches the agent license upload item id in the agent request form.
			agentRequestForm.sendMessage(MessageListener.FunctionType.UPDATE_IMAGE, new PairValue<Integer, Bitmap>(3, agentLicenseBitmap));
		}
	}

	/**
	 * Read by onLoginBack and onBackPressed to pick which panel to close.
	 */
	private boolean signInPageOpen;
	private boolean registerPageOpen;
	/**
	 * Slides the registration panel up from 2000 pixels and turns the back button by -90 degrees,
	 * over 250 ms.
	 */
	public void onRegisterBtn(View v){
		registerPageOpen = true;
		ViewAnimator.animate(registrationPageContent).translationY(2000f, 0f).duration(250).andAnimate(loginBackBtn).rotation(-90).duration(250).start();
	}

	/**
	 * Shows a one-field dialog form; the email is sent as a header exactly as typed, a reply of
	 * "0" reports that no such account exists, and any other reply closes the dialog and shows a
	 * success toast.
	 */
	public void onForgotPassword(View v){
		FormBuilder forgotPasswordForm = FormBuilder.newForm(this)
				.addTextItem(0, getString(R.string.email), null, null, true)
				.build(getString(R.string.submit), new FormSubmitListener() {
					@Override
					public void formSubmitted(SparseArray<String> formData) {
						LoadingView.showLoadingView(MainActivity.this, (ViewGroup)findViewById(android.R.id.content));
						AndroidNetworking.get("https://app-server.example:9000//forgot_password")
								.addHeaders("email", formData.get(0))
								.build()
								.getAsString(new StringRequestListener() {
									@Override
									public void onResponse(String response) {
										LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
										if(response.equals("0")){
											Util.showError(MainActivity.this, getString(R.string.account_does_not_exist));
										}else{
											Util.hideKeyboard(MainActivity.this);
											DialogBuilder.removeDialog((ViewGroup) findViewById(android.R.id.content));
											Toasty.success(MainActivity.this, getString(R.string.forgot_password_sucess), Toast.LENGTH_LONG).show();
										}
									}
									@Override
									public void onError(ANError anError) {
										LoadingView.closeLoadingView((ViewGroup)findViewById(android.R.id.content));
										Util.showError(MainActivity.this);
									}
								});
					}
				});

		DialogBuilder.showFormDialog(MainActivity.this,
				(ViewGroup) findViewById(android.R.id.content),
				getString(R.string.forgot_password), forgotPasswordForm);
	}

	/**
	 * Closes the registration panel first when it is open, turning the back button back to 0;
	 * otherwise it slides the sign-in panel right by its width and returns the main menu from the
	 * left.
	 */
	public void onLoginBack(View v){
		if(!registerPageOpen){
			signInPageOpen = false;
			ViewAnimator.animate(loginMenu, loginBackBtn).translationX(0f, loginMenu.getWidth()).duration(250).andAnimate(mainMenuLayout).translationX(-mainMenuLayout.getWidth(), 0f).duration(250).start();
		}else{
			Util.hideKeyboard(MainActivity.this);
			registerPageOpen = false;
			ViewAnimator.animate(registrationPageContent).translationY(0f, height).duration(250).andAnimate(loginBackBtn).rotation(0).duration(250).start();
		}
	}

	/**
	 * Slides the sign-in panel in from the right by its own width while the main menu moves off to
	 * the left by its width.
	 */
	public void onSignInBtn(View v){
		signInPageOpen = true;
		ViewAnimator.animate(loginMenu, loginBackBtn).translationX(loginMenu.getWidth(), 0f).duration(250).andAnimate(mainMenuLayout).translationX(0f, -mainMenuLayout.getWidth()).duration(250).start();
	}

	/**
	 * Started for a result so that a RESULT_OK from the main page can open the sign-in panel here.
	 */
	public void onContinueAsGuest(View v){
		startActivityForResult(new Intent(MainActivity.this, MainPageActivity.class), MAIN_PAGE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled crop leaves the previous picture and file as
		// they were.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case MAIN_PAGE_CODE:
					// After a 250 ms delay, onSignInBtn is posted to the UI thread, because the
					// TimerTask runs on the timer's own thread and the view animation must run on
					// the UI thread.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onSignInBtn(null);
								}
							});
						}
					}, 250);
					break;
				case REQUEST_CODE_UPDATE_PIC:
					// ImageCropActivity returns the cropped file path in the "image-path" extra.
					showCroppedImage(data.getStringExtra("image-path"));
					break;
				case REQUEST_CODE_BUSINESS_CARD_PIC:
					showBusinessCardCroppedImage(data.getStringExtra("image-path"));
					break;
				case REQUEST_CODE_AGENT_LICENSE_PIC:
					showAgentLicenseCroppedImage(data.getStringExtra("image-path"));
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open panel first and leaves the activity only from the main menu.
		if(signInPageOpen || registerPageOpen){
			onLoginBack(null);
		}else{
			super.onBackPressed();
		}
	}

	private void hideKeyboard(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Forwards a picked date to the registration form, keyed by the id passed to
	 * SelectDateFragment (6 for date of birth).
	 */
	private void dateChanged(int dateEditTextID, Date value){
		registrationForm.sendMessage(MessageListener.FunctionType.UPDATE_CALENDER, new PairValue<Integer, Object>(dateEditTextID, value));
	}

	private FormBuilder agentRequestForm;
	private FormBuilder registrationForm;

	/**
	 * Clears all three picture files so that a new form never uploads pictures from the last one;
	 * item ids 0 to 9 become the keys of formData in the submit handler.
	 */
	private FormBuilder buildRegistrationForm(){
		profilePicFile = businessCardPicFile = agentLicenseFile = null;

		List<Role> roleList = Util.getAllRoles(getResources().getString(R.string.role_tenant), getResources().getString(R.string.role_staff), getResources().getString(R.string.role_maintenance_staff), getResources().getString(R.string.role_agent));
		List<Country> countryList = Util.getAllCountries(Util.readRawFileAsString(this, R.raw.countries_json));
		List<Religion> religionList = Util.getAllReligions(Util.readRawFileAsString(this, R.raw.religions_json));

		return
		FormBuilder.newForm(this)
			.addProfilePic(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
					dialogFragment.setiPicModeSelectListener(new PicModeSelectDialogFragment.IPicModeSelectListener() {
						@Override
						public void onPicModeSelected(String mode) {
							// Any mode other than "Camera" opens the gallery.
							String action = mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery";
							Intent intent = new Intent(MainActivity.this, ImageCropActivity.class);
							intent.putExtra("ACTION", action);
							startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
						}
					});
					dialogFragment.show(getFragmentManager(), "picModeSelector");
				}
			})
			.addTextItem(0, getString(R.string.full_name), null, null, true)
			.addTextItem(1, getString(R.string.phone), null, null, true)
			.addTextItem(2, getString(R.string.email), null, null, true)
			.addPasswordItem(3, getString(R.string.password), null, null, true)
			.addPasswordItem(4, getString(R.string.confirm_password), null, null, true)
			.addTextAreaItem(9, getString(R.string.building_apartment_no), null, null, true)
			.addListItem(5, getString(R.string.role), roleList)
			.addTitleItem(getString(R.string.user_details))
			.addDateItem(6, getString(R.string.date_of_birth), null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogFragment dateFragment = new SelectDateFragment();
					Bundle bundle = new Bundle();
					// The date item id is passed through the fragment arguments so that
					// dateChanged updates item 6.
					bundle.putInt("dateBtnId", 6);
					dateFragment.setArguments(bundle);
					dateFragment.show(getFragmentManager(), "DatePicker");
				}
			}, true)
			.addListItem(7, getString(R.string.nationality), countryList)
			.addListItem(8, getString(R.string.religion), religionList)
			.build(getString(R.string.register), new FormSubmitListener() {
				@Override
				public void formSubmitted(SparseArray<String> formData) {
					// Passwords are compared exactly as typed; a mismatch stops the submit before
					// any request.
					if(!formData.get(3).equals(formData.get(4))){
						Util.showError(MainActivity.this, getString(R.string.password_match_error));
					}else{
						Account account = new Account();
						account.setFullName(formData.get(0));
						account.setPhoneNumber(formData.get(1));
						// Email is trimmed and lower-cased, the same form the login request sends.
						account.setEmail(formData.get(2).trim().toLowerCase());
						account.setPassword(formData.get(3));
						account.setRole(formData.get(5));
						// The date arrives as text and goes through Date.valueOf; nationality and
						// religion arrive as id strings and go through Long.parseLong.
						account.setDateOfBirth(Date.valueOf(formData.get(6)));
						account.setNationality(Long.parseLong(formData.get(7)));
						account.setReligion(Long.parseLong(formData.get(8)));

						// Only tenants send the building and apartment note and register as
						// active; every other role is registered inactive.
						if(account.getRole().equals(Constants.USER_ROLE_TENANT)){
							account.setNote(formData.get(9));
							account.setActive(true);
						}else{
							account.setActive(false);
						}

						Gson gson = new Gson();
						// For agents nothing is sent yet: a second dialog collects the RERA id, PO
						// box and two pictures, and its submit sends the account and the agent
						// request in one upload.
						if(account.getRole().equals(Constants.USER_ROLE_AGENT)){
							// Built anew on each registration submit, so the pictures shown in it
							// start empty; the crop results for ids 2 and 3 are sent to whichever
							// agent form is current.
							agentRequestForm = FormBuilder.newForm(MainActivity.this)
									.addTextItem(0, getString(R.string.rera_id), null, null, true)
									.addTextItem(1, getString(R.string.po_box), null, null, true)
									.addImageUploadItem(2, getString(R.string.upload_business_card), null, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
											dialogFragment.setiPicModeSelectListener(new PicModeSelectDialogFragment.IPicModeSelectListener() {
												@Override
												public void onPicModeSelected(String mode) {
													String action = mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery";
													Intent intent = new Intent(MainActivity.this, ImageCropActivity.class);
													intent.putExtra("ACTION", action);
													startActivityForResult(intent, REQUEST_CODE_BUSINESS_CARD_PIC);
												}
											});
											dialogFragment.show(getFragmentManager(), "picModeSelector");
										}
									})
									.addImageUploadItem(3, getString(R.string.upload_agent_license), null, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
											dialogFragment.setiPicModeSelectListener(new PicModeSelectDialogFragment.IPicModeSelectListener() {
												@Override
												public void onPicModeSelected(String mode) {
													String action = mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery";
													Intent intent = new Intent(MainActivity.this, ImageCropActivity.class);
													intent.putExtra("ACTION", action);
													startActivityForResult(intent, REQUEST_CODE_AGENT_LICENSE_PIC);
												}
											});
											dialogFragment.show(getFragmentManager(), "picModeSelector");
										}
									})
									.build(getString(R.string.submit), new FormSubmitListener() {
										@Override
										public void formSubmitted(SparseArray<String> formData) {
											// Both pictures go with the request: a missing one is asked for, not handed to the upload.
											if(businessCardPicFile==null || agentLicenseFile==null){
												Util.showError(MainActivity.this, getString(businessCardPicFile==null ? R.string.upload_business_card : R.string.upload_agent_license));
												return;
											}
											// Every reply and error path of the upload below
											// closes this loading view.
											LoadingView.showLoadingView(MainActivity.this, (ViewGroup)findViewById(android.R.id.content));

											AgentRequest agentRequest = new AgentRequest();
											agentRequest.setReraID(formData.get(0));
											agentRequest.setPoBox(formData.get(1));

											// The profile picture is optional: with a file the
											// "file" part is added, without one the same upload is
											// sent with only the two agent pictures.
											if(profilePicFile!=null) {
												AndroidNetworking.upload("https://app-server.example:9000//register")
														.addMultipartFile("file", profilePicFile)
														.addMultipartFile("agent_request_business_card", businessCardPicFile)
														.addMultipartFile("agent_request_license", agentLicenseFile)
														.addHeaders("account", gson.toJson(account))
														.addHeaders("agent_request", gson.toJson(agentRequest))
														.build()
														.getAsString(new StringRequestListener() {
															@Override
															public void onResponse(String response) {
																// A reply of "0" means the email is already
																// registered; any other reply closes the dialog and
																// the panel and rebuilds the registration form.
																if (response.equalsIgnoreCase("0")) {
																	LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
																	Util.showError(MainActivity.this, getString(R.string.email_registered_error));
																} else {
																	Toasty.success(MainActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
																	LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
																	DialogBuilder.removeDialog((ViewGroup)findViewById(android.R.id.content));

																	if (registerPageOpen) {
																		onLoginBack(null);
																	}

																	/* Clear Form */
																	registrationForm = buildRegistrationForm();
																	// The old form's view is removed before the rebuilt
																	// one is added, so the panel holds one form.
																	registrationPageContent.removeAllViews();
																	registrationPageContent.addView(registrationForm);
																}
															}

															@Override
															public void onError(ANError anError) {
																Agala.log(anError.getErrorBody());
																Util.showError(MainActivity.this);
																LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
															}
														});
											}else{
												// Same upload and reply handling as above, without
												// the profile picture part.
												AndroidNetworking.upload("https://app-server.example:9000//register")
														.addMultipartFile("agent_request_business_card", businessCardPicFile)
														.addMultipartFile("agent_request_license", agentLicenseFile)
														.addHeaders("account", gson.toJson(account))
														.addHeaders("agent_request", gson.toJson(agentRequest))
														.build()
														.getAsString(new StringRequestListener() {
															@Override
															public void onResponse(String response) {
																if (response.equalsIgnoreCase("0")) {
																	LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
																	Util.showError(MainActivity.this, getString(R.string.email_registered_error));
																} else {
																	Toasty.success(MainActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
																	LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
																	DialogBuilder.removeDialog((ViewGroup)findViewById(android.R.id.content));

																	if (registerPageOpen) {
																		onLoginBack(null);
																	}

																	/* Clear Form */
																	registrationForm = buildRegistrationForm();
																	registrationPageContent.removeAllViews();
																	registrationPageContent.addView(registrationForm);
																}
															}

															@Override
															public void onError(ANError anError) {
																Agala.log(anError.getErrorBody());
																Util.showError(MainActivity.this);
																LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
															}
														});
											}
										}
									});

							DialogBuilder.showFormDialog(MainActivity.this,
									(ViewGroup) findViewById(android.R.id.content),
									getString(R.string.agent_request_form), agentRequestForm);
						}else{
							// Non-agent roles register at once: a multipart upload when a profile
							// picture file exists, otherwise a plain POST carrying only the
							// account header.
							LoadingView.showLoadingView(MainActivity.this, (ViewGroup)findViewById(android.R.id.content));

							if(profilePicFile!=null) {
								AndroidNetworking.upload("https://app-server.example:9000//register")
										.addMultipartFile("file", profilePicFile)
										.addHeaders("account", gson.toJson(account))
										.build()
										.getAsString(new StringRequestListener() {
											@Override
											public void onResponse(String response) {
												if (response.equalsIgnoreCase("0")) {
													LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
													Util.showError(MainActivity.this, getString(R.string.email_registered_error));
												} else {
													Toasty.success(MainActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
													LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));

													if (registerPageOpen) {
														onLoginBack(null);
													}

													/* Clear Form */
													registrationForm = buildRegistrationForm();
													registrationPageContent.removeAllViews();
													registrationPageContent.addView(registrationForm);
												}
											}

											@Override
											public void onError(ANError anError) {
												Agala.log(anError.getErrorBody());
												Util.showError(MainActivity.this);
												LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
											}
										});
							}else{
								// With no picture, no multipart body is needed, so the account is
								// sent in its header alone.
								AndroidNetworking.post("https://app-server.example:9000//register")
										.addHeaders("account", gson.toJson(account))
										.build()
										.getAsString(new StringRequestListener() {
											@Override
											public void onResponse(String response) {
												if (response.equalsIgnoreCase("0")) {
													LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
													Util.showError(MainActivity.this, getString(R.string.email_registered_error));
												} else {
													Toasty.success(MainActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
													LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));

													if (registerPageOpen) {
														onLoginBack(null);
													}

													/* Clear Form */
													registrationForm = buildRegistrationForm();
													registrationPageContent.removeAllViews();
													registrationPageContent.addView(registrationForm);
												}
											}

											@Override
											public void onError(ANError anError) {
												Agala.log(anError.getErrorBody());
												Util.showError(MainActivity.this);
												LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
											}
										});
							}
						}
					}
				}
			});
	}

	/**
	 * Date picker dialog that opens on today's date and hands the picked date to the hosting
	 * MainActivity, along with the item id given in its "dateBtnId" argument.
	 */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar months are zero-based, which is also what DatePickerDialog takes and gives
			// back.
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			populateSetDate(yy, mm, dd);
		}

		/**
		 * Sets day, month and year on a Calendar for the current moment, so the time of day comes
		 * from the present, then wraps its milliseconds in a java.sql.Date for dateChanged.
		 */
		public void populateSetDate(int year, int month, int day) {
			Bundle bundle = this.getArguments();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			Date date = new Date(cal.getTimeInMillis());

			((MainActivity) getActivity()).dateChanged(bundle.getInt("dateBtnId"), date);
		}
	}

}
