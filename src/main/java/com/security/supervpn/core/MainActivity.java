/*
 * Runs the app's main VPN screen: it loads the server location list, shows the chosen location,
 * launches ConnectVPN to connect, and follows the VPN state to swap the connect and disconnect
 * buttons. The list comes from the VpnStatus cache when a connection already exists, otherwise
 * from a network request whose result goes through loadDataSuccess or loadDataFail. Ads, a
 * rewarded-video state machine, PaymentManager purchases and BaseActivity user-data callbacks all
 * end in updateVipUserView or updateTrafficCount. The shared fields are currentLocation and
 * rewardedState. VpnStatus listeners are attached in onResume and detached in onPause, so state
 * and byte updates reach this screen only while it is in the foreground.
 */
package com.security.supervpn.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.security.supervpn.R;
import com.security.supervpn.ads.DisconnectDialog;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.database.ApplicationHelper;
import com.security.supervpn.database.ApplicationObject;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.database.VirtualLocation;
import com.security.supervpn.database.reward.RewardDetail;
import com.security.supervpn.notification.NotificationActivity;
import com.security.supervpn.payment.OnPaymentListener;
import com.security.supervpn.payment.Payment;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.payment.PaymentManager;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.IabBroadcastReceiver;
import com.security.supervpn.util.NetworkUtils;
import com.security.supervpn.util.Purchase;
import com.security.supervpn.util.ResourceUtil;
import com.security.supervpn.util.StringUtils;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsView;
import net.frederico.showtipsview.ShowTipsViewInterface;

/**
 * One object serves as click listener, VpnStatus listener, app-bar offset listener, purchase
 * broadcast listener and payment callback target. Every callback below therefore reads and writes
 * the same fields, such as currentLocation and rewardedState.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStatus.ByteCountListener, VpnStatus.LogListener, VpnStatus.StateListener,
        AppBarLayout.OnOffsetChangedListener, IabBroadcastReceiver.IabBroadcastListener, OnPaymentListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The location that connect uses. It stays null until a list loads or VpnStatus reports a
     * connected location, and the picker, the shortcut method and connected-state updates replace
     * it.
     */
    LocationObject.LocationDetail currentLocation;
    TextView destinationTitle;
    TextView currentVPN, connect, disconnect;
    ImageView currentVPNFlag;
    DisconnectDialog disconnectDialog;
    /**
     * Request codes checked in onActivityResult only after PaymentManager has declined the result.
     * A code that PaymentManager claims never reaches these branches.
     */
    private static final int PICK_APP = 15;
    private static final int CHANGE_LOCAL = 33;
    /**
     * Number of columns in the grid of apps routed through the VPN.
     */
    private static final int APP_COLUMN = 3;

    PaymentManager paymentManager;

    InterstitialAd exitInterstitialAd;
    RewardedVideoAd rewardedVideoAd;

    private ShowTipsView showtips;

    /**
     * The states run INVALID (nothing loaded, or the load failed), then LOADED, then SHOW while
     * the ad is on screen, then ENDED once it is closed. handleRewardedResult then moves to
     * REWARDED, or back to LOADED or INVALID if no reward detail is waiting.
     */
    private static final int REWARDED_VIDEO_STATE_INVALID = -1;
    private static final int REWARDED_VIDEO_STATE_LOADED = 0;
    private static final int REWARDED_VIDEO_STATE_SHOW = 1;
    private static final int REWARDED_VIDEO_STATE_ENDED = 2;
    private static final int REWARDED_VIDEO_STATE_REWARDED = 3;
    /**
     * requestAds loads a new rewarded video only while this is INVALID, so a loaded or showing ad
     * is never reloaded over.
     */
    int rewardedState = REWARDED_VIDEO_STATE_INVALID;

    /**
     * Intent action that makes onCreate open NotificationActivity on top of this screen.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "show_notification";

    @BindView(R.id.main_notification_number)
    TextView numberNewNotifications;

    @BindView(R.id.main_upgrade_vip)
    TextView userVipDetailTextView;

    @BindView(R.id.main_rewarded_video_layout)
    View rewardedVideoButton;

    UserManager userManager;
    AdView adView;
    ViewGroup adsLayout;

    ListAppAdapter listAppAdapter;
    RecyclerView listAppRecyclerView;
    FragmentNavigationDrawer drawer;
    Toolbar toolbar;

    TextView buynowToolbar;
    /**
     * Boolean intent extra that loadDataSuccess reads to connect as soon as the location list is
     * ready.
     */
    public static final String DIRECT_AUTO_CONNECT = "auto_connect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Payment setup starts before the layout exists. Results come back through the
        // OnPaymentListener methods and receivedBroadcast near the end of this class.
        paymentManager = new PaymentManager(this, this, this);
        paymentManager.setupPayment();
        userManager = VPNApplication.getInstance().getUserManager();
        // Analytics
        AppTracker.trackerScreen(this);
        setContentView(R.layout.activity_main);
        // Must follow setContentView: the @BindView fields stay null until ButterKnife resolves
        // them against the inflated layout.
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        // Runs after toolbar is assigned, because setUp receives it to hook the drawer toggle.
        initDrawer();
        currentVPN = findViewById(R.id.main_vpn_server_detail);
        currentVPNFlag = findViewById(R.id.main_vpn_contry_flag);

        connect = findViewById(R.id.main_vpn_connect);

        disconnect = findViewById(R.id.main_vpn_disconnect);
        AppBarLayout appbar = findViewById(R.id.main_appbar);
        appbar.addOnOffsetChangedListener(this);
        buynowToolbar = findViewById(R.id.buy_vip_toolbar);
        // A zero-length fade to INVISIBLE hides the toolbar buy text at once, and fillAfter keeps
        // it hidden. This matches mIsTheTitleVisible starting as false.
        startAlphaAnimation(buynowToolbar, 0, View.INVISIBLE);

        listAppRecyclerView = findViewById(R.id.main_detail_list_apps);
        destinationTitle = findViewById(R.id.main_vpn_connect_destination);
        adsLayout = findViewById(R.id.adsLayout);
        // The banner is built in code and added to adsLayout. adsLayout only becomes visible from
        // onAdLoaded in requestAds.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_main_rectangle_medium));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adsLayout.addView(adView);
        showListAppsByVPN();
        // When VpnStatus already knows the connected location, the cached LocationObject is reused
        // instead of fetching. A non-null currentLocation also makes loadDataSuccess skip its
        // default pick and auto-connect.
        currentLocation = VpnStatus.getCurrentVPNConnected(this);
        if (currentLocation != null) {
            AppTracker.log(this, "data exist");

            loadDataSuccess(VpnStatus.getLocationObject());
        } else {
            AppTracker.log(this, "load data");
            loadLocation();
        }
        findViewById(R.id.main_unlock_app_tut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        exitInterstitialAd = new InterstitialAd(this);
        exitInterstitialAd.setAdUnitId(getString(R.string.admob_connected_interstitial));
        exitInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The close can arrive while the activity is already finishing, and showing a
                // dialog then would target a dying window.
                if (!isFinishing()) {
                    showProgressExitApp();
                }
            }
        });

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdLoaded");
                // Only a loaded ad can make updateRewardedVideoButton show the button.
                rewardedState = REWARDED_VIDEO_STATE_LOADED;
                updateRewardedVideoButton();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                AppTracker.log(MainActivity.this, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdClosed");
                // If the reward detail has not been stored yet, handleRewardedResult finds null
                // and resets the state from the ad's loaded status. The server reply in onRewarded
                // then handles the reward later.
                rewardedState = REWARDED_VIDEO_STATE_ENDED;
                handleRewardedResult();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AppTracker.log(MainActivity.this, "onRewarded");
                NetworkUtils.rewardedVideo(rewardItem, new RequestListener() {
                    @Override
                    public void requestStart(String tag) {

                    }

                    @Override
                    public void requestSuccess(String tag, String response) {
                        // onRewarded can arrive before the ad is closed. While the ad still
                        // shows, onRewardedVideoAdClosed handles the result; once it has closed,
                        // it is handled here, so the reward is processed after both the close and
                        // the server reply.
                        if (rewardedState != REWARDED_VIDEO_STATE_SHOW) {

                            handleRewardedResult();
                        }
                    }

                    @Override
                    public void requestFail(String tag, VolleyError error) {

                    }
                });
                // The state is usually still SHOW at this point, so this hides the button, since
                // it only shows in LOADED.
                updateRewardedVideoButton();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdLeftApplication");
                // Handles any stored reward without changing rewardedState first.
                // handleRewardedResult then sets it itself.
                handleRewardedResult();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdFailedToLoad");
                // Returning to INVALID lets a later requestAds call try loading again.
                rewardedState = REWARDED_VIDEO_STATE_INVALID;
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });


        // Runs after both ad listeners are set, so load callbacks from these requests are not
        // missed.
        requestAds();

        disconnectDialog = new DisconnectDialog(this, userManager);
        // The notification screen opens on top of this one, so this activity stays underneath when
        // it is closed.
        if (getIntent() != null && ACTION_SHOW_NOTIFICATION.equals(getIntent().getAction())) {
            startActivity(new Intent(this, NotificationActivity.class));
        }
    }

    private void requestAds() {


        // The low-traffic suggestion is decided before, and apart from, the VIP check, so it
        // depends only on what isWarningTrafficLeft returns.
        if (userManager.isWarningTrafficLeft()) {
            showSuggestVIPPopup();
        }
        // VIP users get no banner, interstitial or rewarded video loads at all.
        if (!userManager.isVip()) {
            exitInterstitialAd.loadAd(new AdRequest.Builder().build());

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad area stays hidden until a banner actually loads, so a failed load
                    // leaves no empty box.
                    adsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppTracker.error(MainActivity.this, " onAdFailedToLoad" + " - Code : " + errorCode);

                }
            });
            adView.loadAd(adRequest);


            if (rewardedState == REWARDED_VIDEO_STATE_INVALID) {
                if (userManager.shouldShowRewardedVideo()) {
                    rewardedVideoAd.loadAd(getString(R.string.admob_main_rewarded_video), new AdRequest.Builder()
                            .build());
                }
            }
        }
    }

    private void updateRewardedVideoButton() {
        // All three conditions must hold to show the button: not VIP, an ad in LOADED state, and
        // the user manager allowing rewarded video. Otherwise the button is removed from layout
        // with GONE.
        if (!userManager.isVip() && rewardedState == REWARDED_VIDEO_STATE_LOADED && userManager.shouldShowRewardedVideo()) {
            rewardedVideoButton.setVisibility(View.VISIBLE);
            // The tip is shown only while the static flag allows it. Tapping "got it" clears the
            // flag, so the overlay does not return on later loads.
            if (UserManager.showShowTipRewardedVideo()) {
                showtips = new ShowTipsBuilder(this).setTarget(rewardedVideoButton)
                        .setTitle(getString(R.string.rewarded_video_title))

                        .setDescription(getString(R.string.rewarded_video_description))
                        .setDelay(500).setBackgroundAlpha(180)
                        .setCloseButtonColor(getResources().getColor(R.color.primary))
                        .setCloseButtonTextColor(Color.WHITE)
                        .build();
                showtips.setCallback(new ShowTipsViewInterface() {
                    @Override
                    public void gotItClicked() {
                        UserManager.disableShowTipRewardedVideo();
                    }
                });
                showtips.show(this);
            }
        } else {
            rewardedVideoButton.setVisibility(View.GONE);
        }
    }

    private void showRewardedVideo() {
        // Repeats the button's conditions, so a stale tap after the state changed does nothing.
        // isLoaded is checked as well before show.
        if (!userManager.isVip() && rewardedState == REWARDED_VIDEO_STATE_LOADED && userManager.shouldShowRewardedVideo()) {
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                // Setting SHOW makes the server reply in onRewarded leave the handling to
                // onRewardedVideoAdClosed.
                rewardedState = REWARDED_VIDEO_STATE_SHOW;
            }
        }

    }

    /**
     * Turns a stored reward into a dialog and clears it. Clearing the detail makes the second of
     * the two triggers (close callback or server reply) take the null branch, so the reward is
     * shown once.
     */
    private void handleRewardedResult() {
        final RewardDetail rewardDetail = userManager.getRewardDetail();

        if (rewardDetail == null) {
            // With nothing to handle, the state falls back to LOADED if another ad is ready, else
            // INVALID.
            rewardedState = rewardedVideoAd.isLoaded() ? REWARDED_VIDEO_STATE_LOADED : REWARDED_VIDEO_STATE_INVALID;
            updateRewardedVideoButton();
            return;
        }

        // FREE_MB refreshes the traffic text before telling the user. CODE offers to open
        // PaymentActivity with the sale code. Any other type shows nothing but is still cleared
        // below.
        if (rewardDetail.getType() == Constants.REWARDED_TYPE_FREE_MB) {
            updateTrafficCount(true);
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(rewardDetail.getDesc())
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        } else if (rewardDetail.getType() == Constants.REWARDED_TYPE_CODE) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(rewardDetail.getDesc())
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_enter_code_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainActivity.this, PaymentActivity.class);
                            // PaymentActivity receives the code under the "tag_sale_code" extra,
                            // with the action string telling it to open its enter-code dialog.
                            intent.setAction("show_dialog_enter_code");
                            intent.putExtra("tag_sale_code", rewardDetail.getCode());
                            startActivity(intent);

                        }
                    }).show();

        }
        rewardedState = REWARDED_VIDEO_STATE_REWARDED;
        userManager.setRewardDetail(null);
    }

    private void showSuggestVIPPopup() {
        View view = getLayoutInflater().inflate(R.layout.dialog_suggest_buy_vip, null);
        TextView description = view.findViewById(R.id.vip_suggestion_description);
        description.setText(Html.fromHtml(getString(R.string.vip_suggestion_description)));
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.AppTheme_Dialog)
                .setView(view)
                .create();

        Button buyVipButton = view.findViewById(R.id.vip_suggestion_buy_vip);
        Button noBuyVipButton = view.findViewById(R.id.vip_suggestion_no_buy_vip);
        buyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyorupdateVip();
                // Dismiss failures are only logged, so a dialog whose window is already gone does
                // not crash the click.
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                    AppTracker.log(MainActivity.this, Log.getStackTraceString(e));

                }
            }
        });

        noBuyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                    AppTracker.log(MainActivity.this, Log.getStackTraceString(e));

                }
            }
        });
        dialog.show();
    }

    void initDrawer() {
        drawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
        // The drawer fragment must already exist in the layout. findFragmentById returning null
        // would fail here.
        drawer.setUp(R.id.navigation_fragment, findViewById(R.id.drawer_layout), toolbar);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded to minus the scroll range when collapsed, so
        // the absolute ratio is 0 to 1. For example, a range of 400 and an offset of -380 give
        // 0.95, which is at least 0.9, so the buy text fades in. A range of 0 with offset 0 yields
        // NaN, and the text stays hidden.
        float heightPercentage = (float) verticalOffset / appBarLayout.getTotalScrollRange();

        handleToolbarTitleVisibility(Math.abs(heightPercentage));

    }

    /**
     * The visibility argument only picks the fade direction; the view's own visibility property is
     * never changed. fillAfter keeps the final alpha after the animation ends.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    private boolean mIsTheTitleVisible = false;

    private void handleToolbarTitleVisibility(float percentage) {
        // mIsTheTitleVisible makes each fade run once per crossing of the 0.9 mark, instead of
        // restarting on every scroll offset.
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(buynowToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(buynowToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }


    private void loadLocation() {
        AppTracker.log(this, "Load list Local Server");

        // requestStart puts the screen into its loading state. Success parses the body, and a
        // network failure passes the Volley error text to loadDataFail.
        RequestStringGet.newRequest(Links.getLinkListLocation(), false, "list_location", new RequestListener() {
            @Override
            public void requestStart(String tag) {
                loadDataStart();
            }

            @Override
            public void requestSuccess(String tag, String response) {
                Gson gson = new Gson();
                LocationObject data = null;
                // A body that is not JSON leaves data null, which counts as a failed load.
                try {
                    data = gson.fromJson(response, LocationObject.class);
                } catch (Exception e) {
                    AppTracker.error(MainActivity.this, e);
                }
                // A null result here, from a null or unparsable body, ends in
                // loadDataFail("fail").
                loadDataSuccess(data);
            }

            @Override
            public void requestFail(String tag, VolleyError error) {
                loadDataFail(error.toString());
            }
        }).timeout(Constants.VPN_SERVER_TIMEOUT).request();
    }

    private void updateVipUserView() {

        AppTracker.log(this, "updateVipUserView :" + userManager.isVip() );
        drawer.updateUserView();
        // For VIP users the banner is hidden and the detail text becomes a non-clickable label.
        // For others the same text opens the subscription flow through onClick. The detail view is
        // made visible in both branches.
        if (userManager.isVip()) {
            findViewById(R.id.main_uservip_detail).setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            buynowToolbar.setText(R.string.vpn_change_plan_vip);
            userVipDetailTextView.setText(R.string.vip_user);
            userVipDetailTextView.setOnClickListener(null);
        } else {
            userVipDetailTextView.setOnClickListener(this);
            buynowToolbar.setText(R.string.app);

            findViewById(R.id.main_uservip_detail).setVisibility(View.VISIBLE);
        }
        // For VIP users updateTrafficCount returns at once, so the VIP label set above is kept.
        updateTrafficCount(true);
    }


    private void getTotalTraffic() {
        if (userManager.isVip()) {
            findViewById(R.id.main_uservip_detail).setVisibility(View.VISIBLE);
        } else {
            updateTrafficCount(true);
        }
    }

    /**
     * The force argument does not change the result; the text is rebuilt on every call.
     */
    private void updateTrafficCount(boolean force) {
        long tx = TrafficCount.getTraffic();
        if (userManager.isVip()) {
            return;
        }
        // Remaining allowance is divided by 1024*1024 with integer division. For example, a
        // maximum of 524288000 and usage of 104857600 leave 419430400, shown as 400. Usage over
        // the maximum yields a negative or, within one unit, zero value.
        long freeTrafficLeft = (userManager.getMaxFreeTraffic() - tx) / (1024 * 1024);
        userVipDetailTextView.setText(getString(R.string.free_traffic_left, freeTrafficLeft));
    }

    private void loadDataStart() {
        AppTracker.log(this, "fetch list Server");

        currentVPN.setText(R.string.my_main_activity_config_loading);

        currentVPNFlag.setImageResource(R.drawable.ic_file_download_white_24dp);

        // Connect stays disabled until a list loads, so connectVPN is never reached with a
        // half-loaded state from this button.
        connect.setEnabled(false);
    }

    private void loadDataSuccess(LocationObject data) {
        AppTracker.log(this, "load list Server Success!");
        // Any non-zero error field in the response counts as failure, just like a null object.
        if (data == null || data.getError() != 0) {
            loadDataFail("fail");
        } else {
            try {
                // Only the first group's entries are used. An empty group list throws here and is
                // routed to loadDataFail("exception") by the catch below.
                ArrayList<LocationObject.LocationDetail> listLocal = data.getData().get(0).getData();

                if (listLocal == null || listLocal.size() == 0) {
                    loadDataFail("empty");
                } else {

                    // load default list
                    VpnStatus.setLocation(data);
                    // load data last connection
                    if (currentLocation == null) {
                        String vpnOld = userManager.getLastConnectedLocation();

                        // If no entry matches the last connected country, the first entry is
                        // chosen. When several match, the last one wins because the loop does not
                        // stop early.
                        int index = 0;
                        for (int i = 0; i < listLocal.size(); i++) {
                            if (listLocal.get(i).getCountryShort().equals(vpnOld)) {
                                index = i;
                            }
                        }

                        currentLocation = listLocal.get(index);

                        SharedPreferences sharedPreferences = VPNApplication.getInstance().getPreferences();
                        // Auto-connect runs when a previous location exists and
                        // "connect_when_app_start" is set, or when "connect_when_boot_completed"
                        // is set, or when the intent carries DIRECT_AUTO_CONNECT. For example, a
                        // fresh install with only the boot preference on still connects to entry
                        // 0.
                        if ((!StringUtils.isEmpty(vpnOld) && sharedPreferences.getBoolean("connect_when_app_start", false)) || sharedPreferences.getBoolean("connect_when_boot_completed", false) || getIntent().getBooleanExtra(DIRECT_AUTO_CONNECT, false)) {
                            connectVPN(currentLocation);
                        }
                    }
                    connect.setEnabled(true);
                    currentVPN.setText(Html.fromHtml(getString(R.string.vpn_title, currentLocation.getCountryLong())));

                    currentVPNFlag.setImageResource(ResourceUtil.getFlagFromCountryShort(this, currentLocation.getCountryShort()));

                    // Tapping the server label opens the picker over this freshly loaded list
                    // rather than the cache.
                    currentVPN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showSelectionLocation(listLocal);

                        }
                    });


                }
            } catch (Exception e) {
                AppTracker.log(this, Log.getStackTraceString(e));

                loadDataFail("exception");
            }
        }
    }

    public void showConnectDetailFromShortcut(String countryShort) {
        ArrayList<LocationObject.LocationDetail> listLocal = null;
        try {
            // A missing cache or an empty group list is only logged here. The screen is then left
            // unchanged.
            listLocal = VpnStatus.getLocationObject().getData().get(0).getData();
        } catch (Exception e) {
            AppTracker.error(this, Log.getStackTraceString(e));
        }
        if (listLocal != null && listLocal.size() != 0) {
            // An unknown country code falls back to the first entry, and the method only selects
            // the location; it never connects.
            int index = 0;
            for (int i = 0; i < listLocal.size(); i++) {
                if (listLocal.get(i).getCountryShort().equals(countryShort)) {
                    index = i;
                }
            }
            currentLocation = listLocal.get(index);
            currentVPN.setText(Html.fromHtml(getString(R.string.vpn_title, currentLocation.getCountryLong())));
            currentVPNFlag.setImageResource(ResourceUtil.getFlagFromCountryShort(this, currentLocation.getCountryShort()));
        }
    }


    public void showSelectionLocation() {

        try {
            // Any failure reading the cached list is logged, and no picker appears.
            final ArrayList<LocationObject.LocationDetail> listLocal = VpnStatus.getLocationObject().getData().get(0).getData();
            showSelectionLocation(listLocal);
        } catch (Exception e) {
            AppTracker.error(this, e);
        }
    }

    private void showSelectionLocation(final ArrayList<LocationObject.LocationDetail> listLocal) {
        if (listLocal == null)
            return;
        // data mirrors listLocal by index, so the dialog's which position picks both the label and
        // the location.
        final String[] data = new String[listLocal.size()];
        for (int i = 0; i < listLocal.size(); i++) {
            data[i] = listLocal.get(i).getCountryLong();
        }
        new AlertDialog.Builder(this)
                .setAdapter(new ListServerAdapter(this, listLocal), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentVPN.setText(Html.fromHtml(getString(R.string.vpn_title, data[which])));
                        currentVPNFlag.setImageResource(ResourceUtil.getFlagFromCountryShort(MainActivity.this, listLocal.get(which).getCountryShort()));
                        currentLocation = listLocal.get(which);
                        // Picking a new server reconnects only while a VPN is active. Otherwise it
                        // just becomes the target for the next connect tap.
                        if (VpnStatus.isVPNActive()) {
                            connectVPN(currentLocation);
                        }
                    }
                }).show();
    }

    private void loadDataFail(String msg) {
        AppTracker.log(this, "loadDataFail:" + msg);
        currentVPN.setText(R.string.my_main_activity_config_loadfail);
        // After a failure the server label becomes a retry button that runs loadLocation again,
        // and the flag slot shows a refresh icon.
        currentVPN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocation();
            }
        });
        currentVPNFlag.setImageResource(R.drawable.ic_refresh_white_24dp);

        connect.setEnabled(false);
    }

    private void showListAppsByVPN() {

        listAppAdapter = new ListAppAdapter(this, ApplicationHelper.getListApp(this));
        listAppAdapter.setListener(new ListAppAdapter.OnItemEvent() {
            @Override
            public void onClick(View v, int position) {
                ApplicationObject data = listAppAdapter.getItem(position);
                // A null item is the adapter's entry for adding apps. It opens
                // SettingsAllowedApps, whose result comes back as PICK_APP.
                if (data == null) {
                    Intent explicitIntent = new Intent(MainActivity.this,
                            SettingsAllowedApps.class);
                    startActivityForResult(explicitIntent, PICK_APP);
                } else {

                    AppDetailDialog.newInstance(data).show(getSupportFragmentManager(), null);

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        listAppRecyclerView.setLayoutManager(new GridLayoutManager(this, APP_COLUMN));
        listAppRecyclerView.setAdapter(listAppAdapter);

    }


    @Override
    public void onClick(View v) {
        // The drawer is closed on every handled click before the action runs.
        drawer.closeDrawer();
        switch (v.getId()) {
            case R.id.main_vpn_connect:
                AppTracker.trackerButton(this, "MainConnect");
                AppTracker.log(this, "Connect click!");
                // Does nothing before any location is known, though connect is normally disabled
                // in that state anyway.
                if (currentLocation != null)
                    connectVPN(currentLocation);


                break;
            case R.id.main_vpn_disconnect:
                AppTracker.trackerButton(this, "MainDisconnect");
                disconnectDialog.showDisconnectDialog();

                break;
            case R.id.main_upgrade_vip:
                AppTracker.trackerButton(this, "BuyVip");
                buyorupdateVip();
                break;
            case R.id.main_notification_layout:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.main_rewarded_video_layout:
                showRewardedVideo();
                break;

        }
    }

    public void buyorupdateVip() {
        paymentManager.subscribeMonthlyItem(Payment.SKU_SUBSCRIBE_MONTHLY);
    }

    public void connectVPN(LocationObject.LocationDetail locationDetail) {
        // Non-VIP users whose traffic has reached the maximum are sent to the monthly subscription
        // instead. For example, usage equal to the limit already blocks, since the test is
        // greater-or-equal.
        if (TrafficCount.getTraffic() >= userManager.getMaxFreeTraffic() && !userManager.isVip()) {
            buyorupdateVip();
            //tracker traffic run out
            AppTracker.trackerStatus(this, "BuyVipToConnect");
        } else {
            Intent explicitIntent = new Intent(MainActivity.this,
                    ConnectVPN.class);
            explicitIntent.putExtra("countryShort", locationDetail.getCountryShort());
            explicitIntent.putExtra("countryLong", locationDetail.getCountryLong());
            explicitIntent.setAction(Intent.ACTION_MAIN);

            // ConnectVPN gets the country codes as extras. Its RESULT_OK comes back as
            // CHANGE_LOCAL and reopens the location picker.
            startActivityForResult(explicitIntent, CHANGE_LOCAL);
        }
    }

    @Override
    protected void onResume() {
        AppTracker.log(this, "onResume");
        rewardedVideoAd.resume(this);
        super.onResume();

        // While BaseActivity is still authenticating or fetching user data, the refresh is left to
        // the completion callbacks, which call updateVipUserView themselves.
        if (!isUserAuthenticating && !isFetchingUserData) {
            updateVipUserView();
        }
        getTotalTraffic();

        // Listeners added here are removed in onPause, keeping registration paired with the
        // foreground lifetime.
        VpnStatus.addByteCountListener(this);
        VpnStatus.addLogListener(this);

        VpnStatus.addStateListener(this);
        int unreadNotification = userManager.getTotalUnReadNotifications();

        // The badge is hidden when there are no unread items, instead of showing 0.
        if (unreadNotification == 0) {
            numberNewNotifications.setVisibility(View.GONE);
        } else {
            numberNewNotifications.setVisibility(View.VISIBLE);
            numberNewNotifications.setText(String.valueOf(unreadNotification));
        }
    }

    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
        VpnStatus.removeByteCountListener(this);
        VpnStatus.removeLogListener(this);
        VpnStatus.removeStateListener(this);
    }

    @Override
    protected void onDestroy() {
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void newLog(LogItem logItem) {

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        // The callback updates a TextView, so it is posted with runOnUiThread, which runs
        // immediately when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTrafficCount(false);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppTracker.log(this, "onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);


        // PaymentManager gets the first look at every result. When it reports the result as
        // handled, the app and location branches are skipped.
        if (paymentManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if ((requestCode == PICK_APP) && (resultCode == Activity.RESULT_OK)) {

            // The picked app arrives as a long "id" extra, with 0 when absent. The grid only grows
            // if ApplicationHelper finds that app.
            ApplicationObject applicationObject = ApplicationHelper.getApp(this, data.getLongExtra("id", 0));
            if (applicationObject != null) {
                listAppAdapter.addItem(applicationObject);
            }
        } else if ((requestCode == CHANGE_LOCAL) && (resultCode == Activity.RESULT_OK)) {
            showSelectionLocation();
        }

    }

    @Override
    public void onBackPressed() {
        // Back dismisses the rewarded-video tip first, which also disables it for the future, then
        // an open disconnect dialog, and only then leaves the screen.
        if (showtips != null && showtips.getParent() != null) {
            try {
                UserManager.disableShowTipRewardedVideo();
                showtips.setVisibility(View.GONE);
                ((ViewGroup) getWindow().getDecorView()).removeView(showtips);
                showtips = null;
            } catch (Exception e) {
                AppTracker.error(this, e);
            }
        } else if (disconnectDialog.isDialogShowing()) {
            disconnectDialog.dismissDisconnectDialog();

        } else {
            super.onBackPressed();
        }
    }

    void showProgressExitApp() {
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AppTheme_Dialog);
        dialog.setMessage(getString(R.string.message_leaving_app));
        dialog.show();
        // The leaving message stays for 1500 ms before the dialog is dismissed and the activity
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                finish();
            }
        }, 1500);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, final VpnStatus.ConnectionStatus level) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // While connected, the location VpnStatus reports replaces the selection, so the
                // screen reflects where the tunnel actually goes.
                if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    // check and show who connected
                    connect.setVisibility(View.GONE);
                    disconnect.setVisibility(View.VISIBLE);
                    LocationObject.LocationDetail connectedLocation = VpnStatus.getCurrentVPNConnected(MainActivity.this);
                    if (currentLocation != null || connectedLocation != null) {
                        if (connectedLocation != null) {
                            currentLocation = connectedLocation;
                        }

                        destinationTitle.setText(R.string.main_vpn_connected);


                        // The country code maps to a virtual location whose map index is passed to
                        // ResourceUtil.
                        VirtualLocation v = VPNApplication.getLocation(currentLocation.getCountryShort());

                        ResourceUtil.getMapFromLocationIndex(MainActivity.this, v.getMapindex());

                    } else {
                        AppTracker.log(this, "Fail to get current Connection VPN, or current was exist data in Layout");
                    }
                } else {
                    connect.setVisibility(View.VISIBLE);
                    disconnect.setVisibility(View.GONE);

                    // Both connecting levels also show disconnect, so a pending connection can be
                    // cancelled. Every other level shows connect.
                    if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET || level == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
                        connect.setVisibility(View.GONE);
                        disconnect.setVisibility(View.VISIBLE);


                    }
                    destinationTitle.setText(R.string.main_vpn_connect_destination);

                }
            }
        });
    }

    @Override
    public void googleSignInCompleted(String uId) {
        AppTracker.log(this, "googleSignInCompleted");
        // After sign-in the user's data is fetched with the stored token. Its completion or
        // failure arrives in the callbacks below.
        requestUserData(userManager.getUserIdToken(), null, null);
    }

    @Override
    public void onFetchUserDataCompleted() {
        AppTracker.log(this, "onFetchUserDataCompleted");
        updateVipUserView();

    }

    @Override
    public void onAuthenticationFail(String errorMessage) {
        AppTracker.log(this, "onAuthenticationFail : " + errorMessage);
        updateVipUserView();
    }

    @Override
    public void onFetchUserDataFailed(String errorMessage) {
        AppTracker.log(this, "onFetchUserDataFailed : " + errorMessage);
        try {
            // The retry prompt is skipped once the activity is finishing, and any failure while
            // building it is only logged.
            if (!isFinishing()) {
                new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.button_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestUserData(userManager.getUserIdToken(), null, null);
                            }
                        })
                        .setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

        } catch (Exception e) {

            AppTracker.error(this, e);
        }
    }

    @Override
    public void onUserDataCleared() {
        AppTracker.log(this, "onClearAuthenticationUser");
        updateVipUserView();
    }

    @Override
    public void onPaymentSetupCompleted() {
    }

    @Override
    public void onPaymentQueryCompleted() {

    }

    @Override
    public void onPaymentSuccess(Purchase purchase) {
        AppTracker.log(TAG, "onPaymentSuccess");
        // After a purchase or consume the stored purchase status is replaced from PaymentManager
        // before the VIP view is redrawn, so ads and labels follow the new status.
        userManager.setPurchaseStatus(paymentManager.getAvailablePurchaseStatus());
        updateVipUserView();
    }

    @Override
    public void onPaymentConsumeSuccess(Purchase purchase) {
        AppTracker.log(TAG, "onPaymentConsumeSuccess");
        userManager.setPurchaseStatus(paymentManager.getAvailablePurchaseStatus());
        updateVipUserView();
    }

    @Override
    public void onPaymentSetupFailed(String messageError) {

    }

    @Override
    public void onPaymentMessage(String message) {

    }

    @Override
    public void receivedBroadcast() {
        // A purchase broadcast triggers a fresh inventory query. Its results reach the payment
        // callbacks above.
        paymentManager.queryInventory();
    }
}
