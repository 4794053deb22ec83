/*
 * Shows the comment list under a dynamic, where each DynamicComment entry becomes one of three row
 * kinds chosen by its type string: a normal comment, a section of long content (text and/or
 * image), or a footer with like and comment counts. getItemViewType maps the type, and getView
 * inflates or recycles a holder per kind and then binds it. Comment rows post clicks to the
 * supplied Handler as Messages and open user home screens from the avatar, while the footer is
 * filled from the Dynamic itself. The list can be swapped with setComments, which refreshes the
 * attached view.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserLinkSpan;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.MyGridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.cache.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter {
    private Context context;
    public List<DynamicComment> comments;
    private LayoutInflater inflater;
    public Handler handler;
    public Dynamic dynamic;
    private long userId;
    private int imageMaxWidth;

    /**
     * The comment list is read from the dynamic at construction, so later changes must go through
     * setComments to be shown.
     */
    public DynamicCommentAdapter(Context context, Dynamic dynamic, Handler handler, Long userId) {
        this.handler = handler;
        this.context = context;
        this.dynamic = dynamic;
        comments = dynamic.getComments();
        // A null id becomes 0 so the unboxing cannot throw; getView compares this value with the
        // logged-in user's id to decide whether a comment's content is shown.
        this.userId = userId == null ? 0 : userId;
        inflater = LayoutInflater.from(this.context);
        // Long-content images span the screen width minus 24dp; for example, a 1080px screen where
        // dpToPx(24) is 72 gives 1008px.
        imageMaxWidth = MyApplication.phoneInfo.width - MyApplication.phoneInfo.dpToPx(24);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * The view type values must stay within 0 to VIEW_TYPE_COUNT - 1, as the Android adapter
     * contract requires for recycling by type.
     */
    final private int VIEW_TYPE_COMMENT = 0;
    final private int VIEW_TYPE_LONG_CONTENT = 1;
    final private int VIEW_TYPE_FOOTER = 2;
    final private int VIEW_TYPE_COUNT = 3;

    @Override
    public int getItemViewType(int position) {
        // Type "1" is a comment, "2" a long-content section and "3" the footer; any other value,
        // null included, falls back to a comment row.
        DynamicComment dc = comments.get(position);
        String type = dc.getType();
        if ("1".equals(type)) {
            return VIEW_TYPE_COMMENT;
        } else if ("2".equals(type)) {
            return VIEW_TYPE_LONG_CONTENT;
        } else if ("3".equals(type)) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_COMMENT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LongContentHolder longContentHolder = null;
        CommentHolder commentHolder = null;
        FooterHolder footerHolder = null;
        // A recycled view always comes from a row of the same view type, so its tag can be cast to
        // the holder of that type.
        View view = convertView;
        int viewType = getItemViewType(position);
        if (view == null) {
            switch (viewType) {
                case VIEW_TYPE_LONG_CONTENT:
                    view = inflater.inflate(R.layout.yh_dynamic_detail_longcontent_item, parent, false);
                    longContentHolder = new LongContentHolder();
                    longContentHolder.textView = (TextView) view.findViewById(R.id.longcontent_tv);
                    longContentHolder.imageView = (SimpleDraweeView) view.findViewById(R.id.longcontent_img);
                    view.setTag(longContentHolder);
                    break;
                case VIEW_TYPE_FOOTER:
                    view = inflater.inflate(R.layout.yh_dynamic_detail_head_bottom, parent, false);
                    footerHolder = new FooterHolder();
                    footerHolder.zanLayout = (LinearLayout) view.findViewById(R.id.dynamic_item_zan00_ly);
                    footerHolder.zanCountText = (TextView) view.findViewById(R.id.dynamic_item_zan_tx);
                    footerHolder.zanRelative = (RelativeLayout) view.findViewById(R.id.dynamic_item_zan_rl);
                    footerHolder.zanContainer = (LinearLayout) view.findViewById(R.id.dynamic_item_zan_ly);
                    footerHolder.zanGrid = (MyGridView) view.findViewById(R.id.dynamic_item_zan_gv);
                    footerHolder.pingLayout = (LinearLayout) view.findViewById(R.id.dynamic_item_ping_ly);
                    footerHolder.commentCountText = (TextView) view.findViewById(R.id.dynamic_item_comment_tx);
                    footerHolder.ping1Layout = (LinearLayout) view.findViewById(R.id.dynamic_item_ping1_ly);
                    view.setTag(footerHolder);
                    break;
                case VIEW_TYPE_COMMENT:
                default:
                    view = inflater.inflate(R.layout.yh_dynamic_detail_comment_item, parent, false);
                    commentHolder = new CommentHolder();
                    commentHolder.leftLayout = (RelativeLayout) view
                            .findViewById(R.id.dynamic_detail_comment_left_rl);
                    commentHolder.allLayout = (RelativeLayout) view
                            .findViewById(R.id.dynamic_detail_comment_all_rl);
                    commentHolder.entityLayout = (LinearLayout) view
                            .findViewById(R.id.dynamic_detail_comment_entity_ll);
                    commentHolder.nameText = (TextView) view.findViewById(R.id.dynamic_detail_comment_name_tx);
                    // LinkMovementMethod is needed so the UserLinkSpan set on the name and content
                    // text receives touches.
                    commentHolder.nameText
                            .setMovementMethod(LinkMovementMethod
                                    .getInstance());
                    commentHolder.timeText = (TextView) view.findViewById(R.id.dynamic_detail_comment_time_tx);
                    commentHolder.contentText = (TextView) view
                            .findViewById(R.id.dynamic_detail_comment_content_tx);
                    commentHolder.contentText.setMovementMethod(LinkMovementMethod
                            .getInstance());
                    commentHolder.avatarImage = (SimpleDraweeView) view
                            .findViewById(R.id.dynamic_detail_comment_head_img);
                    view.setTag(commentHolder);
                    break;
            }
        } else {
            switch (viewType) {
                case VIEW_TYPE_LONG_CONTENT:
                    longContentHolder = (LongContentHolder) view.getTag();
                    break;
                case VIEW_TYPE_FOOTER:
                    footerHolder = (FooterHolder) view.getTag();
                    break;
                case VIEW_TYPE_COMMENT:
                default:
                    commentHolder = (CommentHolder) view.getTag();
                    break;
            }
        }
        // The binding step reuses the viewType computed above, so each case uses only the holder
        // that was set for that type.
        DynamicComment dynamicComment = comments.get(position);
        switch (viewType) {
            case VIEW_TYPE_LONG_CONTENT:
                LongContentSection lcs = dynamicComment.getLongContentSection();
                // A long-content entry without a section keeps whatever the recycled view last
                // showed.
                if (lcs != null) {
                    if (textLength(lcs.getText()) > 0) {
                        longContentHolder.textView.setVisibility(View.VISIBLE);
                        longContentHolder.textView.setText(lcs.getText());
                        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)longContentHolder.textView.getLayoutParams();
                        // The text-to-image margin is written into the existing layout params
                        // object without calling setLayoutParams.
                        tvParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
                    } else {
                        longContentHolder.textView.setVisibility(View.GONE);
                    }
                    if (textLength(lcs.getImageUrl()) > 0) {
                        longContentHolder.imageView.setVisibility(View.VISIBLE);
                        // Clearing the bitmap first stops a recycled row from briefly showing its
                        // previous image.
                        longContentHolder.imageView.setImageBitmap(null);
                        int width = lcs.getImageWidth();
                        int height = lcs.getImageHeight();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) longContentHolder.imageView.getLayoutParams();
                        lp.width = imageMaxWidth;
                        // Height keeps the source aspect ratio; an 800x600 image at 1008px width
                        // gives 1008 * 600 / 800 = 756, and a missing width of 0 makes the image
                        // square.
                        lp.height = width > 0 ? imageMaxWidth * height / width : imageMaxWidth;
                        // The decode is requested at half the displayed size, 504x378 in the
                        // example above, to cut memory use.
                        ResizeOptions resizeOptions = new ResizeOptions(imageMaxWidth / 2, lp.height / 2);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUrlUtils.getFullUrl(lcs.getImageUrl()))).setResizeOptions(resizeOptions).build();
                        // Passing the old controller lets Fresco reuse it for the recycled view.
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(longContentHolder.imageView.getController()).build();
                        longContentHolder.imageView.setController(controller);

                        // An image followed directly by an image-only section uses the tighter spacing
                        if (comments.size() > position + 1 && "2".equals(comments.get(position + 1).getType()) && comments.get(position + 1).getLongContentSection() != null && textLength(comments.get(position + 1).getLongContentSection().getText()) == 0 && textLength(comments.get(position + 1).getLongContentSection().getImageUrl()) > 0) {
                            lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.ddlc_img_to_img);
                        } else {
                            lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
                        }
                        longContentHolder.imageView.setLayoutParams(lp);
                    } else {
                        longContentHolder.imageView.setVisibility(View.GONE);
                    }
                }
                break;
            case VIEW_TYPE_FOOTER:
                // The footer ignores its DynamicComment entry and reads counts and like users from
                // the shared Dynamic.
                bindLikes(footerHolder, dynamic.getLikeUsers(), dynamic.getCommentCount(), dynamic.getDynamicId());
                bindCommentCount(footerHolder, dynamic.getLikeCount());
                break;
            case VIEW_TYPE_COMMENT:
            default:
                commentHolder.timeText.setText(dynamicComment.getTime());
                String fromDisplayName = dynamicComment.getFromUserName();
                int start = 0;
                // The name link covers the whole from-user name, from index 0 to its length.
                int end = start + fromDisplayName.length();
                String bodyTemp = dynamicComment.getContent() == null ? "" : dynamicComment.getContent();
                // usIdStr_0801 is the logged-in user's id as a string, because the comment holds
                // user ids as strings.
                String usIdStr_0801 = MyApplication.user.getUserId().longValue() + "";
                String body;
                // Only the dynamic's owner and the two users of a comment may read its content
                if (MyApplication.user.getUserId().longValue() == userId || TextUtils.equals(usIdStr_0801, dynamicComment.getFromUserId()) || TextUtils.equals(usIdStr_0801, dynamicComment.getToUserId())) {
                    body = bodyTemp;
                } else {
                    // Anyone else sees a fixed placeholder text instead of the comment content.
                    body = "对Ta说了悄悄话";
                }
                SpannableString spanText = new SpannableString(dynamicComment.getFromUserName());
                UserLinkSpan fromUserLink = new UserLinkSpan(
                        context, dynamicComment.getFromUserId(), dynamicComment.getFromUserName());
                spanText.setSpan(fromUserLink, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentHolder.nameText.setText(spanText);

                // A to-user id of "-1" marks a comment with no reply target, shown as its content
                // alone.
                if ("-1".equals(dynamicComment.getToUserId())) {
                    commentHolder.contentText.setText(body);
                } else {
                    start = 0;
                    // The first two characters are the reply prefix, which gets the colour span; a
                    // to-user name "abc" then gets its link span over indexes 2 to 5, and the
                    // content follows the full-width colon.
                    end = start + 2;
                    spanText = new SpannableString("回复" + dynamicComment.getToUserName() + "：" + body);

                    ForegroundColorSpan redSpan = new ForegroundColorSpan(
                            context.getResources().getColor(R.color.default_checkbox2));
                    spanText.setSpan(redSpan, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    start = end;
                    end = start + dynamicComment.getToUserName().length();
                    UserLinkSpan toUserLink = new UserLinkSpan(
                            context, dynamicComment.getToUserId(), dynamicComment.getToUserName());
                    spanText.setSpan(toUserLink, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    commentHolder.contentText.setText(spanText);
                }
                // The row view is captured so the click handler can send its measured height.
                final View itemView = view;
                commentHolder.contentText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        long nowTime = System.currentTimeMillis();

                        // Ignore the click that a user link span has just handled
                        if (Math.abs(UserLinkSpan.lastClickTime - nowTime) < 500)
                            return;

                        if (handler != null) {
                            // Clicking your own comment sends message 512 carrying the comment,
                            // but only when it has a comment id; clicking another user's comment
                            // sends 511 with position + 1 and the row height as arguments.
                            if (comments.get(position).getFromUserId().equals(
                                    MyApplication.getUserId_2() + "")) {
                                if (comments.get(position).getCommentId() != null) {
                                    handler.obtainMessage(512,
                                            comments.get(position))
                                            .sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(511, position + 1,
                                        itemView.getMeasuredHeight(),
                                        comments.get(position)).sendToTarget();
                            }
                        }
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View item8) {
                        long nowTime = System.currentTimeMillis();

                        // Same guard as on the content text, so a tap on a name link does not also
                        // trigger the row action.
                        if (Math.abs(UserLinkSpan.lastClickTime - nowTime) < 500)
                            return;

                        if (handler != null) {
                            if (comments.get(position).getFromUserId().equals(
                                    MyApplication.getUserId_2() + "")) {
                                if (comments.get(position).getCommentId() != null) {
                                    handler.obtainMessage(512,
                                            comments.get(position))
                                            .sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(511, position + 1,
                                        item8.getMeasuredHeight(),
                                        comments.get(position)).sendToTarget();
                            }
                        }
                    }
                });

                commentHolder.avatarImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamicComment.getFromUserAvatar())));
                commentHolder.avatarImage
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent();
                                // Without a logged-in user the avatar click does nothing.
                                if (MyApplication.user == null) {
                                    return;
                                }

                                if (("" + comments.get(position).getFromUserId())
                                        .equals(MyApplication.user.getUserId().longValue() + "")) {
                                    intent.setClass(context, MeHomeActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    // The target id is handed over through SharedPrefsUtil under
                                    // "othersHome_userId" rather than the intent, and it is saved
                                    // before the activity is started.
                                    SharedPrefsUtil.saveAppLong(
                                            "othersHome_userId", Long
                                                    .valueOf(comments
                                                            .get(position)
                                                            .getFromUserId()).longValue());
                                    intent.setClass(context, OthersHomeActivity.class);
                                    context.startActivity(intent);
                                }

                            }
                        });
                break;
        }
        return view;
    }

    /**
     * Null and empty strings both count as length 0, so callers can test for content with a single
     * comparison.
     */
    private int textLength(String str) {
        return str == null ? 0 : str.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the count label from the third argument, hides both like rows when there are no users,
     * and otherwise builds a new LikeAvatarAdapter for the grid on every bind.
     */
    private void bindLikes(FooterHolder holder,
                           ArrayList<User> weiUserList, int wXCommentListSize, Long userId) {
        holder.zanCountText.setText(wXCommentListSize + "次点赞  ");
        if (weiUserList == null || weiUserList.size() == 0) {
            holder.zanRelative.setVisibility(View.GONE);
            holder.zanLayout.setVisibility(View.GONE);
        } else {
            holder.zanRelative.setVisibility(View.VISIBLE);
            holder.zanLayout.setVisibility(View.VISIBLE);

            LikeAvatarAdapter likeAvatarAdapter = new LikeAvatarAdapter(context, weiUserList);
            holder.zanGrid.setAdapter(likeAvatarAdapter);
        }
    }

    /**
     * A count of zero hides both comment rows; any other value shows them with the count label.
     */
    private void bindCommentCount(FooterHolder holder, int wXCommentListSize1) {
        holder.commentCountText.setText(wXCommentListSize1 + "条评论  ");

        if (wXCommentListSize1 == 0) {
            holder.ping1Layout.setVisibility(View.GONE);
            holder.pingLayout.setVisibility(View.GONE);
        } else {
            holder.ping1Layout.setVisibility(View.VISIBLE);
            holder.pingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list reference and triggers a rebind of every visible row.
     */
    public void setComments(List<DynamicComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }


}
