/*
 * Fills and clears the three annotated views of ConnectedActivity: bind looks each one up by id in
 * source and casts it into its field, and unbind sets the same fields back to null.
 */
package com.soldelin.appvpn;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.snipervpn.pro.R;

public class ConnectedActivity$$ViewBinder<T extends ConnectedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the quoted field description is the name used
    // in that error.
    view = finder.findRequiredView(source, R.id.connect_country_flag, "field 'connectedCountryFlag'");
    target.connectedCountryFlag = finder.castView(view, R.id.connect_country_flag, "field 'connectedCountryFlag'");
    view = finder.findRequiredView(source, R.id.ad_layout, "field 'adLayout'");
    target.adLayout = finder.castView(view, R.id.ad_layout, "field 'adLayout'");
    view = finder.findRequiredView(source, R.id.rate_layout, "field 'rateLayout'");
    target.rateLayout = finder.castView(view, R.id.rate_layout, "field 'rateLayout'");
  }

  @Override public void unbind(T target) {
    target.connectedCountryFlag = null;
    target.adLayout = null;
    target.rateLayout = null;
  }
}
