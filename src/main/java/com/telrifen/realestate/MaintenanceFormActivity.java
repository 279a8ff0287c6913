/*
 * Shows one maintenance request, or collects and sends a new one. With a serialized "request"
 * extra, onCreate marks the request seen if needed and builds a display form straight from its
 * fields. Without one, loadTypes fetches types and then sub-types, and only then does
 * buildRequestForm assemble the input form. While that form is open, subTypeID and
 * maintenancePicFile collect the sub-type and picture choices made through subTypeChosen and
 * onActivityResult. The submit listener reads them together with the form values to send one
 * request, uploading the picture as a multipart file when there is one.
 */
package com.telrifen.realestate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.image_edit.ImageCropActivity;
import com.telrifen.realestate.image_edit.PicModeSelectDialogFragment;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.MaintenanceRequest;
import com.telrifen.realestate.models.MaintenanceSubType;
import com.telrifen.realestate.models.MaintenanceType;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.PairValue;
import com.telrifen.realestate.utils.URLConstructor;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class MaintenanceFormActivity extends TelriFenActivity {
    /**
     * Matched in onActivityResult to recognise the result coming back from ImageCropActivity.
     */
    public static final int REQUEST_CODE_MAINTENANCE_PIC = 101;

    /**
     * Built once per activity in either branch of onCreate. The sub-type and picture callbacks
     * reach its items through fixed indices (1 for the sub-type text, 3 for the picture), so
     * reordering items means changing those numbers too.
     */
    private FormBuilder requestForm;
    private MaintenanceRequest request;
    /**
     * Every sub-type from the server, kept whole so the sub-type dialog can filter it by whichever
     * type is currently selected; stored just before the form is built.
     */
    private List<MaintenanceSubType> subTypeList;
    /**
     * Id of the chosen sub-type, sent on submit; stays 0 until a choice is made and goes back to
     * the zero-valued "any" placeholder whenever the type changes.
     */
    private long subTypeID;
    /**
     * Cropped picture returned by ImageCropActivity; null means the request goes out as a plain
     * POST without a file part.
     */
    private File maintenancePicFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_form);

        // A request passed from the list switches the screen to display mode; a missing extra
        // means a new request is being made.
        request = (MaintenanceRequest) getIntent().getSerializableExtra("request");
        if (request == null) {
            loadTypes();
        } else {
            // Copies the request's name into the "name" extra so both forms take their title from
            // the same place.
            getIntent().putExtra("name", request.getName());
            if (!request.isSeen()) {
                // Reported only for unseen requests, so no call is made for ones already marked.
                setSeen(request.getId(), Constants.SEEN_ITEM_TYPE_MAINTENANCE_REQUEST);
            }
            // Every item here gets a null listener, so nothing on this form opens a picker or
            // dialog; the picture is loaded from a URL built from the request id.
            requestForm = FormBuilder.newForm(this).addTitleItem(getIntent().getStringExtra("name"))
                    .addTextItem(0, getString(R.string.status), Util.getStatusString(this, request.getStatus()), null, false)
                    .addTextItem(1, getString(R.string.maintenance_type), request.getTypeName(), null, false)
                    .addTextItem(2, getString(R.string.maintenance_sub_type), request.getSubTypeName(), null, false)
                    .addTextAreaItem(3, getString(R.string.description), request.getDescription(), null, false)
                    .addImageUploadItem(4, getString(R.string.maintenance_picture), URLConstructor.getMaintenancePic(request.getId()), null);
            ((ViewGroup) findViewById(R.id.pageContent)).addView(requestForm);
        }
    }

    private void loadTypes() {
        LoadingView.showLoadingView(this, (ViewGroup) findViewById(android.R.id.content));
        // Chains two GETs: sub-types are requested only after types arrive, and the form is built
        // only once both are in. Each end path, success or error on either call, closes the
        // loading view, and on any error no form is built.
        AndroidNetworking.get(Constants.API_URL + "get_all_maintenance_types")
                .build()
                .getAsObjectList(MaintenanceType.class, new ParsedRequestListener<List<MaintenanceType>>() {
                    @Override
                    public void onResponse(final List<MaintenanceType> typeList) {
                        AndroidNetworking.get(Constants.API_URL + "get_all_maintenance_sub_types")
                                .build()
                                .getAsObjectList(MaintenanceSubType.class, new ParsedRequestListener<List<MaintenanceSubType>>() {
                                    @Override
                                    public void onResponse(List<MaintenanceSubType> response) {
                                        LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                        // Must be stored before buildRequestForm, because the
                                        // sub-type dialog reads it as soon as the form can be
                                        // clicked.
                                        subTypeList = response;
                                        buildRequestForm(typeList);
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                        Util.showError(MaintenanceFormActivity.this);
                                    }
                                });
                    }

                    @Override
                    public void onError(ANError anError) {
                        LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                        Util.showError(MaintenanceFormActivity.this);
                    }
                });
    }

    /**
     * Assembles the new-request form with the type list at index 0, sub-type text at 1,
     * description at 2 and picture at 3. The submit listener reads values by these indices, while
     * the sub-type id and the picture file are held in fields rather than in the form data.
     */
    private void buildRequestForm(List<MaintenanceType> typeList) {
        requestForm = FormBuilder.newForm(this).addTitleItem(getIntent().getStringExtra("name"))
                .addListItem(0, getString(R.string.maintenance_type), typeList, new MessageListener() {
                    @Override
                    public void sendMessage(FunctionType functionType, Object data) {
                        // A new type clears the sub-type back to "any".
                        subTypeChosen(new MaintenanceSubType(0, 0, getString(R.string.lbl_any)));
                    }
                })
                .addTextItem(1, getString(R.string.maintenance_sub_type), getString(R.string.lbl_any), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the currently selected type so the dialog only offers sub-types
                        // belonging to it; the filter is also given the "any" label text.
                        MaintenanceType type = (MaintenanceType) requestForm.getObject(0);
                        // The dialog is added into the content view and removed from it again
                        // right after a pick.
                        DialogBuilder.showDialog(MaintenanceFormActivity.this, (ViewGroup) findViewById(android.R.id.content),
                                getString(R.string.maintenance_sub_type),
                                Util.filterMaintenanceSubType(type.getId(), subTypeList, getString(R.string.lbl_any)),
                                new MessageListener() {
                                    @Override
                                    public void sendMessage(FunctionType functionType, Object data) {
                                        // Stores the id and updates the text before the dialog is
                                        // closed.
                                        subTypeChosen((MaintenanceSubType) data);
                                        DialogBuilder.removeDialog((ViewGroup) findViewById(android.R.id.content));
                                    }
                                });
                    }
                }, true)
                .addTextAreaItem(2, getString(R.string.description), null, null, true)
                .addImageUploadItem(3, getString(R.string.maintenance_picture), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh dialog fragment on each tap; the listener is set before show()
                        // because the fragment calls it without a null check.
                        PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
                        dialogFragment.setiPicModeSelectListener(new PicModeSelectDialogFragment.IPicModeSelectListener() {
                            @Override
                            public void onPicModeSelected(String mode) {
                                // The fragment reports the fixed key "Camera" or "Gallery";
                                // "Camera" maps to ImageCropActivity's camera action and anything
                                // else to the gallery.
                                String action = mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery";
                                Intent intent = new Intent(MaintenanceFormActivity.this, ImageCropActivity.class);
                                intent.putExtra("ACTION", action);
                                // The cropped file path comes back in onActivityResult under this
                                // request code.
                                startActivityForResult(intent, REQUEST_CODE_MAINTENANCE_PIC);
                            }
                        });
                        dialogFragment.show(getFragmentManager(), "picModeSelector");
                    }
                })
                .build(getString(R.string.submit), new FormSubmitListener() {
                    @Override
                    public void formSubmitted(SparseArray<String> formData) {
                        // Shown before the request is built and closed in both response callbacks.
                        LoadingView.showLoadingView(MaintenanceFormActivity.this, (ViewGroup) findViewById(android.R.id.content));
                        MaintenanceRequest maintenanceRequest = new MaintenanceRequest();
                        // Falls back to 0 if the screen was opened without a "property_id" extra.
                        maintenanceRequest.setPropertyID(getIntent().getLongExtra("property_id", 0));
                        maintenanceRequest.setTenantID(getId());
                        // Index 0 holds the type list's value, parsed as a long; a value that is
                        // not a decimal number throws NumberFormatException before any request is
                        // sent.
                        maintenanceRequest.setMaintenanceTypeID(Long.parseLong(formData.get(0)));
                        // The sub-type comes from the field, not the form data; it is 0 when the
                        // user kept "any".
                        maintenanceRequest.setMaintenanceSubTypeID(subTypeID);
                        maintenanceRequest.setDescription(formData.get(2));

                        ANRequest anRequest;
                        // Both branches send the same Authorization header and the request as JSON
                        // in the "maintenance_request" header. Only the transport differs:
                        // multipart with a "file" part when a picture exists, plain POST
                        // otherwise.
                        if (maintenancePicFile != null) {
                            anRequest = AndroidNetworking.upload(Constants.API_URL + "send_maintenance_request")
                                    .addMultipartFile("file", maintenancePicFile)
                                    .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(), getPassword()))
                                    .addHeaders("maintenance_request", new Gson().toJson(maintenanceRequest))
                                    .build();
                        } else {
                            anRequest = AndroidNetworking.post(Constants.API_URL + "send_maintenance_request")
                                    .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(), getPassword()))
                                    .addHeaders("maintenance_request", new Gson().toJson(maintenanceRequest))
                                    .build();
                        }
                        anRequest.getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                // Only a body equal to "success", ignoring case, counts; any other
                                // body shows an error and leaves the form open for another try.
                                if (response.equalsIgnoreCase("success")) {
                                    Util.showSuccess(MaintenanceFormActivity.this);
                                    finish();
                                } else {
                                    Util.showError(MaintenanceFormActivity.this);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Logs the server's error body before the generic error message.
                                Agala.log(anError.getErrorBody());
                                LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                                Util.showError(MaintenanceFormActivity.this);
                            }
                        });
                    }
                });
        ((ViewGroup) findViewById(R.id.pageContent)).addView(requestForm);
    }

    /**
     * Shared by the type-change reset and the sub-type dialog: keeps the id for submit and shows
     * the name in item 1.
     */
    private void subTypeChosen(MaintenanceSubType subType) {
        subTypeID = subType.getId();
        requestForm.sendMessage(MessageListener.FunctionType.UPDATE_TEXT, new PairValue<Integer, String>(1, subType.getName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled crop returns RESULT_CANCELED and leaves any earlier picture in place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MAINTENANCE_PIC) {
            // Key matches ImageCropActivity.IMAGE_PATH.
            String imagePath = data.getStringExtra("image-path");
            maintenancePicFile = new File(imagePath);
            // Decodes the cropped file again just for the preview in item 3.
            requestForm.sendMessage(MessageListener.FunctionType.UPDATE_IMAGE,
                    new PairValue<Integer, Bitmap>(3, BitmapFactory.decodeFile(imagePath)));
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it only closes the screen.
     */
    public void onBackBtn(View view) {
        finish();
    }
}
