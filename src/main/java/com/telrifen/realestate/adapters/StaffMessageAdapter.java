/*
 * Feeds a list of staff messages into a RecyclerView, one item_two_text row per message showing
 * the sender, the creation date and an unread marker. Tapping a row opens a dialog with the
 * message text, whose submit button opens the sender's profile. The same tap then hides the
 * marker, flags the message as seen and reports it to the server through the host activity. The
 * context passed in must be a TelriFenActivity, because the click handler casts it to reach its
 * root view and its setSeen call.
 */
package com.telrifen.realestate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrifen.realestate.ProfileActivity;
import com.telrifen.realestate.R;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.models.StaffMessage;

import java.util.List;

public class StaffMessageAdapter extends RecyclerView.Adapter<StaffMessageAdapter.ViewHolder> {
    /**
     * The constructor keeps the caller's list itself, so after that list changes the adapter must
     * be notified before the rows update.
     */
    private List<StaffMessage> mItems;
    private Context mContext;

    public StaffMessageAdapter(Context context, List<StaffMessage> items) {
        mItems = items;
        mContext = context;
    }


    /**
     * Looks up each row's child views once, when the row is inflated, so binding only has to set
     * values; an id missing from the layout leaves that field null.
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

    private Context getContext() {
        return mContext;
    }


    @Override
    public StaffMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        // Passing the parent with attach set to false lets the inflater apply the parent's layout
        // params while the RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_two_text, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final StaffMessage staffMessage = mItems.get(position);

        viewHolder.titleTxt.setText(mContext.getString(R.string.from) + " " + staffMessage.getFromModel().getFullName());
        viewHolder.subTxt.setText(staffMessage.getDateCreatedString());

        // Both branches are needed because holders are recycled: without the else, a row reused
        // from a seen message would keep its marker hidden for an unread one.
        if (staffMessage.isSeen()) {
            viewHolder.unreadIndicator.setVisibility(View.GONE);
        } else {
            viewHolder.unreadIndicator.setVisibility(View.VISIBLE);
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Field id 0 is the key the message text would have in the submitted SparseArray;
                // the submit handler ignores that data and only opens the sender's profile under
                // the extra key "account".
                FormBuilder messageForm = FormBuilder.newForm(mContext)
                        .addTextAreaItem(0, mContext.getString(R.string.message), staffMessage.getMessage(), null, false)
                        .build(mContext.getString(R.string.tenant_details), new FormSubmitListener() {
                            @Override
                            public void formSubmitted(SparseArray<String> formData) {
                                // tenant details
                                Intent i = new Intent(mContext, ProfileActivity.class);
                                i.putExtra("account", staffMessage.getFromModel());
                                mContext.startActivity(i);
                            }
                        });

                DialogBuilder.showFormDialog(mContext,
                        (ViewGroup) ((TelriFenActivity) mContext).findViewById
                                (android.R.id.content),
                        mContext.getString(R.string.message),
                        messageForm);


                // Hides the marker at once and updates the model so a later rebind of this row
                // also shows it as read, then sends the seen flag with the staff-message item
                // type.
                viewHolder.unreadIndicator.setVisibility(View.GONE);
                staffMessage.setSeen(true);
                ((TelriFenActivity) mContext).setSeen(staffMessage.getId(), Constants.SEEN_ITEM_TYPE_STAFF_MESSAGE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
