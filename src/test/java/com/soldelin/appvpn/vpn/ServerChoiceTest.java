/*
 * Tests choosing a server from VPNActivity. The main screen's country button starts the list for
 * result; picking a row saves the server's country in Prefs and returns its SERVER_ID, which the
 * main screen shows as a flag and stores as DEFAULT_SERVER_ID before connecting. A paid server
 * sends a user whose VIP has ended to GetVipActivity and keeps the list open.
 */
package com.soldelin.appvpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.snipervpn.pro.R;
import com.soldelin.appvpn.Host;
import com.soldelin.appvpn.MainActivity;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.vip.GetVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {
    private final Host host = new Host();

    /**
     * Lays the list out at a fixed size so view holders exist, then taps the row at the given
     * adapter position.
     */
    private static void pick(Activity list, int row) {
        RecyclerView r = list.findViewById(R.id.servers_recycler);
        r.measure(0, 0);
        r.layout(0, 0, 480, 800);
        r.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static String country() {
        return Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", null);
    }

    @Test
    public void pickedServerIsShownAndConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the six servers of the startup scan, so the list opened next has its rows.
        Host.waitFor(() -> RealmHelper.getServers().size() == 6);
        main.findViewById(R.id.choose_server_country).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Built with the intent the main screen sent, as the activity that answers that request.
        VPNActivity list = Robolectric.buildActivity(VPNActivity.class, asked.intent).setup().get();
        pick(list, 2);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Row 2 is expected to be the server with id 3, whose country is DE.
        assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("SERVER_ID", -1));
        assertEquals("DE", country());

        // Hands the list's result back to the main screen as if the user had returned from it.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ImageView flag = main.findViewById(R.id.choose_server_country);
        assertEquals(R.drawable.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals(3, Prefs.instance().getInt("DEFAULT_SERVER_ID", -1));
        // connect() asks the API for DEFAULT_SERVER_ID; its answer leads to the VPN permission request
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void paidServerNeedsVip() {
        // Stores a paid server with id 5 in FR; the test expects it at row 0.
        RealmHelper.createServer(5, "FR", "France", "Paris", 45, true);
        // An expiration one second in the past means VIP has ended, so the pick opens the VIP
        // screen and saves no country.
        Prefs.instance().putLong("VIP_EXPIRATION_DATE", System.currentTimeMillis() - 1000);
        VPNActivity list = Robolectric.buildActivity(VPNActivity.class).setup().get();
        pick(list, 0);
        assertEquals(GetVipActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(list.isFinishing());
        assertNull(country());

        // A minute ahead counts as active VIP, so the same pick now returns id 5 and saves FR.
        Prefs.instance().putLong("VIP_EXPIRATION_DATE", System.currentTimeMillis() + 60000);
        pick(list, 0);
        assertEquals(5, shadowOf(list).getResultIntent().getIntExtra("SERVER_ID", -1));
        assertEquals("FR", country());
    }
}
