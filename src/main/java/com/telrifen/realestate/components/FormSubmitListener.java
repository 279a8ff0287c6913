/*
 * Callback for a form's accepted submit, keyed by item id.
 */
package com.telrifen.realestate.components;

import android.util.SparseArray;

public interface FormSubmitListener {
    void formSubmitted(SparseArray<String> formData);
}
