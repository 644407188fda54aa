/*
 * Sells VIP time as two consumable in-app products and tracks that time locally. onCreate binds
 * views, shows any remaining VIP days from the stored expiration timestamp, then creates the
 * BillingProcessor. Its onBillingInitialized callback loads prices into the buttons and unlocks
 * the purchase clicks. A completed purchase adds 31 or 365 days to the later of the stored
 * expiration and now, consumes the product so it can be bought again, and redraws the day count.
 * Back and the home button open a confirm dialog instead of leaving directly.
 */
package com.soldelin.appvpn.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;
import com.snipervpn.pro.R;

import java.util.ArrayList;
import java.util.List;

public class GetVipActivity extends AppCompatActivity {

    private static final String LOG_TAG = "iabv3";
    private static final long DAYS_IN_MONTH = 31;
    private static final long DAYS_IN_YEAR = 365;
    private static final long DAYS_IN_SIX_MONTHS = 180;
    /**
     * THOUSAND turns seconds into milliseconds, so with DAY_SECONDS (86,400) one day is 86,400,000
     * ms. All these constants are long, so 365 days = 31,536,000,000 ms does not overflow as an
     * int product would.
     */
    private static final long THOUSAND = 1000;
    private static final long DAY_SECONDS = 60 * 60 * 24;
    private static final String MERCHANT_ID = null;
    private static final String MONTHLY_VIP = "com.soldelin.hotvpn.monthly.inapp";
    private static final String YEAR_VIP = "com.soldelin.hotvpn.year.inapp";
    private BillingProcessor bp;
    @Bind(R.id.year_sub)
    Button years_sub;
    @Bind(R.id.economy)
    Button economy;
    @Bind(R.id.monthly_sub)
    Button monthly_sub;
    /**
     * Stays false until onBillingInitialized, so purchase clicks made before billing is ready do
     * nothing.
     */
    private boolean readyToPurchase = false;
    private boolean isVip = false;
    private int daysLeft = 0;

    @Bind(R.id.vip_left_days)
    TextView left_days;
    /**
     * Set when the product list could not be shown. It turns the day-count label into a button
     * that closes the screen.
     */
    private boolean nullpointer = false;
    @Bind(R.id.get_vip_main_layout)
    RelativeLayout rootView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_vip);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Runs before billing is set up, so an active VIP period is shown from stored data alone.
        checkVIP();

        doBilling();
    }

    private void doBilling() {
        String public_dev_key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        // Only warns. The BillingProcessor is still created below when the service is missing.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        bp = new BillingProcessor(this, public_dev_key, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                // Extend from the stored expiration date, or from now if it has already passed
                long currentVipExpDate = Math.max(Prefs.instance().getLong("VIP_EXPIRATION_DATE", System.currentTimeMillis()), System.currentTimeMillis());
                // Consuming the product lets it be bought again, since VIP time lives only in the
                // stored expiration date. Example: with 10 days left, a month purchase adds 31 ×
                // 86,400,000 = 2,678,400,000 ms, leaving 41 days from now.
                if (productId.equals(MONTHLY_VIP)) {
                    Toast.makeText(GetVipActivity.this, "Monthly VIP activated. Congratulations!", Toast.LENGTH_LONG).show();
                    bp.consumePurchase(MONTHLY_VIP);
                    Prefs.instance().putLong("VIP_EXPIRATION_DATE", currentVipExpDate + (DAYS_IN_MONTH * THOUSAND * DAY_SECONDS));
                } else if (productId.equals(YEAR_VIP)) {
                    Toast.makeText(GetVipActivity.this, "Year VIP activated. Congratulations!", Toast.LENGTH_SHORT).show();
                    bp.consumePurchase(YEAR_VIP);
                    Prefs.instance().putLong("VIP_EXPIRATION_DATE", currentVipExpDate + (DAYS_IN_YEAR * THOUSAND * DAY_SECONDS));
                }

                checkVIP();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Restored products are only logged here; the stored VIP time is not changed.
                for (String sku : bp.listOwnedProducts())
                    Log.d("123123", "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d("123123", "Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                ArrayList<String> products = new ArrayList<>();
                products.add(YEAR_VIP);
                products.add(MONTHLY_VIP);

                List<SkuDetails> productsResult = bp.getPurchaseListingDetails(products);
                updateUI(productsResult);
            }
        });
        bp.loadOwnedPurchasesFromGoogle();
    }



    private void checkVIP() {
        // -1 marks "no stored date" and is never in the future, so a user who never bought stays
        // non-VIP. Nothing here clears isVip or hides the label once the date has passed.
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isVip = true;
            // Integer division drops the partial day and the +1 adds it back. Example: 1.5 days
            // left is 129,600,000 ms, which gives 1 + 1 = 2 days.
            daysLeft = (int) (((vipExpirationDate - System.currentTimeMillis()) / THOUSAND / DAY_SECONDS) + 1);
            left_days.setVisibility(View.VISIBLE);
            left_days.setText(daysLeft + " VIP days left");
        }
    }

    /**
     * If the list is null, the first get throws NullPointerException and the screen switches to an
     * error state. The buttons are hidden, the label shows the could-not-load text, and through
     * nullpointer the label closes the screen when tapped.
     */
    private void updateUI(List<SkuDetails> productsResult) {
        try {
            // Index 0 is read as the monthly product and index 1 as the yearly one.
            SkuDetails monthSub = productsResult.get(0);
            SkuDetails yearSub = productsResult.get(1);
            economy.setText(String.format(getString(R.string.economy), 17));
            // The yearly title loses the app name text and every parenthesis. The monthly title
            // only loses the parenthesised app name, matched literally through the escaped
            // parentheses.
            years_sub.setText(yearSub.priceText + "\n" + yearSub.title
                    .replaceAll("Hot VPN- Fastest VPN Ever", "")
                    .replaceAll("\\(", "")
                    .replaceAll("\\)", ""));
            monthly_sub.setText(monthSub.priceText + "\n" +
                    monthSub.title.replaceAll("\\(Hot VPN- Fastest VPN Ever\\)", ""));
        } catch (NullPointerException e) {
            nullpointer = true;
            economy.setVisibility(View.GONE);
            years_sub.setVisibility(View.GONE);
            monthly_sub.setVisibility(View.GONE);
            left_days.setVisibility(View.VISIBLE);
            left_days.setText(getString(R.string.cant_get_product_list));

        }
    }

    @OnClick(R.id.monthly_sub)
    void monthPurchase() {
        // bp.purchase starts the Play purchase flow. Its outcome returns through onActivityResult
        // and then onProductPurchased.
        if (readyToPurchase) {
            bp.purchase(this, MONTHLY_VIP);
        }
    }

    @OnClick(R.id.year_sub)
    void yearPurchase() {
        if (readyToPurchase) {
            bp.purchase(this, YEAR_VIP);
        }
    }

    @OnClick(R.id.vip_left_days)
    void vipLeftDays() {
        if (nullpointer)
            finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only opens this dialog. The buy choice just
        // dismisses it to keep the user on the screen, and the decline choice closes the activity.
        final View dialog_customView = LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
        new MaterialDialog.Builder(this)
                .title(R.string.alert_vip_no_buy_title)
                .customView(dialog_customView, false)
                .positiveText(R.string.yes_buy_action)
                .negativeText(R.string.no_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onDestroy() {
        // Releases the billing service connection. The null check covers a destroy that happens
        // before bp was assigned.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            // Opens FaqActivity but leaves result false, falling out of the switch without a
            // break.
            case R.id.menu_faq:
                startActivity(new Intent(this, FaqActivity.class));

        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.faq, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a billing flow. Only other
        // results go on to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
