/*
 * Lists appointment requests in a RecyclerView, one two-line row per request, and opens
 * AppointmentFormActivity with the tapped request. onBindViewHolder fills the title with the
 * request name and the sub-line with customer, date, time and status, and shows the unread dot for
 * unseen requests. The adapter holds the caller's list itself, so changes to that list show only
 * after the adapter is notified.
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
import com.telrifen.realestate.R;
import com.telrifen.realestate.models.AppointmentRequest;

import java.util.List;

public class AppointmentRequestAdapter extends RecyclerView.Adapter<AppointmentRequestAdapter.ViewHolder> {
    /**
     * Held by reference and indexed by RecyclerView position.
     */
    private List<AppointmentRequest> mItems;
    /**
     * Used for status text and to start the form; startActivity here adds no
     * FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an activity.
     */
    private Context mContext;

    public AppointmentRequestAdapter(Context context, List<AppointmentRequest> items) {
        mItems = items;
        mContext = context;
    }


    /**
     * Caches the row's views so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTxt;
        public TextView subTxt;
        public View rootView;
        public View unreadIndicator;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
            subTxt = (TextView) itemView.findViewById(R.id.subTxt);
            unreadIndicator = itemView.findViewById(R.id.unreadIndicator);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }

    @Override
    public AppointmentRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final AppointmentRequest appointmentRequest = mItems.get(position);

        viewHolder.titleTxt.setText(appointmentRequest.getName());
        // Sub-line reads "customer - date time - status", with date and time joined by a single
        // space.
        viewHolder.subTxt.setText(appointmentRequest.getCustomerName() + " - "
                + appointmentRequest.getAppointmentDate() + " " + appointmentRequest.getAppointmentTime()
                + " - " + appointmentRequest.getStatusString(mContext));

        // Both branches set visibility because holders are reused; a row recycled from an unseen
        // request would otherwise keep its dot.
        if (appointmentRequest.isSeen()) {
            viewHolder.unreadIndicator.setVisibility(View.GONE);
        } else {
            viewHolder.unreadIndicator.setVisibility(View.VISIBLE);
        }

        // Set again on each bind so the click opens the request now bound to this holder, not one
        // bound earlier.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AppointmentFormActivity.class);
                // The whole request object goes in the "request" extra.
                intent.putExtra("request", appointmentRequest);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
