/*
 * Binds the views of TodayOrderDetailActivity's layout into the activity's fields and wires up its
 * click handling, meeting ButterKnife's Unbinder contract. The constructor looks up each view by
 * resource id under a source view and throws if one is missing or has the wrong class. It also
 * keeps the six clickable views in its own fields so their listeners can be removed later. Every
 * click listener forwards to the activity's single onClick(View), so that method must tell the
 * views apart by id. unbind() undoes the binding once: it nulls the activity's fields, detaches
 * the listeners and throws if called a second time.
 */
package com.cyratix.taoguo.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.cyratix.taoguo.R;

public class TodayOrderDetailActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. unbind() sets it to null and then treats that null as the sign that
     * binding is already cleared.
     */
    private TodayOrderDetailActivity target;

    /**
     * Each of these six fields holds one clickable view found in the constructor, so unbind() can
     * detach its listener. That includes iv_back, which has no field on the activity.
     */
    private View view7f0903ef;
    private View view7f0902c7;
    private View view7f090439;
    private View view7f090416;
    private View view7f0903fb;
    private View view7f090388;

    /**
     * Binds against the window's decor view, so every id is searched across the whole activity
     * window. The activity's content view must already be set, or the required lookups throw.
     */
    public TodayOrderDetailActivity_ViewBinding(TodayOrderDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The quoted description passed with each id appears only in the exception message, which
     * names the field or method when a view is missing or has the wrong class.
     */
    public TodayOrderDetailActivity_ViewBinding(final TodayOrderDetailActivity target, View source) {
        this.target = target;

        target.ll_container = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'll_container'", LinearLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.net_error_cl = Utils.findRequiredViewAsType(source, R.id.net_error_cl, "field 'net_error_cl'", RelativeLayout.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", NestedScrollView.class);
        target.rl_address_container = Utils.findRequiredViewAsType(source, R.id.rl_address_container, "field 'rl_address_container'", RelativeLayout.class);
        target.buyer_name_tv = Utils.findRequiredViewAsType(source, R.id.buyer_name_tv, "field 'buyer_name_tv'", TextView.class);
        target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
        target.address_tv = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'address_tv'", TextView.class);
        target.delivery_date_tv = Utils.findRequiredViewAsType(source, R.id.delivery_date_tv, "field 'delivery_date_tv'", TextView.class);
        // Scratch reference for views that need both a field and a listener. findRequiredView
        // fetches the untyped view, castView checks its class for the field, and the same instance
        // is saved for unbind().
        View view;
        view = Utils.findRequiredView(source, R.id.ll_pick_nav, "field 'll_pick_nav' and method 'onClick'");
        target.ll_pick_nav = Utils.castView(view, R.id.ll_pick_nav, "field 'll_pick_nav'", LinearLayout.class);
        view7f0903ef = view;
        // DebouncingOnClickListener ignores further clicks until a reset it posts to the main
        // thread has run, so a fast double tap reaches target.onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked view itself. Because all six listeners call this same method,
                // the activity has to branch on p0's id.
                target.onClick(p0);
            }
        });
        target.tv_pick_detail_detail = Utils.findRequiredViewAsType(source, R.id.tv_pick_detail_detail, "field 'tv_pick_detail_detail'", TextView.class);
        target.tv_box_amounts = Utils.findRequiredViewAsType(source, R.id.tv_box_amounts, "field 'tv_box_amounts'", TextView.class);
        target.tv_goods_amounts = Utils.findRequiredViewAsType(source, R.id.tv_goods_amounts, "field 'tv_goods_amounts'", TextView.class);
        target.tv_discount_amounts = Utils.findRequiredViewAsType(source, R.id.tv_discount_amounts, "field 'tv_discount_amounts'", TextView.class);
        target.tv_yun_fei_exp = Utils.findRequiredViewAsType(source, R.id.tv_yun_fei_exp, "field 'tv_yun_fei_exp'", TextView.class);
        target.tv_real_amounts = Utils.findRequiredViewAsType(source, R.id.tv_real_amounts, "field 'tv_real_amounts'", TextView.class);
        target.ll_yun_fei = Utils.findRequiredViewAsType(source, R.id.ll_yun_fei, "field 'll_yun_fei'", LinearLayout.class);
        target.tv_yun_fei = Utils.findRequiredViewAsType(source, R.id.tv_yun_fei, "field 'tv_yun_fei'", TextView.class);
        target.tv_point_pick_shipping_prompt = Utils.findRequiredViewAsType(source, R.id.tv_point_pick_shipping_prompt, "field 'tv_point_pick_shipping_prompt'", TextView.class);
        target.tv_more_coupon = Utils.findRequiredViewAsType(source, R.id.tv_more_coupon, "field 'tv_more_coupon'", TextView.class);
        target.tv_ship_coupon_amounts = Utils.findRequiredViewAsType(source, R.id.tv_ship_coupon_amounts, "field 'tv_ship_coupon_amounts'", TextView.class);
        target.tv_real_pay_ship = Utils.findRequiredViewAsType(source, R.id.tv_real_pay_ship, "field 'tv_real_pay_ship'", TextView.class);
        // ll_ship_coupon follows the same pattern as ll_pick_nav: it is typed into a field, saved
        // for unbind() and routed to onClick.
        view = Utils.findRequiredView(source, R.id.ll_ship_coupon, "field 'll_ship_coupon' and method 'onClick'");
        target.ll_ship_coupon = Utils.castView(view, R.id.ll_ship_coupon, "field 'll_ship_coupon'", LinearLayout.class);
        view7f090416 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ll_real_ship_pay also gets both a field and a forwarding listener.
        view = Utils.findRequiredView(source, R.id.ll_real_ship_pay, "field 'll_real_ship_pay' and method 'onClick'");
        target.ll_real_ship_pay = Utils.castView(view, R.id.ll_real_ship_pay, "field 'll_real_ship_pay'", LinearLayout.class);
        view7f0903fb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ll_discount = Utils.findRequiredViewAsType(source, R.id.ll_discount, "field 'll_discount'", LinearLayout.class);
        target.ll_stall_tips = Utils.findRequiredViewAsType(source, R.id.ll_stall_tips, "field 'll_stall_tips'", LinearLayout.class);
        target.ll_community_bottom = Utils.findRequiredViewAsType(source, R.id.ll_community_bottom, "field 'll_community_bottom'", LinearLayout.class);
        // ll_view_map and ll_call below are bound the same way, each with its own saved reference.
        view = Utils.findRequiredView(source, R.id.ll_view_map, "field 'll_view_map' and method 'onClick'");
        target.ll_view_map = Utils.castView(view, R.id.ll_view_map, "field 'll_view_map'", LinearLayout.class);
        view7f090439 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_call, "field 'll_call' and method 'onClick'");
        target.ll_call = Utils.castView(view, R.id.ll_call, "field 'll_call'", LinearLayout.class);
        view7f090388 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // iv_back is looked up only for its click. The activity has no field for it, so unbind()
        // only detaches its listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        view7f0902c7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target to a local before the field is cleared. The nulling below still works
        // through the local, while a second call finds null and throws.
        TodayOrderDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these lets the views be collected with their window even if the activity object
        // itself is still referenced elsewhere.
        target.ll_container = null;
        target.tv_title = null;
        target.rv = null;
        target.net_error_cl = null;
        target.refreshLayout = null;
        target.scroll_view = null;
        target.rl_address_container = null;
        target.buyer_name_tv = null;
        target.tv_remark = null;
        target.address_tv = null;
        target.delivery_date_tv = null;
        target.ll_pick_nav = null;
        target.tv_pick_detail_detail = null;
        target.tv_box_amounts = null;
        target.tv_goods_amounts = null;
        target.tv_discount_amounts = null;
        target.tv_yun_fei_exp = null;
        target.tv_real_amounts = null;
        target.ll_yun_fei = null;
        target.tv_yun_fei = null;
        target.tv_point_pick_shipping_prompt = null;
        target.tv_more_coupon = null;
        target.tv_ship_coupon_amounts = null;
        target.tv_real_pay_ship = null;
        target.ll_ship_coupon = null;
        target.ll_real_ship_pay = null;
        target.ll_discount = null;
        target.ll_stall_tips = null;
        target.ll_community_bottom = null;
        target.ll_view_map = null;
        target.ll_call = null;

        // Each anonymous listener captures target. Without detaching them, the views would keep
        // the activity reachable through their listeners.
        view7f0903ef.setOnClickListener(null);
        view7f0903ef = null;
        view7f090416.setOnClickListener(null);
        view7f090416 = null;
        view7f0903fb.setOnClickListener(null);
        view7f0903fb = null;
        view7f090439.setOnClickListener(null);
        view7f090439 = null;
        view7f090388.setOnClickListener(null);
        view7f090388 = null;
        view7f0902c7.setOnClickListener(null);
        view7f0902c7 = null;
    }
}
