/*
 * Robolectric tests of the main screen. They cover the selected location's label and flag, the
 * free-traffic label, picking another location from the picker, the retry state after a failed or
 * non-JSON configuration load, and the drawer's route to the invite screen. Each test opens the
 * screen with main() from the base class and reads views by id. pick() and flag() are the shared
 * steps, and pick() waits on AppHost.settle() so the screen has updated before the test reads it.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import com.security.supervpn.core.MainActivity;
import com.security.supervpn.payment.InviteFriendActivity;

import appserver.AppServer;
import host.AppHost;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    /**
     * Reads which drawable resource the flag ImageView's drawable was created from, through
     * Robolectric's drawable shadow, so tests can compare it with R.drawable ids.
     */
    static int flag(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.main_vpn_contry_flag)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the location picker and picks the location at that position. */
    static void pick(MainActivity main, int position) {
        click(main, R.id.main_vpn_server_detail);
        ListView list = dialog().getListView();
        // The picker is expected to list seven locations; pick() fails here, before any item is
        // clicked, if the count differs.
        assertEquals(7, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        // Runs the app until the click's work is done, so the caller's reads see the new
        // selection.
        AppHost.settle();
    }

    @Test
    public void showsTheFirstLocationWithItsFlagAndTheFreeTrafficLeft() {
        MainActivity main = main();
        assertEquals("Location: United States", text(main, R.id.main_vpn_server_detail));
        assertEquals(R.drawable.flag_us, flag(main));
        assertTrue(text(main, R.id.main_upgrade_vip).startsWith("750 MB"));
    }

    @Test
    public void aPickFromThePickerBecomesTheSelectedLocation() {
        MainActivity main = main();
        // Position 2 is expected to be Germany, which the label and the flag below both confirm.
        pick(main, 2);
        assertEquals("Location: Germany", text(main, R.id.main_vpn_server_detail));
        assertEquals(R.drawable.flag_de, flag(main));
    }

    @Test
    public void aFailedLoadShowsRetryAndATapLoadsAgain() {
        // With the server stopped, the first load fails. The label shows the failure text, the
        // flag slot shows the refresh icon and the connect button is disabled.
        AppServer.stop();
        MainActivity main = main();
        assertEquals(main.getString(R.string.my_main_activity_config_loadfail), text(main, R.id.main_vpn_server_detail));
        assertEquals(R.drawable.ic_refresh_white_24dp, flag(main));
        assertTrue(!main.findViewById(R.id.main_vpn_connect).isEnabled());

        // Once the server is back, tapping the failure label loads again, and the first location
        // is expected to appear.
        AppServer.start();
        click(main, R.id.main_vpn_server_detail);
        assertEquals("Location: United States", text(main, R.id.main_vpn_server_detail));
    }

    @Test
    public void aBodyThatIsNotJsonShowsTheLoadFailure() throws Exception {
        // The body imitates a network sign-in page served instead of JSON; the test expects it to
        // be handled like a failed load.
        serveInstead("<html>Sign in to this network</html>", new CountDownLatch(0));
        MainActivity main = main();
        assertEquals(main.getString(R.string.my_main_activity_config_loadfail), text(main, R.id.main_vpn_server_detail));
    }

    @Test
    public void theDrawerOpensFromTheToolbarAndFreeVipOpensTheInviteScreen() {
        MainActivity main = main();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Clicks each ImageButton child of the toolbar; this is how the test reaches the
        // navigation button that opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        drawer.computeScroll(); // the drawer slides in on frames, which Robolectric does not draw
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        // click() is expected to return the activity on top afterwards, which must be the invite
        // screen.
        assertTrue(click(main, R.id.drawer_free_vip) instanceof InviteFriendActivity);
    }
}
