/*
 * Binds SearchActivity's views for ButterKnife. bind looks up each id in the source and casts it
 * into the matching field of the target. It also wires two clickable views to the activity's
 * onViewClicked, and unbind clears the fields again. The target's fields stay null until bind has
 * run, so it has to be called after the layout is inflated.
 */
package com.quavidex.wifiaudio.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifiaudio.R;

public class SearchActivity$$ViewBinder<T extends com.quavidex.wifiaudio.activity.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the source, and the quoted text names the
    // field or method in that error message.
    view = finder.findRequiredView(source, R.id.tv_ellipsis, "field 'tvEllipsis'");
    target.tvEllipsis = finder.castView(view, R.id.tv_ellipsis, "field 'tvEllipsis'");
    view = finder.findRequiredView(source, R.id.tv_setting, "field 'tvSetting' and method 'onViewClicked'");
    target.tvSetting = finder.castView(view, R.id.tv_setting, "field 'tvSetting'");
    // The debouncing listener collapses rapid repeated taps, so onViewClicked runs once for a
    // quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_no_wifi, "field 'layNoWifi'");
    target.layNoWifi = finder.castView(view, R.id.lay_no_wifi, "field 'layNoWifi'");
    view = finder.findRequiredView(source, R.id.lay_no_device, "field 'layNoDevice'");
    target.layNoDevice = finder.castView(view, R.id.lay_no_device, "field 'layNoDevice'");
    view = finder.findRequiredView(source, R.id.lay_search, "field 'laySearch'");
    target.laySearch = finder.castView(view, R.id.lay_search, "field 'laySearch'");
    view = finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
    target.tvResult = finder.castView(view, R.id.tv_result, "field 'tvResult'");
    view = finder.findRequiredView(source, R.id.lay_result, "field 'layResult'");
    target.layResult = finder.castView(view, R.id.lay_result, "field 'layResult'");
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.iv_loading, "field 'ivLoading'");
    // tv_config has no field in the target. It is looked up only to attach the click listener, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_config, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls each of the eight bound fields so the target no longer holds the views. Listeners set on
   * the views are left in place.
   */
  @Override public void unbind(T target) {
    target.tvEllipsis = null;
    target.tvSetting = null;
    target.layNoWifi = null;
    target.layNoDevice = null;
    target.laySearch = null;
    target.tvResult = null;
    target.layResult = null;
    target.ivLoading = null;
  }
}
