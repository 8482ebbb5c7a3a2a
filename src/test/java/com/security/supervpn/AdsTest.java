/*
 * Robolectric tests of the ads on the main screen. For a free user they check the banner, the
 * rewarded-video button and the one-time tip over it. They also check the dialogs that follow a
 * rewarded video, including a reply that arrives late, a sale code and a stopped server. A VIP
 * user gets none of these. The reward each video pays is set on RewardedVideoAd and put back after
 * every test.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Purchase;

import appserver.AppServer;
import de.blinkt.openvpn.core.VPNApplication;
import host.AppHost;
import net.frederico.showtipsview.ShowTipsView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

public class AdsTest extends AppTestBase {

    /**
     * Restores the default reward, so a test that changed it, like the sale-code one, does not
     * affect the next test.
     */
    @After
    public void defaultReward() {
        RewardedVideoAd.setReward("1", 100);
    }

    /** A later start: the user's data, which allows rewarded videos, is stored by then. */
    static MainActivity laterStart() {
        main();
        // Reset drops the first run's screens while the stored user data stays, so the second
        // main() behaves as a later start.
        AppHost.reset();
        return main();
    }

    static ShowTipsView tip(Activity main) {
        return find(main.getWindow().getDecorView(), ShowTipsView.class);
    }

    static String watchVideo(MainActivity main) {
        click(main, R.id.main_rewarded_video_layout);
        return message();
    }

    static String message() {
        // Null when no dialog is showing, which lets tests assert that no reward dialog appeared.
        return dialog() == null ? null : ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aFreeUserGetsTheBannerAndTheVideoButtonWithATipThatGotItHidesForGood() {
        MainActivity main = laterStart();
        assertTrue(shown(main, R.id.adsLayout));
        assertTrue(shown(main, R.id.main_rewarded_video_layout));
        assertTrue(AppHost.visibleTexts(main).contains(main.getString(R.string.rewarded_video_title)));
        // Clicking the tip's first button must remove the tip and switch off the stored flag, so
        // the tip does not return.
        click(find(tip(main), Button.class));
        assertNull(tip(main));
        assertFalse(UserManager.showShowTipRewardedVideo());
    }

    @Test
    public void theBackKeyHidesTheTipForGood() {
        MainActivity main = laterStart();
        main.onBackPressed();
        assertNull(tip(main));
        assertFalse(main.isFinishing());
        assertFalse(UserManager.showShowTipRewardedVideo());
    }

    @Test
    public void aTrafficRewardGrowsTheTrafficLeft() {
        MainActivity main = laterStart();
        assertEquals("You won 100 MB of free traffic", watchVideo(main));
        // ConnectTest shows 750 MB left at the start (100 MB used leaves 650 MB), so the 100 MB
        // reward brings it to 850 MB.
        assertTrue(text(main, R.id.main_upgrade_vip).startsWith("850 MB"));
    }

    @Test
    public void aRewardThatArrivesAfterTheVideoClosedStillShowsItsDialog() throws Exception {
        MainActivity main = laterStart();
        CountDownLatch reply = new CountDownLatch(1);
        // The replacement server holds its reply until the latch opens, which forces the reward
        // answer to arrive after the video has closed.
        serveInstead("{\"error\":0,\"type\":1,\"desc\":\"You won 5 MB\",\"traffic\":5242880}", reply);
        main.findViewById(R.id.main_rewarded_video_layout).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the video closes first
        reply.countDown();
        AppHost.settle();
        assertEquals("You won 5 MB", message());
    }

    @Test
    public void aSaleCodeRewardsEnterCodeNowOpensTheCodeDialogWithIt() {
        RewardedVideoAd.setReward("2", 20);
        String message = watchVideo(laterStart());
        // The sale code is the last word of the reward message.
        String code = message.substring(message.lastIndexOf(' ') + 1);
        // The positive button must open PaymentActivity, whose code dialog must already hold that
        // code.
        assertTrue(clickDialog(DialogInterface.BUTTON_POSITIVE) instanceof PaymentActivity);
        assertEquals(code, find(dialog().getWindow().getDecorView(), EditText.class).getText().toString());
    }

    @Test
    public void noRewardDialogShowsWithTheServerStopped() {
        MainActivity main = laterStart();
        // With no server answering, no reward dialog may appear at all.
        AppServer.stop();
        assertNull(watchVideo(main));
    }

    @Test
    public void aVipUserGetsNoAds() throws Exception {
        laterStart();
        AppHost.reset();
        // A monthly purchase with an empty signature is stored directly as the purchase status. A
        // fresh start must then show no banner, no video button and no tip.
        user().setPurchaseStatus(new Purchase("{\"productId\":\"" + PaymentTest.MONTHLY + "\"}", ""));
        Activity main = AppHost.start(new Intent(VPNApplication.getInstance(), MainActivity.class));
        assertFalse(shown(main, R.id.adsLayout));
        assertFalse(shown(main, R.id.main_rewarded_video_layout));
        assertNull(tip(main));
    }
}
