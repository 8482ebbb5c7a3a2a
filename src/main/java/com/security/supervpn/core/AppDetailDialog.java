package com.security.supervpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationObject;

/**
 * Shows an added app's icon and label, with a button that opens the app.
 */
public class AppDetailDialog extends DialogFragment {
    private static final String ARG_PACKAGE_NAME = "package_name";
    private static final String ARG_LABEL = "label";

    public static AppDetailDialog newInstance(ApplicationObject app) {
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, app.getPackageName());
        args.putString(ARG_LABEL, app.getLabel());
        AppDetailDialog dialog = new AppDetailDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_detail, container, false);
        final String packageName = getArguments().getString(ARG_PACKAGE_NAME);
        final PackageManager packageManager = getContext().getPackageManager();
        try {
            ((ImageView) view.findViewById(R.id.app_detail_icon)).setImageDrawable(packageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            AppTracker.error(this, e);
        }
        ((TextView) view.findViewById(R.id.app_detail_name)).setText(getArguments().getString(ARG_LABEL));
        view.findViewById(R.id.app_detail_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = packageManager.getLaunchIntentForPackage(packageName);
                if (launch == null) {
                    Toast.makeText(getContext(), R.string.app_detail_cannot_open, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(launch);
                }
                dismiss();
            }
        });
        return view;
    }
}
