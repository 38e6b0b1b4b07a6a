// Stand-in for the shop's server: checkout. pre_buy prices what is bought for the delivery mode,
// buy turns the same quote into orders, pay hands out the parameters of the chosen pay channel (or
// takes coins), and the notifyreturn paths report a payment's real state.
package com.cyratix.taoguo.server;

import com.cyratix.taoguo.server.ShopServer.Fail;
import com.cyratix.taoguo.server.ShopServer.Req;
import com.cyratix.taoguo.server.ShopState.Address;
import com.cyratix.taoguo.server.ShopState.CartLine;
import com.cyratix.taoguo.server.ShopState.CouponBuy;
import com.cyratix.taoguo.server.ShopState.Goods;
import com.cyratix.taoguo.server.ShopState.Note;
import com.cyratix.taoguo.server.ShopState.Order;
import com.cyratix.taoguo.server.ShopState.Packet;
import com.cyratix.taoguo.server.ShopState.Pay;
import com.cyratix.taoguo.server.ShopState.Point;
import com.cyratix.taoguo.server.ShopState.Rule;
import com.cyratix.taoguo.server.ShopState.ShipCoupon;
import com.cyratix.taoguo.server.ShopState.Station;
import com.cyratix.taoguo.server.ShopState.Store;
import com.cyratix.taoguo.server.ShopState.Template;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cyratix.taoguo.server.ShopServer.fail;
import static com.cyratix.taoguo.server.ShopServer.m;
import static com.cyratix.taoguo.server.ShopState.yuan;

/**
 * preBuy and buy both price the request through quote(). buy rebuilds the quote from its own
 * parameters and compares floruit_hash, so orders are only made on the figures the confirm page
 * showed.
 */
final class CheckoutRoutes {
    /**
     * These strings are both the values of logistics_method and the keys of address_arr in the
     * pre_buy answer.
     */
    static final String DELIVERY = "isnot_dlyp", PICK = "is_dlyp", POINT = "is_community", STALL = "is_talls";
    /**
     * The order matters: mode() falls back to the first mode here that every item supports.
     * Delivery wins over pickup, pickup over community point, and point over stall.
     */
    static final List<String> MODES = Arrays.asList(DELIVERY, PICK, POINT, STALL);

    /** One block of the confirm page: goods of one kind, warehouse and delivery date. */
    static class Group {
        /**
         * type is 1 plus the goods' separate flag for goods sent now, or 3 plus it for presell.
         * batch is the 1-based place of slot in the mode's slot list, and 1 for presell.
         */
        int type, wh, batch;
        /**
         * date is an ISO date (yyyy-MM-dd). slot is the part of the submit time after the date and
         * a space, and is empty for presell.
         */
        String date, slot = "";
        /**
         * Maps store_id to {goods_id, quantity} pairs. Insertion order is kept, so buy makes
         * orders in the order the goods were listed.
         */
        final Map<Integer, List<int[]>> stores = new LinkedHashMap<>();
        final List<ShipCoupon> coupons = new ArrayList<>();
        /**
         * Filled by buy. The first order here is the one that carries the group's freight and
         * coupon cut.
         */
        final List<Order> made = new ArrayList<>();
        /**
         * Amounts are in hundredths of a yuan, as payData divides by 100.
         */
        long goods, box, fee;
        /**
         * Cubic metres, shown with three decimals.
         */
        double vol;
        /**
         * At most one shipping coupon per group, taken from the shop's free coupons in quote().
         */
        ShipCoupon coupon;
    }

    static class Quote {
        /**
         * submit is "date slot", as built in times(); first is the earliest slot offered; hash is
         * 16 hex characters of an MD5.
         */
        String mode, submit, first, hash;
        /**
         * True only when submit_time equals one of the offered slots exactly.
         */
        boolean timeOk;
        Address addr, pointAddr;
        Station station;
        Point point;
        /**
         * all holds every requested goods id with its quantity, summed over cart lines. items
         * keeps only those that support the chosen mode; the rest are left out of the order.
         */
        final Map<Integer, Integer> all = new LinkedHashMap<>(), items = new LinkedHashMap<>();
        /**
         * The cart lines used, removed after buy when if_cart is "1".
         */
        final List<CartLine> cart = new ArrayList<>();
        final List<Group> groups = new ArrayList<>();
        final List<Object> days = new ArrayList<>();
        final List<Packet> packets = new ArrayList<>();
        final List<Rule> rules = new ArrayList<>();
        /**
         * packet and rule are what the quote applies; bestPacket and bestRule are the most
         * valuable qualifying ones, shown even when not applied.
         */
        Packet packet, bestPacket;
        Rule rule, bestRule;
        long goods, box, disc, fees;
    }

    static void register(ShopServer s) {
        s.route("app/buy/pre_buy", q -> preBuy(s, q));
        s.route("app/buy/buy", q -> buy(s.st, q));
        s.route("app/buy/payment-list", q -> {
            List<Object> r = new ArrayList<>();
            // Leaves out closed channels and offline. pre_buy's payment_list lists every channel
            // with its open flag instead.
            for (Pay p : s.st.payments) if (p.open == 1 && !"offline".equals(p.pay_code)) r.add(m("pay_code", p.pay_code, "name", p.name, "open", 1));
            return r;
        });
        s.route("app/buy/pay", q -> pay(s.st, q));
        s.route("app/shipping-coupon/buy", q -> buyCoupon(s.st, q));
        // All five notify paths behave the same; only the path differs.
        for (String n : new String[]{"wxpay_order_query", "union-pay", "yee-pay", "icbc-pay", "alipayreturn"}) {
            s.route("app/notifyreturn/" + n, q -> {
                String sn = q.s("pay_sn");
                // Takes the value after out_trade_no in the raw result text. For
                // {"out_trade_no":"P12"}, \W+ skips the quote-colon-quote and the group is P12. It
                // is used only when pay_sn is empty.
                Matcher mt = Pattern.compile("out_trade_no\\W+(\\w+)").matcher(q.s("result"));
                if (sn.isEmpty() && mt.find()) sn = mt.group(1);
                if (!s.st.isPaid(sn)) throw fail("支付未完成");
                q.msg = "支付成功";
                return m("pay_sn", sn, "pay_state", 1);
            });
        }
    }

    /**
     * Any mode other than the first three, STALL included, reads is_store_dlyp.
     */
    static boolean supports(Goods g, String mode) {
        switch (mode) {
            case DELIVERY: return g.is_logistics == 1;
            case PICK: return g.is_dlyp == 1;
            case POINT: return g.is_community == 1;
            default: return g.is_store_dlyp == 1;
        }
    }

    /**
     * False for an empty map; one supporting item is enough.
     */
    static boolean anySupports(ShopState st, Map<Integer, Integer> items, String mode) {
        for (int id : items.keySet()) if (supports(st.goods(id), mode)) return true;
        return false;
    }

    /** cart_id is "id,id" (or "id|num,..."); else goods_id + goods_num. */
    static void items(ShopState st, Req q, Quote Q) {
        String cart = q.s("cart_id");
        if (!cart.isEmpty()) {
            for (String part : cart.split(",")) {
                // Blank parts such as a trailing comma are skipped. If every part is blank, the
                // empty check below fails.
                if (part.trim().isEmpty()) continue;
                String[] a = part.split("\\|");
                CartLine c = null;
                for (CartLine l : st.cart) if (l.cart_id == ShopServer.num(a[0], -1)) c = l;
                // An id that matches no cart line rejects the whole request.
                if (c == null) throw fail("购物车商品不存在");
                Q.cart.add(c);
                Q.all.merge(c.goods_id, a.length > 1 ? ShopServer.num(a[1], 1) : c.goods_num, Integer::sum);
            }
        } else {
            // A direct buy needs an existing goods_id and a positive goods_num.
            if (st.goods(q.i("goods_id", 0)) == null) throw fail("商品不存在");
            if (q.i("goods_num", 0) <= 0) throw fail("请选择购买数量");
            Q.all.put(q.i("goods_id", 0), q.i("goods_num", 0));
        }
        if (Q.all.isEmpty()) throw fail("请选择要购买的商品");
        // Every requested item must be on sale (state 1), even one the mode filter drops later.
        for (int id : Q.all.keySet()) if (st.goods(id).state != 1) throw fail(st.goods(id).name + "已下架");
    }

    /** The mode is told by what the app sends for it (see ConfirmOrderActivity.getData / doConfirmOrder). */
    static String mode(ShopState st, Req q, Map<Integer, Integer> items) {
        // is_talls "1" wins outright.
        if ("1".equals(q.s("is_talls"))) return STALL;
        // When all three ids are sent, a valid logistics_method is honoured if at least one item
        // supports it. Otherwise the first mode that all items support is used. With A supporting
        // delivery and pick, and B only pick, delivery fails on B, so the result is PICK.
        if (q.has("address_id") && q.has("dlyp_id") && q.has("community_point_id")) {
            if (MODES.contains(q.s("logistics_method")) && anySupports(st, items, q.s("logistics_method"))) return q.s("logistics_method");
            for (String m : MODES) {
                boolean all = true;
                for (int id : items.keySet()) all &= supports(st.goods(id), m);
                if (all) return m;
            }
            return DELIVERY;
        }
        // Partial forms are told apart by which keys are present, checked in this order.
        if (q.has("shipping_coupon_json")) return DELIVERY;
        if (q.has("dlyp_id")) return PICK;
        if (q.has("address_id") || q.has("community_point_id")) return POINT;
        return DELIVERY;
    }

    /**
     * Steps run in a fixed order: grouping reads Q.submit, so times() must run first, and
     * discounts() needs Q.goods, which is summed while groups are totalled.
     */
    static Quote quote(ShopState st, Req q) {
        Quote Q = new Quote();
        items(st, q, Q);
        Q.mode = mode(st, q, Q.all);
        for (Map.Entry<Integer, Integer> e : Q.all.entrySet()) if (supports(st.goods(e.getKey()), Q.mode)) Q.items.put(e.getKey(), e.getValue());
        // Fails only when no item at all supports the chosen mode.
        if (Q.items.isEmpty()) throw fail("订单商品不支持该配送方式");
        place(st, q, Q);
        times(st, q, Q);
        LocalDate today = LocalDate.now();
        Map<String, Group> gs = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : Q.items.entrySet()) {
            Goods g = st.goods(e.getKey());
            int n = e.getValue();
            boolean pre = g.presell_days > 0;
            // Presell goods go on today plus presell_days; others go on the chosen delivery day,
            // the first 10 characters of submit.
            String date = pre ? today.plusDays(g.presell_days).toString() : Q.submit.substring(0, 10);
            // Goods of one kind, warehouse and day share a group. A presell item with separate 1
            // lands in type 4.
            int type = (pre ? 3 : 1) + g.separate;
            Group G = gs.get(type + "|" + g.warehouse_id + "|" + date);
            if (G == null) {
                gs.put(type + "|" + g.warehouse_id + "|" + date, G = new Group());
                G.type = type;
                G.wh = g.warehouse_id;
                G.date = date;
                G.slot = pre ? "" : Q.submit.substring(11);
                // With slots [a, b, c] and b chosen, batch is 2.
                G.batch = pre ? 1 : st.slots.get(slotKey(Q.mode)).indexOf(G.slot) + 1;
            }
            G.stores.computeIfAbsent(g.store_id, k -> new ArrayList<>()).add(new int[]{g.goods_id, n});
            G.goods += g.price * n;
            G.box += st.box(g) * n;
            G.vol += g.volume * n;
        }
        Map<String, Integer> chosen = new HashMap<>();
        String json = q.s("shipping_coupon_json");
        // Each element names a group by delivery_date|warehouse_id|delivery_batch, the same three
        // fields pre_buy sends per group, and picks a coupon for it. Text that is not a JSON array
        // is ignored.
        if (json.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                chosen.put(str(o, "delivery_date") + "|" + str(o, "warehouse_id") + "|" + str(o, "delivery_batch"), ShopServer.num(str(o, "shipping_coupon_id"), 0));
            }
        }
        // taken stops one coupon from going to two groups; when two groups pick the same id, the
        // earlier group keeps it.
        List<ShipCoupon> free = st.freeCoupons(), taken = new ArrayList<>();
        for (Group G : gs.values()) {
            Q.groups.add(G);
            G.fee = st.freight(Q.mode, G.vol, G.goods);
            Q.goods += G.goods;
            Q.box += G.box;
            Q.fees += G.fee;
            Integer id = chosen.get(G.date + "|" + G.wh + "|" + G.batch);
            // Coupons apply only to delivery groups that have freight and a chosen id.
            if (!DELIVERY.equals(Q.mode) || G.fee == 0 || id == null) continue;
            for (ShipCoupon c : free) {
                if (c.shipping_coupon_id == id && !taken.contains(c)) {
                    G.coupon = c;
                    taken.add(c);
                }
            }
        }
        // Runs after every group has picked, so a group is offered its own coupon plus those no
        // group took.
        for (Group G : Q.groups) {
            if (DELIVERY.equals(Q.mode) && G.fee > 0) for (ShipCoupon c : free) if (c == G.coupon || !taken.contains(c)) G.coupons.add(c);
        }
        discounts(st, q, Q);
        // The hash covers mode, items, slot, totals, the place ids and the chosen discounts and
        // coupons. A change in any of these between pre_buy and buy makes buy refuse.
        StringBuilder h = new StringBuilder(Q.mode).append(Q.items).append(Q.submit).append(Q.disc).append(Q.goods).append(Q.box);
        h.append(Q.addr == null ? 0 : Q.addr.address_id).append(Q.station == null ? 0 : Q.station.dlyp_id);
        h.append(Q.pointAddr == null ? 0 : Q.pointAddr.address_id).append(Q.packet == null ? 0 : Q.packet.rpacket_id).append(Q.rule == null ? 0 : Q.rule.rule_id);
        for (Group G : Q.groups) h.append(G.coupon == null ? 0 : G.coupon.shipping_coupon_id).append(',');
        Q.hash = sign(h.toString()).substring(0, 16);
        return Q;
    }

    /**
     * A missing or JSON-null key gives "", and a number comes back as its text, so 3 gives "3".
     */
    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Pickup and stall share the "pick" slot list; delivery and community use "delivery".
     */
    static String slotKey(String mode) {
        return PICK.equals(mode) || STALL.equals(mode) ? "pick" : "delivery";
    }

    static void place(ShopState st, Req q, Quote Q) {
        double lat = q.d("dimension"), lng = q.d("longitude");
        int aid = q.i("address_id", 0);
        // Q.addr is filled in every mode, so pre_buy can always show a delivery address. A given
        // address is used only in delivery mode and only when it is not tied to a community point;
        // otherwise the default address is used.
        Address a = DELIVERY.equals(Q.mode) ? st.address(aid) : null;
        Q.addr = a != null && a.community_point_id == 0 ? a : defaultAddress(st);
        Q.station = PICK.equals(Q.mode) ? st.station(q.i("dlyp_id", 0)) : null;
        // Without a valid chosen station, the nearest one is used. The first station is kept when
        // no positive coordinates were sent.
        if (Q.station == null && !st.stations.isEmpty()) {
            Q.station = st.stations.get(0);
            for (Station s : st.stations) if (lat > 0 && lng > 0 && km(lat, lng, s.address_dimension, s.address_longitude) < km(lat, lng, Q.station.address_dimension, Q.station.address_longitude)) Q.station = s;
        }
        if (POINT.equals(Q.mode)) {
            Address pa = st.address(aid);
            // In point mode, an address tied to a point beats a bare community_point_id.
            if (pa != null && pa.community_point_id > 0) {
                Q.pointAddr = pa;
                Q.point = st.point(pa.community_point_id);
            } else {
                Q.point = st.point(q.i("community_point_id", 0));
            }
        }
        if (Q.point == null && !st.points.isEmpty()) {
            Q.point = st.points.get(0);
            if (lat > 0 && lng > 0) {
                for (Point p : st.points) if (km(lat, lng, p.address_dimension, p.address_longitude) < km(lat, lng, Q.point.address_dimension, Q.point.address_longitude)) Q.point = p;
            } else {
                // Without coordinates, the point of the last address that has one is used, and the
                // first point stays if none has.
                for (Address x : st.addresses) if (x.community_point_id > 0) Q.point = st.point(x.community_point_id);
            }
        }
        if (Q.pointAddr == null && Q.point != null) Q.pointAddr = pointAddress(st, Q.point.community_point_id);
    }

    /**
     * Takes the first non-community address, then the first one marked is_default "1". For A,
     * B(default), C(default) this gives B, and null when there is none.
     */
    static Address defaultAddress(ShopState st) {
        Address r = null;
        for (Address a : st.addresses) if (a.community_point_id == 0 && (r == null || "1".equals(a.is_default) && !"1".equals(r.is_default))) r = a;
        return r;
    }

    /**
     * The last address of that point, or null.
     */
    static Address pointAddress(ShopState st, int pointId) {
        Address r = null;
        for (Address a : st.addresses) if (a.community_point_id == pointId) r = a;
        return r;
    }

    /**
     * Spherical law of cosines with a 6371 km radius. Two points one degree of latitude apart on a
     * meridian give about 111.2. min(1, …) stops rounding just above 1 from making acos return NaN
     * for the same spot. la and ln must parse as numbers.
     */
    static double km(double lat, double lng, String la, String ln) {
        double a = Math.toRadians(Double.parseDouble(la)), b = Math.toRadians(lat), dl = Math.toRadians(Double.parseDouble(ln) - lng);
        return 6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dl)));
    }

    static String distance(Req q, String la, String ln) {
        double lat = q.d("dimension"), lng = q.d("longitude");
        // Empty unless the client sent positive coordinates; otherwise one decimal, such as
        // "3.4km".
        return lat > 0 && lng > 0 ? String.format("%.1fkm", km(lat, lng, la, ln)) : "";
    }

    /** Slots for tomorrow and the day after; delivery and community share one list, pickup and stall the other. */
    static void times(ShopState st, Req q, Quote Q) {
        // An unoffered or missing submit_time falls back to the first slot of tomorrow, and timeOk
        // stays false, which buy rejects for timed groups.
        List<String> slots = st.slots.get(slotKey(Q.mode));
        String want = q.s("submit_time");
        for (int d = 1; d <= 2; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            List<Object> child = new ArrayList<>();
            for (String slot : slots) {
                String sub = day + " " + slot;
                if (Q.first == null) Q.first = sub;
                Q.timeOk |= sub.equals(want);
                child.add(m("delivery_time", slot, "submit_time", sub));
            }
            // Labels read like 明天(05-07), month and day padded to two digits.
            Q.days.add(m("date_lable", (d == 1 ? "明天" : "后天") + String.format("(%02d-%02d)", day.getMonthValue(), day.getDayOfMonth()), "time_child", child));
        }
        Q.submit = Q.timeOk ? want : Q.first;
    }

    /**
     * Type 2 is a rate coupon with rate in tenths. Rate 85 on goods of 10000 saves 10000*15/100 =
     * 1500, capped by max when max is positive. Integer division rounds down. Other types save
     * their fixed price.
     */
    static long value(Packet p, long goods) {
        if (p.type != 2) return p.price;
        long v = goods * (100 - p.rate) / 100;
        return p.max > 0 ? Math.min(v, p.max) : v;
    }

    static String rate(Packet p) {
        // 85 gives "8.5" and 80 gives "8".
        return p.rate % 10 == 0 ? "" + p.rate / 10 : p.rate / 10 + "." + p.rate % 10;
    }

    static String label(Packet p) {
        // Removing ".00" lets whole amounts show without decimals.
        return (p.type == 2 ? rate(p) + "折券" : "满" + yuan(p.limit) + "减" + yuan(p.price)).replace(".00", "");
    }

    static String label(Rule r) {
        return ("满" + yuan(r.limit) + "减" + yuan(r.reduction)).replace(".00", "");
    }

    /** A red packet or a full reduction (never both); blank ids ask for the better one, "-1" for none. */
    static void discounts(ShopState st, Req q, Quote Q) {
        // A packet or rule qualifies when the goods total reaches its limit. Ties for best keep
        // the earlier one.
        for (Packet p : st.usablePackets()) if (Q.goods >= p.limit) Q.packets.add(p);
        for (Rule r : st.rules) if (Q.goods >= r.limit) Q.rules.add(r);
        for (Packet p : Q.packets) if (Q.bestPacket == null || value(p, Q.goods) > value(Q.bestPacket, Q.goods)) Q.bestPacket = p;
        for (Rule r : Q.rules) if (Q.bestRule == null || r.reduction > Q.bestRule.reduction) Q.bestRule = r;
        // Stall orders get the lists and the best picks for display but no discount.
        if (STALL.equals(Q.mode)) return;
        String rp = q.s("rpacket_id"), fr = q.s("activity_full_reduction_rule_id");
        // A matching packet id wins; the rule id is only read when no packet matched.
        for (Packet p : Q.packets) if (rp.equals("" + p.rpacket_id)) Q.packet = p;
        if (Q.packet == null) for (Rule r : Q.rules) if (fr.equals("" + r.rule_id)) Q.rule = r;
        // The automatic choice happens only when both ids are blank. A packet saving 1500 beats a
        // rule of 1000, and ties go to the rule. A "-1" or unknown id leaves no discount.
        if (Q.packet == null && Q.rule == null && rp.isEmpty() && fr.isEmpty()) {
            long pv = Q.bestPacket == null ? 0 : value(Q.bestPacket, Q.goods), rv = Q.bestRule == null ? 0 : Q.bestRule.reduction;
            if (pv > rv) Q.packet = Q.bestPacket;
            else Q.rule = Q.bestRule;
        }
        Q.disc = Q.packet != null ? value(Q.packet, Q.goods) : Q.rule != null ? Q.rule.reduction : 0;
    }

    static Object preBuy(ShopServer s, Req q) {
        ShopState st = s.st;
        Quote Q = quote(st, q);
        ShopState.Member mb = st.member;
        // The delivery entry is always present, with address_id -1 when there is no address. Point
        // and stall entries depend on Q.all, the goods before mode filtering.
        Map<String, Object> arr = m("default", Q.mode, DELIVERY, Q.addr == null ? m("address_id", -1) : addressJson(Q.addr));
        if (Q.station != null) arr.put(PICK, stationJson(q, Q.station, mb.true_name, mb.mobile));
        if (Q.point != null && anySupports(st, Q.all, POINT)) arr.put(POINT, pointJson(st, q, Q.point, Q.pointAddr));
        if (anySupports(st, Q.all, STALL)) {
            // The shop's stall data is kept as JSON text and gets the member's name and phone
            // added.
            Map<String, Object> stall = s.gson.fromJson(st.stall, Map.class);
            stall.put("true_name", mb.true_name);
            stall.put("mob_phone", mb.mobile);
            arr.put(STALL, stall);
        }
        List<Object> list = new ArrayList<>();
        long couponSum = 0;
        for (Group G : Q.groups) {
            List<Object> shops = new ArrayList<>();
            for (Map.Entry<Integer, List<int[]>> e : G.stores.entrySet()) {
                Store so = st.store(e.getKey());
                List<Object> gl = new ArrayList<>();
                for (int[] l : e.getValue()) gl.add(confirmGoods(st, st.goods(l[0]), l[1]));
                shops.add(m("store_id", so.store_id, "store_name", so.store_name, "store_zone", so.store_zone, "is_offline", so.is_offline, "goods_list", gl));
            }
            List<Object> cl = new ArrayList<>();
            for (ShipCoupon c : G.coupons) cl.add(m("shipping_coupon_id", c.shipping_coupon_id, "shipping_coupon_name", "运费券",
                    "shipping_coupon_price", yuan(c.price), "expire_date", c.expire_date, "is_select", c == G.coupon ? 1 : 0));
            // A coupon of 800 on freight of 500 cuts 500, and the notice then shows the cap. With
            // no coupon chosen, the notice counts the usable coupons.
            long cut = G.coupon == null ? 0 : Math.min(G.coupon.price, G.fee);
            couponSum += cut;
            String notice = G.coupon != null ? (G.coupon.price > G.fee ? "最高抵扣¥" + yuan(G.fee) : "") : cl.isEmpty() ? "" : cl.size() + "张可用";
            LocalDate d = LocalDate.parse(G.date);
            // Presell groups show a fixed date and no slot choices.
            boolean pre = G.type >= 3;
            list.add(m("type", G.type, "send_month", String.format("%02d", d.getMonthValue()), "send_day", String.format("%02d", d.getDayOfMonth()),
                    "current_total_volume", String.format("%.3fm³", G.vol), "predict_shipping_amount", yuan(G.fee),
                    "shipping_coupon_list", cl, "shipping_coupon_id", G.coupon == null ? 0 : G.coupon.shipping_coupon_id,
                    "shipping_coupon_max_price_notice", notice, "shipping_coupon_price", yuan(cut), "list", shops,
                    "type_goods_total", yuan(G.goods), "store_box_amount_total", yuan(G.box),
                    "send_date_lable", pre ? ShopState.md(G.date) : "", "send_date_arr", pre ? new ArrayList<>() : Q.days,
                    "delivery_date", G.date, "warehouse_id", G.wh, "delivery_batch", G.batch));
        }
        Rule next = null;
        // The cheapest rule not yet reached drives the hint. With goods of 8000 and limits 10000
        // and 20000, it asks for 2000 more.
        for (Rule r : st.rules) if (r.limit > Q.goods && (next == null || r.limit < next.limit)) next = r;
        // Shows the chosen rule, or else the best one even when a packet is applied.
        Rule shown = Q.rule != null ? Q.rule : Q.bestRule;
        Map<String, Object> info = m("red_packet_label", Q.packets.isEmpty() ? "暂无可用" : Q.packets.size() + "个可用",
                "full_reduction_label", shown == null ? "暂无可用满减" : label(shown),
                "full_reduction_hint", next == null ? "" : "再买¥" + yuan(next.limit - Q.goods) + "可享" + label(next),
                "activity_full_reduction_rule_id", shown == null ? 0 : shown.rule_id,
                "rpacket_id", Q.packet != null ? Q.packet.rpacket_id : Q.bestPacket != null ? Q.bestPacket.rpacket_id : 0,
                "recommend_use", Q.packet != null ? 1 : Q.rule != null ? 2 : 0);
        List<Object> rps = new ArrayList<>(), frs = new ArrayList<>();
        for (Packet p : Q.packets) rps.add(m("rpacket_id", "" + p.rpacket_id, "red_packet_label", label(p), "activity_coupon_type", "" + p.type,
                "redpacket_discount_str", p.type == 2 ? rate(p) : "", "rpacket_price", yuan(value(p, Q.goods)),
                "rpacket_limit", yuan(p.limit), "rpacket_end_date", p.end_date));
        for (Rule r : Q.rules) frs.add(m("activity_full_reduction_rule_id", "" + r.rule_id, "full_reduction_label", label(r), "reduction_amount", yuan(r.reduction)));
        List<Object> pays = new ArrayList<>();
        for (Pay p : st.payments) pays.add(m("pay_code", p.pay_code, "name", p.name, "open", p.open));
        // order_amount is goods plus boxes minus the discount. Freight and coupon cuts are
        // reported beside it and are not added in.
        Map<String, Object> d = m("address_arr", arr, "delivery_default_time", Q.first, "payment_list", pays,
                "predeposit", m("member_paypwd", mb.paypwd != null && !mb.paypwd.isEmpty(), "predeposit", yuan(mb.predeposit)),
                "discount_list", m("info", info, "full_reduction", frs, "rpacket_list", rps),
                "community_shipping_notice", "小区自提按体积收运费：每" + st.freight.unit + "m³收¥" + yuan(st.freight.community_price) + "，在发货单中结算",
                "shipping_rule_url", st.base + "h5/shipping-rule.html", "store_goods_list", list,
                "predict_shipping_amount", yuan(Q.fees), "dlyp_count", st.stations.size(),
                "amount_total", m("goods_amount", yuan(Q.goods), "box_amount", yuan(Q.box), "discount_amount", yuan(Q.disc),
                        "shipping_amount", yuan(Q.fees), "shipping_coupon_amount", yuan(couponSum), "order_amount", yuan(Q.goods + Q.box - Q.disc)),
                "floruit_hash", Q.hash);
        Template t = st.coupon_template;
        // The coupon-pack offer appears only in delivery mode and while the purchase limit (0 for
        // none) is not reached. is_color_tips is 1 when the member has no free coupon.
        if (DELIVERY.equals(Q.mode) && t != null && (t.per_limit_num == 0 || t.bought < t.per_limit_num)) {
            d.put("buy_shipping_coupon_notice", m("coupon_price", yuan(t.coupon_price), "coupon_num", "" + t.coupon_num,
                    "per_limit_num", t.per_limit_num, "is_color_tips", st.freeCoupons().isEmpty() ? 1 : 0,
                    "expire_date", LocalDate.now().plusDays(t.valid_days).toString(), "sell_price", yuan(t.sell_price),
                    "coupon_template_price", yuan(t.template_price), "shipping_coupon_template_id", t.shipping_coupon_template_id));
        }
        return d;
    }

    static Map<String, Object> confirmGoods(ShopState st, Goods g, int n) {
        Map<String, Object> r = m("goods_id", g.goods_id, "goods_image", st.img(g.image), "goods_grade", g.grade, "goods_name", g.name,
                "goods_number", g.spec, "goods_volume_total_label", String.format("体积%.3fm³", g.volume * n), "goods_price", yuan(g.price),
                "goods_num", n, "is_only_dlyp", g.is_logistics == 0 && g.is_community == 0 ? 1 : 0, "fruit_box_id", g.box_id,
                "is_presell", g.presell_days > 0 ? 1 : 0, "goods_promotion_type", g.promotion, "is_logistics", g.is_logistics,
                "is_dlyp", g.is_dlyp, "is_community", g.is_community, "is_store_dlyp", g.is_store_dlyp);
        // Box entries are keyed by the box id as a string.
        if (g.box_id > 0) r.put("fruit_box", m("fruit_box_name", st.boxes.get("" + g.box_id).fruit_box_name, "fruit_box_price", yuan(st.box(g))));
        return r;
    }

    static Map<String, Object> addressJson(Address a) {
        return m("address_id", a.address_id, "true_name", a.true_name, "mob_phone", a.mob_phone, "tel_phone", a.tel_phone,
                "shopname", a.shopname, "area_info", a.area_info, "address", a.address, "is_default", a.is_default,
                "is_today_address", a.is_today_address, "community_point_id", a.community_point_id);
    }

    /**
     * The name and phone are the member's, passed in, not the station's.
     */
    static Map<String, Object> stationJson(Req q, Station s, String name, String phone) {
        return m("dlyp_id", s.dlyp_id, "address", s.address, "area_info", s.area_info, "dlyp_address", s.dlyp_address,
                "true_name", name, "mob_phone", phone, "tel_phone", s.tel_phone, "address_dimension", s.address_dimension,
                "address_longitude", s.address_longitude, "distance", distance(q, s.address_dimension, s.address_longitude));
    }

    /**
     * A point without an address gives address_id 0 and empty name and phone.
     */
    static Map<String, Object> pointJson(ShopState st, Req q, Point p, Address a) {
        int count = st.points.size();
        return m("community_point_id", p.community_point_id, "address_id", a == null ? 0 : a.address_id,
                "community_address_name", p.community_address_name, "community_address", p.community_address,
                "true_name", a == null ? "" : a.true_name, "mob_phone", a == null ? "" : a.mob_phone,
                "distance", distance(q, p.address_dimension, p.address_longitude), "address_dimension", p.address_dimension,
                "address_longitude", p.address_longitude, "community_point_reciver_name", p.community_point_reciver_name,
                "community_point_reciver_phone", p.community_point_reciver_phone, "community_count", count);
    }

    static Object buy(ShopState st, Req q) {
        // Any delivery note with an unpaid amount blocks new orders with code 9000, before
        // anything is priced.
        for (Note n : st.notes) {
            if (st.noteDue(n) > 0) throw new Fail(9000, "您的发货单有待支付金额¥" + yuan(st.noteDue(n)) + "，请支付后再下单");
        }
        Quote Q = quote(st, q);
        String h = q.s("floruit_hash");
        // An empty floruit_hash skips the check.
        if (!h.isEmpty() && !h.equals(Q.hash)) throw fail("订单信息已变化，请返回重新确认");
        int aid = q.i("address_id", 0);
        String name = q.s("true_name"), phone = q.s("mob_phone");
        if (DELIVERY.equals(Q.mode)) {
            // The address_id must be the address the quote used, so a community-tied or missing
            // address fails. Name and phone then come from that address, not from the request.
            if (Q.addr == null || Q.addr.address_id != aid) throw fail("请选择收货地址");
            if (Q.addr.is_today_address == 0) throw fail("该收货地址暂不支持配送，请更换地址");
            name = Q.addr.true_name;
            phone = Q.addr.mob_phone;
        } else if (POINT.equals(Q.mode)) {
            if (Q.pointAddr == null || Q.pointAddr.address_id != aid) throw fail("请填写提货人信息");
            name = Q.pointAddr.true_name;
            phone = Q.pointAddr.mob_phone;
        } else {
            // Pickup and stall take name and phone from the request. Pickup also needs the same
            // station the quote chose.
            if (PICK.equals(Q.mode) && (Q.station == null || Q.station.dlyp_id != q.i("dlyp_id", 0))) throw fail("请选择自提地址");
            if (name.isEmpty() || phone.isEmpty()) throw fail("请填写提货人姓名和手机号");
        }
        boolean timed = false;
        // Only groups sent now (type below 3) need a valid slot; a checkout of only presell goods
        // passes without one.
        for (Group G : Q.groups) timed |= G.type < 3;
        if (timed && !Q.timeOk) throw fail("pick".equals(slotKey(Q.mode)) ? "请选择自提时间" : "请选择配送时间");
        String code = q.s("payment_code");
        if (st.payment(code) == null) throw fail("请选择支付方式");
        for (Map.Entry<Integer, Integer> e : Q.items.entrySet()) {
            Goods g = st.goods(e.getKey());
            // Stock and the password are checked before anything is written, so a failure here
            // leaves no partial order.
            if (g.storage < e.getValue()) throw fail(g.name + "库存不足");
        }
        if (q.has("paypwd") && !q.s("paypwd").equals(st.member.paypwd)) throw fail("支付密码错误");

        // One pay_sn covers every order of this checkout, so pay and the notify paths handle them
        // together.
        String paySn = st.newPaySn();
        List<Order> made = new ArrayList<>();
        for (Group G : Q.groups) {
            for (Map.Entry<Integer, List<int[]>> e : G.stores.entrySet()) {
                Order o = new Order();
                o.order_id = st.newId();
                // Id 42 gives order number 3000000042.
                o.order_sn = "" + (3000000000L + o.order_id);
                o.pay_sn = paySn;
                o.store_id = e.getKey();
                o.goods = e.getValue().toArray(new int[0][]);
                o.state = ShopState.UNPAID;
                o.mode = Q.mode;
                o.address_id = DELIVERY.equals(Q.mode) ? aid : POINT.equals(Q.mode) ? Q.pointAddr.address_id : 0;
                o.dlyp_id = PICK.equals(Q.mode) ? Q.station.dlyp_id : 0;
                o.community_point_id = POINT.equals(Q.mode) ? Q.point.community_point_id : 0;
                o.warehouse_id = G.wh;
                o.delivery_date = G.date;
                o.delivery_batch = G.batch;
                o.slot = G.slot;
                o.is_presell = G.type >= 3 ? 1 : 0;
                o.add_time = ShopState.now();
                o.payment_code = code;
                o.true_name = name;
                o.mob_phone = phone;
                o.rpacket_id = Q.packet == null ? 0 : Q.packet.rpacket_id;
                // Only the group's first order carries freight and the coupon cut, so a group
                // split over stores is charged once.
                if (G.made.isEmpty()) {
                    o.shipping_amount = G.fee;
                    o.coupon_amount = G.coupon == null ? 0 : Math.min(G.coupon.price, G.fee);
                }
                // Cash on delivery needs the offline code, a store that allows it and goods sent
                // now; such orders count as paid at once and are left out of the sum due.
                if ("offline".equals(code) && st.store(o.store_id).is_offline == 1 && o.is_presell == 0) {
                    o.cod = true;
                    o.state = ShopState.PAID;
                }
                G.made.add(o);
                made.add(o);
            }
            if (G.coupon != null) {
                // The coupon is bound to the key of the group's first order. A coupon already
                // bound to that key is released first, so each key holds one coupon.
                String key = ShopState.groupKey(G.made.get(0));
                ShipCoupon old = st.couponOf(key);
                if (old != null) old.used_key = null;
                G.coupon.used_key = key;
            }
        }
        long left = Q.disc;
        for (int i = 0; i < made.size(); i++) {
            Order o = made.get(i);
            // The discount is shared by each order's goods amount, and the last order takes what
            // is left so the shares add up exactly. A discount of 1000 over orders of 1000 and
            // 2000 gives 333, then 667.
            o.rpt_amount = i == made.size() - 1 ? left : Q.disc * st.goodsAmount(o) / Q.goods;
            left -= o.rpt_amount;
        }
        // Packets are single-use; rules keep no usage state.
        if (Q.packet != null) Q.packet.used = true;
        for (Map.Entry<Integer, Integer> e : Q.items.entrySet()) st.goods(e.getKey()).storage -= e.getValue();
        if ("1".equals(q.s("if_cart"))) st.cart.removeAll(Q.cart);
        String remarks = q.s("pay_message");
        if (remarks.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(remarks).getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                for (Group G : Q.groups) {
                    // Remarks match groups by type, delivery_date and warehouse_id, and apply to
                    // every order of the group. The batch is not compared.
                    if ((G.type + "").equals(str(r, "type")) && G.date.equals(str(r, "delivery_date")) && (G.wh + "").equals(str(r, "warehouse_id"))) {
                        for (Order o : G.made) o.remark = str(r, "remark");
                    }
                }
            }
        }
        st.orders.addAll(made);
        List<Order> online = new ArrayList<>();
        for (Order o : made) if (!o.cod) online.add(o);
        if (q.has("paypwd")) st.payWithCoins(online, q.s("paypwd"), false);
        long due = 0;
        // What remains due after any coin payment. At 0, payData returns no channel parameters.
        for (Order o : online) due += st.due(o);
        Map<String, Object> d = payData(code, paySn, due, false);
        d.put("address_id", DELIVERY.equals(Q.mode) || POINT.equals(Q.mode) ? aid : 0);
        q.msg = "下单成功";
        return d;
    }

    static Object pay(ShopState st, Req q) {
        String sn = q.s("pay_sn"), code = q.s("payment_code");
        List<Order> os = st.orders(sn);
        CouponBuy cb = st.couponBuy(sn);
        if (os.isEmpty() && cb == null) throw fail("订单不存在");
        // A pay_sn is either a coupon purchase or a set of orders; a paid coupon purchase has
        // nothing due.
        long due = cb != null ? (cb.paid ? 0 : cb.amount) : st.due(sn);
        // Nothing due reads as cancelled when the lead order is cancelled, and otherwise as
        // already settled.
        if (due == 0) throw fail(cb == null && ShopState.lead(os).state == ShopState.CANCELLED ? "订单已取消" : "该订单无需支付");
        if ("predeposit".equals(code)) {
            if (cb != null) {
                // A coupon purchase checks the password and balance, then deducts coins and marks
                // it paid; orders go through payWithCoins.
                st.checkCoins(q.s("paypwd"), due);
                st.member.predeposit -= due;
                st.markPaid(sn);
            } else {
                st.payWithCoins(os, q.s("paypwd"), true);
            }
            q.msg = "支付成功";
            return payData(code, sn, 0, false);
        }
        if ("offline".equals(code) || st.payment(code) == null) throw fail("请选择在线支付方式");
        if (cb != null) cb.payment_code = code;
        // The chosen channel is recorded on the coupon purchase and on every still-unpaid order.
        for (Order o : os) if (o.state == ShopState.UNPAID) o.payment_code = code;
        return payData(code, sn, due, false);
    }

    static Object buyCoupon(ShopState st, Req q) {
        Template t = st.coupon_template;
        if (t == null || !t.shipping_coupon_template_id.equals(q.s("shipping_coupon_template_id"))) throw fail("运费券不存在");
        int n = q.i("goods_num", 1);
        if (n < 1) throw fail("请选择购买数量");
        // The limit counts earlier purchases plus this one. With a limit of 3 and 2 bought, buying
        // 2 fails.
        if (t.per_limit_num > 0 && t.bought + n > t.per_limit_num) throw fail("已达到限购次数");
        String code = q.s("payment_code");
        if ("offline".equals(code) || st.payment(code) == null) throw fail("请选择在线支付方式");
        CouponBuy c = new CouponBuy();
        c.pay_sn = st.newPaySn();
        c.num = n;
        // Only a pending purchase is recorded here; it is paid through pay with the returned
        // pay_sn.
        c.amount = t.sell_price * n;
        c.payment_code = code;
        st.couponBuys.add(c);
        return m("pay_sn", c.pay_sn, "payment_code", code, "amount", yuan(c.amount));
    }

    /** What each pay channel's app hand-off reads (PayGoodsWindowUtil.handlePayParam). Nothing here pays. */
    static Map<String, Object> payData(String code, String sn, long due, boolean logistics) {
        // amount is in yuan, so 1234 gives 12.34. Every caller in this file passes logistics as
        // false.
        Map<String, Object> d = m("payment_code", code, "pay_sn", sn, "amount", due / 100.0, "is_logistics", logistics ? "1" : "0");
        if (due == 0) return d;
        // The nonce is the first 16 hex characters of the MD5 of the pay_sn and timestamp.
        String ts = "" + ShopState.now(), nonce = sign(sn + ts).substring(0, 16);
        // The alipay and icbc_ali channels both use this parameter string, with sign set to its
        // MD5.
        String biz = "app_id=2021000000000001&biz_content={\"out_trade_no\":\"" + sn + "\",\"total_amount\":\"" + yuan(due)
                + "\",\"subject\":\"鲜果订单\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + ts;
        switch (code) {
            case "alipay":
                d.put("sign_str", biz + "&sign=" + sign(biz));
                break;
            case "wxpay":
                d.putAll(m("appid", "wx0000000000000001", "partnerid", "1600000001", "prepayid", "wx" + sn, "package", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", sign(sn + nonce + ts).toUpperCase()));
                break;
            case "un_alipay":
                // totalAmount here is the raw hundredths, unlike the amount field above.
                d.put("pay_param", m("appPayRequest", "{\"merOrderId\":\"" + sn + "\",\"totalAmount\":" + due + ",\"qrCode\":\"" + sign(sn) + "\"}"));
                break;
            case "un_wxpay":
            case "yee_wxpay":
            case "icbc_wxpay":
                d.put("pay_param", m("miniuser", "gh_00000000a1b2", "minipath", "pages/pay/index"));
                break;
            case "yee_alipay":
                d.put("pay_param", m("qr_code_rl", "https://qr.pay.example/" + sn));
                break;
            case "icbc_ali":
                d.put("pay_param", m("zfb_data_package", biz + "&sign=" + sign(biz)));
                break;
            // Other channel codes get only the base fields.
            default:
        }
        return d;
    }

    static String sign(String s) {
        try {
            StringBuilder b = new StringBuilder();
            // Each byte prints as two lowercase hex digits, giving 32 characters.
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so only a checked exception is wrapped here.
            throw new IllegalStateException(e);
        }
    }
}
