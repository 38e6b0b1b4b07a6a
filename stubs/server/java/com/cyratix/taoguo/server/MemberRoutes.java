// Stand-in for the shop's server: sign-in, the member centre, sign-in days, feedback, pay password,
// addresses, pickup stations, community points, cart adds, tracks, point exchanges, store pages,
// popups and the version check.
package com.cyratix.taoguo.server;

import com.cyratix.taoguo.server.ShopServer.Req;
import com.cyratix.taoguo.server.ShopState.Address;
import com.cyratix.taoguo.server.ShopState.CartLine;
import com.cyratix.taoguo.server.ShopState.Goods;
import com.cyratix.taoguo.server.ShopState.Member;
import com.cyratix.taoguo.server.ShopState.Order;
import com.cyratix.taoguo.server.ShopState.Point;
import com.cyratix.taoguo.server.ShopState.PointGoods;
import com.cyratix.taoguo.server.ShopState.Station;
import com.cyratix.taoguo.server.ShopState.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.cyratix.taoguo.server.ShopServer.fail;
import static com.cyratix.taoguo.server.ShopServer.m;
import static com.cyratix.taoguo.server.ShopState.yuan;

final class MemberRoutes {
    static void register(ShopServer s) {
        s.openRoute("app/login/login", q -> {
            Member mb = s.st.member;
            if (q.s("mobile").isEmpty()) throw fail("请输入手机号");
            if (!mb.mobile.equals(q.s("mobile")) || !mb.password.equals(q.s("password"))) throw fail("手机号或密码错误");
            q.msg = "登录成功";
            return m("session_id", s.login(mb.member_id), "member_id", mb.member_id, "member_name", mb.member_name);
        });
        s.route("app/membercenter/member_center_info", q -> centerInfo(s.st));
        s.route("app/membercenter/member_more_info", q -> s.st.more_info);
        s.route("app/activity/member-cashback-info", q -> cashback(s.st));
        s.route("v/user/unread-count", q -> m("nickname", s.st.member.nickname, "member_avatar_url", s.st.img(s.st.member.avatar),
                "member_avatar", s.st.img(s.st.member.avatar), "total", s.st.unread.get("total").getAsInt(), "comment", s.st.unread.get("comment").getAsInt()));
        s.route("app/signin/signin", q -> signIn(s.st, q));
        s.route("app/feedback/feedback", q -> {
            if (q.s("content").length() < 4) throw fail("请至少输入4个字");
            ShopState.Feedback f = new ShopState.Feedback();
            f.content = q.s("content");
            f.type = q.s("type");
            f.time = ShopState.now();
            s.st.feedback.add(f);
            q.msg = "提交成功";
            return m("id", s.st.feedback.size());
        });
        s.openRoute("app/popups/popups", q -> absolute(s, s.st.popups));
        s.openRoute("version/versioninfo.php", q -> m("server_timestamp", ShopState.now(), "update", absolute(s, s.st.version)));
        s.route("app/membercenter/set-paypwd", q -> {
            Member mb = s.st.member;
            if (!q.s("paypwd").matches("\\d{6}")) throw fail("支付密码须为6位数字");
            if (mb.paypwd != null && !mb.paypwd.isEmpty() && !mb.paypwd.equals(q.s("old_paypwd"))) throw fail("原支付密码错误");
            mb.paypwd = q.s("paypwd");
            q.msg = "支付密码设置成功";
            return m("member_paypwd", true);
        });
        s.route("app/membercenter/tracks", q -> tracks(s.st, q));
        s.route("app/membercenter/del-tracks", q -> {
            List<String> ids = Arrays.asList(q.s("goods_ids").split(","));
            List<int[]> keep = new ArrayList<>();
            for (int[] t : s.st.tracks) if (!ids.contains("" + t[0])) keep.add(t);
            s.st.tracks = keep.toArray(new int[0][]);
            q.msg = "删除成功";
            return m("count", keep.size());
        });
        s.route("app/points/exchange-record", q -> {
            List<Object> r = new ArrayList<>();
            int i = 0;
            for (int[] e : s.st.exchanges) {
                PointGoods g = null;
                for (PointGoods x : s.st.point_goods) if (x.id == e[0]) g = x;
                r.add(m("point_goodsid", "" + g.id, "point_goodsname", g.name, "pgoods_price", yuan(g.price),
                        "point_ordersn", "PO" + (20000 + ++i), "pgoods_image", s.st.img(g.image), "point_goodsnum", e[1],
                        "point_goodspoints", g.points, "point_goodspoints_all", g.points * e[1],
                        "point_addtime", LocalDate.now().minusDays(e[2]).toString()));
            }
            return OrderRoutes.page(q, r);
        });
        s.route("app/address/list", q -> {
            List<Object> r = new ArrayList<>();
            for (Address a : s.st.addresses) if (a.community_point_id == 0) r.add(CheckoutRoutes.addressJson(a));
            return m("list", r);
        });
        s.route("app/address/save", q -> saveAddress(s.st, q));
        s.route("app/address/delete", q -> {
            Address a = s.st.address(q.i("address_id", 0));
            if (a == null) throw fail("地址不存在");
            s.st.addresses.remove(a);
            q.msg = "删除成功";
            return m("address_id", a.address_id);
        });
        s.route("app/address/get-user-address-by-community", q -> communityAddress(s.st, q));
        s.route("app/dlyp/list", q -> {
            List<Object> r = new ArrayList<>();
            for (Station x : near(q, s.st.stations, x -> new String[]{x.address_dimension, x.address_longitude})) {
                r.add(CheckoutRoutes.stationJson(q, x, s.st.member.true_name, s.st.member.mobile));
            }
            return m("list", r);
        });
        s.route("app/community/points", q -> {
            List<Object> r = new ArrayList<>();
            for (Point p : near(q, s.st.points, x -> new String[]{x.address_dimension, x.address_longitude})) {
                r.add(CheckoutRoutes.pointJson(s.st, q, p, CheckoutRoutes.pointAddress(s.st, p.community_point_id)));
            }
            return m("list", r);
        });
        s.openRoute("app/store/detail", q -> store(s.st, q));
        s.route("app/cart/cart_batch_add", q -> cartAdd(s.st, q));
        s.route("app/cart/cart_num", q -> m("cart_count", s.st.cart.size()));
    }

    /** Seed links and images are relative ("h5/...", "img/..."). */
    static Object absolute(ShopServer s, JsonElement e) {
        return JsonParser.parseString(s.gson.toJson(e).replace("\"h5/", "\"" + s.base + "h5/").replace("\"img/", "\"" + s.base + "img/"));
    }

    interface Coords<T> {
        String[] of(T t);
    }

    /** Nearest first when the app sends its position (longitude, dimension = latitude). */
    static <T> List<T> near(Req q, List<T> all, Coords<T> c) {
        List<T> r = new ArrayList<>(all);
        double lat = q.d("dimension"), lng = q.d("longitude");
        if (lat > 0 && lng > 0) r.sort(Comparator.comparingDouble(t -> CheckoutRoutes.km(lat, lng, c.of(t)[0], c.of(t)[1])));
        return r;
    }

    static Object centerInfo(ShopState st) {
        Member mb = st.member;
        int[] n = new int[5];
        for (Order o : st.orders) {
            if (o.deleted) continue;
            if (o.state == ShopState.UNPAID) n[0]++;
            if (o.state == ShopState.PAID) n[1]++;
            if (o.state == ShopState.SENT) n[2]++;
            if (o.state == ShopState.DONE && !o.evaluated) n[3]++;
        }
        boolean dueNote = false;
        for (ShopState.Note x : st.notes) dueNote |= st.noteDue(x) > 0;
        return m("level", mb.level, "unpaynum", "" + n[0], "paynum", "" + n[1], "pickpaynum", "" + n[2], "evaluation_num", "" + n[3],
                "red_packet_count", "" + st.usablePackets().size(), "if_has_unpay", n[0] > 0 || dueNote ? 1 : 0, "points", "" + mb.points,
                "predeposit", yuan(mb.predeposit), "member_type", mb.member_type, "name", mb.member_name, "nickname", mb.nickname,
                "member_avatar_url", st.img(mb.avatar), "member_avatar", st.img(mb.avatar), "member_mobile", mb.mobile, "member_mobile_bind", "1",
                "vip_group", mb.vip_group, "vip_level", mb.vip_level, "is_vip", mb.is_vip,
                "display_ad", m("is_display", 1, "img", st.img("ad_member"), "url", st.base + "h5/member-day.html"));
    }

    /** Progress of this month's spending (paid orders) towards the cashback threshold. */
    static Object cashback(ShopState st) {
        JsonObject c = st.cashback;
        long limit = c.get("limit").getAsLong(), back = c.get("cashback").getAsLong(), spent = 0;
        String month = LocalDate.now().toString().substring(0, 7);
        for (Order o : st.orders) {
            if ((o.state == ShopState.PAID && !o.cod || o.state == ShopState.SENT || o.state == ShopState.DONE)
                    && ShopState.time(o.add_time).startsWith(month)) spent += st.total(o);
        }
        boolean done = spent >= limit;
        return m("activity_id", c.get("activity_id").getAsInt(), "show_type", done ? 20 : 10, "progress", Math.min(1f, spent / (float) limit),
                "recieve_money", yuan(done ? back : 0), "recieve_money_str", yuan(spent),
                "next_cashback", done ? "" : yuan(limit - spent), "limit", yuan(limit),
                "state_desc", done ? "返现已到账" : "活动进行中", "link_url", st.base + "h5/cashback.html");
    }

    static Object signIn(ShopState st, Req q) {
        LocalDate today = LocalDate.now();
        if (st.signIns.contains(today.toString())) throw fail("今天已经签到过了");
        st.signIns.add(today.toString());
        int days = 0;
        while (st.signIns.contains(today.minusDays(days).toString())) days++;
        int award = Math.min(days, 7) * 5;
        st.member.points += award;
        q.msg = "签到成功";
        return m("time", ShopState.now(), "sign_date", today.toString(), "sign_days", days, "points", award, "total_points", st.member.points);
    }

    static Object tracks(ShopState st, Req q) {
        List<Object> r = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int[] t : st.tracks) {
            Goods g = st.goods(t[0]);
            Map<String, Object> c = st.goodsCard(g);
            LocalDate d = today.minusDays(t[1]);
            c.put("goods_id", "" + g.goods_id);
            c.put("id", "" + t[0]);
            c.put("member_id", "" + st.member.member_id);
            c.put("browsetime", "" + d.atStartOfDay().toEpochSecond(java.time.ZoneOffset.ofHours(8)));
            c.put("time", t[1] == 0 ? "今天" : t[1] == 1 ? "昨天" : ShopState.md(d.toString()));
            c.put("gc_id", "" + g.store_id);
            r.add(c);
        }
        return OrderRoutes.page(q, r);
    }

    static Object saveAddress(ShopState st, Req q) {
        if (q.s("true_name").isEmpty()) throw fail("请填写收货人姓名");
        if (!q.s("mob_phone").matches("1\\d{10}")) throw fail("请填写正确的手机号");
        if (q.s("area_info").isEmpty() || q.s("address").isEmpty()) throw fail("请填写所在地区和详细地址");
        Address a = q.i("address_id", 0) > 0 ? st.address(q.i("address_id", 0)) : null;
        if (q.i("address_id", 0) > 0 && a == null) throw fail("地址不存在");
        if (a == null) {
            a = new Address();
            a.address_id = st.newId();
            st.addresses.add(a);
        }
        a.true_name = q.s("true_name");
        a.mob_phone = q.s("mob_phone");
        a.tel_phone = q.s("tel_phone");
        a.shopname = q.s("shopname");
        a.area_info = q.s("area_info");
        a.address = q.s("address");
        boolean first = true;
        for (Address x : st.addresses) first &= x == a || x.community_point_id > 0;
        if ("1".equals(q.s("is_default")) || first) for (Address x : st.addresses) x.is_default = x == a ? "1" : "0";
        q.msg = "保存成功";
        return m("address_id", a.address_id);
    }

    static Object communityAddress(ShopState st, Req q) {
        Point p = st.point(q.i("community_point_id", 0));
        if (p == null) throw fail("请选择自提站点");
        if (q.s("true_name").isEmpty()) throw fail("请填写提货人姓名");
        if (!q.s("mob_phone").matches("1\\d{10}")) throw fail("请填写正确的手机号");
        Address a = null;
        for (Address x : st.addresses) {
            if (x.community_point_id == p.community_point_id && x.true_name.equals(q.s("true_name")) && x.mob_phone.equals(q.s("mob_phone"))) a = x;
        }
        if (a == null) {
            a = new Address();
            a.address_id = st.newId();
            a.community_point_id = p.community_point_id;
            a.true_name = q.s("true_name");
            a.mob_phone = q.s("mob_phone");
            a.address = p.community_address;
            st.addresses.add(a);
        }
        return m("address_id", a.address_id, "community_point_id", p.community_point_id);
    }

    static Object store(ShopState st, Req q) {
        Store so = null;
        for (Store x : st.stores) if (("" + x.store_id).equals(q.s("store_id"))) so = x;
        if (so == null) throw fail("店铺不存在");
        List<Object> all = new ArrayList<>(), commend = new ArrayList<>(), fresh = new ArrayList<>();
        List<Goods> gs = new ArrayList<>();
        for (Goods g : st.goods) if (g.store_id == so.store_id && g.state == 1) gs.add(g);
        gs.sort(Comparator.comparingInt((Goods g) -> g.goods_id).reversed());
        for (Goods g : gs) {
            Map<String, Object> c = st.goodsCard(g);
            all.add(c);
            if (g.promotion > 0 || g.market > 0) commend.add(c);
            if (fresh.size() < 2) fresh.add(c);
        }
        List<Object> types = new ArrayList<>();
        if (!commend.isEmpty()) types.add(m("label", "推荐", "type", "commend", "goods_list", commend));
        types.add(m("label", "新品", "type", "new", "goods_list", fresh));
        types.add(m("label", "全部", "type", "all", "goods_list", all));
        return m("store_state", so.store_state, "store_share_bg_image", st.img("share_bg"), "store_share_qrcode", st.img("qrcode_" + so.store_id),
                "store_detail_url", st.base + "h5/store/" + so.store_id + ".html", "store_id", "" + so.store_id, "store_name", so.store_name,
                "store_company_name", so.store_name + "商贸有限公司", "area_info", so.area_info, "store_address", so.store_address,
                "grade_id", so.grade_id, "sg_icon", st.img("grade" + so.grade_id), "sg_colour", so.sg_colour, "sg_name", so.sg_name,
                "store_logo_image", st.img(so.logo), "store_avatar_image", st.img(so.logo), "store_time_text", so.store_time_text,
                "goods_quality_percent", so.goods_quality_percent, "goods_rebuy_percent", so.goods_rebuy_percent, "onsale_goods_num", "" + gs.size(), "is_favorite", 0,
                "list_type", types);
    }

    /** goods_ids = {"goods_id":"num",...} (or goods_id + goods_num). Adds nothing unless every goods has the stock. */
    static Object cartAdd(ShopState st, Req q) {
        Map<Integer, Integer> want = new LinkedHashMap<>();
        if (q.s("goods_ids").startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(q.s("goods_ids")).getAsJsonObject().entrySet()) {
                want.put(ShopServer.num(e.getKey(), 0), ShopServer.num(e.getValue().getAsString(), 0));
            }
        } else {
            want.put(q.i("goods_id", 0), q.i("goods_num", 1));
        }
        Map<String, Object> ok = new LinkedHashMap<>(), bad = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : want.entrySet()) {
            Goods g = st.goods(e.getKey());
            if (g == null) throw fail("商品不存在");
            if (e.getValue() < 1) throw fail("请选择购买数量");
            Map<String, Object> info = m("goods_id", "" + g.goods_id, "goods_name", g.name, "goods_image", st.img(g.image), "num", "" + e.getValue(), "goods_storage", g.storage);
            (g.state == 1 && g.storage >= e.getValue() ? ok : bad).put("" + g.goods_id, info);
        }
        if (bad.isEmpty()) {
            for (Map.Entry<Integer, Integer> e : want.entrySet()) {
                CartLine line = null;
                for (CartLine c : st.cart) if (c.goods_id == e.getKey()) line = c;
                if (line == null) {
                    st.cart.add(line = new CartLine());
                    line.cart_id = st.newId();
                    line.goods_id = e.getKey();
                }
                line.goods_num += e.getValue();
            }
            q.msg = "加入购物车成功";
        } else {
            q.msg = "部分商品库存不足";
        }
        return m("errorId", bad, "successId", ok, "cart_count", st.cart.size());
    }
}
