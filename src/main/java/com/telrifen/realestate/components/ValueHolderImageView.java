/*
 * An ImageView carrying one int value, 0 until set, that does not affect drawing.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only the AttributeSet constructor exists, so it is created by inflation.
 */
public class ValueHolderImageView extends ImageView {

    private int value;

    public ValueHolderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
