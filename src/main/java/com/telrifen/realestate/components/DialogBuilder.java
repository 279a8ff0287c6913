/*
 * Shows a dialog by inflating one shared layout, setting its title, sliding its panel in and
 * adding it to a ViewGroup the caller supplies; the dialog exists only as a child of that group.
 * Two variants fill a RecyclerView from any list, and one of them also hands a MessageListener to
 * the adapter. A third variant puts a FormBuilder in the content area instead. Tapping the close
 * area, or calling removeDialog, takes the view out of the group again.
 */
package com.telrifen.realestate.components;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrifen.realestate.R;
import com.telrifen.realestate.adapters.DialogAdapter;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.utils.Util;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.List;

public class DialogBuilder {
    public static void showDialog(final Context context, final ViewGroup root, String title, List<?> dialogData) {
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // applied; the view joins root only in the last step.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null, false);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(title);

        // Slides the panel from 1000 px below its resting place up to 0 over 250 ms; the animation
        // starts before the view is attached.
        ViewAnimator.animate(dialogView.findViewById(R.id.dialogViewLayout))
                .translationY(1000, 0).duration(250).start();

        // Closing only detaches the view from root; the keyboard is hidden only when the context
        // is an Activity, because the helper takes one.
        dialogView.findViewById(R.id.closeArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(dialogView);
                if (context instanceof Activity) {
                    Util.hideKeyboard((Activity) context);
                }
            }
        });

        // With null data the list gets no adapter or layout manager, so the dialog shows only its
        // title.
        if (dialogData != null) {
            final RecyclerView rvDialog = (RecyclerView) dialogView.findViewById(R.id.rvDialog);
            DialogAdapter dialogAdapter = new DialogAdapter(context, dialogData);
            rvDialog.setLayoutManager(new LinearLayoutManager(context));
            rvDialog.setAdapter(dialogAdapter);
        }

        root.addView(dialogView);
    }


    public static void showDialog(final Context context, final ViewGroup root, String title, List<?> dialogData, final MessageListener messageListener) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null, false);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(title);

        ViewAnimator.animate(dialogView.findViewById(R.id.dialogViewLayout))
                .translationY(1000, 0).duration(250).start();

        dialogView.findViewById(R.id.closeArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(dialogView);
                if (context instanceof Activity) {
                    Util.hideKeyboard((Activity) context);
                }
            }
        });

        if (dialogData != null) {
            final RecyclerView rvDialog = (RecyclerView) dialogView.findViewById(R.id.rvDialog);
            // The only difference from the plain list dialog is that the adapter also receives the
            // listener.
            DialogAdapter dialogAdapter = new DialogAdapter(context, dialogData, messageListener);
            rvDialog.setLayoutManager(new LinearLayoutManager(context));
            rvDialog.setAdapter(dialogAdapter);
        }

        root.addView(dialogView);
    }

    public static void showFormDialog(final Context context, final ViewGroup root, String title, FormBuilder form) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null, false);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(title);

        FrameLayout contentView = (FrameLayout) dialogView.findViewById(R.id.contentView);
        // Clears whatever the layout placed in the content area so the form is its only child; the
        // form must not already have a parent, or addView throws.
        contentView.removeAllViews();
        contentView.addView(form);

        ViewAnimator.animate(dialogView.findViewById(R.id.dialogViewLayout))
                .translationY(1000, 0).duration(250).start();

        dialogView.findViewById(R.id.closeArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(dialogView);
                if (context instanceof Activity) {
                    Util.hideKeyboard((Activity) context);
                }
            }
        });

        root.addView(dialogView);
    }

    public static void removeDialog(ViewGroup root) {
        // findViewById searches children in order, depth first, and returns the first match, so
        // with several dialogs stacked each call removes the earliest added one.
        if (root.findViewById(R.id.dialogViewRoot) != null) {
            root.removeView(root.findViewById(R.id.dialogViewRoot));
        }
    }
}
