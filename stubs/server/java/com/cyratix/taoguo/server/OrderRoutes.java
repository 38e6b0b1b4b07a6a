// Stand-in for the shop's server: orders (list, detail, cancel/refund/receive/delete), pre-sell orders,
// today's orders by day group, and delivery notes (发货单) with their freight settlement.
package com.cyratix.taoguo.server;

import com.cyratix.taoguo.server.ShopServer.Req;
import com.cyratix.taoguo.server.ShopState.Goods;
import com.cyratix.taoguo.server.ShopState.Note;
import com.cyratix.taoguo.server.ShopState.Order;
import com.cyratix.taoguo.server.ShopState.ShipCoupon;
import com.cyratix.taoguo.server.ShopState.Store;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.cyratix.taoguo.server.ShopServer.fail;
import static com.cyratix.taoguo.server.ShopServer.m;
import static com.cyratix.taoguo.server.ShopState.PAID;
import static com.cyratix.taoguo.server.ShopState.UNPAID;
import static com.cyratix.taoguo.server.ShopState.yuan;

final class OrderRoutes {
    static final String[] STATE_KEYS = {"state_new", "state_pay", "state_send", "state_delivery", "state_cancel"};
    static final int[] STATES = {UNPAID, PAID, ShopState.SENT, ShopState.DONE, ShopState.CANCELLED};

    static void register(ShopServer s) {
        s.route("app/order/order_list", q -> page(q, rows(s.st, q, o -> true)));
        s.route("app/order/order-detail-by-paysn", q -> detail(s.st, q));
        s.route("app/order/order_cancel_all", q -> {
            List<Order> os = live(s.st.orders(q.s("pay_sn")));
            if (os.isEmpty()) throw fail("订单不存在");
            boolean any = false;
            for (Order o : os) any |= s.st.cancel(o) || s.st.refund(o);
            if (!any) throw fail("订单当前状态不可取消");
            q.msg = ShopState.lead(os).refunded ? "退款成功，款项将原路退回" : "订单已取消";
            return m("order_state_name", ShopState.stateName(ShopState.lead(os)), "botton_group", ShopState.rowFlags(os));
        });
        s.route("app/order/order_cancel", q -> act(s.st, q, o -> s.st.cancel(o), "订单当前状态不可取消", "订单已取消"));
        s.route("app/order/order_refund_cancel", q -> act(s.st, q, o -> s.st.refund(o), "订单当前状态不可退款", "退款成功，款项将原路退回"));
        s.route("app/order/order_receive", q -> act(s.st, q, o -> {
            if (o.state != ShopState.SENT) return false;
            o.state = ShopState.DONE;
            return true;
        }, "订单当前状态不可收货", "确认收货成功"));
        s.route("app/order/order_delete", q -> act(s.st, q, o -> {
            if (o.state != ShopState.DONE && o.state != ShopState.CANCELLED) return false;
            o.deleted = true;
            return true;
        }, "订单当前状态不可删除", "订单已删除"));
        s.route("app/order/presell_list", q -> {
            List<Object> r = new ArrayList<>();
            for (Order o : sorted(s.st, q, x -> x.is_presell == 1)) r.add(presellRow(s.st, o));
            return page(q, r);
        });
        s.route("app/order/today_order_total", q -> todayGroups(s.st));
        s.route("app/order/today_cannel_order", q -> m("list", rows(s.st, q, o -> isToday(o) && o.state == ShopState.CANCELLED)));
        s.route("app/order/today_order_detail", q -> todayDetail(s.st, q));
        s.route("app/order/edit-order-remark", q -> {
            List<Order> g = dayGroup(s.st, q);
            for (Order o : g) o.remark = q.s("order_remark");
            q.msg = "提交成功";
            return m("order_remark", q.s("order_remark"));
        });
        s.route("app/shipping-coupon/change-shipping-coupon", q -> {
            List<Order> g = dayGroup(s.st, q);
            String key = ShopState.groupKey(g.get(0));
            int id = q.i("shipping_coupon_id", 0);
            ShipCoupon now = s.st.couponOf(key), next = null;
            for (ShipCoupon c : s.st.freeCoupons()) if (c.shipping_coupon_id == id) next = c;
            if (id != 0 && next == null && (now == null || now.shipping_coupon_id != id)) throw fail("运费券不可用");
            if (now != null && id != now.shipping_coupon_id) now.used_key = null;
            if (next != null) next.used_key = key;
            q.msg = "运费券已更换";
            return m("shipping_coupon_id", id);
        });
        s.route("app/order/after-cancel-order-shipping", q -> {
            Order o = s.st.order(q.i("order_id", 0));
            if (o == null) throw fail("订单不存在");
            String key = ShopState.groupKey(o);
            ShipCoupon now = s.st.couponOf(key), best = bestCoupon(s.st, key);
            return m("is_change", best != null && best != now ? 1 : 0, "shipping_coupon_id", best == null ? 0 : best.shipping_coupon_id);
        });
        s.route("app/logistics/list", q -> {
            List<Object> r = new ArrayList<>();
            List<Note> ns = new ArrayList<>(s.st.notes);
            ns.sort(Comparator.comparing((Note n) -> n.delivery_date).reversed());
            for (Note n : ns) {
                if ("1".equals(q.s("un_pay")) && s.st.noteDue(n) == 0) continue;
                List<Object> imgs = new ArrayList<>();
                for (int[] l : n.goods) imgs.add(m("goods_image", s.st.img(s.st.goods(l[0]).image)));
                r.add(m("logistics_order_id", n.logistics_order_id, "pay_sn", n.pay_sn, "delivery_date", n.delivery_date, "shopnc_name", n.shopname,
                        "goods_num", "" + n.goods.length, "shipping_amount", yuan(n.shipping), "goods_amount", yuan(s.st.noteGoods(n, false)),
                        "receive_state", "" + n.receive_state, "un_pay_amount", yuan(s.st.noteDue(n)), "goods_info", imgs));
            }
            return page(q, r);
        });
        s.route("app/logistics/detail", q -> noteDetail(s.st, q));
        s.route("app/logistics/logistics-pay", q -> {
            ShopState st = s.st;
            Note n = st.note(q.s("logistics_order_id"));
            if (n == null) throw fail("发货单不存在");
            long due = st.noteDue(n);
            if (due == 0) throw fail("该发货单无需支付");
            String code = q.s("payment_method");
            if ("predeposit".equals(code)) {
                st.checkCoins(q.s("paypwd"), due);
                st.member.predeposit -= due;
                n.paid += due;
                q.msg = "支付成功";
                return CheckoutRoutes.payData(code, n.pay_sn, 0, true);
            }
            if ("offline".equals(code) || st.payment(code) == null) throw fail("请选择在线支付方式");
            return CheckoutRoutes.payData(code, n.pay_sn, due, true);
        });
    }

    static List<Order> live(List<Order> os) {
        List<Order> r = new ArrayList<>();
        for (Order o : os) if (!o.deleted) r.add(o);
        return r;
    }

    interface Action {
        boolean run(Order o);
    }

    static Object act(ShopState st, Req q, Action a, String no, String ok) {
        Order o = st.order(q.i("order_id", 0));
        if (o == null || o.deleted) throw fail("订单不存在");
        if (!a.run(o)) throw fail(no);
        q.msg = ok;
        return m("order_id", "" + o.order_id, "order_state", o.state, "order_state_name", ShopState.stateName(o), "botton_group", ShopState.flags(o));
    }

    static int stateOf(Req q) {
        String k = q.s("order_state");
        for (int i = 0; i < STATE_KEYS.length; i++) if (STATE_KEYS[i].equals(k)) return STATES[i];
        return -1;
    }

    /** Orders newest first, filtered by order_state when given. */
    static List<Order> sorted(ShopState st, Req q, Predicate<Order> p) {
        int state = stateOf(q);
        List<Order> r = new ArrayList<>();
        for (Order o : st.orders) if (!o.deleted && p.test(o) && (state < 0 || o.state == state)) r.add(o);
        r.sort(Comparator.comparingLong((Order o) -> o.add_time).thenComparingInt(o -> o.order_id).reversed());
        return r;
    }

    /** One row per pay_sn (OrderListAdapter), holding the orders that pass the filter. */
    static List<Object> rows(ShopState st, Req q, Predicate<Order> p) {
        Map<String, List<Order>> bySn = new LinkedHashMap<>();
        for (Order o : sorted(st, q, p)) bySn.computeIfAbsent(o.pay_sn, k -> new ArrayList<>()).add(o);
        List<Object> r = new ArrayList<>();
        for (List<Order> os : bySn.values()) {
            List<Object> shops = new ArrayList<>();
            long total = 0;
            for (Order o : os) {
                Store so = st.store(o.store_id);
                total += st.total(o);
                shops.add(m("store_id", so.store_id, "store_name", so.store_name, "store_zone", so.store_zone, "order_id", o.order_id,
                        "order_sn", o.order_sn, "order_state_name", ShopState.stateName(o), "goods_list", st.goodsItems(o)));
            }
            Order lead = ShopState.lead(os);
            r.add(m("order_id", os.get(0).order_id, "pay_sn", lead.pay_sn, "add_time", ShopState.time(lead.add_time),
                    "order_state", lead.state, "order_state_name", ShopState.stateName(lead), "total_amount", yuan(total),
                    "botton_group", ShopState.rowFlags(os), "order_list", shops));
        }
        return r;
    }

    /** page (or curpage) from 1 and page_size; answers {list, has_more, total}. */
    static Object page(Req q, List<Object> all) {
        int page = Math.max(1, q.i("page", q.i("curpage", 1))), size = Math.max(1, q.i("page_size", 10));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return m("list", new ArrayList<>(all.subList(from, to)), "has_more", to < all.size(), "total", all.size());
    }

    static String modeName(String mode) {
        switch (mode) {
            case "is_dlyp": return "平台自提";
            case "is_community": return "小区自提";
            case "is_talls": return "档口自提";
            default: return "快递配送";
        }
    }

    /** Takes a pay_sn or an order_id (PreSellAdapter and the today screens pass the latter). */
    static Object detail(ShopState st, Req q) {
        String key = q.s("pay_sn");
        List<Order> os = live(st.orders(key));
        if (os.isEmpty()) {
            Order o = st.order(ShopServer.num(key, -1));
            if (o != null) os = live(st.orders(o.pay_sn));
        }
        if (os.isEmpty()) throw fail("订单不存在");
        Order lead = ShopState.lead(os);
        String address = ("isnot_dlyp".equals(lead.mode) ? "" : place(st, lead) + " ") + addressText(st, lead);
        String shop = "isnot_dlyp".equals(lead.mode) ? place(st, lead) : "";
        long goods = 0, ship = 0, rpt = 0, total = 0, box = 0, coupon = 0;
        List<Object> list = new ArrayList<>();
        for (Order o : os) {
            goods += st.goodsAmount(o);
            ship += o.shipping_amount;
            rpt += o.rpt_amount;
            total += st.total(o);
            box += st.boxAmount(o);
            coupon += o.coupon_amount;
            List<Object> gl = new ArrayList<>();
            for (int[] l : o.goods) {
                Map<String, Object> g = st.goodsItem(st.goods(l[0]), l[1]);
                g.put("goods_num", "" + l[1]);
                g.put("delivery_date", o.delivery_date);
                g.put("predict_delivery_time", o.is_presell == 1 ? "预售" : o.slot);
                gl.add(g);
            }
            Store so = st.store(o.store_id);
            list.add(m("store_id", "" + so.store_id, "store_name", so.store_name, "order_sn", o.order_sn, "order_id", "" + o.order_id,
                    "order_state_name", ShopState.stateName(o), "botton_group", ShopState.flags(o), "goods_list", gl));
        }
        String pay = "";
        for (ShopState.Pay p : st.payments) if (p.pay_code.equals(lead.payment_code)) pay = p.name;
        if (lead.pd_amount > 0) pay = pay.isEmpty() ? "金币支付" : pay + "+金币";
        return m("pay_sn", lead.pay_sn, "order_state", lead.state,
                "address_info", m("shopname", shop, "mob_phone", lead.mob_phone, "true_name", lead.true_name, "address", address,
                        "delivery", modeName(lead.mode), "payment", pay, "order_state", ShopState.stateName(lead), "add_time", ShopState.time(lead.add_time),
                        "remark", lead.remark),
                "payment_list", m("goods_amount", yuan(goods), "shipping_amount", yuan(ship), "rpt_amount", yuan(rpt), "total_amount", yuan(total),
                        "box_amount", yuan(box), "shipping_coupon_amount", yuan(coupon)),
                "order_list", list, "botton_group", ShopState.rowFlags(os));
    }

    static Object presellRow(ShopState st, Order o) {
        List<Object> gl = new ArrayList<>();
        for (int[] l : o.goods) {
            Goods g = st.goods(l[0]);
            gl.add(m("goods_id", g.goods_id, "goods_num", l[1], "goods_image", st.img(g.image), "goods_name", g.name));
        }
        Store so = st.store(o.store_id);
        return m("order_id", "" + o.order_id, "store_id", so.store_id, "store_name", so.store_name, "order_state", o.state,
                "order_state_name", ShopState.stateName(o), "order_amount", yuan(st.total(o)), "order_change_shipping_fee", yuan(o.shipping_amount),
                "order_goods_list", gl, "pay_sn1", o.pay_sn, "botton_group", ShopState.flags(o),
                "order_residual_time", o.state == UNPAID || o.state == PAID ? ShopState.md(o.delivery_date) : "");
    }

    static boolean isToday(Order o) {
        return o.is_presell == 0 && o.delivery_date.compareTo(LocalDate.now().toString()) >= 0;
    }

    static String tip(ShopState st, Order o) {
        switch (o.state) {
            case UNPAID: return "请在30分钟内完成支付，超时订单自动取消";
            case PAID: return o.cod ? "货到付款，送达时请支付¥" + yuan(st.total(o)) : "商家正在备货";
            case ShopState.SENT: return "预计" + ShopState.md(o.delivery_date) + o.slot + "送达";
            default: return "订单已完成，感谢您的购买";
        }
    }

    /** Active today-orders (delivery date today or later) grouped by address, warehouse, date and batch. */
    static Object todayGroups(ShopState st) {
        Map<String, List<Order>> gs = new LinkedHashMap<>();
        List<Order> all = new ArrayList<>(st.orders);
        all.sort(Comparator.comparing((Order o) -> o.delivery_date).thenComparingInt(o -> o.delivery_batch));
        for (Order o : all) if (!o.deleted && o.state != ShopState.CANCELLED && isToday(o)) gs.computeIfAbsent(ShopState.groupKey(o), k -> new ArrayList<>()).add(o);
        List<Object> r = new ArrayList<>();
        for (List<Order> g : gs.values()) {
            Order f = g.get(0);
            Map<Integer, Integer> goods = new LinkedHashMap<>();
            long amount = 0;
            int unpaid = 0;
            for (Order o : g) {
                amount += st.total(o);
                for (int[] l : o.goods) {
                    goods.merge(l[0], l[1], Integer::sum);
                    if (o.state == UNPAID) unpaid += l[1];
                }
            }
            List<Object> gl = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : goods.entrySet()) {
                Goods x = st.goods(e.getKey());
                gl.add(m("goods_id", "" + x.goods_id, "goods_num", "" + e.getValue(), "goods_image", st.img(x.image), "goods_name", x.name));
            }
            Map<String, Object> t = totals(st, g);
            r.add(m("address_id", ShopState.addrKey(f), "warehouse_id", "" + f.warehouse_id, "delivery_date", f.delivery_date,
                    "delivery_batch", "" + f.delivery_batch, "dlyp_id", f.dlyp_id, "community_point_id", f.community_point_id,
                    "order_type", orderType(f), "shopname", place(st, f), "true_name", f.true_name, "mob_phone", f.mob_phone,
                    "order_amount", yuan(amount), "total_amount", yuan(amount), "predict_shipping_amount", t.get("predict_shipping_amount"),
                    "shipping_coupon_amount", t.get("shipping_coupon_amount"), "pay_shipping_amount", t.get("pay_shipping_amount"),
                    "order_volume", t.get("order_volume"), "order_tips", g.size() + "笔订单" + (unpaid > 0 ? "，" + unpaid + "件商品待支付" : ""),
                    "predict_delivery_time", ShopState.md(f.delivery_date) + " " + f.slot, "unpay_goods_num", unpaid,
                    "buyer_id", "" + st.member.member_id, "order_goods", gl, "fullgift_order_good", new ArrayList<>()));
        }
        return r;
    }

    static int orderType(Order o) {
        switch (o.mode) {
            case "is_dlyp": return 2;
            case "is_community": return 3;
            case "is_talls": return 6;
            default: return 1;
        }
    }

    static String place(ShopState st, Order o) {
        switch (o.mode) {
            case "is_dlyp": return st.station(o.dlyp_id).address;
            case "is_community": return st.point(o.community_point_id).community_address_name;
            case "is_talls": return st.stall.get("store_name").getAsString();
            default: return st.address(o.address_id) == null ? "" : st.address(o.address_id).shopname;
        }
    }

    static String addressText(ShopState st, Order o) {
        switch (o.mode) {
            case "is_dlyp": return st.station(o.dlyp_id).area_info + st.station(o.dlyp_id).dlyp_address;
            case "is_community": return st.point(o.community_point_id).community_address;
            case "is_talls": return st.stall.get("store_address").getAsString();
            default: return st.address(o.address_id) == null ? "" : st.address(o.address_id).area_info + " " + st.address(o.address_id).address;
        }
    }

    /** The active orders of the day group named by address_id (the group's key), warehouse_id, delivery_date, delivery_batch. */
    static List<Order> dayGroup(ShopState st, Req q) {
        List<Order> g = new ArrayList<>();
        String key = ShopState.groupKey(q.s("address_id"), q.s("warehouse_id"), q.s("delivery_date"), q.s("delivery_batch"));
        for (Order o : st.group(key)) if (o.state != ShopState.CANCELLED) g.add(o);
        if (g.isEmpty()) throw fail("订单不存在");
        return g;
    }

    static ShipCoupon bestCoupon(ShopState st, String key) {
        if (st.group(key).isEmpty()) return null;
        long fee = (Long) totals(st, st.group(key)).get("fee");
        if (fee == 0) return null;
        ShipCoupon best = null, now = st.couponOf(key);
        List<ShipCoupon> cs = st.freeCoupons();
        if (now != null) cs.add(now);
        for (ShipCoupon c : cs) {
            long v = Math.min(c.price, fee), bv = best == null ? -1 : Math.min(best.price, fee);
            if (v > bv || v == bv && (c.price < best.price || c == now && c.price == best.price)) best = c;
        }
        return best;
    }

    /** Day group freight: predicted by volume, less the group's freight coupon. */
    static Map<String, Object> totals(ShopState st, List<Order> g) {
        long goods = 0, box = 0, rpt = 0, pd = 0, total = 0;
        double vol = 0;
        for (Order o : g) {
            if (o.state == ShopState.CANCELLED) continue;
            goods += st.goodsAmount(o);
            box += st.boxAmount(o);
            rpt += o.rpt_amount;
            pd += o.pd_amount;
            total += st.total(o);
            vol += st.volume(o);
        }
        Order f = g.get(0);
        long fee = st.freight(f.mode, vol, goods);
        ShipCoupon c = st.couponOf(ShopState.groupKey(f));
        long cut = c == null ? 0 : Math.min(c.price, fee);
        List<Object> cl = new ArrayList<>();
        List<ShipCoupon> cs = st.freeCoupons();
        if (c != null) cs.add(0, c);
        for (ShipCoupon x : cs) cl.add(m("shipping_coupon_id", x.shipping_coupon_id, "shipping_coupon_name", "运费券",
                "shipping_coupon_price", yuan(x.price), "expire_date", x.expire_date, "is_select", x == c ? 1 : 0));
        return m("goods_amount", yuan(goods), "box_amount", yuan(box), "rpt_amount", yuan(rpt), "pd_amount", yuan(pd),
                "order_amount", yuan(total), "total_amount", yuan(total), "order_volume", String.format("%.3fm³", vol),
                "predict_shipping_amount", yuan(fee), "pay_shipping_amount", yuan(fee - cut), "shipping_coupon_amount", yuan(cut),
                "shipping_coupon_max_price_notice", c == null ? (cl.isEmpty() || fee == 0 ? "" : cl.size() + "张可用") : c.price > fee ? "最高抵扣¥" + yuan(fee) : "",
                "shipping_coupon_list", cl, "fee", fee);
    }

    /** A day group whose last order went (cancelled or deleted) answers its address with an empty list. */
    static Object todayDetail(ShopState st, Req q) {
        String key = ShopState.groupKey(q.s("address_id"), q.s("warehouse_id"), q.s("delivery_date"), q.s("delivery_batch"));
        List<Order> g = new ArrayList<>(), gone = new ArrayList<>();
        for (Order o : st.orders) if (o.is_presell == 0 && ShopState.groupKey(o).equals(key)) (o.deleted || o.state == ShopState.CANCELLED ? gone : g).add(o);
        if (g.isEmpty() && gone.isEmpty()) throw fail("订单不存在");
        Order f = g.isEmpty() ? gone.get(0) : g.get(0);
        Map<String, Object> t = g.isEmpty() ? null : totals(st, g);
        if (t != null) t.remove("fee");
        Map<Integer, List<Object>> byState = new LinkedHashMap<>();
        for (int s : new int[]{UNPAID, PAID, ShopState.SENT, ShopState.DONE}) {
            for (Order o : g) {
                if (o.state != s) continue;
                Store so = st.store(o.store_id);
                List<Object> gl = new ArrayList<>();
                for (int[] l : o.goods) {
                    Goods x = st.goods(l[0]);
                    Map<String, Object> item = m("goods_id", x.goods_id, "goods_name", x.name, "goods_price", yuan(x.price), "goods_num", l[1],
                            "goods_spec", x.spec, "store_zone", so.store_zone, "goods_image", st.img(x.image), "goods_grade", x.grade, "fruit_box_id", x.box_id);
                    if (x.box_id > 0) item.put("fruit_box", m("fruit_box_name", st.boxes.get("" + x.box_id).fruit_box_name, "fruit_box_price", yuan(st.box(x))));
                    gl.add(item);
                }
                byState.computeIfAbsent(s, k -> new ArrayList<>()).add(m("order_type", orderType(o), "store_zone", so.store_zone,
                        "store_name", so.store_name, "order_id", "" + o.order_id, "pay_sn", o.pay_sn, "order_amount", yuan(st.total(o)),
                        "total_amount", yuan(st.total(o)), "goods_num", "" + st.goodsCount(o), "order_state", o.state,
                        "order_state_button", ShopState.stateName(o), "order_tips", tip(st, o), "store_address", so.store_address,
                        "count_down_time", o.state == UNPAID ? Math.max(0, o.add_time + ShopState.PAY_SECONDS - ShopState.now()) : 0,
                        "botton_group", ShopState.flags(o), "order_goods", gl));
            }
        }
        String address = addressText(st, f);
        String lat = "", lng = "", rname = "", rphone = "";
        if (f.dlyp_id > 0) {
            lat = st.station(f.dlyp_id).address_dimension;
            lng = st.station(f.dlyp_id).address_longitude;
        } else if (f.community_point_id > 0) {
            ShopState.Point p = st.point(f.community_point_id);
            lat = p.address_dimension;
            lng = p.address_longitude;
            rname = p.community_point_reciver_name;
            rphone = p.community_point_reciver_phone;
        }
        return m("shipping_rule_url", st.base + "h5/shipping-rule.html",
                "address", m("address", address, "shopname", place(st, f), "address_dimension", lat, "address_longitude", lng,
                        "community_point_id", f.community_point_id, "true_name", f.true_name, "member_id", "" + st.member.member_id,
                        "dlyp_id", f.dlyp_id, "mob_phone", f.mob_phone, "is_talls", "is_talls".equals(f.mode) ? 1 : 0,
                        "delivery_date", ShopState.md(f.delivery_date) + " " + f.slot, "order_remark", f.remark,
                        "community_reciver_name", rname, "community_reciver_phone", rphone),
                "total_amount", t, "list", new ArrayList<>(byState.values()));
    }

    static Object noteDetail(ShopState st, Req q) {
        Note n = st.note(q.s("logistics_id"));
        if (n == null) throw fail("发货单不存在");
        List<Object> gl = new ArrayList<>();
        double vol = 0;
        for (int[] l : n.goods) {
            Goods g = st.goods(l[0]);
            vol += g.volume * l[1];
            gl.add(m("goods_detail_name", g.name, "goods_grade", g.grade, "goods_image", st.img(g.image), "goods_specifications", g.spec,
                    "goods_num", "" + l[1], "goods_out_num", l[2], "amount_str", "¥" + yuan(g.price * (l[1] - l[2])),
                    "goods_volume", String.format("%.3fm³", g.volume * l[1]), "is_refund", l[2] > 0 ? 1 : 0));
        }
        long out = st.noteGoods(n, true);
        return m("logistics_order_id", n.logistics_order_id, "pay_sn", n.pay_sn, "buyer_name", st.member.true_name, "buyer_phone", st.member.mobile,
                "delivery_date", n.delivery_date, "shopname", n.shopname, "address", n.address,
                "order_amount_total", yuan(st.noteGoods(n, false)), "shipping_amount", yuan(n.shipping), "rpt_receipt", yuan(n.rpt),
                "online_amount", yuan(n.online), "online_refund_amount", yuan(out), "pre_refund_amount", out > 0 ? yuan(out) + "(缺货退款)" : "0.00",
                "should_amount", yuan(st.noteShould(n)), "change_amount", yuan(n.change), "scene_receipt", yuan(n.paid),
                "suf_refund_amount", "0.00", "is_shipping_refund", n.is_shipping_refund, "receive_state", "" + n.receive_state,
                "member_remark", n.remark, "order_volume", String.format("%.3fm³", vol), "shipping_coupon_amount", yuan(n.coupon),
                "un_pay_amount", yuan(st.noteDue(n)), "goods_list", gl);
    }
}
