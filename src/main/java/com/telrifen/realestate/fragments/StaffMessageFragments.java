/*
 * Shows the staff messages for the signed-in user in a list that is fetched again each time the
 * fragment resumes, and keeps the reading position across stops. onCreateView only inflates the
 * layout and finds the RecyclerView. onResume sends an authorized request whose path carries the
 * activity's user id, and its callback installs a new layout manager and adapter. onStop records
 * the first fully visible row so the next response can scroll back to it. The host activity must
 * be a TelriFenActivity, because onResume casts it to read the credentials and the id.
 */
package com.telrifen.realestate.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrifen.realestate.R;
import com.telrifen.realestate.adapters.StaffMessageAdapter;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.models.StaffMessage;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.List;

public class StaffMessageFragments extends Fragment {

    public static StaffMessageFragments newInstance() {
        return new StaffMessageFragments();
    }

    private RecyclerView rvMessages;
    /**
     * Row index saved in onStop and applied after the next response; it starts at 0, so the first
     * load opens at the top.
     */
    private int lastFirstVisiblePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        rvMessages = (RecyclerView) v.findViewById(R.id.rvList);
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The layout manager exists only after a response has arrived, so a stop before that finds
        // it null and keeps the position saved earlier.
        if (rvMessages.getLayoutManager() != null) {
            lastFirstVisiblePosition = ((LinearLayoutManager) rvMessages.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The {id} placeholder is filled in by addPathParameter with the activity's id as a
        // decimal string, so an id of 42 ends the path in /42.
        AndroidNetworking.get("https://api.example:9000/get_all_staff_messages/{id}")
                .addHeaders("Authorization", Util.getAuthorizationToken(((TelriFenActivity) getActivity()).getEmail(), ((TelriFenActivity) getActivity()).getPassword()))
                .addPathParameter("id", String.valueOf(((TelriFenActivity) getActivity()).getId()))
                .build()
                .getAsObjectList(StaffMessage.class, new ParsedRequestListener<List<StaffMessage>>() {
                    @Override
                    public void onResponse(List<StaffMessage> messages) {
                        // An answer that comes after the fragment has left its activity has no screen to show on.
                        if (getActivity() == null) return;
                        StaffMessageAdapter adapter = new StaffMessageAdapter(getActivity(), messages);
                        // Each response replaces the layout manager and adapter, which drops the
                        // live scroll offset; the saved position is applied again right after.
                        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvMessages.setAdapter(adapter);
                        // A saved 3 brings row 3 into view at the next layout pass of the new
                        // adapter.
                        rvMessages.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Same detach check as onResponse, because showError needs a live
                        // activity.
                        if (getActivity() == null) return;

                        Util.showError(getActivity());

                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
