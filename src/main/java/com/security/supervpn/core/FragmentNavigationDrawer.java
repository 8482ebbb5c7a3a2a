/*
 * Content of the main screen's drawer. onCreateView inflates the view and wires the Free VIP
 * entry. The host must then call setUp with its DrawerLayout and toolbar, because closeDrawer uses
 * the layout stored there. updateUserView reads the VIP flag at the moment of the call, so the
 * label follows a change in user state only when it is called again.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.payment.InviteFriendActivity;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * The main screen's drawer: whether the user is VIP, and the 'Free VIP' entry that opens the invite
 * screen.
 */
public class FragmentNavigationDrawer extends Fragment {
    private DrawerLayout drawerLayout;
    private View containerView;
    private TextView userStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        userStatus = (TextView) view.findViewById(R.id.drawer_user_status);
        view.findViewById(R.id.drawer_free_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged and the drawer closed before the invite screen starts, so
                // the drawer is shut when the user comes back.
                AppTracker.trackerButton(getActivity(), "DrawerFreeVip");
                closeDrawer();
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
            }
        });
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        containerView = getActivity().findViewById(fragmentId);
        // The toggle ties the toolbar's navigation icon to the drawer and animates it as the
        // drawer slides.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sets the icon to match whether the drawer is open right now.
        toggle.syncState();
    }

    public void closeDrawer() {
        // START is the leading edge, which is the left side in a left-to-right layout.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void updateUserView() {
        boolean vip = VPNApplication.getInstance().getUserManager().isVip();
        // Needs the view from onCreateView, so it must not run before that.
        userStatus.setText(vip ? R.string.vip_user : R.string.drawer_free_user);
    }
}
