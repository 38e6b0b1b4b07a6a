// Stand-in for the shop's server: its state, loaded from shop-seed.json (money in fen), and the order
// rules the handlers share (amounts, states, button flags, cancelling, refunding, paying).
package com.cyratix.taoguo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.cyratix.taoguo.server.ShopServer.m;

public class ShopState {
    public static final int CANCELLED = 0, UNPAID = 10, PAID = 20, SENT = 30, DONE = 40;
    static final long PAY_SECONDS = 30 * 60;

    public static class Member {
        public int member_id, points, is_vip, vip_group, vip_level;
        public String member_name, mobile, password, paypwd, true_name, nickname, avatar, level, member_type;
        public long predeposit;
    }

    public static class Store {
        public int store_id, is_offline, store_state;
        public String store_name, store_zone = "", store_address, area_info, grade_id, sg_name, sg_colour, logo,
                store_time_text, goods_quality_percent, goods_rebuy_percent;
    }

    public static class Goods {
        public int goods_id, store_id, storage, warehouse_id = 1, is_logistics = 1, is_dlyp = 1, is_community = 1,
                is_store_dlyp = 1, presell_days, separate, promotion, box_id, state = 1;
        public long price, market;
        public double volume;
        public String name, image, spec, unit, grade = "", jingle = "";
    }

    public static class Box {
        public String fruit_box_name;
        public long price;
    }

    public static class CartLine {
        public int cart_id, goods_id, goods_num;
    }

    public static class Address {
        public int address_id, community_point_id, is_today_address = 1;
        public String true_name = "", mob_phone = "", tel_phone = "", shopname = "", area_info = "", address = "", is_default = "0";
    }

    public static class Station {
        public int dlyp_id;
        public String address, area_info, dlyp_address, tel_phone, address_dimension, address_longitude;
    }

    public static class Point {
        public int community_point_id;
        public String community_address_name, community_address, address_dimension, address_longitude,
                community_point_reciver_name, community_point_reciver_phone;
    }

    public static class ShipCoupon {
        public int shipping_coupon_id, days;
        public long price;
        /** The day group (see groupKey) whose freight it pays; null while free. */
        public String used_key;
        public String expire_date;
    }

    public static class Packet {
        public int rpacket_id, type = 1, rate, days;
        public long limit, price, max;
        public boolean used;
        public String end_date;
    }

    public static class Rule {
        public int rule_id;
        public long limit, reduction;
    }

    public static class Pay {
        public String pay_code, name;
        public int open = 1;
    }

    public static class Template {
        public String shipping_coupon_template_id;
        public long coupon_price, sell_price, template_price;
        public int coupon_num, per_limit_num, valid_days, bought;
    }

    public static class Freight {
        public double unit;
        public long price, community_price, free_over;
    }

    public static class Order {
        public int order_id, store_id, state, address_id, dlyp_id, community_point_id, warehouse_id = 1,
                delivery_batch = 1, is_presell, rpacket_id, age_min, day;
        public String pay_sn, order_sn, mode = "isnot_dlyp", payment_code = "", delivery_date, slot = "", remark = "",
                true_name = "", mob_phone = "";
        public boolean cod, refunded, deleted, evaluated;
        public long add_time, rpt_amount, pd_amount, shipping_amount, coupon_amount;
        /** [goods_id, num] */
        public int[][] goods;
    }

    /** A delivery note (发货单): goods as [goods_id, num, out_num]; its freight is settled on it. */
    public static class Note {
        public String logistics_order_id, pay_sn, shopname, address, delivery_date, remark = "";
        public int day, receive_state = 1, is_shipping_refund;
        public int[][] goods;
        public long shipping, coupon, rpt, online, paid, change;
    }

    public static class CouponBuy {
        public String pay_sn, payment_code;
        public int num;
        public long amount;
        public boolean paid;
    }

    public static class Feedback {
        public String content, type;
        public long time;
    }

    public static class PointGoods {
        public int id, points;
        public long price;
        public String name, image;
    }

    public Member member;
    public List<Store> stores;
    public List<Goods> goods;
    public Map<String, Box> boxes;
    public List<CartLine> cart;
    public List<Address> addresses;
    public List<Station> stations;
    public List<Point> points;
    public JsonObject stall;
    public Map<String, List<String>> slots;
    public Freight freight;
    public List<ShipCoupon> ship_coupons;
    public Template coupon_template;
    public List<Packet> packets;
    public List<Rule> rules;
    public List<Pay> payments;
    public List<Order> orders;
    public List<Note> notes;
    /** [goods_id, days ago] */
    public int[][] tracks;
    public List<PointGoods> point_goods;
    /** [point goods id, num, days ago] */
    public int[][] exchanges;
    public JsonArray popups;
    public JsonObject version, cashback, more_info, unread;

    public final transient List<CouponBuy> couponBuys = new ArrayList<>();
    public final transient List<Feedback> feedback = new ArrayList<>();
    /** Sign-in dates, yyyy-MM-dd. */
    public final transient List<String> signIns = new ArrayList<>();
    transient String base;
    transient int nextId;

    static ShopState load(String base) {
        ShopState s = new Gson().fromJson(new InputStreamReader(
                ShopState.class.getResourceAsStream("/shop-seed.json"), StandardCharsets.UTF_8), ShopState.class);
        s.base = base;
        LocalDate today = LocalDate.now();
        long now = now();
        for (Order o : s.orders) {
            o.delivery_date = today.plusDays(o.day).toString();
            o.add_time = now - o.age_min * 60L;
            if (o.order_sn == null) o.order_sn = "" + (3000000000L + o.order_id);
        }
        for (Note n : s.notes) n.delivery_date = today.plusDays(n.day).toString();
        for (ShipCoupon c : s.ship_coupons) c.expire_date = today.plusDays(c.days).toString();
        for (Packet p : s.packets) p.end_date = today.plusDays(p.days).toString();
        s.nextId = 1000;
        return s;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String yuan(long fen) {
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }

    static String time(long sec) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()));
    }

    static String md(String date) {
        LocalDate d = LocalDate.parse(date);
        return d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }

    String img(String name) {
        return name == null || name.startsWith("http") ? name : base + "img/" + name + ".png";
    }

    int newId() {
        return ++nextId;
    }

    String newPaySn() {
        return "8" + (now() % 100000000) + newId();
    }

    // ---- lookups ----

    public Goods goods(int id) {
        for (Goods g : goods) if (g.goods_id == id) return g;
        return null;
    }

    Store store(int id) {
        for (Store s : stores) if (s.store_id == id) return s;
        return stores.get(0);
    }

    Address address(int id) {
        for (Address a : addresses) if (a.address_id == id) return a;
        return null;
    }

    Station station(int id) {
        for (Station s : stations) if (s.dlyp_id == id) return s;
        return null;
    }

    Point point(int id) {
        for (Point p : points) if (p.community_point_id == id) return p;
        return null;
    }

    Pay payment(String code) {
        for (Pay p : payments) if (p.pay_code.equals(code) && p.open == 1) return p;
        return null;
    }

    public Order order(int id) {
        for (Order o : orders) if (o.order_id == id) return o;
        return null;
    }

    /** Every order under this pay_sn (deleted ones included). */
    public List<Order> orders(String paySn) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders) if (o.pay_sn.equals(paySn)) r.add(o);
        return r;
    }

    Note note(String id) {
        for (Note n : notes) if (n.logistics_order_id.equals(id) || id.equals(n.pay_sn)) return n;
        return null;
    }

    CouponBuy couponBuy(String paySn) {
        for (CouponBuy c : couponBuys) if (c.pay_sn.equals(paySn)) return c;
        return null;
    }

    List<ShipCoupon> freeCoupons() {
        List<ShipCoupon> r = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (ShipCoupon c : ship_coupons) if (c.used_key == null && c.expire_date.compareTo(today) >= 0) r.add(c);
        return r;
    }

    ShipCoupon couponOf(String key) {
        for (ShipCoupon c : ship_coupons) if (key.equals(c.used_key)) return c;
        return null;
    }

    List<Packet> usablePackets() {
        List<Packet> r = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (Packet p : packets) if (!p.used && p.end_date.compareTo(today) >= 0) r.add(p);
        return r;
    }

    // ---- order amounts and states ----

    long box(Goods g) {
        Box b = g.box_id > 0 ? boxes.get("" + g.box_id) : null;
        return b == null ? 0 : b.price;
    }

    long goodsAmount(Order o) {
        long t = 0;
        for (int[] l : o.goods) t += goods(l[0]).price * l[1];
        return t;
    }

    long boxAmount(Order o) {
        long t = 0;
        for (int[] l : o.goods) t += box(goods(l[0])) * l[1];
        return t;
    }

    double volume(Order o) {
        double v = 0;
        for (int[] l : o.goods) v += goods(l[0]).volume * l[1];
        return v;
    }

    int goodsCount(Order o) {
        int n = 0;
        for (int[] l : o.goods) n += l[1];
        return n;
    }

    /** What the order costs (freight is settled later on the delivery note). */
    long total(Order o) {
        return goodsAmount(o) + boxAmount(o) - o.rpt_amount;
    }

    long due(Order o) {
        return o.state == UNPAID && !o.deleted ? total(o) - o.pd_amount : 0;
    }

    long due(String paySn) {
        long t = 0;
        for (Order o : orders(paySn)) t += due(o);
        return t;
    }

    long noteDue(Note n) {
        return Math.max(0, noteShould(n) - n.online - n.paid);
    }

    long noteGoods(Note n, boolean out) {
        long t = 0;
        for (int[] l : n.goods) t += goods(l[0]).price * (out ? l[2] : l[1]);
        return t;
    }

    long noteShould(Note n) {
        return noteGoods(n, false) - noteGoods(n, true) + n.shipping - n.coupon - n.rpt + n.change;
    }

    static String stateName(Order o) {
        switch (o.state) {
            case UNPAID: return "待付款";
            case PAID: return o.cod ? "待发货(货到付款)" : "待发货";
            case SENT: return "待收货";
            case DONE: return "已完成";
            default: return o.refunded ? "已退款" : "已取消";
        }
    }

    static Map<String, Object> flags(Order o) {
        int s = o.state;
        boolean cancelPaid = s == PAID && (o.cod || o.is_presell == 1);
        return m("if_payment", s == UNPAID, "if_cancel", s == UNPAID || cancelPaid,
                "if_refund_cancel", s == PAID && !o.cod, "if_return_rturn", s == SENT || s == DONE,
                "if_receive", s == SENT, "if_evaluation", s == DONE && !o.evaluated,
                "if_evaluation_again", s == DONE && o.evaluated, "if_delete", s == DONE || s == CANCELLED);
    }

    static int rank(int state) {
        return state == CANCELLED ? 9 : state;
    }

    /** The row of a pay_sn shows its most pressing order's state and every button any order offers. */
    static Order lead(List<Order> os) {
        Order r = os.get(0);
        for (Order o : os) if (rank(o.state) < rank(r.state)) r = o;
        return r;
    }

    static Map<String, Object> rowFlags(List<Order> os) {
        Map<String, Object> r = flags(os.get(0));
        for (Order o : os) for (Map.Entry<String, Object> e : flags(o).entrySet()) if ((Boolean) e.getValue()) r.put(e.getKey(), true);
        return r;
    }

    static String addrKey(Order o) {
        switch (o.mode) {
            case "is_dlyp": return "d" + o.dlyp_id;
            case "is_talls": return "s";
            default: return "" + o.address_id;
        }
    }

    /** A day group: one address (or station), warehouse, delivery date and batch. */
    static String groupKey(Order o) {
        return groupKey(addrKey(o), "" + o.warehouse_id, o.delivery_date, "" + o.delivery_batch);
    }

    static String groupKey(String addr, String wh, String date, String batch) {
        return addr + "|" + wh + "|" + date + "|" + batch;
    }

    List<Order> group(String key) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders) if (!o.deleted && o.is_presell == 0 && groupKey(o).equals(key)) r.add(o);
        return r;
    }

    long freight(String mode, double volume, long goodsAmount) {
        if (volume <= 0 || !("isnot_dlyp".equals(mode) || "is_community".equals(mode))) return 0;
        long units = (long) Math.ceil(volume / freight.unit - 1e-9);
        if ("is_community".equals(mode)) return units * freight.community_price;
        return goodsAmount >= freight.free_over ? 0 : units * freight.price;
    }

    /** Cancels an unpaid or cash-on-delivery order, or a paid pre-sell one with a refund. */
    boolean cancel(Order o) {
        if (!(o.state == UNPAID || o.state == PAID && (o.cod || o.is_presell == 1))) return false;
        close(o, o.state == PAID && !o.cod);
        return true;
    }

    boolean refund(Order o) {
        if (o.state != PAID || o.cod) return false;
        close(o, true);
        return true;
    }

    private void close(Order o, boolean refund) {
        String key = groupKey(o);
        o.state = CANCELLED;
        o.refunded = refund;
        member.predeposit += o.pd_amount;
        for (int[] l : o.goods) goods(l[0]).storage += l[1];
        boolean groupLeft = false;
        for (Order x : group(key)) groupLeft |= x.state != CANCELLED;
        ShipCoupon c = couponOf(key);
        if (!groupLeft && c != null) c.used_key = null;
        boolean payLeft = false;
        for (Order x : orders(o.pay_sn)) payLeft |= x.state != CANCELLED;
        if (!payLeft) for (Packet p : packets) if (p.rpacket_id == o.rpacket_id) p.used = false;
    }

    void expireUnpaid() {
        long now = now();
        for (Order o : orders) if (o.state == UNPAID && now - o.add_time > PAY_SECONDS) cancel(o);
    }

    /** Pays what is due under paySn; coins are taken by the caller. */
    boolean markPaid(String paySn) {
        boolean any = false;
        for (Order o : orders(paySn)) {
            if (o.state == UNPAID) {
                o.state = PAID;
                any = true;
            }
        }
        CouponBuy c = couponBuy(paySn);
        if (c != null && !c.paid) {
            c.paid = true;
            coupon_template.bought++;
            for (int i = 0; i < c.num * coupon_template.coupon_num; i++) {
                ShipCoupon sc = new ShipCoupon();
                sc.shipping_coupon_id = newId();
                sc.price = coupon_template.coupon_price;
                sc.expire_date = LocalDate.now().plusDays(coupon_template.valid_days).toString();
                ship_coupons.add(sc);
            }
            any = true;
        }
        Note n = note(paySn);
        if (n != null && noteDue(n) > 0) {
            n.paid += noteDue(n);
            any = true;
        }
        return any;
    }

    boolean isPaid(String paySn) {
        List<Order> os = orders(paySn);
        if (!os.isEmpty()) return due(paySn) == 0 && lead(os).state != CANCELLED;
        CouponBuy c = couponBuy(paySn);
        if (c != null) return c.paid;
        Note n = note(paySn);
        return n != null && noteDue(n) == 0;
    }

    /** Takes coins for what is due, checking the pay password; returns the coins taken. */
    long payWithCoins(List<Order> os, String pwd, boolean all) {
        long due = 0;
        for (Order o : os) due += due(o);
        checkCoins(pwd, all ? due : 0);
        long left = member.predeposit, taken = 0;
        for (Order o : os) {
            long d = Math.min(due(o), left);
            o.pd_amount += d;
            left -= d;
            taken += d;
            if (due(o) == 0 && o.state == UNPAID) o.state = PAID;
        }
        member.predeposit -= taken;
        return taken;
    }

    void checkCoins(String pwd, long need) {
        if (member.paypwd == null || member.paypwd.isEmpty()) throw ShopServer.fail("请先设置支付密码");
        if (!member.paypwd.equals(pwd)) throw ShopServer.fail("支付密码错误");
        if (member.predeposit < need) throw ShopServer.fail("金币余额不足");
    }

    Map<String, Object> goodsItem(Goods g, int num) {
        return m("goods_id", g.goods_id, "goods_name", g.name, "goods_image", img(g.image), "goods_num", num,
                "goods_price", yuan(g.price), "goods_number", g.spec, "goods_grade", g.grade);
    }

    List<Object> goodsItems(Order o) {
        List<Object> r = new ArrayList<>();
        for (int[] l : o.goods) r.add(goodsItem(goods(l[0]), l[1]));
        return r;
    }

    /** Goods card shape shared by tracks and store goods (TrackBean / ShopGoodsBean). */
    Map<String, Object> goodsCard(Goods g) {
        String price = yuan(g.market > 0 ? g.market : g.price), disc = g.market > 0 ? yuan(g.price) : "0.00";
        List<Object> range = new ArrayList<>();
        range.add(m("price", price, "discount_price", disc, "goods_type_price", price, "goods_type_discount_price", disc));
        return m("goods_id", g.goods_id, "goods_name", g.name, "goods_image", img(g.image), "unit", g.unit,
                "goods_unit", g.unit, "goods_spec", g.spec, "goods_jingle", g.jingle, "goods_grade", g.grade,
                "goods_price", range, "goods_storage", g.storage, "goods_state", g.state, "goods_type", 1,
                "goods_promotion_type", g.promotion, "activity_status", g.market > 0 ? 1 : 0, "store_id", g.store_id);
    }
}
