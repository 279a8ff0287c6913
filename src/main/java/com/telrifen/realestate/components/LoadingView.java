/*
 * Overlays a full-size loading panel, inflated from a layout, on the given container, and later
 * removes it from that container by its id. Show and close are used as a pair on the same
 * container.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telrifen.realestate.R;

public class LoadingView {

    public static void showLoadingView(Context context, ViewGroup layout) {
        LinearLayout loadingView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_screen, null, false);
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(loadingView);
    }

    public static void closeLoadingView(ViewGroup layout) {
        // If show ran twice, two panels exist, and one close removes only the first panel the
        // search finds.
        if(layout.findViewById(R.id.loadingScreen) != null) {
            layout.removeView(layout.findViewById(R.id.loadingScreen));
        }
    }

}
