/*
 * Builds a full-screen dialog that sends one greeting text to a grid of up to nine anchors at
 * once. A GroupCallModel presenter reports back only through the Handler messages handled here. A
 * caller starts a round with requestAnchors. The dialog shows itself only after both the anchor
 * result and the greeting result have arrived, whether they succeeded or failed. A fetched anchor
 * list is used nine entries at a time, and a new fetch starts only when that list runs out.
 */
package cn.pelderix.meetoftuhao.module.calling.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser;
import cn.pelderix.meetoftuhao.module.calling.model.GroupCallContract;
import cn.pelderix.meetoftuhao.module.calling.model.GroupCallModel;
import cn.pelderix.meetoftuhao.utils.Logger;

import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context passed in must be an Activity, because tryShow casts it to check isFinishing before
 * showing.
 */
public class GroupCallDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private SimpleDraweeView bgImage;
    private GridView gridView;
    private TextView greetingText;
    private SimpleDraweeView sendImage;
    private ImageView closeButton;
    private GroupCallContract presenter;
    private AnchorAdapter anchorAdapter;
    /**
     * Holds the nine entries shown in the grid, which are the targets of the next send; when fewer
     * than nine anchors remain, it is padded with blank CallingUser objects.
     */
    private List<CallingUser> batch;
    /**
     * Holds fetched anchors that have not been shown yet; fillBatch takes them from the front.
     */
    private List<CallingUser> anchors;
    /**
     * Set when a send starts and cleared when message 4 or 5 arrives or the dialog is dismissed.
     */
    private boolean sending;
    /**
     * This flag and greetingLoaded together control tryShow: the dialog appears only once both are
     * true.
     */
    private boolean anchorsLoaded = false;
    private List<String> languages;
    private String selectedIds = "";
    private boolean greetingLoaded = false;

    public GroupCallDialog(Context context) {
        super(context, R.style.CouponDialog);
        this.context = context;
        setContentView(R.layout.dialog_group_call_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.translucent);
        initViews();
    }

    private void initViews() {
        // Field initializers run before the constructor body, so handler is already non-null when
        // it is handed to the presenter here.
        presenter = new GroupCallModel(handler);
        anchors = new ArrayList<>();
        languages = new ArrayList<>();
        bgImage = (SimpleDraweeView) findViewById(R.id.group_call_bg);
        gridView = (GridView) findViewById(R.id.group_call_gridview);
        greetingText = (TextView) findViewById(R.id.group_call_greetings);
        sendImage = (SimpleDraweeView) findViewById(R.id.group_call_send);
        closeButton = (ImageView) findViewById(R.id.group_call_close);

        anchorAdapter = new AnchorAdapter();
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(anchorAdapter);
        greetingText.setText("你好，你哪里人？");

        findViewById(R.id.group_call_common_language).setOnClickListener(this);
        findViewById(R.id.group_call_another_batch).setOnClickListener(this);
        sendImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Starts the background and greeting load once, at construction. greetingLoaded is set
        // only by message 2 or 3 and is never reset, so later rounds wait only on the anchor
        // result.
        presenter.loadBackPic();
    }

    /**
     * Handles presenter results on the thread that built the dialog: 0 anchors fetched, 1 anchor
     * fetch failed, 2 greeting data fetched, 3 greeting fetch failed, 4 send succeeded, 5 send
     * failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    anchorsLoaded = true;
                    // The message object replaces the whole remaining list. A null or empty result
                    // leaves an empty batch, so tryShow dismisses a visible dialog instead of
                    // showing it.
                    anchors = (List<CallingUser>) msg.obj;
                    if (null != anchors && anchors.size() > 0) {
                        fillBatch();
                    } else {
                        batch = new ArrayList<>();
                    }
                    tryShow();
                    break;
                case 1:
                    anchorsLoaded = true;
                    // The failure toast appears only when a batch is already on screen; on a first
                    // load, the dialog just stays hidden.
                    if (null != batch && batch.size() > 0) {
                        OtherUtilities.showToastText(context, "刷新主播列表失败，请稍后再试");
                    }
                    tryShow();
                    break;
                case 3:// 刷新语言失败
                    greetingLoaded = true;
                    greetingText.setText("你好，你哪里人？");
                    tryShow();
                    break;
                // The Bundle carries bg_img, send_img and languages; an empty image URL keeps the
                // layout's own image.
                case 2:// 刷新语言列表
                    greetingLoaded = true;
                    Bundle bundle = (Bundle) msg.obj;
                    String bgUrl = bundle.getString("bg_img");
                    String sendImgUrl = bundle.getString("send_img");
                    // The list is cleared first, so a reload replaces the candidate texts rather
                    // than appending to them.
                    languages.clear();
                    languages.addAll(bundle.getStringArrayList("languages"));
                    setRandomGreeting();
                    if (!TextUtils.isEmpty(bgUrl)) {
                        ImageLoader.getInstance().displayImage(bgImage, bgUrl);
                    }
                    if (!TextUtils.isEmpty(sendImgUrl)) {
                        ImageLoader.getInstance().displayImage(sendImage, sendImgUrl);
                    }
                    tryShow();
                    break;
                // Both results move on to the next batch. When no anchors remain, a new fetch
                // starts and anchorsLoaded stays false until message 0 or 1 arrives.
                case 5:
                case 4:
                    // 提示
                    OtherUtilities.showToastText(context,
                            "给所有美女打招呼" + (msg.what == 4 ? "成功" : "失败"));
                    if (null != anchors && anchors.size() > 0) {
                        fillBatch();
                    } else {
                        anchorsLoaded = false;
                        presenter.loadNewBatch();
                    }
                    sending = false;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Returns early if the dialog is already visible, since tryShow runs again on each handler
     * message.
     */
    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        super.show();
    }

    /**
     * Starts a new round by marking anchors as pending and asking for a fresh list; the dialog
     * appears later, from tryShow.
     */
    public void requestAnchors() {
        anchorsLoaded = false;
        presenter.loadNewBatch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leftover anchors are used first; a fetch happens only when none remain.
            case R.id.group_call_another_batch:
                if (null != anchors && anchors.size() > 0) {
                    fillBatch();
                } else {
                    anchorsLoaded = false;
                    presenter.loadNewBatch();
                }
                break;
            case R.id.group_call_close:
                dismiss();
                break;
            case R.id.group_call_common_language:
                setRandomGreeting();
                break;
            case R.id.group_call_send:
                // Taps are rejected with a toast until message 4 or 5 clears sending.
                if (sending) {
                    OtherUtilities.showToastText(context, "您打招呼速度太快，请稍后再试");
                } else {
                    sending = true;
                    sendGreeting();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels pending presenter requests before closing and resets the flags, so a reopened round
     * waits for a new anchor result. greetingLoaded and the stored lists are kept.
     */
    @Override
    public void dismiss() {
        presenter.cancelRequests();
        super.dismiss();
        anchorsLoaded = false;
        sending = false;
    }

    private void setRandomGreeting() {
        if (languages != null && languages.size() > 0) {
            // Math.random() is in [0, 1), so the cast gives an index from 0 to size-1; with 4
            // texts, 0.99 gives 3.96, which becomes index 3.
            int n = (int) (Math.random() * languages.size());
            greetingText.setText(languages.get(n));
        } else {
            greetingText.setText("你好，你哪里人？");
        }
    }

    /**
     * Joins the ryId of each batch entry with commas, so ryIds a, b, c give "a,b,c", and sends the
     * result with the trimmed greeting. If no ids are found, it reports the round as finished and
     * dismisses.
     */
    private void sendGreeting() {
        selectedIds = "";
        if (batch != null && batch.size() > 0) {
            String msg = greetingText.getText().toString().trim();
            int size = batch.size();
            // 默认9个女生
            for (int i = 0; i < size; i++) {
                // Entries with an empty ryId are skipped.
                if (!TextUtils.isEmpty(batch.get(i).getRyId())) {
                    selectedIds += batch.get(i).getRyId() + (i == size - 1 ? "" : ",");
                }
            }
            if (!TextUtils.isEmpty(selectedIds)) {
                presenter.sendGreeting(selectedIds, msg);
            } else {
                OtherUtilities.showToastText(context, "本次打招呼已打完");
                dismiss();
            }
        } else {
            OtherUtilities.showToastText(context, "本次打招呼已打完");
            dismiss();
        }
    }

    private void tryShow() {
        // Shows only when both loads have reported and the host Activity is not finishing.
        if (anchorsLoaded && greetingLoaded && !((Activity) context).isFinishing()) {
            if (null != batch && batch.size() > 0) {
                show();
            } else {
                // An empty batch dismisses the dialog only if it is visible; a hidden dialog stays
                // hidden.
                if (isShowing()) {
                    OtherUtilities.showToastText(context, "本次打招呼已打完");
                    dismiss();
                }
            }
        }
    }

    /**
     * Moves the next nine anchors into a fresh batch and gives it to the adapter. For example, 20
     * anchors give batches of 9, then 9, then 2 real entries plus 7 blank ones, leaving anchors
     * empty.
     */
    private void fillBatch() {
        batch = new ArrayList<>();
        if (anchors.size() > 9) {
            // Elements are copied out before the removals below change the list behind this
            // subList view.
            batch.addAll(anchors.subList(0, 9));
            // Removing from index 8 down to 0 stops the lower indexes from shifting, so exactly
            // the first nine are dropped.
            for (int i = 8; i >= 0; i--) {
                anchors.remove(i);
            }
        } else {
            batch.addAll(anchors);
            anchors.clear();
            int len = batch.size();
            // Padding keeps the grid at nine cells.
            for (int i = 0; i < 9 - len; i++) {
                batch.add(new CallingUser());
            }
        }
        anchorAdapter.setAnchors(batch);
        Logger.d("zhiyuan", " ..........mAllAnchors.size()................ " + anchors.size());
    }

    /**
     * Keeps its own copy of the displayed entries; later changes to batch do not show until
     * setAnchors runs again.
     */
    private class AnchorAdapter extends BaseAdapter {

        private final String defaultAvatar = "res://cn.pelderix.meetoftuhao/2131165487";
        private List<CallingUser> anchors = new ArrayList<>();

        @Override
        public int getCount() {
            return anchors.size();
        }

        @Override
        public Object getItem(int position) {
            return anchors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AvatarHolder holder;
            // A recycled cell keeps its holder in its tag, so the avatar view is looked up only
            // once per inflated cell.
            if (null == convertView) {
                holder = new AvatarHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.group_call_android_item_layout, null);
                holder.avatar = (SimpleDraweeView) convertView
                        .findViewById(R.id.group_call_item_android_head_img);
                convertView.setTag(holder);
            } else {
                holder = (AvatarHolder) convertView.getTag();
            }
            // Entries with an empty mini avatar show defaultAvatar instead.
            if (!TextUtils.isEmpty(anchors.get(position).getMiniAvatar())) {
                ImageLoader.getInstance().displayHeadPhoto(holder.avatar,
                        anchors.get(position).getMiniAvatar());
            } else {
                ImageLoader.getInstance().displayHeadPhoto(holder.avatar, defaultAvatar);
            }
            return convertView;
        }

        /**
         * Copies the given list instead of keeping it, then tells the grid to redraw.
         */
        void setAnchors(List<CallingUser> news) {
            anchors.clear();
            anchors.addAll(news);
            notifyDataSetChanged();
        }

        private class AvatarHolder {
            SimpleDraweeView avatar;
        }
    }
}
