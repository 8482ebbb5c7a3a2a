/*
 * Shows an onboarding pager of eight slides with a circle indicator and returns control to
 * LoadingFreeActivity when a button is tapped. onCreateView inflates the layout, wires the
 * free-user button, hides the login button and attaches the slide adapter. A click calls the
 * host's showLoading, which swaps in the loading fragment and starts the billing and ad wait.
 */
package com.security.supervpn.loadingfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;

import me.relex.circleindicator.CircleIndicator;

public class TutorialFragment extends Fragment implements View.OnClickListener {
    LoadingFreeActivity activity;

    ViewPager viewPager;

    CircleIndicator indicator;

    View loginButton;

    View freeuser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast needs the host to be a LoadingFreeActivity; any other host throws
        // ClassCastException here.
        activity = (LoadingFreeActivity) getActivity();
        View view = inflater.inflate(R.layout.layout_turotial, container, false);

        freeuser = view.findViewById(R.id.tutorial_button_freeuser);
        loginButton = view.findViewById(R.id.tutorial_button_login);
        freeuser.setOnClickListener(this);
        loginButton.setVisibility(View.GONE);

        viewPager = view.findViewById(R.id.tutorial_viewpager);
        // The child fragment manager is used because the slide fragments sit inside this fragment.
        viewPager.setAdapter(new SlideFragmentAdapter(getChildFragmentManager()));
        indicator = view.findViewById(R.id.tutorial_pager_indicator);
        indicator.setViewPager(viewPager);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tutorial_button_freeuser:
                // Replaces this fragment with the loading screen; further taps cause no second ad
                // request because of the guard in showLoading.
                activity.showLoading();
                break;
            case R.id.tutorial_button_login:
                AppTracker.trackerButton(activity, "LoginTutorial");
                // Showing the loading screen before sign-in makes the showLoading call in
                // googleSignInCompleted do nothing.
                activity.showLoading();
                activity.signInGoogle();
                break;
        }
    }

    public class SlideFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the length of the three arrays below, because getItem indexes them by the
         * position the pager passes, from 0 to TOTAL_PAGE minus 1.
         */
        private static final int TOTAL_PAGE = 8;

        /**
         * Parallel arrays: index i gives slide i its icon, title and description, and slides 0 and
         * 3 share an icon.
         */
        private final int[] ICON = new int[]{
                R.drawable.tutorial_icon_privacy,
                R.drawable.tutorial_icon_free,
                R.drawable.tutorial_icon_entertainment,
                R.drawable.tutorial_icon_privacy,
                R.drawable.tutorial_icon_restricted_site,
                R.drawable.tutorial_icon_incornitor,
                R.drawable.tutorial_icon_retricted_site_work,
                R.drawable.tutorial_icon_multi_device,
        };

        private final int[] TITLE = new int[]{
                R.string.tutorial_0_title_free,
                R.string.tutorial_1_title_free,
                R.string.tutorial_2_title_entertainment,
                R.string.tutorial_3_title_anonymity,
                R.string.tutorial_4_title_restricted,
                R.string.tutorial_5_title_incornitor,
                R.string.tutorial_6_title_restricted,
                R.string.tutorial_7_title_multi_device,
        };

        private final int[] DESCRIPTION = new int[]{
                R.string.tutorial_0_description_free,
                R.string.tutorial_1_description_free,
                R.string.tutorial_2_description_entertainment,
                R.string.tutorial_3_description_anonymity,
                R.string.tutorial_4_description_restricted,
                R.string.tutorial_5_description_incornitor,
                R.string.tutorial_6_description_restricted,
                R.string.tutorial_7_description_multi_device,
        };

        public SlideFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh page from the three arrays at the same index; for example,
            // position 2 gets the entertainment icon, title and description.
            return TutorialPageFragment.newInstance(ICON[position], TITLE[position], DESCRIPTION[position]);
        }

        @Override
        public int getCount() {
            return TOTAL_PAGE;
        }
    }
}
