/*
 * Wires ShareActivity's recycler, its "more" text view and its toolbar from the source. The "more"
 * view is stored on moreTextView and also gets a debounced listener that calls shareMore. unbind
 * nulls all three fields but leaves that listener on the view.
 */
package com.soldelin.appvpn.share;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.snipervpn.pro.R;

public class ShareActivity$$ViewBinder<T extends com.soldelin.appvpn.share.ShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, R.id.options_recycler, "field 'optionsRecycler'");
    target.optionsRecycler = finder.castView(view, R.id.options_recycler, "field 'optionsRecycler'");
    view = finder.findRequiredView(source, R.id.more, "field 'moreTextView' and method 'shareMore'");
    target.moreTextView = finder.castView(view, R.id.more, "field 'moreTextView'");
    // The view found for moreTextView is reused here, so one lookup serves both the field and the
    // click handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.shareMore();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    target.optionsRecycler = null;
    target.moreTextView = null;
    target.toolbar = null;
  }
}
