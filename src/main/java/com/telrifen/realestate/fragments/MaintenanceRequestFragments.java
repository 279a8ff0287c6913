/*
 * Lists maintenance requests for the signed-in user's id and reloads them from the server on every
 * resume. The hosting activity must be a TelriFenActivity, which supplies the id for the path and
 * the email and password for the Authorization header. The networking library parses the answer
 * into MaintenanceRequest objects. These are shown through a new adapter, and the list scrolls to
 * the row saved when the screen last stopped.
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
import com.telrifen.realestate.adapters.MaintenanceRequestAdapter;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.models.MaintenanceRequest;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.List;

public class MaintenanceRequestFragments extends Fragment {

    private RecyclerView rvRequests;
    /**
     * Saved in onStop from the first fully visible row. It stays 0 until the screen has stopped
     * once after a successful load.
     */
    private int lastFirstVisiblePosition;

    public static MaintenanceRequestFragments newInstance() {
        MaintenanceRequestFragments fragment = new MaintenanceRequestFragments();
        return fragment;
    }

    public MaintenanceRequestFragments() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        rvRequests = (RecyclerView) v.findViewById(R.id.rvList);
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until the first load succeeds, so a stop before then keeps the previously saved
        // position.
        if(rvRequests.getLayoutManager() != null) {
            lastFirstVisiblePosition = ((LinearLayoutManager) rvRequests.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One endpoint serves every role; {id} is replaced by the activity's id as text.
        AndroidNetworking.get("https://api.example:9000/get_all_maintenance_requests/{id}")
                .addHeaders("Authorization", Util.getAuthorizationToken(((TelriFenActivity) getActivity())
                                .getEmail(), ((TelriFenActivity) getActivity()).getPassword()))
                .addPathParameter("id", String.valueOf(((TelriFenActivity) getActivity()).getId()))
                .build()
                .getAsObjectList(MaintenanceRequest.class, new ParsedRequestListener<List<MaintenanceRequest>>() {
                    @Override
                    public void onResponse(List<MaintenanceRequest> requests) {
                        // An answer that comes after the fragment has left its activity has no screen to show on.
                        if (getActivity() == null) return;
                        MaintenanceRequestAdapter adapter = new MaintenanceRequestAdapter(getActivity(), requests);
                        // Each load installs a new manager, which starts at the top. The saved
                        // position must therefore be applied after it is set.
                        rvRequests.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvRequests.setAdapter(adapter);
                        rvRequests.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() == null) return;
                        // On failure the list keeps whatever adapter an earlier load gave it, and
                        // the generic error is shown.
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
