/*
 * Runs an Alipay SDK payment off the main thread and turns its result into a toast and an in-app
 * broadcast. pay hands the order string to PayTask on a new thread and posts the raw result to
 * handler as SDK_PAY_FLAG. handleMessage runs on the thread that created this helper and parses
 * the result with PayResult. A status of 9000 broadcasts action_order_payment_success, and any
 * other status broadcasts action_order_payment_failed with the status and memo; both broadcasts
 * are limited to this app's package and carry pay_type 1.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {

    /**
     * Used to build PayTask, show toasts and send broadcasts, so it stays referenced for as long
     * as a payment thread runs.
     */
    Activity context;

    public AlipayHelper(Activity context) {
        this.context = context;
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Returns at once, and the result arrives later through handler. orderInfo goes to the SDK
     * unchanged, so it must already be the full order string.
     */
    public void pay(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                // The SDK call blocks this worker thread, so the result is sent as a message
                // rather than handled here. That keeps the toasts and broadcasts on the handler's
                // thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this helper. Construct the helper on the main thread so the toasts run
     * there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parseResult();
                    String resultInfo = payResult.getResultStatus();
                    String resultmemo = payResult.getMemo();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        context.sendBroadcast(new Intent("action_order_payment_success")
                                .setPackage(context.getPackageName())
                                .putExtra("pay_type", 1));
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultInfo, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();

                        } else if (TextUtils.equals(resultInfo, "4000")) {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                                    .show();

                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            // 用户中途取消
                            Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT)
                                    .show();

                        } else if (TextUtils.equals(resultInfo, "6002")) {
                            // 网络连接出错
                            Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT)
                                    .show();

                        }
                        // Reached for every status other than 9000, including 8000 and unlisted
                        // codes, so receivers must read errCode to tell a pending result from a
                        // failure.
                        context.sendBroadcast(new Intent("action_order_payment_failed")
                                .setPackage(context.getPackageName())
                                .putExtra("pay_type", 1)
                                .putExtra("errCode", resultInfo)
                                .putExtra("errString", resultmemo));
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(context, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
}
