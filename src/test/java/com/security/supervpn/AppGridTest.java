/*
 * Tests of the main screen's grid of allowed apps. Before each test, two launchable packages,
 * Alpha and Beta, are installed in the shadow package manager. The grid's last cell is an add cell
 * that opens SettingsAllowedApps, and picking an app there places it before that cell. The picks
 * must survive a restart. Tapping an added app opens a detail dialog whose open button sends out
 * that app's launch intent and closes the dialog.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.security.supervpn.core.ListAppAdapter;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.core.SettingsAllowedApps;

import host.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class AppGridTest extends AppTestBase {

    @Before
    public void installTwoApps() {
        // Each package gets a main activity with a MAIN and LAUNCHER filter so the picker lists
        // it; nonLocalizedLabel supplies the label the grid shows.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : new String[]{"Alpha", "Beta"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            pm.installPackage(info);
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    static RecyclerView grid(Activity main) {
        return (RecyclerView) main.findViewById(R.id.main_detail_list_apps);
    }

    /**
     * Builds a string such as "Alpha Beta +": a null item is the add cell, written as "+", and
     * each app label is followed by a space.
     */
    static String labels(Activity main) {
        ListAppAdapter adapter = (ListAppAdapter) grid(main).getAdapter();
        String labels = "";
        for (int i = 0; i < adapter.getItemCount(); i++) {
            labels += adapter.getItem(i) == null ? "+" : adapter.getItem(i).getLabel() + " ";
        }
        return labels;
    }

    static void add(Activity main, int position) {
        // The add cell is the grid's last child. Clicking it must open the picker, whose ListView,
        // the content view's first child, lists both apps before the given position is clicked.
        Activity picker = click(grid(main).getChildAt(grid(main).getChildCount() - 1));
        assertTrue(picker instanceof SettingsAllowedApps);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        AppHost.settle();
    }

    @Test
    public void addedAppsComeBeforeTheAddCellAndStayAcrossStarts() {
        MainActivity main = main();
        assertEquals("+", labels(main));
        add(main, 0);
        add(main, 1);
        assertEquals("Alpha Beta +", labels(main));

        // A reset and a fresh launch check that the picks were stored, not only held in the
        // adapter.
        AppHost.reset();
        assertEquals("Alpha Beta +", labels(AppHost.launch()));
    }

    @Test
    public void thePickersBackButtonAddsNothing() {
        MainActivity main = main();
        // With an empty grid, the only child at index 0 is the add cell. Backing out of the picker
        // must return to MainActivity with nothing added.
        click(grid(main).getChildAt(0)).onBackPressed();
        assertTrue(AppHost.settle() instanceof MainActivity);
        assertEquals("+", labels(main));
    }

    @Test
    public void openOnAnAddedAppStartsItsLaunchIntent() {
        MainActivity main = main();
        add(main, 1);
        // Only Beta was added, so child 0 is Beta's cell; its detail is the newest fragment, shown
        // as a dialog.
        click(grid(main).getChildAt(0));
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        DialogFragment detail = (DialogFragment) fragments.get(fragments.size() - 1);
        assertEquals("Beta", ((TextView) detail.getView().findViewById(R.id.app_detail_name)).getText().toString());
        click(detail.getView().findViewById(R.id.app_detail_open));
        // The launch intent lands in the host's list of external intents, and the detail dialog
        // must be gone afterwards.
        assertEquals("com.example.beta", AppHost.external.get(0).getComponent().getPackageName());
        assertNull(detail.getDialog());
    }
}
