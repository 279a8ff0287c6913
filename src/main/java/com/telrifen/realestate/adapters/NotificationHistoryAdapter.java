/*
 * Shows a list of NotificationHistory entries, each as a title over its type string, and opens
 * something different when an entry is tapped. An entry that carries an object model is routed by
 * its type constant: appointment, maintenance and property entries start their activities with the
 * model as an extra. Staff messages open a form dialog with the message and the sender's phone and
 * email. Entries without a model open a dialog showing their title and body. Both dialog paths
 * cast the context to TelriFenActivity and attach the dialog to its content view, so the adapter
 * must be created with such an activity.
 */
package com.telrifen.realestate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrifen.realestate.AppointmentFormActivity;
import com.telrifen.realestate.MaintenanceFormActivity;
import com.telrifen.realestate.PropertyDetailActivity;
import com.telrifen.realestate.R;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.models.AppointmentRequest;
import com.telrifen.realestate.models.MaintenanceRequest;
import com.telrifen.realestate.models.NotificationHistory;
import com.telrifen.realestate.models.Property;
import com.telrifen.realestate.models.StaffMessage;
import com.google.gson.Gson;

import java.util.List;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.ViewHolder> {
    private List<NotificationHistory> mItems;
    private Context mContext;
    /**
     * One Gson instance is reused for every tap to convert the stored object model into its
     * concrete class.
     */
    private Gson gson = new Gson();
    public NotificationHistoryAdapter(Context context, List<NotificationHistory> items) {
        mItems = items;
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public NotificationHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_two_text, parent, false);
        NotificationHistoryAdapter.ViewHolder viewHolder = new NotificationHistoryAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final NotificationHistoryAdapter.ViewHolder viewHolder, int position) {

        final NotificationHistory notificationHistory = mItems.get(position);

        viewHolder.titleTxt.setText(notificationHistory.getTitle());
        viewHolder.subTxt.setText(notificationHistory.getTypeString());

        // The listener is chosen on each bind, so a recycled row always gets the one matching its
        // current entry.
        if (notificationHistory.getObjectModel() != null) {
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Entry types not listed fall to default, where a tap does nothing.
                    switch (notificationHistory.getType()) {
                        case Constants.NOTIFICATION_TYPE_APPOINTMENT:
                            // The object model is written to JSON and read back as
                            // AppointmentRequest, turning whatever structure getObjectModel holds
                            // into the typed class by field name.
                            AppointmentRequest appointmentRequest = gson.fromJson(gson.toJson(notificationHistory.getObjectModel()), AppointmentRequest.class);
                            Intent appointmentIntent = new Intent(mContext, AppointmentFormActivity.class);
                            // putExtra with an object needs a Parcelable or Serializable model; it
                            // is stored under the key request.
                            appointmentIntent.putExtra("request", appointmentRequest);
                            mContext.startActivity(appointmentIntent);
                            break;
                        case Constants.NOTIFICATION_TYPE_MAINTENANCE:
                            // Same JSON round trip as the appointment case, here into
                            // MaintenanceRequest, sent under the same request key to a different
                            // activity.
                            MaintenanceRequest maintenanceRequest = gson.fromJson(gson.toJson(notificationHistory.getObjectModel())
                                    , MaintenanceRequest.class);
                            Intent intent = new Intent(mContext, MaintenanceFormActivity.class);
                            intent.putExtra("request", maintenanceRequest);
                            mContext.startActivity(intent);
                            break;
                        case Constants.NOTIFICATION_TYPE_STAFF_MESSAGE:
                            StaffMessage staffMessage = gson.fromJson(gson.toJson(notificationHistory.getObjectModel())
                                    , StaffMessage.class);
                            // Builds the dialog content: the message text, a tenant details
                            // heading, then the sender's phone and email taken from getFromModel,
                            // which must be non-null or this throws NullPointerException.
                            FormBuilder messageForm = FormBuilder.newForm(mContext)
                                    .addTextAreaItem(0, mContext.getString(R.string.message)
                                            , staffMessage.getMessage(), null, false)
                                    .addTitleItem(mContext.getString(R.string.tenant_details))
                                    .addTextItem(0, mContext.getString(R.string.phone)
                                            , staffMessage.getFromModel().getPhoneNumber(), null, false)
                                    .addTextItem(0, mContext.getString(R.string.email)
                                            , staffMessage.getFromModel().getEmail(), null, false);

                            // Unlike the staff message form in PropertiesAdapter, no build call
                            // with a submit listener is chained on this form; the dialog is placed
                            // on the activity's android.R.id.content view.
                            DialogBuilder.showFormDialog(mContext, ((TelriFenActivity) mContext).findViewById(android.R.id.content)
                                    , mContext.getString(R.string.message), messageForm);
                            break;
                        case Constants.NOTIFICATION_TYPE_PROPERTY:
                            Intent detailIntent = new Intent(mContext, PropertyDetailActivity.class);
                            // The property detail extra uses the key property, the same key
                            // PropertiesAdapter uses for its image taps.
                            Property property = gson.fromJson(gson.toJson(notificationHistory.getObjectModel())
                                    , Property.class);
                            detailIntent.putExtra("property", property);
                            mContext.startActivity(detailIntent);
                            break;
                        default:
                            break;
                    }

                }
            });
        } else {
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without an object model only the stored title and body are shown, each in
                    // its own text area.
                    DialogBuilder.showFormDialog(mContext, ((TelriFenActivity) mContext).findViewById(android.R.id.content)
                            , mContext.getString(R.string.message)
                            , FormBuilder.newForm(mContext)
                                    .addTextAreaItem(0, mContext.getString(R.string.title), notificationHistory.getTitle(), null, false)
                                    .addTextAreaItem(0, mContext.getString(R.string.message), notificationHistory.getBody(), null, false));
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Counts the caller's list directly; entries added later appear only after the caller
        // notifies the adapter.
        return mItems.size();
    }

    /**
     * Holds the two text views and the tappable root of the item_two_text row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTxt;
        public TextView subTxt;
        public View rootView;

        public ViewHolder(View itemView) {
            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            super(itemView);

            titleTxt = itemView.findViewById(R.id.titleTxt);

            subTxt = itemView.findViewById(R.id.subTxt);

            // Taps go to the view with id rootView, found inside the inflated row.
            rootView = itemView.findViewById(R.id.rootView);
        }
    }


}
