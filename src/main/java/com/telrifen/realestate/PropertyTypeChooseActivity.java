/*
 * Fetches the property types from the server and shows each as a button in a vertical list. A tap
 * opens PropertyListActivity with the tapped type id and the city id this screen was launched
 * with. A loading overlay covers the content from the request until either its success or its
 * error callback runs.
 */
package com.telrifen.realestate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telrifen.realestate.adapters.ButtonListAdapter;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.models.ButtonListItem;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.List;

public class PropertyTypeChooseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_type_choose);

        RecyclerView rvList = (RecyclerView)findViewById(R.id.rvList);

        loadTypes(rvList);
    }

    private void loadTypes(final RecyclerView rvList) {
        // The overlay is attached to the content view, and both callbacks below close it; a new
        // path that skips closing it would leave it covering the screen.
        LoadingView.showLoadingView(this, (ViewGroup) findViewById(android.R.id.content));
        AndroidNetworking.get("https://homes-api.example:9000//get_all_property_types")
                .build()
                .getAsObjectList(ButtonListItem.class, new ParsedRequestListener<List<ButtonListItem>>() {
                    @Override
                    public void onResponse(List<ButtonListItem> response) {
                        // The parsed response list is handed straight to the adapter, which builds
                        // one button for each entry.
                        ButtonListAdapter adapter = new ButtonListAdapter(PropertyTypeChooseActivity.this, response, new ButtonListAdapter.Listener() {
                            @Override
                            public void onClick(long id) {
                                Intent intent = new Intent(PropertyTypeChooseActivity.this, PropertyListActivity.class);
                                // The city id is read from this activity's own intent at click
                                // time and forwarded; if it was never supplied, the list screen
                                // receives -1.
                                intent.putExtra("cityID", getIntent().getLongExtra("cityID", -1));
                                intent.putExtra("typeID", id);
                                startActivity(intent);
                            }
                        });

                        // The layout manager and adapter are set only once the response arrives,
                        // so the list stays empty while loading and after an error.
                        rvList.setLayoutManager(new LinearLayoutManager(PropertyTypeChooseActivity.this));
                        rvList.setAdapter(adapter);

                        LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                    }

                    @Override
                    public void onError(ANError anError) {
                        LoadingView.closeLoadingView((ViewGroup) findViewById(android.R.id.content));
                        // On failure the list stays empty and only an error message is shown; no
                        // retry is made here.
                        Util.showError(PropertyTypeChooseActivity.this);
                    }
                });
    }

    public void onBackBtn(View v) {
        finish();
    }
}
