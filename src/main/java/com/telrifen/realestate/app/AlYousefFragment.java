package com.telrifen.realestate.app;

import android.app.Fragment;

public class AlYousefFragment extends Fragment {

    public AlYousefFragment() {
        // Required empty public constructor
    }
}
