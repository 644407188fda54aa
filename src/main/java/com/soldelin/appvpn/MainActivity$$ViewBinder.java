/*
 * Connects MainActivity's layout to its fields and click handlers. bind looks up each required
 * view by id in source, casts it into the matching field of target, and gives four of the views
 * debounced listeners that call openChooseServer, startConnection, openWiFiSettings and
 * openMobileDataSettings. unbind sets the same thirteen fields back to null. bind has to run after
 * the activity's layout is set, or the id lookups fail.
 */
package com.soldelin.appvpn;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.snipervpn.pro.R;

import me.grantland.widget.AutofitTextView;

/**
 * T is bounded by MainActivity so each field and handler method can be reached directly on target.
 * Those members are package-private, which is why this binder sits in the same package.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from source, so a layout that lacks any of these
   * ids fails here at bind time rather than later on first use. The quoted description names the
   * field, and the method if there is one, in that error. target is final so the anonymous
   * listeners can capture it.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.app_sheet, "field 'appSheetRecyclerView'");
    target.appSheetRecyclerView = finder.castView(view, R.id.app_sheet, "field 'appSheetRecyclerView'");
    view = finder.findRequiredView(source, R.id.traffic_rest, "field 'trafficRestTextView'");
    target.trafficRestTextView = finder.castView(view, R.id.traffic_rest, "field 'trafficRestTextView'");
    view = finder.findRequiredView(source, R.id.server_action_text, "field 'serverActionText'");
    target.serverActionText = finder.castView(view, R.id.server_action_text, "field 'serverActionText'");
    // The description names both a field and a method because this view is stored and also wired
    // to a click handler.
    view = finder.findRequiredView(source, R.id.choose_server_country, "field 'chooseServerImageView' and method 'openChooseServer'");
    target.chooseServerImageView = finder.castView(view, R.id.choose_server_country, "field 'chooseServerImageView'");
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // current event. A double tap therefore opens the server picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.openChooseServer();
      }
    });
    // A debounced tap on the big connect area reaches startConnection, which chooses its action
    // from the activity's connectionState.
    view = finder.findRequiredView(source, R.id.connect_background, "field 'connectBackgroundLayout' and method 'startConnection'");
    target.connectBackgroundLayout = finder.castView(view, R.id.connect_background, "field 'connectBackgroundLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startConnection();
      }
    });
    view = finder.findRequiredView(source, R.id.connect_action, "field 'connectAction'");
    target.connectAction = finder.castView(view, R.id.connect_action, "field 'connectAction'");
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.network_connection_layout, "field 'networkConnectionLayout'");
    target.networkConnectionLayout = finder.castView(view, R.id.network_connection_layout, "field 'networkConnectionLayout'");
    // The two network-settings buttons get the same bind-then-listen treatment as the connect
    // area.
    view = finder.findRequiredView(source, R.id.open_wifi, "field 'openWiFiButton' and method 'openWiFiSettings'");
    target.openWiFiButton = finder.castView(view, R.id.open_wifi, "field 'openWiFiButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.openWiFiSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.open_mobile, "field 'openMobileButton' and method 'openMobileDataSettings'");
    target.openMobileButton = finder.castView(view, R.id.open_mobile, "field 'openMobileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.openMobileDataSettings();
      }
    });
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.drawer = null;
    target.navigationView = null;
    target.appSheetRecyclerView = null;
    target.trafficRestTextView = null;
    target.serverActionText = null;
    target.chooseServerImageView = null;
    target.connectBackgroundLayout = null;
    target.connectAction = null;
    target.mainLayout = null;
    target.networkConnectionLayout = null;
    target.openWiFiButton = null;
    target.openMobileButton = null;
  }
}
