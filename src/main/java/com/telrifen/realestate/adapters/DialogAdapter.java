/*
 * Lists a mixed set of models in a RecyclerView, one single-line row each, and acts on a tap
 * according to the runtime type of the item. onCreateViewHolder inflates the item_dialog row, and
 * onBindViewHolder fills its title from the item and installs a click listener on the row root.
 * Phone numbers start a call and email addresses open a mail chooser directly from the adapter.
 * Cities, buildings, property statuses, maintenance subtypes and Long values are handed to the
 * optional MessageListener as a SELECT_ITEM message. Long items rely on the list itself being an
 * ItemList, whose item type picks a price or area label.
 */
package com.telrifen.realestate.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrifen.realestate.R;
import com.telrifen.realestate.components.ItemList;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.Building;
import com.telrifen.realestate.models.City;
import com.telrifen.realestate.models.EmailAddress;
import com.telrifen.realestate.models.MaintenanceSubType;
import com.telrifen.realestate.models.PhoneNumber;
import com.telrifen.realestate.models.PropertyStatus;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.ViewHolder> {
    /**
     * Wildcard list so one adapter serves every model type; onBindViewHolder dispatches on each
     * element's class with instanceof checks.
     */
    private List<?> mItems;
    private Context mContext;
    /**
     * Stays null with the two-argument constructor; selection taps then do nothing because every
     * send below is null-checked.
     */
    private MessageListener mMessageListener;

    public DialogAdapter(Context context, List<?> items) {
        mItems = items;
        mContext = context;
    }

    public DialogAdapter(Context context, List<?> items, MessageListener messageListener) {
        mItems = items;
        mContext = context;
        mMessageListener = messageListener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public DialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_dialog, parent, false);
        DialogAdapter.ViewHolder viewHolder = new DialogAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DialogAdapter.ViewHolder viewHolder, int position) {
        // The branches below are ordered checks on the element's concrete class; a type matched by
        // none of them gets no new title text.
        Object currentModel = mItems.get(position);
        if (currentModel instanceof PhoneNumber) {
            viewHolder.titleTxt.setText(((PhoneNumber) currentModel).getName());
        } else if (currentModel instanceof EmailAddress) {
            viewHolder.titleTxt.setText(((EmailAddress) currentModel).getName());
        } else if (currentModel instanceof City) {
            viewHolder.titleTxt.setText(((City) currentModel).getName());
        } else if (currentModel instanceof Building) {
            viewHolder.titleTxt.setText(((Building) currentModel).getName());
        } else if (currentModel instanceof PropertyStatus) {
            viewHolder.titleTxt.setText(((PropertyStatus) currentModel).getName());
        } else if (currentModel instanceof MaintenanceSubType) {
            viewHolder.titleTxt.setText(((MaintenanceSubType) currentModel).getName());
        } else if (currentModel instanceof Long) {

            // Long elements carry no label of their own, so the unit comes from the list: mItems
            // must then be an ItemList or the cast throws ClassCastException, and item types other
            // than TYPE_PRICE and TYPE_AREA set no text.
            switch (((ItemList)mItems).getItemType()) {
                case TYPE_PRICE:

                    // Zero stands for no upper limit and shows the lbl_any string; any other value
                    // is shown as an upper bound, e.g. 500000 becomes "< 500000 " followed by the
                    // aed string.
                    if ((Long) currentModel != 0) {
                        viewHolder.titleTxt.setText("< " + currentModel + " " + mContext.getString(R.string.aed));
                    } else {
                        viewHolder.titleTxt.setText(mContext.getString(R.string.lbl_any));
                    }

                    break;
                case TYPE_AREA:
                    // Same rule as the price case with the sqft string as the unit, e.g. 1200
                    // becomes "< 1200 " plus that string.
                    if ((Long) currentModel != 0) {
                        viewHolder.titleTxt.setText("< " + currentModel + " " + mContext.getString(R.string.sqft));
                    } else {
                        viewHolder.titleTxt.setText(mContext.getString(R.string.lbl_any));
                    }

                    break;
            }



        }
        // A new listener is set on every bind, replacing the one left by the row's previous item,
        // and it captures this position's element.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel instanceof PhoneNumber) {
                    String url = "tel:" + ((PhoneNumber) currentModel).getNumber();
                    // ACTION_CALL dials at once instead of only opening the dialer, and Android
                    // allows it only when the app holds the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    mContext.startActivity(intent);
                } else if (currentModel instanceof EmailAddress) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this

                    // EXTRA_EMAIL takes an array of recipients, here the single address of the
                    // tapped item.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{((EmailAddress) currentModel).getEmail()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Inquiry From Example Realty App");
                    intent.putExtra(Intent.EXTRA_TEXT, "TO: Example Realty");

                    try {
                        // Wrapping the intent in a chooser lets the user pick the mail app; if no
                        // activity can handle it, startActivity throws ActivityNotFoundException
                        // and the warning toast is shown instead.
                        mContext.startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toasty.warning(mContext, mContext.getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                    }

                } else if (currentModel instanceof City) {
                    if (mMessageListener != null) {
                        // The selected model itself is passed on, so the listener tells the types
                        // apart with its own checks.
                        mMessageListener.sendMessage(MessageListener.FunctionType.SELECT_ITEM, currentModel);
                    }
                } else if (currentModel instanceof Building) {
                    if (mMessageListener != null) {
                        mMessageListener.sendMessage(MessageListener.FunctionType.SELECT_ITEM, currentModel);
                    }
                } else if (currentModel instanceof PropertyStatus) {
                    if (mMessageListener != null) {
                        mMessageListener.sendMessage(MessageListener.FunctionType.SELECT_ITEM, currentModel);
                    }
                } else if (currentModel instanceof MaintenanceSubType) {
                    if (mMessageListener != null) {
                        mMessageListener.sendMessage(MessageListener.FunctionType.SELECT_ITEM, currentModel);
                    }
                } else if (currentModel instanceof Long) {
                    if (mMessageListener != null) {
                        // Zero, the "any" entry, is sent as null so the receiver can tell no limit
                        // from a chosen value.
                        mMessageListener.sendMessage(MessageListener.FunctionType.SELECT_ITEM, (Long) currentModel != 0 ? currentModel : null);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list itself, not a copy, so changes to it show only after the caller
        // notifies the adapter.
        return mItems.size();
    }

    /**
     * Caches the row's views once per inflated row so binding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView titleTxt;
        public View rootView;

        public ViewHolder(View itemView) {
            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            super(itemView);

            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);

            // The click target is the view with id root in item_dialog, not the inflated view
            // passed to the holder.
            rootView = itemView.findViewById(R.id.root);
        }
    }


}
