/*
 * Checks the app sheet on the main screen: the stored default apps, tapping a row to open a store
 * page or launch an installed app, the add dialog that edits the stored list, and the start sheet
 * adapter. Each test creates a Host and installs packages through the shadow package manager;
 * starting MainActivity waits until RealmHelper holds six servers, so the sheet is read after the
 * startup scan. Rows are reached by measuring and laying out the RecyclerView, since view holders
 * exist only after layout.
 */
package com.soldelin.appvpn.appsheet;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.snipervpn.pro.R;
import com.soldelin.appvpn.Host;
import com.soldelin.appvpn.MainActivity;
import com.soldelin.appvpn.Realm.RealmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppSheetTest {
    /**
     * Created per test instance; its app field provides the package manager that install writes
     * to.
     */
    private final Host host = new Host();
    private final ShadowPackageManager pm = shadowOf(host.app.getPackageManager());

    private static MainActivity start() {
        return started().get();
    }

    private static ActivityController<MainActivity> started() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for exactly six servers; returning earlier would let assertions run while the
        // startup work is still filling the store.
        Host.waitFor(() -> RealmHelper.getServers().size() == 6);
        return controller;
    }

    private static View row(RecyclerView list, int i) {
        // A 4000-pixel exact height leaves room for all ten rows, so
        // findViewHolderForAdapterPosition does not return null for rows past the first screen.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static RecyclerView sheet(MainActivity activity) {
        return activity.findViewById(R.id.app_sheet);
    }

    private static String name(MainActivity activity, int i) {
        // Appending an empty string turns the CharSequence into a String for assertEquals.
        return ((TextView) row(sheet(activity), i).findViewById(R.id.app_name)).getText() + "";
    }

    /**
     * Installs a package labelled Notes with one MAIN/LAUNCHER activity, so it counts as a
     * launchable app and a launch intent resolves to it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private AlertDialog openAdd(MainActivity activity) {
        // Position 9 is the last row, the Add item after the nine stored apps.
        row(sheet(activity), 9).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so work posted by the button handler runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunStoresTheDefaultsOnce() {
        // Starting twice checks that the second start does not store the defaults again: still 9
        // stored apps, plus the Add row for 10 items.
        for (MainActivity activity : new MainActivity[]{start(), start()}) {
            assertEquals(10, sheet(activity).getAdapter().getItemCount());
            assertEquals(9, RealmHelper.getApps().size());
            assertEquals("Secure VPN Pro", name(activity, 0));
            ImageView icon = row(sheet(activity), 0).findViewById(R.id.app_icon);
            // getCreatedFromResId tells which mipmap the icon drawable was loaded from.
            assertEquals(R.mipmap.securevpn, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("Add", name(activity, 9));
        }
    }

    @Test
    public void tapOpensTheStorePageOrTheInstalledApp() {
        install("com.nike.plusgps");
        MainActivity activity = start();
        // Row 0's app is not installed, so the tap opens its store web page; row 1's package was
        // installed above, so the tap starts its launcher activity.
        row(sheet(activity), 0).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.pro.coffeinum.vpnmaster",
                shadowOf(activity).getNextStartedActivity().getDataString());
        row(sheet(activity), 1).performClick();
        assertEquals("com.nike.plusgps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void addDialogStoresTheCheckedApps() {
        install("com.example.notes");
        ActivityController<MainActivity> controller = started();
        MainActivity activity = controller.get();
        AlertDialog dialog = openAdd(activity);
        RecyclerView list = dialog.findViewById(R.id.servers_recycler);
        // Ten rows: the nine stored apps plus the installed Notes package.
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 0 is unchecked and Notes at row 9 is checked, so after OK nine apps remain, the old
        // first app gone and Notes appended at index 8.
        row(list, 0).performClick();
        row(list, 9).findViewById(R.id.app_show_status).performClick();
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(9, RealmHelper.getApps().size());
        assertEquals("Nike", name(activity, 0));
        assertEquals("Notes", name(activity, 8));

        dialog = openAdd(activity);
        row(dialog.findViewById(R.id.servers_recycler), 0).performClick();
        // Cancel discards the toggle on row 0, so the store and the sheet stay as they were.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(9, RealmHelper.getApps().size());
        assertEquals(10, sheet(activity).getAdapter().getItemCount());
        assertEquals("Nike", name(activity, 0));

        // leaving the app closes the open dialog; opened again, it lists each app once
        openAdd(activity);
        controller.pause().resume();
        assertEquals(9, ((RecyclerView) openAdd(activity).findViewById(R.id.servers_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void startSheetRowsShowTheirStatus() {
        // Built directly without an activity; it has four fixed rows, the first reading Blocked in
        // orange and the others Not secured in red.
        StartAppSheetAdapter adapter = new StartAppSheetAdapter(host.app);
        assertEquals(4, adapter.getItemCount());
        String[] titles = {"Browser", "YouTube", "Facebook", "Twitter"};
        for (int i = 0; i < 4; i++) {
            // createViewHolder and bindViewHolder are public wrappers around the adapter's create
            // and bind callbacks, so rows are checked without a RecyclerView.
            StartAppSheetAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(host.app), 0);
            adapter.bindViewHolder(holder, i);
            TextView status = holder.itemView.findViewById(R.id.app_status);
            assertEquals(titles[i], ((TextView) holder.itemView.findViewById(R.id.app_title)).getText());
            assertEquals(i == 0 ? "Blocked" : "Not secured", status.getText());
            assertEquals(host.app.getColor(i == 0 ? R.color.orange : R.color.red), status.getCurrentTextColor());
        }
    }
}
