package cn.pelderix.meetoftuhao.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import cn.pelderix.meetoftuhao.bean.CreateDate;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.cysaro.host.utils.mode.CommonParams;

import frame.callback.RequestCallback;
import frame.callback.http.HttpRequest;
import frame.upload.ProgressListener;

/**
 * The server's endpoints. Each builder sets the endpoint and its parameters through
 * ApiParamsBuilder (which adds the host, the session "ss" and the shared parameters; the user's
 * token goes along) and returns the request, which the caller sends.
 */
public class ApiRequest {

    private final int page;

    private ApiRequest(int page) {
        this.page = page;
    }

    /** A page of the topic list, sent by getTopics(callback, requestCode, tag). */
    public static ApiRequest create(int page) {
        return new ApiRequest(page);
    }

    public void getTopics(RequestCallback callback, int requestCode, String tag) {
        getTopics(page).send(callback, requestCode, tag);
    }

    /** The endpoint with the logged-in user's token, which the server gave at log-in. */
    private static CommonParams api(String path) {
        return new ApiParamsBuilder().setUrl(path).put("token", MyApplication.getToken());
    }

    private static HttpRequest of(CommonParams params) {
        HttpRequest request = new HttpRequest(params.getUrl());
        for (Map.Entry<String, Object> entry : params.getParamsMap().entrySet()) {
            request.addParam(entry.getKey(), entry.getValue());
        }
        return request;
    }

    private static HttpRequest withFile(HttpRequest request, String name, File file) {
        try {
            request.addFile(name, file);
        } catch (FileNotFoundException e) {
            // Sent without the file; the server answers that nothing was uploaded.
            e.printStackTrace();
        }
        return request;
    }

    /** Ids and lists go as comma separated text. */
    private static String join(Object value) {
        if (!(value instanceof Collection)) {
            return value == null ? "" : String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : (Collection<?>) value) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts

    public static HttpRequest oneKeyLogin(String token) {
        return of(api("user/oneKeyLogin.do").put("token", token));
    }

    public static HttpRequest oneKeyRegister(Object sylogId, String nickname, int sex, Object birthday, Object inviteCode) {
        return of(api("user/oneKeyRegister.do").put("sylog_id", sylogId).put("nickname", nickname)
                .put("sex", sex).put("birthday", birthday).put("invite_code", inviteCode));
    }

    public static HttpRequest register(Object sylogId, String nickname, int sex, Object birthday, Object inviteCode) {
        return oneKeyRegister(sylogId, nickname, sex, birthday, inviteCode);
    }

    public static HttpRequest quickRegister(Object sylogId, String nickname, int sex, Object birthday, Object inviteCode) {
        return oneKeyRegister(sylogId, nickname, sex, birthday, inviteCode);
    }

    /** Completes the sign-up of a user logged in by phone with the profile filled in. */
    public static HttpRequest register(Object userId, String token, User user) {
        return updateUserInfo(userId, token, user);
    }

    public static HttpRequest phoneRegister(String phone, String password, String code, String nickname, Object sex, Object birthday) {
        return of(api("user/phoneRegister.do").put("phone", phone).put("password", password).put("verify_code", code)
                .put("nickname", nickname).put("sex", sex).put("birthday", birthday));
    }

    public static HttpRequest login(String phone, String password, String verifyCode) {
        return of(api("user/login.do").put("phone", phone).put("password", password).put("verify_code", verifyCode));
    }

    public static HttpRequest sendVerifyCode(String phone) {
        return of(api("user/sendVerifyCode.do").put("phone", phone));
    }

    public static HttpRequest getVerifyCode(String phone) {
        return sendVerifyCode(phone);
    }

    public static HttpRequest sendVerificationCode(String phone) {
        return sendVerifyCode(phone);
    }

    public static HttpRequest verifyCode(String phone, String code) {
        return of(api("user/verifyCode.do").put("phone", phone).put("verify_code", code));
    }

    public static HttpRequest resetPassword(String phone, String verifyCode, String password) {
        return of(api("user/resetPassword.do").put("phone", phone).put("verify_code", verifyCode).put("password", password));
    }

    public static HttpRequest changePassword(String oldPassword, String newPassword) {
        return of(api("user/changePassword.do").put("old_password", oldPassword).put("password", newPassword));
    }

    public static HttpRequest bindPhone(String phone, String verifyCode, String password) {
        return of(api("user/bindPhone.do").put("phone", phone).put("verify_code", verifyCode).put("password", password));
    }

    public static HttpRequest checkBindPhone() {
        return of(api("user/bindPhoneInfo.do"));
    }

    public static HttpRequest getBindPhoneInfo() {
        return checkBindPhone();
    }

    public static HttpRequest getRandomNames() {
        return of(api("user/randomNames.do"));
    }

    public static HttpRequest getRandomName() {
        return getRandomNames();
    }

    public static HttpRequest randomName() {
        return getRandomNames();
    }

    public static HttpRequest activateApp(String deviceId) {
        return of(api("user/activate.do").put("device_id", deviceId));
    }

    public static HttpRequest bindInviter(String code) {
        return of(api("user/bindInviter.do").put("invite_code", code));
    }

    public static HttpRequest submitExchangeCode(String code) {
        return of(api("user/exchangeCode.do").put("exchange_code", code));
    }

    public static HttpRequest submitFeedback(String content) {
        return of(api("user/feedback.do").put("content", content));
    }

    public static HttpRequest submitEvaluation() {
        return of(api("user/evaluate.do"));
    }

    // ---------------------------------------------------------------- profiles and photos

    public static HttpRequest getUserInfo() {
        return of(api("user/info.do"));
    }

    public static HttpRequest getUserInfo(Object userId) {
        return of(api("user/info.do").put("target_id", userId));
    }

    public static HttpRequest getOthersUserInfo(Object userId) {
        return getUserInfo(userId);
    }

    /** The name and head picture of one user, read by the chat's user info provider. */
    public static HttpRequest buildRequest(String userId) {
        return of(api("user/person.do").put("target_id", userId));
    }

    public static HttpRequest refreshUserInfo(Object refreshParam, int type) {
        return of(api("user/refresh.do").put("refresh", refreshParam).put("type", type));
    }

    public static HttpRequest updateUserInfo(Object userId, String token, User user) {
        return of(api("user/update.do").put("user_id", userId).put("token", token)
                .put("nickname", user.getNickname()).put("sex", user.getSex()).put("birthday", user.getBirthday())
                .put("province", user.getProvince()).put("city", user.getCity()).put("sign", user.getSign())
                .put("height", user.getHeight()).put("weight", user.getWeight()).put("job", user.getJob())
                .put("hobby", user.getHobby()).put("marital_status", user.getMaritalStatus())
                .put("often_place", user.getOftenPlace()).put("personality", user.getPersonality()));
    }

    public static HttpRequest uploadHead(File file, Object userId, String token) {
        return withFile(of(api("user/uploadHead.do").put("user_id", userId).put("token", token)), "file", file);
    }

    public static HttpRequest getPersonalHome(Object userId) {
        return of(api("user/home.do").put("target_id", userId));
    }

    public static HttpRequest getOthersHome(Object userId) {
        return getPersonalHome(userId);
    }

    public static HttpRequest getVideoAndPhoto(Object userId, int page) {
        return of(api("user/photos.do").put("target_id", userId).put("page", page));
    }

    public static HttpRequest deleteVideoAndPhoto(Object videoIds, Object photoIds) {
        return of(api("user/deletePhotos.do").put("video_ids", join(videoIds)).put("photo_ids", join(photoIds)));
    }

    public static HttpRequest deletePhotos(Object videoIds, Object photoIds) {
        return deleteVideoAndPhoto(videoIds, photoIds);
    }

    public static HttpRequest reportLocation() {
        return of(api("user/location.do").put("latitude", MyApplication.getLatitude())
                .put("longitude", MyApplication.getLongitude()).put("province", MyApplication.getProvince())
                .put("city", MyApplication.getCity()).put("district", MyApplication.getDistrict()));
    }

    public static HttpRequest updateLocation() {
        return reportLocation();
    }

    public static HttpRequest setHometown() {
        return of(api("user/setHometown.do").put("province", MyApplication.getProvince()).put("city", MyApplication.getCity()));
    }

    public static HttpRequest getNearbyUsers(int page, Object sex, int type) {
        return of(api("user/nearby.do").put("page", page).put("sex", sex).put("type", type)
                .put("latitude", MyApplication.getLatitude()).put("longitude", MyApplication.getLongitude()));
    }

    /** Users whose id or nickname matches the keyword. */
    public static HttpRequest searchUser(String keyword, int page) {
        return of(api("user/search.do").put("keyword", keyword).put("page", page));
    }

    public static HttpRequest getHomeList(int page, int pageSize) {
        return of(api("home/list.do").put("page", page).put("page_size", pageSize));
    }

    public static HttpRequest redPointNews() {
        return of(api("user/redPoint.do"));
    }

    public static HttpRequest dailySign() {
        return of(api("user/sign.do"));
    }

    public static HttpRequest sign() {
        return dailySign();
    }

    // ---------------------------------------------------------------- follows, fans, blacklist

    public static HttpRequest follow(Object userId) {
        return of(api("user/follow.do").put("target_id", userId));
    }

    public static HttpRequest cancelFollow(Object userId) {
        return of(api("user/unfollow.do").put("target_id", userId));
    }

    public static HttpRequest getFollowList(Object userId, Object page, Object goods) {
        return of(api("user/follows.do").put("target_id", userId).put("page", page).put("goods", goods));
    }

    public static HttpRequest getFansList(Object userId, Object page) {
        return of(api("user/fans.do").put("target_id", userId).put("page", page));
    }

    public static HttpRequest addBlack(Object userId) {
        return of(api("user/black.do").put("target_id", userId));
    }

    public static HttpRequest cancelBlack(Object userId) {
        return of(api("user/unblack.do").put("target_id", userId));
    }

    public static HttpRequest getBlackList() {
        return of(api("user/blacks.do"));
    }

    public static HttpRequest impeach(Object userId) {
        return of(api("user/report.do").put("target_id", userId));
    }

    // ---------------------------------------------------------------- greetings

    public static HttpRequest sayHello(String userId, String sex, Object step) {
        return of(api("user/sayHello.do").put("target_id", userId).put("sex", sex).put("step", step));
    }

    public static HttpRequest getSayHelloInfo(String userId, String sex, Object step) {
        return sayHello(userId, sex, step);
    }

    public static HttpRequest obtainSayHelloInfo(String userId, String sex, Object step) {
        return sayHello(userId, sex, step);
    }

    public static HttpRequest reportSayHelloAnswer(Object userId, Object optionId, Object questionId) {
        return of(api("user/sayHelloAnswer.do").put("target_id", userId).put("option_id", optionId).put("question_id", questionId));
    }

    public static HttpRequest refuseVideoSayHello(Object userId) {
        return of(api("user/refuseVideoSayHello.do").put("target_id", userId));
    }

    public static HttpRequest requestContact(Object userId, int state, String content) {
        return of(api("user/contact.do").put("target_id", userId).put("state", state).put("content", content));
    }

    // ---------------------------------------------------------------- dynamics, comments, topics

    public static HttpRequest uploadFile(File file, int type, Object width, Object height, ProgressListener listener,
                                         Object quality, Object imgWidth, Object imgHeight) throws FileNotFoundException {
        HttpRequest request = of(api("file/upload.do").put("type", type).put("quality", quality)
                .put("width", imgWidth != null ? imgWidth : width).put("height", imgHeight != null ? imgHeight : height));
        // 文件不存在时交给调用方处理（上传任务据此记为失败）
        request.addFile("file", file);
        return request.setProgressListener(listener);
    }

    public static HttpRequest uploadVoice(File file) {
        return withFile(of(api("file/upload.do").put("type", 2)), "file", file);
    }

    public static HttpRequest publishDynamic(String content, int type, String fileName, Object sync, List<String> localPaths,
                                             Object latitude, Object longitude, Object topicId, List<PublishImgFileBean> imgFiles) {
        StringBuilder names = new StringBuilder(fileName == null ? "" : fileName);
        if (imgFiles != null) {
            for (PublishImgFileBean img : imgFiles) {
                names.append(names.length() > 0 ? "," : "").append(img.getFileName());
            }
        }
        return of(api("dynamic/publish.do").put("content", content).put("type", type).put("file_names", names.toString())
                .put("sync", sync).put("latitude", latitude).put("longitude", longitude).put("topic_id", topicId));
    }

    public static HttpRequest getUserDynamics(Object page, Object userId) {
        return of(api("dynamic/list.do").put("page", page).put("target_id", userId));
    }

    public static HttpRequest getDynamicList(Object page, Object userId) {
        return getUserDynamics(page, userId);
    }

    public static HttpRequest loadMyselfDynamic(Object page, Object userId) {
        return getUserDynamics(page, userId);
    }

    public static HttpRequest getTopicDynamics(Object page, Object topicId) {
        return of(api("dynamic/topicDynamics.do").put("page", page).put("topic_id", topicId));
    }

    public static HttpRequest getTopics(int page) {
        return of(api("dynamic/topics.do").put("page", page));
    }

    public static HttpRequest fetchDetail(Object dynamicId, Object userId, boolean withUser, Object createTime, Object sourceType) {
        return of(api("dynamic/detail.do").put("dynamic_id", dynamicId).put("target_id", userId)
                .put("with_user", withUser ? 1 : 0).put("create_time", createTime).put("source_type", sourceType));
    }

    /** cancel 0 likes the dynamic, 1 takes the like back. */
    public static HttpRequest likeDynamic(Object dynamicId, int cancel) {
        return of(api("dynamic/like.do").put("dynamic_id", dynamicId).put("cancel", cancel));
    }

    public static HttpRequest praiseDynamic(Object dynamicId, int cancel) {
        return likeDynamic(dynamicId, cancel);
    }

    public static HttpRequest setDynamicLike(Object dynamicId, int cancel) {
        return likeDynamic(dynamicId, cancel);
    }

    public static HttpRequest getPraiseUsers(Object page, Object dynamicId) {
        return of(api("dynamic/likers.do").put("page", page).put("dynamic_id", dynamicId));
    }

    /** A comment on a dynamic or a date (the server tells them apart by id), replying to a user or not. */
    public static HttpRequest addComment(Object targetId, String content, Object replyUserId) {
        return of(api("comment/add.do").put("target_id", targetId).put("content", content).put("reply_user_id", replyUserId));
    }

    public static HttpRequest commentDynamic(Object dynamicId, String content, Object replyUserId) {
        return addComment(dynamicId, content, replyUserId);
    }

    public static HttpRequest postComment(Object dynamicId, String content, Object replyUserId) {
        return addComment(dynamicId, content, replyUserId);
    }

    public static HttpRequest replyComment(Object targetId, Object replyUserId, String content) {
        return addComment(targetId, content, replyUserId);
    }

    public static HttpRequest deleteComment(Object commentId) {
        return of(api("comment/delete.do").put("comment_id", commentId));
    }

    /** Comments are named by their update time. */
    public static HttpRequest likeComment(Object updateTime) {
        return of(api("comment/like.do").put("update_time", updateTime));
    }

    public static HttpRequest getMoreComments(Object targetId, Object updateTime, Object type, boolean newer) {
        return of(api("comment/list.do").put("target_id", targetId).put("update_time", updateTime)
                .put("type", type).put("newer", newer ? 1 : 0));
    }

    public static HttpRequest deleteDynamic(Object dynamicId, int type) {
        return of(api("dynamic/delete.do").put("dynamic_id", dynamicId).put("type", type));
    }

    public static HttpRequest reportDynamic(Object dynamicId) {
        return of(api("dynamic/report.do").put("dynamic_id", dynamicId));
    }

    // ---------------------------------------------------------------- dates, themes, replies, interests

    public static HttpRequest createDate(CreateDate date) {
        return of(api("date/create.do").put("type", date.type).put("type_name", date.typeName).put("theme", date.theme)
                .put("time_type", date.timeType).put("date_at", date.dateAt).put("place_id", date.placeId)
                .put("address", date.address).put("latitude", date.latitude).put("longitude", date.longitude)
                .put("payment_type", date.paymentType).put("by_car", date.byCar).put("phone", date.phone)
                .put("img_name", date.imgName != null ? date.imgName : date.imgFileName)
                .put("file_name", date.uploadFileName != null ? date.uploadFileName : date.fileName)
                .put("actual_pay", date.actualPay).put("deduction", date.deduction));
    }

    /** The date's picture; a file that cannot be read is the caller's to handle. */
    public static HttpRequest uploadDateImage(File file) throws FileNotFoundException {
        HttpRequest request = of(api("file/upload.do").put("type", 1));
        request.addFile("file", file);
        return request;
    }

    public static HttpRequest uploadImage(File file) throws FileNotFoundException {
        return uploadDateImage(file);
    }

    public static HttpRequest getCityDateList(String cursor, Object sex, int time, int money, int dateType,
                                              String filterCity, String city, String district) {
        return of(api("date/cityList.do").put("cursor", cursor).put("sex", sex).put("time", time).put("money", money)
                .put("date_type", dateType).put("filter_city", filterCity).put("city", city).put("district", district));
    }

    public static HttpRequest getDateDetail(Object dateId, Object latitude, Object longitude, int commentCount, boolean withComments) {
        return of(api("date/detail.do").put("date_id", dateId).put("latitude", latitude).put("longitude", longitude)
                .put("comment_count", commentCount).put("with_comments", withComments ? 1 : 0));
    }

    public static HttpRequest getAppointmentDetail(Object dateId, Object latitude, Object longitude, int commentCount, boolean withComments) {
        return getDateDetail(dateId, latitude, longitude, commentCount, withComments);
    }

    public static HttpRequest getMyDateList(String cursor, int dateType) {
        return of(api("date/mine.do").put("cursor", cursor).put("date_type", dateType));
    }

    public static HttpRequest requestAppointments(String cursor, Object userId, Object ongoingOnly) {
        return of(api("date/userDates.do").put("cursor", cursor).put("target_id", userId).put("ongoing", ongoingOnly));
    }

    public static HttpRequest requestAppointmentsByType(Object keyword, Object type, int page) {
        return of(api("date/byType.do").put("keyword", keyword).put("date_type", type).put("page", page));
    }

    public static HttpRequest requestReceived(String cursor, Object status) {
        return of(api("date/received.do").put("cursor", cursor).put("status", status));
    }

    public static HttpRequest addReply(Object dateId, String content, String voicePath, Object voiceTime, Object giftId, int type) {
        return of(api("date/reply.do").put("date_id", dateId).put("content", content).put("voice", voicePath)
                .put("voice_time", voiceTime).put("gift_id", giftId).put("type", type));
    }

    public static HttpRequest getReplyList(Object dateId, Object page) {
        return of(api("date/replies.do").put("date_id", dateId).put("page", page));
    }

    public static HttpRequest agreeReply(Object replyId, Object dateId, Object latitude, Object longitude) {
        return of(api("date/agree.do").put("reply_id", replyId).put("date_id", dateId)
                .put("latitude", latitude).put("longitude", longitude));
    }

    public static HttpRequest agreeDate(Object replyId, Object dateId, Object latitude, Object longitude) {
        return agreeReply(replyId, dateId, latitude, longitude);
    }

    public static HttpRequest confirmDate(Object dateId, Object confirm) {
        return of(api("date/confirm.do").put("date_id", dateId).put("confirm", confirm));
    }

    public static HttpRequest confirmPay(Object replyId, int confirm) {
        return of(api("date/confirmPay.do").put("reply_id", replyId).put("confirm", confirm));
    }

    public static HttpRequest topReply(Object replyId, Object dateId) {
        return of(api("date/topReply.do").put("reply_id", replyId).put("date_id", dateId).put("top", 1));
    }

    public static HttpRequest cancelTopReply(Object replyId, Object dateId) {
        return of(api("date/topReply.do").put("reply_id", replyId).put("date_id", dateId).put("top", 0));
    }

    public static HttpRequest blockDate(Object dateId, int type) {
        return of(api("date/block.do").put("date_id", dateId).put("type", type));
    }

    public static HttpRequest reportDate(Object dateId) {
        return of(api("date/report.do").put("date_id", dateId));
    }

    /** type 1 withdraws the user's reply (named by its create time), 0 deletes the date. */
    public static HttpRequest deleteDate(String createTime, String dateId, int type) {
        return of(api("date/delete.do").put("create_time", createTime).put("date_id", dateId).put("type", type));
    }

    public static HttpRequest deleteRecord(String recordId, String createTime, int type) {
        return of(api("date/deleteRecord.do").put("record_id", recordId).put("create_time", createTime).put("type", type));
    }

    public static HttpRequest saveDate(Object cursor, String dateId, int type) {
        return of(api("date/save.do").put("cursor", cursor).put("date_id", dateId).put("type", type));
    }

    public static HttpRequest republishDate(Object time, Object days, Object dateId) {
        return of(api("date/republish.do").put("time", time).put("days", days).put("date_id", dateId));
    }

    public static HttpRequest publishAgain(Object time, Object days, Object dateId) {
        return republishDate(time, days, dateId);
    }

    public static HttpRequest scoreDate(Object score, Object userId, Object dateId) {
        return of(api("date/score.do").put("score", score).put("target_id", userId).put("date_id", dateId));
    }

    public static HttpRequest rateDate(Object score, Object userId, Object dateId) {
        return scoreDate(score, userId, dateId);
    }

    public static HttpRequest getRecommendPlaces(String city, int tag) {
        return of(api("place/recommend.do").put("city", city).put("tag", tag));
    }

    /** The want-go themes of a user (WantGoActivity passes the person's id). */
    public static HttpRequest getWantGoList(Object userId, Object page) {
        return of(api("place/wantGo.do").put("target_id", userId).put("page", page));
    }

    public static HttpRequest getWantGoRank(Object userId, Object page) {
        return of(api("place/wantGoRank.do").put("target_id", userId).put("page", page));
    }

    public static HttpRequest requestThemeList(int page) {
        return of(api("theme/list.do").put("page", page));
    }

    public static HttpRequest getThemeList(int page) {
        return requestThemeList(page);
    }

    public static HttpRequest requestThemeDetail(Object themeId, int page) {
        return of(api("theme/detail.do").put("theme_id", themeId).put("page", page));
    }

    public static HttpRequest getThemeDetail(Object themeId) {
        return requestThemeDetail(themeId, 1);
    }

    /** cancel 0 marks the theme wanted, 1 takes it back. */
    public static HttpRequest setThemeInterest(Object themeId, int cancel) {
        return of(api("theme/interest.do").put("theme_id", themeId).put("cancel", cancel));
    }

    public static HttpRequest updateInterest(Object themeId, int cancel) {
        return setThemeInterest(themeId, cancel);
    }

    public static HttpRequest requestInterestList(Object themeId, Object cursor, Object sex) {
        return of(api("theme/interests.do").put("theme_id", themeId).put("cursor", cursor).put("sex", sex));
    }

    // ---------------------------------------------------------------- gifts, mall, balances

    public static HttpRequest getBalance() {
        return of(api("user/balance.do"));
    }

    public static HttpRequest balance() {
        return getBalance();
    }

    public static HttpRequest balanceRequest() {
        return getBalance();
    }

    public static HttpRequest refreshBalance() {
        return getBalance();
    }

    public static HttpRequest refreshMoney() {
        return getBalance();
    }

    public static HttpRequest getStampInfo() {
        return of(api("pay/stampInfo.do"));
    }

    public static HttpRequest stampInfo() {
        return getStampInfo();
    }

    public static HttpRequest sendPresent(Object userId, Object roomId, Object presentId) {
        return of(api("gift/send.do").put("target_id", userId).put("room_id", roomId).put("present_id", presentId));
    }

    public static HttpRequest getPresentConfig(int type) {
        return of(api("gift/presentConfig.do").put("type", type));
    }

    public static HttpRequest presentConfig(int type) {
        return getPresentConfig(type);
    }

    public static HttpRequest getRecommendGifts(Object userId) {
        return of(api("gift/recommend.do").put("target_id", userId));
    }

    public static HttpRequest getRecommendGift(Object userId) {
        return getRecommendGifts(userId);
    }

    public static HttpRequest recommendGift(Object userId) {
        return getRecommendGifts(userId);
    }

    public static HttpRequest acceptGift(Object goodsId, Object accept) {
        return of(api("gift/accept.do").put("goods_id", goodsId).put("accept", accept));
    }

    public static HttpRequest getGiftList(int page, Object userId, Object type) {
        return of(api("gift/list.do").put("page", page).put("target_id", userId).put("type", type));
    }

    public static HttpRequest getTagGiftList(int page, Object userId, Object type) {
        return getGiftList(page, userId, type);
    }

    /** Buys goods for a user (the buyer or someone it is given to). */
    public static HttpRequest buyGoods(Object goodsId, Object count, Object serial, Object userId, Object type, Object extra) {
        return of(api("mall/buy.do").put("goods_id", goodsId).put("count", count).put("serial", serial)
                .put("target_id", userId).put("type", type).put("extra", extra));
    }

    public static HttpRequest buyGift(Object goodsId, Object cashType, Object wishType, Object userId, Object type, Object serial) {
        return buyGoods(goodsId, 1, serial, userId, type, cashType + "," + wishType);
    }

    public static HttpRequest buyGood(Object goodsId, Object serial, Object roomId, Object userId, Object usedCoin, Object extra) {
        return buyGoods(goodsId, 1, serial, userId, usedCoin, roomId);
    }

    public static HttpRequest give(Object goodsId, Object count, Object userId) {
        return of(api("mall/give.do").put("goods_id", goodsId).put("count", count).put("target_id", userId));
    }

    /** unload 0 puts the goods on, 1 takes them off. */
    public static HttpRequest changeEquip(Object goodsId, int unload) {
        return of(api("mall/equip.do").put("goods_id", goodsId).put("unload", unload));
    }

    public static HttpRequest getRecycleConfig() {
        return of(api("mall/recycleConfig.do"));
    }

    public static HttpRequest recycle(List<Goods> items) {
        StringBuilder ids = new StringBuilder();
        for (Goods goods : items) {
            ids.append(ids.length() > 0 ? "," : "").append(goods.getId());
        }
        return of(api("mall/recycle.do").put("goods_ids", ids.toString()));
    }

    public static HttpRequest mallHome() {
        return of(api("mall/home.do"));
    }

    /** sortType: 0 默认，1 最新，2 价格从低到高，3 价格从高到低；sex: 1 男，0 女，2 全部（商城详情的排序与性别标签） */
    public static HttpRequest queryGoods(String category, Object big, Object sortType, Object sex, Object page, Object pageType) {
        return of(api("mall/goods.do").put("category", category).put("big", big).put("sort", sortType)
                .put("sex", sex).put("page", page).put("page_type", pageType));
    }

    public static HttpRequest queryGems(Object big, Object sortType, Object sex, Object page, Object pageType) {
        return queryGoods("gem", big, sortType, sex, page, pageType);
    }

    public static HttpRequest queryOutfits(Object big, Object sortType, Object sex, Object page, Object pageType) {
        return queryGoods("outfit", big, sortType, sex, page, pageType);
    }

    public static HttpRequest queryVehicles(Object big, Object sortType, Object sex, Object page, Object pageType) {
        return queryGoods("vehicle", big, sortType, sex, page, pageType);
    }

    // ---------------------------------------------------------------- payments (orders stay unpaid until paid)

    public static HttpRequest payTagList(boolean quick) {
        return of(api("pay/tags.do").put("quick", quick ? 1 : 0));
    }

    public static HttpRequest rechargeOptions(boolean quick) {
        return payTagList(quick);
    }

    public static HttpRequest getPayConfig() {
        return of(api("pay/config.do"));
    }

    public static HttpRequest payConfig() {
        return getPayConfig();
    }

    public static HttpRequest getVipInfo(int type) {
        return of(api("pay/vipInfo.do").put("type", type));
    }

    private static CommonParams order(String kind, Object productId, Object payType) {
        return api("pay/createOrder.do").put("kind", kind).put("product_id", productId).put("pay_type", payType);
    }

    public static HttpRequest createOrder(Object tagId, Object payType, Object errInfo, Object soc) {
        return of(order("coin", tagId, payType).put("err_info", errInfo).put("soc", soc));
    }

    public static HttpRequest createCoinOrder(Object productId, Object payType, Object errInfo, Object soc) {
        return createOrder(productId, payType, errInfo, soc);
    }

    public static HttpRequest createStampOrder(Object targetId, Object productId, Object payType, Object errInfo, Object soc) {
        return of(order("stamp", productId, payType).put("target_id", targetId).put("err_info", errInfo).put("soc", soc));
    }

    public static HttpRequest createVipOrder(Object productId, Object couponId, Object payType, Object errInfo, Object soc, Object phone) {
        return of(order("vip", productId, payType).put("coupon_id", couponId).put("err_info", errInfo)
                .put("soc", soc).put("phone", phone));
    }

    public static HttpRequest buyPrivilegeForOne(Object payType, Object dateId, double pay, double deduction) {
        return of(order("privilege", dateId, payType).put("date_id", dateId).put("amount", pay).put("deduction", deduction));
    }

    public static HttpRequest checkOrderStatus(String payWay, String orderNo) {
        return of(api("pay/orderStatus.do").put("pay_way", payWay).put("order_no", orderNo));
    }

    public static HttpRequest queryOrderStatus(String payWay, String orderNo) {
        return checkOrderStatus(payWay, orderNo);
    }

    public static HttpRequest returnPayMsg(Object payType, String orderNo, Object errCode, String errString, Object useWap) {
        return of(api("pay/returnMsg.do").put("pay_type", payType).put("order_no", orderNo).put("err_code", errCode)
                .put("err_str", errString).put("use_wap", useWap));
    }

    public static HttpRequest getPrepaidStatus() {
        return of(api("pay/prepaid.do"));
    }

    public static HttpRequest submitPhoneBill(String phone) {
        return of(api("pay/phoneBill.do").put("phone", phone));
    }

    public static HttpRequest receiveCashCoupon(int couponId, int type) {
        return of(api("pay/receiveCoupon.do").put("coupon_id", couponId).put("type", type));
    }

    // ---------------------------------------------------------------- calls

    public static HttpRequest requestCallTalk(Object userId, Object price, Object type) {
        return of(api("call/request.do").put("target_id", userId).put("price", price).put("type", type));
    }

    public static HttpRequest callTalk(Object userId, Object callType, Object delayFlag) {
        return of(api("call/request.do").put("target_id", userId).put("type", callType).put("delay", delayFlag));
    }

    public static HttpRequest reportCallState(Object type, Object state, Object time, Object duration, Object delayFlag) {
        return of(api("call/state.do").put("type", type).put("state", state).put("time", time)
                .put("duration", duration).put("delay", delayFlag));
    }

    public static HttpRequest requestAgoraState(Object type, Object state, Object time, Object duration, Object delayFlag) {
        return reportCallState(type, state, time, duration, delayFlag);
    }

    public static HttpRequest reportAgoraState(Object type, Object state, Object time, Object duration, Object delayFlag) {
        return reportCallState(type, state, time, duration, delayFlag);
    }

    public static HttpRequest wakeUp(Object account) {
        return of(api("call/wakeUp.do").put("account", account));
    }

    // ---------------------------------------------------------------- notices and config

    public static HttpRequest getServerTime() {
        return of(api("config/serverTime.do"));
    }

    public static HttpRequest serverTime() {
        return getServerTime();
    }

    public static HttpRequest getTimeConfig() {
        return of(api("config/time.do"));
    }

    public static HttpRequest myDataConfig(Integer version, int type) {
        return of(api("config/dataConfig.do").put("config_version", version).put("type", type));
    }

    public static HttpRequest getAppNotice(int count, int type) {
        return of(api("config/notice.do").put("count", count).put("type", type));
    }

    public static HttpRequest checkVersion(String platform) {
        return of(api("config/version.do").put("os", platform));
    }

    public static HttpRequest updateRequest(String platform) {
        return checkVersion(platform);
    }

    public static HttpRequest requestWxAppId(int type, String url) {
        return of(api("config/wxAppId.do").put("type", type).put("url", url));
    }
}
