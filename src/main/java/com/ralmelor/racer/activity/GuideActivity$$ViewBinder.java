/*
 * Binds the guide screen's views for ButterKnife: bind looks up each required view by id in
 * source, casts it and stores it in the matching package-private field of the target, and unbind
 * clears those fields again so the activity no longer holds the views.
 */
package com.ralmelor.racer.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmelor.racer.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.c1, "field 'c1'");
    target.c1 = finder.castView(view, R.id.c1, "field 'c1'");
    view = finder.findRequiredView(source, R.id.c2, "field 'c2'");
    target.c2 = finder.castView(view, R.id.c2, "field 'c2'");
    view = finder.findRequiredView(source, R.id.c3, "field 'c3'");
    target.c3 = finder.castView(view, R.id.c3, "field 'c3'");
    view = finder.findRequiredView(source, R.id.c4, "field 'c4'");
    target.c4 = finder.castView(view, R.id.c4, "field 'c4'");
    view = finder.findRequiredView(source, R.id.c5, "field 'c5'");
    target.c5 = finder.castView(view, R.id.c5, "field 'c5'");
    view = finder.findRequiredView(source, R.id.rl_circle, "field 'rlCircle'");
    target.rlCircle = finder.castView(view, R.id.rl_circle, "field 'rlCircle'");
    // tvMenu is both stored and wired to onTvMenuClicked through a debouncing listener, which
    // drops a second click arriving right after the first.
    view = finder.findRequiredView(source, R.id.tvMenu, "field 'tvMenu' and method 'onTvMenuClicked'");
    target.tvMenu = finder.castView(view, R.id.tvMenu, "field 'tvMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvMenuClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays on the view.
    target.viewpager = null;
    target.c1 = null;
    target.c2 = null;
    target.c3 = null;
    target.c4 = null;
    target.c5 = null;
    target.rlCircle = null;
    target.tvMenu = null;
  }
}
