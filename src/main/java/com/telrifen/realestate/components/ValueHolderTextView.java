/*
 * A text view that also carries one object next to its shown text, so a caller can read back the
 * value behind a label; the object is kept as given and is not displayed.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ValueHolderTextView extends TextView {

    private Object valueObject;

    public ValueHolderTextView(Context context) {
        super(context);
    }

    public ValueHolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getValueObject() {
        return valueObject;
    }

    public void setValueObject(Object valueObject) {
        this.valueObject = valueObject;
    }
}
