/*
 * Shows the post-connection screen: the flag of the stored default server country and a rating
 * panel. It reads the stored VIP expiry to set isVip. A user rating of four or more opens the
 * app's store page, using a market URI with a web URL fallback. Every rating change records its
 * time, and a separate button opens the store through AppUtils and records that a store visit
 * happened.
 */
package com.soldelin.appvpn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.appvpn.vpn.ServerUtils;
import com.snipervpn.pro.R;

public class ConnectedActivity extends AppCompatActivity {
  @Bind(R.id.connect_country_flag)
  ImageView connectedCountryFlag;
  @Bind(R.id.ad_layout)
  RelativeLayout adLayout;
  @Bind(R.id.rate_layout)
  RelativeLayout rateLayout;
  private RelativeLayout adView;
  private boolean isVip = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connected);
    ButterKnife.bind(this);
    // Without a stored country code the flag for "GB" is shown.
    String flagCode = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "GB");
    connectedCountryFlag.setImageResource(ServerUtils.getServerFlagByCode(flagCode));
    // Expiry is epoch milliseconds; the -1 default means no stored date counts as not VIP.
    long expirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
    if (expirationDate > System.currentTimeMillis()) {
      isVip = true;
    }
    showVote();
  }

  private void showVote() {
    rateLayout.setVisibility(View.VISIBLE);
    RatingBar ratingBar = rateLayout.findViewById(R.id.rate_the_app);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // fromUser skips changes set from code; e.g. a user rating of 3.5 opens nothing but still
        // reaches the timestamp write below.
        if (fromUser && rating >= 4) {
          Uri uri = Uri.parse("market://details?id=" + getPackageName());
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
          // NEW_TASK and MULTIPLE_TASK open the store in a separate task, and NO_HISTORY keeps it
          // off the back stack.
          goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                  Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          try {
            startActivity(goToMarket);
          } catch (ActivityNotFoundException e) {
            Intent exceptionIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            exceptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(exceptionIntent);
            // In the rating listener, RATE_MARKET_TRANSITION is written only on this fallback
            // path.
            Prefs.instance().putBoolean("RATE_MARKET_TRANSITION", true);
          }
        }
        // Runs for every rating change, whatever the value and whether or not the store opened.
        Prefs.instance().putLong("RATE_LAST_CHECK", System.currentTimeMillis());
      }
    });
    Button rateAppButton = rateLayout.findViewById(R.id.rate_app_button);
    rateAppButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = AppUtils.openPlayStore(ConnectedActivity.this, getPackageName());
        startActivity(intent);
        Prefs.instance().putBoolean("RATE_MARKET_TRANSITION", true);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar up arrow acts as back; any other item returns false and is left to other
      // handlers.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return false;
  }
}
