/*
 * Shows a single-action dialog that fills the width and wraps its height. Tapping the confirm
 * layout calls the NoticeGuideListener, if one is set, and then dismisses, and taps outside do not
 * close it.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

public class NoticeGuideDialog extends Dialog implements View.OnClickListener {

    private LinearLayout confirmLayout;
    private NoticeGuideListener listener;

    public NoticeGuideDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_open_notice_guide_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        confirmLayout = (LinearLayout) findViewById(R.id.yh_open_notice_guide_prompt_dialog_confirm_btn);
        // A LinearLayout, not a Button, serves as the confirm control.
        confirmLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.yh_open_notice_guide_prompt_dialog_confirm_btn) {
            // The listener runs while the dialog is still showing, before dismiss.
            if (listener != null) listener.onConfirm();
            dismiss();
        }
    }

    public void setListener(NoticeGuideListener listener) {
        this.listener = listener;
    }

    public interface NoticeGuideListener {
        void onConfirm();
    }

}
