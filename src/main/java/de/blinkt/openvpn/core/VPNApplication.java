/*
 * Application subclass that, at process start, stores itself for getInstance, creates the
 * database, calls PRNGFixes.apply, initialises ads and the log cache, and reads the default remote
 * config XML. Other code reaches shared services through getInstance: a Volley request queue and
 * image loader, default shared preferences, a UserManager and Firebase Analytics, each created on
 * first request. Static helpers report version, package and device details and map country codes
 * to fixed VirtualLocation entries. getInstance returns null until onCreate has run, so the static
 * helpers that use it depend on that order.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.ApplicationDatabase;
import com.security.supervpn.database.VirtualLocation;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.FacebookUtil;
import com.security.supervpn.util.Utils;
import com.vpnfree.eaglevpn.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VPNApplication extends MultiDexApplication {

    private static final String TAG = "VPNApplication";
    /**
     * Assigned in onCreate and read through getInstance.
     */
    private static VPNApplication mInstance;
    /**
     * Filled once by the static block below and only read afterwards, by getLocation.
     */
    private static final HashMap<String, VirtualLocation> mLocationMap;

    static {
        mLocationMap = new HashMap<>();
        // Keys are matched exactly, so a lookup of "us" misses and falls back to the US entry.
        mLocationMap.put("US", new VirtualLocation(250, 200, 1));
        mLocationMap.put("UK", new VirtualLocation(313, 127, 2));
        mLocationMap.put("DE", new VirtualLocation(351, 133, 2));
        mLocationMap.put("SG", new VirtualLocation(513, 140, 4));
        mLocationMap.put("VN", new VirtualLocation(442, 267, 3));
        mLocationMap.put("CA", new VirtualLocation(266, 100, 1));
        mLocationMap.put("IN", new VirtualLocation(333, 260, 3));
    }

    /**
     * The request queue, image loader, preferences, user manager and analytics fields start null
     * and are created by their getters on first use.
     */
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private SharedPreferences preferences;
    private ApplicationDatabase database;
    private UserManager userManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below so that anything they trigger can already reach the instance
        // through getInstance.
        mInstance = this;
        database = new ApplicationDatabase(this);
        PRNGFixes.apply();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        FacebookUtil.getHashKey(this);
        VpnStatus.initLogCache(getApplicationContext().getCacheDir());
        getMapConfigs();
    }

    /**
     * Walks the remote_config_defaults XML resource, remembering the last text seen; closing a key
     * tag stores it as the key, closing a value tag stores it as the value, and closing an entry
     * tag puts the current pair in the map. For example,
     * <entry><key>a</key><value>1</value></entry> yields a mapped to 1. The key and value
     * variables carry over between entries, so an entry missing one reuses the previous one. On
     * parse or IO errors the stack trace is printed and the entries read so far are returned, and
     * the parser is closed in every case.
     */
    private HashMap<String, String> getMapConfigs() {
        HashMap<String, String> mapFromAssetsXML = new HashMap<>();
        XmlResourceParser assetsParser = getResources().getXml(R.xml.remote_config_defaults);
        try {
            int eventCode = assetsParser.getEventType();
            String name;
            String tmpKey = "";
            String tmpValue = "";
            String tmpText = "";
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but it is only dereferenced on END_TAG, where
                // it is set.
                name = assetsParser.getName();
                switch (eventCode) {
                    case XmlPullParser.TEXT:
                        tmpText = assetsParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("entry")) {
                            mapFromAssetsXML.put(tmpKey, tmpValue);
                            break;
                        }
                        if (name.equalsIgnoreCase("key")) {
                            tmpKey = tmpText;
                            break;
                        }
                        if (name.equalsIgnoreCase("value")) {
                            tmpValue = tmpText;
                            break;
                        }
                        break;
                }
                eventCode = assetsParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            assetsParser.close();
        }
        return mapFromAssetsXML;
    }

    /**
     * A null or unknown code returns the US entry instead of null.
     */
    public static VirtualLocation getLocation(String locationCode) {
        VirtualLocation location = mLocationMap.get(locationCode);
        return location != null ? location : mLocationMap.get("US");
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Calls getRequestQueue first so that the mRequestQueue field read below is never null. The
     * LruCache holds 20 bitmaps by entry count, evicting the least recently used.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap>
                        cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return this.mImageLoader;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return preferences;
    }

    public ApplicationDatabase getDatabase() {
        return database;
    }

    public void setDatabase(ApplicationDatabase database) {
        this.database = database;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Returns the app version name; any exception is logged and replaced by "unknown_svpn".
     */
    public static String getUUID() {
        String uuid;
        try {
            uuid = Utils.getAppVersionName(getInstance());
        } catch (Exception ex) {
            AppTracker.error(TAG, ex);
            uuid = "unknown_svpn";
        }
        return uuid;
    }

    /**
     * Joins four build fields with "|", giving for example "28|dev|model|prod".
     */
    public static String getDeviceDetail() {
        int sdkInt = Build.VERSION.SDK_INT;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        return sdkInt + "|" + device + "|" + model + "|" + product;

    }

    public static String getAppPackageName() {
        return VPNApplication.getInstance().getPackageName();
    }

    /**
     * Stays -1 if the package manager cannot find this package.
     */
    public static int getAppVersionCode() {
        int versionCode = -1;
        try {
            Context context = VPNApplication.getInstance().getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            AppTracker.error(TAG, ex);
        }
        return versionCode;
    }

    /**
     * Synchronized, so concurrent first calls create only one FirebaseAnalytics reference.
     */
    public synchronized FirebaseAnalytics getDefaultTracker() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Returns null if called before onCreate.
     */
    public static synchronized VPNApplication getInstance() {
        return mInstance;
    }
}
