/*
 * Asks the user to rate the app in a dialog-like activity whose text names the configured reward.
 * The right button sorts by rating: no stars shows a hint, fewer than full stars thanks the user
 * and closes, and full stars submits the evaluation when the app check passes. A successful reply
 * stores the returned balances, opens the market page for this app and closes. The back key is
 * swallowed, so the dialog closes only through a button or a reply.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.ApkUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;

import org.json.JSONObject;

/**
 * 求好评对话框
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private TextView leftBtn;

    private TextView rightBtn;

    private TextView contentText;
    
    private RatingBar ratingBar;
    
    private TextView hintText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_evaluate_activity);
        initViews();
        bindListeners();
	}

	private void bindListeners(){
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    private void initViews() {
        leftBtn = (TextView) findViewById(R.id.yh_evaluate_left_tv);
        rightBtn = (TextView) findViewById(R.id.yh_evaluate_right_tv);
        contentText = (TextView) findViewById(R.id.yh_evaluate_text);
        hintText = (TextView) findViewById(R.id.yh_evaluate_hint);
        ratingBar = (RatingBar) findViewById(R.id.yh_evaluate_rb);
        // evaluate_content is a format string whose placeholder receives the reward amount. It is
        // rendered with Html.fromHtml so markup in the resource shows as styling.
        String str = String.format(getResources().getString(R.string.evaluate_content), MyApplication.dataConfig.getEvaluateReward());
        contentText.setText(Html.fromHtml(str));
    }

    @Override
    public void onClick(View view) {
     switch (view.getId()) {
	case R.id.yh_evaluate_left_tv:
		finish();
		break;
	case R.id.yh_evaluate_right_tv:
		// getRating returns a float. The last branch is reached only when the rating equals the
		// number of stars, meaning a full rating.
		if(ratingBar.getRating() == 0){
			hintText.setText("小哥哥请点击5星好评~");
			hintText.setTextColor(Color.parseColor(""));
		} else if(ratingBar.getRating() < ratingBar.getNumStars()){
			showToast2("提示感谢您的评价，我们会继续努力");
			finish();
		} else {
			if(ApkUtils.isAppInstalled(this, "")){
				// The request is tagged 101, but onResponse handles any reply the same way without
				// checking the action id.
				ApiRequest.submitEvaluation().send(this, 101);
			} else {
				showToast2("提示感谢您的评价，我们会继续努力");
				finish();
			}
		}
		break;

	default:
		break;
	}
	}
    
    @Override
    public void onBackPressed() {
    	
    }
    
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    	if(rating == ratingBar.getNumStars()){ // 满星
    		hintText.setText("");
    		hintText.setTextColor(Color.parseColor(""));
    	} else { // 非满星
    		hintText.setText("");
    		hintText.setTextColor(Color.parseColor(""));
    	}
    }
    
	public static void openMarket(Context context, String packageName, String marketPackage) {
		if(TextUtils.isEmpty(packageName)){
			return;
		}
		try{
			Uri uri = Uri.parse("market://details?id=" + packageName);
	    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    	if(!TextUtils.isEmpty(marketPackage)){
	    		intent.setPackage(marketPackage);
	    	}
	    	// NEW_TASK is needed because the static method accepts any Context, and a non-activity
	    	// context cannot start an activity without it.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(intent);
		} catch(Exception e){
			if(!TextUtils.isEmpty(marketPackage)){ // 不指定应用市场再试一次
				openMarket(context, packageName, "");
			}
		}
	}

	@Override
	public void onResponse(ApiResponse response, int actionId) {
		JSONObject obj = response.getJson();
		// A reply without JSON is ignored, leaving the dialog open.
		if(obj != null){
			int code = obj.optInt("");
			if(code == 0){ // 评论成功
				double money = obj.optDouble("currentMoney");
				double fcoin =  obj.optDouble("Ccoin");
				MyApplication.refreshCurrentBalance(null, Double.valueOf(money), Double.valueOf(fcoin));
				// getPackageName means the market page opened is this app's own.
				openMarket(this, getPackageName(), "");
				finish();
			} else {
				showToast2(obj.optString("msg"));
			}
		}
	}
}
