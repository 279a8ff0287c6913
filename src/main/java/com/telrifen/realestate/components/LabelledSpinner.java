/*
 * Builds a vertical pair of a label TextView and a Spinner and relays the spinner's selection
 * events to a single OnItemChosenListener. It passes itself as the first argument, so one listener
 * can tell several spinners apart. Items come in as any list and are shown through each element's
 * toString via an ArrayAdapter.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * A label above a Spinner. The children are built in code.
 */
public class LabelledSpinner extends LinearLayout {

    private TextView labelView;
    private Spinner spinner;
    private OnItemChosenListener onItemChosenListener;

    /**
     * Only the XML-inflation constructor exists, so the view must be created from a layout or with
     * an AttributeSet.
     */
    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The label is added first so it sits above the spinner.
        setOrientation(VERTICAL);

        labelView = new TextView(context);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        spinner = new Spinner(context);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Events arriving before a listener is set are dropped by the null checks.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id) {
                if (onItemChosenListener != null) {
                    onItemChosenListener.onItemChosen(LabelledSpinner.this, adapterView, itemView, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (onItemChosenListener != null) {
                    onItemChosenListener.onNothingChosen(LabelledSpinner.this, adapterView);
                }
            }
        });
    }

    public void setLabelText(String labelText) {
        labelView.setText(labelText);
    }

    public void setItemsArray(List<?> items) {
        // The cast only changes the static type; ArrayAdapter reads elements as Objects and labels
        // them with toString.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_spinner_item, (List<Object>) items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Replaces any earlier listener; null stops the relaying.
     */
    public void setOnItemChosenListener(OnItemChosenListener onItemChosenListener) {
        this.onItemChosenListener = onItemChosenListener;
    }

    /**
     * Both callbacks receive the LabelledSpinner, not the inner Spinner, as their first argument.
     */
    public interface OnItemChosenListener {
        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }
}
