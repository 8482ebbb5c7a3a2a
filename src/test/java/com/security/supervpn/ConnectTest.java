/*
 * Tests of connecting and disconnecting from the main screen, and of VpnStatus's bookkeeping. They
 * cover a normal connect to US, and a confirmed disconnect that leaves a daily repeating alarm.
 * They also cover the VPN permission prompt, switching location while connected, a location the
 * server lacks, a free user with no traffic left, and byte counts lowering the traffic left. The
 * last test drives VpnStatus directly to check delta counting, the state replayed to new listeners
 * and the reset on disconnect.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.user.TrafficCount;

import de.blinkt.openvpn.core.VpnStatus;
import host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectTest extends AppTestBase {

    /**
     * Connects from a fresh main screen; the click must leave MainActivity on top rather than open
     * another screen.
     */
    static MainActivity connected() {
        MainActivity main = main();
        assertTrue(click(main, R.id.main_vpn_connect) instanceof MainActivity);
        return main;
    }

    @Test
    public void connectThenDisconnectLeavesTheIdleReminderSet() {
        MainActivity main = connected();
        assertTrue(shown(main, R.id.main_vpn_disconnect));
        assertFalse(shown(main, R.id.main_vpn_connect));
        assertEquals(main.getString(R.string.main_vpn_connected), text(main, R.id.main_vpn_connect_destination));
        assertEquals("US", VpnStatus.getCurrentVPNConnected(main).getCountryShort());

        click(main, R.id.main_vpn_disconnect);
        // Disconnect asks for confirmation, and only its positive button ends the connection.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main, R.id.main_vpn_connect));
        assertFalse(VpnStatus.isVPNActive());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // After the disconnect, an alarm must be set to repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void connectAsksForVpnPermissionFirst() {
        Intent consent = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result means permission is still needed. Connect must first send that
        // consent intent out, and only RESULT_OK on it completes the connection.
        ShadowVpnService.setPrepareResult(consent);
        Activity connect = click(main(), R.id.main_vpn_connect);
        assertEquals(consent, AppHost.external.get(0));
        shadowOf(connect).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(AppHost.settle() instanceof MainActivity);
        assertTrue(VpnStatus.isVPNActive());
    }

    @Test
    public void aPickWhileConnectedConnectsToTheNewLocation() {
        MainActivity main = connected();
        // Picking entry 2 while connected must reconnect to DE and store DE as the last connected
        // location.
        MainScreenTest.pick(main, 2);
        assertEquals("DE", VpnStatus.getCurrentVPNConnected(main).getCountryShort());
        assertEquals("DE", user().getLastConnectedLocation());
    }

    @Test
    public void aLocationTheServerLacksOffersAChangeThatReopensThePicker() {
        MainActivity main = main();
        // XX is a code the server has no entry for. ConnectVPN shows the not-available message,
        // and its positive button returns to MainActivity with the picker open, listing 7
        // locations.
        main.connectVPN(new LocationObject.LocationDetail("XX", "Nowhere"));
        assertTrue(AppHost.settle() instanceof ConnectVPN);
        assertTrue(AppHost.visibleTexts(AppHost.top()).contains("Location XX is not available"));
        assertTrue(clickDialog(DialogInterface.BUTTON_POSITIVE) instanceof MainActivity);
        assertEquals(7, dialog().getListView().getAdapter().getCount());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void aFreeUserOutOfTrafficGetsTheSubscriptionFlowInsteadOfConnecting() {
        // Adding the whole free allowance to the count leaves no traffic, so connect must start
        // the monthly subscription flow and keep the VPN off.
        TrafficCount.addTraffic(user().getMaxFreeTraffic());
        MainActivity main = main();
        assertTrue(click(main, R.id.main_vpn_connect) instanceof MainActivity);
        assertFalse(VpnStatus.isVPNActive());
        assertTrue(purchaseFlowFor("com.security.supervpn.subscribe_monthly"));
    }

    @Test
    public void byteCountsWhileConnectedLowerTheTrafficLeft() {
        MainActivity main = connected();
        // 60 MB in plus 40 MB out is a 100 MB delta from zero, which takes the traffic left from
        // 750 MB to 650 MB.
        VpnStatus.updateByteCount(60L << 20, 40L << 20);
        AppHost.settle();
        assertTrue(text(main, R.id.main_upgrade_vip).startsWith("650 MB"));
    }

    @Test
    public void vpnStatusCountsOnlyNewBytesAndTellsNewListenersTheState() {
        VpnStatus.updateStateString("CONNECTED", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        // From zero totals, (10, 5) adds 15 and (30, 5) adds 20 more, making 35.
        VpnStatus.updateByteCount(10, 5);
        VpnStatus.updateByteCount(30, 5);
        assertEquals(35, TrafficCount.getTraffic());
        final VpnStatus.ConnectionStatus[] told = new VpnStatus.ConnectionStatus[1];
        VpnStatus.StateListener listener = new VpnStatus.StateListener() {
            @Override
            public void updateState(String state, String message, int resId, VpnStatus.ConnectionStatus level) {
                told[0] = level;
            }
        };
        // Adding a listener and removing it at once still delivers the current level, because
        // adding replays it.
        VpnStatus.addStateListener(listener);
        VpnStatus.removeStateListener(listener);
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, told[0]);
        VpnStatus.setCurrentVPNConnected(new LocationObject.LocationDetail("US", "United States"));
        // Dropping to not connected zeroes the totals, so (10, 0) on the next connection counts
        // all 10. The total is then 45; without the reset, lastIn of 30 would give a delta of -20
        // and a total of 15.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        assertNull(VpnStatus.getCurrentVPNConnected(RuntimeEnvironment.getApplication()));
        VpnStatus.updateStateString("CONNECTED", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        VpnStatus.updateByteCount(10, 0);
        assertEquals(45, TrafficCount.getTraffic());
    }
}
