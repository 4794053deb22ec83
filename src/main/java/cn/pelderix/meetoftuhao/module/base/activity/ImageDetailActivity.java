/*
 * Shows one image full screen from URIs passed in the intent, with a looping loading animation
 * until a bitmap arrives. onCreate reads the extras, initViews binds the views, and loadImage
 * picks how to load through Fresco. The main request's postprocessor scales the decoded bitmap and
 * posts it through handler, which moves it into the zoomable PhotoView and hides both the Fresco
 * view and the animation. Tapping the photo closes the activity.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoViewListeners;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.image.BitmapUtils;

/**
 * 大图浏览
 */
public class ImageDetailActivity extends BaseActivity {

    private PhotoView photoView;
    private SimpleDraweeView draweeView;
    private ImageView loadingView2;
    private AnimationDrawable loadingAnimation;

    private Uri photoUri;
    private Uri thumbUri;

    private String textMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen instead of
        // wrapping its content.
        getWindow().setLayout(-1, -1);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
        photoUri = getIntent().getParcelableExtra("photoUri");
        thumbUri = getIntent().getParcelableExtra("thumbUri");
        textMark = getIntent().getStringExtra("textMark");

        initViews();
        loadImage();
    }

    private void initViews() {
        loadingView2 = (ImageView) findViewById(R.id.image_detail_loading);
        photoView = (PhotoView) findViewById(R.id.image_detail_img);
        draweeView = (SimpleDraweeView) findViewById(R.id.image_detail_sdvimg);
        draweeView.setVisibility(View.VISIBLE);

        photoView.setOnPhotoTapListener(new PhotoViewListeners.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    private void loadImage() {
        // The loading view's drawable must be an AnimationDrawable, or this cast throws; it keeps
        // running until the handler or the controller listener stops it.
        loadingAnimation = (AnimationDrawable) loadingView2.getDrawable();
        loadingAnimation.start();

        // Both URIs give a progressive load, otherwise whichever one exists is loaded alone; with
        // neither there is nothing to show, so an error toast appears and the activity closes.
        if (photoUri != null && thumbUri != null) {
            loadProgressive();
        } else if (photoUri != null) {
            loadSingle(photoUri);
        } else if (thumbUri != null) {
            loadSingle(thumbUri);
        } else {
            showToast2("出现错误");
            finish();
        }
    }

    private void loadProgressive() {
        // Fresco decodes at most half the screen size, e.g. 540x960 on a 1080x1920 screen, before
        // the postprocessor runs.
        ImageRequest requestMain = ImageRequestBuilder.newBuilderWithSource(photoUri)
                .setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.width / 2, MyApplication.phoneInfo.height / 2))
                .setPostprocessor(new ScalePostprocessor()).build();
        // The thumbnail request has no resize or postprocessor, so it only fills the drawee view
        // while the main image loads; only this path attaches the listener that handles failure.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new LoadingControllerListener())
                .setLowResImageRequest(ImageRequest.fromUri(thumbUri))
                .setImageRequest(requestMain)
                .setOldController(draweeView.getController()).build();
        draweeView.setController(draweeController);
    }

    private void loadSingle(Uri uri) {
        ImageRequest requestMain = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.width / 2, MyApplication.phoneInfo.height / 2))
                .setPostprocessor(new ScalePostprocessor()).build();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestMain)
                .setOldController(draweeView.getController()).build();
        draweeView.setController(draweeController);
    }

    /**
     * Built on the activity's thread, so the bitmap posted by the postprocessor is handled where
     * views may be changed; message 100 carries that bitmap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Bitmap srcB = (Bitmap) msg.obj;
                    if (srcB != null) {
                        photoView.setImageBitmap(srcB);
                        // Clearing and hiding the drawee view leaves the PhotoView, which has the
                        // tap listener, as the visible image.
                        draweeView.setImageBitmap(null);
                        draweeView.setVisibility(View.GONE);
                    }

                    // The animation stops even when no bitmap came.
                    loadingAnimation.stop();
                    loadingView2.setVisibility(View.GONE);
                    break;
            }
        }
    };

    class ScalePostprocessor extends BasePostprocessor {
        @Override
        public String getName() {
            return "redMeshPostprocessor";
        }

        @Override
        public void process(Bitmap srcB) {
            // Integer division comes first: a 1080x1920 screen gives 1080/3*2 = 720 and 1920/3*2 =
            // 1280; the result is posted to handler instead of being drawn by Fresco.
            Bitmap bitmap = BitmapUtils.scaleBitmap(srcB, MyApplication.phoneInfo.width / 3 * 2, MyApplication.phoneInfo.height / 3 * 2);
            Message msg = handler.obtainMessage(100, bitmap);
            msg.sendToTarget();
        }
    }

    class LoadingControllerListener extends BaseControllerListener {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            onImageLoaded(id, (ImageInfo) imageInfo, animatable);
        }

        public void onImageLoaded(String id, ImageInfo imageInfo, Animatable animatable) {
            loadingAnimation.stop();
            loadingView2.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            loadingAnimation.stop();
            loadingView2.setVisibility(View.GONE);
            // This listener is attached only by the progressive load, where thumbUri is non-null,
            // so a failed main image falls back to the thumbnail alone.
            loadSingle(thumbUri);
        }
    }
}
