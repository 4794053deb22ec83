/*
 * Shows a two-button prompt. setContent fills a main text and a tip line, hiding each when empty,
 * and stores a tag on the confirm button, and setButtonTexts may relabel the buttons. Either
 * button calls the matching NoticePromptListener method, if one is set, and then dismisses; taps
 * outside do not close it.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class NoticePromptDialog extends Dialog implements View.OnClickListener {

    private ImageView titleIv;
    private TextView contentTv;
    private TextView contentTipTv;
    private Button cancelBtn;
    private Button confirmBtn;
    private NoticePromptListener listener;

    public NoticePromptDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_open_notice_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleIv = (ImageView) findViewById(R.id.yh_open_notice_prompt_dialog_title_iv);
        contentTv = (TextView) findViewById(R.id.yh_open_notice_prompt_dialog_content_tv);
        contentTipTv = (TextView) findViewById(R.id.yh_open_notice_prompt_dialog_content_tip_tv);
        cancelBtn = (Button) findViewById(R.id.yh_open_notice_prompt_dialog_cancel_btn);
        confirmBtn = (Button) findViewById(R.id.yh_open_notice_prompt_dialog_confirm_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    public void setContent(Spanned content, String tip, Object tag) {
        // TextUtils.isEmpty treats null and zero length alike, so a missing message hides the view
        // instead of leaving blank space.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tip)) {
            contentTipTv.setText(tip);
            contentTipTv.setVisibility(View.VISIBLE);
        } else {
            contentTipTv.setVisibility(View.GONE);
        }
        // The tag is set even when null, which clears any earlier tag; this class never reads it
        // back.
        confirmBtn.setTag(tag);
    }

    public void setButtonTexts(String cancelText, String confirmText) {
        // An empty or null label keeps the text from the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
            // Labels over four characters get 14 sp and the rest 16 sp, so "OK" stays at 16 while
            // "Open now", with 8 characters, drops to 14.
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, confirmText.length() > 4 ? 14 : 16);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yh_open_notice_prompt_dialog_cancel_btn:
                if (listener != null) listener.onCancel();
                dismiss();
                break;
            case R.id.yh_open_notice_prompt_dialog_confirm_btn:
                // Callbacks run before dismiss; without a listener a tap only dismisses.
                if (listener != null) listener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(NoticePromptListener listener) {
        this.listener = listener;
    }

    public interface NoticePromptListener {
        void onConfirm();

        void onCancel();
    }
}
