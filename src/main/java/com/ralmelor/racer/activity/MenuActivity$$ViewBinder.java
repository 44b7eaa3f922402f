/*
 * Binds the menu screen's views for ButterKnife: bind finds each required view by id, casts it
 * into the target's package-private field and wires tvMenu's clicks to onTvMenuClicked, while
 * unbind sets those fields back to null.
 */
package com.ralmelor.racer.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmelor.racer.R;

public class MenuActivity$$ViewBinder<T extends MenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a field description that ButterKnife puts in its error message if the id
    // is absent from source.
    view = finder.findRequiredView(source, R.id.rl_guide, "field 'rlGuide'");
    target.rlGuide = finder.castView(view, R.id.rl_guide, "field 'rlGuide'");
    view = finder.findRequiredView(source, R.id.tip1, "field 'tip1'");
    target.tip1 = finder.castView(view, R.id.tip1, "field 'tip1'");
    view = finder.findRequiredView(source, R.id.tip2, "field 'tip2'");
    target.tip2 = finder.castView(view, R.id.tip2, "field 'tip2'");
    view = finder.findRequiredView(source, R.id.iv_menu4, "field 'ivMenu4'");
    target.ivMenu4 = finder.castView(view, R.id.iv_menu4, "field 'ivMenu4'");
    view = finder.findRequiredView(source, R.id.iv_menu5, "field 'ivMenu5'");
    target.ivMenu5 = finder.castView(view, R.id.iv_menu5, "field 'ivMenu5'");
    view = finder.findRequiredView(source, R.id.tvMenu, "field 'tvMenu' and method 'onTvMenuClicked'");
    target.tvMenu = finder.castView(view, R.id.tvMenu, "field 'tvMenu'");
    // The debouncing listener ignores a click that follows the previous one too closely, so one
    // tap starts MainActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvMenuClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rlGuide = null;
    target.tip1 = null;
    target.tip2 = null;
    target.ivMenu4 = null;
    target.ivMenu5 = null;
    target.tvMenu = null;
  }
}
