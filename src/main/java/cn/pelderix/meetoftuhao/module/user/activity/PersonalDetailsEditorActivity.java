/*
 * Lets the signed-in user edit their profile, starting from a copy of MyApplication.user held in
 * editUser; each dialog, inline edit or focus change writes into that copy. onCreate asks for
 * server info, whose "time4" value later feeds the birthday dialog, binds the views, may load two
 * plugin-side UserInfoData snapshots, and fills the screen from the stored user. Saving sends
 * editUser through ApiRequest.updateUserInfo with request code 112. onResponse then merges the
 * returned User into MyApplication.user through saveUserInfo, which also pushes the change to the
 * plugin. Avatar changes run on their own path: camera or album, then the system crop action, then
 * uploadHead with request code 222. Leaving with unsaved differences shows a save prompt first.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.base.params.ChatCacheHelper;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.view.BirthdayDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeadDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeightWeightDialog;
import cn.pelderix.meetoftuhao.module.user.view.HometownDialog2;
import cn.pelderix.meetoftuhao.module.user.view.TemperamentDialog;
import cn.pelderix.meetoftuhao.module.user.view.MaritalStatusDialog;
import cn.pelderix.meetoftuhao.module.user.view.SexDialog;
import cn.pelderix.meetoftuhao.module.user.view.PersonalityDialog;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.ImageData;
import com.cysaro.host.utils.UserInfoData;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 *个人资料编辑页面
 */
public class PersonalDetailsEditorActivity extends BaseActivity {

    /**
     * Held in a static field, so it can be reached without an instance and points at the hometown
     * row of the most recently bound screen; assigned in bindViews.
     */
    public static RelativeLayout hometownLayout;

    // User basic information
    // 用户基本信息
    private RelativeLayout sexLayout;
    /**
     * Gets the error background when the finish button finds the nickname label missing.
     */
    private RelativeLayout nicknameLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout maritalStatusLayout;
    private RelativeLayout pointLayout;
    private RelativeLayout heightWeightLayout;
    private RelativeLayout occupationLayout;
    private RelativeLayout interestLayout;
    private RelativeLayout oftenLayout;

    /**
     * Each inline-edited field has a display TextView and an input EditText. clickListener and
     * focusChangeListener swap which of the two is visible.
     */
    private TextView interestText;
    private TextView oftenText;
    private TextView weightHeightText;


    /**
     * Shown only while the nickname row is being edited; on focus loss its trimmed, filtered text
     * becomes both the nickname label and editUser's nickname.
     */
    private EditText nicknameEdit;
    private EditText signatureEdit;

    private EditText occupationEdit;
    private EditText interestEdit;
    private EditText oftenEdit;


    /**
     * Stays null unless the user is an actual VIP and the plugin is installed with a user mode.
     * While it is null, saveUserInfo updates only MyApplication.user and skips the plugin sync.
     */
    private UserInfoData userInfoData;//用于模块通信
    /**
     * Snapshot from before any edit, passed to PluginManager.syncUserInfo together with the edited
     * userInfoData. onCreate builds both from the same source, so they start equal.
     */
    private UserInfoData originalUserInfoData;

    /**
     * Each of these dialogs is created anew on every tap of its row, so none keeps its state
     * between openings. hometownDialog is the one exception.
     */
    private SexDialog sexDialog;
    private HeadDialog avatarDialog;
    private BirthdayDialog birthdayDialog;
    private MaritalStatusDialog maritalStatusDialog;
    private PersonalityDialog personalityDialog;
    private TemperamentDialog personalityPickerDialog;
    private HeightWeightDialog heightWeightDialog;
    /**
     * Created on the first tap of the hometown row and reused afterwards, so it keeps its
     * selection between openings.
     */
    private HometownDialog2 hometownDialog;
    /**
     * Filled from "time4" in the reply to request 121. It is still null if the birthday dialog
     * opens before that reply arrives.
     */
    private String serverTime;

    /**
     * Read from the "jumpClass" intent extra and used only in reply 111 to choose the next screen;
     * when it is null, HomeActivity is used.
     */
    private Class jumpClass;
    /**
     * The values shown in the height/weight row, also used to prefill HeightWeightDialog. Both
     * stay null until the stored user has both values or the dialog is confirmed.
     */
    private Double height, weight;

    /**
     * Absolute path of the last image handed to uploadHead.
     */
    private String avatarPath;
    /**
     * Source image for the crop intent. openCamera sets it before the camera launches, and an
     * album result sets it to the chosen file.
     */
    private Uri captureUri;
    /**
     * Crop output destination, a fresh timestamped file for each crop; onActivityResult case 4
     * uploads it.
     */
    private File cropFile;
    /**
     * Set by saveUserInfo when the nickname returned by the server differs from the stored one.
     * Reply 112 then refreshes the RongIM user cache.
     */
    private boolean nicknameChanged;

    /**
     * Made focusable and given focus on many actions, so any open EditText loses focus and
     * focusChangeListener commits its text into editUser.
     */
    private LinearLayout editorLayout;
    private View finishLayout;

    private View backLayout;
    private SimpleDraweeView headImage;
    private TextView sexHintText;
    private TextView sexText;
    private TextView nicknameText;
    private TextView birthdayHintText;
    private TextView birthdayText;
    private TextView signatureText;
    private TextView maritalStatusHintText;
    private TextView maritalStatusText;
    private TextView pointHintText;
    private TextView pointText;
    private TextView heightWeightHintText;
    private TextView occupationText;
    private TextView hometownHintText;
    private TextView hometownText;

    /**
     * Pending edits, sent as the body of updateUserInfo. It is compared with MyApplication.user in
     * exitOrPromptSave.
     */
    private User editUser = new User();
    /**
     * Set to true once reply 222 reports a successful avatar upload.
     */
    private Boolean avatarUploaded = false;
    /**
     * The "#0" pattern prints no fraction digits, so a height of 172.6 is prefilled in the dialog
     * as "173".
     */
    private Format integerFormat = new DecimalFormat("#0");

    /**
     * setContentView must run before bindViews, because bindViews uses findViewById, and bindViews
     * must run before any view below is touched. The request sent first is answered asynchronously
     * in onResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_personaldetail_editor2);
        // 获取服务器时间
        ApiRequest.getUserInfo().send(getSelf(), 121);
        bindViews();
        // Both snapshots are constructed before parsing starts. A JSONException therefore leaves
        // them non-null but only partly filled, and the error is only logged.
        if (MyApplication.isActualVip()) {
            if (PluginManager.getInstance().isPluginInstalled() && HostCommUtils.getInstance().getmUserMode() != null) {
                try {
                    String jsonString = PluginManager.getInstance().getSpConfig2().getString("user_info_json", "");
                    userInfoData = new UserInfoData();
                    originalUserInfoData = new UserInfoData();
                    // With no stored JSON, both snapshots are filled from MyApplication.user
                    // through fillUserInfoData; otherwise each one parses its own JSONObject from
                    // the same string.
                    if (TextUtils.isEmpty(jsonString)) {
                        fillUserInfoData(userInfoData);
                        fillUserInfoData(originalUserInfoData);
                    } else {
                        userInfoData.setDataFromJson(new JSONObject(jsonString));
                        originalUserInfoData.setDataFromJson(new JSONObject(jsonString));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null when the intent carries no "jumpClass" extra.
        jumpClass = (Class) getIntent().getSerializableExtra("jumpClass");
        // Clears the listener that bindViews just attached, so tapping the sex row does nothing on
        // this screen.
        sexLayout.setOnClickListener(null);
        // Copies the editable fields one by one, so editUser starts equal to the stored user on
        // those fields; exitOrPromptSave relies on this when comparing profile snapshots. The
        // avatar URLs are not copied.
        editUser.setSex(MyApplication.user.getSex());
        editUser.setNickname(MyApplication.user.getNickname());
        editUser.setBirthday(MyApplication.user.getBirthday());
        editUser.setSign(MyApplication.user.getSign());
        editUser.setPersonality(MyApplication.user.getPersonality());
        editUser.setMaritalStatus(MyApplication.user.getMaritalStatus());
        editUser.setHeight(MyApplication.user.getHeight());
        editUser.setWeight(MyApplication.user.getWeight());
        editUser.setJob(MyApplication.user.getJob());
        editUser.setProvince(MyApplication.user.getProvince());
        editUser.setCity(MyApplication.user.getCity());
        editUser.setHobby(MyApplication.user.getHobby());
        editUser.setOftenPlace(MyApplication.user.getOftenPlace());
        // 初始化头像
        headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(MyApplication.user.getThumbUrl())));
        // 初始化性别
        sexHintText.setVisibility(View.GONE);
        sexText.setVisibility(View.VISIBLE);
        // Sex values 0 and 1 each set a label. Any other value leaves sexText as the layout has
        // it, although the hint is already hidden.
        if (MyApplication.user.getSex() == 0) {
            sexText.setText("");
        } else if (MyApplication.user.getSex() == 1) {
            sexText.setText("");
        }

        // 初始化昵称
        nicknameText.setVisibility(View.VISIBLE);
        nicknameEdit.setVisibility(View.GONE);
        nicknameText.setText(MyApplication.user.getNickname());

        // 初始化生日
        if (!((MyApplication.user.getBirthday() == null) || ("".equals(MyApplication.user.getBirthday())))) {
            birthdayHintText.setVisibility(View.GONE);
            birthdayText.setVisibility(View.VISIBLE);
            birthdayText.setText(MyApplication.user.getBirthday());

        }

        // 初始化个性签名
        if (!((MyApplication.user.getSign() == null) || ("".equals(MyApplication.user.getSign())))) {
            signatureEdit.setVisibility(View.GONE);
            signatureText.setVisibility(View.VISIBLE);
            signatureText.setText(MyApplication.user.getSign());

        }
        // 初始化身高体重
        if (MyApplication.user.getHeight() != null && MyApplication.user.getWeight() != null) {
            weightHeightText.setVisibility(View.VISIBLE);
            heightWeightHintText.setVisibility(View.GONE);
            weightHeightText.setText(String.valueOf(MyApplication.user.getHeight()) + "" + String.valueOf(MyApplication.user.getWeight()) + "");
            height = MyApplication.user.getHeight();
            weight = MyApplication.user.getWeight();
        }

        // 初始化职业
        if (!((MyApplication.user.getJob() == null) || ("".equals(MyApplication.user.getJob())))) {
            occupationEdit.setVisibility(View.GONE);
            occupationText.setVisibility(View.VISIBLE);
            occupationText.setText(MyApplication.user.getJob());
        }

        // 初始化籍贯
        if (!((MyApplication.user.getProvince() == null || MyApplication.user.getCity() == null) || ("".equals(MyApplication.user.getCity())))) {
            hometownHintText.setVisibility(View.VISIBLE);
            hometownHintText.setVisibility(View.GONE);
            hometownText.setText(MyApplication.user.getProvince() + "-" + MyApplication.user.getCity());
        }

        // 初始化兴趣爱好
        if (!((MyApplication.user.getHobby() == null) || ("".equals(MyApplication.user.getHobby())))) {

            interestEdit.setVisibility(View.GONE);
            interestText.setVisibility(View.VISIBLE);
            interestText.setText(MyApplication.user.getHobby());

        }

        // 初始化常去的地方
        if (!((MyApplication.user.getOftenPlace() == null) || ("".equals(MyApplication.user.getOftenPlace())))) {
            oftenEdit.setVisibility(View.GONE);
            oftenText.setVisibility(View.VISIBLE);
            oftenText.setText(MyApplication.user.getOftenPlace());
        }

        // 初始化婚姻状态
        if (!((MyApplication.user.getMaritalStatus() == null) || (MyApplication.user.getMaritalStatus() == 0))) {
            maritalStatusHintText.setVisibility(View.GONE);
            maritalStatusText.setVisibility(View.VISIBLE);
            switch (MyApplication.user.getMaritalStatus()) {
                case 1:
                    maritalStatusText.setText("");
                    break;
                case 2:
                    maritalStatusText.setText("");
                    break;
                case 3:
                    maritalStatusText.setText("");
                    break;
                case 4:
                    maritalStatusText.setText("");
                    break;
                case 5:
                    maritalStatusText.setText("");
                    break;
            }
        }

        // 初始化性格
        if (!((MyApplication.user.getPersonality() == null) || (MyApplication.user.getPersonality() == 0))) {
            pointHintText.setVisibility(View.GONE);
            pointText.setVisibility(View.VISIBLE);
            pointText.setText(MyApplication.temperament[MyApplication.user.getPersonality()]);
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored. Otherwise
     * codes 1 (camera) and 3 (album) lead to a crop with code 4. Codes 4 and 2 each lead to
     * uploadHead with code 222: code 4 uploads the crop file, and code 2 uploads a bitmap found in
     * the extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The camera wrote to captureUri, set in openCamera, so the crop reads from there.
                // The output is 720 by 720 and comes back under request code 4.
                cropImage(720, 720, 4);
                break;
            case 2:
                // This path expects a bitmap under "data" and writes it out as a PNG before
                // uploading. With no extras, nothing happens.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    try {
                        // The name is fixed, so every upload on this path overwrites the same
                        // cache file; mkdirs creates the cache folder if it is missing.
                        File file = new File(MyApplication.IMAGE_CACHE, "avatar.png");
                        file.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        avatarPath = file.getAbsolutePath();
                        showLoadingDialog("uploadImg");
                        // The reply arrives in onResponse under code 222; the loading dialog shown
                        // just before is dismissed there.
                        ApiRequest.uploadHead(file, MyApplication.getUserId_2(), MyApplication.getToken()).send(getSelf(), 222, "uploadHead");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast2("裁剪图片出错");
                    }
                }
                break;
            case 3:
                // The album picker returns a path under "filePath". A missing path makes new File
                // throw, and the catch shows a toast instead of cropping.
                String filePath = data.getStringExtra("filePath");
                try {
                    File file = new File(filePath);
                    captureUri = Uri.fromFile(file);
                    cropImage(720, 720, 4);
                } catch (Exception e) {
                    showToast2("未知图片来源");
                }
                break;
            case 4:
                // With no crop file recorded, the result is dropped silently.
                if (cropFile == null) {
                } else {
                    avatarPath = cropFile.getAbsolutePath();
                    showLoadingDialog("uploadImg");
                    ApiRequest.uploadHead(cropFile, MyApplication.getUserId_2(), MyApplication.getToken()).send(getSelf(), 222, "uploadHead");
                    // The path also goes to the plugin right away, before the server has answered
                    // the upload.
                    PluginManager.getInstance().uploadThumb(avatarPath);
                }
                break;
        }
    }

    /**
     * Dispatches on the request code given when each request was sent: 111 and 112 are profile
     * updates, 121 is the server info read in onCreate, and 222 is the avatar upload. In each
     * update or upload branch, only a value of 0 under the key read leads to the success path.
     */
    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject rltJson = response.getJson();
        switch (requestCode) {
            /*更新用户*/
            case 111: {
                dismissDialog();
                if (response.getJson().optInt("") == 0) {
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.isReviewing()) {
                        showToast2("资料审核中，请耐心等待");
                    } else {
                        showToast2("");
                    }
                    // Builds a User from the whole reply JSON; saveUserInfo copies over only the
                    // fields that are present in it.
                    User user = ResponseParser.parseUser(rltJson);
                    if (MyApplication.user == null) {
                        MyApplication.user = user;
                    }
                    MyApplication.user.setUserId(Long.valueOf(MyApplication.getEditUserId()));
                    MyApplication.user.setToken(MyApplication.getEditUserToken());
                    MyApplication.user.setRcToken(response.getJson().optString("rctoken"));
                    // saveUserInfo reads MyApplication.user's nickname, so it must run only after
                    // MyApplication.user is non-null.
                    saveUserInfo(user);
                    MyApplication.save();
                    MyApplication.concet();
                    if (jumpClass != null) {
                        startActivityClearTop(jumpClass);
                    } else {
                        startActivityClearTop(HomeActivity.class);
                    }
                    finish();
                } else {
                    showToast2(response.getString("msg"));
                }
            }
            break;
            /*更新用户*/
            case 112: {
                dismissDialog();
                if (response.getJson().optInt("") == 0) {
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.isReviewing()) {
                        showToast2("资料审核中，请耐心等待");
                    } else {
                        showToast2("");
                    }
                    User user = ResponseParser.parseUser(rltJson);
                    saveUserInfo(user);
                    MyApplication.user.setRcToken(response.getJson().optString("rctoken"));
                    MyApplication.save();
                    // The RongIM cache is keyed by the user id as a string, so chat screens pick
                    // up the new nickname and current thumbnail.
                    if (nicknameChanged) {
                        RongIM.getInstance().refreshUserInfoCache(
                                new UserInfo("" + MyApplication.user.getUserId().longValue(), MyApplication.user.getNickname(), Uri
                                        .parse(MyApplication.user.getThumbUrl())));
                        ChatCacheHelper.reset();
                    }
                    finish();
                } else {
                    showToast2(response.getString("msg"));
                }
            }
            break;

            /* 获取服务器时间 */
            case 121: {
                // Only this field is kept from reply 121; the birthday dialog receives it later.
                serverTime = response.getJson().optString("time4");
                Logger.d("", serverTime);
            }
            break;
            /*更新头像*/
            case 222: {
                dismissDialog();
                if (response.getJson().optInt("") == 0) {
                    avatarUploaded = true;
                    String url = response.getJson().optString("url");
                    SharedPrefsUtil.saveAppString("head_url", url);
                    MyApplication.user.setThumbUrl(url);
                    MyApplication.user.setPicUrl(url);
                    // optString returns text even when the key is absent, so the value read here
                    // is a string either way.
                    String rctoken = response.getJson().optString("rctoken");
                    if (rctoken != null) {
                        MyApplication.user.setRcToken(rctoken);
                    }
                    MyApplication.save();
                    SharedPrefsUtil.saveAppString("userphoto", url);
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.isReviewing()) {
                        showToast2("头像审核中，请耐心等待");
                    } else {
                        showToast2("上传头像成功");
                    }
                    // The URL from the server is expanded with getFullUrl before display, while
                    // RongIM below receives it unexpanded.
                    headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(url)));
                    RongIM.getInstance().refreshUserInfoCache(
                            new UserInfo("" + MyApplication.user.getUserId().longValue(), MyApplication.user.getNickname(), Uri
                                    .parse(url)));
                    ChatCacheHelper.reset();
                } else {
                    showToast2(response.getString("msg"));
                }
            }
            break;
        }
    }

    /**
     * Launches an image capture with request code 1. If no camera app exists, the
     * ActivityNotFoundException is only logged and nothing else happens.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The target file is named with the current time in milliseconds, so successive captures
        // do not overwrite each other. captureUri must be set before launch, because case 1 crops
        // from it.
        captureUri = Uri
                .fromFile(new File(MyApplication.IMAGE_CACHE, "tmp_avatar_" + String.valueOf(System
                        .currentTimeMillis())
                        + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's own photo picker in single-select mode; the chosen path comes back under
     * request code 3 as "filePath".
     */
    private void openAlbum() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra("multiselect", false);
        startActivityForResult(intent, 3);
    }

    /**
     * 剪切相机拍摄的照片
     */
    private void cropImage(int outputX, int outputY, int requestCode) {
        // cropFile is set before the intent is built, so onActivityResult case 4 finds the same
        // file the crop wrote to.
        cropFile = new File(MyApplication.IMAGE_CACHE, "tmp_avatar2_" + String
                .valueOf(System.currentTimeMillis())
                + ".jpg");
        Uri outputUri = Uri.fromFile(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(captureUri, "image/*");
        intent.putExtra("crop", "true");
        PackageManager pm = getPackageManager();
        // Asks the PackageManager which activities can handle the crop intent; an empty list means
        // no crop app is installed.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Asks for a square 1:1 crop scaled to outputX by outputY and written as JPEG to
            // outputUri. Because return-data is false, the result is read from cropFile, not from
            // the extras.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 设置事件
    void bindViews() {
        backLayout = findViewById(R.id.personaldetails_back_ly);
        // The back layout's id matches no case in focusChangeListener, so its focus changes have
        // no effect there.
        backLayout.setOnFocusChangeListener(focusChangeListener);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOrPromptSave();
            }
        });

        editorLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_ll);
        // Its id matches no case in clickListener, so tapping the empty editor area only moves
        // focus to it, committing any open inline edit.
        editorLayout.setOnClickListener(clickListener);

        finishLayout = findViewById(R.id.personaldetail_editor_finish_ll);
        finishLayout.setOnClickListener(clickListener);

        headImage = (SimpleDraweeView) findViewById(R.id.personaldetail_editor_head_img);
        headImage.setOnClickListener(clickListener);

        sexLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_sex_rl);
        sexLayout.setOnClickListener(clickListener);
        sexHintText = (TextView) findViewById(R.id.personaldetail_editor_sexhint_text);
        sexText = (TextView) findViewById(R.id.personaldetail_editor_sex_text);
        nicknameLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_nickname_rl);
        nicknameLayout.setOnClickListener(clickListener);
        nicknameEdit = (EditText) findViewById(R.id.personaldetail_editor_nickname_edt);
        nicknameEdit.setOnFocusChangeListener(focusChangeListener);
        nicknameText = (TextView) findViewById(R.id.personaldetail_editor_nickname_text);
        birthdayLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_birthday_rl);
        birthdayLayout.setOnClickListener(clickListener);
        birthdayHintText = (TextView) findViewById(R.id.personaldetail_editor_birthdayhint_text);
        birthdayText = (TextView) findViewById(R.id.personaldetail_editor_birthday_text);
        signatureLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_signature_rl);
        signatureLayout.setOnClickListener(clickListener);
        signatureEdit = (EditText) findViewById(R.id.personaldetail_editor_signature_edt);
        signatureEdit.setOnFocusChangeListener(focusChangeListener);
        signatureText = (TextView) findViewById(R.id.personaldetail_editor_signature_text);
        maritalStatusLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_maritalstatus_rl);
        maritalStatusLayout.setOnClickListener(clickListener);
        maritalStatusHintText = (TextView) findViewById(R.id.personaldetail_editor_maritalstatushint_text);
        maritalStatusText = (TextView) findViewById(R.id.personaldetail_editor_maritalstatus_text);
        pointLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_piont_rl);
        pointLayout.setOnClickListener(clickListener);
        pointHintText = (TextView) findViewById(R.id.personaldetail_editor_pionthint_text);
        pointText = (TextView) findViewById(R.id.personaldetail_editor_piont_text);
        heightWeightLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_heightweight_rl);
        heightWeightLayout.setOnClickListener(clickListener);
        heightWeightHintText = (TextView) findViewById(R.id.personaldetail_editor_heightweighthint_text);
        weightHeightText = (TextView) findViewById(R.id.personaldetail_editor_weight_height_text);
        occupationLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_occupation_rl);
        occupationLayout.setOnClickListener(clickListener);
        occupationEdit = (EditText) findViewById(R.id.personaldetail_editor_occupation_edt);
        occupationEdit.setOnFocusChangeListener(focusChangeListener);
        occupationText = (TextView) findViewById(R.id.personaldetail_editor_occupation_text);
        hometownLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_hometown_rl);
        hometownLayout.setOnClickListener(clickListener);
        hometownHintText = (TextView) findViewById(R.id.personaldetail_editor_hometownhint_text);
        hometownText = (TextView) findViewById(R.id.personaldetail_editor_hometown_text);
        interestLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_interest_rl);
        interestLayout.setOnClickListener(clickListener);
        interestEdit = (EditText) findViewById(R.id.personaldetail_editor_interest_edt);
        interestEdit.setOnFocusChangeListener(focusChangeListener);
        interestText = (TextView) findViewById(R.id.personaldetail_editor_interest_text);
        oftenLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_often_rl);
        oftenLayout.setOnClickListener(clickListener);
        oftenEdit = (EditText) findViewById(R.id.personaldetail_editor_often_edt);
        oftenEdit.setOnFocusChangeListener(focusChangeListener);
        oftenText = (TextView) findViewById(R.id.personaldetail_editor_often_text);
    }

    /* 事件点击监听 */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            editorLayout.setFocusable(true);
            editorLayout.setFocusableInTouchMode(true);
            editorLayout.requestFocus();
            switch (v.getId()) {
                // The avatar dialog reports "photograph" or "album". Without camera permission,
                // the permission is requested instead, and onRequestPermissionsResult opens the
                // camera once it is granted.
                case R.id.personaldetail_editor_head_img:
                    avatarDialog = new HeadDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                    avatarDialog.setSourceListener(new HeadDialog.SourceListener() {
                        @Override
                        public void onSourceSelected(String source) {
                            if (TextUtils.equals(source, "photograph")) {
                                if (checkCameraPermission())
                                    openCamera();
                            } else if (TextUtils.equals(source, "album")) {
                                openAlbum();
                            }
                        }
                    });
                    if (!avatarDialog.isShowing()) {
                        avatarDialog.show();
                    }
                    break;
                // Inline edit pattern: show the EditText prefilled with the displayed text, cursor
                // at the end, then focus it and show the keyboard. The text is committed when
                // focus later moves away.
                case R.id.personaldetail_editor_nickname_rl:
                    nicknameEdit.setVisibility(View.VISIBLE);
                    nicknameText.setVisibility(View.GONE);
                    nicknameEdit.setText(nicknameText.getText().toString());
                    nicknameEdit.setSelection(nicknameText.getText().toString().length());
                    nicknameEdit.setFocusable(true);
                    nicknameEdit.setFocusableInTouchMode(true);
                    nicknameEdit.requestFocus();
                    showKeyboard(nicknameEdit);
                    break;
                // The dialog gets serverTime and the saved birthday, not the pending one in
                // editUser. Reopening it therefore starts from the stored value, or from empty
                // when none is stored.
                case R.id.personaldetail_editor_birthday_rl:
                    String birthday = "";
                    if (!((MyApplication.user.getBirthday() == null) || ("".equals(MyApplication
                            .user.getBirthday())))) {
                        birthday = MyApplication.user.getBirthday();
                    }
                    birthdayDialog = new BirthdayDialog(PersonalDetailsEditorActivity.this, R.style.Dialog, serverTime, birthday);
                    birthdayDialog.setBirthdayListener(new BirthdayDialog.BirthdayListener() {
                        @Override
                        public void onBirthdaySelected(StringBuffer sb) {
                            birthdayHintText.setVisibility(View.GONE);
                            birthdayText.setText(sb);
                            // The StringBuffer is turned into a String before it is stored in
                            // editUser.
                            editUser.setBirthday(sb + "");
                        }
                    });
                    if (!birthdayDialog.isShowing()) {
                        birthdayDialog.show();
                    }
                    break;
                case R.id.personaldetail_editor_signature_rl:
                    signatureEdit.setVisibility(View.VISIBLE);
                    signatureText.setVisibility(View.GONE);
                    signatureEdit.setText(signatureText.getText().toString());
                    signatureEdit.setSelection(signatureText.getText().toString().length());
                    signatureEdit.setFocusable(true);
                    signatureEdit.setFocusableInTouchMode(true);
                    signatureEdit.requestFocus();
                    showKeyboard(signatureEdit);
                    break;
                // A new dialog is built on every tap and prefilled only when both values are
                // known. Confirming with both fields non-empty parses them with Double.valueOf:
                // "170" becomes 170.0 and is shown as "170.0" followed by the row's literals.
                case R.id.personaldetail_editor_heightweight_rl:
                    heightWeightDialog = new HeightWeightDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                    if (!(height == null || weight == null)) {
                        heightWeightDialog.heightEdit
                                .setText(integerFormat.format(height));
                        heightWeightDialog.weightEdit
                                .setText(integerFormat.format(weight));
                    }
                    heightWeightDialog.setHeightWeightListener(new HeightWeightDialog.HeightWeightListener() {
                        @Override
                        public void onHeightWeightConfirmed(String height, String weight) {
                            if (!"".equals(height) && !"".equals(weight)) {
                                heightWeightHintText.setVisibility(View.GONE);
                                PersonalDetailsEditorActivity.this.height = Double
                                        .valueOf(height);
                                PersonalDetailsEditorActivity.this.weight = Double.valueOf(weight);
                                weightHeightText.setText(String
                                        .valueOf(PersonalDetailsEditorActivity.this.height)
                                        + ""
                                        + String.valueOf(PersonalDetailsEditorActivity.this.weight)
                                        + "");
                                editUser.setHeight(Double.valueOf(height));
                                editUser.setWeight(Double.valueOf(weight));
                            }
                        }
                    });

                    if (!heightWeightDialog.isShowing()) {
                        heightWeightDialog.show();
                    }
                    break;
                case R.id.personaldetail_editor_occupation_rl:
                    occupationEdit.setVisibility(View.VISIBLE);
                    occupationText.setVisibility(View.GONE);
                    occupationEdit.setText(occupationText.getText().toString());
                    occupationEdit.setSelection(occupationText.getText().toString().length());
                    occupationEdit.setFocusable(true);
                    occupationEdit.setFocusableInTouchMode(true);
                    occupationEdit.requestFocus();
                    showKeyboard(occupationEdit);
                    break;
                // The first tap creates and shows the dialog at once. Later taps reuse it and show
                // it after 500 ms, and only if it is not already showing, so repeated taps do not
                // stack shows.
                case R.id.personaldetail_editor_hometown_rl:
                    if (hometownDialog == null) {
                        hometownDialog = new HometownDialog2(PersonalDetailsEditorActivity.this, R.style.Dialog);
                        hometownDialog.setHometownListener(new HometownDialog2.HometownListener() {
                            @Override
                            public void onHometownSelected(String province, String city) {
                                hometownHintText.setVisibility(View.GONE);
                                hometownText.setText(province + "-" + city);
                                editUser.setProvince(province);
                                editUser.setCity(city);
                            }
                        });
                        hometownDialog.show();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!hometownDialog.isShowing()) {
                                    hometownDialog.show();
                                }
                            }
                        }, 500);
                    }
                    break;
                case R.id.personaldetail_editor_interest_rl:
                    interestEdit.setVisibility(View.VISIBLE);
                    interestText.setVisibility(View.GONE);
                    interestEdit.setText(interestText.getText().toString());
                    interestEdit.setSelection(interestText.getText().toString().length());
                    interestEdit.setFocusable(true);
                    interestEdit.setFocusableInTouchMode(true);
                    interestEdit.requestFocus();
                    showKeyboard(interestEdit);
                    break;
                case R.id.personaldetail_editor_often_rl:
                    oftenEdit.setVisibility(View.VISIBLE);
                    oftenText.setVisibility(View.GONE);
                    oftenEdit.setText(oftenText.getText().toString());
                    oftenEdit.setSelection(oftenText.getText().toString().length());
                    oftenEdit.setFocusable(true);
                    oftenEdit.setFocusableInTouchMode(true);
                    oftenEdit.requestFocus();
                    showKeyboard(oftenEdit);
                    break;
                // The dialog returns a label and a numeric id. The label is shown, and only the id
                // goes into editUser.
                case R.id.personaldetail_editor_maritalstatus_rl:
                    maritalStatusDialog = new MaritalStatusDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                    maritalStatusDialog.setListener(new MaritalStatusDialog.OnMaritalStatusListener() {
                        @Override
                        public void onSelected(String status, int mid) {
                            maritalStatusHintText.setVisibility(View.GONE);
                            maritalStatusText.setText(status);
                            editUser.setMaritalStatus(mid);
                        }
                    });
                    if (!maritalStatusDialog.isShowing()) {
                        maritalStatusDialog.show();
                    }
                    break;
                // The dialog used depends on the sex label currently displayed. When that label
                // matches neither branch, only a toast appears. Both dialogs write their numeric
                // id into editUser.
                case R.id.personaldetail_editor_piont_rl:
                    if (sexText.getText().toString().equals("")) {
                        personalityDialog = new PersonalityDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                        personalityDialog.setListener(new PersonalityDialog.OnPersonalityListener() {
                            @Override
                            public void onSelected(String personality, Integer pid) {
                                pointHintText.setVisibility(View.GONE);
                                pointText.setText(personality);
                                editUser.setPersonality(pid);
                            }
                        });
                        if (!personalityDialog.isShowing()) {
                            personalityDialog.show();
                        }
                    } else if (sexText.getText().toString().equals("")) {
                        personalityPickerDialog = new TemperamentDialog(PersonalDetailsEditorActivity.this,
                                R.style.Dialog);
                        personalityPickerDialog.setTemperamentListener(new TemperamentDialog.TemperamentTypeListener() {
                            @Override
                            public void onTemperamentSelected(String personality, Integer pid) {
                                pointHintText.setVisibility(View.GONE);
                                pointText.setText(personality);
                                editUser.setPersonality(pid);
                            }
                        });
                        if (!personalityPickerDialog.isShowing()) {
                            personalityPickerDialog.show();
                        }
                    } else {
                        Toast.makeText(PersonalDetailsEditorActivity.this, "", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Changing sex first clears any chosen personality, in the hint, the label and
                // editUser, because the personality dialog offered depends on the sex label. It
                // also clears the row's error background.
                case R.id.personaldetail_editor_sex_rl:
                    if (!pointHintText.getText().toString().equals("") || editUser.getPersonality() != null) {
                        pointHintText.setVisibility(View.VISIBLE);
                        pointHintText.setText("");
                        pointText.setText("");
                        editUser.setPersonality(null);
                    }
                    sexLayout.setBackgroundResource(R.drawable.interface_normal_bg);

                    sexDialog = new SexDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                    sexDialog.setListener(new SexDialog.OnSexListener() {
                        @Override
                        public void onSelected(String sex) {
                            sexHintText.setVisibility(View.GONE);
                            sexText.setText(sex);

                            // The label returned by SexDialog is mapped to 1 when it equals the
                            // literal and to 0 otherwise.
                            if (sex.equals("")) {
                                editUser.setSex(1);
                            } else {
                                editUser.setSex(0);
                            }
                        }
                    });

                    if (!sexDialog.isShowing()) {
                        sexDialog.show();
                    }
                    break;
                // Hides the keyboard through oftenEdit's window token, which belongs to the same
                // window as every field. It then checks the sex and nickname labels before saving.
                case R.id.personaldetail_editor_finish_ll:
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(oftenEdit.getWindowToken(),
                                0);
                    } catch (Exception e) {
                    }
                    // Three outcomes: both labels fail the check, both pass and the update is
                    // sent, or exactly one fails. Each failing row gets the error background.
                    if (sexText.getText().toString().equals("") && nicknameText.getText().toString().equals("")) {
                        Toast.makeText(PersonalDetailsEditorActivity.this, "请输入性别和昵称", Toast.LENGTH_LONG).show();
                        sexLayout.setBackgroundResource(R.drawable.interface_error_bg);
                        nicknameLayout.setBackgroundResource(R.drawable.interface_error_bg);
                    } else if (!nicknameText.getText().toString().equals("") && !sexText.getText().toString().equals("")) {
                        showProgress("", "");
                        // A personality of 0 is sent as null, so 0 is never submitted as a choice;
                        // the save prompt does the same.
                        if (editUser.getPersonality() != null && editUser.getPersonality() == 0) {
                            editUser.setPersonality(null);
                        }
                        ApiRequest.updateUserInfo(MyApplication.getUserId_2(), MyApplication.getToken(), editUser).send(getSelf(), 112);
                    } else {
                        if (sexText.getText().toString().equals("")) {
                            Toast.makeText(PersonalDetailsEditorActivity.this, "",
                                    Toast.LENGTH_LONG).show();
                            sexLayout.setBackgroundResource(R.drawable.interface_error_bg);
                        } else {
                            Toast.makeText(PersonalDetailsEditorActivity.this, "",
                                    Toast.LENGTH_LONG).show();
                            nicknameLayout.setBackgroundResource(R.drawable.interface_error_bg);
                        }
                    }
                    break;
            }
        }
    };

    // 焦点事件
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.personaldetail_editor_signature_edt:
                    if (!hasFocus) {
                        signatureText.setText(signatureEdit.getText().toString());
                        editUser.setSign(signatureEdit.getText().toString());
                        if (!"".equals(signatureEdit.getText().toString())) {
                            signatureEdit.setVisibility(View.GONE);
                            signatureText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.personaldetail_editor_occupation_edt:
                    if (!hasFocus) {
                        occupationText.setText(occupationEdit.getText().toString());
                        editUser.setJob(occupationEdit.getText().toString());
                        if (!"".equals(occupationEdit.getText().toString())) {
                            occupationEdit.setVisibility(View.GONE);
                            occupationText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.personaldetail_editor_interest_edt:
                    if (!hasFocus) {
                        interestText.setText(interestEdit.getText().toString());
                        editUser.setHobby(interestEdit.getText().toString());
                        if (!"".equals(interestEdit.getText().toString())) {
                            interestEdit.setVisibility(View.GONE);
                            interestText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.personaldetail_editor_often_edt:
                    if (!hasFocus) {
                        oftenText.setText(oftenEdit.getText().toString());
                        editUser.setOftenPlace(oftenEdit.getText().toString());
                        if (!"".equals(oftenEdit.getText().toString())) {
                            oftenEdit.setVisibility(View.GONE);
                            oftenText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.personaldetail_editor_nickname_edt:
                    if (!hasFocus) {
                        // The nickname is trimmed and passed through ImageUrlUtils.filterText
                        // before being stored. The visibility check uses the untrimmed text, so
                        // typing only spaces stores an empty nickname yet still hides the editor.
                        String nickname = nicknameEdit.getText().toString().trim();
                        nicknameText.setText(ImageUrlUtils.filterText(nickname));
                        editUser.setNickname(ImageUrlUtils.filterText(nickname));
                        if (!"".equals(nicknameEdit.getText().toString())) {
                            nicknameEdit.setVisibility(View.GONE);
                            nicknameText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    // 显示输入键盘的方法
    void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * The back key goes to exitOrPromptSave instead of the superclass handler, and false is
     * returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOrPromptSave();
        }
        return false;
    }

    /**
     * Moving focus to editorLayout commits any open inline edit before the comparison below, so
     * text still being typed counts as a change.
     */
    void exitOrPromptSave() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(oftenEdit.getWindowToken(),
                    0);
        } catch (Exception e) {
        }
        editorLayout.setFocusable(true);
        editorLayout.setFocusableInTouchMode(true);
        editorLayout.requestFocus();
        // 资料是否修改过
        if (!editUser.getProfileSnapshot().equals(MyApplication.user.getProfileSnapshot())) {
            showSaveConfirmDialog();
        } else if (editUser.getNickname() != null
                && !editUser.getNickname().equals("")) {
            if (!TextUtils.equals(editUser.getNickname(), MyApplication.user.getNickname())) {
                showSaveConfirmDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    // 是否提价资料确认框
    void showSaveConfirmDialog() {
        final PromptDialog dialog = new PromptDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
        dialog.setTopPrompt("您的资料已修改，是否要保存？");
        dialog.cancelButton.setText("");
        dialog.confirmButton.setText("");
        dialog.setListener(new PromptDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                showProgress("", "");
                if (editUser.getPersonality() != null && editUser.getPersonality() == 0) {
                    editUser.setPersonality(null);
                }
                ApiRequest.updateUserInfo(MyApplication.getUserId_2(), MyApplication.getToken(), editUser).send(getSelf(), 112);
            }
        });
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Merges the server's User into MyApplication.user field by field. Most text and number fields
     * are copied only when non-empty, non-null and not NaN, so missing values do not erase stored
     * ones. Each copied field is mirrored into userInfoData when it exists, and the plugin is then
     * synced from originalUserInfoData to userInfoData.
     */
    void saveUserInfo(User user) {

        // 用户是否改名
        if (!MyApplication.user.getNickname().equals(
                user.getNickname())) {
            nicknameChanged = true;
        }
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                MyApplication.user.setNickname(user.getNickname());
                if (userInfoData != null) {
                    userInfoData.setNickName(user.getNickname());
                    HostCommUtils.getInstance().getmUserMode().setNickname(user.getNickname());
                }
            }
            if (!TextUtils.isEmpty(user.getBirthday())) {
                MyApplication.user.setBirthday(user.getBirthday());
                if (userInfoData != null) {
                    // The plugin stores the birthday as epoch milliseconds; an unparsable date
                    // gives 0.
                    userInfoData.setBirth(parseDateToMillis(user.getBirthday(), "yyyy-MM-dd"));
                }
            }
            if (!TextUtils.isEmpty(user.getSign())) {
                MyApplication.user.setSign(user.getSign());
                if (userInfoData != null) {
                    userInfoData.setSign(user.getSign());
                }
            }
            // Concatenating with "" makes the text non-empty even for null, which becomes "null",
            // so marital status is always copied. The personality check below behaves the same
            // way.
            if (!TextUtils.isEmpty(user.getMaritalStatus() + "")) {
                MyApplication.user.setMaritalStatus(user.getMaritalStatus());
                if (userInfoData != null) {
                    userInfoData.setRelationship(user.getMaritalStatus());
                }
            }
            if (!TextUtils.isEmpty(user.getPersonality() + "")) {
                MyApplication.user.setPersonality(user.getPersonality());
                if (userInfoData != null) {
                    userInfoData.setPersonality(user.getPersonality());
                }
            }
            // Height and weight go to the plugin as whole numbers cut at the decimal point, so
            // 172.9 becomes 172.
            if (user.getHeight() != null
                    && !Double.isNaN(user.getHeight())) {
                MyApplication.user.setHeight(user.getHeight());
                if (userInfoData != null) {
                    userInfoData.setHeight(doubleToInt(user.getHeight()));
                }
            }
            if (user.getWeight() != null
                    && !Double.isNaN(user.getWeight())) {
                MyApplication.user.setWeight(user.getWeight());
                if (userInfoData != null) {
                    userInfoData.setWeight(doubleToInt(user.getWeight()));
                }
            }
            if (!TextUtils.isEmpty(user.getHobby())) {
                MyApplication.user.setHobby(user.getHobby());
                if (userInfoData != null) {
                    userInfoData.setHobby(user.getHobby());
                }
            }
            if (!TextUtils.isEmpty(user.getOftenPlace())) {
                MyApplication.user.setOftenPlace(user.getOftenPlace());
                if (userInfoData != null) {
                    userInfoData.setPlace(user.getOftenPlace());
                }
            }
            if (!TextUtils.isEmpty(user.getJob())) {
                MyApplication.user.setJob(user.getJob());
                if (userInfoData != null) {
                    userInfoData.setJob(user.getJob());
                }
            }
            // City and province update only MyApplication.user; the plugin data gets no copy here.
            if (!TextUtils.isEmpty(user.getCity())) {
                MyApplication.user.setCity(user.getCity());
            }
            if (!TextUtils.isEmpty(user.getProvince())) {
                MyApplication.user.setProvince(user.getProvince());
            }
            if (user.getLongitude() != null
                    && !Double.isNaN(user.getLongitude())) {
                MyApplication.user.setLongitude(user.getLongitude());
            }
            if (user.getLatitude() != null
                    && !Double.isNaN(user.getLatitude())) {
                MyApplication.user.setLatitude(user.getLatitude());
            }
            // Collects both avatar URLs. The plugin avatar is replaced only when both are present,
            // and while userInfoData is null neither URL is set, so the check below fails.
            ImageData avatarInfo = new ImageData();
            if (!TextUtils.isEmpty(user.getThumbUrl())) {
                MyApplication.user.setThumbUrl(user.getThumbUrl());
                if (userInfoData != null) {
                    avatarInfo.setThumbUrl(user.getThumbUrl());
                }
            }
            if (!TextUtils.isEmpty(user.getPicUrl())) {
                MyApplication.user.setPicUrl(user.getPicUrl());
                if (userInfoData != null) {
                    avatarInfo.setPicUrl(user.getPicUrl());
                }
            }
            if (!(TextUtils.isEmpty(avatarInfo.getPicUrl()) || TextUtils.isEmpty(avatarInfo.getThumbUrl()))) {
                userInfoData.setAvatar(avatarInfo);
            }
            if (user.getAccountState() != null) {
                MyApplication.user.setAccountState(user.getAccountState());
            }
            if (user.getAccountLevel() != null) {
                MyApplication.user.setAccountLevel(user.getAccountLevel());
            }
            if (user.getAge() != null) {
                MyApplication.user.setAge(user.getAge());
                if (userInfoData != null) {
                    userInfoData.setAge(user.getAge());
                }
            }

        }
        // Skipped when no plugin data was loaded; a JSONException from the sync is only logged.
        if (userInfoData != null) {
            try {
                PluginManager.getInstance().syncUserInfo(originalUserInfoData, userInfoData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true when the camera permission is already granted. Otherwise it requests the
     * permission with code 3 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    protected boolean checkCameraPermission() {
        return requestPermission(Manifest.permission.CAMERA, 3);
    }

    /**
     * Asks for the permission through ActivityCompat only when ContextCompat reports it as not
     * granted; the requestCode identifies the answer later.
     */
    public boolean requestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Permission code 3 is unrelated to activity result code 3. A grant here opens the camera; a
     * denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
        }
    }

    /**
     * Consumes DPAD center and Enter, both key down and key up, before dispatch, so these keys
     * never reach the focused view or onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fills a UserInfoData from MyApplication.user when no stored plugin JSON exists. A missing or
     * NaN height or weight becomes 0, and the birthday goes through parseDateToMillis, which
     * yields 0 when it cannot parse.
     */
    private void fillUserInfoData(UserInfoData userInfoData) {
        User user = MyApplication.user;
        userInfoData.setNickName(user.getNickname());
        userInfoData.setAge(user.getAge());
        ImageData data = new ImageData();
        data.setPicUrl(user.getPicUrl());
        data.setThumbUrl(user.getThumbUrl());
        userInfoData.setAvatar(data);
        userInfoData.setBirth(parseDateToMillis(user.getBirthday(), "yyyy-MM-dd"));
        if (user.getHeight() != null &&
                !Double.isNaN(user.getHeight())) {
            String height = user.getHeight() + "";
            // Keeps the digits before the decimal point of the Double's text, so 165.5 becomes
            // "165" and then 165.
            userInfoData.setHeight(Integer.parseInt(height.substring(0, height.indexOf("."))));
        } else {
            userInfoData.setHeight(0);
        }
        if (user.getWeight() != null &&
                !Double.isNaN(user.getWeight())) {
            String weight = user.getWeight() + "";
            userInfoData.setWeight(Integer.parseInt(weight.substring(0, weight.indexOf("."))));
        } else {
            userInfoData.setWeight(0);
        }
        userInfoData.setHobby(user.getHobby());
        // Joins the two parts with "-"; a null part appears as "null", so null values give
        // "null-null".
        userInfoData.setPlace(user.getProvince() + "-" + user.getCity());
        userInfoData.setJob(user.getJob());
        userInfoData.setSign(user.getSign());
        userInfoData.setRelationship(user.getMaritalStatus());
        userInfoData.setSex(user.getSex());
    }

    /**
     * 解析日期格式字符串,并返回从1970-01-01 00:00:00到该时间所经过的毫秒数
     *
     * @param dateStr 时间字符串
     * @param pattern 字符串格式
     * @return 毫秒数
     */
    public static long parseDateToMillis(final String dateStr, String pattern) {
        // SimpleDateFormat uses the default locale and time zone, so "1990-05-20" with
        // "yyyy-MM-dd" gives local midnight of that day. A ParseException, or any other throwable
        // such as a null dateStr, makes the method return 0.
        try {
            try {
                Date date = new SimpleDateFormat(pattern).parse(dateStr);
                if (date == null) {
                    return 0;
                }
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Converts by cutting the decimal text at the point: 58.7 becomes "58.7", then 58, and -1.5
     * becomes -1.
     */
    public int doubleToInt(double weight) {
        String w = weight + "";
        int i = Integer.parseInt(w.substring(0, w.indexOf(".")));
        return i;
    }
}
