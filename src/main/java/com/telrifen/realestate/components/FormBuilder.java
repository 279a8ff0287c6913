/*
 * Builds a scrolling, vertical form at run time: chained add* calls inflate one row each into an
 * inner LinearLayout, and each editable field is tagged with an integer item id and kept in
 * formFields. build appends a submit button. Its click reads those fields in order, turns list
 * selections into their model ids and text into strings, stores them in formData keyed by item id,
 * and passes that map to a FormSubmitListener. As a MessageListener, the form also takes updates
 * from outside, such as pictures, dates or text, and routes each one to the row with the matching
 * id. Rows appear in call order, so build belongs after the last add* call.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrifen.realestate.R;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.Country;
import com.telrifen.realestate.models.MaintenanceSubType;
import com.telrifen.realestate.models.MaintenanceType;
import com.telrifen.realestate.models.Religion;
import com.telrifen.realestate.models.Role;
import com.telrifen.realestate.utils.PairValue;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FormBuilder extends ScrollView implements MessageListener {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds only editable fields and list selections; disabled rows are never validated, never
     * submitted and can't be reached by id.
     */
    private List<ValueHolderEditText> formFields = new ArrayList<ValueHolderEditText>();
    /**
     * Filled on each submit and kept between clicks, so the listener gets the same instance every
     * time, with entries overwritten by id; clearData empties it.
     */
    private SparseArray<String> formData = new SparseArray<String>();

    /**
     * Upload-picture views, matched by their stored item id when an UPDATE_IMAGE message arrives.
     */
    private List<ValueHolderImageView> imageViews = new ArrayList<ValueHolderImageView>();

    private LinearLayout rootLayout;

    /**
     * Only the latest profile-picture row is held; UPDATE_PROFILE_PICTURE needs addProfilePic to
     * have run first.
     */
    private ImageView profilePic;

    public FormBuilder(Context context) {
        super(context);
        // A ScrollView takes one direct child, so every row goes into this vertical layout rather
        // than into the form itself.
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(10, 10, 10, 10);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(rootLayout);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Used when the form is declared in a layout; it sets rootLayout and mInflater as the
     * one-argument constructor does, for every add* method and build dereference them.
     */
    public FormBuilder(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(10, 10, 10, 10);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(rootLayout);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public static FormBuilder newForm(Context context) {
        return new FormBuilder(context);
    }

    public FormBuilder addTitleItem(String titleName) {
        View newItem = mInflater.inflate(R.layout.form_item_title, rootLayout, false);
        TextView textView = newItem.findViewById(R.id.textView);
        textView.setText(titleName);

        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addProfilePic(@Nullable String imageURL, OnClickListener onClickListener) {
        View newItem = mInflater.inflate(R.layout.form_item_profile_pic, rootLayout, false);

        profilePic = newItem.findViewById(R.id.profilePic);
        // A given URL loads asynchronously; without one, the layout's own image stays.
        if (imageURL != null) {
            ImageLoader.getInstance().displayImage(imageURL, profilePic);
        }
        newItem.findViewById(R.id.profilePic).setOnClickListener(onClickListener);

        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addImageUploadItem(int itemID, String itemName, @Nullable String imageURL, OnClickListener onClickListener) {
        View newItem = mInflater.inflate(R.layout.form_item_upload_pic, rootLayout, false);

        ((TextView) newItem.findViewById(R.id.titleTxt)).setText(itemName);
        ((ValueHolderImageView) newItem.findViewById(R.id.imageView)).setValue(itemID);

        // The item id stored on the view lets UPDATE_IMAGE find it later; every row sharing that
        // id is updated together.
        imageViews.add(((ValueHolderImageView) newItem.findViewById(R.id.imageView)));

        if (imageURL != null) {
            ImageLoader.getInstance().displayImage(imageURL, ((ValueHolderImageView) newItem.findViewById(R.id.imageView)));
        }
        newItem.findViewById(R.id.imageView).setOnClickListener(onClickListener);

        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addTextItem(int itemID, String itemName, @Nullable String itemValue, @Nullable OnClickListener onClickListener, boolean editable) {
        View newItem = mInflater.inflate(R.layout.form_item_text, rootLayout, false);
        TextInputLayout textInputLayout = newItem.findViewById(R.id.textInputLayout);
        textInputLayout.setHint(itemName);

        ValueHolderEditText editText = newItem.findViewById(R.id.editText);

        // With a click listener the field can't take focus, so a tap runs the listener instead of
        // opening the keyboard, and any long-click listener is removed.
        if (onClickListener != null) {
            editText.setFocusable(false);
            editText.setOnLongClickListener(null);
            editText.setOnClickListener(onClickListener);
        }

        if (itemValue != null) {
            editText.setText(itemValue);
        }

        // The item id is also the key for formData, getText, getObject, setComponentVisible and
        // message routing.
        editText.setValue(itemID);

        // A disabled field is shown but kept out of formFields, so its value is never submitted.
        if (!editable) {
            editText.setEnabled(false);
        } else {
            formFields.add(editText);
        }

        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addDateItem(int itemID, String itemName, @Nullable String itemValue, @Nullable OnClickListener onClickListener, boolean editable) {
        View newItem = mInflater.inflate(R.layout.form_item_text, rootLayout, false);
        TextInputLayout textInputLayout = newItem.findViewById(R.id.textInputLayout);
        textInputLayout.setHint(itemName);

        ValueHolderEditText editText = newItem.findViewById(R.id.editText);

        if (itemValue != null) {
            editText.setText(itemValue);
        }
        editText.setValue(itemID);

        // With no input type and no key listener, typing can't change the field; its text comes
        // only from itemValue or from UPDATE_CALENDER messages.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setKeyListener(null);

        // Unlike in addTextItem, the click listener is attached only when the field is editable; a
        // disabled date field ignores it.
        if (editable) {
            if (onClickListener != null) {
                editText.setFocusable(false);
                editText.setOnLongClickListener(null);

                editText.setOnClickListener(onClickListener);
            }
            formFields.add(editText);
        } else {
            editText.setEnabled(false);
        }
        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addTextAreaItem(int itemID, String itemName, @Nullable String itemValue, @Nullable OnClickListener onClickListener, boolean editable) {
        View newItem = mInflater.inflate(R.layout.form_item_text_area, rootLayout, false);

        TextInputLayout textInputLayout = newItem.findViewById(R.id.textInputLayout);
        textInputLayout.setHint(itemName);

        ValueHolderEditText editText = newItem.findViewById(R.id.editText);

        if (onClickListener != null) {
            editText.setFocusable(false);
            editText.setOnLongClickListener(null);
            editText.setOnClickListener(onClickListener);
        }

        if (itemValue != null) {
            editText.setText(itemValue);
        }

        editText.setValue(itemID);

        if (!editable) {
            editText.setEnabled(false);
        } else {
            formFields.add(editText);
        }

        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addPasswordItem(int itemID, String itemName, @Nullable String itemValue, @Nullable OnClickListener onClickListener, boolean editable) {
        View newItem = mInflater.inflate(R.layout.form_item_password, rootLayout, false);

        TextInputLayout textInputLayout = newItem.findViewById(R.id.textInputLayout);
        textInputLayout.setHint(itemName);
        // Adds the toggle that switches the masked text to plain text and back.
        textInputLayout.setPasswordVisibilityToggleEnabled(true);

        ValueHolderEditText editText = newItem.findViewById(R.id.editText);

        if (onClickListener != null) {
            editText.setFocusable(false);
            editText.setOnLongClickListener(null);
            editText.setOnClickListener(onClickListener);
        }

        if (itemValue != null) {
            editText.setText(itemValue);
        }

        editText.setValue(itemID);

        if (!editable) {
            editText.setEnabled(false);
        } else {
            formFields.add(editText);
        }

        rootLayout.addView(newItem);

        return this;
    }

    /**
     * itemValue is cast to List, so it must be a List of the objects to offer; its first element
     * is stored as the starting selection.
     */
    public FormBuilder addListItem(int itemID, String itemName, @Nullable final Object itemValue) {
        View newItem = mInflater.inflate(R.layout.form_item_list, rootLayout, false);

        final LabelledSpinner spinner = newItem.findViewById(R.id.spinner);
        spinner.setLabelText(itemName);

        // This edit text is never added to the layout; it only carries the chosen object and the
        // item id, so build can read the selection like any other field.
        final ValueHolderEditText editText = new ValueHolderEditText(mContext);
        if (itemValue != null) {
            editText.setValueObject(((List<?>) itemValue).get(0));
        }
        spinner.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                // Each choice replaces the stored object with the element at the spinner position.
                editText.setValueObject(((List<?>) itemValue).get(position));
                if (((List<?>) itemValue).get(position) instanceof Role) {
                    // Choosing a Role whose id differs from the tenant role id hides the field
                    // with item id 9, and choosing the tenant role shows it again; a hidden field
                    // skips the blank check.
                    if (((Role) ((List<?>) itemValue).get(position)).getRoleID() != Integer.parseInt(Constants.USER_ROLE_TENANT)) {
                        setComponentVisible(9, View.GONE);
                    } else {
                        setComponentVisible(9, View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

            }
        });
        spinner.setItemsArray(((List<?>) itemValue));

        editText.setValue(itemID);
        formFields.add(editText);

        rootLayout.addView(newItem);

        return this;
    }

    public FormBuilder addListItem(int itemID, String itemName, @Nullable final Object itemValue, final MessageListener messageListener) {
        View newItem = mInflater.inflate(R.layout.form_item_list, rootLayout, false);

        final LabelledSpinner spinner = newItem.findViewById(R.id.spinner);
        spinner.setLabelText(itemName);

        final ValueHolderEditText editText = new ValueHolderEditText(mContext);
        if (itemValue != null) {
            editText.setValueObject(((List<?>) itemValue).get(0));
        }
        spinner.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                editText.setValueObject(((List<?>) itemValue).get(position));
                // Fires with null arguments on every choice, so the receiver gets no detail and
                // has to read the form itself, for example through getObject.
                messageListener.sendMessage(null, null);
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

            }
        });
        spinner.setItemsArray(((List<?>) itemValue));

        editText.setValue(itemID);
        formFields.add(editText);

        rootLayout.addView(newItem);

        return this;
    }


    /**
     * Changes only the edit field, not its inflated row with the hint, and acts on every tracked
     * field sharing the id; an untracked id changes nothing.
     */
    public void setComponentVisible(int id, int visibilty) {
        for (ValueHolderEditText formField : formFields) {
            if (formField.getValue() == id) {
                formField.setVisibility(visibilty);
            }
        }
    }

    public FormBuilder build(String submitBtnTitle, final FormSubmitListener formSubmitListener) {
        // View.inflate with a root attaches the button row to rootLayout and returns rootLayout,
        // so submitBtn is the whole form and the lookup below finds the first buttonTitle in it.
        View submitBtn = inflate(mContext, R.layout.form_item_button, rootLayout);
        ((TextView) submitBtn.findViewById(R.id.buttonTitle)).setText(submitBtnTitle);

        submitBtn.findViewById(R.id.buttonTitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked before deciding, so all blank fields get their error at
                // once instead of stopping at the first.
                boolean error = false;
                for (ValueHolderEditText formField : formFields) {
                    // A non-null value object marks a list field; its submitted value is the
                    // model's id or country code, chosen by type, and an object of any other type
                    // puts nothing for that id.
                    if (formField.getValueObject() != null) {
                        if (formField.getValueObject() instanceof Role) {
                            formData.put(formField.getValue(), String.valueOf(((Role) formField.getValueObject()).getRoleID()));
                        } else if (formField.getValueObject() instanceof Country) {
                            formData.put(formField.getValue(), String.valueOf(((Country) formField.getValueObject()).getCountryCode()));
                        } else if (formField.getValueObject() instanceof MaintenanceType) {
                            formData.put(formField.getValue(), String.valueOf(((MaintenanceType) formField.getValueObject()).getId()));
                        } else if (formField.getValueObject() instanceof Religion) {
                            formData.put(formField.getValue(), String.valueOf(((Religion) formField.getValueObject()).getReligionID()));
                        } else if (formField.getValueObject() instanceof MaintenanceSubType) {
                            formData.put(formField.getValue(), String.valueOf(((MaintenanceSubType) formField.getValueObject()).getId()));
                        }
                    } else {
                        // Blank means empty after trimming, but stored text keeps its spaces. A
                        // hidden blank field passes. A list field built with null itemValue has
                        // neither object nor text, so it always fails here. Example: with field 1
                        // = "  " and field 2 = "abc", field 1 gets the error, formData holds {2:
                        // "abc"} and the listener is not called.
                        if (formField.getText().toString().trim().isEmpty() && formField.getVisibility() == View.VISIBLE) {
                            formField.setError(mContext.getString(R.string.empty_field));
                            error = true;
                        } else {
                            formData.put(formField.getValue(), formField.getText().toString());
                        }
                    }
                }

                if (!error) {
                    // Reached only when no visible tracked field was blank.
                    formSubmitListener.formSubmitted(formData);
                }
            }
        });

        return this;
    }

    /**
     * Same as the two-argument build, except that validate set to false skips the blank check and
     * submits each tracked field's text, even when it is empty or hidden.
     */
    public FormBuilder build(String submitBtnTitle, final FormSubmitListener formSubmitListener, final boolean validate) {
        View submitBtn = inflate(mContext, R.layout.form_item_button, rootLayout);
        ((TextView) submitBtn.findViewById(R.id.buttonTitle)).setText(submitBtnTitle);

        submitBtn.findViewById(R.id.buttonTitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate) {
                    boolean error = false;
                    for (ValueHolderEditText formField : formFields) {
                        if (formField.getValueObject() != null) {
                            if (formField.getValueObject() instanceof Role) {
                                formData.put(formField.getValue(), String.valueOf(((Role) formField.getValueObject()).getRoleID()));
                            } else if (formField.getValueObject() instanceof Country) {
                                formData.put(formField.getValue(), String.valueOf(((Country) formField.getValueObject()).getCountryCode()));
                            } else if (formField.getValueObject() instanceof MaintenanceType) {
                                formData.put(formField.getValue(), String.valueOf(((MaintenanceType) formField.getValueObject()).getId()));
                            } else if (formField.getValueObject() instanceof Religion) {
                                formData.put(formField.getValue(), String.valueOf(((Religion) formField.getValueObject()).getReligionID()));
                            } else if (formField.getValueObject() instanceof MaintenanceSubType) {
                                formData.put(formField.getValue(), String.valueOf(((MaintenanceSubType) formField.getValueObject()).getId()));
                            }
                        } else {
                            if (formField.getText().toString().trim().isEmpty() && formField.getVisibility() == View.VISIBLE) {
                                formField.setError(mContext.getString(R.string.empty_field));
                                error = true;
                            } else {
                                formData.put(formField.getValue(), formField.getText().toString());
                            }
                        }
                    }

                    // Any blank visible field ends the click here, so the listener is not called.
                    if (error) {
                        return;
                    }
                } else {
                    for (ValueHolderEditText formField : formFields) {
                        if (formField.getValueObject() != null) {
                            if (formField.getValueObject() instanceof Role) {
                                formData.put(formField.getValue(), String.valueOf(((Role) formField.getValueObject()).getRoleID()));
                            } else if (formField.getValueObject() instanceof Country) {
                                formData.put(formField.getValue(), String.valueOf(((Country) formField.getValueObject()).getCountryCode()));
                            } else if (formField.getValueObject() instanceof MaintenanceType) {
                                formData.put(formField.getValue(), String.valueOf(((MaintenanceType) formField.getValueObject()).getId()));
                            } else if (formField.getValueObject() instanceof Religion) {
                                formData.put(formField.getValue(), String.valueOf(((Religion) formField.getValueObject()).getReligionID()));
                            } else if (formField.getValueObject() instanceof MaintenanceSubType) {
                                formData.put(formField.getValue(), String.valueOf(((MaintenanceSubType) formField.getValueObject()).getId()));
                            }
                        } else {
                            // No blank check on this path: an empty field is stored as an empty
                            // string.
                            formData.put(formField.getValue(), formField.getText().toString());
                        }
                    }
                }

                formSubmitListener.formSubmitted(formData);
            }
        });

        return this;
    }

    /**
     * Blanks every tracked field and empties formData, but list fields keep their chosen object,
     * so the next submit still sends that selection.
     */
    public void clearData() {
        for (ValueHolderEditText text : formFields)
            text.setText("");

        formData.clear();
    }

    /**
     * Returns the text of the first tracked field with the id; a disabled or unknown id gives the
     * same empty string as a blank field.
     */
    public String getText(int id) {
        for (ValueHolderEditText formField : formFields) {
            if (formField.getValue() == id) {
                return formField.getText().toString();
            }
        }

        return "";
    }

    /**
     * Non-null only for list fields; text fields and unknown ids both give null.
     */
    public Object getObject(int id) {
        for (ValueHolderEditText formField : formFields) {
            if (formField.getValue() == id) {
                return formField.getValueObject();
            }
        }

        return null;
    }


    @Override
    public void sendMessage(FunctionType functionType, Object object) {
        // The PairValue cases expect the item id as an Integer first value and update every
        // tracked field or image with that id; function types without a case are ignored.
        switch (functionType) {
            case UPDATE_PROFILE_PICTURE:
                // Needs an earlier addProfilePic call and a Bitmap as the object.
                profilePic.setImageBitmap((Bitmap) object);
                break;
            case UPDATE_IMAGE:
                for (ValueHolderImageView imageView : imageViews) {
                    // The Integer is unboxed for the int comparison, so the first value must not
                    // be null.
                    if (imageView.getValue() == (Integer) ((PairValue) object).getFirstValue())
                        imageView.setImageBitmap((Bitmap) ((PairValue) object).getSecondValue());
                }
                break;

            case UPDATE_CALENDER:
                for (ValueHolderEditText formField : formFields) {
                    if (formField.getValue() == (Integer) ((PairValue) object).getFirstValue()) {
                        // The second value may be any object; its toString, such as a formatted
                        // date, becomes the field text.
                        formField.setText(((PairValue) object).getSecondValue().toString());
                    }
                }
                break;
            case UPDATE_TEXT:
                for (ValueHolderEditText formField : formFields) {
                    if (formField.getValue() == (Integer) ((PairValue) object).getFirstValue()) {
                        // Here the second value must be a String or null, unlike the date case.
                        formField.setText((String) ((PairValue) object).getSecondValue());
                    }
                }
                break;
        }
    }
}
