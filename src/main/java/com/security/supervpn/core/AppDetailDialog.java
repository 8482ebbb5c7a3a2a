/*
 * A DialogFragment that takes the package name and label through its arguments bundle, so
 * newInstance is the way to create it and the values survive fragment recreation. onCreateView
 * loads the icon from PackageManager and sets the label. It also wires the open button, which
 * launches the package if it has a launcher entry and then dismisses.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationObject;

/**
 * Shows an added app's icon and label, with a button that opens the app.
 */
public class AppDetailDialog extends DialogFragment {

    public static AppDetailDialog newInstance(ApplicationObject app) {
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putString("package_name", app.getPackageName());
        args.putString("label", app.getLabel());
        AppDetailDialog dialog = new AppDetailDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_detail, container, false);
        final String packageName = getArguments().getString("package_name");
        final PackageManager packageManager = getContext().getPackageManager();
        // The lookup throws when the package is not installed. The error is then logged and the
        // layout's default image stays.
        try {
            ((ImageView) view.findViewById(R.id.app_detail_icon)).setImageDrawable(packageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            AppTracker.error(this, e);
        }
        ((TextView) view.findViewById(R.id.app_detail_name)).setText(getArguments().getString("label"));
        view.findViewById(R.id.app_detail_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved at click time, so an app removed since the dialog opened gives null and
                // nothing is launched.
                Intent launch = packageManager.getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    startActivity(launch);
                }
                // Dismisses whether or not a launch happened.
                dismiss();
            }
        });
        return view;
    }
}
