package cn.pelderix.meetoftuhao.json;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Appointment;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.BrandBean;
import cn.pelderix.meetoftuhao.bean.CityDate;
import cn.pelderix.meetoftuhao.bean.CreateDateInfo;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DateThemeDetail;
import cn.pelderix.meetoftuhao.bean.DateThemePush;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Home;
import cn.pelderix.meetoftuhao.bean.InterestList;
import cn.pelderix.meetoftuhao.bean.ItemBean;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.RecommendPlace;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.bean.SellFeeConfig;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.SingleTheme;
import cn.pelderix.meetoftuhao.bean.SpecialBean;
import cn.pelderix.meetoftuhao.bean.Stamp;
import cn.pelderix.meetoftuhao.bean.ThemeList;
import cn.pelderix.meetoftuhao.bean.TopicList;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.bean.Video;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.base.bean.PageList;
import io.rong.imlib.model.UserInfo;

/**
 * 服务器返回数据的解析：把接口返回的 JSON 转成 bean。
 *
 * <p>键名规则：bean 的每个字段对应 JSON 中字段名的下划线形式（userId -> "user_id"，
 * headUrl -> "head_url"，nickname -> "nickname"）；也认字段原名和全小写名（"rctoken"）。
 * 数字字段可以是数字或数字字符串，布尔字段可以是 true/false 或 1/0；嵌套的 bean 是对象，
 * 列表是数组。没有的键保持 bean 的默认值。</p>
 *
 * <p>各方法期望的 JSON（根对象即 ApiResponse.getJson()，含 "ret"、"msg"）：</p>
 * <ul>
 * <li>分页列表（PageList）：{"list":[...], "has_next":true, "page":1}；下一页的页码放在
 *     PageList 的 title 中（page + 1），服务器也可直接给出 "next"（游标或页码）。</li>
 * <li>parseUser：{"user":{User}} 或根对象本身就是 User；登录/注册的 "token"、"rctoken"
 *     由调用方从根对象读取。</li>
 * <li>parseUserList：分页，list 为 User。parseBlackList：{"list":[User]}。
 *     parseReplyUsers：{"users":[User]}。parseCallUserInfo：命令消息
 *     {"virtual_id","virtual_nickname","virtual_sex","virtual_age","virtual_head_img","virtual_loc_city","call_type"}。</li>
 * <li>parseUserInfo(json)：{"user":{"user_id","nickname","head_url"}}（或根对象），转成融云 UserInfo。
 *     parseUserInfo(json, save)：同 parseUser，写入当前登录用户。</li>
 * <li>parsePersonalHome：根对象为 PersonalHome（"user":{User}、"pics":[Pic]、"latest_dynamic":{Dynamic}…）。</li>
 * <li>parseDynamic：{"dynamic":{Dynamic}}（含 "user":{User}、"comments":[DynamicComment]）或根对象。
 *     parseDynamicList：分页，list 为 Dynamic。</li>
 * <li>parseTopicList：{"topics":[Topic], "page":1, "has_more":true}。parseTopicsPage：分页，list 为 Topics。</li>
 * <li>parseHome：根对象为 Home（"dynamic_list":{"dynamics":[Dynamic],"page","next_page","can_load_more"}、
 *     "topics":[Topic]、"notice":{"content","jump_type","url"}）。parseGreet：{"greet":{Greet}} 或根对象。</li>
 * <li>parseAppointment：{"appointment":{AppointmentMessage}}（含 "partner":{User}、"comment_list":[Comments]）。
 *     parseMoreComments：{"comments":[Comments], "has_more_comments":true}。
 *     parseMessageList：分页，list 为 AppointmentMessage。parseAppointmentList：分页，list 为 Appointment。
 *     parseCreateDateList：分页，list 为 CreateDateInfo（"date":{AppointmentMessage}、"replyer":{User}，"reply_number" 记入 pageIndex）。</li>
 * <li>parseDateThemes：分页，list 为 DateTheme。parseThemeList：{"themes":[DateTheme]}。
 *     parseSingleTheme：根对象为 SingleTheme，"places":{"list":[HotPlace],"has_next","page"}。
 *     parseThemeDetail：{"theme":{DateThemeDetail}} 或根对象。parseThemePushes：{"theme_pushes":[DateThemePush]}。
 *     parseCityDate：{"appointments":[AppointmentMessage], "cursor":0, "has_more":true}。
 *     parseInterestList：{"interests":[Interest], "next_cursor":0, "has_more":true}。</li>
 * <li>parseRecommendPlaces / parseReplyList / parseGiftList / parseWantGoList / parsePayTags：{"list":[...]}。
 *     parseGoodsList：分页，list 为 Goods。parseBrands：{"brands":[...]}，parseSpecials：{"specials":[...]}。
 *     parsePresents：{"presents":[...]}。parsePics：{"pics":[...]}，parseVideos：{"videos":[...]}。</li>
 * <li>parseSign：{"sign":{Sign}} 或根对象。parseUpdateInfo：{"update":{UpdateInfo}} 或根对象。
 *     parseDataConfig：{"config":{UserDataConfig}} 或根对象。parseAgora：{"agora":{Agora}} 或根对象。
 *     parseAgoraState：根对象 {"state","service_state","status"}。parseSellFeeConfig、parseVip、parseStamp：根对象。
 *     parseNotice：{"notice":{"content"}} 或根对象 "content"。parseGiftCoin：{"gift_coin":"名称"}。
 *     parseRandomNames：{"names":["..."]}。parseMessageExtra：消息的 extra 对象本身。</li>
 * </ul>
 */
public class ResponseParser {

    // ---------- 用户 ----------

    public static User parseUser(JSONObject json) {
        return toBean(unwrap(json, "user"), User.class);
    }

    /** 呼叫命令中的对方信息（virtual_* 键） */
    public static User parseCallUserInfo(JSONObject json) {
        if (json == null) return null;
        User user = new User();
        if (json.has("virtual_id")) user.setUserId(json.optLong("virtual_id"));
        user.setNickname(json.optString("virtual_nickname", null));
        user.setSex(json.optInt("virtual_sex"));
        user.setAge(json.optInt("virtual_age"));
        user.setHeadImage(json.optString("virtual_head_img", null));
        user.setCity(json.optString("virtual_loc_city", null));
        user.setType(json.optInt("call_type"));
        return user;
    }

    public static PageList<User> parseUserList(JSONObject json) {
        return parsePage(json, User.class);
    }

    public static Vector<User> parseBlackList(JSONObject json) {
        return toList(json, "list", User.class, new Vector<User>());
    }

    public static List<User> parseReplyUsers(JSONObject json) {
        return toList(json, "users", User.class, new ArrayList<User>());
    }

    /** 融云会话里显示的用户信息 */
    public static UserInfo parseUserInfo(JSONObject json) {
        JSONObject obj = unwrap(json, "user");
        if (obj == null) return null;
        User user = toBean(obj, User.class);
        String portrait = !TextUtils.isEmpty(user.getHeadUrl()) ? user.getHeadUrl() : user.getAvatar();
        return new UserInfo(user.getUserId() == null ? null : "" + user.getUserId(), user.getNickname(),
                Uri.parse(portrait == null ? "" : portrait));
    }

    /**
     * 刷新当前登录用户：返回的字段写入 MyApplication.user（没有登录用户时新建一个），
     * 没有返回的字段（如 token）保持不变；save 为 true 时保存到本地。
     */
    public static User parseUserInfo(JSONObject json, boolean save) {
        JSONObject obj = unwrap(json, "user");
        if (obj == null) return MyApplication.user;
        if (MyApplication.user == null) {
            MyApplication.user = new User();
        }
        fill(obj, MyApplication.user);
        if (save) {
            MyApplication.save();
        }
        return MyApplication.user;
    }

    public static PersonalHome parsePersonalHome(JSONObject json) {
        return toBean(json, PersonalHome.class);
    }

    public static LinkedList<String> parseRandomNames(JSONObject json) {
        LinkedList<String> names = new LinkedList<String>();
        JSONArray array = json == null ? null : json.optJSONArray("names");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String name = array.optString(i, null);
                if (!TextUtils.isEmpty(name)) names.add(name);
            }
        }
        return names;
    }

    // ---------- 动态、话题、首页 ----------

    public static Dynamic parseDynamic(JSONObject json) {
        return toBean(unwrap(json, "dynamic"), Dynamic.class);
    }

    public static PageList<Dynamic> parseDynamicList(JSONObject json) {
        return parsePage(json, Dynamic.class);
    }

    public static TopicList parseTopicList(JSONObject json) {
        return toBean(json, TopicList.class);
    }

    public static PageList<Topics> parseTopicsPage(JSONObject json) {
        return parsePage(json, Topics.class);
    }

    public static Home parseHome(JSONObject json) {
        return toBean(json, Home.class);
    }

    public static Greet parseGreet(JSONObject json) {
        return toBean(unwrap(json, "greet"), Greet.class);
    }

    // ---------- 约会 ----------

    public static AppointmentMessage parseAppointment(JSONObject json) {
        return toBean(unwrap(json, "appointment"), AppointmentMessage.class);
    }

    public static AppointmentMessage parseMoreComments(JSONObject json) {
        return toBean(json, AppointmentMessage.class);
    }

    public static PageList<AppointmentMessage> parseMessageList(JSONObject json) {
        return parsePage(json, AppointmentMessage.class);
    }

    public static PageList<Appointment> parseAppointmentList(JSONObject json) {
        return parsePage(json, Appointment.class);
    }

    public static PageList<CreateDateInfo> parseCreateDateList(JSONObject json) {
        PageList<CreateDateInfo> page = parsePage(json, CreateDateInfo.class);
        // 应约人数 "reply_number" 存在 pageIndex 中（列表行据此显示“应约者”，进入应约列表时清零）
        JSONArray list = json == null ? null : json.optJSONArray("list");
        for (int i = 0; list != null && i < page.size(); i++) {
            page.getItem(i).setPageIndex(list.optJSONObject(i).optInt("reply_number"));
        }
        return page;
    }

    public static PageList<DateTheme> parseDateThemes(JSONObject json) {
        return parsePage(json, DateTheme.class);
    }

    public static ThemeList parseThemeList(JSONObject json) {
        return toBean(json, ThemeList.class);
    }

    public static SingleTheme parseSingleTheme(JSONObject json) {
        return toBean(json, SingleTheme.class);
    }

    public static DateThemeDetail parseThemeDetail(JSONObject json) {
        return toBean(unwrap(json, "theme"), DateThemeDetail.class);
    }

    public static List<DateThemePush> parseThemePushes(JSONObject json) {
        return toList(json, "theme_pushes", DateThemePush.class, new ArrayList<DateThemePush>());
    }

    public static CityDate parseCityDate(JSONObject json) {
        return toBean(json, CityDate.class);
    }

    public static InterestList parseInterestList(JSONObject json) {
        return toBean(json, InterestList.class);
    }

    public static List<RecommendPlace> parseRecommendPlaces(JSONObject json) {
        return toList(json, "list", RecommendPlace.class, new ArrayList<RecommendPlace>());
    }

    public static ArrayList<ReplyMessage> parseReplyList(JSONObject json) {
        return toList(json, "list", ReplyMessage.class, new ArrayList<ReplyMessage>());
    }

    public static Sign parseSign(JSONObject json) {
        return toBean(unwrap(json, "sign"), Sign.class);
    }

    public static Vector<WantGo> parseWantGoList(JSONObject json) {
        return toList(json, "list", WantGo.class, new Vector<WantGo>());
    }

    // ---------- 礼物、商城、支付 ----------

    public static PageList<Goods> parseGoodsList(JSONObject json) {
        return parsePage(json, Goods.class);
    }

    /** 推荐礼物（不分页） */
    public static ArrayList<Goods> parseGiftList(JSONObject json) {
        return toList(json, "list", Goods.class, new ArrayList<Goods>());
    }

    public static List<BrandBean> parseBrands(JSONObject json) {
        return toList(json, "brands", BrandBean.class, new ArrayList<BrandBean>());
    }

    public static List<SpecialBean> parseSpecials(JSONObject json) {
        return toList(json, "specials", SpecialBean.class, new ArrayList<SpecialBean>());
    }

    public static List<Present> parsePresents(JSONObject json) {
        return toList(json, "presents", Present.class, new ArrayList<Present>());
    }

    public static SellFeeConfig parseSellFeeConfig(JSONObject json) {
        return toBean(json, SellFeeConfig.class);
    }

    public static Vip parseVip(JSONObject json) {
        return toBean(json, Vip.class);
    }

    public static Stamp parseStamp(JSONObject json) {
        return toBean(json, Stamp.class);
    }

    public static Vector<PayTag> parsePayTags(JSONObject json) {
        return toList(json, "list", PayTag.class, new Vector<PayTag>());
    }

    /** 赠品银币的名称，放在 ItemBean 的 content 中 */
    public static ItemBean parseGiftCoin(JSONObject json) {
        ItemBean item = new ItemBean();
        item.setContent(json == null ? null : json.optString("gift_coin", null));
        return item;
    }

    /** 公告文字，放在 ItemBean 的 content 中 */
    public static ItemBean parseNotice(JSONObject json) {
        ItemBean item = new ItemBean();
        JSONObject obj = unwrap(json, "notice");
        item.setContent(obj == null ? null : obj.optString("content", null));
        return item;
    }

    // ---------- 相册、视频 ----------

    public static List<Pic> parsePics(JSONObject json) {
        return toList(json, "pics", Pic.class, new ArrayList<Pic>());
    }

    public static List<Video> parseVideos(JSONObject json) {
        return toList(json, "videos", Video.class, new ArrayList<Video>());
    }

    // ---------- 配置、通话、消息 ----------

    public static UpdateInfo parseUpdateInfo(JSONObject json) {
        return toBean(unwrap(json, "update"), UpdateInfo.class);
    }

    /** 应用配置写入 MyApplication.dataConfig；save 为 true 时连同用户一起保存到本地 */
    public static UserDataConfig parseDataConfig(JSONObject json, boolean save) {
        UserDataConfig config = toBean(unwrap(json, "config"), UserDataConfig.class);
        if (config != null) {
            MyApplication.dataConfig = config;
            if (save) {
                MyApplication.save();
            }
        }
        return config;
    }

    /** 发起通话的返回：频道、双方 id 与账号 */
    public static Agora parseAgora(JSONObject json) {
        return toBean(unwrap(json, "agora"), Agora.class);
    }

    /** 通话/服务状态 */
    public static Agora parseAgoraState(JSONObject json) {
        return toBean(json, Agora.class);
    }

    public static MessageExtra parseMessageExtra(JSONObject json) {
        return toBean(json, MessageExtra.class);
    }

    // ---------- 通用转换 ----------

    /** 有 key 对象时取该对象，否则就是 json 本身 */
    private static JSONObject unwrap(JSONObject json, String key) {
        if (json == null) return null;
        JSONObject inner = json.optJSONObject(key);
        return inner != null ? inner : json;
    }

    /** 分页：{"list":[...], "has_next":..., "page":...}（或 "next"） */
    public static <T> PageList<T> parsePage(JSONObject json, Class<T> type) {
        PageList<T> page = new PageList<T>();
        if (json == null) return page;
        toList(json, "list", type, page.getItems());
        page.setHasNext(json.optBoolean("has_next", false));
        if (json.has("next")) {
            page.setTitle(json.optString("next"));
        } else if (json.has("page")) {
            page.setTitleNumber(json.optInt("page") + 1);
        }
        return page;
    }

    private static <T, C extends Collection<T>> C toList(JSONObject json, String key, Class<T> type, C out) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                @SuppressWarnings("unchecked")
                T item = (T) convert(array.opt(i), type);
                if (item != null) out.add(item);
            }
        }
        return out;
    }

    /** JSON 对象转成 bean，json 为 null 时返回 null */
    public static <T> T toBean(JSONObject json, Class<T> type) {
        if (json == null) return null;
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            fill(json, bean);
            return bean;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
    }

    /** 把 json 中有的键写入 bean 对应的字段 */
    public static void fill(JSONObject json, Object bean) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                String key = keyOf(json, field.getName());
                if (key == null) continue;
                Object value = convert(json.opt(key), field.getGenericType());
                if (value == null && field.getType().isPrimitive()) continue;
                if (value == null && !json.isNull(key)) continue; // 不认识的类型，保留原值
                try {
                    field.setAccessible(true);
                    field.set(bean, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String keyOf(JSONObject json, String name) {
        String snake = name.replaceAll("([A-Z])", "_$1").toLowerCase();
        if (json.has(snake)) return snake;
        if (json.has(name)) return name;
        String lower = name.toLowerCase();
        return json.has(lower) ? lower : null;
    }

    private static Object convert(Object value, Type type) {
        if (value == null || value == JSONObject.NULL) return null;
        Class<?> raw = rawClass(type);
        if (raw == String.class) return value.toString();
        if (raw == Object.class) return value instanceof Number || value instanceof Boolean ? value : value.toString(); // List<?> items
        if (raw == int.class || raw == Integer.class) return toNumber(value) == null ? null : toNumber(value).intValue();
        if (raw == long.class || raw == Long.class) return toNumber(value) == null ? null : toNumber(value).longValue();
        if (raw == double.class || raw == Double.class) return toNumber(value) == null ? null : toNumber(value).doubleValue();
        if (raw == float.class || raw == Float.class) return toNumber(value) == null ? null : toNumber(value).floatValue();
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) return value;
            Number n = toNumber(value);
            return n != null ? n.intValue() != 0 : Boolean.valueOf("true".equalsIgnoreCase(value.toString()));
        }
        if (raw == String[].class && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            String[] out = new String[array.length()];
            for (int i = 0; i < out.length; i++) out[i] = array.optString(i, null);
            return out;
        }
        Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        if (raw == PageList.class) {
            if (value instanceof JSONArray) {
                JSONObject wrap = new JSONObject();
                try {
                    wrap.put("list", value);
                } catch (Exception ignored) {
                }
                value = wrap;
            }
            return value instanceof JSONObject ? parsePage((JSONObject) value, rawClass(element)) : null;
        }
        if (Collection.class.isAssignableFrom(raw) && value instanceof JSONArray) {
            Collection<Object> out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<Object>()
                    : raw.isAssignableFrom(Vector.class) ? new Vector<Object>()
                    : raw.isAssignableFrom(LinkedList.class) ? new LinkedList<Object>() : null;
            if (out == null) return null;
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = convert(array.opt(i), element);
                if (item != null) out.add(item);
            }
            return out;
        }
        if (value instanceof JSONObject && raw.getName().startsWith("cn.pelderix.meetoftuhao.")
                && raw.getName().contains(".bean.")) {
            return toBean((JSONObject) value, raw);
        }
        return null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) return (Number) value;
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            // 不是整数，按小数读
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }
}
