/*
 * Sends MobclickAgent analytics events for user actions on the date, fresh, greeting, ranking, pay
 * and chat screens. Many report methods first pass the isNationwide gate and then send two events.
 * The first event's id is chosen by pickByUserState from five candidates, based on whether the
 * user is new or old, the user type and the VIP state. The second is a fixed aggregate id sent for
 * every user state. Amount-bearing variants attach a one-entry map keyed Amount, and after a
 * payment reportPayReturnDispatch and reportPayReturnDispatchAmount read
 * MyApplication.returnClassAfterPay to pick which private pay-return reporter runs. The remaining
 * methods send one fixed string id, sometimes with a single parameter, and skip the gate.
 */
package cn.pelderix.meetoftuhao.utils;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.module.date.activity.ChargeCreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.FreeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyListActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;

import com.umeng.analytics.MobclickAgent;

import frame.cache.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything here is static, and user state is read from MyApplication's static fields at each
 * call rather than cached. A report therefore reflects whatever user, VIP flag and new-user flag
 * are set at the moment it runs.
 */
public class MobclickEventUtil {

    /**
     * Public and non-final, so other classes can reassign it. isNationwide reads the current value
     * on every call, so a change takes effect for the next report without any reset.
     */
    public static String nationwide = "全国";

    /**
     * Gate for the state-split reports. While nationwide keeps its initial value, the first
     * contains test passes, so the method returns true no matter what the city is.
     */
    private static boolean isNationwide() {
        // Only when nationwide has been reassigned to text lacking its initial value does the city
        // test decide. For example, with nationwide set to "Shanghai", a city "Shanghai City"
        // gives true and "Beijing" gives false. TextUtils.isEmpty is true for null, so the &&
        // short-circuit keeps contains from being called on a null city.
        return nationwide.contains("全国") || (
                !TextUtils.isEmpty(
                        MyApplication.getCity())
                        &&
                        MyApplication.getCity().contains(nationwide)
        );
    }

    /**
     * 按新老用户、用户类型和会员状态选出事件编号
     */
    private static String pickByUserState(
            String oldVip, String oldNonVip,
            String oldOther, String newTypeOne, String newOther
    ) {

        // Branches first on MyApplication.isNewUser, and only the old-user side consults
        // isActualVip. The two new-user slots are therefore chosen by user type alone, and a new
        // VIP and a new non-VIP of the same type get the same id.
        if(!MyApplication.isNewUser){

            // 老用户

            if(MyApplication.user != null && MyApplication.user.getUserType() == 1){
                // VIP state is asked only for old type-1 users. An old type-1 VIP gets the first
                // argument and an old type-1 non-VIP gets the second.
                if(MyApplication.isActualVip()){
                    return oldVip;
                }else{
                    return oldNonVip;
                }
            }else{
                // Old users with no user object, or with a type other than 1, land here whatever
                // their VIP state.
                return oldOther;
            }

        }else{

            // 新用户

            if(MyApplication.user != null && MyApplication.user.getUserType() == 1){
                // New type-1 users get the fourth argument. Callers that fill only the second and
                // fourth slots and pass null elsewhere get a non-null id for just two states, old
                // non-VIP type-1 and new type-1; the other three states return null.
                return newTypeOne;
            }else{
                return newOther;
            }

        }

    }

    /**
     * Worked case: an old, type-1, non-VIP user resolves through pickByUserState to 1_0_1_1. With
     * the gate open, this sends 1_0_1_1 and then 1_2_2_2.
     */
    public static void reportEntry(){
        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1", "1_0_1_1", "1_2_0_1", "1_2_1_0", "1_2_0_0")
            );
            // The shared id follows the state-specific one for every user state. Each call
            // therefore adds one to a per-state id and one to this common id.
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2"
            );
        }
    }

    /**
     * Sends exactly one event and no aggregate. The stored registration mode chooses the fifth
     * group (2 for mode 1, 1 for mode 2, 0 for anything else), and user type 1 versus any other
     * type chooses the 1_2_1_0 or 1_2_0_0 prefix. New-or-old and VIP state are not consulted.
     */
    public static void reportRegistMode(){
        if(isNationwide()) {
            // Read from app-level shared preferences under the key userRegistMode. Any stored
            // value other than 1 or 2 takes the final branch.
            int userRegistMode = SharedPrefsUtil.loadAppInt(
                    "userRegistMode");
            if (userRegistMode == 1) {
                // As in pickByUserState, a null user is treated as a non-type-1 user, so this side
                // sends 1_2_0_0_2_1.
                if (MyApplication.user != null && MyApplication.user.getUserType() == 1) {
                    MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "1_2_1_0_2_1"
                    );
                } else {
                    MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "1_2_0_0_2_1"
                    );
                }
            } else if (userRegistMode == 2) {
                if (MyApplication.user != null && MyApplication.user.getUserType() == 1) {
                    MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "1_2_1_0_1_1"
                    );
                } else {
                    MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "1_2_0_0_1_1"
                    );
                }
            } else {
                // Example: a stored mode of 0 or 3 with a type-1 user sends 1_2_1_0_0_1.
                if (MyApplication.user != null && MyApplication.user.getUserType() == 1) {
                    MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "1_2_1_0_0_1"
                    );
                } else {
                    MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "1_2_0_0_0_1"
                    );
                }
            }
        }
    }

    /**
     * All five slots are filled here, so every user state resolves to an id. The shared
     * 1_2_2_2_3_1 follows it.
     */
    public static void reportSayHello(){

        // The debug log runs before the nationwide gate, so it is written even when no event is
        // sent. It computes the id with its own pickByUserState call.
        Logger.d("MobclickAgentUtil", "onEventSayHello()" +
                pickByUserState("1_1_1_1_3_1", "1_0_1_1_3_1", "1_2_0_1_3_1", "1_2_1_0_3_1", "1_2_0_0_3_1")
        );

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_1", "1_0_1_1_3_1", "1_2_0_1_3_1", "1_2_1_0_3_1", "1_2_0_0_3_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_1"
            );
        }
    }

    /**
     * Only two slots carry ids: old non-VIP type-1 users get 1_0_1_1_3_10 and new type-1 users get
     * 1_2_1_0_3_10. Every other state gets null back from pickByUserState.
     */
    public static void reportSayHelloReceive(){

        // String concatenation renders a null id as the text null. For an old VIP, the log line
        // therefore reads onEventSayHelloReceiveHello()null.
        Logger.d("MobclickAgentUtil", "onEventSayHelloReceiveHello()" +
                pickByUserState(null, "1_0_1_1_3_10", null, "1_2_1_0_3_10", null)
        );

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_10", null, "1_2_1_0_3_10", null)
            );
            // In place of an all-users aggregate, this family sends a 1_0_2_2 id only when
            // isActualVip is false, for new and old users alike. Example: a new type-1 non-VIP
            // user sends 1_2_1_0_3_10 and then 1_0_2_2_3_10.
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_10"
                );
            }
        }

    }

    /**
     * Same shape as reportSayHelloReceive, with the _3_11 suffix on all three ids.
     */
    public static void reportSayHelloReply(){

        Logger.d("MobclickAgentUtil", "onEventSayHelloReplyHello()" +
                pickByUserState(null, "1_0_1_1_3_11", null, "1_2_1_0_3_11", null)
        );

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_11", null, "1_2_1_0_3_11", null)
            );
            // A VIP user, whether new or old, skips the 1_0_2_2_3_11 event and sends only the
            // state-split one.
            if(!MyApplication.isActualVip()) {

                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_11"
                );

            }
        }

    }

    /**
     * Same two-slot pattern with the suffix _3_12_3_1. reportSayHelloEnterVip below extends these
     * ids by _1.
     */
    public static void reportSayHelloVipBlock(){

        Logger.d("MobclickAgentUtil", "onEventSayHelloVipBlock()" +
                pickByUserState(null, "1_0_1_1_3_12_3_1", null, "1_2_1_0_3_12_3_1", null)
        );

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_1", null, "1_2_1_0_3_12_3_1", null)
            );
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_1"
                );
            }
        }

    }

    /**
     * Two-slot pattern with suffix _3_12_3. The block, enter-VIP, choose-VIP, enter-pay, submit
     * and success reports all build on this prefix.
     */
    public static void reportSayHelloClickVipBlock(){

        Logger.d("MobclickAgentUtil", "onEventSayHelloClickVipBlock()" +
                pickByUserState(null, "1_0_1_1_3_12_3", null, "1_2_1_0_3_12_3", null)
        );

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3", null, "1_2_1_0_3_12_3", null)
            );
            // As in the other greeting reports, the non-VIP id is decided by isActualVip alone,
            // independent of pickByUserState's result.
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3"
                );
            }
        }

    }

    /**
     * Ids end _3_12_3_1_1. For a new type-1 non-VIP user this sends 1_2_1_0_3_12_3_1_1 and
     * 1_0_2_2_3_12_3_1_1.
     */
    public static void reportSayHelloEnterVip(){

        Logger.d("MobclickAgentUtil", "onEventSayHelloEnterVip()" +
                pickByUserState(null, "1_0_1_1_3_12_3_1_1", null, "1_2_1_0_3_12_3_1_1", null)
        );

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_1_1", null, "1_2_1_0_3_12_3_1_1", null)
            );
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_1_1"
                );
            }
        }

    }

    /**
     * amount goes into the map unchanged under the key Amount. That same map instance is attached
     * to both the state-split event and the non-VIP event.
     */
    public static void reportSayHelloChoiceVip(String amount){

        // amount is appended after a comma. Example: amount "30" for an old non-VIP type-1 user
        // logs onEventSayHelloChoiceVip()1_0_1_1_3_12_3_3,30.
        Logger.d("MobclickAgentUtil", "onEventSayHelloChoiceVip()" +
                pickByUserState(null, "1_0_1_1_3_12_3_3", null, "1_2_1_0_3_12_3_3", null)+","+amount
        );

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_3", null, "1_2_1_0_3_12_3_3", null),map
            );
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_3",map
                );
            }
        }

    }

    /**
     * Same as reportSayHelloChoiceVip, but with the _3_12_3_2 suffix and its own log tag.
     */
    public static void reportSayHelloEnterPay(String amount){

        Logger.d("MobclickAgentUtil", "onEventSayHelloEnterPay()" +
                pickByUserState(null, "1_0_1_1_3_12_3_2", null, "1_2_1_0_3_12_3_2", null)+","+amount
        );

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_2", null, "1_2_1_0_3_12_3_2", null),map
            );
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_2",map
                );
            }
        }

    }

    /**
     * Sends two state-split events: one with the fixed tail _1_1_1, and one whose last group is
     * payType converted to text by concatenation.
     */
    public static void reportSayHelloSubmitPay(String amount,int payType){

        Logger.d("MobclickAgentUtil", "onEventSayHelloSubmitPay()" +
                pickByUserState(null, "1_0_1_1_3_12_3_1_1_1", null, "1_2_1_0_3_12_3_1_1_1", null)+","+amount
        );


        // Second log line, showing the payType-specific id. Example: payType 2 for a new type-1
        // user logs 1_2_1_0_3_12_3_1_2 followed by the amount.
        Logger.d("MobclickAgentUtil", "onEventSayHelloSubmitPay()" +
                pickByUserState(null, "1_0_1_1_3_12_3_1_"+payType, null, "1_2_1_0_3_12_3_1_"+payType, null)+","+amount
        );

        if(isNationwide()){
            // A raw Map holding only the Amount entry. It is shared by all of the up to four sends
            // below.
            Map map=new HashMap<>();
            map.put("Amount",amount);
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_1_1_1", null, "1_2_1_0_3_12_3_1_1_1", null),map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_1_"+payType, null, "1_2_1_0_3_12_3_1_"+payType, null),map
            );
            // Worked case: an old non-VIP type-1 user with payType 1 sends 1_0_1_1_3_12_3_1_1_1,
            // 1_0_1_1_3_12_3_1_1, 1_0_2_2_3_12_3_1_1_1 and 1_0_2_2_3_12_3_1_1, so four events per
            // call.
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_1_1_1",map
                );
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_1_"+payType,map
                );
            }
        }

    }

    /**
     * Mirrors reportSayHelloSubmitPay with the tail _1_1_1_1. payType is appended after one more
     * underscore, so payType 3 for a new type-1 user gives 1_2_1_0_3_12_3_1_1_1_1 and
     * 1_2_1_0_3_12_3_1_1_1_1_3.
     */
    public static void reportSayHelloSuccessPay(String amount,int payType){

        Logger.d("MobclickAgentUtil", "onEventSayHelloSuccessPay()" +
                pickByUserState(null, "1_0_1_1_3_12_3_1_1_1_1", null, "1_2_1_0_3_12_3_1_1_1_1", null)+","+amount
        );

        Logger.d("MobclickAgentUtil", "onEventSayHelloSuccessPay()" +
                pickByUserState(null, "1_0_1_1_3_12_3_1_1_1_1_"+payType, null, "1_2_1_0_3_12_3_1_1_1_1_"+payType, null)+","+amount
        );

        if(isNationwide()){
            Map map=new HashMap<>();
            map.put("Amount",amount);
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_1_1_1_1", null, "1_2_1_0_3_12_3_1_1_1_1", null),map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_3_12_3_1_1_1_1_"+payType, null, "1_2_1_0_3_12_3_1_1_1_1_"+payType, null),map
            );
            // Non-VIP users also get the two 1_0_2_2 success ids, each carrying the same Amount
            // map.
            if(!MyApplication.isActualVip()) {
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_1_1_1_1",map
                );
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "1_0_2_2_3_12_3_1_1_1_1_"+payType,map
                );
            }
        }

    }


    /**
     * The no-argument overload, gated and split by user state. reportFreshTab(int) further down is
     * ungated and sends the fixed id fresh_tab with a step parameter instead.
     */
    public static void reportFreshTab(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2", "1_0_1_1_3_2", "1_2_0_1_3_2", "1_2_1_0_3_2", "1_2_0_0_3_2")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2"
            );
        }

    }

    /**
     * Ids extend those of reportFreshTab by _1. reportFreshMaleTab and reportFreshFemaleTab use _2
     * and _3 in the same position.
     */
    public static void reportFreshRecommendTab(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_1", "1_0_1_1_3_2_1", "1_2_0_1_3_2_1", "1_2_1_0_3_2_1", "1_2_0_0_3_2_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_1"
            );
        }

    }

    public static void reportFreshMaleTab(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_2", "1_0_1_1_3_2_2", "1_2_0_1_3_2_2", "1_2_1_0_3_2_2", "1_2_0_0_3_2_2")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_2"
            );
        }

    }

    /**
     * Ids extend reportFreshMaleTab's by _1. The private reportChatSend extends these by another
     * _1.
     */
    public static void reportFreshMaleSendChat(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_2_1", "1_0_1_1_3_2_2_1", "1_2_0_1_3_2_2_1", "1_2_1_0_3_2_2_1", "1_2_0_0_3_2_2_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_2_1"
            );
        }

    }

    /**
     * Private. Reached from reportPayReturnDispatch when the return class is ChatFragmentActivity,
     * and from trackChatPay.
     */
    private static void reportChatSend(){

        if(isNationwide()) {

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_2_1_1", "1_0_1_1_3_2_2_1_1", "1_2_0_1_3_2_2_1_1", "1_2_1_0_3_2_2_1_1", "1_2_0_0_3_2_2_1_1")
            );

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_2_1_1"
            );

        }

    }

    /**
     * Private, and reached only from reportPayReturnDispatchAmount. The ids extend
     * reportChatSend's by _1 and carry the Amount map on both sends.
     */
    private static void reportChatSendAmount(String amount){

        if(isNationwide()) {

            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_2_1_1_1", "1_0_1_1_3_2_2_1_1_1", "1_2_0_1_3_2_2_1_1_1", "1_2_1_0_3_2_2_1_1_1", "1_2_0_0_3_2_2_1_1_1"),map
            );

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_2_1_1_1",map
            );

        }

    }

    public static void reportFreshFemaleTab(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_3", "1_0_1_1_3_2_3", "1_2_0_1_3_2_3", "1_2_1_0_3_2_3", "1_2_0_0_3_2_3")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_3"
            );
        }

    }

    /**
     * Filter opening report. reportFreshnessFilterConfirm appends _1 to these ids for the confirm
     * step.
     */
    public static void reportFreshnessFilter(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_4", "1_0_1_1_3_4", "1_2_0_1_3_4", "1_2_1_0_3_4", "1_2_0_0_3_4")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_4"
            );
        }

    }

    public static void reportFreshnessFilterConfirm(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_4_1", "1_0_1_1_3_4_1", "1_2_0_1_3_4_1", "1_2_1_0_3_4_1", "1_2_0_0_3_4_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_4_1"
            );
        }

    }

    /**
     * Ids take _4 in the position where the fresh recommend, male and female tabs use _1, _2 and
     * _3.
     */
    public static void reportFreshMansionEnterChat(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_2_4", "1_0_1_1_3_2_4", "1_2_0_1_3_2_4", "1_2_1_0_3_2_4", "1_2_0_0_3_2_4")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_2_4"
            );
        }

    }

    /**
     * All five slots are filled, so every user state sends an id ending _3_5, followed by the
     * shared 1_2_2_2_3_5.
     */
    public static void reportDateListClickGetVip(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_5", "1_0_1_1_3_5", "1_2_0_1_3_5", "1_2_1_0_3_5", "1_2_0_0_3_5")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_5"
            );
        }

    }

    /**
     * Date creation ids end _2_1_1. The free-publish reports below use _2_1_3 and deeper suffixes.
     */
    public static void reportDateCreate(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_1", "1_0_1_1_2_1_1", "1_2_0_1_2_1_1", "1_2_1_0_2_1_1", "1_2_0_0_2_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_1"
            );
        }

    }

    public static void reportDateFreePublishEnter(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_3", "1_0_1_1_2_1_3", "1_2_0_1_2_1_3", "1_2_1_0_2_1_3", "1_2_0_0_2_1_3")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_3"
            );
        }

    }

    /**
     * Ids extend reportDateFreePublishEnter's by _1. reportDateFreePublishSuccess extends them
     * again by _1.
     */
    public static void reportDateFreePublish(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_3_1", "1_0_1_1_2_1_3_1", "1_2_0_1_2_1_3_1", "1_2_1_0_2_1_3_1", "1_2_0_0_2_1_3_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_3_1"
            );
        }

    }

    public static void reportDateFreePublishSuccess(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_3_1_1", "1_0_1_1_2_1_3_1_1", "1_2_0_1_2_1_3_1_1", "1_2_1_0_2_1_3_1_1", "1_2_0_0_2_1_3_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_3_1_1"
            );
        }

    }

    /**
     * Private. Reached from reportPayReturnDispatch for ChargeCreateDateActivity, and directly
     * from trackChargeCreateDatePay.
     */
    private static void reportPayReturnCharge(){

        if(isNationwide()){

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_3_1_1_1", "1_0_1_1_2_1_3_1_1_1", "1_2_0_1_2_1_3_1_1_1", "1_2_1_0_2_1_3_1_1_1", "1_2_0_0_2_1_3_1_1_1")
            );

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_3_1_1_1"
            );

        }

    }

    /**
     * Private, and reached only from reportPayReturnDispatchAmount. The ids extend
     * reportPayReturnCharge's by _1 and carry the Amount map.
     */
    private static void reportPayReturnChargeAmount(String amount){

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_3_1_1_1_1", "1_0_1_1_2_1_3_1_1_1_1", "1_2_0_1_2_1_3_1_1_1_1", "1_2_1_0_2_1_3_1_1_1_1", "1_2_0_0_2_1_3_1_1_1_1"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_3_1_1_1_1",map
            );
        }

    }

    /**
     * Attaches a type label chosen by tabIndex to both the state-split and the shared event.
     */
    public static void reportListTab(int tabIndex){

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            // Index 1, 2 and 3 map to the date list, messages and personal homepage labels. Any
            // other index leaves the map empty, but both events are still sent.
            if(tabIndex==1){
                map.put("type", "约会列表");
            }else if(tabIndex==2){
                map.put("type", "消息");
            }else  if(tabIndex==3){
                map.put("type", "个人主页");
            }
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_3_1", "1_0_1_1_2_3_1", "1_2_0_1_2_3_1", "1_2_1_0_2_3_1", "1_2_0_0_2_3_1"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_3_1",map
            );
        }

    }

    /** An agreed date (others' home page or the reply list). */
    public static void reportDateDetail(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "agree_date");
    }

    /** Date events of the date screens: the event id names the step. */
    public static void onCreateDateLimit(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "create_date_limit");
    }

    public static void onCreateDateSuccess(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "create_date_success");
    }

    public static void createDateSuccess(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "create_date_success_charge");
    }

    public static void chargeFromCreateDate(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "charge_from_create_date");
    }

    public static void chargeFromReplyDate(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "charge_from_reply_date");
    }

    /**
     * payType becomes its decimal text, so 2 is sent as pay_type "2". This event is not gated.
     */
    public static void onReplySuccess(int payType){
        HashMap<String, String> map = new HashMap<>();
        map.put("pay_type", "" + payType);
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_date_success", map);
    }

    public static void onReplyWithGift(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_date_with_gift");
    }

    public static void onShowGiftList(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_date_gift_list");
    }

    public static void onChargeCoin(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_date_charge_coin");
    }

    public static void onDateConfirmClick(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "date_meet_confirm");
    }

    public static void onDateFailConfirmed(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "date_meet_failed");
    }

    /** A step of the fresh and date screens, by number (3: replying to a date). */
    public static void reportFreshTab(int step){
        // Ungated, unlike the no-argument overload. step is sent as text, so 3 becomes step "3"
        // under the fixed id fresh_tab.
        HashMap<String, String> map = new HashMap<>();
        map.put("step", "" + step);
        MobclickAgent.onEvent(MyApplication.getInstance(), "fresh_tab", map);
    }

    /** An invitation to a theme sent from its interest list. */
    public static void reportNoticeDetail(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "theme_invite_sent");
    }

    /** An invitation sent from a date's detail. */
    public static void reportNoticeView(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "date_invite_sent");
    }

    public static void reportMatchView(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_list_agree");
    }

    public static void reportMatchDetail(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_list_meet_confirm");
    }

    public static void reportMeView(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "date_detail_view");
    }

    public static void reportWalletView(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "news_tab_view");
    }

    /**
     * Only two slots are filled. The shared 1_2_2_2_2_3_1_1_1 is sent for every user state
     * regardless.
     */
    public static void reportDateListDatePublish(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_2_3_1_1_1", null, "1_2_1_0_2_3_1_1_1", null)
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_3_1_1_1"
            );
        }

    }

    /**
     * The null check means that users outside the two filled states send nothing. Unlike
     * reportDateListDatePublish, no shared id follows.
     */
    public static void reportDateListDateReply(){

        if(isNationwide()){
            String identifier=pickByUserState(null, "1_0_1_1_2_3_2_1", null, "1_2_1_0_2_3_2_1", null);
            if(identifier!=null)
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        identifier
                );
        }

    }

    /**
     * Private. Reached from reportPayReturnDispatch for ReplyListActivity and from
     * trackReplyListPay. It sends nothing for states whose slot is null.
     */
    private static void reportPayReturnReply(){

        if(isNationwide()){
            String identifier=pickByUserState(null, "1_0_1_1_2_3_2_1_1", null, "1_2_1_0_2_3_2_1_1", null);
            if(identifier!=null)
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        identifier
                );
        }

    }

    /**
     * Private, and reached only from reportPayReturnDispatchAmount. It applies the same null check
     * before attaching the Amount map.
     */
    private static void reportPayReturnReplyAmount(String amount){

        if(isNationwide()){

            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);

            String identifier=pickByUserState(null, "1_0_1_1_2_3_2_1_1_1", null, "1_2_1_0_2_3_2_1_1_1", null);
            if(identifier!=null)
                MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        identifier,map
                );
        }

    }

    /**
     * Old users who are not type 1 get 1_0_0_1_2_3_1_1 here, where most reports use the 1_2_0_1
     * prefix for that slot. reportMeLike and reportMePickList do the same.
     */
    public static void reportDateListClickVip(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_3_1_1", "1_0_1_1_2_3_1_1", "1_0_0_1_2_3_1_1", "1_2_1_0_2_3_1_1", "1_2_0_0_2_3_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_3_1_1"
            );
        }

    }

    public static void reportMeLike(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_4", "1_0_1_1_2_4", "1_0_0_1_2_4", "1_2_1_0_2_4", "1_2_0_0_2_4")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_4"
            );
        }

    }

    public static void reportMePickList(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_5", "1_0_1_1_2_5", "1_0_0_1_2_5", "1_2_1_0_2_5", "1_2_0_0_2_5")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_5"
            );
        }

    }

    /**
     * Profile edit ids end _2_2_1. reportHomepageEnterFrom and reportOtherHomepageEnter use _2_2_2
     * and _2_2_3.
     */
    public static void reportMeEditProfile(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_1", "1_0_1_1_2_2_1", "1_2_0_1_2_2_1", "1_2_1_0_2_2_1", "1_2_0_0_2_2_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_2_1"
            );
        }

    }

    /**
     * Index 1, 2 and 3 map to the fresh, messages and date detail labels. Other values send an
     * empty map with both events.
     */
    public static void reportHomepageEnterFrom(int tabIndex){

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            if(tabIndex==1){
                map.put("type", "新鲜感");
            }else if(tabIndex==2){
                map.put("type", "消息");
            }else  if(tabIndex==3){
                map.put("type", "约会详情");
            }
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_2", "1_0_1_1_2_2_2", "1_2_0_1_2_2_2", "1_2_1_0_2_2_2", "1_2_0_0_2_2_2"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_2_2",map
            );
        }

    }

    /**
     * The shared id here starts 1_2_2_3 rather than 1_2_2_2. The invite, follow, free-reply and
     * charge-reply reports below follow the same prefix.
     */
    public static void reportOtherHomepageEnter(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_3", "1_0_1_1_2_2_3", "1_2_0_1_2_2_3", "1_2_1_0_2_2_3", "1_2_0_0_2_2_3")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_3"
            );
        }

    }

    public static void reportInviteMeEnterChat(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_3_2", "1_0_1_1_2_2_3_2", "1_2_0_1_2_2_3_2", "1_2_1_0_2_2_3_2", "1_2_0_0_2_2_3_2")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_3_2"
            );
        }

    }

    /**
     * Follow ids end _2_2_3_1. reportFollowConfirm and the private free-reply pay-return reporters
     * extend them by further _1 groups.
     */
    public static void reportFollow(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_3_1", "1_0_1_1_2_2_3_1", "1_2_0_1_2_2_3_1", "1_2_1_0_2_2_3_1", "1_2_0_0_2_2_3_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_3_1"
            );
        }

    }

    public static void reportFollowConfirm(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_3_1_1", "1_0_1_1_2_2_3_1_1", "1_2_0_1_2_2_3_1_1", "1_2_1_0_2_2_3_1_1", "1_2_0_0_2_2_3_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_3_1_1"
            );
        }

    }

    /**
     * Private. Reached from reportPayReturnDispatch for FreeReplyDateActivity and from
     * trackFreeReplyDatePay.
     */
    private static void reportPayReturnFreeReply(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_3_1_1_1", "1_0_1_1_2_2_3_1_1_1", "1_2_0_1_2_2_3_1_1_1", "1_2_1_0_2_2_3_1_1_1", "1_2_0_0_2_2_3_1_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_3_1_1_1"
            );
        }

    }

    /**
     * Private, and reached only from reportPayReturnDispatchAmount. The ids extend
     * reportPayReturnFreeReply's by _1 and carry the Amount map.
     */
    private static void reportPayReturnFreeReplyAmount(String amount){

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_3_1_1_1_1", "1_0_1_1_2_2_3_1_1_1_1", "1_2_0_1_2_2_3_1_1_1_1", "1_2_1_0_2_2_3_1_1_1_1", "1_2_0_0_2_2_3_1_1_1_1"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_3_1_1_1_1",map
            );
        }

    }

    /**
     * Ids end _2_2_2_3_1. reportConfirmFree and the charge-reply pay-return reporters append
     * further _1 groups.
     */
    public static void reportPublishedFree(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_2_3_1", "1_0_1_1_2_2_2_3_1", "1_2_0_1_2_2_2_3_1", "1_2_1_0_2_2_2_3_1", "1_2_0_0_2_2_2_3_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_2_3_1"
            );
        }

    }

    public static void reportConfirmFree(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_2_3_1_1", "1_0_1_1_2_2_2_3_1_1", "1_2_0_1_2_2_2_3_1_1", "1_2_1_0_2_2_2_3_1_1", "1_2_0_0_2_2_2_3_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_2_3_1_1"
            );
        }

    }

    /**
     * Private. Reached from reportPayReturnDispatch for ChargeReplyDateActivity and from
     * trackChargeReplyDatePay.
     */
    private static void reportPayReturnChargeReply(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_2_3_1_1_1", "1_0_1_1_2_2_2_3_1_1_1", "1_2_0_1_2_2_2_3_1_1_1", "1_2_1_0_2_2_2_3_1_1_1", "1_2_0_0_2_2_2_3_1_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_2_3_1_1_1"
            );
        }

    }

    /**
     * Private, and reached only from reportPayReturnDispatchAmount, with the Amount map on both
     * sends.
     */
    private static void reportPayReturnChargeReplyAmount(String amount){

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_2_3_1_1_1_1", "1_0_1_1_2_2_2_3_1_1_1_1", "1_2_0_1_2_2_2_3_1_1_1_1", "1_2_1_0_2_2_2_3_1_1_1_1", "1_2_0_0_2_2_2_3_1_1_1_1"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_2_3_1_1_1_1",map
            );
        }

    }

    /**
     * replyMode 0, 1 and 2 become Free, Gold and SilverCoin under the key ReplyMode. Any other
     * value sends an empty map.
     */
    public static void reportReplyModeSelect(int replyMode){

        if(isNationwide()){
            Map<String,String> map=new HashMap<>();

            if(replyMode==0)
                map.put("ReplyMode","Free");
            else if(replyMode==1)
                map.put("ReplyMode","Gold");
            else if(replyMode==2)
                map.put("ReplyMode","SilverCoin");

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_2_2_3_2", "1_0_1_1_2_2_2_3_2", "1_2_0_1_2_2_2_3_2", "1_2_1_0_2_2_2_3_2", "1_2_0_0_2_2_2_3_2"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_2_2_3_2",map
            );
        }

    }

    /**
     * Greeting-call ids end _3_6. reportGreetPreview appends _1 for the preview step.
     */
    public static void reportFreshCallGreet(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_6", "1_0_1_1_3_6", "1_2_0_1_3_6", "1_2_1_0_3_6", "1_2_0_0_3_6")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_6"
            );
        }

    }

    public static void reportGreetPreview(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_6_1", "1_0_1_1_3_6_1", "1_2_0_1_3_6_1", "1_2_1_0_3_6_1", "1_2_0_0_3_6_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_6_1"
            );
        }

    }

    /**
     * Confirm ids end _3_3_1. The pay-way and recharge-way reports and reportCoinRechargeAmount
     * each append one more _1.
     */
    public static void reportConfirmGreet(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_3_1", "1_0_1_1_3_3_1", "1_2_0_1_3_3_1", "1_2_1_0_3_3_1", "1_2_0_0_3_3_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_3_1"
            );
        }

    }

    public static void reportConfirmGreetPayWay(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_3_1_1", "1_0_1_1_3_3_1_1", "1_2_0_1_3_3_1_1", "1_2_1_0_3_3_1_1", "1_2_0_0_3_3_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_3_1_1"
            );
        }

    }

    public static void reportConfirmGreetRechargeWay(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_3_1_1_1", "1_0_1_1_3_3_1_1_1", "1_2_0_1_3_3_1_1_1", "1_2_1_0_3_3_1_1_1", "1_2_0_0_3_3_1_1_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_3_1_1_1"
            );
        }

    }

    /** Pay screens: opening the VIP page, choosing a plan, opening and ordering on the pay page. */
    public static void reportSearchView(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "vip_page_view");
    }

    public static void reportCoinBuy(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "vip_plan_choose");
    }

    public static void reportSearchResult(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "pay_page_view");
    }

    public static void reportRankDetail(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "pay_coin_order");
    }

    public static void reportCoinRecharge(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "pay_vip_order");
    }

    /**
     * Fixed id with no gate and no user-state split, sent each time the recharge page opens.
     */
    public static void trackRechargePageOpen(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "recharge_page_view");
    }

    public static void trackRechargeVoicePageOpen(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "recharge_voice_page_view");
    }

    /** The voice recharge page's report of the screen it returns to after paying. */
    public static void trackChargeCreateDatePay(){
        // Calls the private reporter directly, without the returnClassAfterPay lookup. It
        // therefore reports the create-date return whatever return class is currently set; the
        // other track methods below behave the same way for their reporters.
        reportPayReturnCharge();
    }

    public static void trackReplyListPay(){
        reportPayReturnReply();
    }

    public static void trackFreeReplyDatePay(){
        reportPayReturnFreeReply();
    }

    public static void trackChargeReplyDatePay(){
        reportPayReturnChargeReply();
    }

    public static void trackChatPay(){
        reportChatSend();
    }

    /**
     * Ids extend reportConfirmGreetRechargeWay's by _1. amount is sent under Amount on both
     * events.
     */
    public static void reportCoinRechargeAmount(String amount){

        if(isNationwide()){

            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_3_1_1_1_1", "1_0_1_1_3_3_1_1_1_1", "1_2_0_1_3_3_1_1_1_1", "1_2_1_0_3_3_1_1_1_1", "1_2_0_0_3_3_1_1_1_1"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_3_1_1_1_1",map
            );

        }

    }

    /**
     * All five slots are filled, so every state sends an _3_8 id followed by the shared
     * 1_2_2_2_3_8.
     */
    public static void reportFreshCallNoStick(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_3_8", "1_0_1_1_3_8", "1_2_0_1_3_8", "1_2_1_0_3_8", "1_2_0_0_3_8")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_3_8"
            );
        }

    }

    /**
     * Only the old non-VIP type-1 and new type-1 slots carry ids. The shared 1_2_2_2_4_1 still
     * goes out for every state.
     */
    public static void reportRankList(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_4_1", null, "1_2_1_0_4_1", null)
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_4_1"
            );
        }

    }

    public static void reportRankListSearch(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_4_1_1", null, "1_2_1_0_4_1_1", null)
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_4_1_1"
            );
        }

    }

    /**
     * Ids extend reportRankListSearch's with _1_1. They use the same two filled slots, and the
     * shared id follows.
     */
    public static void reportSearchKeyword(String keyword){

        if(isNationwide()){

            new HashMap<>().put("Amount",keyword);

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState(null, "1_0_1_1_4_1_1_1_1", null, "1_2_1_0_4_1_1_1_1", null)
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_4_1_1_1_1"
            );

        }

    }

    /**
     * Unlike reportRankList, all five slots are filled. reportRankListRankMore and
     * reportRankDetailAmount extend these _4_2 ids.
     */
    public static void reportRankListRank(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_4_2", "1_0_1_1_4_2", "1_2_0_1_4_2", "1_2_1_0_4_2", "1_2_0_0_4_2")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_4_2"
            );
        }

    }

    public static void reportRankListRankMore(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_4_2_1", "1_0_1_1_4_2_1", "1_2_0_1_4_2_1", "1_2_1_0_4_2_1", "1_2_0_0_4_2_1")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_4_2_1"
            );
        }

    }

    /**
     * Ids end _4_2_1_1_1. amount is attached to both sends under Amount.
     */
    public static void reportRankDetailAmount(String amount){

        if(isNationwide()){

            Map<String,String> map=new HashMap<>();
            map.put("Amount",amount);

            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_4_2_1_1_1", "1_0_1_1_4_2_1_1_1", "1_2_0_1_4_2_1_1_1", "1_2_1_0_4_2_1_1_1", "1_2_0_0_4_2_1_1_1"),
                    map
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_4_2_1_1_1",map
            );

        }

    }

    /**
     * Sends only the shared id, with no state-split event, and still behind the nationwide gate.
     */
    public static void reportPublishedFreeAutoShare(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_3_2_6"
            );
        }

    }

    /**
     * Gift page ids end _2_1_4_2. reportDateCreateGiftPage uses _2_1_4_3.
     */
    public static void reportPublishGiftPage(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_4_2", "1_0_1_1_2_1_4_2", "1_2_0_1_2_1_4_2", "1_2_1_0_2_1_4_2", "1_2_0_0_2_1_4_2")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_4_2"
            );
        }

    }

    public static void reportDateCreateGiftPage(){

        if(isNationwide()){
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    pickByUserState("1_1_1_1_2_1_4_3", "1_0_1_1_2_1_4_3", "1_2_0_1_2_1_4_3", "1_2_1_0_2_1_4_3", "1_2_0_0_2_1_4_3")
            );
            MobclickAgent.onEvent(
                    MyApplication.getInstance(),
                    "1_2_2_2_2_1_4_3"
            );
        }

    }

    /**
     * Routes a completed payment to the reporter of the screen stored in
     * MyApplication.returnClassAfterPay. For example, ReplyListActivity leads to
     * reportPayReturnReply.
     */
    public static void reportPayReturnDispatch(){

        // With no return class stored, nothing is reported.
        if(MyApplication.returnClassAfterPay==null)return;

        // Compares Class objects by identity, so only these exact classes match. A subclass or any
        // other class falls through every branch and sends nothing.
        if(MyApplication.returnClassAfterPay== ChargeCreateDateActivity.class){
            reportPayReturnCharge();
        }else if(MyApplication.returnClassAfterPay== ReplyListActivity.class){
            reportPayReturnReply();
        }else if(MyApplication.returnClassAfterPay== FreeReplyDateActivity.class){
            reportPayReturnFreeReply();
        }else if(MyApplication.returnClassAfterPay== ChargeReplyDateActivity.class){
            reportPayReturnChargeReply();
        }else if(MyApplication.returnClassAfterPay== ChatFragmentActivity.class){
            reportChatSend();
        }

    }

    /**
     * Same routing as reportPayReturnDispatch, but to the Amount-carrying reporters, each of which
     * puts amount under the key Amount.
     */
    public static void reportPayReturnDispatchAmount(String amount){

        if(MyApplication.returnClassAfterPay==null)return;

        if(MyApplication.returnClassAfterPay== ChargeCreateDateActivity.class){
            reportPayReturnChargeAmount(amount);
        }else if(MyApplication.returnClassAfterPay== ReplyListActivity.class){
            reportPayReturnReplyAmount(amount);
        }else if(MyApplication.returnClassAfterPay== FreeReplyDateActivity.class){
            reportPayReturnFreeReplyAmount(amount);
        }else if(MyApplication.returnClassAfterPay== ChargeReplyDateActivity.class){
            reportPayReturnChargeReplyAmount(amount);
        }else if(MyApplication.returnClassAfterPay== ChatFragmentActivity.class){
            reportChatSendAmount(amount);
        }

    }

    /** Chat events of the chat screen and its messages: the event id names the step. */
    public static void onChatPageOpen(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_page_open");
    }

    public static void onFreeChatUsedUp(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_free_chat_used_up");
    }

    public static void onQuickReplyClick(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_quick_reply");
    }

    public static void onGiftPromptClick(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_gift_prompt");
    }

    public static void onGiftGiveClick(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_gift_give");
    }

    public static void onGiftRechargeClick(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_gift_recharge");
    }

    public static void onBuyGiftSuccess(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_buy_gift_success");
    }

    /** from: where the date was answered (2: a chat) */
    public static void onReplyDateClick(int from){
        // from is sent as its decimal text, so 2 becomes "2". This event is not gated.
        Map<String,String> map=new HashMap<>();
        map.put("from", "" + from);
        MobclickAgent.onEvent(MyApplication.getInstance(), "reply_date_click", map);
    }

    /**
     * Uses the same from key and text conversion as onReplyDateClick, under the id
     * agree_date_click.
     */
    public static void onAgreeDateClick(int from){
        Map<String,String> map=new HashMap<>();
        map.put("from", "" + from);
        MobclickAgent.onEvent(MyApplication.getInstance(), "agree_date_click", map);
    }

    public static void onVip7DayClick(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_vip7day_click");
    }

    public static void onManualReply(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_manual_reply");
    }

    public static void onReplySecondQa(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_reply_second_qa");
    }

    public static void onReplyGiftMessage(){
        MobclickAgent.onEvent(MyApplication.getInstance(), "chat_reply_gift_message");
    }
}
