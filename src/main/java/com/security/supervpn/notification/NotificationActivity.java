/*
 * Fills a two-line ListView from the database's notifications and shows notification_empty when
 * there are none. Only after the adapter holds the list does it mark every notification read in
 * the database.
 */
package com.security.supervpn.notification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.notification.NotificationDetail;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * Lists the stored notifications, newest first, and marks them all read once opened.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        setContentView(R.layout.activity_notification);
        setTitle(R.string.notification_title);
        ListView listView = findViewById(R.id.notification_list);
        listView.setEmptyView(findViewById(R.id.notification_empty));
        // simple_list_item_2 has text1 and text2; passing text1 as the field lets ArrayAdapter
        // inflate the row, and getView then sets both lines itself.
        listView.setAdapter(new ArrayAdapter<NotificationDetail>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
                VPNApplication.getInstance().getDatabase().getNotifications()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 with the item's toString; that is overwritten at once with the
                // title, and text2 gets the message.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getMessage());
                return view;
            }
        });
        // Comes after the list was read, so the rows shown are loaded before their read state
        // changes.
        VPNApplication.getInstance().getDatabase().markNotificationsRead();
    }
}
