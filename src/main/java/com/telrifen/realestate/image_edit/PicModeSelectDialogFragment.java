/*
 * Offers a camera-or-gallery choice in an AlertDialog with localized labels and passes the caller
 * a fixed key for the picked row. The listener is called without a null check, so it must be set
 * before a row is tapped.
 */
package com.telrifen.realestate.image_edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telrifen.realestate.R;

public class PicModeSelectDialogFragment extends DialogFragment {
    /**
     * Keys returned to the listener by row index, so their order must follow the items array:
     * camera first, gallery second.
     */
    private static final String[] PIC_MODES = {"Camera", "Gallery"};

    private IPicModeSelectListener iPicModeSelectListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.pic_mode_camera), getString(R.string.pic_mode_gallery)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pic_mode_select)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, 0 or 1.
                        iPicModeSelectListener.onPicModeSelected(PIC_MODES[which]);
                    }
                })
                .create();
    }

    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }

    public interface IPicModeSelectListener {
        void onPicModeSelected(String mode);
    }
}
