/*
 * Asks for a passphrase and checks it locally. Confirm trims the input, runs it through
 * EncryptUtils.encrypt and then md5, and compares the result, ignoring case, with a fixed hex
 * string. A match calls the PasswordConfirmListener and closes the dialog, an empty entry or a
 * mismatch shows a short toast and keeps it open, and cancel only dismisses.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;

import frame.cache.EncryptUtils;

public class PasswordCheckDialog extends Dialog implements View.OnClickListener {

    private EditText passwordEdit;
    private Button cancelBtn;
    private Button confirmBtn;
    private PasswordConfirmListener confirmListener = null;

    public PasswordCheckDialog(Activity context) {
        // setCanceledOnTouchOutside is not called, so outside taps follow the theme and platform
        // default.
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_setting_pass_comparison_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        passwordEdit = (EditText) findViewById(R.id.yh_setting_pass_comparison_edit);
        cancelBtn = (Button) findViewById(R.id.yh_setting_pass_comparison_cancel);
        confirmBtn = (Button) findViewById(R.id.yh_setting_pass_comparison_confirm);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }


    public void setConfirmListener(PasswordConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yh_setting_pass_comparison_cancel:
                dismiss();
                break;
            case R.id.yh_setting_pass_comparison_confirm:
                // Surrounding whitespace is dropped first, so a blank entry counts as empty and
                // never reaches the check.
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getContext(), "请输入口令", Toast.LENGTH_SHORT).show();
                } else {
                    String secondPS = "8A8E9D7E880860B48A1A25691D67B79E";
                    // Order matters: encrypt runs first, md5 runs over its output, and only that
                    // final string is compared.
                    password = EncryptUtils.encrypt(password, true);
                    password = EncryptUtils.md5(password);
                    if (secondPS.equalsIgnoreCase(password)) {
                        // With no listener set, a correct entry neither calls back nor dismisses
                        // and shows no message.
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                            dismiss();
                        }
                    } else {
                        Toast.makeText(getContext(), "口令错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    public static interface PasswordConfirmListener {
        void onConfirm();
    }

}
