/*
 * An EditText that can carry an int and an arbitrary object beside its text; the int starts at 0
 * and the object at null, and neither changes what is shown.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ValueHolderEditText extends EditText {

    private int value;
    private Object valueObject;

    /**
     * Two constructors allow creation both in code and from XML.
     */
    public ValueHolderEditText(Context context) {
        super(context);
    }

    public ValueHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Object getValueObject() {
        return valueObject;
    }

    public void setValueObject(Object valueObject) {
        this.valueObject = valueObject;
    }
}
