/*
 * Shows a one-button notice dialog whose text setContent builds as HTML from two counts. The
 * confirm button only dismisses it, and touches outside do not close it.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class FreeLimitDialog extends Dialog implements View.OnClickListener {

    private TextView contentTv;
    private Button confirmBtn;

    public FreeLimitDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_free_limit_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        contentTv = (TextView) findViewById(R.id.prompt_dialog_content_tv);
        confirmBtn = (Button) findViewById(R.id.prompt_dialog_confirm_btn);
        confirmBtn.setOnClickListener(this);
    }


    /**
     * ss is inserted twice and freeLimit once. With ss 3 and freeLimit 5, the text has a red span
     * with 3 and a red span with 5, split by br line breaks, and ends with 3 again.
     */
    public void setContent(int ss, int freeLimit) {
        // API 24 added the two-argument fromHtml with a mode flag; older devices use the
        // one-argument form on the same markup.
        if (Build.VERSION.SDK_INT >= 24) {
            contentTv.setText(Html.fromHtml("您可以<font color =\"#FF0000\">免费向" + ss + "位女生</font>发送消息，<br><font color =\"#FF0000\">每人可发送" + freeLimit + "次</font>。请选择最心仪的<br>" + ss + "位女生开始聊天吧", Html.FROM_HTML_MODE_COMPACT));
        } else {
            contentTv.setText(Html.fromHtml("您可以<font color =\"#FF0000\">免费向" + ss + "位女生</font>发送消息，<br><font color =\"#FF0000\">每人可发送" + freeLimit + "次</font>。请选择最心仪的<br>" + ss + "位女生开始聊天吧"));
        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.prompt_dialog_confirm_btn) {
            dismiss();
        }
    }
}
