// Stand-in for the app's API server: the endpoints and their in-memory data. Every answer is
// made from what earlier requests stored; payments are recorded as orders and stay unpaid.
package apistandin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {
    public static final int PAGE_SIZE = 20;

    /** One request: the endpoint, its parameters and uploaded files. */
    public static class Req {
        public String path;
        public final Map<String, Object> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The name each uploaded file was sent under. */
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        Row user;

        String str(String key) {
            Object v = params.get(key);
            return v == null || "null".equals(v) ? "" : String.valueOf(v).trim();
        }

        boolean has(String key) {
            return !str(key).isEmpty();
        }

        long num(String key) {
            return toLong(params.get(key), 0);
        }

        int page() {
            return (int) Math.max(1, num("page"));
        }
    }

    /** A refusal: ret (or errcode) and the message the screens show. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An entity kept as its JSON members; members starting with '_' are never sent. */
    static class Row extends LinkedHashMap<String, Object> {
        Row with(String k, Object v) {
            put(k, v);
            return this;
        }

        long id() {
            return toLong(get("id"), 0);
        }

        long l(String k) {
            return toLong(get(k), 0);
        }

        double d(String k) {
            Object v = get(k);
            return v instanceof Number ? ((Number) v).doubleValue() : 0;
        }

        String s(String k) {
            Object v = get(k);
            return v == null ? "" : String.valueOf(v);
        }

        @SuppressWarnings("unchecked")
        <T> Set<T> set(String k) {
            return (Set<T>) computeIfAbsent(k, x -> new LinkedHashSet<T>());
        }

        Row out() {
            Row r = new Row();
            for (Map.Entry<String, Object> e : entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    r.put(e.getKey(), e.getValue() instanceof Set ? new ArrayList<>((Set<?>) e.getValue()) : e.getValue());
                }
            }
            return r;
        }
    }

    interface Endpoint {
        Object answer(Req r);
    }

    String baseUrl = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT;
    /** ids are never reused, also by a server started again in the same process (the chat cloud keeps its messages) */
    private static final AtomicLong ids = new AtomicLong(10000);
    private final Random random = new Random();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> needSession = new LinkedHashSet<>();

    final Map<Long, Row> users = new ConcurrentHashMap<>();
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    final Map<Long, String> sylogPhones = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<Long, Row> dynamics = new ConcurrentHashMap<>();
    final Map<Long, Row> comments = new ConcurrentHashMap<>();
    final Map<String, Row> topics = new ConcurrentHashMap<>();
    final Map<Long, Row> dates = new ConcurrentHashMap<>();
    final Map<Long, Row> replies = new ConcurrentHashMap<>();
    final Map<Long, Row> themes = new LinkedHashMap<>();
    final Map<Long, Row> goods = new LinkedHashMap<>();
    final Map<Long, Row> brands = new LinkedHashMap<>();
    final Map<Long, Row> presents = new LinkedHashMap<>();
    final Map<Long, Row> payTags = new LinkedHashMap<>();
    final Map<Long, Row> coupons = new LinkedHashMap<>();
    final List<Row> privileges = new ArrayList<>();
    final Map<String, Row> orders = new ConcurrentHashMap<>();
    final Map<Long, Row> calls = new ConcurrentHashMap<>();
    final List<Row> gifts = new ArrayList<>();
    final List<Row> greetings = new ArrayList<>();
    final List<Row> reports = new ArrayList<>();
    final List<Row> feedback = new ArrayList<>();
    final List<Row> notices = new ArrayList<>();
    final Set<String> devices = ConcurrentHashMap.newKeySet();
    final Map<String, Long> exchangeCodes = new ConcurrentHashMap<>();
    /** Server settings the config endpoints answer with. */
    final Row config = new Row();

    public Backend() {
        catalogue();
        accounts();
        profiles();
        social();
        dynamicsAndComments();
        datesAndThemes();
        giftsAndMall();
        payments();
        callsAndConfig();
        collectorAndTime();
        modelLayer();
    }

    // ------------------------------------------------------------------ dispatch

    private void on(String path, Endpoint e) {
        endpoints.put(path, e);
    }

    /** An endpoint that needs a logged-in user (session "ss" or "token"). */
    private void onUser(String path, Endpoint e) {
        endpoints.put(path, e);
        needSession.add(path);
    }

    public Map<String, Object> handle(Req r) {
        boolean model = r.path.startsWith("spectator/") || r.path.startsWith("noss/");
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Endpoint e = endpoints.get(r.path);
            if (e == null) {
                throw new Refusal(404, "没有这个接口: " + r.path);
            }
            r.user = sessionUser(r);
            if (r.user == null && needSession.contains(r.path)) {
                throw new Refusal(model ? 6003 : 99, "请先登录");
            }
            Object answer;
            synchronized (this) {
                answer = e.answer(r);
            }
            if (model) {
                out.put("errcode", 0);
                out.put("result", answer == null ? new Row() : answer);
            } else {
                out.put("ret", 0);
                out.put("code", 0);
                out.put("msg", "");
                out.put("message", "");
                if (answer instanceof Map) {
                    out.putAll(((Map<String, Object>) answer));
                }
            }
        } catch (Refusal refusal) {
            out.clear();
            out.put(model ? "errcode" : "ret", refusal.code);
            if (!model) {
                out.put("code", refusal.code);
                out.put("message", refusal.getMessage());
            }
            out.put("msg", refusal.getMessage());
        }
        return out;
    }

    private Row sessionUser(Req r) {
        for (String key : new String[]{"ss", "token"}) {
            Long id = r.has(key) ? sessions.get(r.str(key)) : null;
            if (id != null) {
                return users.get(id);
            }
        }
        return null;
    }

    byte[] file(String name) {
        return files.get(name);
    }

    /** The code last sent to a phone (the stand-in sends no SMS; it prints the code). */
    public String verifyCodeOf(String phone) {
        return verifyCodes.get(phone);
    }

    // ------------------------------------------------------------------ helpers

    static long toLong(Object v, long dflt) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? dflt : (long) Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private long nextId() {
        return ids.incrementAndGet();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static Row row() {
        return new Row();
    }

    private static void require(boolean ok, int code, String msg) {
        if (!ok) {
            throw new Refusal(code, msg);
        }
    }

    private Row user(long id) {
        Row u = users.get(id);
        require(u != null, 2, "用户不存在");
        return u;
    }

    /** The user a request names by target_id, or the requester. */
    private Row target(Req r) {
        if (r.num("target_id") > 0) {
            return user(r.num("target_id"));
        }
        require(r.user != null, 99, "请先登录");
        return r.user;
    }

    /** A page of items: under "list" (and key, for the screens that read that) with the paging members. */
    private static Row page(List<?> all, int page, String key) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        boolean hasNext = to < all.size();
        List<?> items = new ArrayList<>(all.subList(from, to));
        return row().with("list", items).with(key, items).with("page", page).with("has_next", hasNext)
                .with("has_more", hasNext).with("next", hasNext ? String.valueOf(page + 1) : "")
                .with("cursor", hasNext ? page + 1 : 0).with("next_cursor", hasNext ? page + 1 : 0).with("total", all.size());
    }

    private static int cursorPage(Req r) {
        return (int) Math.max(1, r.num("cursor"));
    }

    private String store(byte[] data, String ext) {
        String name = nextId() + ext;
        files.put(name, data);
        return name;
    }

    private String url(String fileName) {
        return fileName == null || fileName.isEmpty() ? "" : baseUrl + "/files/" + fileName;
    }

    private static List<Long> idList(String csv) {
        List<Long> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            long v = toLong(s, 0);
            if (v > 0) {
                list.add(v);
            }
        }
        return list;
    }

    private static double distanceKm(Row a, Row b) {
        double lat1 = toD(a.get("latitude")), lng1 = toD(a.get("longitude"));
        double lat2 = toD(b.get("latitude")), lng2 = toD(b.get("longitude"));
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(12742 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
    }

    private static double toD(Object v) {
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ catalogue (server settings)

    private void catalogue() {
        config.with("server_version", "1.0").with("app_version", System.getProperty("standin.appVersion", "1.0"))
                .with("app_version_code", Integer.getInteger("standin.appVersionCode", 1))
                .with("download_url", "").with("wx_app_id", System.getProperty("standin.wxAppId", "wx5d1f3a9b7c2e4680"))
                .with("mini_apps_id", System.getProperty("standin.miniAppsId", "gh_3c6e9a1d7f20"))
                .with("mini_program_url", "pages/index/index").with("mini_program_list", new ArrayList<>(Arrays.asList("pages/index/index")))
                .with("agora_app_id", 1000001).with("service_phone", "4001234567").with("phone_bill_tasks", 10)
                .with("sign_coin", 10).with("fee_rate", 0).with("phone_register", false).with("female_register", true)
                .with("one_key_login", true).with("main_module", 1).with("present_status", 0).with("greet_bg", "").with("greet_button", "")
                // a date's rating: 0, anyone may reply; otherwise only a privilege VIP (the others are offered VIP)
                .with("date_rating", 0)
                .with("greet_phrases", new ArrayList<>(Arrays.asList("你好呀", "在吗？", "交个朋友吧")));
        // A theme's picture: one plain placeholder image served under /files/.
        files.put("theme.png", png(8, 8, 0xF4A6B8));
        // the gift benefits note a date reply links to (gift/recommend.do's gift_descrition_html)
        files.put("gift_description.html", ("<html><head><meta charset=\"utf-8\"><title>礼物说明</title></head><body>"
                + "<h3>礼物说明</h3><p>回复约会时可以附上一份礼物，礼物随回复一起送给对方。</p></body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String[] themeNames = {"美食", "电影", "唱歌", "运动", "游戏", "旅行", "逛街"};
        for (int i = 0; i < themeNames.length; i++) {
            long id = nextId();
            themes.put(id, row().with("id", id).with("theme_id", id).with("type_id", i + 1).with("name", themeNames[i])
                    .with("title", themeNames[i]).with("description", themeNames[i]).with("date_type", i + 1).with("type", i + 1)
                    .with("img_name", "theme.png")
                    .with("sections", new ArrayList<>(Arrays.asList(row().with("content", themeNames[i] + "约会，一起去吧")
                            .with("text", themeNames[i] + "约会，一起去吧")))));
        }
        // Where a theme takes place (the place-search stand-in's lbs_places.csv knows these too).
        Object[][] themePlaces = {{"美食", "朝阳门烤鸭店", 39.9224, 116.4352}, {"电影", "悠唐影城", 39.9230, 116.4368},
                {"唱歌", "朝外KTV", 39.9236, 116.4392}, {"运动", "天坛公园", 39.8822, 116.4066}, {"游戏", "悠唐购物中心", 39.9229, 116.4366},
                {"旅行", "天坛公园", 39.8822, 116.4066}, {"逛街", "三里屯太古里", 39.9337, 116.4547}};
        for (Object[] tp : themePlaces) {
            themes.values().stream().filter(t -> t.s("name").equals(tp[0]))
                    .forEach(t -> t.with("address", tp[1]).with("latitude", tp[2]).with("longitude", tp[3]));
        }
        // A single theme gathers places that are themes of their own (its "places" in theme/detail.do).
        long weekend = nextId();
        themes.put(weekend, row().with("id", weekend).with("theme_id", weekend).with("name", "周末去哪儿")
                .with("title", "周末去哪儿").with("description", "周末约会的好去处").with("single", true)
                .with("single_theme", true).with("type", 3).with("date_type", -1).with("jump_type", 1).with("img_name", "theme.png"));
        themes.values().stream().filter(t -> t.containsKey("address")).forEach(t -> t.put("parent_id", weekend));
        List<Long> brandIds = new ArrayList<>();
        for (String b : new String[]{"星钻", "霓裳", "疾风"}) {
            long id = nextId();
            brands.put(id, row().with("id", id).with("name", b).with("image_url", ""));
            brandIds.add(id);
        }
        // category, name, price, the mall's class (its grid ids: 1 head ... 7 hands, 11 rides), brand
        Object[][] goodsRows = {{"gem", "钻石戒指", 520, 7, 0}, {"gem", "珍珠项链", 1314, 2, 0}, {"outfit", "礼服", 300, 3, 1},
                {"outfit", "墨镜", 88, 1, 1}, {"vehicle", "跑车", 5000, 11, 2}, {"vehicle", "游艇", 9999, 11, 2}};
        for (Object[] g : goodsRows) {
            long id = nextId();
            goods.put(id, row().with("id", id).with("goods_id", id).with("category", g[0]).with("name", g[1])
                    .with("price", g[2]).with("price_fcoin", g[2]).with("image_url", "").with("big", g[3])
                    .with("brand_id", brandIds.get((Integer) g[4])));
        }
        Object[][] presentRows = {{"玫瑰", 10}, {"咖啡", 30}, {"蛋糕", 66}, {"香水", 188}};
        for (Object[] p : presentRows) {
            long id = nextId();
            presents.put(id, row().with("id", id).with("present_id", id).with("name", p[0]).with("price", p[1])
                    .with("value", p[1]).with("url", "").with("icon_url", ""));
        }
        // refresh_param: what a paid order of the tag adds to (1 coins, 2 VIP days, 3 stamps); then vip_flag where set
        Object[][] tagRows = {{"Recharge", "60金币", 6, 60, 1}, {"Recharge", "300金币", 30, 300, 1}, {"Vip", "VIP一个月", 30, 30, 2},
                {"Vip", "VIP三个月送话费", 88, 90, 2, 1}, {"Stamp", "10张邮票", 10, 10, 3}};
        for (Object[] t : tagRows) {
            long id = nextId();
            payTags.put(id, row().with("id", id).with("product_id", id).with("type", t[0]).with("title", t[1]).with("text", t[1])
                    .with("price", String.valueOf(t[2])).with("amount", String.valueOf(t[3])).with("refresh_param", t[4])
                    .with("vip_flag", t.length > 5 ? t[5] : 0)); // 1: a VIP plan with a phone-bill top-up
        }
        for (String p : new String[]{"免费畅聊", "专属标识", "优先推荐"}) {
            privileges.add(row().with("title", p).with("content", p).with("icon_url", "").with("contents", new ArrayList<>()));
        }
        long couponId = nextId();
        coupons.put(couponId, row().with("id", couponId).with("cashcoupon_id", couponId).with("cashcoupon_value", 5)
                .with("cashcoupon_text", "5元代金券"));
    }

    // ------------------------------------------------------------------ accounts and sessions

    private Row newUser(String phone, String password, String nickname, Object sex, String birthday) {
        long id = nextId();
        Row u = row().with("id", id).with("user_id", id).with("uid", String.valueOf(id)).with("nickname", nickname)
                .with("sex", (int) toLong(sex, 1)).with("birthday", birthday).with("age", age(birthday))
                .with("avatar", "").with("head_url", "").with("mini_avatar", "").with("sign", "")
                .with("province", "").with("city", "").with("latitude", "").with("longitude", "")
                .with("vip_level", 0).with("vip_endtime", 0).with("fcoin", 0).with("ccoin", 0).with("coin", 0)
                .with("stamp", 0).with("credit", 100).with("user_type", 1).with("ry_id", "u" + id).with("create_time", now())
                .with("_phone", phone == null ? "" : phone).with("_password", password == null ? "" : password)
                .with("_package", new ArrayList<Row>());
        u.put("phone_num", u.get("_phone"));
        users.put(id, u);
        return u;
    }

    private static int age(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        int year = (int) toLong(birthday.substring(0, 4), 0);
        return year == 0 ? 0 : Math.max(0, java.time.Year.now().getValue() - year);
    }

    private Row userByPhone(String phone) {
        for (Row u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.s("_phone"))) {
                return u;
            }
        }
        return null;
    }

    /** Opens a session: the answer carries the token (sent back as "ss"/"token") and the user. */
    private Row login(Row u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(u.id());
        sessions.put(token, u.id());
        u.put("token", token);
        return userOut(u, null).with("token", token).with("ss", token).with("rctoken", u.id() + "@" + token) // the chat cloud's token names the user id
                .with("user", userOut(u, null));
    }

    private void checkCode(String phone, String code) {
        require(!code.isEmpty() && code.equals(verifyCodes.get(phone)), 3, "验证码错误");
        verifyCodes.remove(phone);
    }

    private void accounts() {
        on("user/sendVerifyCode.do", r -> {
            require(r.str("phone").matches("1\\d{10}"), 1, "手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            verifyCodes.put(r.str("phone"), code);
            System.out.println("[api stand-in] verify code for " + r.str("phone") + ": " + code);
            return row();
        });
        on("user/verifyCode.do", r -> {
            require(r.str("verify_code").equals(verifyCodes.get(r.str("phone"))), 3, "验证码错误");
            return row();
        });
        on("user/oneKeyLogin.do", r -> {
            String phone = OneKeyToken.phoneOf(r.str("token"));
            require(phone != null, 1, "一键登录失败");
            long sylogId = nextId();
            sylogPhones.put(sylogId, phone);
            Row u = userByPhone(phone);
            Row out = u == null ? row() : login(u);
            return out.with("sylog_id", sylogId).with("registered", u != null ? 1 : 0);
        });
        on("user/oneKeyRegister.do", r -> {
            // Without a one-key sign-in (sylog_id 0) this is the quick sign-up: an account with no
            // phone, which the user may bind later.
            String phone = r.num("sylog_id") == 0 ? "" : sylogPhones.get(r.num("sylog_id"));
            require(phone != null, 1, "一键登录已失效，请重新登录");
            Row u = userByPhone(phone);
            if (u == null) {
                require(r.has("nickname"), 1, "请填写昵称");
                u = newUser(phone, "", r.str("nickname"), r.params.get("sex"), r.str("birthday"));
                bindInvite(u, r.str("invite_code"));
            }
            return login(u);
        });
        on("user/phoneRegister.do", r -> {
            require(userByPhone(r.str("phone")) == null, 4, "该手机号已注册");
            require(r.str("password").length() >= 6, 1, "密码至少6位");
            checkCode(r.str("phone"), r.str("verify_code"));
            return login(newUser(r.str("phone"), r.str("password"), r.str("nickname"), r.params.get("sex"), r.str("birthday")));
        });
        on("user/login.do", r -> {
            Row u = userByPhone(r.str("phone"));
            require(u != null, 2, "该手机号未注册");
            if (r.has("password")) {
                require(r.str("password").equals(u.s("_password")), 1, "密码错误");
            } else {
                checkCode(r.str("phone"), r.str("verify_code"));
            }
            return login(u);
        });
        on("user/resetPassword.do", r -> {
            Row u = userByPhone(r.str("phone"));
            require(u != null, 2, "该手机号未注册");
            require(r.str("password").length() >= 6, 1, "密码至少6位");
            checkCode(r.str("phone"), r.str("verify_code"));
            u.put("_password", r.str("password"));
            return row();
        });
        onUser("user/changePassword.do", r -> {
            require(r.str("old_password").equals(r.user.s("_password")), 1, "原密码错误");
            require(r.str("password").length() >= 6, 1, "密码至少6位");
            r.user.put("_password", r.str("password"));
            return row();
        });
        onUser("user/bindPhone.do", r -> {
            Row other = userByPhone(r.str("phone"));
            require(other == null || other == r.user, 4, "该手机号已被绑定");
            // Men bind without a code (the screen asks them for none); a code sent is checked.
            if (r.user.l("sex") != 1 || r.has("verify_code")) {
                checkCode(r.str("phone"), r.str("verify_code"));
            }
            r.user.put("_phone", r.str("phone"));
            r.user.put("phone_num", r.str("phone"));
            if (r.has("password")) {
                r.user.put("_password", r.str("password"));
            }
            return row().with("phone_num", r.str("phone"));
        });
        onUser("user/bindPhoneInfo.do", r -> {
            boolean bound = !r.user.s("_phone").isEmpty();
            return row().with("bind_guide", bound ? 0 : 1).with("is_bind", bound ? 1 : 0)
                    .with("bind_phone_number", r.user.s("_phone"))
                    .with("bind_phone_content", bound ? "" : "绑定手机号，账号更安全");
        });
        on("user/randomNames.do", r -> {
            String[] first = {"小", "阿", "大", "老"}, second = {"鱼", "风", "星", "月", "云", "桃", "可乐", "橙子"};
            List<String> names = new ArrayList<>();
            while (names.size() < 10) {
                String n = first[random.nextInt(first.length)] + second[random.nextInt(second.length)] + (100 + random.nextInt(900));
                if (!names.contains(n)) {
                    names.add(n);
                }
            }
            return row().with("names", names).with("name_list", names).with("isOpenPhoneRegister", config.get("phone_register"))
                    .with("isOpenFemaleRegister", config.get("female_register")).with("shanyan_sw", config.get("one_key_login"))
                    .with("same_date_sw", 1).with("same_city_sw", 1).with("home_dynamic_sw", 1).with("rp_tel_sw", 0);
        });
        on("user/activate.do", r -> {
            boolean first = devices.add(r.str("device_id"));
            return row().with("first_activate", first ? 1 : 0);
        });
        onUser("user/bindInviter.do", r -> {
            require(!r.user.containsKey("inviter_id"), 5, "已绑定过邀请码");
            require(bindInvite(r.user, r.str("invite_code")), 1, "邀请码无效");
            return row().with("inviter_id", r.user.get("inviter_id"));
        });
        onUser("user/exchangeCode.do", r -> {
            Long coins = exchangeCodes.remove(r.str("exchange_code"));
            require(coins != null, 1, "兑换码无效或已使用");
            r.user.put("fcoin", r.user.l("fcoin") + coins);
            return balances(r.user).with("vip_level", r.user.l("vip_level")).with("vip_endtime", r.user.get("vip_endtime"));
        });
        onUser("user/feedback.do", r -> {
            require(r.has("content"), 1, "请填写反馈内容");
            feedback.add(row().with("user_id", r.user.id()).with("content", r.str("content")).with("time", now()));
            return row();
        });
        onUser("user/evaluate.do", r -> {
            r.user.put("evaluated", 1);
            return row();
        });
    }

    private boolean bindInvite(Row u, String code) {
        long inviter = toLong(code, 0);
        if (inviter == 0 || inviter == u.id() || !users.containsKey(inviter)) {
            return false;
        }
        u.put("inviter_id", inviter);
        // the user as the app reads it: the code bound (publishing a date asks for one first)
        u.put("invite_code", code);
        u.put("invite_bind_state", 1);
        return true;
    }

    /** Sets one of the operators' switches (config), as they turn them on the server. */
    public void setSetting(String name, Object value) {
        config.put(name, value);
    }

    /** The feedback texts a user sent, oldest first. */
    public synchronized List<String> feedbackOf(long userId) {
        return feedback.stream().filter(f -> f.l("user_id") == userId).map(f -> f.s("content")).collect(Collectors.toList());
    }

    /** A exchange code worth coins, as the operators hand them out. */
    public void addExchangeCode(String code, long coins) {
        exchangeCodes.put(code, coins);
    }

    // ------------------------------------------------------------------ profiles and photos

    /** A user as others see it; viewer adds the relation members. */
    Row userOut(Row u, Row viewer) {
        Row o = u.out();
        o.remove("token");
        o.putAll(balances(u));
        o.put("fans_count", fansOf(u.id()).size());
        o.put("follow_count", u.<Long>set("_follows").size());
        o.put("isonline", sessions.containsValue(u.id()) ? 1 : 0);
        o.put("online_status", o.get("isonline"));
        o.put("vip", u.l("vip_endtime") > now() ? 1 : 0);
        o.put("vip_end_time", u.l("vip_endtime") > 0 ? time(u.l("vip_endtime")) : "");
        o.put("head_img", u.s("avatar"));
        o.put("gender", u.l("sex")); // the date list and free chat read the sex as gender
        o.put("type", 1); // the call type members take: 1 voice (the call screen places only these)
        o.put("level", u.l("vip_level"));
        o.put("signature", u.s("sign"));
        o.put("worth_level", worthLevel(u));
        o.put("thumb_url", u.s("mini_avatar")); // the head picture's thumbnail
        o.put("temperament", toLong(u.get("personality"), 0)); // the personality chosen in my details, 0 none
        o.put("distance", 0); // an unknown distance is sent as 0 km
        if (viewer != null) {
            // 0 not followed, 1 followed, 2 following each other
            o.put("follow_status", viewer.<Long>set("_follows").contains(u.id()) ? (u.<Long>set("_follows").contains(viewer.id()) ? 2 : 1) : 0);
            o.put("is_black", viewer.<Long>set("_blacks").contains(u.id()) ? 1 : 0);
            // 1: the viewer may greet this user; 0: already greeted
            o.put("say_hello_state", greetings.stream().anyMatch(g -> g.l("user_id") == viewer.id() && g.l("target_id") == u.id()) ? 0 : 1);
            if (!viewer.s("latitude").isEmpty() && !u.s("latitude").isEmpty()) {
                o.put("distance", distanceKm(viewer, u) * 1000);
            }
        }
        return o;
    }

    /** A user's photos (type 0) or videos (1): those of the dynamics the user posted. */
    private List<Row> photosOf(long userId, int type) {
        List<Row> all = new ArrayList<>();
        for (Row d : userDynamics(userId)) {
            list(d, "_pics").stream().filter(p -> p.l("type") == type).forEach(all::add);
        }
        return all;
    }

    private List<Long> fansOf(long id) {
        List<Long> fans = new ArrayList<>();
        for (Row u : users.values()) {
            if (u.<Long>set("_follows").contains(id)) {
                fans.add(u.id());
            }
        }
        return fans;
    }

    @SuppressWarnings("unchecked")
    private static List<Row> list(Row r, String key) {
        return (List<Row>) r.computeIfAbsent(key, k -> new ArrayList<Row>());
    }

    Row balances(Row u) {
        return row().with("fcoin", u.l("fcoin")).with("f_coin", u.l("fcoin")).with("user_fcoin", u.l("fcoin"))
                .with("ccoin", u.l("ccoin")).with("c_coin", u.l("ccoin")).with("silver_coin", u.l("coin")).with("coin_balance", u.l("fcoin"))
                .with("Ccoin", u.l("ccoin")).with("user_ccoin", u.l("ccoin")).with("coin", u.l("coin"))
                .with("stamp", u.l("stamp")).with("remainFCoin", u.l("fcoin")).with("remainCoin", u.l("coin"))
                .with("remainStamp", u.l("stamp")).with("currentMoney", u.l("fcoin")).with("user_level", u.l("vip_level"));
    }

    private void profiles() {
        on("user/info.do", r -> {
            Row u = target(r);
            return userOut(u, r.user).with("user", userOut(u, r.user));
        });
        on("user/person.do", r -> {
            Row u = user(r.num("target_id"));
            return row().with("person", row().with("head_url", u.s("avatar")).with("name", u.s("nickname")));
        });
        onUser("user/refresh.do", r -> userOut(r.user, null).with("user", userOut(r.user, null)).with("balance", balances(r.user)));
        onUser("user/update.do", r -> {
            for (String k : new String[]{"nickname", "birthday", "province", "city", "sign", "height", "weight", "job",
                    "hobby", "marital_status", "often_place", "personality"}) {
                if (r.has(k)) {
                    r.user.put(k, r.str(k));
                }
            }
            if (r.has("sex")) {
                r.user.put("sex", (int) r.num("sex"));
            }
            r.user.put("age", age(r.user.s("birthday")));
            return userOut(r.user, null).with("user", userOut(r.user, null));
        });
        onUser("user/uploadHead.do", r -> {
            byte[] data = r.files.get("file");
            require(data != null && data.length > 0, 1, "没有上传图片");
            String link = url(store(data, ".jpg"));
            r.user.with("avatar", link).with("head_url", link).with("mini_avatar", link);
            return row().with("avatar", link).with("head_url", link).with("url", link).with("rctoken", r.user.id() + "@" + r.user.s("token"));
        });
        on("user/home.do", r -> {
            Row u = target(r);
            List<Row> ds = userDynamics(u.id());
            if (r.user != null && r.user != u) {
                list(u, "_visitors").add(row().with("user_id", r.user.id()).with("time", now()));
            }
            List<Object> gs = giftsOf(u.id());
            return row().with("user", userOut(u, r.user)).with("pics", photosOf(u.id(), 0))
                    .with("latest_dynamic", ds.isEmpty() ? null : dynamicOut(ds.get(0), r.user))
                    .with("follow_state", r.user != null && r.user.<Long>set("_follows").contains(u.id()) ? 1 : 0)
                    .with("black_state", r.user != null && r.user.<Long>set("_blacks").contains(u.id()) ? 1 : 0)
                    .with("gift_count", gs.size()).with("gifts", gs.stream().map(g -> ((Row) g).s("name")).collect(Collectors.toList()))
                    .with("date_count", dates.values().stream().filter(d -> d.l("user_id") == u.id() && d.l("status") != 3).count())
                    .with("latest_date", dates.values().stream().filter(d -> d.l("user_id") == u.id() && d.l("status") != 3)
                            .max(Comparator.comparingLong(d -> d.l("create_time"))).map(d -> dateOut(d, r.user)).orElse(null))
                    .with("reply_num", replies.values().stream().filter(x -> x.l("user_id") == u.id()).count())
                    .with("want_go", themes.values().stream().filter(t -> t.<Long>set("_interested").contains(u.id()))
                            .findFirst().map(this::wantGoOut).orElse(null));
        });
        on("user/photos.do", r -> {
            Row u = target(r);
            Row p = page(photosOf(u.id(), 0), (int) r.num("page") + 1, "pics");
            return p.with("videos", photosOf(u.id(), 1)).with("pic_page", r.num("page") + 1)
                    .with("pic_has_next", p.get("has_next"));
        });
        onUser("user/deletePhotos.do", r -> {
            Set<Long> gone = new LinkedHashSet<>(idList(r.str("photo_ids") + "," + r.str("video_ids")));
            for (Row d : userDynamics(r.user.id())) {
                list(d, "_pics").removeIf(p -> gone.contains(p.id()));
            }
            return row();
        });
        onUser("user/location.do", r -> {
            for (String k : new String[]{"latitude", "longitude", "province", "city", "district"}) {
                if (r.has(k)) {
                    r.user.put(k, r.str(k));
                }
            }
            return row();
        });
        onUser("user/setHometown.do", r -> {
            r.user.with("hometown_province", r.str("province")).with("hometown_city", r.str("city"));
            return row();
        });
        on("user/nearby.do", r -> {
            Row me = r.user;
            if (me != null && r.has("latitude")) {
                me.with("latitude", r.str("latitude")).with("longitude", r.str("longitude"));
            }
            List<Row> all = users.values().stream()
                    .filter(u -> me == null || (u != me && !me.<Long>set("_blacks").contains(u.id())))
                    // people whose place is known; sex 0 women, 1 men, 2 everyone
                    .filter(u -> !u.s("latitude").isEmpty())
                    .filter(u -> !r.has("sex") || r.num("sex") > 1 || u.l("sex") == r.num("sex"))
                    .map(u -> userOut(u, me))
                    .sorted(Comparator.comparingDouble(u -> toD(u.getOrDefault("distance", 1e9))))
                    .collect(Collectors.toList());
            return page(all, r.page(), "users");
        });
        on("user/search.do", r -> {
            String key = r.str("keyword");
            List<Row> found = users.values().stream()
                    .filter(u -> !key.isEmpty() && (String.valueOf(u.id()).equals(key) || u.s("nickname").contains(key)))
                    .map(u -> userOut(u, r.user)).collect(Collectors.toList());
            return page(found, r.page(), "users");
        });
        on("home/list.do", r -> {
            List<Object> all = dynamics.values().stream().filter(d -> visible(d, r.user))
                    .sorted(Comparator.comparingLong((Row d) -> d.l("create_time")).reversed())
                    .map(d -> dynamicOut(d, r.user)).collect(Collectors.toList());
            Row p = page(all, r.page(), "dynamics");
            Row list = row().with("dynamics", p.get("list")).with("page", r.page()).with("next_page", r.page() + 1)
                    .with("can_load_more", p.get("has_next"));
            List<Object> hot = topics.values().stream().map(t -> topicOut(t.id())).limit(5).collect(Collectors.toList());
            Row notice = notices.stream().filter(n -> n.l("type") == 0).findFirst().orElse(null);
            return row().with("dynamic_list", list).with("topics", hot)
                    .with("notice", notice == null ? row().with("content", "").with("jump_type", 2).with("url", "") : notice.out());
        });
        onUser("user/redPoint.do", r -> {
            long since = r.user.l("_red_point_time");
            r.user.put("_red_point_time", now());
            long newFans = users.values().stream().filter(u -> u.<Long>set("_follows").contains(r.user.id())
                    && u.l("_follow_time_" + r.user.id()) > since).count();
            long newReplies = replies.values().stream().filter(x -> ownerOfDate(x) == r.user.id() && x.l("create_time") > since).count();
            long newVisits = list(r.user, "_visitors").stream().filter(v -> v.l("time") > since).count();
            long dynamicNotices = comments.values().stream().filter(c -> c.l("target_owner") == r.user.id()
                    && c.l("user_id") != r.user.id() && c.l("create_time") > since).count();
            return row().with("newfans_num", newFans).with("newreply_num", newReplies).with("newvisited_num", newVisits)
                    .with("dynamic_noticenum", dynamicNotices).with("date_noticenum", newReplies)
                    .with("new_fans_num", newFans).with("new_reply_num", newReplies).with("new_visited_num", newVisits)
                    .with("dynamic_notice_num", dynamicNotices).with("date_notice_num", newReplies)
                    .with("agreed_num", replies.values().stream().filter(x -> x.l("user_id") == r.user.id() && x.l("status") == 1).count())
                    .with("hasnewgift", list(r.user, "_package").stream().anyMatch(g -> g.l("accepted") == 0))
                    .with("hasnewidoldynamic", dynamics.values().stream().anyMatch(d -> d.l("create_time") > since
                            && r.user.<Long>set("_follows").contains(d.l("user_id"))))
                    .with("hasnewgoods", false).with("hasnewactivity", false)
                    .with("is_signup", time(now()).substring(0, 10).equals(r.user.s("_sign_day")))
                    .with("income_y", r.user.l("ccoin")).with("fincome_y", r.user.l("fcoin"));
        });
        onUser("user/sign.do", r -> {
            String today = time(now()).substring(0, 10);
            boolean signed = today.equals(r.user.s("_sign_day"));
            if (!signed) {
                r.user.put("_sign_day", today);
                r.user.put("sign_days", r.user.l("sign_days") + 1);
                r.user.put("fcoin", r.user.l("fcoin") + toLong(config.get("sign_coin"), 0));
            }
            Row sign = row().with("coins", signed ? 0 : config.get("sign_coin")).with("sign_days", r.user.l("sign_days"))
                    .with("count", r.user.l("sign_days")).with("state", 1).with("reward", signed ? 0 : config.get("sign_coin"));
            return balances(r.user).with("sign", sign).with("signed_before", signed ? 1 : 0);
        });
    }

    // ------------------------------------------------------------------ follows, fans, blacklist, greetings

    private void social() {
        onUser("user/follow.do", r -> {
            Row u = user(r.num("target_id"));
            require(u != r.user, 1, "不能关注自己");
            r.user.<Long>set("_follows").add(u.id());
            r.user.put("_follow_time_" + u.id(), now());
            return row().with("follow_status", u.<Long>set("_follows").contains(r.user.id()) ? 2 : 1);
        });
        onUser("user/unfollow.do", r -> {
            r.user.<Long>set("_follows").remove(r.num("target_id"));
            return row().with("follow_status", 0);
        });
        on("user/follows.do", r -> {
            Row u = target(r);
            List<Object> all = u.<Long>set("_follows").stream().map(id -> userOut(users.get(id), r.user)).collect(Collectors.toList());
            return page(all, r.page(), "users");
        });
        on("user/fans.do", r -> {
            Row u = target(r);
            List<Object> all = fansOf(u.id()).stream().map(id -> userOut(users.get(id), r.user)).collect(Collectors.toList());
            return page(all, r.page(), "users");
        });
        onUser("user/black.do", r -> {
            Row u = user(r.num("target_id"));
            r.user.<Long>set("_blacks").add(u.id());
            r.user.<Long>set("_follows").remove(u.id());
            u.<Long>set("_follows").remove(r.user.id()); // neither follows the other any more
            return row();
        });
        onUser("user/unblack.do", r -> {
            r.user.<Long>set("_blacks").remove(r.num("target_id"));
            return row();
        });
        onUser("user/blacks.do", r -> {
            List<Object> all = r.user.<Long>set("_blacks").stream().map(id -> userOut(users.get(id), r.user)).collect(Collectors.toList());
            return row().with("users", all).with("list", all);
        });
        onUser("user/report.do", r -> {
            user(r.num("target_id"));
            reports.add(row().with("kind", "user").with("target_id", r.num("target_id")).with("user_id", r.user.id()));
            return row();
        });
        onUser("user/sayHello.do", r -> {
            Row u = user(r.num("target_id"));
            require(!u.<Long>set("_blacks").contains(r.user.id()), 6, "对方已将你拉黑");
            long step = r.num("step");
            Row g = row().with("id", nextId()).with("user_id", r.user.id()).with("target_id", u.id()).with("step", step)
                    .with("time", now());
            greetings.add(g);
            long sent = greetings.stream().filter(x -> x.l("user_id") == r.user.id() && x.l("target_id") == u.id()).count();
            Row greet = row().with("content", "你好，我是" + r.user.s("nickname")).with("greet_type", (int) step)
                    .with("next_step", step + 1).with("message_type", "text").with("tag", String.valueOf(g.id()));
            return row().with("greet", greet).with("say_hello_count", sent).with("user", userOut(u, r.user));
        });
        onUser("user/sayHelloAnswer.do", r -> {
            greetings.add(row().with("id", nextId()).with("user_id", r.user.id()).with("target_id", r.num("target_id"))
                    .with("question_id", r.num("question_id")).with("option_id", r.num("option_id")).with("time", now()));
            return row();
        });
        onUser("user/refuseVideoSayHello.do", r -> {
            r.user.<Long>set("_refused_video").add(r.num("target_id"));
            return row();
        });
        onUser("user/contact.do", r -> {
            Row u = user(r.num("target_id"));
            Row c = row();
            if (r.num("state") >= 0) { // state -1 only asks
                c.with("id", nextId()).with("user_id", r.user.id()).with("target_id", u.id())
                        .with("state", r.num("state")).with("content", r.str("content")).with("time", now());
                list(u, "_contacts").add(c);
            }
            // "2": a chat both may use (both asked, or a free chat opened, state 2); "1": one side asked
            boolean mine = list(u, "_contacts").stream().anyMatch(x -> x.l("user_id") == r.user.id());
            boolean theirs = list(r.user, "_contacts").stream().anyMatch(x -> x.l("user_id") == u.id());
            boolean opened = list(u, "_contacts").stream().anyMatch(x -> x.l("user_id") == r.user.id() && x.l("state") == 2);
            return c.out().with("status", opened || (mine && theirs) ? "2" : mine || theirs ? "1" : "0")
                    .with("isonline", sessions.containsValue(u.id()) ? 1 : 0);
        });
    }

    // ------------------------------------------------------------------ dynamics, comments, topics

    private List<Row> userDynamics(long userId) {
        return dynamics.values().stream().filter(d -> d.l("user_id") == userId)
                .sorted(Comparator.comparingLong((Row d) -> d.l("create_time")).reversed()).collect(Collectors.toList());
    }

    private boolean visible(Row item, Row viewer) {
        return viewer == null || (!viewer.<Long>set("_blacks").contains(item.l("user_id"))
                && !viewer.<Long>set("_hidden").contains(item.id()));
    }

    Row dynamicOut(Row d, Row viewer) {
        Row o = d.out();
        Set<Long> likes = d.set("_likes");
        Row author = user(d.l("user_id"));
        // The feed reads its dynamics under crossed names: comment_count is the like total and
        // like_count the comment total, sex the media type, nickname the text, video_url the time.
        o.put("comment_count", likes.size());
        o.put("isZan", viewer != null && likes.contains(viewer.id()) ? 1 : 0);
        o.put("like_users", likes.stream().map(id -> userOut(users.get(id), null)).collect(Collectors.toList()));
        List<Object> cs = commentsOf(d.id()).stream().map(this::commentOut).collect(Collectors.toList());
        o.put("like_count", cs.size());
        o.put("comments", cs);
        List<Row> pics = list(d, "_pics");
        o.put("pictures", pics);
        long type = d.l("type");
        long media = pics.isEmpty() ? 2 : type == 2 ? 0 : 1; // publish type 0 text, 1 pictures, 2 video
        o.with("sex", media).with("media_type", media);
        if (!pics.isEmpty()) {
            o.with("cover_url", pics.get(0).s("url"));
            if (media == 0) o.with("address", pics.get(0).s("url"));
        }
        o.put("user", userOut(author, viewer));
        o.with("nickname", d.s("content"))
                .with("city", author.s("city")).with("followed", viewer != null && likes.contains(viewer.id()))
                .with("time_text", time(d.l("create_time"))).with("video_url", time(d.l("create_time")));
        o.put("topics_list", ((List<?>) d.get("topic_ids")).stream().map(t -> topicOut(toLong(t, 0)))
                .filter(t -> t != null).collect(Collectors.toList()));
        return o;
    }

    private Row topicOut(long id) {
        Row t = topics.values().stream().filter(x -> x.id() == id).findFirst().orElse(null);
        return t == null ? null : t.out().with("name", t.s("content")).with("title", t.s("content"));
    }

    /** The topics' banner, a plain placeholder: one solid colour at the lists' 718:176, stored once. */
    private String topicBanner() {
        files.computeIfAbsent("topic_banner.png", k -> png(718, 176, 0x71C1C6));
        return "topic_banner.png";
    }

    private static byte[] png(int width, int height, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A comment with the members both dynamic and date comments are read by. */
    Row commentOut(Row c) {
        Row o = c.out();
        Row u = users.get(c.l("user_id"));
        Row to = users.get(c.l("reply_user_id"));
        o.with("time", time(c.l("create_time"))).with("like_count", c.<Long>set("_likes").size())
                .with("from_user_id", String.valueOf(c.l("user_id"))).with("from_user_name", u == null ? "" : u.s("nickname"))
                .with("from_user_avatar", u == null ? "" : u.s("avatar")).with("comment_people", u == null ? null : userOut(u, null));
        if (to != null) {
            o.with("to_user_id", String.valueOf(to.id())).with("to_user_name", to.s("nickname"));
        }
        return o;
    }

    private List<Row> commentsOf(long targetId) {
        return comments.values().stream().filter(c -> c.l("target_id") == targetId)
                .sorted(Comparator.comparingLong((Row c) -> c.l("update_time"))).collect(Collectors.toList());
    }

    private long uniqueTime() {
        long t = now();
        for (Row c : comments.values()) {
            t = Math.max(t, c.l("update_time") + 1);
        }
        return t;
    }

    private void dynamicsAndComments() {
        onUser("file/upload.do", r -> {
            byte[] data = r.files.get("file");
            require(data != null && data.length > 0, 1, "没有上传文件");
            // a video keeps its .mp4 name, so the dynamic it is published in lists it as a video
            String ext = r.num("type") == 2 ? ".amr" : r.fileNames.getOrDefault("file", "").endsWith(".mp4") ? ".mp4" : ".jpg";
            String name = store(data, ext);
            Row pic = row().with("file_name", name).with("img_url", url(name)).with("img_small_url", url(name)).with("url", url(name));
            return row().with("video_pic", pic).with("file_name", name).with("img_name", name).with("url", url(name))
                    .with("img_url", url(name));
        });
        onUser("dynamic/publish.do", r -> {
            require(r.has("content") || r.has("file_names"), 1, "请输入内容");
            long id = nextId();
            List<Row> pics = new ArrayList<>();
            for (String n : r.str("file_names").split(",")) {
                if (!n.isEmpty()) {
                    require(files.containsKey(n), 1, "图片未上传: " + n);
                    long picId = nextId();
                    pics.add(row().with("id", picId).with("dynamic_id", id).with("url", url(n)).with("pic_url", url(n))
                            .with("thumb_url", url(n)).with("cover_url", url(n)).with("type", n.endsWith(".mp4") ? 1 : 0));
                }
            }
            Row d = row().with("id", id).with("dynamic_id", id).with("user_id", r.user.id()).with("content", r.str("content"))
                    .with("type", r.num("type")).with("_pics", pics).with("latitude", r.str("latitude"))
                    .with("longitude", r.str("longitude")).with("create_time", now()).with("source_type", 0);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#]+)#").matcher(r.str("content"));
            List<Object> topicIds = new ArrayList<>();
            while (m.find()) {
                Row t = topics.computeIfAbsent(m.group(), k -> {
                    long tid = nextId();
                    return row().with("id", tid).with("topic_id", tid).with("content", k).with("topic_content", k)
                            .with("image_url", url(topicBanner())).with("create_time", now());
                });
                topicIds.add(t.id());
            }
            if (r.num("topic_id") > 0) {
                topicIds.add(r.num("topic_id"));
            }
            d.put("topic_ids", topicIds);
            dynamics.put(id, d);
            List<Object> topicNames = new ArrayList<>();
            for (Object t : topicIds) {
                Row topic = topics.values().stream().filter(x -> x.id() == toLong(t, 0)).findFirst().orElse(null);
                topicNames.add(topic == null ? "" : topic.s("content"));
            }
            return row().with("dynamic_id", id).with("linked_id", d.l("create_time")).with("dynamic", dynamicOut(d, r.user))
                    .with("topic_id", topicIds).with("topic_content", topicNames)
                    .with("linked_id_list", pics.stream().map(Row::id).collect(Collectors.toList()));
        });
        on("dynamic/list.do", r -> {
            List<Row> source = r.num("target_id") > 0 ? userDynamics(r.num("target_id"))
                    : dynamics.values().stream().sorted(Comparator.comparingLong((Row d) -> d.l("create_time")).reversed())
                    .collect(Collectors.toList());
            List<Object> all = source.stream().filter(d -> visible(d, r.user)).map(d -> dynamicOut(d, r.user)).collect(Collectors.toList());
            return page(all, r.page(), "dynamics");
        });
        on("dynamic/topicDynamics.do", r -> {
            long topicId = r.num("topic_id");
            List<Object> all = dynamics.values().stream()
                    .filter(d -> ((List<?>) d.get("topic_ids")).stream().anyMatch(t -> toLong(t, 0) == topicId))
                    .filter(d -> visible(d, r.user))
                    .sorted(Comparator.comparingLong((Row d) -> d.l("create_time")).reversed())
                    .map(d -> dynamicOut(d, r.user)).collect(Collectors.toList());
            return page(all, r.page(), "dynamics");
        });
        on("dynamic/topics.do", r -> {
            List<Object> all = topics.values().stream().map(t -> {
                long n = dynamics.values().stream().filter(d -> ((List<?>) d.get("topic_ids")).contains(t.id())).count();
                return topicOut(t.id()).with("dynamic_num", n);
            }).sorted(Comparator.comparingLong((Row t) -> -t.l("dynamic_num"))).collect(Collectors.toList());
            return page(all, r.page(), "topics");
        });
        on("dynamic/detail.do", r -> {
            Row d = dynamics.get(r.num("dynamic_id"));
            require(d != null, 2, "动态已删除");
            return row().with("dynamic", dynamicOut(d, r.user)).with("dynamic_id", d.id());
        });
        onUser("dynamic/like.do", r -> {
            Row d = dynamics.get(r.num("dynamic_id"));
            require(d != null, 2, "动态已删除");
            Set<Long> likes = d.set("_likes");
            if (r.num("cancel") == 1) {
                likes.remove(r.user.id());
            } else {
                likes.add(r.user.id());
            }
            return row().with("like_count", likes.size()).with("isZan", likes.contains(r.user.id()) ? 1 : 0);
        });
        on("dynamic/likers.do", r -> {
            Row d = dynamics.get(r.num("dynamic_id"));
            require(d != null, 2, "动态已删除");
            List<Object> all = d.<Long>set("_likes").stream().map(id -> userOut(users.get(id), r.user)).collect(Collectors.toList());
            return page(all, r.page(), "users");
        });
        onUser("dynamic/delete.do", r -> {
            Row d = dynamics.get(r.num("dynamic_id"));
            require(d != null && d.l("user_id") == r.user.id(), 1, "只能删除自己的动态");
            dynamics.remove(d.id());
            comments.values().removeIf(c -> c.l("target_id") == d.id());
            return row();
        });
        onUser("dynamic/report.do", r -> {
            require(dynamics.containsKey(r.num("dynamic_id")), 2, "动态已删除");
            reports.add(row().with("kind", "dynamic").with("target_id", r.num("dynamic_id")).with("user_id", r.user.id()));
            r.user.<Long>set("_hidden").add(r.num("dynamic_id"));
            return row();
        });
        onUser("comment/add.do", r -> {
            long targetId = r.num("target_id");
            Row target = dynamics.containsKey(targetId) ? dynamics.get(targetId) : dateOf(targetId);
            require(r.has("content"), 1, "请输入评论内容");
            long id = nextId();
            long replyUser = r.num("reply_user_id");
            Row c = row().with("id", id).with("comment_id", id).with("target_id", target.id())
                    .with("target_owner", target.l("user_id")).with("user_id", r.user.id())
                    .with("nickname", r.user.s("nickname")).with("avatar", r.user.s("avatar")).with("content", r.str("content"))
                    .with("reply_user_id", replyUser > 0 ? replyUser : 0)
                    .with("reply_nickname", replyUser > 0 && users.containsKey(replyUser) ? users.get(replyUser).s("nickname") : "")
                    .with("create_time", now()).with("update_time", uniqueTime());
            comments.put(id, c);
            int count = commentsOf(target.id()).size();
            return commentOut(c).with("comment", commentOut(c)).with("comment_count", count).with("floor", count);
        });
        onUser("comment/delete.do", r -> {
            Row c = comments.get(r.num("comment_id"));
            require(c != null, 2, "评论已删除");
            require(c.l("user_id") == r.user.id() || c.l("target_owner") == r.user.id(), 1, "只能删除自己的评论");
            comments.remove(c.id());
            return row().with("comment_id", c.id());
        });
        onUser("comment/like.do", r -> {
            Row c = comments.values().stream().filter(x -> x.l("update_time") == r.num("update_time")).findFirst().orElse(null);
            require(c != null, 2, "评论已删除");
            Set<Long> likes = c.set("_likes");
            if (!likes.remove(r.user.id())) {
                likes.add(r.user.id());
            }
            return row().with("like_count", likes.size()).with("isZan", likes.contains(r.user.id()) ? 1 : 0);
        });
        on("comment/list.do", r -> {
            Row target = dynamics.containsKey(r.num("target_id")) ? dynamics.get(r.num("target_id")) : dateOf(r.num("target_id"));
            long after = r.num("update_time");
            List<Object> more = commentsOf(target.id()).stream().filter(c -> after <= 0 || c.l("update_time") > after)
                    .limit(PAGE_SIZE).map(this::commentOut).collect(Collectors.toList());
            long left = commentsOf(target.id()).stream().filter(c -> after <= 0 || c.l("update_time") > after).count() - more.size();
            return row().with("comments", more).with("has_more_comments", left > 0);
        });
    }

    // ------------------------------------------------------------------ dates, themes, replies, interests

    /** A date by its id, or the open date of the user with that id (screens name dates both ways). */
    Row dateOf(long id) {
        Row d = dates.get(id);
        if (d == null && users.containsKey(id)) {
            d = dates.values().stream().filter(x -> x.l("user_id") == id)
                    .max(Comparator.comparingLong(x -> x.l("create_time"))).orElse(null);
        }
        require(d != null, 2, "约会不存在");
        return d;
    }

    private long ownerOfDate(Row reply) {
        Row d = dates.get(reply.l("date_id"));
        return d == null ? 0 : d.l("user_id");
    }

    /** A date as AppointmentMessage reads it; partner is the user who made it. */
    Row dateOut(Row d, Row viewer) {
        Row o = d.out();
        List<Row> rs = repliesOf(d.id());
        o.put("reply", row().with("users", rs.stream().map(x -> userOut(user(x.l("user_id")), viewer)).collect(Collectors.toList()))); // who replied
        o.put("agreed_num", rs.stream().filter(x -> x.l("status") == 1).count());
        Row partner = userOut(user(d.l("user_id")), viewer);
        o.put("partner", partner);
        o.put("date_time", d.s("date_at"));
        o.put("theme_name", d.s("type_name"));
        o.put("update_time", d.l("create_time"));
        o.put("create_date_time", time(d.l("create_time")));
        o.put("rating", toD(config.get("date_rating")));
        // AppointmentMessage names the date by user_id; the list rows read the type name as hobby,
        // the time kind as sort_order, the theme as timestamp, the picture as note and
        // views, replies and comments as min_age, weight and max_age; the detail reads who pays as age.
        o.put("user_id", d.id());
        o.put("age", d.l("payment_type"));
        o.put("min_height", d.l("type")); // and the date's type as min_height
        o.put("hobby", d.s("type_name"));
        o.put("sort_order", d.l("time_type"));
        o.put("timestamp", d.l("theme_id"));
        o.put("note", d.s("img_url").isEmpty() ? null : d.s("img_url"));
        o.put("min_age", d.l("views"));
        o.put("weight", rs.size());
        o.put("max_age", commentsOf(d.id()).size());
        if (viewer != null) {
            Row mine = rs.stream().filter(x -> x.l("user_id") == viewer.id()).findFirst().orElse(null);
            o.put("reply_state", mine == null ? 0 : mine.l("status") + 1);
            o.put("rank", mine == null ? 0 : 1);
            if (!d.s("latitude").isEmpty() && !viewer.s("latitude").isEmpty()) {
                o.put("distance_km", (int) distanceKm(viewer, d));
            }
        }
        return o;
    }

    /** A reply as ReplyMessage reads it (and CreateDateInfo: date, replyer, status). */
    Row replyOut(Row x, Row viewer) {
        Row replyer = userOut(user(x.l("user_id")), viewer);
        return x.out().with("replyer", replyer).with("user", replyer).with("date", dateOut(dates.get(x.l("date_id")), viewer))
                .with("goods", x.l("gift_id") > 0 && goods.containsKey(x.l("gift_id")) ? goods.get(x.l("gift_id")).out() : null);
    }

    private List<Row> repliesOf(long dateId) {
        return replies.values().stream().filter(x -> x.l("date_id") == dateId)
                .sorted(Comparator.comparingLong((Row x) -> -x.l("top")).thenComparingLong(x -> x.l("create_time")))
                .collect(Collectors.toList());
    }


    private List<Object> openDates(Req r, Predicate<Row> filter) {
        return dates.values().stream().filter(d -> d.l("status") != 3).filter(d -> visible(d, r.user)).filter(filter)
                .sorted(Comparator.comparingLong((Row d) -> d.l("create_time")).reversed())
                .map(d -> dateOut(d, r.user)).collect(Collectors.toList());
    }

    private void datesAndThemes() {
        onUser("date/create.do", r -> {
            require(r.has("date_at") || r.num("time_type") > 0, 1, "请选择约会时间");
            require(r.has("address") || r.num("place_id") > 0, 1, "请选择约会地点");
            // A date published past the free limit is paid for from the coin balance.
            long actualPay = (long) toD(r.str("actual_pay"));
            if (actualPay > 0) {
                pay(r.user, actualPay);
            }
            long id = nextId();
            Row d = row().with("id", id).with("date_id", id).with("appointment_id", id).with("user_id", r.user.id())
                    .with("type", r.num("type")).with("date_type", r.num("type")).with("type_name", r.str("type_name"))
                    .with("theme", r.str("theme")).with("time_type", r.num("time_type")).with("date_at", r.str("date_at"))
                    .with("place_id", r.num("place_id")).with("address", r.str("address"))
                    .with("latitude", r.str("latitude")).with("longitude", r.str("longitude"))
                    .with("payment_type", r.num("payment_type")).with("by_car", r.num("by_car"))
                    .with("img_url", url(r.str("img_name"))).with("city", r.user.s("city"))
                    .with("sex", r.user.l("sex")).with("status", 0).with("create_time", now())
                    .with("price", r.num("price")).with("max_people", r.num("max_people")).with("views", 0)
                    .with("end_time", now() + 7L * 24 * 3600 * 1000);
            long themeId = themes.values().stream().filter(t -> t.l("date_type") == r.num("type")).map(Row::id).findFirst().orElse(0L);
            d.put("theme_id", themeId);
            dates.put(id, d);
            return row().with("date_id", id).with("date", dateOut(d, r.user))
                    .with("coin", r.user.l("coin")).with("fcoin", r.user.l("fcoin"));
        });
        on("date/cityList.do", r -> {
            String city = r.has("filter_city") ? r.str("filter_city") : r.str("city");
            List<Object> all = openDates(r, d -> (city.isEmpty() || city.equals(d.s("city")))
                    && (r.num("date_type") <= 0 || d.l("type") == r.num("date_type"))
                    && (!r.has("sex") || r.num("sex") > 1 || d.l("sex") == r.num("sex"))
                    && (r.user == null || !r.user.<Long>set("_blocked_dates").contains(d.id())));
            return page(all, cursorPage(r), "appointments");
        });
        on("date/detail.do", r -> {
            Row d = dateOf(r.num("date_id"));
            d.put("views", d.l("views") + 1);
            List<Object> cs = commentsOf(d.id()).stream().limit(Math.max(1, r.num("comment_count"))).map(this::commentOut)
                    .collect(Collectors.toList());
            Row a = dateOut(d, r.user).with("comment_list", cs).with("comments", cs)
                    .with("has_more_comments", commentsOf(d.id()).size() > cs.size());
            return row().with("appointment", a).with("replies",
                    repliesOf(d.id()).stream().map(x -> replyOut(x, r.user)).collect(Collectors.toList()));
        });
        onUser("date/mine.do", r -> {
            List<Object> all = r.num("date_type") == 1
                    ? replies.values().stream().filter(x -> x.l("user_id") == r.user.id())
                    .sorted(Comparator.comparingLong((Row x) -> x.l("create_time")).reversed())
                    .map(x -> replyOut(x, r.user)).collect(Collectors.toList())
                    : dates.values().stream().filter(d -> d.l("user_id") == r.user.id() && d.l("status") != 3)
                    .sorted(Comparator.comparingLong((Row d) -> d.l("create_time")).reversed())
                    .map(d -> row().with("date", dateOut(d, r.user)).with("status", d.l("status"))
                            .with("reply_number", repliesOf(d.id()).size())).collect(Collectors.toList());
            return page(all, cursorPage(r), "dates");
        });
        on("date/userDates.do", r -> {
            long uid = target(r).id();
            boolean ongoing = "1".equals(r.str("ongoing")) || "true".equals(r.str("ongoing"));
            List<Object> all = openDates(r, d -> d.l("user_id") == uid && (!ongoing || d.l("end_time") > now()));
            return page(all, cursorPage(r), "dates");
        });
        on("date/byType.do", r -> {
            // The same theme's dates (SameThemeDatesActivity): keyword is the theme's id, date_type the
            // sex the list shows (0 women, 1 men, 2 all).
            String kw = r.str("keyword");
            long sex = r.has("date_type") ? r.num("date_type") : 2;
            List<Object> all = openDates(r, d -> (sex < 0 || sex > 1 || d.l("sex") == sex)
                    && (kw.isEmpty() || kw.equals(String.valueOf(d.l("theme_id"))) || d.s("theme").contains(kw)));
            return page(all, r.page(), "dates");
        });
        onUser("date/received.do", r -> {
            // 我应约的: the caller's own replies, each with the date replied to and the reply's state.
            List<Object> all = replies.values().stream().filter(x -> x.l("user_id") == r.user.id())
                    .filter(x -> !r.has("status") || r.num("status") < 0 || x.l("status") == r.num("status"))
                    .sorted(Comparator.comparingLong((Row x) -> x.l("create_time")).reversed())
                    .map(x -> replyOut(x, r.user).with("id", String.valueOf(x.id()))
                            .with("is_top", x.l("top") > 0 ? 1 : 0).with("amount", x.l("gift_id") > 0 ? goods.get(x.l("gift_id")).l("price") : 0))
                    .collect(Collectors.toList());
            return page(all, cursorPage(r), "replies");
        });
        onUser("date/reply.do", r -> {
            Row d = dateOf(r.num("date_id"));
            require(d.l("user_id") != r.user.id(), 1, "不能应约自己的约会");
            require(d.l("status") != 3, 1, "约会已结束");
            require(repliesOf(d.id()).stream().noneMatch(x -> x.l("user_id") == r.user.id()), 5, "你已经应约过了");
            long giftId = r.num("gift_id");
            if (giftId > 0) {
                Row g = goods.get(giftId);
                require(g != null, 2, "礼物不存在");
                pay(r.user, g.l("price"));
            }
            long id = nextId();
            Row x = row().with("id", id).with("reply_id", id).with("date_id", d.id()).with("user_id", r.user.id())
                    .with("content", r.str("content")).with("voice", r.str("voice")).with("voice_time", r.num("voice_time"))
                    .with("gift_id", giftId).with("type", r.num("type")).with("status", 0).with("top", 0)
                    .with("create_time", now());
            replies.put(id, x);
            return row().with("reply_id", id).with("reply", x.out()).with("reply_num", repliesOf(d.id()).size());
        });
        on("date/replies.do", r -> {
            Row d = dateOf(r.num("date_id"));
            List<Object> all = repliesOf(d.id()).stream().map(x -> replyOut(x, r.user)).collect(Collectors.toList());
            return page(all, r.page(), "replies");
        });
        onUser("date/agree.do", r -> {
            Row x = replies.get(r.num("reply_id"));
            require(x != null, 2, "应约不存在");
            Row d = dates.get(x.l("date_id"));
            require(d.l("user_id") == r.user.id(), 1, "只能同意自己约会的应约");
            x.put("status", 1);
            d.put("status", 1);
            d.put("partner_id", x.l("user_id"));
            return row().with("reply", x.out()).with("date", dateOut(d, r.user));
        });
        onUser("date/confirm.do", r -> {
            // ReplyDateListActivity names an agreed reply: confirm 2 they met (status 3), 3 they did not (9).
            Row reply = replies.get(r.num("date_id"));
            if (reply != null) {
                require(ownerOfDate(reply) == r.user.id() || reply.l("user_id") == r.user.id(), 1, "不是你的约会");
                require(reply.l("status") == 1, 1, "约会还未同意");
                reply.put("status", r.num("confirm") == 2 ? 3 : 9);
                if (r.num("confirm") == 2) {
                    dates.get(reply.l("date_id")).put("status", 2);
                }
                return row().with("status", reply.l("status"));
            }
            Row d = dateOf(r.num("date_id"));
            boolean yes = "1".equals(r.str("confirm")) || "true".equals(r.str("confirm"));
            require(d.l("user_id") == r.user.id() || d.l("partner_id") == r.user.id(), 1, "不是你的约会");
            d.put("status", yes ? 2 : 0);
            return row().with("status", d.l("status"));
        });
        onUser("date/confirmPay.do", r -> {
            Row x = replies.get(r.num("reply_id"));
            require(x != null, 2, "应约不存在");
            x.put("pay_confirmed", r.num("confirm"));
            return row().with("reply", x.out());
        });
        onUser("date/topReply.do", r -> {
            Row x = replies.get(r.num("reply_id"));
            require(x != null && ownerOfDate(x) == r.user.id(), 1, "只能置顶自己约会的应约");
            x.put("top", r.num("top") == 1 ? now() : 0);
            return row().with("is_top", r.num("top"));
        });
        onUser("date/block.do", r -> {
            r.user.<Long>set("_blocked_dates").add(dateOf(r.num("date_id")).id());
            return row();
        });
        onUser("date/report.do", r -> {
            reports.add(row().with("kind", "date").with("target_id", dateOf(r.num("date_id")).id()).with("user_id", r.user.id()));
            return row();
        });
        onUser("date/delete.do", r -> {
            Row d = dateOf(r.num("date_id"));
            if (r.num("type") == 1) {
                boolean removed = replies.values().removeIf(x -> x.l("date_id") == d.id() && x.l("user_id") == r.user.id());
                require(removed, 2, "你没有应约这个约会");
            } else {
                require(d.l("user_id") == r.user.id(), 1, "只能删除自己的约会");
                d.put("status", 3);
            }
            return row();
        });
        onUser("date/deleteRecord.do", r -> {
            Row x = replies.get(toLong(r.str("record_id"), 0));
            require(x != null && (x.l("user_id") == r.user.id() || ownerOfDate(x) == r.user.id()), 2, "记录不存在");
            replies.remove(x.id());
            return row();
        });
        onUser("date/save.do", r -> {
            r.user.<Long>set("_saved_dates").add(dateOf(toLong(r.str("date_id"), 0)).id());
            return row();
        });
        onUser("date/republish.do", r -> {
            Row d = dateOf(r.num("date_id"));
            require(d.l("user_id") == r.user.id(), 1, "只能重新发布自己的约会");
            d.put("status", 0);
            d.put("create_time", now());
            d.put("end_time", now() + Math.max(1, r.num("days")) * 24 * 3600 * 1000);
            if (r.has("time")) {
                d.put("date_at", r.str("time"));
            }
            return row().with("date", dateOut(d, r.user));
        });
        onUser("date/score.do", r -> {
            Row u = user(r.num("target_id"));
            long score = Math.max(0, Math.min(100, r.num("score")));
            list(u, "_scores").add(row().with("score", score).with("by", r.user.id()).with("date_id", r.num("date_id")));
            u.put("credit", Math.round(list(u, "_scores").stream().mapToLong(s -> s.l("score")).average().orElse(100)));
            return row().with("credit", u.l("credit"));
        });
        on("place/recommend.do", r -> {
            Map<String, Row> places = new LinkedHashMap<>();
            for (Row d : dates.values()) {
                if ((r.str("city").isEmpty() || r.str("city").equals(d.s("city"))) && !d.s("address").isEmpty()) {
                    Row p = places.computeIfAbsent(d.s("address"), a -> row().with("id", d.l("place_id") > 0 ? d.l("place_id") : d.id())
                            .with("place_id", String.valueOf(d.l("place_id"))).with("name", a).with("address", a)
                            .with("latitude", d.s("latitude")).with("longitude", d.s("longitude")).with("num", 0));
                    p.put("num", p.l("num") + 1);
                }
            }
            return row().with("list", new ArrayList<>(places.values()));
        });
        // A user's want-go list: the themes the user wants to go to (theme/interest.do); the rank is its home's preview.
        Endpoint wantGo = r -> {
            long uid = target(r).id();
            List<Object> all = themes.values().stream().filter(t -> t.<Long>set("_interested").contains(uid))
                    .map(t -> wantGoOut(t)).collect(Collectors.toList());
            return page(all, r.page(), "places");
        };
        on("place/wantGo.do", wantGo);
        on("place/wantGoRank.do", wantGo);
        on("theme/list.do", r -> {
            List<Object> all = themes.values().stream().map(t -> themeOut(t, r.user)).collect(Collectors.toList());
            return page(all, r.page(), "themes");
        });
        on("theme/detail.do", r -> {
            Row t = themes.get(r.num("theme_id"));
            require(t != null, 2, "主题不存在");
            // A theme's places: a single theme's child themes, any other theme its own place; the first who wants
            // to go to a place recommends it (the viewer, while nobody does yet).
            List<Object> places = themes.values().stream().filter(c -> t.containsKey("single") ? c.l("parent_id") == t.id() : c == t)
                    .map(c -> {
                        Row out = themeOut(c, r.user);
                        List<?> wanting = (List<?>) out.get("interest_users");
                        return out.with("title", c.s("name")).with("content", c.s("description")).with("picture", out.get("img_url"))
                                .with("city", "北京市")
                                .with("sponsor", !wanting.isEmpty() ? wanting.get(0) : r.user == null ? null : userOut(r.user, r.user))
                                .with("users", out.get("interest_users")).with("want_go_users", out.get("interest_users"))
                                .with("interest_count", out.get("interest_num")).with("want_go_count", out.get("interest_num"))
                                .with("want_go", out.get("interested"));
                    })
                    .collect(Collectors.toList());
            return themeOut(t, r.user).with("places", page(places, r.page(), "list")).with("theme", themeOut(t, r.user));
        });
        onUser("theme/interest.do", r -> {
            Row t = themes.get(r.num("theme_id"));
            require(t != null, 2, "主题不存在");
            if (r.num("cancel") == 1) {
                t.<Long>set("_interested").remove(r.user.id());
            } else {
                t.<Long>set("_interested").add(r.user.id());
            }
            return themeOut(t, r.user);
        });
        on("theme/interests.do", r -> {
            Row t = themes.get(r.num("theme_id"));
            require(t != null, 2, "主题不存在");
            List<Object> all = t.<Long>set("_interested").stream().map(users::get)
                    // sex 0 or 1 picks that sex; 2 (the picker's "all") or none picks everyone
                    .filter(u -> !r.has("sex") || r.num("sex") > 1 || u.l("sex") == r.num("sex")).map(u -> userOut(u, r.user))
                    .collect(Collectors.toList());
            return page(all.stream().map(u -> row().with("user", u).with("appointment_id", 0)).collect(Collectors.toList()),
                    cursorPage(r), "interests");
        });
    }

    /** A theme as SingleTheme, DateTheme and DateThemeDetail read it. */
    private Row themeOut(Row t, Row viewer) {
        Set<Long> interested = t.set("_interested");
        return t.out().with("img_url", url(t.s("img_name"))).with("image_url", url(t.s("img_name"))).with("interest_num", interested.size())
                .with("interested", viewer != null && interested.contains(viewer.id()))
                .with("interest_users", interested.stream().map(id -> userOut(users.get(id), viewer)).collect(Collectors.toList()))
                .with("date_count", dates.values().stream().filter(d -> d.l("theme_id") == t.id() && d.l("status") != 3).count());
    }

    private Row wantGoOut(Row t) {
        return row().with("name", t.s("name")).with("title", t.s("title")).with("area", t.s("address"))
                .with("theme_id", t.id()).with("image_url", url(t.s("img_name"))).with("image", url(t.s("img_name"))); // image: the home's tile
    }

    // ------------------------------------------------------------------ gifts, mall, balances

    /** One level per 1000 coins of goods in the package. */
    private long worthLevel(Row u) {
        return list(u, "_package").stream().mapToLong(g -> g.l("price")).sum() / 1000;
    }

    /** Takes coins from a user's balance, or refuses. */
    private void pay(Row u, long coins) {
        require(u.l("fcoin") >= coins, 10, "余额不足，请充值");
        u.put("fcoin", u.l("fcoin") - coins);
    }

    private List<Object> giftsOf(long userId) {
        return gifts.stream().filter(g -> g.l("target_id") == userId).map(Row::out).collect(Collectors.toList());
    }

    private void giftsAndMall() {
        onUser("user/balance.do", r -> balances(r.user));
        onUser("pay/stampInfo.do", r -> row().with("stamp", r.user.l("stamp")).with("privileges", privileges)
                .with("stamp_nums", payTags.values().stream().filter(t -> "Stamp".equals(t.s("type"))).map(Row::out).collect(Collectors.toList())));
        on("gift/presentConfig.do", r -> row().with("presents", presents.values().stream().map(Row::out).collect(Collectors.toList()))
                .with("type", r.num("type")).with("is_enable", !presents.isEmpty()));
        onUser("gift/send.do", r -> {
            Row to = user(r.num("target_id"));
            Row p = presents.get(r.num("present_id"));
            require(p != null, 2, "礼物不存在");
            pay(r.user, p.l("price"));
            to.put("ccoin", to.l("ccoin") + p.l("price"));
            Row g = row().with("id", nextId()).with("user_id", r.user.id()).with("target_id", to.id()).with("gift_id", p.id())
                    .with("name", p.s("name")).with("price", p.l("price")).with("room_id", r.str("room_id")).with("time", now());
            gifts.add(g);
            return balances(r.user).with("gift", g.out());
        });
        on("gift/recommend.do", r -> {
            Row to = target(r);
            long budget = r.user == null ? Long.MAX_VALUE : r.user.l("fcoin");
            List<Object> list = goods.values().stream()
                    .sorted(Comparator.comparingLong((Row g) -> g.l("price") <= budget ? 0 : 1).thenComparingLong(g -> g.l("price")))
                    .map(g -> g.out().with("coin", 0).with("fcoin", g.l("price")).with("silver_price", g.l("price"))) // paid in silver coins
                    .collect(Collectors.toList());
            return row().with("list", list).with("target", userOut(to, r.user)).with("gift_descrition_html", url("gift_description.html"));
        });
        onUser("gift/accept.do", r -> {
            Row item = list(r.user, "_package").stream().filter(g -> g.l("goods_id") == r.num("goods_id") && g.l("accepted") == 0)
                    .findFirst().orElse(null);
            require(item != null, 2, "礼物不存在");
            item.put("accepted", "0".equals(r.str("accept")) || "false".equals(r.str("accept")) ? -1 : 1);
            return item.out();
        });
        on("gift/list.do", r -> page(giftsOf(target(r).id()), r.page(), "gifts"));
        onUser("mall/buy.do", r -> {
            Row g = goods.get(r.num("goods_id"));
            require(g != null, 2, "商品不存在");
            long count = Math.max(1, r.num("count"));
            pay(r.user, g.l("price") * count);
            Row owner = r.num("target_id") > 0 ? user(r.num("target_id")) : r.user;
            for (int i = 0; i < count; i++) {
                list(owner, "_package").add(g.out().with("id", nextId()).with("goods_id", g.id())
                        .with("from_user_id", r.user.id()).with("equip", 0).with("accepted", owner == r.user ? 1 : 0));
            }
            if (owner != r.user) {
                gifts.add(row().with("id", nextId()).with("user_id", r.user.id()).with("target_id", owner.id())
                        .with("gift_id", g.id()).with("name", g.s("name")).with("price", g.l("price") * count).with("time", now()));
            }
            return balances(r.user).with("goods", g.out());
        });
        onUser("mall/give.do", r -> {
            Row to = user(r.num("target_id"));
            long count = Math.max(1, r.num("count"));
            List<Row> mine = list(r.user, "_package").stream().filter(g -> g.id() == r.num("goods_id") || g.l("goods_id") == r.num("goods_id"))
                    .limit(count).collect(Collectors.toList());
            require(mine.size() == count, 2, "背包里没有足够的物品");
            list(r.user, "_package").removeAll(mine);
            for (Row g : mine) {
                list(to, "_package").add(g.with("equip", 0).with("from_user_id", r.user.id()).with("accepted", 0));
            }
            return row().with("gift_id", mine.get(0).l("goods_id")).with("end_timgstamp", now())
                    .with("worth_level", worthLevel(r.user));
        });
        onUser("mall/equip.do", r -> {
            Row item = list(r.user, "_package").stream().filter(g -> g.id() == r.num("goods_id") || g.l("goods_id") == r.num("goods_id"))
                    .findFirst().orElse(null);
            require(item != null, 2, "背包里没有这件物品");
            item.put("equip", r.num("unload") == 1 ? 0 : 1);
            return item.out();
        });
        on("mall/recycleConfig.do", r -> row().with("fee_rate", config.get("fee_rate"))
                .with("list", r.user == null ? new ArrayList<>() : list(r.user, "_package")));
        onUser("mall/recycle.do", r -> {
            Set<Long> chosen = new LinkedHashSet<>(idList(r.str("goods_ids")));
            List<Row> sold = list(r.user, "_package").stream().filter(g -> chosen.contains(g.id())).collect(Collectors.toList());
            require(!sold.isEmpty(), 2, "没有选择物品");
            long sum = sold.stream().mapToLong(g -> g.l("price")).sum();
            sum -= (long) Math.floor(toD(config.get("fee_rate")) * sum);
            list(r.user, "_package").removeAll(sold);
            r.user.put("fcoin", r.user.l("fcoin") + sum);
            return balances(r.user).with("sum_recycle_price", sum).with("sum_fcoin", r.user.l("fcoin"));
        });
        on("mall/home.do", r -> {
            return row().with("brands", brands.values().stream().map(Row::out).collect(Collectors.toList()))
                    .with("specials", goods.values().stream().map(Row::out).collect(Collectors.toList()));
        });
        on("mall/goods.do", r -> {
            // big: a class of the mall's grid, a brand or a special offer (one good); else the category
            long big = r.num("big");
            List<Row> all = goods.values().stream().filter(g -> big > 0 ? g.l("big") == big || g.l("brand_id") == big || g.id() == big
                    : g.s("category").equals(r.str("category")))
                    .map(Row::out).collect(Collectors.toList());
            // sort: 1 newest first, 2 cheapest first, 3 dearest first; else as listed
            if (r.num("sort") == 1) {
                all.sort(Comparator.comparingLong(g -> -g.id()));
            } else if (r.num("sort") == 2) {
                all.sort(Comparator.comparingLong(g -> g.l("price")));
            } else if (r.num("sort") == 3) {
                all.sort(Comparator.comparingLong(g -> -g.l("price")));
            }
            return page(all, r.page(), "goods");
        });
    }

    // ------------------------------------------------------------------ payments: orders recorded, never paid here

    private void payments() {
        on("pay/tags.do", r -> {
            List<Object> tags = payTags.values().stream().filter(t -> "Recharge".equals(t.s("type")))
                    .map(t -> t.out().with("text2", t.s("text"))).collect(Collectors.toList());
            return row().with("list", tags).with("pay_tag", tags);
        });
        on("pay/config.do", r -> row().with("use_other_pay", 0).with("pay_type", 1).with("rechargemoney_limit", 5000)
                .with("ios_alipay", true).with("ios_wechatpay", true));
        onUser("pay/vipInfo.do", r -> row().with("vip_level", r.user.l("vip_level")).with("vip_endtime", r.user.l("vip_endtime"))
                .with("is_vip", r.user.l("vip_endtime") > now() ? 1 : 0)
                .with("coupon", list(r.user, "_coupons").stream().findFirst().map(c -> row().with("coupon_id", c.id())
                        .with("amount", c.l("cashcoupon_value"))).orElse(null))
                .with("vip_tags", payTags.values().stream().filter(t -> "Vip".equals(t.s("type")))
                        .map(t -> t.out().with("desc", t.s("text")).with("type_desc", t.s("title")).with("price", toD(t.get("price")))
                                .with("univalent", "共" + t.s("amount") + "天")).collect(Collectors.toList()))
                .with("privileges", privileges)
                .with("bill_names", orders.values().stream().filter(o -> "phone_bill".equals(o.s("kind")) && users.containsKey(o.l("user_id")))
                        .map(o -> row().with("name", users.get(o.l("user_id")).s("nickname"))
                                .with("content", "领取了20元话费 " + o.s("phone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")))
                        .collect(Collectors.toList())));
        onUser("pay/createOrder.do", r -> {
            Row tag = payTags.get(r.num("product_id"));
            require(tag != null || "privilege".equals(r.str("kind")), 2, "商品不存在");
            double amount = toD(tag != null ? tag.get("price") : r.params.get("amount"));
            if (r.num("coupon_id") > 0) {
                Row c = list(r.user, "_coupons").stream().filter(x -> x.id() == r.num("coupon_id")).findFirst().orElse(null);
                require(c != null, 2, "代金券不可用");
                amount = Math.max(0, amount - c.l("cashcoupon_value"));
            }
            String no = "SO" + nextId();
            Row order = row().with("out_trade_no", no).with("user_id", r.user.id()).with("kind", r.str("kind"))
                    .with("product_id", r.num("product_id")).with("target_id", r.num("target_id")).with("amount", amount)
                    .with("pay_type", r.str("pay_type")).with("phone", r.str("phone")).with("status", 0).with("paid", false)
                    .with("create_time", now());
            orders.put(no, order);
            // What the payment app is handed: it names only this unpaid order (no provider is reached).
            Row payData = row().with("out_trade_no", no).with("trade_type", "APP").with("appid", config.get("wx_app_id"))
                    .with("partnerid", "standin").with("prepayid", no).with("package", "Sign=WXPay")
                    .with("noncestr", Long.toHexString(random.nextLong())).with("timestamp", now() / 1000).with("sign", no)
                    .with("alipayURL", "out_trade_no=" + no + "&total_amount=" + amount);
            return order.out().with("orderData", payData).with("payData", payData);
        });
        onUser("pay/orderStatus.do", r -> {
            Row order = orders.get(r.str("order_no"));
            require(order != null && order.l("user_id") == r.user.id(), 2, "订单不存在");
            return order.out().with("stat", order.l("status") == 1 ? "SUCCESS" : "NOTPAY").with("balance", balances(r.user));
        });
        onUser("pay/returnMsg.do", r -> {
            Row order = orders.get(r.str("order_no"));
            if (order != null) {
                order.with("client_err_code", r.str("err_code")).with("client_err_str", r.str("err_str"));
            }
            return row().with("status", order == null ? 0 : order.l("status"));
        });
        onUser("pay/prepaid.do", r -> {
            List<Object> mine = orders.values().stream().filter(o -> o.l("user_id") == r.user.id() && "phone_bill".equals(o.s("kind")))
                    .map(Row::out).collect(Collectors.toList());
            String month = time(now()).substring(0, 7);
            long paidDays = orders.values().stream().filter(o -> o.l("user_id") == r.user.id() && o.l("status") == 1
                    && time(o.l("create_time")).startsWith(month)).count();
            long tasks = toLong(config.get("phone_bill_tasks"), 0);
            boolean asked = orders.values().stream().anyMatch(o -> o.l("user_id") == r.user.id() && "phone_bill".equals(o.s("kind"))
                    && time(o.l("create_time")).startsWith(month));
            // 4 not a member, 2 this month's bill already asked for, 3 tasks not done yet, 1 may ask
            int status = r.user.l("vip_endtime") <= now() ? 4 : asked ? 2 : paidDays < tasks ? 3 : 1;
            return row().with("orders", mine).with("status", status).with("phone_num", r.user.s("_bill_phone").isEmpty() ? "0" : r.user.s("_bill_phone"))
                    .with("task_count", paidDays).with("all_task_count", tasks)
                    .with("start_date", month + "-01").with("end_date", month + "-28");
        });
        onUser("pay/phoneBill.do", r -> {
            require(r.str("phone").matches("1\\d{10}"), 1, "手机号格式不正确");
            r.user.put("_bill_phone", r.str("phone"));
            String no = "SO" + nextId();
            Row order = row().with("out_trade_no", no).with("user_id", r.user.id()).with("kind", "phone_bill")
                    .with("phone", r.str("phone")).with("status", 0).with("paid", false).with("create_time", now());
            orders.put(no, order);
            return order.out();
        });
        onUser("pay/receiveCoupon.do", r -> {
            Row c = coupons.get(r.num("coupon_id"));
            require(c != null, 2, "代金券不存在");
            require(list(r.user, "_coupons").stream().noneMatch(x -> x.id() == c.id()), 5, "已领取过");
            list(r.user, "_coupons").add(c.out());
            return c.out();
        });
    }

    /** A user's order numbers, oldest first (tests pick the order to mark paid). */
    public synchronized List<String> ordersOf(long userId) {
        return orders.values().stream().filter(o -> o.l("user_id") == userId).sorted(Comparator.comparingLong(o -> o.l("create_time")))
                .map(o -> o.s("out_trade_no")).collect(Collectors.toList());
    }

    /** A cash coupon as the operators hand it out: the data its push (PushUserCashCoupon) carries. */
    public synchronized String addCoupon(long value, String text) {
        long id = nextId();
        coupons.put(id, row().with("id", id).with("cashcoupon_id", id).with("cashcoupon_value", value).with("cashcoupon_text", text));
        return Json.write(coupons.get(id).out());
    }

    /** Marks an order paid, as the payment provider's notice would (tests only), and credits what it bought. */
    public synchronized void markPaid(String orderNo) {
        Row o = orders.get(orderNo);
        if (o == null || o.l("status") == 1) {
            return;
        }
        o.put("status", 1);
        o.put("paid", true);
        Row tag = payTags.get(o.l("product_id"));
        Row u = users.get(o.l("user_id"));
        if (tag == null || u == null) {
            return;
        }
        long amount = toLong(tag.get("amount"), 0);
        if (tag.l("refresh_param") == 1) {
            u.put("fcoin", u.l("fcoin") + amount);
        } else if (tag.l("refresh_param") == 2) {
            u.put("vip_endtime", Math.max(now(), u.l("vip_endtime")) + amount * 24L * 3600 * 1000);
            u.put("vip_level", 1);
        } else {
            Row to = o.l("target_id") > 0 && users.containsKey(o.l("target_id")) ? users.get(o.l("target_id")) : u;
            to.put("stamp", to.l("stamp") + amount);
        }
    }

    // ------------------------------------------------------------------ calls, notices and config

    private void callsAndConfig() {
        onUser("call/request.do", r -> {
            Row to = user(r.num("target_id"));
            require(!to.<Long>set("_blacks").contains(r.user.id()), 6, "对方已将你拉黑");
            require(r.user.l("fcoin") >= r.num("price"), 10, "余额不足，请充值");
            long id = nextId();
            Row call = row().with("id", id).with("call_id", id).with("callId", id).with("user_id", r.user.id())
                    .with("target_id", to.id()).with("price", r.num("price")).with("call_type", r.num("type"))
                    .with("channel", "call" + id).with("state", 0).with("create_time", now());
            calls.put(id, call);
            Row agora = row().with("channel_id", call.s("channel")).with("caller_id", String.valueOf(r.user.id()))
                    .with("callee_id", String.valueOf(to.id())).with("caller_account", r.user.s("ry_id"))
                    .with("callee_account", to.s("ry_id")).with("account", to.s("ry_id")).with("peer_account", r.user.s("ry_id"))
                    .with("status", 0);
            // agora_operation 1: the call may be placed (the caller invites "account" into the channel)
            return call.out().with("agora", agora).with("user", userOut(to, r.user)).with("agora_operation", 1);
        });
        onUser("call/state.do", r -> {
            r.user.with("call_state", r.num("state")).with("call_type", r.num("type"));
            Row last = calls.values().stream().filter(c -> c.l("user_id") == r.user.id() || c.l("target_id") == r.user.id())
                    .max(Comparator.comparingLong(c -> c.l("create_time"))).orElse(null);
            if (last != null && r.num("duration") > 0) {
                last.put("duration", r.num("duration"));
                long cost = last.l("price") * ((r.num("duration") + 59) / 60);
                r.user.put("fcoin", Math.max(0, r.user.l("fcoin") - cost));
            }
            return row().with("state", r.num("state")).with("status", r.num("state")).with("service_state", 1)
                    .with("agora_operation", 0);
        });
        onUser("call/wakeUp.do", r -> {
            r.user.put("_wake_up", r.str("account"));
            return row();
        });
        on("config/serverTime.do", r -> row().with("timestamp", now()).with("time", now()).with("time1", time(now()))
                .with("time4", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        on("config/time.do", r -> row().with("timestamp", now()).with("time4", time(now())).with("samecitytheme_time", 0));
        on("config/dataConfig.do", r -> row().with("same_date_sw", 1).with("same_city_sw", 1).with("home_dynamic_sw", 1)
                .with("rp_tel_sw", 0).with("rp_tel", "").with("shanyan_sw", config.get("one_key_login"))
                .with("config", row().with("main_module", config.get("main_module")).with("date_mode", 1).with("home_mode", 1)
                        .with("home_dynamic_sw", 1).with("home_tab", 2).with("same_age_mode", 2).with("dynamic_mode", 1)
                        // the bottom bar's 动态 tab opens the feed; a sign-up by phone or quick sign-up opens Home
                        .with("dynamic_tab_mode", 1).with("entry_page", 2).with("entry_sub_page", 2).with("home_switch", 1)
                        // Mine's stamp row for everyone; an unpaid payment arms the order-exception reminder
                        .with("stamp_open", 1).with("stamp_show_type", 0).with("order_exception_remind", 1)
                        .with("service_phone", config.get("service_phone"))
                        // gifts: 0 in chat and calls; otherwise a date reply offers recommended gifts
                        .with("present_status", config.get("present_status"))
                        // a man without VIP may write to one woman, two messages
                        .with("free_chat_user_limit", 1).with("free_chat_message_limit", 2)
                        // a VIP's Dates tab opens the VIP date page
                        .with("meet_enabled", 1)
                        // Nearby offers the WeChat mini-program (one offer, a minute apart), which opens at this page
                        .with("mini_diversion_open", 1).with("mini_program_interval", 1)
                        .with("mini_program_list", config.get("mini_program_list")).with("mini_program_url", config.get("mini_program_url"))
                        // dates: one free date a day, then VIP or a charge; three agreed replies a day
                        .with("create_date_limit", 1).with("max_agree_times", 3)
                        .with("free_create_date_num", 1).with("create_date_price", 5) // a VIP's next date costs 5 coins
                        .with("city_date_url", baseUrl + "/h5/cityDate/") // the VIP city date page, + user id/city
                        // calls: open (AgoraCallHelper's MODE_CALL_OPEN), 1 coin a minute, charged by the minute
                        .with("call_mode", 1).with("coin_price", 1).with("free_ratio", 60)
                        .with("call_min_coin", 1).with("agora_app_id", config.get("agora_app_id")) // a call needs a minute's coins
                        // the settings' feedback row, and the host the settings name as the production one
                        .with("feedback_switch", 1).with("production_host", config.getOrDefault("production_host", "127.0.0.1"))));
        on("config/notice.do", r -> {
            List<Object> list = notices.stream().filter(n -> n.l("type") == r.num("type"))
                    .limit(Math.max(1, r.num("count"))).map(Row::out).collect(Collectors.toList());
            return row().with("notices", list).with("notice", list.isEmpty() ? null : list.get(0));
        });
        on("config/version.do", r -> row().with("update", row().with("version_code", config.get("app_version_code")).with("version_name", config.get("app_version"))
                .with("download_url", config.get("download_url")).with("description", "").with("force_update", false)));
        on("config/wxAppId.do", r -> row().with("app_id", config.get("wx_app_id")).with("url", r.str("url"))
                .with("mini_apps_id", config.get("mini_apps_id")).with("jump_url", r.str("url")));
    }

    /** A notice the operators publish (shown by getAppNotice of that type). */
    public void addNotice(int type, String text) {
        notices.add(row().with("id", nextId()).with("type", type).with("text", text).with("content", text).with("time", now()));
    }

    /** The operators publish a new app version: the version check then offers it with this download address. */
    public void publishVersion(int versionCode, String downloadUrl) {
        config.with("app_version_code", versionCode).with("download_url", downloadUrl);
    }

    /** A file the stand-in serves under /files/ (packages, plug-ins, media); returns its address. */
    public String addFile(String name, byte[] data) {
        files.put(name, data);
        return url(name);
    }

    /** What the app's analytics posted to the collector (frame.collector points at this stand-in), oldest first. */
    public final List<Map<String, Object>> collected = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The analytics collector (buried points, device log, code 200 as the app reads it) and the time server (Interface.aspx). */
    private void collectorAndTime() {
        Endpoint collect = r -> {
            collected.add(new LinkedHashMap<>(r.params));
            return row().with("code", 200);
        };
        on("buriedpoint_logs", collect);
        on("system/devicelog", collect);
        on("Interface.aspx", r -> {
            require("GetSysTime".equals(r.str("method")), 404, "unknown method " + r.str("method"));
            return row().with("result", true).with("time", now() / 1000);
        });
    }

    // ------------------------------------------------------------------ com.cysaro model layer (errcode/result)

    private Row anchorOut(Row u) {
        Row o = userOut(u, null);
        return o.with("anchorId", u.id()).with("ryAnchorId", u.s("ry_id")).with("miniAvatar", u.s("mini_avatar"))
                .with("live_id", u.id()).with("live_status", o.get("isonline")).with("isLive", o.get("isonline"))
                .with("single_chat_price", 0).with("signature", u.s("sign"));
    }

    private void modelLayer() {
        on("spectator/plaza/getHotAnchors.do", r -> {
            int size = (int) Math.max(1, toLong(r.params.get("pagesize"), PAGE_SIZE));
            int pageNum = (int) Math.max(1, toLong(r.params.get("pagenum"), 1));
            return users.values().stream().filter(u -> r.user == null || (u != r.user && u.l("sex") != r.user.l("sex")))
                    .sorted(Comparator.comparingLong(u -> -u.l("create_time")))
                    .skip((long) (pageNum - 1) * size).limit(size).map(this::anchorOut).collect(Collectors.toList());
        });
        on("spectator/getBannerInfo.do", r -> row().with("banners", notices.stream().filter(n -> n.l("type") == 0)
                .map(n -> row().with("picture", n.s("picture")).with("linkUrl", n.s("url")).with("webTitle", n.s("text"))
                        .with("jumpType", 0).with("pictureLocation", 0)).collect(Collectors.toList())));
        onUser("spectator/video/strategy/closeStrategyMsg.do", r -> {
            r.user.<String>set("_closed_strategies").add(r.str("strategyId"));
            return row();
        });
        onUser("spectator/appDidBecomeActive.do", r -> {
            r.user.put("_active_time", now());
            return row();
        });
        onUser("spectator/getNewBatch.do", r -> row().with("batchInfo", users.values().stream()
                .filter(u -> u != r.user && u.l("sex") != r.user.l("sex")).limit(9).map(this::anchorOut).collect(Collectors.toList())));
        on("spectator/getBackPic.do", r -> row().with("bgImg", config.get("greet_bg")).with("button", config.get("greet_button"))
                .with("language", config.get("greet_phrases")));
        onUser("spectator/chat/addGreetLog.do", r -> {
            for (String ry : r.str("anchorRyIds").replaceAll("[\\[\\]\" ]", "").split(",")) {
                users.values().stream().filter(u -> u.s("ry_id").equals(ry)).findFirst().ifPresent(u ->
                        greetings.add(row().with("id", nextId()).with("user_id", r.user.id()).with("target_id", u.id())
                                .with("content", r.str("sendContent")).with("time", now())));
            }
            return row();
        });
        on("noss/getGifts.do", r -> presents.values().stream().map(p -> row().with("giftId", p.id()).with("giftName", p.s("name"))
                .with("giftValue", p.l("price")).with("url", p.s("url"))).collect(Collectors.toList()));
        onUser("spectator/video/newSendGift.do", r -> {
            Row to = user(toLong(r.params.get("anchorId"), 0));
            Row gift = presents.get(toLong(r.params.get("presentId"), 0)); // charged at the gift's own price
            long price = gift != null ? gift.l("price") : toLong(r.params.get("presentPrice"), 0);
            long cost = price * Math.max(1, toLong(r.params.get("presentNum"), 1));
            require(r.user.l("coin") >= cost, 8000, "银币不足"); // 8000: GiftModel offers a recharge
            r.user.put("coin", r.user.l("coin") - cost);
            to.put("ccoin", to.l("ccoin") + cost);
            gifts.add(row().with("id", nextId()).with("user_id", r.user.id()).with("target_id", to.id()).with("price", cost)
                    .with("call_id", r.str("callId")).with("time", now()));
            return row().with("silvers", r.user.l("coin"))
                    .with("whetherAffordNextTime", r.user.l("coin") >= price ? 1 : 0);
        });
        onUser("noss/getGiftInfo.do", r -> {
            long anchor = toLong(r.params.get("anchorId"), 0);
            List<Object> given = gifts.stream().filter(g -> g.l("user_id") == r.user.id() && g.l("target_id") == anchor)
                    .map(Row::out).collect(Collectors.toList());
            Row to = user(anchor);
            return row().with("gifts", given).with("giftsNo", given.size()).with("silvers", r.user.l("coin"))
                    .with("numberList", Arrays.asList(row().with("numberValue", 1).with("numberName", "一心一意"),
                            row().with("numberValue", 10).with("numberName", "十全十美")))
                    .with("info", row().with("nickname", to.s("nickname")).with("afterConsumeSilvers", r.user.l("coin"))
                            .with("spectatorId", String.valueOf(r.user.id())).with("anchorId", String.valueOf(anchor))
                            .with("miniAvatar", to.s("mini_avatar")));
        });
        on("spectator/rongYun/getUserInfos.do", r -> {
            Row u = user(toLong(r.params.get("userId"), 0));
            return row().with("id", u.id()).with("live_id", u.id()).with("nickname", u.s("nickname"))
                    .with("ry_id", u.s("ry_id")).with("mini_avatar", u.s("mini_avatar"));
        });
    }
}
