/*
 * Queries the launcher activities, sorts them by display name, drops this app's own entry, and
 * shows the labels in a ListView built in code. packages and labels are filled together, so index
 * i in one matches index i in the other, and the clicked row's position picks both. The pick is
 * inserted through ApplicationHelper before the screen finishes.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps; the picked one is saved and its row id returned as the "id" extra.
 */
public class SettingsAllowedApps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        setTitle(R.string.pick_app_title);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // Sorted before the lists are built, so the rows appear in display-name order.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        final List<String> packages = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        for (ResolveInfo info : apps) {
            // This app's own launcher entry is left out, so it cannot be added to its own grid.
            if (!info.activityInfo.packageName.equals(getPackageName())) {
                packages.add(info.activityInfo.packageName);
                labels.add(info.loadLabel(packageManager).toString());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extra holds the row id that addApp returns, which is -1 if the insert
                // failed. Leaving with back gives RESULT_CANCELED and no extra.
                setResult(RESULT_OK, new Intent().putExtra("id",
                        ApplicationHelper.addApp(SettingsAllowedApps.this, packages.get(position), labels.get(position))));
                finish();
            }
        });
        setContentView(listView);
    }
}
