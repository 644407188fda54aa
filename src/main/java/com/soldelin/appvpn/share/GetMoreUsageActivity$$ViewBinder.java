/*
 * Wires GetMoreUsageActivity's views and its click handler. bind finds the coordinator layout and
 * the toolbar in the source, stores them on the target, and makes the share_100 view call
 * shareApp. unbind clears the two fields so the target no longer holds the views.
 */
package com.soldelin.appvpn.share;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.snipervpn.pro.R;

public class GetMoreUsageActivity$$ViewBinder<T extends com.soldelin.appvpn.share.GetMoreUsageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinator'");
    target.coordinator = finder.castView(view, R.id.coordinator, "field 'coordinator'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The share button only gets a listener and is not stored on a field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.share_100, "method 'shareApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.shareApp();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.coordinator = null;
    target.toolbar = null;
  }
}
