/*
 * Shows the signed-in user's appointment requests in a list and reloads them from the server each
 * time the screen resumes. The hosting activity must be a TelriFenActivity. Its role picks between
 * the endpoint for all requests (admin or staff) and the endpoint for this user's own requests,
 * and its email, password and id go into the request. The JSON array answer is parsed into models
 * and bound to a fresh adapter. The list then scrolls back to the row saved when the screen last
 * stopped.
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
import com.telrifen.realestate.adapters.AppointmentRequestAdapter;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.models.AppointmentRequest;
import com.telrifen.realestate.utils.JSONParser;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.List;

import org.json.JSONArray;

public class AppointmentRequestFragments extends Fragment {

    /**
     * Set in onCreateView. Its layout manager stays null until the first successful load, and
     * onStop relies on that.
     */
    private RecyclerView rvAppointment;
    /**
     * The first fully visible row, saved in onStop and restored after the next load. It starts at
     * 0, so the first load shows the top of the list.
     */
    private int lastFirstVisiblePosition;

    public static AppointmentRequestFragments newInstance() {
        AppointmentRequestFragments fragment = new AppointmentRequestFragments();
        return fragment;
    }

    public AppointmentRequestFragments() {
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
        rvAppointment = (RecyclerView) v.findViewById(R.id.rvList);
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Before the first answer arrives no layout manager is set, so nothing is saved and the
        // old value stays. The cast holds because onResponse only installs a LinearLayoutManager.
        if(rvAppointment.getLayoutManager() != null) {
            lastFirstVisiblePosition = ((LinearLayoutManager) rvAppointment.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String requestSuffix;
        // A role equal to either constant, ignoring letter case, gets the all-requests endpoint;
        // any other role gets only this user's requests.
        if(((TelriFenActivity) getActivity()).getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_ADMIN)
                || ((TelriFenActivity) getActivity()).getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_STAFF)) {
            requestSuffix = "get_all_appointment_requests/{id}";
        } else {
            requestSuffix = "get_appointment_requests/{id}";
        }
        // addPathParameter fills {id} in the path with the activity's id as text. Util builds the
        // Authorization header from the activity's email and password.
        AndroidNetworking.get("https://api.example:9000/" + requestSuffix)
                .addHeaders("Authorization", Util.getAuthorizationToken(((TelriFenActivity) getActivity())
                        .getEmail(), ((TelriFenActivity) getActivity()).getPassword()))
                .addPathParameter("id", String.valueOf(((TelriFenActivity) getActivity()).getId()))
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An answer that comes after the fragment has left its activity has no screen to show on.
                        if (getActivity() == null) return;
                        List<AppointmentRequest> appointmentRequestList = JSONParser.parseAppointmentRequestList(response);
                        // A null from the parser is treated as a failure and shows the generic
                        // error. An empty list still builds an empty adapter.
                        if(appointmentRequestList == null) {
                            Util.showError(getActivity());
                        } else {
                            AppointmentRequestAdapter adapter = new AppointmentRequestAdapter(getActivity(), appointmentRequestList);
                            // Each load installs a new manager, which starts at the top. The saved
                            // position must therefore be applied after it is set, or the scroll
                            // would be lost.
                            rvAppointment.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rvAppointment.setAdapter(adapter);
                            rvAppointment.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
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
