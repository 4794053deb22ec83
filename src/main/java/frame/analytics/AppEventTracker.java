/*
 * Records named analytics events as local counters: every public method here passes one event-name
 * string to LocalMicrospotUtil.onEvent, which loads the persisted counter object, increments that
 * key, saves it back and may start a background submit. No state is kept in this class, and the
 * string is the whole identity of an event. Two methods that send the same string share one
 * counter, and a difference in case or spelling makes a separate counter. Methods that take an
 * argument build the name by appending it, so each distinct value becomes its own key rather than
 * a field of one event.
 */
package frame.analytics;

/**
 * Holds only static methods, and each call costs a synchronized load and save of the cached
 * counters through onEvent.
 */
public class AppEventTracker {

    public static void enterCity() {
        // Sends the fixed key "enterCity"; renaming this string would start a fresh counter and
        // leave the earlier counts under the old key.
        LocalMicrospotUtil.onEvent("enterCity");
    }

    public static void enterDate() {
        LocalMicrospotUtil.onEvent("enterDate");
    }

    public static void enterDateDetail() {
        LocalMicrospotUtil.onEvent("enterDateDetail");
    }

    public static void enterFind() {
        LocalMicrospotUtil.onEvent("enterFind");
    }

    public static void enterOthersHome() {
        LocalMicrospotUtil.onEvent("enterOthersHome");
    }

    /**
     * Counted separately from sayHelloSuccess further down, so a sent greeting and a successful
     * one are two keys whose counts can be compared.
     */
    public static void sayHelloSent() {
        LocalMicrospotUtil.onEvent("sayHelloSent");
    }

    public static void callConnecting() {
        LocalMicrospotUtil.onEvent("callConnecting");
    }

    public static void callBusy() {
        LocalMicrospotUtil.onEvent("callBusy");
    }

    public static void callBalanceShort() {
        LocalMicrospotUtil.onEvent("callBalanceShort");
    }

    public static void enterMailBox() {
        LocalMicrospotUtil.onEvent("enterMailBox");
    }

    public static void mailSee() {
        LocalMicrospotUtil.onEvent("mailSee");
    }

    public static void nonAdminMailSee() {
        LocalMicrospotUtil.onEvent("nonAdminMailSee");
    }

    public static void qaMailSee() {
        // The key begins with upper-case "QAMail" while the method name is lower-case; the
        // recorded string, not the method name, is what reaches the counters.
        LocalMicrospotUtil.onEvent("QAMailSee");
    }

    public static void qaMailAnswer() {
        LocalMicrospotUtil.onEvent("QAMailAnswer");
    }

    public static void qaMailEnterVip() {
        LocalMicrospotUtil.onEvent("QAMailEnterVip");
    }

    public static void dateMailSee() {
        LocalMicrospotUtil.onEvent("dateMailSee");
    }

    public static void dateMailReply() {
        LocalMicrospotUtil.onEvent("dateMailReply");
    }

    public static void dateMailEnterVip() {
        LocalMicrospotUtil.onEvent("dateMailEnterVip");
    }

    public static void jzMailReceive() {
        // The key is recorded with the "JZ" prefix exactly as written here.
        LocalMicrospotUtil.onEvent("JZMailReceive");
    }

    public static void jzMailSee() {
        LocalMicrospotUtil.onEvent("JZMailSee");
    }

    public static void jzMailEnterVip() {
        LocalMicrospotUtil.onEvent("JZMailEnterVip");
    }

    public static void mailEnterVip() {
        // This general key is distinct from the QA, date and JZ variants above, and each of those
        // methods records only its own key, not this one.
        LocalMicrospotUtil.onEvent("mailEnterVip");
    }

    public static void qaVideoReceive() {
        LocalMicrospotUtil.onEvent("QAVideoReceive");
    }

    public static void qaVideoShow() {
        LocalMicrospotUtil.onEvent("QAVideoShow");
    }

    public static void qaVideoRefuse() {
        LocalMicrospotUtil.onEvent("QAVideoRefuse");
    }

    public static void qaVideoEnterVip() {
        LocalMicrospotUtil.onEvent("QAVideoEnterVip");
    }

    public static void qaVideoPlusReceive() {
        // The Plus variants record keys separate from the plain QAVideo ones, so a call to one
        // never counts toward the other.
        LocalMicrospotUtil.onEvent("QAVideoPlusReceive");
    }

    public static void qaVideoPlusShow() {
        LocalMicrospotUtil.onEvent("QAVideoPlusShow");
    }

    public static void qaVideoPlusRefuse() {
        LocalMicrospotUtil.onEvent("QAVideoPlusRefuse");
    }

    public static void qaVideoPlusEnterVip() {
        LocalMicrospotUtil.onEvent("QAVideoPlusEnterVip");
    }

    public static void audioTalkMatchSuccessed() {
        // The key keeps the spelling "Successed", so any report that matches on it must use this
        // exact text.
        LocalMicrospotUtil.onEvent("AudioTalkMatchSuccessed");
    }

    public static void audioTalkMatchFailed() {
        LocalMicrospotUtil.onEvent("AudioTalkMatchFailed");
    }

    public static void audioTalkActiveCall() {
        LocalMicrospotUtil.onEvent("AudioTalkActiveCall");
    }

    public static void audioTalkActiveCallAnswer() {
        LocalMicrospotUtil.onEvent("AudioTalkActiveCallAnswer");
    }

    public static void audioTalkAutoCall() {
        LocalMicrospotUtil.onEvent("AudioTalkAutoCall");
    }

    public static void audioTalkAutoCallAnswer() {
        LocalMicrospotUtil.onEvent("AudioTalkAutoCallAnswer");
    }

    public static void audioTalkAutoCallAnswerSuccess() {
        LocalMicrospotUtil.onEvent("AudioTalkAutoCallAnswerSuccess");
    }

    public static void audioTalkAutoCallRefuse() {
        LocalMicrospotUtil.onEvent("AudioTalkAutoCallRefuse");
    }

    public static void audioTalkCallBack() {
        LocalMicrospotUtil.onEvent("AudioTalkCallBack");
    }

    public static void audioTalkCallBackAnswer() {
        LocalMicrospotUtil.onEvent("AudioTalkCallBackAnswer");
    }

    public static void audioTalkEnterCoinBlock() {
        LocalMicrospotUtil.onEvent("AudioTalkEnterCoinBlock");
    }

    public static void audioTalkCreateCoinOrder() {
        LocalMicrospotUtil.onEvent("AudioTalkCreateCoinOrder");
    }

    public static void audioTalkBuyCoinSuccess() {
        // Records the success with no amount, while audioTalkBuyCoinMoney records an
        // amount-specific key, so a total and a per-amount split are kept as separate counters.
        LocalMicrospotUtil.onEvent("AudioTalkBuyCoinSuccess");
    }

    public static void audioTalkBuyCoinMoney(String money) {
        // The amount is appended as given, so money "6" yields "AudioTalkBuyCoinSuccess_Money_6".
        // A null money becomes "AudioTalkBuyCoinSuccess_Money_null" under Java string
        // concatenation, and an empty string gives the bare prefix as the key.
        LocalMicrospotUtil.onEvent("AudioTalkBuyCoinSuccess_Money_" + money);
    }

    public static void mineCreateCoinOrder() {
        LocalMicrospotUtil.onEvent("MineCreateCoinOrder");
    }

    public static void mineBuyCoinSuccess() {
        LocalMicrospotUtil.onEvent("MineBuyCoinSuccess");
    }

    public static void mineBuyCoinMoney(String money) {
        // Uses the same scheme as the audio-talk purchase, but under the
        // "MineBuyCoinSuccess_Money_" prefix, so the two purchase entry points stay apart.
        LocalMicrospotUtil.onEvent("MineBuyCoinSuccess_Money_" + money);
    }

    public static void enterVip() {
        LocalMicrospotUtil.onEvent("enterVip");
    }

    public static void enterPay() {
        LocalMicrospotUtil.onEvent("enterPay");
    }

    public static void initiateQA() {
        LocalMicrospotUtil.onEvent("initiateQA");
    }

    public static void createDate() {
        LocalMicrospotUtil.onEvent("createDate");
    }

    public static void dateDetailReply() {
        LocalMicrospotUtil.onEvent("dateDetailReply");
    }

    public static void receiveRelation() {
        LocalMicrospotUtil.onEvent("receiveRelation");
    }

    public static void sendRelation() {
        LocalMicrospotUtil.onEvent("sendRelation");
    }

    public static void floatWindowClick() {
        LocalMicrospotUtil.onEvent("floatWindowClick");
    }

    public static void floatWindowClose() {
        LocalMicrospotUtil.onEvent("floatWindowClose");
    }

    public static void adClick(String name) {
        // Dots in the name become underscores, so "a.b.c" is recorded as "ADClick_a_b_c";
        // replaceAll takes a regex, which is why the dot is escaped. A null name throws
        // NullPointerException here before anything is counted.
        LocalMicrospotUtil.onEvent("ADClick_" + name.replaceAll("\\.", "_"));
    }


    public static void adDownloadRequest(String name) {
        // Uses the same dot-to-underscore conversion, so the click, request and complete keys for
        // one name share the same suffix and can be paired.
        LocalMicrospotUtil.onEvent("ADDownloadRequest_" + name.replaceAll("\\.", "_"));
    }

    public static void adDownloadComplete(String name) {
        LocalMicrospotUtil.onEvent("ADDownloadComplete_" + name.replaceAll("\\.", "_"));
    }

    public static void agoraDownloadRequest() {
        // Each stage of this download, install and preload sequence has its own key; nothing here
        // checks that stages arrive in order or only once.
        LocalMicrospotUtil.onEvent("agoraDownloadRequest");
    }

    public static void agoraDownloadComplete() {
        LocalMicrospotUtil.onEvent("agoraDownloadComplete");
    }

    public static void agoraInstallStart() {
        LocalMicrospotUtil.onEvent("agoraInstallStart");
    }

    public static void agoraInstallComplete() {
        LocalMicrospotUtil.onEvent("agoraInstallComplete");
    }

    public static void agoraPreloadComplete() {
        LocalMicrospotUtil.onEvent("agoraPreloadComplete");
    }

    /** 打招呼成功 */
    public static void sayHelloSuccess() {
        LocalMicrospotUtil.onEvent("sayHelloSuccess");
    }

    public static void trackEvent(String event) {
        // Passes the caller's string unchanged. A null or empty event adds no count, but onEvent
        // still runs its submit check.
        LocalMicrospotUtil.onEvent(event);
    }

    /**
     * 打开微信小程序对话框
     */
    public static void openWxMiniProgramDialog(int type) {
        // The int is appended in decimal, so type 2 records "openWXMiniProgramDialog_2" and each
        // type gets its own counter.
        LocalMicrospotUtil.onEvent("openWXMiniProgramDialog_" + type);
    }

    /**
     * 微信小程序对话框按钮点击
     */
    public static void clickWxMiniProgramDialogButton(int type) {
        // The key prefix is "onClickWXMiniProgramDialogBtn_", which differs from the method name;
        // type is appended the same way as above.
        LocalMicrospotUtil.onEvent("onClickWXMiniProgramDialogBtn_" + type);
    }

    /**
     * app打开微信小程序
     */
    public static void appOpenWxMiniProgram(int type) {
        LocalMicrospotUtil.onEvent("appOpenWXMiniProgram_" + type);
    }

    /**
     * 微信小程序返回到app
     */
    public static void wxMiniProgramReturnApp(int type) {
        LocalMicrospotUtil.onEvent("WXMiniProgramReturnApp_" + type);
    }

    /**
     * 打开系统通知
     */
    public static void openNotification(){
        // The two notification keys are counted independently, so their counts can be compared.
        LocalMicrospotUtil.onEvent("OpenNotification");
    }

    /**
     * 打开通知成功
     */
    public static void openNotificationSuccess(){
        LocalMicrospotUtil.onEvent("OpenNotificationSuccess");
    }

    public static void videoPluginDownloadBegin() {
        // Plugin keys come in Begin, Success and Fail forms for each stage. Success and fail of
        // one stage are separate counters, and neither is recorded automatically.
        LocalMicrospotUtil.onEvent("VideoPluginDownloadBegin");
    }

    public static void videoPluginDownloadSuccess() {
        LocalMicrospotUtil.onEvent("VideoPluginDownloadSuccess");
    }

    public static void videoPluginInstallBegin() {
        LocalMicrospotUtil.onEvent("VideoPluginInstallBegin");
    }

    public static void videoPluginInstallSuccess() {
        LocalMicrospotUtil.onEvent("VideoPluginInstallSuccess");
    }

    public static void videoPluginInstallFail() {
        LocalMicrospotUtil.onEvent("VideoPluginInstallFail");
    }

    public static void videoPluginLoadBegin() {
        LocalMicrospotUtil.onEvent("VideoPluginLoadBegin");
    }

    public static void videoPluginLoadSuccess() {
        LocalMicrospotUtil.onEvent("VideoPluginLoadSuccess");
    }

    public static void videoPluginLoadFail() {
        LocalMicrospotUtil.onEvent("VideoPluginLoadFail");
    }

    public static void clickVideoMain() {
        LocalMicrospotUtil.onEvent("ClickVideoMain");
    }

    public static void interUserSpace() {
        LocalMicrospotUtil.onEvent("InterUserSpace");
    }

    public static void videoRechargeEvent(int type, String... params) {
        // Only types 1, 3 and 4 record an event. Any other type, including 2, falls through the
        // switch without reaching onEvent, so nothing is counted and no submit check runs.
        switch (type) {
            case 1: // 显示充值界面
                LocalMicrospotUtil.onEvent("ShowRechargeDialogInVideo");
                break;
            case 3: // 充值成功
                LocalMicrospotUtil.onEvent("RechargeSuccessInVideo");
                break;
            case 4: // 充值失败
                LocalMicrospotUtil.onEvent("RechargeFailInVideo");
                break;
        }
    }

    public static void stampBlock() {
        LocalMicrospotUtil.onEvent("StampBlock");
    }

    public static void blockRechargeStamp() {
        LocalMicrospotUtil.onEvent("BlockRechargeStamp");
    }

    public static void mineToMyStamp() {
        LocalMicrospotUtil.onEvent("MineToMyStamp");
    }

    public static void mineRechargeStamp() {
        LocalMicrospotUtil.onEvent("MineRechargeStamp");
    }

    public static void rechargeStamp() {
        LocalMicrospotUtil.onEvent("RechargeStamp");
    }

    public static void createStampOrder(String money) {
        // The amount is part of the key, so money "30" records "CreateStampOrder_30" and every
        // distinct amount keeps its own counter; unlike the buy keys, there is no "_Money_" infix.
        LocalMicrospotUtil.onEvent("CreateStampOrder_" + money);
    }

    public static void buyStampSuccess() {
        LocalMicrospotUtil.onEvent("BuyStampSuccess");
    }

    public static void buyStampMoney(String money) {
        // Pairs with buyStampSuccess: that method counts all successes, and this one splits them
        // by the amount string.
        LocalMicrospotUtil.onEvent("BuyStampSuccess_Money_" + money);
    }

    /**
     * 回拨按钮点击
     */
    public static void clickDialBack() {
        LocalMicrospotUtil.onEvent("ClickDialBack");
    }


    /**
     * 点击事件统计
     */
    public static void helpItemClick(int position) {
        // Maps a help-screen position to a fixed key. Positions outside 1 to 16 record nothing and
        // skip onEvent entirely.
        switch (position) {
            case 1:
                LocalMicrospotUtil.onEvent("logo");
                break;
            case 2:
                LocalMicrospotUtil.onEvent("VipRightService");
                break;
            case 3:
                LocalMicrospotUtil.onEvent("Silver_coin_recharge_problem");
                break;
            case 4:
                LocalMicrospotUtil.onEvent("Stamp_recharge_problem");
                break;
            case 5:
                LocalMicrospotUtil.onEvent("Phone_bill_receipt_problem");
                break;
            case 6:
                LocalMicrospotUtil.onEvent("Online_feedback");
                break;
            case 7:
                LocalMicrospotUtil.onEvent("Unable_to_dial_voice_to_other_users");
                break;
            case 8:
                LocalMicrospotUtil.onEvent("Reporting_user_fraud");
                break;
            case 9:
                LocalMicrospotUtil.onEvent("Account_number_is_missing");
                break;
            case 10:// 点击确认
                LocalMicrospotUtil.onEvent("Confirm");
                break;
            case 11:
                LocalMicrospotUtil.onEvent("Click_to_receive");
                break;
            case 12:
                // Position 12 records the same "Online_feedback" key as position 6, so both
                // positions add to one counter and cannot be told apart afterwards.
                LocalMicrospotUtil.onEvent("Online_feedback");
                break;
            case 13:
                LocalMicrospotUtil.onEvent("See_the_reply");
                break;
            case 14: // 截图反馈确认
                LocalMicrospotUtil.onEvent("Screenshot_feedback_confirmation");
                break;
            case 15:
                // Position 15 records the literal key "URL", not an address.
                LocalMicrospotUtil.onEvent("URL");
                break;
            case 16: // 拨打客服电话
                LocalMicrospotUtil.onEvent("Customer_Service_Phone");
                break;
        }
    }
}
