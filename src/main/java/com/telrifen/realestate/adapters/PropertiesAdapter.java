/*
 * Lists properties as cards with a building thumbnail, a title made of building name, block and
 * apartment number, and the building address. Tapping the image opens the property detail screen.
 * When the adapter is built with showOptions, each card also offers role-dependent actions: a
 * maintenance history action on every card, a link to the tenant's profile for staff, and for
 * tenants a maintenance request and a message to the property's staff member. The message is
 * posted as JSON with an authorization header built from the logged-in user's email and password,
 * while a loading view covers the screen. Role, user id and credentials come from casting the
 * context to TelriFenActivity, so the options need that kind of context.
 */
package com.telrifen.realestate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrifen.realestate.MaintenanceFormActivity;
import com.telrifen.realestate.MaintenanceHistoryActivity;
import com.telrifen.realestate.ProfileActivity;
import com.telrifen.realestate.PropertyDetailActivity;
import com.telrifen.realestate.R;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.models.Property;
import com.telrifen.realestate.models.StaffMessage;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.URLConstructor;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PropertiesAdapter extends RecyclerView.Adapter<PropertiesAdapter.ViewHolder> {
    private List<Property> mItems;
    private Context mContext;
    /**
     * False with the two-argument constructor; it is set only in the constructor, so all rows of
     * one adapter share the same option layout visibility.
     */
    private boolean mShowOptions = false;

    public PropertiesAdapter(Context context, List<Property> items) {
        mItems = items;
        mContext = context;
    }

    public PropertiesAdapter(Context context, List<Property> items, boolean showOptions) {
        mItems = items;
        mContext = context;
        mShowOptions = showOptions;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public PropertiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_property, parent, false);
        // Visibility of the whole option block is decided once per inflated row, since
        // mShowOptions cannot change after construction.
        if (mShowOptions) {
            view.findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        }

        PropertiesAdapter.ViewHolder viewHolder = new PropertiesAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PropertiesAdapter.ViewHolder viewHolder, int position) {

        final Property property = mItems.get(position);

        // The thumbnail URL depends only on the building id, so units in the same building show
        // the same image.
        ImageLoader.getInstance().displayImage(URLConstructor.getBuildingThumbnailURL(property.getBuildingID()), viewHolder.imageView);

        // Plain concatenation with spaces, e.g. building "Palm", block "B" and apartment "12" give
        // "Palm B 12"; a null block or number is printed as null, and getBuildingModel must not
        // return null.
        viewHolder.titleTxt.setText(property.getBuildingModel().getName() + " " + property.getBlock() + " " + property.getApartmentNo());
        viewHolder.addressTxt.setText(property.getBuildingModel().getAddress());

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent detailIntent = new Intent(mContext, PropertyDetailActivity.class);
                // The property goes as an extra under the key property, so it must be Parcelable
                // or Serializable.
                detailIntent.putExtra("property", property);
                mContext.startActivity(detailIntent);

            }
        });

        // Without options the buttons stay hidden from onCreateViewHolder, so no listeners are
        // installed for them.
        if (mShowOptions) {

            viewHolder.maintenanceHistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MaintenanceHistoryActivity.class);
                    // Both the property id and the same display title built for the card are
                    // handed to the history screen.
                    intent.putExtra("property_id", property.getId());
                    intent.putExtra("name", property.getBuildingModel().getName() + " " + property.getBlock() + " " + property.getApartmentNo());
                    mContext.startActivity(intent);
                }
            });

            // The tenant button needs both the staff role, compared ignoring case, and a tenant
            // user id on the property.
            if (((TelriFenActivity) mContext).getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_STAFF)
                    && property.getTenantUserID() != null) {
                viewHolder.divider1.setVisibility(View.VISIBLE);
                viewHolder.tenantBtn.setVisibility(View.VISIBLE);
                viewHolder.tenantBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button can show when only the tenant id is set; without a loaded
                        // tenant model the tap does nothing.
                        if (property.getTenantModel() != null) {
                            Intent i = new Intent(mContext, ProfileActivity.class);
                            i.putExtra("account", property.getTenantModel());
                            mContext.startActivity(i);
                        }
                    }
                });
            } else {
                // A row recycled from a property with a tenant does not keep its tenant button.
                viewHolder.divider1.setVisibility(View.GONE);
                viewHolder.tenantBtn.setVisibility(View.GONE);
            }

            // This check runs after the staff check and may make divider1 visible again after the
            // else branch above hid it, so for tenants the divider shows even without a tenant
            // button.
            if (((TelriFenActivity) mContext).getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_TENANT)) {

                viewHolder.divider1.setVisibility(View.VISIBLE);
                viewHolder.sendMaintenanceRequestBtn.setVisibility(View.VISIBLE);
                viewHolder.sendMaintenanceRequestBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The maintenance form gets the same property_id and name extras as the
                        // history screen.
                        Intent intent = new Intent(mContext, MaintenanceFormActivity.class);
                        intent.putExtra("property_id", property.getId());
                        intent.putExtra("name", property.getBuildingModel().getName() + " " + property.getBlock() + " " + property.getApartmentNo());
                        mContext.startActivity(intent);

                    }
                });

                viewHolder.sendStaffMessageLayout.setVisibility(View.VISIBLE);

                viewHolder.sendStaffMessageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A single text area with an empty starting value; build attaches the
                        // submit label and the listener, whose formData.get(0) reads the typed
                        // message.
                        FormBuilder messageForm = FormBuilder.newForm(mContext)
                                .addTextAreaItem(0, mContext.getString(R.string.message)
                                        , null, null, true)
                                .build(mContext.getString(R.string.submit), new FormSubmitListener() {
                                    @Override
                                    public void formSubmitted(SparseArray<String> formData) {

                                        // The loading view is shown before the request and is
                                        // closed first in both the response and the error
                                        // callback.
                                        LoadingView.showLoadingView(mContext, ((TelriFenActivity) mContext).findViewById(android.R.id.content));

                                        // The sender is the logged-in user taken from the activity
                                        // and the recipient is the staff user assigned to the
                                        // property.
                                        StaffMessage staffMessage = new StaffMessage();
                                        staffMessage.setFromID(((TelriFenActivity) mContext).getId());
                                        staffMessage.setStaffID(property.getStaffUserID());
                                        staffMessage.setMessage(formData.get(0));

                                        // The body is the StaffMessage serialized by Gson, sent
                                        // with an Authorization header that Util derives from the
                                        // stored email and password.
                                        AndroidNetworking.post("https://realty-api.example:9000/send_staff_message")
                                                .addHeaders("Authorization", Util.getAuthorizationToken(((TelriFenActivity) mContext).getEmail()
                                                        , ((TelriFenActivity) mContext).getPassword()))
                                                .addStringBody(new Gson().toJson(staffMessage))
                                                .setContentType("application/json; charset=utf-8")
                                                .build()
                                                .getAsString(new StringRequestListener() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        LoadingView.closeLoadingView(((TelriFenActivity) mContext).findViewById(android.R.id.content));

                                                        // Only a body equal to success, ignoring case,
                                                        // counts as sent and removes the message dialog; any
                                                        // other text shows an error and leaves the dialog
                                                        // open.
                                                        if (response.equalsIgnoreCase("success")) {
                                                            Util.showSuccess(mContext);
                                                            DialogBuilder.removeDialog(((TelriFenActivity) mContext).findViewById(android.R.id.content));
                                                        } else {
                                                            Util.showError(mContext);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {

                                                        // The server's error body is logged before the user
                                                        // sees a generic error; the dialog stays open with
                                                        // the typed message.
                                                        Agala.log(anError.getErrorBody());

                                                        LoadingView.closeLoadingView(((TelriFenActivity) mContext).findViewById(android.R.id.content));
                                                        Util.showError(mContext);
                                                    }
                                                });
                                    }
                                });

                        // The form dialog is shown on the activity's content view; the network
                        // call starts only when the form is submitted.
                        DialogBuilder.showFormDialog(mContext, ((TelriFenActivity) mContext).findViewById(android.R.id.content)
                                , mContext.getString(R.string.send_message), messageForm);

                    }
                });

            }

        }
    }


    @Override
    public int getItemCount() {
        // Counts the caller's list itself; it is not copied, so the caller must notify the adapter
        // after changing it.
        return mItems.size();
    }

    /**
     * Caches every view that binding touches; the option views are looked up even when the option
     * layout is hidden.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public ImageView imageView;
        public TextView titleTxt;
        public TextView addressTxt;
        public View rootView;

        /**
         * Separator shown with the tenant button for staff and with the maintenance button for
         * tenants.
         */
        public View divider1;

        public View sendMaintenanceRequestBtn;
        public View maintenanceHistoryBtn;
        /**
         * Made visible only for tenants, while the click listener goes on sendStaffMessageBtn.
         */
        public View sendStaffMessageLayout;
        public View sendStaffMessageBtn;
        public View tenantBtn;


        public ViewHolder(View itemView) {
            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            addressTxt = itemView.findViewById(R.id.addressTxt);

            rootView = itemView.findViewById(R.id.rootView);
            divider1 = itemView.findViewById(R.id.divider1);
            sendMaintenanceRequestBtn = itemView.findViewById(R.id.sendMaintenanceRequestBtn);
            maintenanceHistoryBtn = itemView.findViewById(R.id.maintenanceHistoryBtn);
            sendStaffMessageLayout = itemView.findViewById(R.id.sendStaffMessageLayout);
            sendStaffMessageBtn = itemView.findViewById(R.id.sendStaffMessageBtn);
            tenantBtn = itemView.findViewById(R.id.tenantBtn);

        }
    }


}
