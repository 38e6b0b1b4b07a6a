/*
 * Binds the views of the order-confirmation screen into fields of a ConfirmOrderActivity and later
 * releases them, implementing ButterKnife's Unbinder. The constructor looks up each view by layout
 * id under a root view and stores it in the activity's field. It also hooks eight views to the
 * activity's single OnClick handler through debouncing listeners. This object keeps those eight
 * views in its own fields, because unbind needs them to detach the listeners. The binding must be
 * created after the activity's layout is in place, and unbind may be called only once; after it,
 * every bound field of the activity is null.
 */
package com.cyratix.taoguo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.view.MenuAndForkView;
import com.cyratix.taoguo.view.MenuBlurView;
import com.cyratix.taoguo.view.widget.PrimaryTab;

public class ConfirmOrderActivity_ViewBinding implements Unbinder {
  /**
   * The only link from the binding to the activity; unbind clears it and later treats null here as
   * the sign that the bindings were already released.
   */
  private ConfirmOrderActivity target;

  /**
   * Each of these eight fields keeps one view that received a click listener in the constructor;
   * unbind uses them to remove the listeners, so a view added to the click set needs a field here
   * and a matching pair of lines in unbind.
   */
  private View view7f090160;

  private View view7f0900bd;

  private View view7f09039d;

  private View view7f09039c;

  private View view7f090428;

  private View view7f0902c7;

  private View view7f090883;

  private View view7f090405;

  /**
   * Uses the window's decor view as the search root, so an id anywhere in the activity's window is
   * found; if this runs before setContentView the required views are absent and the lookups throw.
   */
  public ConfirmOrderActivity_ViewBinding(ConfirmOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Runs the lookups in a fixed order; the required lookups throw IllegalStateException, with the
   * quoted description in the message, when an id is not under source or the view is not the named
   * class, so a layout lacking any of these ids fails here rather than later.
   */
  public ConfirmOrderActivity_ViewBinding(final ConfirmOrderActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each view that also needs a listener, since the raw View is
    // needed both for the cast field and for the listener field.
    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_menu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tv_menu'", TextView.class);
    target.ll_wrapper = Utils.findRequiredViewAsType(source, R.id.ll_wrapper, "field 'll_wrapper'", LinearLayout.class);
    // Clickable views take three steps: find the raw view, cast it into the activity's field, then
    // keep it in a listener field and attach the listener; the description names both field and
    // method only for the error message.
    view = Utils.findRequiredView(source, R.id.balance_tv, "field 'balance_tv' and method 'OnClick'");
    target.balance_tv = Utils.castView(view, R.id.balance_tv, "field 'balance_tv'", TextView.class);
    view7f0900bd = view;
    // The listener captures the final target, so the view holds a reference to the activity until
    // unbind removes the listener; DebouncingOnClickListener filters rapid repeat taps before
    // calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All eight listeners call this same OnClick with the tapped view, so that method must
        // tell the sources apart by the view it receives.
        target.OnClick(p0);
      }
    });
    target.menuForkView = Utils.findRequiredViewAsType(source, R.id.menuForkView, "field 'menuForkView'", MenuAndForkView.class);
    target.menuBlurView = Utils.findRequiredViewAsType(source, R.id.menuBlurView, "field 'menuBlurView'", MenuBlurView.class);
    target.rpt_ll = Utils.findRequiredViewAsType(source, R.id.rpt_ll, "field 'rpt_ll'", LinearLayout.class);
    target.redpacket_tv = Utils.findRequiredViewAsType(source, R.id.redpacket_tv, "field 'redpacket_tv'", TextView.class);
    target.total_tv = Utils.findRequiredViewAsType(source, R.id.total_tv, "field 'total_tv'", TextView.class);
    target.tv_extra_info = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tv_extra_info'", TextView.class);
    target.ll_gold_container = Utils.findRequiredViewAsType(source, R.id.ll_gold_container, "field 'll_gold_container'", LinearLayout.class);
    target.balance_switch = Utils.findRequiredViewAsType(source, R.id.balance_switch, "field 'balance_switch'", SwitchCompat.class);
    target.rv_goods = Utils.findRequiredViewAsType(source, R.id.rv_goods, "field 'rv_goods'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // confirm_order_tv gets the same three-step wiring as balance_tv, and its taps also end in
    // OnClick.
    view = Utils.findRequiredView(source, R.id.confirm_order_tv, "field 'confirm_order_tv' and method 'OnClick'");
    target.confirm_order_tv = Utils.castView(view, R.id.confirm_order_tv, "field 'confirm_order_tv'", TextView.class);
    view7f090160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Stored as a plain View with no type check, so any view class in the layout satisfies this
    // field.
    target.net_error_cl = Utils.findRequiredView(source, R.id.net_error_cl, "field 'net_error_cl'");
    // The layout id here is spelled payment_cotainer_ll while the field is payment_container_ll;
    // the lookup follows the id, so a rename in the layout has to match this spelling.
    target.payment_container_ll = Utils.findRequiredViewAsType(source, R.id.payment_cotainer_ll, "field 'payment_container_ll'", LinearLayout.class);
    target.ll_discounts_check = Utils.findRequiredViewAsType(source, R.id.ll_discounts_check, "field 'll_discounts_check'", LinearLayout.class);
    target.ll_redpacket_check = Utils.findRequiredViewAsType(source, R.id.ll_redpacket_check, "field 'll_redpacket_check'", LinearLayout.class);
    target.iamge_redpacket_check = Utils.findRequiredViewAsType(source, R.id.iamge_redpacket_check, "field 'iamge_redpacket_check'", ImageView.class);
    target.iv_discounts_check = Utils.findRequiredViewAsType(source, R.id.iv_discounts_check, "field 'iv_discounts_check'", ImageView.class);
    target.text_discounts_hint = Utils.findRequiredViewAsType(source, R.id.text_discounts_hint, "field 'text_discounts_hint'", TextView.class);
    target.text_discounts_limit = Utils.findRequiredViewAsType(source, R.id.text_discounts_limit, "field 'text_discounts_limit'", TextView.class);
    target.linear_pro_container = Utils.findRequiredViewAsType(source, R.id.linear_pro_container, "field 'linear_pro_container'", LinearLayout.class);
    target.tv_discount_amount = Utils.findRequiredViewAsType(source, R.id.tv_discount_amount, "field 'tv_discount_amount'", TextView.class);
    target.ll_discount = Utils.findRequiredViewAsType(source, R.id.ll_discount, "field 'll_discount'", LinearLayout.class);
    target.primaryTab = Utils.findRequiredViewAsType(source, R.id.primaryTab, "field 'primaryTab'", PrimaryTab.class);
    // ll_delivery_info and ll_delivery_blank are bound separately and each gets its own listener,
    // so a tap on either reaches OnClick with its own view.
    view = Utils.findRequiredView(source, R.id.ll_delivery_info, "field 'll_delivery_info' and method 'OnClick'");
    target.ll_delivery_info = Utils.castView(view, R.id.ll_delivery_info, "field 'll_delivery_info'", LinearLayout.class);
    view7f09039d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_delivery_blank, "field 'll_delivery_blank' and method 'OnClick'");
    target.ll_delivery_blank = Utils.castView(view, R.id.ll_delivery_blank, "field 'll_delivery_blank'", LinearLayout.class);
    view7f09039c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tv_delivery_address = Utils.findRequiredViewAsType(source, R.id.tv_delivery_address, "field 'tv_delivery_address'", TextView.class);
    target.tv_delivery_shop = Utils.findRequiredViewAsType(source, R.id.tv_delivery_shop, "field 'tv_delivery_shop'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.ll_community_address_container = Utils.findRequiredViewAsType(source, R.id.ll_community_address_container, "field 'll_community_address_container'", LinearLayout.class);
    target.tv_community_point = Utils.findRequiredViewAsType(source, R.id.tv_community_point, "field 'tv_community_point'", TextView.class);
    target.tv_community_address = Utils.findRequiredViewAsType(source, R.id.tv_community_address, "field 'tv_community_address'", TextView.class);
    target.ll_community_switch = Utils.findRequiredViewAsType(source, R.id.ll_community_switch, "field 'll_community_switch'", LinearLayout.class);
    target.ll_view_map = Utils.findRequiredViewAsType(source, R.id.ll_view_map, "field 'll_view_map'", LinearLayout.class);
    target.ll_distance = Utils.findRequiredViewAsType(source, R.id.ll_distance, "field 'll_distance'", LinearLayout.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_distance'", TextView.class);
    target.ll_receive_name = Utils.findRequiredViewAsType(source, R.id.ll_receive_name, "field 'll_receive_name'", LinearLayout.class);
    target.tv_receive_name = Utils.findRequiredViewAsType(source, R.id.tv_receive_name, "field 'tv_receive_name'", TextView.class);
    target.ll_receive_mobile = Utils.findRequiredViewAsType(source, R.id.ll_receive_mobile, "field 'll_receive_mobile'", LinearLayout.class);
    target.tv_receive_mobile = Utils.findRequiredViewAsType(source, R.id.tv_receive_mobile, "field 'tv_receive_mobile'", TextView.class);
    target.ll_stall_tips = Utils.findRequiredViewAsType(source, R.id.ll_stall_tips, "field 'll_stall_tips'", LinearLayout.class);
    target.tv_type_tips = Utils.findRequiredViewAsType(source, R.id.tv_type_tips, "field 'tv_type_tips'", TextView.class);
    target.ll_delivery_rule = Utils.findRequiredViewAsType(source, R.id.ll_delivery_rule, "field 'll_delivery_rule'", LinearLayout.class);
    target.ll_pick_info = Utils.findRequiredViewAsType(source, R.id.ll_pick_info, "field 'll_pick_info'", LinearLayout.class);
    target.tv_pick_point = Utils.findRequiredViewAsType(source, R.id.tv_pick_point, "field 'tv_pick_point'", TextView.class);
    target.tv_pick_address = Utils.findRequiredViewAsType(source, R.id.tv_pick_address, "field 'tv_pick_address'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_switch, "field 'll_switch' and method 'OnClick'");
    target.ll_switch = Utils.castView(view, R.id.ll_switch, "field 'll_switch'", LinearLayout.class);
    view7f090428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_mobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'et_mobile'", EditText.class);
    target.ll_stall_info = Utils.findRequiredViewAsType(source, R.id.ll_stall_info, "field 'll_stall_info'", LinearLayout.class);
    target.tv_stall_name = Utils.findRequiredViewAsType(source, R.id.tv_stall_name, "field 'tv_stall_name'", TextView.class);
    target.tv_stall_address = Utils.findRequiredViewAsType(source, R.id.tv_stall_address, "field 'tv_stall_address'", TextView.class);
    target.et_name_stall = Utils.findRequiredViewAsType(source, R.id.et_name_stall, "field 'et_name_stall'", EditText.class);
    target.et_mobile_stall = Utils.findRequiredViewAsType(source, R.id.et_mobile_stall, "field 'et_mobile_stall'", EditText.class);
    target.ll_ship_coupon_sell_module = Utils.findRequiredViewAsType(source, R.id.ll_ship_coupon_sell_module, "field 'll_ship_coupon_sell_module'", LinearLayout.class);
    // Filled from the id tv_amounts, and the next line from tv_count, not from ids that match the
    // field names; search the layout by these ids when changing them.
    target.tv_ship_coupon_amounts = Utils.findRequiredViewAsType(source, R.id.tv_amounts, "field 'tv_ship_coupon_amounts'", TextView.class);
    target.tv_ship_coupon_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_ship_coupon_count'", TextView.class);
    target.tv_coupon_name = Utils.findRequiredViewAsType(source, R.id.tv_coupon_name, "field 'tv_coupon_name'", TextView.class);
    target.tv_sell_times = Utils.findRequiredViewAsType(source, R.id.tv_sell_times, "field 'tv_sell_times'", TextView.class);
    target.tv_expire = Utils.findRequiredViewAsType(source, R.id.tv_expire, "field 'tv_expire'", TextView.class);
    target.tv_cur_price = Utils.findRequiredViewAsType(source, R.id.tv_cur_price, "field 'tv_cur_price'", TextView.class);
    target.tv_origin_price = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'tv_origin_price'", TextView.class);
    target.tv_buy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'tv_buy'", TextView.class);
    target.ll_community_rule = Utils.findRequiredViewAsType(source, R.id.ll_community_rule, "field 'll_community_rule'", LinearLayout.class);
    target.tv_community_rule = Utils.findRequiredViewAsType(source, R.id.tv_community_rule, "field 'tv_community_rule'", TextView.class);
    // iv_back, tv_reload and ll_right are bound only for clicks; the activity has no field for
    // them, so the raw view goes straight into its listener field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    view7f0902c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'OnClick'");
    view7f090883 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_right, "method 'OnClick'");
    view7f090405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Releases in two stages: first the activity's view fields, then the listeners, so that neither
   * the activity nor this binding keeps references to the views.
   */
  @Override
  public void unbind() {
    // Copies the field to a local so the field can be nulled at once while the local is still used
    // below.
    ConfirmOrderActivity target = this.target;
    // A second call finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, any activity code that reads these fields gets null instead of a
    // view.
    target.tv_title = null;
    target.tv_menu = null;
    target.ll_wrapper = null;
    target.balance_tv = null;
    target.menuForkView = null;
    target.menuBlurView = null;
    target.rpt_ll = null;
    target.redpacket_tv = null;
    target.total_tv = null;
    target.tv_extra_info = null;
    target.ll_gold_container = null;
    target.balance_switch = null;
    target.rv_goods = null;
    target.scrollView = null;
    target.confirm_order_tv = null;
    target.net_error_cl = null;
    target.payment_container_ll = null;
    target.ll_discounts_check = null;
    target.ll_redpacket_check = null;
    target.iamge_redpacket_check = null;
    target.iv_discounts_check = null;
    target.text_discounts_hint = null;
    target.text_discounts_limit = null;
    target.linear_pro_container = null;
    target.tv_discount_amount = null;
    target.ll_discount = null;
    target.primaryTab = null;
    target.ll_delivery_info = null;
    target.ll_delivery_blank = null;
    target.tv_delivery_address = null;
    target.tv_delivery_shop = null;
    target.tv_name = null;
    target.ll_community_address_container = null;
    target.tv_community_point = null;
    target.tv_community_address = null;
    target.ll_community_switch = null;
    target.ll_view_map = null;
    target.ll_distance = null;
    target.tv_distance = null;
    target.ll_receive_name = null;
    target.tv_receive_name = null;
    target.ll_receive_mobile = null;
    target.tv_receive_mobile = null;
    target.ll_stall_tips = null;
    target.tv_type_tips = null;
    target.ll_delivery_rule = null;
    target.ll_pick_info = null;
    target.tv_pick_point = null;
    target.tv_pick_address = null;
    target.ll_switch = null;
    target.et_name = null;
    target.et_mobile = null;
    target.ll_stall_info = null;
    target.tv_stall_name = null;
    target.tv_stall_address = null;
    target.et_name_stall = null;
    target.et_mobile_stall = null;
    target.ll_ship_coupon_sell_module = null;
    target.tv_ship_coupon_amounts = null;
    target.tv_ship_coupon_count = null;
    target.tv_coupon_name = null;
    target.tv_sell_times = null;
    target.tv_expire = null;
    target.tv_cur_price = null;
    target.tv_origin_price = null;
    target.tv_buy = null;
    target.ll_community_rule = null;
    target.tv_community_rule = null;

    // Clearing each listener drops its captured reference to the activity, breaking the link from
    // view back to activity; the field is then nulled so this binding also lets go of the view.
    view7f0900bd.setOnClickListener(null);
    view7f0900bd = null;
    view7f090160.setOnClickListener(null);
    view7f090160 = null;
    view7f09039d.setOnClickListener(null);
    view7f09039d = null;
    view7f09039c.setOnClickListener(null);
    view7f09039c = null;
    view7f090428.setOnClickListener(null);
    view7f090428 = null;
    view7f0902c7.setOnClickListener(null);
    view7f0902c7 = null;
    view7f090883.setOnClickListener(null);
    view7f090883 = null;
    view7f090405.setOnClickListener(null);
    view7f090405 = null;
  }
}
