/*
 * ArrayAdapter for the location picker. getView reuses convertView when one is given and fills the
 * flag and name from the LocationDetail at that position.
 */
package com.security.supervpn.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.util.ResourceUtil;

import java.util.ArrayList;

/**
 * The location picker's rows: each location's flag and name.
 */
public class ListServerAdapter extends ArrayAdapter<LocationObject.LocationDetail> {

    public ListServerAdapter(Context context, ArrayList<LocationObject.LocationDetail> locations) {
        super(context, R.layout.item_server, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing the recycled row avoids inflating a new view for each row that scrolls in.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_server, parent, false);
        // The flag is looked up from the country's short code and the row text is its long name.
        LocationObject.LocationDetail location = getItem(position);
        ((ImageView) view.findViewById(R.id.item_server_flag)).setImageResource(ResourceUtil.getFlagFromCountryShort(getContext(), location.getCountryShort()));
        ((TextView) view.findViewById(R.id.item_server_name)).setText(location.getCountryLong());
        return view;
    }
}
