/*
 * Shows one picker cell. bind chooses how to load the photo file and remembers the PhotoModel,
 * setSelected shows or hides a shadow overlay, and setOnClick wires one shared listener that
 * reports taps to a Handler. A tap on the image sends message 333 with the photo and the shadow
 * view, while a tap on the shadow unchecks the photo, hides the shadow and sends 444 with the
 * path. bind must run before setOnClick, because clicks are only wired while a photo is held.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import frame.image.BitmapUtils;
import frame.image.FrescoHelper;

public class PhotoItemView extends LinearLayout {

    /**
     * Set by setOnClick and read by clickListener on each tap.
     */
    private Handler handler;
    // 表示当前item对应的图片
    private PhotoModel photo;
    private SimpleDraweeView photoView;
    private ImageView imageView;
    // 选中的阴影效果
    private LinearLayout shadowLayout;

    public PhotoItemView(Context context) {
        super(context);
        // 设置一个图片view
        LayoutInflater.from(context).inflate(R.layout.yh_base_choice_photo_item,
                this, true);
        photoView = (SimpleDraweeView) findViewById(R.id.item_photo_sdview);
        imageView = (ImageView) findViewById(R.id.item_photo_img);
        shadowLayout = (LinearLayout) findViewById(R.id.item_photo_shadow_ly);
    }

    public void bind(PhotoModel photo, int size) {
        // A null photo leaves the previous photo, image and visibility in place.
        if (photo == null) {
            return;
        }
        this.photo = photo;
        // Appending "" turns a null path into the text null, which fails the extension test and
        // goes to ImageLoader.
        boolean flag = isSmallJpeg(photo.getPath() + "");
        if (flag) {
            imageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            // Only this branch uses size, requesting the image resized to size by size pixels; the
            // ImageLoader branch ignores it.
            DraweeController controller = FrescoHelper.buildResizeController(photoView, Uri.parse("file://" + photo.getPath()), size, size);
            photoView.setController(controller);
        } else {
            photoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + photo.getPath(), imageView);
        }
    }

    /**
     * 检查JPG图片是否是小图，如果是，采用fresco展示
     */
    private boolean isSmallJpeg(String path) {
        String lowPath = path.toLowerCase();
        if (!(lowPath.endsWith(".jpg") || lowPath.endsWith(".jpeg"))) {
            return false;
        }
        // A null result from bounds decoding counts as small, so an unreadable JPEG still goes to
        // the Drawee view.
        BitmapFactory.Options options = BitmapUtils.decodeBounds(path);
        if (options == null) {
            return true;
        } else {
            // Both sides must fit. With maxImageSize 2048, a 2000 x 1500 JPEG returns true, but a
            // 4000 x 3000 one returns false and loads through ImageLoader.
            return options.outWidth <= MyApplication.phoneInfo.maxImageSize && options.outHeight <= MyApplication.phoneInfo.maxImageSize;
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Toggles only the shadow; super is not called, so the view's own selected state stays
        // unchanged.
        if (isSelected) {
            shadowLayout.setVisibility(View.VISIBLE);
        } else {
            shadowLayout.setVisibility(View.GONE);
        }
    }

    public void setOnClick(Handler handler) {
        // Nothing is wired when either is null, so a cell that has never held a photo gets no
        // click handling.
        if (photo != null && handler != null) {
            this.handler = handler;
            photoView.setOnClickListener(clickListener);
            imageView.setOnClickListener(clickListener);
            shadowLayout.setOnClickListener(clickListener);
        } else {
            return;
        }
    }

    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Bundle bundle = null;
            Message msg = null;
            switch (v.getId()) {
                case R.id.item_photo_img:
                case R.id.item_photo_sdview:
                    bundle = new Bundle();
                    bundle.putSerializable("photo", photo);
                    msg = handler.obtainMessage();
                    msg.what = 333;
                    msg.obj = shadowLayout;
                    msg.setData(bundle);
                    msg.sendToTarget();
                    break;

                case R.id.item_photo_shadow_ly:
                    photo.setChecked(false);
                    shadowLayout.setVisibility(View.GONE);
                    handler.obtainMessage(444, photo.getPath()).sendToTarget();
                    break;

                default:
                    break;
            }
        }
    };

}
