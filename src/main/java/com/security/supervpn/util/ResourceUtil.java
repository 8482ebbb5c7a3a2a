package com.security.supervpn.util;

import android.content.Context;

import com.security.supervpn.R;

import java.util.Locale;

/**
 * Drawables named by data: a country's flag ("flag_" and the code) and a location's map ("map_"
 * and the index).
 */
public class ResourceUtil {

    public static int getFlagFromCountryShort(Context context, String countryShort) {
        int id = countryShort == null ? 0 : getDrawable(context, "flag_" + countryShort.toLowerCase(Locale.US));
        return id != 0 ? id : R.drawable.flag_unknown;
    }

    public static int getMapFromLocationIndex(Context context, int index) {
        return getDrawable(context, "map_" + index);
    }

    private static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
