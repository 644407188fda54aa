/*
 * Screen that offers more traffic in return for sharing the app. Tapping the share button reads
 * today's granted amount from Prefs, then either opens ShareActivity or shows a snackbar.
 * ShareActivity writes these counters after a share returns, and this screen only reads them.
 */
package com.soldelin.appvpn.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soldelin.appvpn.pref.Prefs;
import com.snipervpn.pro.R;

import org.joda.time.DateTime;

public class GetMoreUsageActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.coordinator)
    RelativeLayout coordinator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_more_usage);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout; until then toolbar is null and setSupportActionBar would get nothing.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is consumed; every other item is reported as unhandled so the
        // framework can process it.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @OnClick(R.id.share_100)
    void shareApp() {
        Prefs prefs = Prefs.instance();

        float dailyTraffic = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY",0f);
        // CURRENT_DAY holds the day-of-year on which the counter was last written, and -1 means no
        // day has been stored yet.
        int savedDay = prefs.getInt("CURRENT_DAY", -1);
        DateTime dateTime = new DateTime(System.currentTimeMillis());
        int currentDay = dateTime.getDayOfYear();

        // the daily counter only counts for the day it was saved on
        if(savedDay == -1 || savedDay != currentDay) {
            dailyTraffic = 0f;
        }

        // Example: the saved day is 40 and 200 has been granted. If today is 40, the snackbar
        // shows. If today is 41, the counter is reset to 0 above and ShareActivity opens.
        if(dailyTraffic < 200f) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);
        }else {
            Snackbar.make(coordinator,R.string.no_more_traffic_notification,Snackbar.LENGTH_LONG).show();
        }
    }
}
