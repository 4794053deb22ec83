/*
 * Binds a list of Comments into comment rows for a ListView, showing commenter name, floor number,
 * time, avatar and text, and reports taps to the owning screen through the Handler it is given.
 * getView reuses inflated rows through CommentViewHolder and checks whether the logged-in user in
 * MyApplication.user may read each comment's content. Rows in reply form are coloured with spans.
 * Taps on the left area, the avatar and the whole item either post a Handler message or open a
 * profile screen; the left-area and whole-item taps send a logged-out user to login via
 * loginClass. The list passed in is used directly, and setComments swaps it for another.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.cache.SharedPrefsUtil;
import frame.image.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * getCount and getView read this directly, so it must be non-null; setComments replaces the
     * reference.
     */
    public List<Comments> comments;
    /**
     * Receives message 125 from left-area taps and message 100 from whole-item taps; the adapter
     * does not handle them itself.
     */
    public Handler handler;
    /**
     * Overwritten on every getView call with the current row's avatar URL, so it only ever holds
     * the most recently bound row's value.
     */
    private String avatarUrl;
    /**
     * Compared with the logged-in user's id to decide whether hidden content is shown; null is
     * treated as 0.
     */
    private Long userId;

    /**
     * Passed to Navigator.toLogin whenever a tap needs a logged-in user and there is none.
     */
    public Class loginClass;
    /**
     * Kept across getView calls and only rewritten for rows whose create time is not -1.
     */
    private String replyPrefix = "";

    public CommentAdapter(Context context, Class loginClass,
                          List<Comments> comments, Handler handler, Long userId) {
        this.loginClass = loginClass;
        this.handler = handler;
        this.context = context;
        this.comments = comments;
        this.userId = userId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    public class CommentViewHolder {
        public ImageView avatarImage; // 头像
        public TextView nameText; // 姓名
        private LinearLayout entityLayout; // 媒体层
        public TextView contentText; // 内容
        private RelativeLayout allLayout;
        public TextView timeText; // 发布时间
        public TextView floorText;
        private RelativeLayout leftLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comments comment;
        CommentViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached with setTag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yh_detail_comment_item,
                    null);
            holder = new CommentViewHolder();

            holder.leftLayout = (RelativeLayout) convertView
                    .findViewById(R.id.detail_comment_left_rl); // 左侧布局
            holder.allLayout = (RelativeLayout) convertView
                    .findViewById(R.id.detail_comment_all_rl);
            holder.entityLayout = (LinearLayout) convertView
                    .findViewById(R.id.detail_comment_entity_ll); // 实体布局
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.detail_comment_name_tx); // 姓名
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.detail_comment_time_tx); // 时间
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.detail_comment_content_tx); // 内容
            holder.avatarImage = (ImageView) convertView
                    .findViewById(R.id.detail_comment_head_img); // 头像
            holder.floorText = (TextView) convertView
                    .findViewById(R.id.detail_comment_whichFloor_tx); // 第几楼
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        comment = comments.get(position);

        holder.nameText.setText(comment.getCommentPeople().getName());
        // The floor resource is a format pattern filled with the level as text, so level 3 is
        // passed as "3".
        String floorStr = String.format(context.getResources().getString(
                R.string.comment_floor), comment.getLevel() + "");
        holder.floorText.setText(floorStr);
        holder.timeText.setText(comment.getTime());
        // The real content is shown when a user is logged in and their id equals the adapter's
        // userId (0 when null), the commenter's id, or the comment's getCreateTime() value. For
        // example, user id 5 with commenter 7 and create time 5 sees the text. In every other case
        // the fixed placeholder is shown.
        String commentString;
        // 只有相关的用户才能看到悄悄话的内容
        if (MyApplication.user != null
                && (MyApplication.user.getUserId().longValue() == (userId == null ? 0L : userId.longValue())
                || MyApplication.user.getUserId().longValue() == comment.getCommentPeople().getUserId().longValue()
                || comment.getCreateTime().longValue() == MyApplication.user.getUserId().longValue())) {
            commentString = comment.getContent();
        } else {
            commentString = "对Ta说了悄悄话";
        }
        // A create time other than -1 turns the row into reply form: "回复", then the value of
        // getAvatar(), then a colon, all placed before the text.
        if (comment.getCreateTime() != -1) {
            replyPrefix = "回复" + comment.getAvatar() + ":";
            holder.contentText.setText("");
            String replyString = replyPrefix + commentString;
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    replyString);
            // The first span colours the prefix up to and including the colon; the second starts
            // at the colon and runs to the end in the default text colour. With prefix "回复X:" the
            // colon sits at index 3, so the spans cover 0–4 and 3–end.
            builder.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.meet_tag_font_narmal)), 0,
                    replyPrefix.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.default_text)), replyPrefix.indexOf(":"),
                    replyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(builder);
        } else {
            holder.contentText.setText(commentString);
        }
        avatarUrl = comment
                .getCommentPeople().getHeadUrl();

        // The loader key combines the comment's time with the row position, and the default avatar
        // drawable shows until the image is ready.
        ImageLoader ia = new ImageLoader(avatarUrl,
                comment.getTime() + position, 100);
        ia.display(holder.avatarImage, R.drawable.login_avatar_default,
                100);
        // For a logged-in user, a tap posts message 125 with the row position and the tapped
        // view's height in pixels.
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Logger.d("commentLeftLy", "commentLeftLy");
                if (MyApplication.user != null) {
                    int layoutHight = arg0.getHeight();
                    handler.obtainMessage(125, position, layoutHight)
                            .sendToTarget();
                    // Rebinds the visible rows after the message is queued.
                    notifyDataSetChanged();
                } else {
                    // 如果没登陆进入登陆页面
                    Navigator.toLogin(context, loginClass);
                }

            }
        });

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long othersId = comment.getCommentPeople().getUserId();
                // When the commenter is the current user, their own home screen opens instead of
                // the other-user screen.
                if (othersId == MyApplication.getUserId_2()) {
                    Intent intent = new Intent(context, MeHomeActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // The other-user screen receives the id through shared preferences rather than the
                // Intent, so this write must happen before startActivity.
                SharedPrefsUtil.saveAppLong("othersHome_userId", othersId);
                Intent intent = new Intent(context, OthersHomeActivity.class);
                context.startActivity(intent);
            }
        });

        holder.allLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (MyApplication.user != null) {
                    // likeCount acts as a 0/1 toggle. A value of 0 becomes 1 and adds one to
                    // replyCount; a value of 1 becomes 0 and subtracts one. Any other value leaves
                    // both unchanged. For example, likeCount 0 with replyCount 4 becomes 1 and 5.
                    if (comment.getLikeCount() == 0) {
                        comment.setReplyCount(comment.getReplyCount() + 1);
                        comment.setLikeCount(1);
                    } else if (comment.getLikeCount() == 1) {
                        comment.setReplyCount(comment.getReplyCount() - 1);
                        comment.setLikeCount(0);
                    }

                    // Message 100 carries the row position in arg1, the changed comment in obj and
                    // the new replyCount in arg2, plus a Bundle with page "nomal" and isZan set to
                    // the new likeCount.
                    Message msg = handler.obtainMessage(100);

                    msg.arg1 = position;
                    msg.obj = comment;
                    msg.arg2 = comment.getReplyCount();
                    Bundle data = new Bundle();
                    data.putString("page", "nomal");
                    data.putInt("isZan", comment.getLikeCount());
                    msg.setData(data);
                    handler.sendMessage(msg);
                    // Rebinds the visible rows after the comment was changed in place.
                    notifyDataSetChanged();
                } else {
                    Navigator.toLogin(context, loginClass);

                }
            }
        });
        return convertView;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }
}
