/*
 * Shows the property list filtered by the city and type ids from the launching intent, by placing
 * a filtered PropertiesFragment in the page container through the platform fragment manager.
 */
package com.telrifen.realestate;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.fragments.PropertiesFragment;

public class PropertyListActivity extends TelriFenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_list);

        // A missing extra falls back to -1, and that value is passed to the fragment unchanged.
        long cityID = getIntent().getLongExtra("cityID", -1);
        long typeID = getIntent().getLongExtra("typeID", -1);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replace rather than add, so the container holds only this one list fragment.
        transaction.replace(R.id.pageContentView, PropertiesFragment.newFilteredInstance(cityID, typeID));
        transaction.commit();
    }

    public void onBackBtn(View v) {
        finish();
    }
}
