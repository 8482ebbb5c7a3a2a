/*
 * Tests the splash screen's routing: the tutorial on a first launch and its absence afterwards,
 * each DIRECT mode with its country extras, an interstitial ad that loads late, and routing with
 * the server stopped. splash() builds the LoadingFreeActivity intent with the tutorial turned off
 * and starts it through AppHost. AppHost runs the app until it settles and returns the top
 * activity.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;

import com.security.supervpn.core.MainActivity;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

import appserver.AppServer;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;
import host.AppHost;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

    private static Activity splash(int direct) {
        user().disableShowTutorial();
        Intent intent = new Intent(VPNApplication.getInstance(), LoadingFreeActivity.class)
                .putExtra(LoadingFreeActivity.DIRECT, direct)
                .putExtra("countryShort", "DE").putExtra("countryLong", "Germany");
        return AppHost.start(intent);
    }

    @Test
    public void newInstallShowsTutorialAndFreeUserReachesMainThenLaterStartsSkipIt() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof LoadingFreeActivity);
        assertTrue(AppHost.visibleTexts(splash).contains("Free VPN"));
        // Choosing free use is expected to open the main screen and finish the splash.
        assertTrue(click(splash, R.id.tutorial_button_freeuser) instanceof MainActivity);
        assertTrue(splash.isFinishing());

        // The tutorial choice outlives reset(), which only clears the host's stack, so the next
        // launch goes straight to the main screen.
        AppHost.reset();
        assertTrue(AppHost.launch() instanceof MainActivity);
    }

    @Test
    public void directConnectOpensConnectVpnWithTheCountryExtras() {
        splash(LoadingFreeActivity.DIRECT_CONNECT);
        assertTrue(VpnStatus.isVPNActive());
        // The DE country extra is expected to become the user's last connected location.
        assertEquals("DE", user().getLastConnectedLocation());
    }

    @Test
    public void directMainAutoConnectOpensMainWhichConnects() {
        Activity top = splash(LoadingFreeActivity.DIRECT_MAIN_AUTO_CONNECT);
        assertTrue(top instanceof MainActivity);
        assertTrue(top.getIntent().getBooleanExtra(MainActivity.DIRECT_AUTO_CONNECT, false));
        assertTrue(VpnStatus.isVPNActive());
    }

    @Test
    public void anAdThatLoadsAfterTheTimeoutLeavesOneMainScreen() {
        // The ad is set to finish loading at 11 s, after the 10 s timeout, so both the timeout and
        // the late load could open the main screen.
        InterstitialAd.setLoadTime(11000);
        Activity splash = splash(LoadingFreeActivity.DIRECT_MAIN);
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(12)); // times out at 10 s, loads at 11 s
        Activity main = AppHost.settle();
        assertTrue(main instanceof MainActivity);
        // Finishing main must leave an empty stack, which shows that no second MainActivity was
        // stacked below it.
        main.finish();
        assertNull(AppHost.settle());
    }

    @Test
    public void splashRoutesWithTheServerStopped() {
        AppServer.stop();
        assertTrue(splash(LoadingFreeActivity.DIRECT_MAIN) instanceof MainActivity);
    }
}
