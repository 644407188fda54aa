/*
 * Tests the VIP purchase screen with the billing service unbindable, so the screen shows its
 * unavailable toast and buying starts nothing. VIP_EXPIRATION_DATE in Prefs decides whether the
 * days-left label shows and what it says, the back key asks through a MaterialDialog before
 * leaving, and the plan adapter is driven on its own to check each row's text, colour and click
 * callback.
 */
package com.soldelin.appvpn.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.snipervpn.pro.R;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetVipActivityTest {
    private static GetVipActivity start() {
        // no store here: as on such a device, the billing service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // Idling after setup lets posted startup work, such as the billing failure toast, run
        // before the test reads it.
        GetVipActivity a = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void vipSeesDaysLeftAndBuyingGrantsNothing() {
        // Three days less one hour ahead, about 2.96 days, which the label is expected to show as
        // 3.
        long end = System.currentTimeMillis() + 3 * 86400000L - 3600000;
        Prefs.instance().putLong("VIP_EXPIRATION_DATE", end);
        GetVipActivity a = start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app billing service is unavailable"));
        assertEquals("3 VIP days left", ((TextView) a.findViewById(R.id.vip_left_days)).getText().toString());
        // idle after each tap: butterknife re-enables clicks app-wide by a posted task
        for (int id : new int[] {R.id.monthly_sub, R.id.year_sub}) {
            a.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No purchase flow started and the expiration date is unchanged, since billing never
        // connected.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(end, Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1));
    }

    @Test
    public void backAsksBeforeLeavingAndMenuOpensFaq() {
        GetVipActivity a = start();
        // With no stored expiration date the days-left label is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.vip_left_days).getVisibility());
        shadowOf(a).clickMenuItem(R.id.menu_faq);
        assertEquals(FaqActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave without buying?", dialog.getTitleView().getText().toString());
        // The positive button means stay: the dialog closes and the activity keeps running, while
        // the negative button leaves.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing() || a.isFinishing());
        a.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Builds a plan titled Gold in USD; the price is in micros, so 4990000 shows as 4.99 and
     * 120000000 as 120.00.
     */
    private static VipPlan plan(String id, long micros, boolean bought) {
        VipPlan p = new VipPlan();
        p.productId = id;
        p.title = "Gold";
        p.priceAmountMicros = micros;
        p.priceCurr = "USD";
        p.isPurchased = bought;
        return p;
    }

    private static String shown(RecyclerView r, int i) {
        GetVipPlanAdapter.ViewHolder h = (GetVipPlanAdapter.ViewHolder) r.findViewHolderForAdapterPosition(i);
        // gray marks a row whose title uses accentGray, the colour expected for the purchased
        // plan.
        boolean gray = h.planTitle.getCurrentTextColor() == r.getContext().getColor(R.color.accentGray);
        return h.planTitle.getText() + "|" + h.baseCost.getText() + "|" + h.buyButton.getText() + (gray ? "|gray" : "");
    }

    @Test
    public void planRowsShowTitlePriceAndPurchase() {
        Context c = RuntimeEnvironment.getApplication();
        VipPlan[] plans = {plan("1_month", 4990000, true), plan("x", 120000000, false)};
        GetVipPlanAdapter adapter = new GetVipPlanAdapter(c, Arrays.asList(plans));
        VipPlan[] tapped = new VipPlan[1];
        adapter.setClickListener(p -> tapped[0] = p);
        RecyclerView r = new RecyclerView(c);
        r.setLayoutManager(new LinearLayoutManager(c));
        r.setAdapter(adapter);
        r.measure(0, 0);
        r.layout(0, 0, 480, 800);
        // Product id 1_month shows the one-month title instead of Gold, and being purchased shows
        // Purchased in gray; the other plan keeps its own title and a Buy button.
        assertEquals("VIP for one month|USD 4.99|Purchased|gray", shown(r, 0));
        assertEquals("Gold|USD 120.00|Buy", shown(r, 1));
        // Tapping Buy passes the very plan object of that row to the click listener.
        r.getChildAt(1).findViewById(R.id.buy_button).performClick();
        assertSame(plans[1], tapped[0]);
    }
}
