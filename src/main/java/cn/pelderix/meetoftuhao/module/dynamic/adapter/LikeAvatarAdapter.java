/*
 * Feeds a grid of avatars for the users who liked a dynamic, showing at most six. Each avatar is
 * loaded through Fresco; the logged-in user's own avatar is set directly, and everyone else's goes
 * through loadBlurred, which attaches a postprocessor that blurs the decoded bitmap before it is
 * displayed.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.ImageUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class LikeAvatarAdapter extends BaseAdapter {

    private Context context;
    private int itemWidth;
    private LayoutInflater inflater;
    /**
     * Starting with an empty list means null data leaves the adapter with no items instead of
     * failing in getCount.
     */
    private List<User> users = new ArrayList<User>();

    public LikeAvatarAdapter(Context context, List<User> data) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        DisplayInfo di = MyApplication.phoneInfo;
        final int space = di.dpToPx(3);
        itemWidth = (di.width - space) / 4;
        if (data != null)
            this.users = data;
    }

    @Override
    public int getCount() {
        // Only the first six users are shown, whatever the list size.
        return users.size() > 6 ? 6 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AvatarHolder avatarHolder;
        if (convertView == null) {
            // Inflated with no parent, so the root layout params from the layout file are not
            // applied.
            convertView = inflater.inflate(R.layout.yh_dynamic_zan_item_gv, null);
            avatarHolder = new AvatarHolder();
            avatarHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_detail_zan_item_img);
            convertView.setTag(avatarHolder);
        } else {
            avatarHolder = (AvatarHolder) convertView.getTag();
        }
        // Only the current user's own avatar is shown unblurred
        if (MyApplication.user != null && MyApplication.user.getUserId().longValue() == users.get(position).getUserId().longValue()) {
            avatarHolder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(users.get(position).getAvatarUrl())));
        } else {
            loadBlurred(avatarHolder.image, Uri.parse(ImageUrlUtils.getFullUrl(users.get(position).getAvatarUrl())));
        }
        return convertView;
    }


    public class AvatarHolder {
        public SimpleDraweeView image;
    }

    /**
     * The postprocessor runs on the decoded bitmap, so the blur changes the image Fresco displays;
     * passing the old controller lets a recycled cell reuse its controller.
     */
    public void loadBlurred(SimpleDraweeView view, Uri uri) {
        BasePostprocessor postprocessor = new BasePostprocessor() {
            @Override
            public void process(Bitmap bitmap) {
                Logger.d("xxx", "process");
                ImageUtils.blur(bitmap, 16, true);
            }

            @Override
            public String getName() {
                return "redMeshPostprocessor";
            }
        };

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setPostprocessor(postprocessor)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
