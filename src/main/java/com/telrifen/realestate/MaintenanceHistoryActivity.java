/*
 * Lists the maintenance requests for one property, whose name and id arrive as the intent extras
 * "name" and "property_id". onCreate shows the name and finds the list view. onResume then
 * requests the history for that property and the signed-in user each time the screen returns to
 * the foreground. On success it fills the list through MaintenanceRequestAdapter, and on failure
 * it shows a generic error.
 */
package com.telrifen.realestate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrifen.realestate.adapters.MaintenanceRequestAdapter;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.models.MaintenanceRequest;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.List;

public class MaintenanceHistoryActivity extends TelriFenActivity {

    private RecyclerView rvHistory;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_history);

        rvHistory = (RecyclerView) findViewById(R.id.rvHistory);
        ((TextView) findViewById(R.id.propertyTxt)).setText(getIntent().getStringExtra("name"));
    }

    public void onResume() {
        super.onResume();

        String auth_token = Util.getAuthorizationToken(getEmail(), getPassword());
        // A missing property_id extra is sent as 0; the user's credentials go in the Authorization
        // header.
        AndroidNetworking.get("https://backend.example:9000/get_maintenance_history/{id}/{userid}")
                         .addHeaders("Authorization", auth_token)
                         .addPathParameter("id", String.valueOf(getIntent().getLongExtra("property_id", 0)))
                         .addPathParameter("userid", String.valueOf(getId()))
                         .build()
                         .getAsObjectList(MaintenanceRequest.class, new ParsedRequestListener<List<MaintenanceRequest>>() {
                             @Override
                             public void onResponse(List<MaintenanceRequest> response) {
                                 // A new adapter and layout manager are set on every response,
                                 // replacing whatever an earlier resume displayed.
                                 MaintenanceRequestAdapter adapter = new MaintenanceRequestAdapter(MaintenanceHistoryActivity.this, response);
                                 rvHistory.setLayoutManager(new LinearLayoutManager(MaintenanceHistoryActivity.this));
                                 rvHistory.setAdapter(adapter);
                             }
                             @Override
                             public void onError(ANError anError) {
                                 Util.showError(MaintenanceHistoryActivity.this);
                             }
                         });
    }

    /**
     * Closes the screen and returns to the previous one.
     */
    public void onBackBtn(View backBtn) {
        finish();
    }
}
