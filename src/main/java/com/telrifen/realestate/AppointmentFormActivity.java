/*
 * Shows one appointment request as a form, either blank and editable for a new request or
 * read-only for an existing one passed in the "request" intent extra. In read-only mode, the
 * user's role and the request's status decide which buttons appear: confirm, complete or cancel.
 * Each button POSTs a new status for the request and closes the screen on a "success" reply. In
 * editable mode, submitting gathers the five fields by item id and POSTs the request as JSON. The
 * date and time picker fragments report back through dateChanged and timeChanged, which push the
 * picked value into the shared requestForm.
 */
package com.telrifen.realestate;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.AppointmentRequest;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.PairValue;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.sql.Time;
import java.util.Calendar;

public class AppointmentFormActivity extends TelriFenActivity {
    /**
     * Built once in onCreate and reused by dateChanged and timeChanged, so the pickers can only
     * report after onCreate has finished building it.
     */
    private FormBuilder requestForm;
    /**
     * Either the request passed in by the caller, or an empty AppointmentRequest when none was
     * given; all read-only values and status checks are read from it.
     */
    private AppointmentRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_form);

        // getSerializableExtra returns null when the extra is absent; that null is the only signal
        // that this screen creates a new request rather than viewing one.
        request = (AppointmentRequest) getIntent().getSerializableExtra("request");
        boolean editable = false;
        if (request == null) {
            request = new AppointmentRequest();
            editable = true;
        } else {
            // Rewrites the "name" extra so the title item built below shows the request's name;
            // this must run before addTitleItem reads that extra.
            getIntent().putExtra("name", request.getName());
            // Marks the request as seen only the first time an unseen request is opened, so
            // reopening it sends no further seen call.
            if (!request.isSeen()) {
                setSeen(request.getId(), Constants.SEEN_ITEM_TYPE_APPOINTMENT_REQUEST);
            }
        }
        // For a new request the title is whatever "name" the caller put in the intent, which may
        // be null if none was supplied.
        requestForm = FormBuilder.newForm(this).addTitleItem(getIntent().getStringExtra("name"));

        if (!editable) {
            // The status row is added only when viewing and is never editable (last argument
            // false).
            requestForm.addTextItem(4, getString(R.string.status), request.getStatusString(this), null, false);
            // Role names are compared ignoring case; only admin or staff looking at a request that
            // awaits confirmation get the confirm button.
            if ((getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN) || getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_STAFF)) && request.getStatus() == Constants.STATUS_PENDING_CONFIRMATION) {
                findViewById(R.id.confirmBtnLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingView.showLoadingView(AppointmentFormActivity.this, (ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                        // Confirming moves the request to STATUS_PENDING_COMPLETION; id and status
                        // travel as path parameters, and the Authorization header is rebuilt from
                        // the stored email and password on each call.
                        AndroidNetworking.post("https://api-host.example:9000/update_appointment_request/{id}/{status}")
                                .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(),getPassword()))
                                .addPathParameter("id", String.valueOf(request.getId()))
                                .addPathParameter("status", String.valueOf(Constants.STATUS_PENDING_COMPLETION))
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                        // Only a body equal to "success", ignoring case, counts as
                                        // success; any other reply shows an error and leaves the
                                        // screen open so the user can retry.
                                        if (response.equalsIgnoreCase("success")) {
                                            Util.showSuccess(AppointmentFormActivity.this);
                                            finish();
                                        } else {
                                            Util.showError(AppointmentFormActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // The loading overlay opened in onClick must be closed on
                                        // this path as well, or it would stay over the content
                                        // after a network failure.
                                        Agala.log(anError.getErrorBody());
                                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                        Util.showError(AppointmentFormActivity.this);
                                    }
                                });
                    }
                });
            }
            // A request awaiting completion gives completion and cancel buttons only to users who
            // are neither admin nor staff; admin and staff get no action at this status.
            if (request.getStatus() == Constants.STATUS_PENDING_COMPLETION) {
                if (!getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN) && !getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_STAFF)) {
                    findViewById(R.id.completeBtnLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.cancelBtnLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.completeBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingView.showLoadingView(AppointmentFormActivity.this, (ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                            // Same request shape as the confirm call, but it posts
                            // STATUS_COMPLETED; the reply handling is identical.
                            AndroidNetworking.post("https://api-host.example:9000/update_appointment_request/{id}/{status}")
                                    .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(),getPassword()))
                                    .addPathParameter("id", String.valueOf(request.getId()))
                                    .addPathParameter("status", String.valueOf(Constants.STATUS_COMPLETED))
                                    .build()
                                    .getAsString(new StringRequestListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                            if (response.equalsIgnoreCase("success")) {
                                                Util.showSuccess(AppointmentFormActivity.this);
                                                finish();
                                            } else {
                                                Util.showError(AppointmentFormActivity.this);
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            Agala.log(anError.getErrorBody());
                                            LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                            Util.showError(AppointmentFormActivity.this);
                                        }
                                    });
                        }
                    });

                    findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingView.showLoadingView(AppointmentFormActivity.this, (ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                            // Cancelling posts STATUS_CANCELLED for the same id, with the same
                            // success and error handling as the other status updates.
                            AndroidNetworking.post("https://api-host.example:9000/update_appointment_request/{id}/{status}")
                                    .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(),getPassword()))
                                    .addPathParameter("id", String.valueOf(request.getId()))
                                    .addPathParameter("status", String.valueOf(Constants.STATUS_CANCELLED))
                                    .build()
                                    .getAsString(new StringRequestListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                            if (response.equalsIgnoreCase("success")) {
                                                Util.showSuccess(AppointmentFormActivity.this);
                                                finish();
                                            } else {
                                                Util.showError(AppointmentFormActivity.this);
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            Agala.log(anError.getErrorBody());
                                            LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                            Util.showError(AppointmentFormActivity.this);
                                        }
                                    });
                        }
                    });
                }
            } else if (request.getStatus() == Constants.STATUS_PENDING_CONFIRMATION && !getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN) && !getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_STAFF)) {
                // For a request still awaiting confirmation, a non-admin, non-staff user can only
                // cancel; admin and staff were offered confirm by the earlier check.
                findViewById(R.id.cancelBtnLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingView.showLoadingView(AppointmentFormActivity.this, (ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                        AndroidNetworking.post("https://api-host.example:9000/update_appointment_request/{id}/{status}")
                                .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(),getPassword()))
                                .addPathParameter("id", String.valueOf(request.getId()))
                                .addPathParameter("status", String.valueOf(Constants.STATUS_CANCELLED))
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                        if (response.equalsIgnoreCase("success")) {
                                            Util.showSuccess(AppointmentFormActivity.this);
                                            finish();
                                        } else {
                                            Util.showError(AppointmentFormActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Agala.log(anError.getErrorBody());
                                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                        Util.showError(AppointmentFormActivity.this);
                                    }
                                });
                    }
                });
            }
        }
        // Item ids 0 to 4 are the keys under which the submit listener reads formData. Changing an
        // id here without updating those reads would put a value into the wrong field. The
        // editable flag makes every field read-only when viewing.
        requestForm.addTextItem(0, getString(R.string.customer_name), request.getCustomerName(), null, editable)
                .addTextItem(1, getString(R.string.customer_phone), request.getCustomerPhone(), null, editable)
                .addDateItem(2, getString(R.string.appointment_date), request.getAppointmentDate(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bundle carries the id of the date item (2), so the fragment can tell
                        // the activity which form item to update once a date is picked.
                        DialogFragment dateFragment = new SelectDateFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("dateBtnId", 2);
                        dateFragment.setArguments(bundle);
                        dateFragment.show(getFragmentManager(), "DatePicker");
                    }
                }, editable)
                .addTextItem(3, getString(R.string.appointment_time), request.getAppointmentTime(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the time item's id (3) in the same way; the chosen time comes
                        // back through timeChanged.
                        DialogFragment timeFragment = new SelectTimeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("timeBtnId", 3);
                        timeFragment.setArguments(bundle);
                        timeFragment.show(getFragmentManager(), "DatePicker");
                    }
                }, editable)
                .addTextAreaItem(4, getString(R.string.note), request.getNoteMsg(), null, editable);

        // Only a new request gets a submit button; a viewed request exposes only the status
        // buttons set up above.
        if (editable) {
            requestForm.build(getString(R.string.submit), new FormSubmitListener() {
                @Override
                public void formSubmitted(SparseArray<String> formData) {
                    // The overlay is shown before the property check, so both the network path and
                    // the error branch below must close it.
                    LoadingView.showLoadingView(AppointmentFormActivity.this, (ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                    AppointmentRequest appointmentRequest = new AppointmentRequest();
                    // A missing property_id defaults to 0; any value that is not positive is
                    // treated as missing and ends in the error branch without a network call.
                    final long propertyID = getIntent().getLongExtra("property_id", 0);
                    if (propertyID > 0) {
                        // The agent id is the current user's id from getId(), not a value taken
                        // from the form.
                        appointmentRequest.setAgentID(getId());
                        appointmentRequest.setPropertyID(getIntent().getLongExtra("property_id", 0));
                        appointmentRequest.setCustomerName(formData.get(0));
                        appointmentRequest.setCustomerPhone(formData.get(1));
                        appointmentRequest.setAppointmentDate(formData.get(2));
                        appointmentRequest.setAppointmentTime(formData.get(3));
                        appointmentRequest.setNoteMsg(formData.get(4));
                        // The body is the Gson JSON of the newly built request rather than the
                        // `request` field, so only the values entered in the form are sent.
                        AndroidNetworking.post("https://api-host.example:9000//send_appointment_request")
                                .addHeaders("Authorization", Util.getAuthorizationToken(getEmail(),getPassword()))
                                .addStringBody(new Gson().toJson(appointmentRequest))
                                .setContentType("application/json; charset=utf-8")
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                        if (response.equalsIgnoreCase("success")) {
                                            Util.showSuccess(AppointmentFormActivity.this);
                                            finish();
                                        } else {
                                            Util.showError(AppointmentFormActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Agala.log(anError.getErrorBody());
                                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                                        Util.showError(AppointmentFormActivity.this);
                                    }
                                });

                    } else {
                        // Closes the overlay opened at the start of formSubmitted before reporting
                        // the missing property id.
                        LoadingView.closeLoadingView((ViewGroup) AppointmentFormActivity.this.findViewById(android.R.id.content));
                        Util.showError(AppointmentFormActivity.this);
                    }
                }
            });
        }
        ((ViewGroup) findViewById(R.id.pageContent)).addView(requestForm);
    }

    /**
     * Closes the screen without submitting or changing anything.
     */
    public void onBackBtn(View view) {
        finish();
    }

    /**
     * Sends the picked date to the form as a pair of item id and value. The call is private but
     * reachable from the nested fragment because both are in the same top-level class.
     */
    private void dateChanged(int dateEditTextID, java.sql.Date value) {
        requestForm.sendMessage(MessageListener.FunctionType.UPDATE_CALENDER, new PairValue<>(dateEditTextID, value));
    }

    /**
     * Uses the same UPDATE_CALENDER message as dates; the form receives a pair of item id and Time
     * value.
     */
    private void timeChanged(int timeEditTextID, Time value) {
        requestForm.sendMessage(MessageListener.FunctionType.UPDATE_CALENDER, new PairValue<>(timeEditTextID, value));
    }

    /**
     * A static nested DialogFragment, so it holds no reference to an activity instance; it learns
     * the target item id only from its arguments bundle.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date in the device's default time zone.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based and DatePickerDialog also takes a zero-based month, so
            // the value passes through unchanged; the third month of the year arrives as 2.
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        /**
         * Starts from the current moment and replaces only day, month and year, so the resulting
         * millisecond value keeps the current time of day. Because Calendar defers recomputing
         * until getTimeInMillis, the order of the three set calls does not change the result.
         */
        public void populateSetDate(int year, int month, int day) {
            final Bundle bundle = getArguments();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
            // The cast assumes the fragment is hosted by AppointmentFormActivity, which is true
            // when it is shown from the date item's click listener.
            java.sql.Date date = new java.sql.Date(cal.getTimeInMillis());
            ((AppointmentFormActivity) getActivity()).dateChanged(bundle.getInt("dateBtnId"), date);
        }

    }

    /**
     * The time counterpart of SelectDateFragment; it also takes its target item id from the
     * arguments bundle.
     */
    public static class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The last argument asks for a 24-hour picker, so hourOfDay arrives in the range 0 to
            // 23.
            return new TimePickerDialog(getActivity(), this, hour, minute, true);

        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            populateSetTime(hourOfDay, minute);
        }

        /**
         * Builds a Time from the current moment with the hour and minute replaced, so its date
         * part is today's date.
         */
        public void populateSetTime(int hourOfDay, int minute) {
            final Bundle bundle = getArguments();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            // Seconds are set to zero so the stored time differs from the picked hour and minute
            // by milliseconds at most.
            cal.set(Calendar.SECOND, 0);
            Time time = new Time(cal.getTimeInMillis());
            ((AppointmentFormActivity) getActivity()).timeChanged(bundle.getInt("timeBtnId"), time);
        }

    }
}
