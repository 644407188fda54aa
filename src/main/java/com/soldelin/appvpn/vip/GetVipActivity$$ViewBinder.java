/*
 * Wires GetVipActivity's annotated views and click handlers. bind looks up each required view by
 * id from the source, casts it into the target's field, and for three of them attaches a debounced
 * listener that calls the target's purchase or label method. unbind clears the same six fields, so
 * it must follow bind, and the fields must not be read afterwards.
 */
package com.soldelin.appvpn.vip;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.snipervpn.pro.R;

public class GetVipActivity$$ViewBinder<T extends GetVipActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception that quotes this description string if the id is
    // absent, so every bound id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.year_sub, "field 'years_sub' and method 'yearPurchase'");
    target.years_sub = finder.castView(view, R.id.year_sub, "field 'years_sub'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
    // yearPurchase only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.yearPurchase();
      }
    });
    view = finder.findRequiredView(source, R.id.economy, "field 'economy'");
    target.economy = finder.castView(view, R.id.economy, "field 'economy'");
    view = finder.findRequiredView(source, R.id.monthly_sub, "field 'monthly_sub' and method 'monthPurchase'");
    target.monthly_sub = finder.castView(view, R.id.monthly_sub, "field 'monthly_sub'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.monthPurchase();
      }
    });
    view = finder.findRequiredView(source, R.id.vip_left_days, "field 'left_days' and method 'vipLeftDays'");
    target.left_days = finder.castView(view, R.id.vip_left_days, "field 'left_days'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vipLeftDays();
      }
    });
    view = finder.findRequiredView(source, R.id.get_vip_main_layout, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.get_vip_main_layout, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay attached to the
   * views.
   */
  @Override
  public void unbind(T target) {
    target.years_sub = null;
    target.economy = null;
    target.monthly_sub = null;
    target.left_days = null;
    target.rootView = null;
    target.toolbar = null;
  }
}
