package cn.pelderix.meetoftuhao.module.user;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.follow;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.texts;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.touch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apistandin.Backend;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.ChoiceVideoActivity;
import cn.pelderix.meetoftuhao.module.base.activity.RecordVideoActivity;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.AlbumModel;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SignActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BlackListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.module.user.activity.GiftActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MyFollowsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MyStampActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PersonalDetailsEditorActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhotoDetailActivity;
import cn.pelderix.meetoftuhao.module.user.activity.VideoAndPhotoActivity;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.module.user.view.BirthdayDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeadDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeightWeightDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import frame.cache.SharedPrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My profile and the social screens as a signed-in member uses them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ProfileJobsTest extends StartDriver.OnDevice {
    private static int members;
    private String token;

    @Before
    public void signIn() {
        token = register("小鹿");
        signInAs(members);
    }

    @Test
    public void minePageShowsMyProfileAndOpensTheDailySignIn() throws Exception {
        StartDriver.fetchDataConfig(); // as log-in fetches it: the operators show the stamp row
        MineActivity mine = launch(MineActivity.class, new Intent());

        assertTrue(texts(mine).contains("小鹿"));
        assertTrue(texts(mine).contains("ID:" + MyApplication.user.getUserId()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_mine_stamp_rl).getVisibility());
        mine.findViewById(R.id.user_mine_sign_btn).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dailySignInPaysOncePerDay() {
        SignActivity sign = launch(SignActivity.class, new Intent());
        TextView result = (TextView) sign.findViewById(R.id.find_sign_result_tx);

        sign.findViewById(R.id.find_sign_btn).performClick();
        assertTrue(waitUntil(() -> result.getText().toString().startsWith("签到成功")));
        long coins = ((Number) driver.call("user/balance.do", token).get("fcoin")).longValue();

        SignActivity again = launch(SignActivity.class, new Intent());
        again.findViewById(R.id.find_sign_btn).performClick();
        TextView second = (TextView) again.findViewById(R.id.find_sign_result_tx);
        assertTrue(waitUntil(() -> second.getText().toString().startsWith("今天已经签到过了")));
        assertEquals(coins, ((Number) driver.call("user/balance.do", token).get("fcoin")).longValue());
    }

    @Test
    public void myHomeShowsMyProfileFromTheServer() {
        driver.call("date/create.do", token, "type", 2, "type_name", "电影", "theme", "周末看电影", "date_at", "2030-01-01", "address", "三里屯");
        MeHomeActivity home = launch(MeHomeActivity.class, new Intent());

        assertTrue(waitUntil(() -> texts(home).contains("小鹿")));
        assertTrue(texts(home).contains("三里屯")); // my latest date, with the link to my dates
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_me_home_date_more).getVisibility());
    }

    @Test
    public void editedHeightAndWeightAreSavedOnLeaving() throws Exception {
        PersonalDetailsEditorActivity editor = launch(PersonalDetailsEditorActivity.class, new Intent());

        editor.findViewById(R.id.personaldetail_editor_heightweight_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.personaldetail_heightdialog_edt)).setText("180");
        ((EditText) picker.findViewById(R.id.personaldetail_weightdialog_edt)).setText("70");
        picker.findViewById(R.id.personaldetail_heightweightdialog_true_btn).performClick();
        editor.findViewById(R.id.personaldetail_editor_nickname_rl).performClick();
        ((EditText) editor.findViewById(R.id.personaldetail_editor_nickname_edt)).setText("小鹿鹿");
        editor.findViewById(R.id.personaldetail_editor_nickname_edt).clearFocus();
        editor.findViewById(R.id.personaldetails_back_ly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_prompt_confirm_btn).performClick();

        assertTrue(waitUntil(() -> info(token).optDouble("height") == 180));
        assertEquals(70, info(token).optDouble("weight"), 0);
        assertTrue(waitUntil(editor::isFinishing));
        assertEquals(180, MyApplication.user.getHeight(), 0);
        assertEquals("小鹿鹿", info(token).optString("nickname"));
    }

    @Test
    public void aProvinceDraggedToOnTheHometownWheelIsTheOneChosen() {
        PersonalDetailsEditorActivity editor = launch(PersonalDetailsEditorActivity.class, new Intent());
        touch(editor.findViewById(R.id.personaldetail_editor_hometown_rl));
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView provinces = (WheelView) picker.findViewById(R.id.provincewheel);

        dragUp(provinces, provinces.getHeight() / 5f * 2);
        touch(picker.findViewById(R.id.personaldetail_hometowndialog_sure_btn));

        String province = provinces.getCurrentItemValue();
        String[] shown = ((TextView) editor.findViewById(R.id.personaldetail_editor_hometown_text)).getText().toString().split("-");
        assertEquals(MyApplication.provinceContent[2], province);
        assertEquals(province, shown[0]);
        assertTrue(Arrays.asList(MyApplication.getCitiesMap().get(province)).contains(shown[1]));
    }

    /** A finger drawn up from the middle of a control by the given distance. */
    private static void dragUp(View control, float distance) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        View window = control.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - distance * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void heightAndWeightTakeAtMostThreeDigits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeightWeightDialog dialog = new HeightWeightDialog(activity, R.style.Dialog);

        dialog.heightEdit.setText("1805");
        dialog.weightEdit.setText("1000");

        assertEquals("180", dialog.heightEdit.getText().toString());
        assertEquals("100", dialog.weightEdit.getText().toString());
    }

    @Test
    public void birthdayYearsRunFrom99To18YearsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BirthdayDialog dialog = new BirthdayDialog(activity, R.style.Dialog, "2024-06-01", "1996-05-01");
        WheelView years = (WheelView) dialog.findViewById(R.id.yearwheel);

        assertEquals("1925", years.getAdapter().getItem(0));
        assertEquals("2006", years.getAdapter().getItem(years.getAdapter().getItemsCount() - 1));
        assertEquals("1996", years.getCurrentItemValue());
    }

    @Test
    public void followFromOthersHomeShowsInTheirFansList() throws Exception {
        register("阿青");
        int other = members;
        long otherId = info(login(other)).getLong("user_id");
        OthersHomeActivity home = openOthersHome(otherId);

        home.findViewById(R.id.user_others_home_attend_img).performClick();
        assertTrue(waitUntil(() -> follows(token).contains(otherId)));

        signInAs(other);
        MyFollowsActivity lists = launch(MyFollowsActivity.class, new Intent().putExtra("isFans", true));
        assertTrue(waitUntil(() -> texts(lists).contains("小鹿")));
    }

    @Test
    public void followingAFanBackMakesUsMutual() throws Exception {
        String otherToken = register("阿青");
        long otherId = info(otherToken).getLong("user_id");
        driver.call("user/follow.do", otherToken, "target_id", MyApplication.user.getUserId());
        MyFollowsActivity lists = launch(MyFollowsActivity.class, new Intent().putExtra("isFans", true));
        assertTrue(waitUntil(() -> texts(lists).contains("阿青")));

        TextView button = (TextView) lists.findViewById(R.id.user_follows_item_btn); // the one row: my fan
        assertEquals("关注", button.getText().toString());
        button.performClick();

        assertTrue(waitUntil(() -> texts(lists).contains("互相关注")));
        assertTrue(follows(token).contains(otherId));
    }

    @Test
    public void unfollowingFromMyFollowsListDropsTheRow() throws Exception {
        long otherId = info(register("阿青")).getLong("user_id");
        driver.call("user/follow.do", token, "target_id", otherId);
        MyFollowsActivity lists = launch(MyFollowsActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(lists).contains("已关注")));

        lists.findViewById(R.id.user_follows_item_btn).performClick();

        assertTrue(waitUntil(() -> !texts(lists).contains("阿青")));
        assertFalse(follows(token).contains(otherId));
    }

    @Test
    public void choosingAFollowedContactHandsItBack() throws Exception {
        long otherId = info(register("阿青")).getLong("user_id");
        driver.call("user/follow.do", token, "target_id", otherId);
        ChoiceFollowActivity choice = launch(ChoiceFollowActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(choice).contains("阿青")));

        choice.findViewById(R.id.user_follows_item_ll).performClick();
        idle(100);

        assertTrue(choice.isFinishing());
        User chosen = (User) shadowOf(choice).getResultIntent().getSerializableExtra("user");
        assertEquals(otherId, chosen.getUserId().longValue());
    }

    @Test
    public void blockedUserLeavesBothFollowListsAndCanBeUnblocked() throws Exception {
        String otherToken = register("老星");
        long otherId = info(otherToken).getLong("user_id");
        driver.call("user/follow.do", token, "target_id", otherId);
        driver.call("user/follow.do", otherToken, "target_id", MyApplication.user.getUserId());
        OthersHomeActivity home = openOthersHome(otherId);

        home.findViewById(R.id.user_others_home_top_main_more_img_rl1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.user_othershome_pop_block_ll).performClick();
        assertTrue(waitUntil(() -> !follows(token).contains(otherId)));

        MyFollowsActivity lists = launch(MyFollowsActivity.class, new Intent());
        idle(2000);
        assertFalse(texts(lists).contains("老星"));
        BlackListActivity blacklist = launch(BlackListActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(blacklist).contains("老星")));
        blacklist.findViewById(R.id.user_follows_item_btn).performClick();
        idle(100);
        AlertDialog unblock = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(unblock).clickOnItem(0);
        assertTrue(waitUntil(() -> !texts(blacklist).contains("老星")));
        assertEquals(0, ((List<?>) driver.call("user/blacks.do", token).get("list")).size());
    }

    @Test
    public void greetingFromOthersHomeIsSent() throws Exception {
        long otherId = info(register("阿青")).getLong("user_id");
        OthersHomeActivity home = openOthersHome(otherId);

        TextView greet = (TextView) home.findViewById(R.id.user_others_home_chat_say_hello_ly);
        greet.performClick();

        assertTrue(waitUntil(() -> "已打招呼".equals(greet.getText().toString())));
        assertFalse(greet.isEnabled());
    }

    @Test
    public void othersWantGoListShowsTheThemesTheyWantToGoTo() throws Exception {
        String otherToken = register("阿青");
        Object film = null;
        for (Object t : (List<?>) driver.call("theme/list.do", null).get("list")) {
            film = "电影".equals(((Map<?, ?>) t).get("name")) ? ((Map<?, ?>) t).get("id") : film;
        }
        driver.call("theme/interest.do", otherToken, "theme_id", film);
        OthersHomeActivity home = openOthersHome(info(otherToken).getLong("user_id"));
        assertTrue(waitUntil(() -> texts(home).contains("电影")));
        assertFalse(texts(home).contains("还没有想去的地方"));

        touch(home.findViewById(R.id.user_others_home_want_go_more));
        Activity wantGo = follow(home, WantGoActivity.class);

        assertTrue(waitUntil(() -> texts(wantGo).contains("电影")));
    }

    @Test
    public void myPhotoOpensFullSizeAndCanBeDeleted() throws Exception {
        Backend.Req upload = new Backend.Req();
        upload.path = "file/upload.do";
        upload.params.put("token", token);
        upload.files.put("file", new byte[] {1, 2, 3});
        driver.call("dynamic/publish.do", token, "content", "海边", "type", 1, "file_names",
                driver.server.backend.handle(upload).get("file_name"));
        SharedPrefsUtil.saveAppLong("videoAndPhoto_userId", MyApplication.user.getUserId());
        VideoAndPhotoActivity album = launch(VideoAndPhotoActivity.class, new Intent());
        assertTrue(waitUntil(() -> album.findViewById(R.id.user_videoandphoto_photo_photo_img_center) != null
                && album.findViewById(R.id.user_videoandphoto_photo_photo_img_center).isShown()));

        album.findViewById(R.id.user_videoandphoto_photo_photo_img_center).performClick();
        Activity detail = follow(album, PhotoDetailActivity.class);
        assertTrue(texts(detail).contains("1/1"));
        album.findViewById(R.id.user_videoandphoto_edit_ly).performClick();
        ListView rows = (ListView) album.findViewById(R.id.user_videoandphoto_photo_gw);
        rows.setSelection(rows.getHeaderViewsCount()); // scrolls down to the photos
        idle(500);
        album.findViewById(R.id.user_videoandphoto_photo_photo_img_center).performClick();
        album.findViewById(R.id.user_videoandphoto_delete_ly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_prompt_confirm_btn).performClick();

        assertTrue(waitUntil(() -> ((List<?>) driver.call("user/photos.do", token, "page", 0).get("pics")).isEmpty()));
    }

    @Test
    public void videoRecordedForTheAlbumIsUploadedAndShowsAsAVideo() throws Exception {
        token = StartDriver.signIn(driver.signUp(phone(++members), "secret1", "阿山", 1)).getToken(); // a man publishes without an invitation
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SharedPrefsUtil.saveAppLong("videoAndPhoto_userId", MyApplication.user.getUserId());
        VideoAndPhotoActivity album = launch(VideoAndPhotoActivity.class, new Intent());
        touch(album.findViewById(R.id.user_videoandphoto_addvideo_btn));
        PublishDynamicActivity publish = follow(album, PublishDynamicActivity.class);
        touch(StartDriver.addTile(publish)); // the + opens the recorder itself, no source dialog
        Intent record = follow(publish, RecordVideoActivity.class).getIntent();
        assertFalse(ShadowDialog.getLatestDialog() instanceof HeadDialog);
        // what the recorder hands back: the clip it wrote
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record_1.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(publish).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", clip.getPath()).putExtra("rotate", 90.0));
        touch(publish.findViewById(R.id.dynamic_publish_publish_btn1));
        assertTrue(waitUntil(() -> !((List<?>) driver.call("user/photos.do", token, "page", 0).get("videos")).isEmpty()));

        GridView videos = (GridView) launch(VideoAndPhotoActivity.class, new Intent()).findViewById(R.id.user_videoandphoto_video_gw);
        assertTrue(waitUntil(() -> videos.getAdapter().getCount() == 2)); // the add cell, then the video
        View cell = videos.getAdapter().getView(1, null, videos);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.user_videoandphoto_video_play_img).getVisibility());
        assertTrue(((List<?>) driver.call("user/photos.do", token, "page", 0).get("pics")).isEmpty());
    }

    @Test
    public void photoPickedForTheAlbumIsUploaded() throws Exception {
        token = StartDriver.signIn(driver.signUp(phone(++members), "secret1", "阿山", 1)).getToken(); // a man publishes without an invitation
        SharedPrefsUtil.saveAppLong("videoAndPhoto_userId", MyApplication.user.getUserId());
        VideoAndPhotoActivity album = launch(VideoAndPhotoActivity.class, new Intent());
        touch(album.findViewById(R.id.user_videoandphoto_addphoto_btn));
        PublishDynamicActivity publish = follow(album, PublishDynamicActivity.class);

        // the + tile offers the camera and the album, no video; the album hands back the photo picked
        touch(StartDriver.addTile(publish));
        Dialog source = ShadowDialog.getLatestDialog();
        assertFalse(source.findViewById(R.id.personaldetail_editor_headdialog_video_rl).isShown());
        StartDriver.pickFromAlbum(publish, source, "album_1.jpg");
        touch(publish.findViewById(R.id.dynamic_publish_publish_btn1));

        assertTrue(waitUntil(() -> ((List<?>) driver.call("user/photos.do", token, "page", 0).get("pics")).size() == 1));
    }

    @Test
    public void videoPickerListsTheDevicesVideos() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);

        ChoiceVideoActivity picker = launch(ChoiceVideoActivity.class, new Intent());

        GridView grid = (GridView) picker.findViewById(R.id.base_video_girdview);
        assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("[00:08]", texts(cell).toString());
        cell.performClick();
        idle(100);
        assertEquals("/sdcard/DCIM/v.mp4", shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void stampsBoughtShowInMyStamps() {
        Object tenStamps = null;
        for (Object t : (List<?>) driver.call("pay/stampInfo.do", token).get("stamp_nums")) {
            tenStamps = ((Map<?, ?>) t).get("id");
        }
        Object order = driver.call("pay/createOrder.do", token, "product_id", tenStamps, "kind", "stamp").get("out_trade_no");
        driver.server.backend.markPaid(String.valueOf(order)); // the payment provider reports the order paid

        MyStampActivity stamps = launch(MyStampActivity.class, new Intent());

        TextView balance = (TextView) stamps.findViewById(R.id.yh_user_my_stamp_tv);
        assertTrue(waitUntil(() -> "10".equals(balance.getText().toString())));
    }

    @Test
    public void giftBoughtForMeShowsInMyGifts() throws Exception {
        String giver = register("阿青");
        driver.server.backend.addExchangeCode("GIFT88", 100);
        driver.call("user/exchangeCode.do", giver, "exchange_code", "GIFT88");
        Object sunglasses = null;
        for (Object g : (List<?>) driver.call("mall/goods.do", giver, "category", "outfit").get("list")) {
            sunglasses = "墨镜".equals(((Map<?, ?>) g).get("name")) ? ((Map<?, ?>) g).get("id") : sunglasses;
        }
        assertEquals(0, ((Number) driver.call("mall/buy.do", giver, "goods_id", sunglasses,
                "target_id", MyApplication.user.getUserId()).get("ret")).intValue());
        SharedPrefsUtil.saveAppLong("gift_userId", MyApplication.user.getUserId());

        Activity gifts = launch(GiftActivity.class, new Intent());

        assertTrue(waitUntil(() -> texts(gifts).contains("价值 : 88银币")));
    }

    @Test
    public void photoSelectorShowsTheDevicesPhotosAndAlbums() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);

        PhotoSelectorActivity selector = launch(PhotoSelectorActivity.class, new Intent());

        GridView grid = (GridView) selector.findViewById(R.id.photo_choice_girdview);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 2));
        ListView albums = (ListView) selector.findViewById(R.id.photo_folder_listview);
        assertEquals(2, albums.getAdapter().getCount()); // all photos, then Camera
        assertEquals("Camera", ((AlbumModel) albums.getAdapter().getItem(1)).getName());
    }

    /** The device's media store: two photos in Camera and a thumbnail-sized one it leaves out; one 8-second video, no video thumbnails. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String kind = uri.getPathSegments().get(1) + "/" + uri.getLastPathSegment();
            for (Object[] row : "video/media".equals(kind) ? new Object[][] {{1L, "/sdcard/DCIM/v.mp4", 8000}}
                    : "video/thumbnails".equals(kind) ? new Object[0][] : new Object[][] {{"/sdcard/DCIM/a.jpg", "Camera", 2L, 50000L},
                    {"/sdcard/DCIM/b.jpg", "Camera", 1L, 60000L}, {"/sdcard/DCIM/c.jpg", "Camera", 3L, 100L}}) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ device and server

    private OthersHomeActivity openOthersHome(long userId) {
        SharedPrefsUtil.saveAppLong("othersHome_userId", userId);
        OthersHomeActivity home = launch(OthersHomeActivity.class, new Intent());
        View follow = home.findViewById(R.id.user_others_home_attend_img);
        assertTrue(waitUntil(() -> texts(home).size() > 0 && follow.isShown()));
        idle(500);
        return home;
    }

    private static String phone(int n) {
        return "1360000" + String.format("%04d", n);
    }

    private static String register(String nickname) {
        return driver.addMember(phone(++members), "secret1", nickname, null);
    }

    private static String login(int member) {
        return String.valueOf(driver.call("user/login.do", null, "phone", phone(member), "password", "secret1").get("token"));
    }

    /** Member n signed in on this device, as log-in leaves it. */
    private void signInAs(int member) {
        token = StartDriver.signIn(driver.call("user/login.do", null, "phone", phone(member), "password", "secret1")).getToken();
        MyApplication.concet();
    }

    private static JSONObject info(String token) {
        try {
            JSONObject reply = new JSONObject(driver.call("user/info.do", token));
            return reply.has("user") ? reply.getJSONObject("user") : reply;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<Long> follows(String token) {
        List<Long> ids = new ArrayList<>();
        for (Object u : (List<?>) driver.call("user/follows.do", token).get("list")) {
            ids.add(((Number) ((Map<?, ?>) u).get("user_id")).longValue());
        }
        return ids;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
