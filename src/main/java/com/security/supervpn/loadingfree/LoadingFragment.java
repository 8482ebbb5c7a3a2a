/*
 * Inflates layout_loading as the whole view of the fragment; it takes no arguments and keeps no
 * state.
 */
package com.security.supervpn.loadingfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.security.supervpn.R;

/**
 * The splash's loading screen: a progress spinner.
 */
public class LoadingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_loading, container, false);
    }
}
