/*
 * Collects a free-text feedback message from a logged-in user and submits it to the server, with a
 * notice text shown above the form. onCreate binds the views, fills the tips with a default that
 * differs for VIP and other users, then requests the app notice with flag 110. The submit button
 * sends the feedback with flag 111. handleResult routes both replies by flag: the notice may
 * replace the default tips, and a successful submission closes the screen.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.ItemBean;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private LinearLayout submitLayout;
    private EditText suggestionEt;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the screen goes to login and stops here, so requestNotice() never
        // sends a request.
        if (MyApplication.user==null){
            Navigator.toLogin(getSelf(),FeedBackActivity.class);
            finish();
            return;

        }
        setContentView(R.layout.yh_setting_feedback);
        initViews();
        requestNotice();
    }


    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.setting_feedback_back_ly);
        submitLayout = (LinearLayout) findViewById(R.id.setting_feedback_submit_ly);
        suggestionEt = (EditText) findViewById(R.id.setting_feedback_suggestion_et);
        tipsText=findViewById(R.id.setting_feedback_tips_tv);

        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);

        // This default text stays on screen unless the flag-110 notice reply brings non-empty
        // content.
        tipsText.setText("您的反馈我们将在两个工作日内以“系统消息”的形式回复您，为保证尽快收到回复并解决您的问题，等待回复信息时请勿随意切换账号。请密切关注系统消息哦~\n"
                + "如您仍有疑问，请联系"+(MyApplication.isActualVip() ? "会员专属客服QQ10000001" :"客服QQ10000002")+ "（客服工作时间：工作日10:00-17:00）");
    }

    private void requestNotice() {
         // The second argument is 1 for an actual VIP and 2 otherwise; the reply arrives in
         // handleResult under flag 110.
         ApiRequest.getAppNotice(10, MyApplication.isActualVip()?1:2).send(getSelf(), 110, "appNotice");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_feedback_back_ly:
                finish();
                break;
            case R.id.setting_feedback_submit_ly:
                // An empty field only shows a toast. Otherwise a loading dialog tagged "feedback"
                // opens and the trimmed text goes out with flag 111, and handleResult closes that
                // dialog.
                if (TextUtils.isEmpty(suggestionEt.getText())){
                    showToast2("反馈意见不可为空");
                }else {
                    showLoadingDialog("feedback");
                    ApiRequest.submitFeedback(suggestionEt.getText().toString().trim()).send(getSelf(), 111, "feedback");
                }
                break;
        }
    }

    @Override
    public void handleResult(JSONObject jsonObject, int error_code, int flag) {
        switch (flag) {
            case 110:
                // A failed notice request or empty content leaves the default tips in place; no
                // dialog was opened for this request, so none is dismissed here.
                if (error_code == 0) {
                    ItemBean item = ResponseParser.parseNotice(jsonObject);
                    if (!TextUtils.isEmpty(item.getContent())) {
                        tipsText.setText(item.getContent());
                    }
                }
                break;
            case 111:
                dismissDialog();
                if (error_code == 0) {
                    showToast2("反馈成功");
                    finish();
                } else {
                    showToast2(jsonObject.optString("msg"));
                }
                break;
        }

    }
}
