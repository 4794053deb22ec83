/*
 * Shows one picture full screen so the user can confirm or cancel it as their choice. The path
 * comes in the "img" extra. onCreate starts a worker thread that runs compressImage, which may
 * swap imageFile for a smaller JPEG copy in the image cache. The thread then messages uiHandler,
 * which hides the progress bar and displays whichever file imageFile now names. Confirming returns
 * that file's absolute path in the "path" extra with RESULT_OK; back and cancel just finish.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;

import frame.image.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

// 选择图片放大
public class SelectImgActivity extends BaseActivity {
    /**
     * Written by the worker thread and read on the UI thread once uiHandler gets its message. It
     * holds either the original file or its compressed copy.
     */
    private File imageFile;// 图片文件
    String imagePath;
    private LinearLayout backLayout;

    private ProgressBar progressBar;
    private PhotoView photoView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Lives only during compressImage, between decoding the source and writing the JPEG.
     */
    private Bitmap compressedBitmap;

    /**
     * Ignores msg.what; the single message sent after compressImage is the cue that imageFile is
     * final.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            // Decodes imageFile again with the same 720 argument, so the preview shows the
            // compressed copy when one was written and the original otherwise.
            Bitmap bm = BitmapUtils.decodeFile(imageFile, 720);
            if (bm != null){
                photoView.setImageBitmap(bm);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("SelectImgActivity", "SelectImgActivity");
        setContentView(R.layout.yh_user_selectimg);
        setupViews();
    }

    void setupViews() {

        progressBar = (ProgressBar) findViewById(R.id.select_img_pb);
        backLayout = (LinearLayout) findViewById(R.id.user_selectimg_back_ly);
        cancelButton = (Button) findViewById(R.id.selectimg_btn1);
        confirmButton = (Button) findViewById(R.id.selectimg_btn2);
        photoView = (PhotoView) findViewById(R.id.select_img_img);
        imagePath = getIntent().getStringExtra("img");

        Logger.d("path", ""+imagePath);
        new Thread() {
            @Override
            public void run() {
                compressImage();
                uiHandler.sendEmptyMessage(11);
            }
        }.start();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageFile is still null only if confirm is pressed before the worker assigns it.
                // The activity then finishes without setResult, so the caller sees the default
                // RESULT_CANCELED.
                if(imageFile!=null){
                    Intent intent = new Intent();
                    intent.putExtra("path",imageFile.getAbsolutePath());
                    setResult(RESULT_OK,intent);
                }
                Logger.d("button2", "button2button2");
                finish();
            }
        });
    }

    private void recycleBitmap() {
        if (compressedBitmap != null && !compressedBitmap.isRecycled()) {
            compressedBitmap.recycle();
            compressedBitmap = null;
        }
    }

    private void compressImage() {
        imageFile = new File(imagePath);
        // compress if need
        int length = (int) ((imageFile.length() - 1) / 1024 + 1);
        Logger.d("图片质量", "" + imageFile.length());
        if (length > 200) {
            Logger.d("压缩前", imageFile.getAbsolutePath());


            try {
                compressedBitmap = BitmapUtils.decodeFile(imageFile, 720);
                // The millisecond timestamp gives each compressed copy its own name.
                File compressed = new File(MyApplication.IMAGE_CACHE, "tmp_avatar_"
                        + System.currentTimeMillis() + ".jpg");
                if (!compressed.exists()) {
                    compressed.getParentFile().mkdirs();
                    compressed.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(compressed);
                try {
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                            out);
                } finally {
                    out.close();
                }
                // The copy replaces the source only after the stream has closed without an
                // exception.
                imageFile = compressed;
                recycleBitmap();
            } catch (Exception e) {
                Logger.d("图片解析失败", "图片解析失败");

                recycleBitmap();
            }
        }

        Logger.d("压缩hou", imageFile.getAbsolutePath());
    }

}
