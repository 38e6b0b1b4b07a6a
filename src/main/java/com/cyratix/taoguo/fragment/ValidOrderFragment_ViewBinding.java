/*
 * Binds ValidOrderFragment's views and click handlers for a given root view, and undoes that on
 * unbind. The constructor looks up the refresh layout, list, network-error and empty views,
 * failing with a message naming the field if one is missing. Taps on the reload and empty-buy
 * buttons go to the fragment's OnClick through a debouncing listener. unbind nulls those fields
 * and detaches both listeners.
 */
package com.cyratix.taoguo.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.cyratix.taoguo.R;

public class ValidOrderFragment_ViewBinding implements Unbinder {
  private ValidOrderFragment target;

  /**
   * Kept only so unbind can detach the click listeners from these two views.
   */
  private View view7f0907be;

  private View view7f090883;

  public ValidOrderFragment_ViewBinding(final ValidOrderFragment target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.rl_net_error = Utils.findRequiredViewAsType(source, R.id.rl_net_error, "field 'rl_net_error'", RelativeLayout.class);
    target.ll_none = Utils.findRequiredViewAsType(source, R.id.ll_none, "field 'll_none'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'OnClick'");
    view7f090883 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_empty_buy, "method 'OnClick'");
    view7f0907be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ValidOrderFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.rv = null;
    target.rl_net_error = null;
    target.ll_none = null;

    view7f090883.setOnClickListener(null);
    view7f090883 = null;
    view7f0907be.setOnClickListener(null);
    view7f0907be = null;
  }
}
