/*
 * Fetches the properties of one tenant, whose id arrives as the "tenant_id" extra, and lists them
 * in a RecyclerView once the server responds.
 */
package com.telrifen.realestate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrifen.realestate.adapters.PropertiesAdapter;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.models.Property;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.List;

public class PropertyActivity extends TelriFenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);

        ANRequest.GetRequestBuilder request = AndroidNetworking.get("https://api.example:9000/tenant_property/{id}");
        // If the extra is missing, the id defaults to 0 and the request is sent with "0" as the
        // path parameter.
        request.addPathParameter("id", String.valueOf(getIntent().getLongExtra("tenant_id", 0)));
        // Authorizes with the signed-in user's stored credentials, not the tenant's.
        request.addHeaders("Authorization", Util.getAuthorizationToken(getEmail(), getPassword()));
        request.build()
                .getAsObjectList(Property.class, new ParsedRequestListener<List<Property>>() {
                    @Override
                    public void onResponse(List<Property> properties) {

                        // The list's layout manager and adapter are set up only on success. On
                        // error, the list stays empty and an error message is shown instead.
                        RecyclerView rvProperties = (RecyclerView) findViewById(R.id.rvProperties);
                        rvProperties.setLayoutManager(new LinearLayoutManager(PropertyActivity.this));
                        rvProperties.setAdapter(new PropertiesAdapter(PropertyActivity.this, properties));
                    }

                    @Override
                    public void onError(ANError anError) {
                        Agala.log(anError.getErrorBody());
                        Util.showError(PropertyActivity.this);
                    }
                });
    }

    public void onBackBtn(View v) {
        finish();
    }
}
