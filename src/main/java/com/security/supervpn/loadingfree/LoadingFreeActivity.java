/*
 * Shows a startup screen that waits for billing setup and, for non-VIP users, an interstitial ad
 * before opening the next activity. onCreate reads the "direct" extra and stores any notification
 * payload. It then shows either the one-time tutorial or the loading fragment, and only the
 * loading path requests the ad. Billing callbacks, ad listener callbacks, the timeout runnable and
 * the user-data callbacks all end in directToActivity. That method checks the shared flags
 * isShowLoadingScreen, isAdShowing and isAdTimeOut and returns until every wait is settled, then
 * starts the target activity and finishes.
 */
package com.security.supervpn.loadingfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.security.supervpn.R;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.core.BaseActivity;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.database.notification.NotificationDetail;
import com.security.supervpn.payment.OnPaymentListener;
import com.security.supervpn.payment.PaymentManager;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.IabBroadcastReceiver;
import com.security.supervpn.util.Purchase;

import de.blinkt.openvpn.core.VPNApplication;

public class LoadingFreeActivity extends BaseActivity implements IabBroadcastReceiver.IabBroadcastListener, OnPaymentListener {
    /**
     * Values of the DIRECT extra that select the target in directToActivity; any other value takes
     * the default branch, which opens the main screen or the notification center.
     */
    public static final int DIRECT_MAIN = 0;
    public static final int DIRECT_CONNECT = 1;
    public static final int DIRECT_PAYMENT = 2;
    public static final int DIRECT_MAIN_AUTO_CONNECT = 3;
    /**
     * Intent extra key read in onCreate; a missing extra falls back to DIRECT_MAIN.
     */
    public static final String DIRECT = "direct";
    public static final String NOTIFICATION_DATA = "notification_data";
    static final String TAG = "LoadingFreeActivity";
    PaymentManager mPaymentManager;
    int direct;
    /**
     * Set once showLoading has replaced the content; until then directToActivity returns early and
     * the billing callbacks skip the ad request, so the tutorial stays on screen.
     */
    private boolean isShowLoadingScreen = false;
    /**
     * True from show() until onAdClosed, which blocks routing while the ad covers the screen.
     */
    private boolean isAdShowing = false;
    /**
     * Set only by timeoutAdsRunnable and never cleared here, so after the timeout a still-loading
     * ad no longer holds up routing.
     */
    private boolean isAdTimeOut = false;
    private InterstitialAd loadingInterstitialAd;
    /**
     * Non-null only when an intent carried a non-empty "id"; it selects the notification-center
     * route in the default branch.
     */
    NotificationDetail notificationDetail = null;

    /**
     * Created without a Looper argument, so it posts to the main thread, where the ad listener
     * callbacks also run.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);

        // This activity is passed as the listener, so billing results arrive in the onPayment
        // callbacks below.
        mPaymentManager = new PaymentManager(this, this, this);
        setContentView(R.layout.layout_loading);
        Intent intent = getIntent();
        direct = intent.getIntExtra(DIRECT, DIRECT_MAIN);

        // The notification is stored before any routing, so the notification center can show it.
        handleDataFromNotification(intent);

        initAppConfig();
        initInterstitialAd();
        setupLoadingData();
        mPaymentManager.setupPayment();
        // When the tutorial is shown the flag is still false and the request waits for
        // showLoading.
        if (isShowLoadingScreen) {
            requestNewInterstitialAd();
        }
    }

    private void handleDataFromNotification(Intent intent) {
        // getStringExtra returns null for a missing key, so only a present, non-empty "id" counts
        // as a notification payload.
        if (intent.getStringExtra("id") != null && !intent.getStringExtra("id").equals("")) {
            notificationDetail = new NotificationDetail();

            // A parse failure is logged, but the object is still stored below with whatever fields
            // were set before the exception; for example an "id" of "abc" stores an empty detail.
            try {
                notificationDetail.setId(Integer.parseInt(intent.getStringExtra("id")));
                notificationDetail.setUuid(intent.getStringExtra("uuid"));
                notificationDetail.setTitle(intent.getStringExtra("title"));
                notificationDetail.setMessage(intent.getStringExtra("message"));
                notificationDetail.setIcon(intent.getStringExtra("icon"));
                notificationDetail.setAppname(intent.getStringExtra("appname"));
                notificationDetail.setCode(intent.getStringExtra("code"));

                // A missing "type" means type 0; a non-numeric type throws after all the other
                // fields are set.
                if (intent.getStringExtra("type") == null) {
                    notificationDetail.setType(0);
                } else {
                    notificationDetail.setType(Integer.parseInt(intent.getStringExtra("type")));
                }
            } catch (Exception e) {
                AppTracker.error(TAG, e);
            }
            VPNApplication.getInstance().getDatabase().addNotification(notificationDetail);
        }
    }

    private void initAppConfig() {
    }

    private void initInterstitialAd() {
        loadingInterstitialAd = new InterstitialAd(this);
        loadingInterstitialAd.setAdUnitId(getString(R.string.admob_main_interstitial));
        // Each callback ends in directToActivity, whose gates decide whether to show the ad, keep
        // waiting or route.
        loadingInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppTracker.log(TAG, "onAdLoaded");
                // The timeout is cancelled so it can't route past a loaded ad; directToActivity
                // then shows the ad when the target is DIRECT_MAIN.
                handler.removeCallbacks(timeoutAdsRunnable);
                directToActivity();
            }

            @Override
            public void onAdClosed() {
                AppTracker.log(TAG, "onAdClosed");
                // The flag must be cleared first, or the isAdShowing gate would stop this routing
                // call.
                isAdShowing = false;
                directToActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppTracker.log(TAG, "onAdFailedToLoad : " + errorCode);
                // After a failure isLoading() is false, so the ad gates pass and routing goes
                // ahead.
                handler.removeCallbacks(timeoutAdsRunnable);
                directToActivity();
            }
        });
    }

    /**
     * Request an Interstitial AD
     */
    private void requestNewInterstitialAd() {
        // VIP users skip the ad, but routing still waits for the billing gate.
        if (userManager.isVip()) {
            AppTracker.log(TAG, "vip");
            directToActivity();
        } else {
            AppTracker.log(TAG, "request interstitial ads");
            AdRequest adRequest = new AdRequest.Builder().build();
            // The timeout is posted before loadAd, so a load that never reports back is bounded by
            // Constants.AD_TIME_OUT milliseconds.
            handler.postDelayed(timeoutAdsRunnable, Constants.AD_TIME_OUT);
            loadingInterstitialAd.loadAd(adRequest);
        }
    }

    private final Runnable timeoutAdsRunnable = new Runnable() {
        @Override
        public void run() {
            isAdTimeOut = true;
            AppTracker.log(TAG, "Loading Ad Time Out");
            directToActivity();
        }
    };

    public void setupLoadingData() {
        AppTracker.log(TAG, "setupLoadingData");
        // The tutorial appears once because the flag is cleared right after; its buttons later
        // call showLoading.
        if (userManager.needToShowTutorial()) {
            AppTracker.log(TAG, "needToShowTutorial");
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TutorialFragment()).commit();
            userManager.disableShowTutorial();
        } else {
            showLoading();
        }
    }

    private void handleAuthenToRequestUser() {
    }

    /**
     * showLoading does nothing if the loading screen is already up, as it is when sign-in started
     * from the tutorial.
     */
    @Override
    public void googleSignInCompleted(String userName) {
        AppTracker.log(TAG, "googleSignInCompleted");
        showLoading();
        handleAuthenToRequestUser();
    }

    @Override
    public void onPaymentSetupCompleted() {

    }

    @Override
    public void onPaymentSetupFailed(String message) {
        // The purchase status is cleared, then the ad request runs as in the success case.
        userManager.setPurchaseStatus(null);
        if (isShowLoadingScreen) {
            requestNewInterstitialAd();
        }
    }

    @Override
    public void onPaymentQueryCompleted() {
        // The status is stored before the ad request, so the VIP check inside
        // requestNewInterstitialAd runs after it.
        userManager.setPurchaseStatus(mPaymentManager.getAvailablePurchaseStatus());
        if (isShowLoadingScreen) {
            requestNewInterstitialAd();
        }
    }

    @Override
    public void onPaymentSuccess(Purchase purchase) {
    }

    @Override
    public void onPaymentConsumeSuccess(Purchase purchase) {
    }

    @Override
    public void onPaymentMessage(String message) {

    }

    @Override
    public void receivedBroadcast() {

    }

    /**
     * Routes now if the gates in directToActivity already pass; otherwise a later billing or ad
     * callback retries.
     */
    @Override
    public void onFetchUserDataCompleted() {
        AppTracker.log(TAG, "onFetchDataCompleted");
        directToActivity();

    }

    @Override
    public void onAuthenticationFail(String message) {
        AppTracker.log(TAG, "onAuthenticationFail : " + message);
    }

    @Override
    public void onFetchUserDataFailed(String message) {
        AppTracker.log(TAG, "onFetchUserDataFailed : " + message);
    }

    @Override
    public void onUserDataCleared() {
        AppTracker.log(TAG, "onClearAuthenicationUser");
        handleAuthenToRequestUser();
    }

    /**
     * The guard makes repeat calls, such as a tutorial button followed by sign-in completion,
     * replace the fragment and request the ad only once.
     */
    public void showLoading() {
        if (!isShowLoadingScreen) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoadingFragment()).commitAllowingStateLoss();
            isShowLoadingScreen = true;
            requestNewInterstitialAd();
        }
    }

    /**
     * Called from many callbacks. Each gate returns early and a later callback retries. The gate
     * order is: already routed, loading screen, billing, pending ad, showing the ad, then routing.
     */
    public void directToActivity() {
        AppTracker.log(TAG, "Dirrect to activity\nisPaymentSetupCompleted : " + mPaymentManager.isPaymentSetupCompleted()
                + "\nisAnyPaymentInQuery : " + mPaymentManager.isAnyPaymentInQuery()
                + "\nisAdLoading : " + loadingInterstitialAd.isLoading()
                + "\nisAdTimeOut : " + isAdTimeOut
                + "\nisAdShowing : " + isAdShowing
                + "\nisVip : " + userManager.isVip());
        // Routing finishes this activity, so a later timeout or ad callback starts nothing more.
        if (isFinishing()) {
            return;
        }

        if (!isShowLoadingScreen) {
            AppTracker.log(TAG, "is show loading screen");
            return;
        }

        // While billing is unfinished, onPaymentQueryCompleted or onPaymentSetupFailed later calls
        // requestNewInterstitialAd, which leads back here.
        if (mPaymentManager.isAnyPaymentInQuery() || !mPaymentManager.isPaymentSetupCompleted()) {
            AppTracker.log(TAG, "is Payment in setting!");
            return;
        }

        // Waits for the ad result unless the timeout fired; for example, if AD_TIME_OUT passes
        // mid-load, isAdTimeOut lets this gate through, isLoaded() is false and routing proceeds.
        if (!userManager.isVip() && loadingInterstitialAd.isLoading() && !isAdTimeOut) {
            AppTracker.log(TAG, "is loading Ads");
            return;
        }

        // Only DIRECT_MAIN shows a loaded ad; other targets route without it. onAdClosed calls
        // back here to finish routing.
        if (!userManager.isVip() && loadingInterstitialAd.isLoaded() && !isAdShowing && direct == DIRECT_MAIN) {
            isAdShowing = true;
            loadingInterstitialAd.show();
            AppTracker.log(TAG, "show ads");
            return;
        }

        // Stops a callback that arrives while the ad is on screen, such as
        // onFetchUserDataCompleted, from routing early.
        if (isAdShowing) return;

        switch (direct) {
            case DIRECT_CONNECT:
                AppTracker.log(TAG, "loading_direct_connect");
                AppTracker.trackerStatus(this, "DirectToConnect");
                Intent connectIntent = new Intent(this, ConnectVPN.class);
                // These extras are copied from the launching intent; any that are absent are
                // passed on as null.
                connectIntent.putExtra("countryShort", getIntent().getStringExtra("countryShort"));
                connectIntent.putExtra("countryLong", getIntent().getStringExtra("countryLong"));
                connectIntent.putExtra("packageName", getIntent().getStringExtra("packageName"));
                startActivity(connectIntent);
                break;

            case DIRECT_PAYMENT:
                AppTracker.log(TAG, "loading_direct_payment");
                AppTracker.trackerStatus(this, "DirectToPayment");
                startActivity(new Intent(this, MainActivity.class));
                break;

            case DIRECT_MAIN_AUTO_CONNECT:
                AppTracker.log(TAG, "loading_direct_main_auto_connect");
                AppTracker.trackerStatus(this, "DirectMainAutoConnect");
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra(MainActivity.DIRECT_AUTO_CONNECT, true);
                startActivity(mainIntent);
                break;

            default:
                // The notification is checked only in the default branch, so the other targets
                // ignore a stored notification.
                if (notificationDetail != null) {
                    AppTracker.log(TAG, "loading_direct_notification_center");
                    AppTracker.trackerStatus(this, "DirectToNotification");
                    Intent notiIntent = new Intent(this, MainActivity.class);
                    notiIntent.setAction(MainActivity.ACTION_SHOW_NOTIFICATION);
                    startActivity(notiIntent);
                } else {
                    AppTracker.log(TAG, "loading_direct_main");
                    AppTracker.trackerStatus(this, "DirectToMain");
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
        }
        // Every branch finishes, which makes the isFinishing gate stop later callbacks.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it can't route after the activity is destroyed.
        handler.removeCallbacks(timeoutAdsRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppTracker.log(TAG, "onNewIntent");
        // Only the new notification is stored; direct and the extras read through getIntent() stay
        // those of the launching intent.
        handleDataFromNotification(intent);
    }

}
