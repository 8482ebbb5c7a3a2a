package com.security.supervpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picker of an installed app that has a launcher entry. The picked app is saved and its row id
 * returned as the "id" extra. Back returns RESULT_CANCELED and saves nothing.
 */
public class SettingsAllowedApps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        setTitle(R.string.pick_app_title);
        final PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolved = new ArrayList<>(packageManager.queryIntentActivities(launcher, 0));
        Collections.sort(resolved, new ResolveInfo.DisplayNameComparator(packageManager));
        // One entry per app, even when it has several launcher activities.
        final List<ResolveInfo> apps = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        packages.add(getPackageName());
        for (ResolveInfo info : resolved) {
            if (packages.add(info.activityInfo.packageName)) {
                apps.add(info);
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<ResolveInfo>(this, android.R.layout.activity_list_item, android.R.id.text1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ResolveInfo info = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(info.loadLabel(packageManager));
                ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = apps.get(position);
                long rowId = ApplicationHelper.addApp(SettingsAllowedApps.this, info.activityInfo.packageName,
                        info.loadLabel(packageManager).toString());
                setResult(RESULT_OK, new Intent().putExtra("id", rowId));
                finish();
            }
        });
        setContentView(listView);
    }
}
