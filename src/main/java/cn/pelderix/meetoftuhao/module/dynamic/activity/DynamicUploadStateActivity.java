/*
 * Lists pending and failed publish entries from PublishQueue.publishStates, a static list read by
 * reference, not copied. A receiver registered in onResume and removed in onPause redraws the list
 * on the "refreshState" broadcast. Each row is text (type 0) or media (type 1 images, type 2
 * video), and state 2 marks a failed upload. Tapping a failed row opens a dialog. Retry opens
 * PublishDynamicActivity with the row's position. Delete removes the entry from the shared list
 * itself.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.publish.PublishQueue;
import cn.pelderix.meetoftuhao.utils.ThumbnailLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态上传状态
 */
public class DynamicUploadStateActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView uploadListView;
    private TextView emptyText;  // 为空文本
    private List<PublishStateBean> uploadStates;
    private UploadStateAdapter adapter = null;

    /**
     * Active only between onResume and onPause, so broadcasts sent while this screen is paused are
     * missed; onResume redraws to make up for it.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The filter admits only this action, and any other action is ignored.
            if (arg1.getAction().equals("refreshState")){ // 刷新广播
                showUploadStates();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_upload_state_list);
        TitleBar titleBar = new TitleBar(getSelf(),findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "\u4e0a\u4f20\u72b6\u6001");
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    class UploadStateAdapter extends BaseAdapter {

        private Context context;
        private List<PublishStateBean> states; // 动态上传状态列表

        public UploadStateAdapter(Context context, List<PublishStateBean> states) {
            this.context = context;
            // A null list is replaced with an empty one, so getCount returns 0 instead of
            // throwing.
            this.states = null==states ? new ArrayList<PublishStateBean>() : states;
        }

        @Override
        public int getCount() {
            return states.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return states.get(paramInt);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the list has none to reuse. Its views are looked up
            // once and kept in the tag for reuse.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_upload_state_item, null);
                holder = new ViewHolder();
                holder.pvLayout = (LinearLayout) convertView.findViewById(R.id.upload_state_item_pv_ly);
                holder.pvImage = (SimpleDraweeView) convertView.findViewById(R.id.upload_state_item_pv_img);
                holder.pvPlayIcon = (ImageView) convertView.findViewById(R.id.upload_state_item_pv_play);
                holder.pvNumText = (TextView) convertView.findViewById(R.id.upload_state_item_pv_num_tx);
                holder.pvStateIcon = (ImageView) convertView.findViewById(R.id.upload_state_item_pv_icon);
                holder.pvStateText = (TextView) convertView.findViewById(R.id.upload_state_item_pv_state_tx);
                holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.upload_state_item_text_rl);
                holder.textContent = (TextView) convertView.findViewById(R.id.upload_state_item_text_tx);
                holder.textIcon = (ImageView) convertView.findViewById(R.id.upload_state_item_text_icon);
                holder.textStateText = (TextView) convertView.findViewById(R.id.upload_state_item_text_state_tx);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            PublishStateBean state = states.get(position);

            // Each branch sets the visibility of both layouts, because a reused row may still show
            // the other type's layout.
            if (0 == state.getType()){ // 文字
                holder.pvLayout.setVisibility(View.GONE);
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.textContent.setText("\u53d1\u8868\u52a8\u6001 : " + state.getContent());
                // Only state 2 counts as failed here; every other state shows the uploading text.
                if (2 == state.getState()) {
                    holder.textIcon.setVisibility(View.VISIBLE);
                    holder.textStateText.setText("\u4e0a\u4f20\u5931\u8d25");
                }
                else {
                    holder.textIcon.setVisibility(View.GONE);
                    holder.textStateText.setText("\u6b63\u5728\u4e0a\u4f20");
                }
            }
            else{
                holder.textLayout.setVisibility(View.GONE);
                holder.pvLayout.setVisibility(View.VISIBLE);

                // Image rows hide the play icon and show a count. Video rows do the opposite, and
                // the same recycled views serve both.
                if (1 == state.getType()){ // 图片
                    holder.pvPlayIcon.setVisibility(View.GONE);
                    holder.pvNumText.setVisibility(View.VISIBLE);
                    if (null!=state.getImgFiles() && !state.getImgFiles().isEmpty()) {
                        holder.pvImage.setImageURI(Uri.parse("file://"+((PublishImgFileBean) state.getImgFiles().get(0)).getLocalImgUrl()));
                        holder.pvNumText.setText("" + state.getImgFiles().size());
                    }
                }
                else if (2 == state.getType()){ // 视频
                    holder.pvPlayIcon.setVisibility(View.VISIBLE);
                    holder.pvNumText.setVisibility(View.GONE);
                    // The local video path is passed as both arguments of ThumbnailLoader.
                    new ThumbnailLoader(state.getLocalVideoUrl(), state.getLocalVideoUrl()).display(holder.pvImage, -1);
                }

                // Media rows use their own state views, with the same rule as text rows: 2 is
                // failed, anything else is uploading.
                if (2 == state.getState()) { // 上传失败
                    holder.pvStateIcon.setVisibility(View.VISIBLE);
                    holder.pvStateText.setText("\u4e0a\u4f20\u5931\u8d25");
                }
                else{ // 上传中
                    holder.pvStateIcon.setVisibility(View.GONE);
                    holder.pvStateText.setText("\u6b63\u5728\u4e0a\u4f20");
                }
            }

            return convertView;
        }

        class ViewHolder {
            private LinearLayout pvLayout;
            private SimpleDraweeView pvImage;
            private ImageView pvPlayIcon;
            private TextView pvNumText;
            private ImageView pvStateIcon;
            private TextView pvStateText;

            private RelativeLayout textLayout;
            private TextView textContent;
            private ImageView textIcon;
            private TextView textStateText;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // This keeps the same list object as PublishQueue, so the delete below also changes the
        // queue's state.
        uploadStates = PublishQueue.publishStates;

        emptyText = (TextView)findViewById(R.id.nullTx);
        uploadListView = (ListView)findViewById(R.id.dynamic_upload_state_listview);
        uploadListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        // A row in state 0 ignores taps, and so does any state other than 2.
        if (0 == uploadStates.get(position).getState()){
            return;
        }
        else if (2 == uploadStates.get(position).getState()) { // 弹出对话框
            ListDialog dialog = new ListDialog(DynamicUploadStateActivity.this, R.style.Dialog);
            dialog.setCustomText("\u91cd\u65b0\u4e0a\u4f20");
            dialog.setCustomTextColor("#3c3c3c");
            dialog.showCustom2Text("\u5220\u9664");
            dialog.setCustomListener(new ListDialog.OnCustomClickListener() { // 重新上传
                @Override
                public void onCustomClick() {
                    // The marker extra and the row position are sent so that
                    // PublishDynamicActivity can find the failed entry in the shared list.
                    Intent back = new Intent(DynamicUploadStateActivity.this, PublishDynamicActivity.class);
                    back.putExtra("PublishDynamic", "DynamicUploadState");
                    back.putExtra("mposition", position);
                    startActivity(back);
                }
            });
            dialog.setCustom2Listener(new ListDialog.OnCustom2ClickListener() { // 删除
                @Override
                public void onCustom2Click() {
                    // The position is captured when the row is tapped. It is removed from the
                    // shared list, then the empty text and adapter are refreshed.
                    uploadStates.remove(position);
                    showUploadStates();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册刷新广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshState");
        // A new receiver is registered on each resume, matched by the unregister in onPause.
        registerReceiver(stateReceiver, intentFilter);
        // Redrawing on resume picks up changes made to the queue while this screen was hidden.
        showUploadStates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

    /**
     * 绑定ListView
     */
    private void showUploadStates() {
        if (uploadStates.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // The adapter is created once. After that, notifyDataSetChanged is enough, because the
        // adapter holds the same list reference as uploadStates.
        if (null == adapter) {
            adapter = new UploadStateAdapter(this, uploadStates);
            uploadListView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }
}
