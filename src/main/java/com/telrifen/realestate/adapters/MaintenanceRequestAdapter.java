/*
 * Lists maintenance requests as two-line rows, name above type and creation date, with an unread
 * dot for unseen ones. A tap starts MaintenanceFormActivity with the request as the "request"
 * extra. That sends the screen into its display branch, where an unseen request is marked seen.
 */
package com.telrifen.realestate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrifen.realestate.MaintenanceFormActivity;
import com.telrifen.realestate.R;
import com.telrifen.realestate.models.MaintenanceRequest;

import java.util.List;

public class MaintenanceRequestAdapter extends RecyclerView.Adapter<MaintenanceRequestAdapter.ViewHolder> {
    /**
     * The caller's list, read by position; updates need an adapter notification to appear.
     */
    private List<MaintenanceRequest> mItems;
    /**
     * Starts the form activity, so it needs to be an activity context or startActivity fails
     * without FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    public MaintenanceRequestAdapter(Context context, List<MaintenanceRequest> items) {
        mItems = items;
        mContext = context;
    }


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
    public MaintenanceRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final MaintenanceRequest maintenanceRequest = mItems.get(position);

        viewHolder.titleTxt.setText(maintenanceRequest.getName());
        // Sub-line is "type - created date", both taken as ready-made strings from the model.
        viewHolder.subTxt.setText(maintenanceRequest.getTypeName() + " - " + maintenanceRequest.getDateCreatedString());

        // Visibility is set both ways because recycled holders keep whatever state the previous
        // row left.
        if (maintenanceRequest.isSeen()) {
            viewHolder.unreadIndicator.setVisibility(View.GONE);
        } else {
            viewHolder.unreadIndicator.setVisibility(View.VISIBLE);
        }

        // Rebound each time so the captured request always matches the row being shown.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MaintenanceFormActivity.class);
                // MaintenanceFormActivity reads this back with getSerializableExtra("request").
                intent.putExtra("request", maintenanceRequest);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
