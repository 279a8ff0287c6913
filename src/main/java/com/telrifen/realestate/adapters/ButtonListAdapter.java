/*
 * Renders each ButtonListItem as a button labelled with its name and reports that item's id to the
 * Listener on tap. The caller's list is used directly, not copied.
 */
package com.telrifen.realestate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telrifen.realestate.R;
import com.telrifen.realestate.models.ButtonListItem;

import java.util.List;

public class ButtonListAdapter extends RecyclerView.Adapter<ButtonListAdapter.ViewHolder> {
    private List<ButtonListItem> mItems;
    private Listener mListener;

    public ButtonListAdapter(Context context, List<ButtonListItem> items, Listener listener) {
        mItems = items;
        mListener = listener;
    }

    /**
     * Receives only the id of the tapped item, not its position.
     */
    public interface Listener {
        void onClick(long id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ViewHolder(View itemView) {
            super(itemView);

            // Expects a Button with id listBtn in item_button_list.
            button = (Button) itemView.findViewById(R.id.listBtn);
        }
    }

    @Override
    public ButtonListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ButtonListItem item = mItems.get(position);

        viewHolder.button.setText(item.getName());
        // The listener is called without a null check, so a null Listener given to the constructor
        // makes any tap throw.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(item.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
