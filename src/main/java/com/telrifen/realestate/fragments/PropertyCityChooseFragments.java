/*
 * Lists cities fetched from the server as buttons and opens PropertyTypeChooseActivity for the
 * city that is tapped. onCreateView inflates the layout and starts loadCities at once, so the
 * request goes out once per view creation and not on each resume. loadCities puts a loading
 * overlay over the activity's content before the request and removes it in both the success and
 * the error callback. The chosen city's id travels to the next screen as the long extra "cityID".
 */
package com.telrifen.realestate.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrifen.realestate.PropertyTypeChooseActivity;
import com.telrifen.realestate.R;
import com.telrifen.realestate.adapters.ButtonListAdapter;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.models.ButtonListItem;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.List;

public class PropertyCityChooseFragments extends Fragment {


    public static PropertyCityChooseFragments newInstance() {
        return new PropertyCityChooseFragments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_property_city_choose, container, false);

        RecyclerView rvList = (RecyclerView) v.findViewById(R.id.rvList);
        // The list fills in asynchronously; the RecyclerView is handed to loadCities because the
        // fragment keeps no field for it.
        loadCities(rvList);
        return v;
    }

    private void loadCities(final RecyclerView rvList) {

        // The overlay goes on android.R.id.content, the activity's root content frame, so it
        // covers the whole screen and not just this fragment; every way the request can end has to
        // close it.
        LoadingView.showLoadingView(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content));

        AndroidNetworking.get("https://api.example:9000//get_all_cities")
                .build()
                .getAsObjectList(ButtonListItem.class, new ParsedRequestListener<List<ButtonListItem>>() {
                    @Override
                    public void onResponse(List<ButtonListItem> list) {
                        // An answer that comes after the fragment has left its activity has no screen to show on.
                        if (getActivity() == null) return;

                        // The click listener calls getActivity() when the tap happens, not when
                        // the adapter is built.
                        ButtonListAdapter adapter = new ButtonListAdapter(getActivity(), list, new ButtonListAdapter.Listener() {
                            @Override
                            public void onClick(long id) {

                                Intent intent = new Intent(getActivity(), PropertyTypeChooseActivity.class);
                                // The id is stored as a long, so the receiving activity must read
                                // "cityID" as a long extra.
                                intent.putExtra("cityID", id);
                                getActivity().startActivity(intent);
                            }
                        });

                        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvList.setAdapter(adapter);

                        // The overlay is closed only after the adapter is set, so it stays up
                        // until the list can be drawn.
                        LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                    }

                    @Override
                    public void onError(ANError anError) {
                        // In both callbacks the detach check returns before the overlay is closed;
                        // that overlay sits in the view tree of the activity that has gone.
                        if (getActivity() == null) return;
                        LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                        Util.showError(getActivity());
                    }
                });
    }

}
