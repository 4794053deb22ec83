/*
 * Shows one user's videos in a header grid and photos in a pull-to-refresh list. For that user's
 * own profile it adds an edit mode to select and delete items, plus buttons to publish new ones.
 * Server replies come through onResponse, keyed by request codes 111 and 112 (first page), 113
 * (next photo page) and 223 (delete). Clicks and adapter events are routed as handler messages
 * that open child screens, and their results come back in onActivityResult under 551, 552 and 331.
 * The videos and photos lists are the shared state. Every path that changes them ends in
 * refreshPhotos or refreshVideos, which push the lists to the adapters. For the owner, the first
 * page is cached per user, and leaving sets a result carrying cover URLs.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.Video;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicShowStateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicVideoPicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.user.adapter.PhotoAdapter;
import cn.pelderix.meetoftuhao.module.user.adapter.VideoAdapter;
import cn.pelderix.meetoftuhao.module.user.view.VideoAndPhotoHeader;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;

import frame.callback.http.ApiResponse;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.view.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoAndPhotoActivity extends DynamicShowStateActivity {
    private RelativeLayout topLayout;
    private LinearLayout backLayout;
    private TextView editText;
    private LinearLayout editLayout;
    private LinearLayout deleteLayout;

    /**
     * Passed to both adapters with each setVideos or setPics call. It becomes true only from the
     * edit button, and false again through the edit button, the back key or a successful delete.
     */
    private Boolean isEditing = false;// 是否在编辑状态下
    /**
     * Decided once in onCreate. It gates caching, the edit and add controls, and the cover result
     * set on leaving.
     */
    private Boolean isMe = false;
    private VideoAndPhotoHeader headerView;
    private LinearLayout bottomLayout;//编辑模式底部

    private VideoAdapter videoAdapter;
    private PhotoAdapter photoAdapter;
    private RefreshListView listView;

    private Long userId;
    /**
     * Computed in setupLayout and applied to the video header by refreshVideos.
     */
    private int multiRowHeight, singleRowHeight;

    /**
     * Replaced outright by refreshState and loadFirstPage, and changed in place elsewhere. The
     * refresh methods hand the current reference to the adapters each time.
     */
    private List<Video> videos = new ArrayList<>();
    private List<Pic> photos = new ArrayList<>();
    /**
     * Index of the next photo page for load-more: the server's pic_page plus one.
     */
    private int picPage = 0;

    /**
     * Created only for the owner, in refreshState; saving goes through the static CacheStore.save.
     */
    private CacheStore<List<Video>> videoCache;
    private CacheStore<List<Pic>> photoCache;

    private PromptDialog deleteDialog;

    /**
     * For the owner, shows the cached lists at once, then always asks for page 0. loadFirstPage
     * replaces the lists when the reply arrives. refreshPhotos and refreshVideos treat a null list
     * as empty.
     */
    private void refreshState() {
        if (isMe) {
            videoCache = new CacheStore<>();
            photoCache = new CacheStore<>();
            videos = videoCache.load("myVideoCache_" + userId);
            photos = photoCache.load("myPhotoCache_" + userId);
            refreshLists();
        }
        requestFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_videoandphoto);
        userId = SharedPrefsUtil.loadAppLong("videoAndPhoto_userId");

        // Compares primitive values because == on two Long objects compares references.
        if (MyApplication.user.getUserId().longValue() == userId.longValue())
            isMe = true;
        else
            isMe = false;
        // Clears any dynamic left over, so onStateRefreshed() only adds a post published after this screen
        // opened.
        MyApplication.dynamic = null;

        // Order matters. setupAdapters needs listView from bindViews. setupLayout uses the
        // headerView that setupAdapters creates. refreshState needs the adapters, header and row
        // heights before it calls refreshLists.
        bindViews();
        setupAdapters();
        setupLayout();
        refreshState();
        initViews();
    }

    private void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.user_videoandphoto_top_rl);
        topLayout.setOnClickListener(clickListener);
        backLayout = (LinearLayout) findViewById(R.id.user_videoandphoto_back_ly);
        backLayout.setOnClickListener(clickListener);
        editLayout = (LinearLayout) findViewById(R.id.user_videoandphoto_edit_ly);
        bottomLayout = (LinearLayout) findViewById(R.id.user_videoandphoto_bottom_ly);
        deleteLayout = (LinearLayout) findViewById(R.id.user_videoandphoto_delete_ly);
        editText = (TextView) findViewById(R.id.user_videoandphoto_edit_tx);

        listView = (RefreshListView) findViewById(R.id.user_videoandphoto_photo_gw);
    }

    private void setupAdapters() {

        headerView = new VideoAndPhotoHeader(this);
        // The header is added before setAdapter, as older Android ListView versions require.
        listView.addHeaderView(headerView.rootView);

        // Both adapters start with empty lists; the real data arrives later through setVideos and
        // setPics.
        List<Video> tempVideos = new ArrayList<>();
        videoAdapter = new VideoAdapter(handler, getSelf(), tempVideos, isEditing, isMe);
        headerView.videoGrid.setAdapter(videoAdapter);
        List<Pic> tempPics = new ArrayList<>();
        photoAdapter = new PhotoAdapter(handler, getSelf(), tempPics, isEditing, isMe);
        listView.setAdapter(photoAdapter);

        listView.setCanRefresh(true);
        listView.setOnRefreshListener(refreshListener);
        // Load-more stays off until a first-page reply reports pic_has_next.
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(null);
    }

    private void setupLayout() {
        // Example: with a width of 1080 and dpToPx returning 60 for 20 and 522 for 174, each
        // column is (1080 - 60) / 3 = 340 and the multi-row height is 340 + 522 = 862.
        int singleHeight = MyApplication.phoneInfo.dpToPx(169);// 视频单行
        singleRowHeight = singleHeight;
        int width = MyApplication.phoneInfo.width;
        int mWidth = (width - MyApplication.phoneInfo.dpToPx(20)) / 3;// 三等分宽度
        int multiHeight = mWidth + MyApplication.phoneInfo.dpToPx(174);
        multiRowHeight = multiHeight;

        if (isMe) {// 自己看自己的
            editLayout.setVisibility(View.VISIBLE);
            editLayout.setOnClickListener(clickListener);

            headerView.addPhotoButton.setOnClickListener(clickListener);
            headerView.addVideoButton.setOnClickListener(clickListener);
            deleteLayout.setOnClickListener(clickListener);
        } else {

            // Other users' profiles get no listeners on these buttons, so they act only as
            // empty-state text.
            headerView.addPhotoButton.setText("他的相册空空如也");
            headerView.addVideoButton.setText("他还没有视频呢");
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_videoandphoto_top_rl:// 点击顶部
                    listView.smoothScrollToPosition(0);
                    break;

                case R.id.user_videoandphoto_edit_ly:
                    // Leaving edit mode clears every selected flag, so later deletes start from
                    // nothing selected.
                    if (isEditing) {// 点击完成
                        clearSelection();
                        editText.setText("编辑");
                        bottomLayout.setVisibility(View.GONE);
                        isEditing = false;
                    } else {// 点击编辑
                        // Edit mode starts only when at least one photo or video exists. The early
                        // return also skips the adapter update below.
                        if (photos == null || photos.size() == 0) {
                            if (videos == null || videos.size() == 0)
                                return;
                        }
                        editText.setText("完成");
                        bottomLayout.setVisibility(View.VISIBLE);
                        isEditing = true;
                    }
                    // Re-sends both lists so the adapters redraw with the new isEditing value.
                    videoAdapter.setVideos(videos, isEditing);
                    photoAdapter.setPics(photos, isEditing);

                    break;
                case R.id.user_videoandphoto_back_ly:// 取消
                    // Only the owner returns cover URLs. Other users' profiles finish with no
                    // result set here.
                    if (isMe && videoAdapter != null && photoAdapter != null) {
                        setCoversResult();
                    }
                    finish();
                    break;
                case R.id.user_videoandphoto_delete_ly://点击删除
                    // 搜寻视频
                    List<String> photoIds = new ArrayList<>();
                    List<String> videoIds = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).isSelected()) {
                            videoIds.add("" + videos.get(i).getId());
                        }
                    }
                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).isSelected()) {
                            photoIds.add("" + photos.get(i).getId());
                        }
                    }
                    if (photoIds.size() == 0 && videoIds.size() == 0) {
                        showToast2("请选择要删除图片或视频");
                        return;
                    }
                    // 提示框
                    deleteDialog = new PromptDialog(getSelf(), R.style.Dialog);
                    deleteDialog.setTopPrompt("确定要删除吗?");
                    deleteDialog.setListener(new PromptDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showLoadingDialog("dele");
                            // Request 223. Items are removed from the lists only when onResponse
                            // sees ret == 0.
                            ApiRequest.deleteVideoAndPhoto(videoIds,photoIds).send(getSelf(), 223, "dele");
                        }
                    });
                    deleteDialog.show();
                    break;
                case R.id.user_videoandphoto_addphoto_btn:
                    // Add clicks go through the handler. This file never sends 34 or 36, but both
                    // adapters receive this handler.
                    handler.sendEmptyMessage(33);
                    break;
                case R.id.user_videoandphoto_addvideo_btn:
                    handler.sendEmptyMessage(35);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:// 点击加号
                    // Adding is ignored while in edit mode.
                    if (!isEditing) {
                        Intent intent = new Intent(VideoAndPhotoActivity.this, PublishDynamicActivity.class);
                        intent.putExtra("PublishDynamic", "VideoAndPhoto");
                        intent.putExtra("videoPicType", 1);
                        // The publish screen's result comes back as 331 and is merged in
                        // onActivityResult.
                        startActivityForResult(intent, 331);
                    }
                    break;
                case 35:// 点击加号
                    if (!isEditing) {
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        // Video publishing opens only on API level 14 or above; earlier levels
                        // show a warning instead.
                        if (currentapiVersion >= 14) {
                            Intent intent = new Intent(VideoAndPhotoActivity.this, PublishDynamicActivity.class);
                            intent.putExtra("PublishDynamic", "VideoAndPhoto");
                            intent.putExtra("videoPicType", 2);
                            startActivityForResult(intent, 331);
                        } else {
                            showVersionWarning();
                        }

                    }
                    break;
                // 去详情页
                case 34:
                    Intent intent = new Intent(getSelf(), PhotoDetailActivity.class);
                    // The whole photo list travels serialized, and request 551's result replaces
                    // its contents. msg.arg1 goes along as extra "p".
                    intent.putExtra("listphoto", (Serializable) photos);
                    intent.putExtra("p", msg.arg1);
                    intent.putExtra("isMe", isMe);
                    startActivityForResult(intent, 551);
                    break;

                case 36:// 去视频详情页
                    // The video detail screen takes Dynamic objects, so each video is copied into
                    // one with sex and score fixed at 0.
                    List<Dynamic> dynamics = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        Dynamic dynamic = new Dynamic();
                        dynamic.setCity(videos.get(i).getCity());
                        // The video id is carried in createTime; 331 results and onStateRefreshed() map
                        // createTime back to the id the same way.
                        dynamic.setCreateTime(videos.get(i).getId());
                        dynamic.setSex(0);
                        dynamic.setScore(0);
                        dynamic.setAddress(videos.get(i).getAddress());
                        dynamic.setCoverUrl(videos.get(i).getCoverUrl());
                        dynamics.add(dynamic);
                    }
                    Intent intent2 = new Intent(getSelf(), DynamicVideoPicDetailActivity.class);
                    intent2.putExtra("dynamic", (Serializable) dynamics);
                    intent2.putExtra("p", msg.arg1);

                    // Request 552's result names a video id to remove from the list.
                    startActivityForResult(intent2, 552);
                    break;

                default:
                    break;
            }
        }
    };

    private void requestFirstPage() {
        // Initial load is request 111 for page 0, with a loading dialog that onResponse dismisses.
        showLoadingDialog("videoAndPhoto");
        ApiRequest.getVideoAndPhoto(userId, 0).send(getSelf(), 111, "videoAndPhoto");
    }

    @Override
    public void onResponse(ApiResponse plusRequest, int requestCode) {
        // The dialog is dismissed for every request code before the reply is handled.
        dismissDialog();
        JSONObject resp = plusRequest.getJson();
        Logger.d("json", resp.toString());
        if (requestCode == 111) {
            loadFirstPage(resp);
        } else if (requestCode == 112) {
            loadFirstPage(resp);
        } else if (requestCode == 113) {
            loadMorePage(resp);
        } else if (requestCode == 223) {
            int ret = resp.optInt("ret");
            if (ret == 0) {
                showToast2("删除成功");
                // 在视频列表中删除
                List<Video> deleVideo = new ArrayList<Video>();
                // Matches are collected first and removed afterwards, because removing inside a
                // for-each over the same list throws ConcurrentModificationException.
                for (Video v : videos) {
                    if (v.isSelected() == true) {
                        deleVideo.add(v);
                    }
                }
                videos.removeAll(deleVideo);
                // 在图片列表中删除
                List<Pic> delePhoto = new ArrayList<Pic>();
                for (Pic p : photos) {
                    if (p.isSelected() == true) {
                        delePhoto.add(p);
                    }
                }
                photos.removeAll(delePhoto);

                // After a successful delete the screen leaves edit mode the same way the "完成"
                // click does.
                editText.setText("编辑");
                bottomLayout.setVisibility(View.GONE);
                isEditing = false;
                refreshLists();
            } else {
                showToast2(resp.optString("msg"));
            }
        }
    }

    private void loadFirstPage(JSONObject resp) {
        listView.finishRefresh();
        int ret = resp.optInt("ret");
        if (ret == 0) {
            // Both lists are replaced with the parsed ones. For the owner they are saved as the
            // new cache, which refreshState reads on the next open.
            videos = ResponseParser.parseVideos(resp);
            photos = ResponseParser.parsePics(resp);
            if (isMe) {
                CacheStore.save("myVideoCache_" + userId, videos);
                CacheStore.save("myPhotoCache_" + userId, photos);
            }

            boolean hasNext = resp.optBoolean("pic_has_next", false);
            if (hasNext) {
                // Example: a first page with pic_page 0 and pic_has_next true sets picPage to 1
                // and enables load-more.
                picPage = 1 + resp.optInt("pic_page");
                listView.setCanLoadMore(true);
                listView.setOnLoadListener(loadMoreListener);
            } else {
                listView.setCanLoadMore(false);
            }
            refreshLists();
        } else {
            showToast2(resp.optString("msg"));
        }
        // Runs in both branches, so pull-to-refresh works again even after a ret error.
        listView.setCanRefresh(true);
    }

    private void loadMorePage(JSONObject resp) {
        listView.finishLoadMore();
        int ret = resp.optInt("ret");
        if (ret == 0) {
            // Only pictures are read from later pages; videos come entirely from the first page.
            List<Pic> tempList = ResponseParser.parsePics(resp);
            photos.addAll(tempList);
            boolean hasNext = resp.optBoolean("pic_has_next", false);
            if (hasNext) {
                picPage = resp.optInt("pic_page") + 1;
                // Load-more is already enabled at this point. Only the last page turns it off.
                listView.setOnLoadListener(loadMoreListener);
            } else {
                listView.setCanLoadMore(false);
            }
            // Notifies the adapter directly instead of calling setPics; the empty-view state
            // cannot change after an append.
            photoAdapter.notifyDataSetChanged();
        } else {
            showToast2(resp.optString("msg"));
        }
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // A failed request ends both indicators, whichever one started it.
        listView.finishRefresh();
        listView.finishLoadMore();
    }

    // 下拉刷新事件监听
    private RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {

        @Override
        public void onRefresh() {
            showMessage("loadmore");
            // Ends any load-more in progress, then refetches page 0 as request 112.
            listView.finishLoadMore();
            if (NetworkUtils.isNetworkAvailable(VideoAndPhotoActivity.this)) {
                ApiRequest.getVideoAndPhoto(userId, 0).send(getSelf(), 112, "refresh");
            } else {
                // Without a network the refresh indicator closes 200 ms later and a toast is
                // shown.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.finishRefresh();
                    }
                }, 200);
                showToast2("您的网络不给力，请稍后重试");

            }
        }
    };

    // 加载更多事件监听
    RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            showMessage("refresh");
            listView.finishRefresh();
            if (NetworkUtils.isNetworkAvailable(VideoAndPhotoActivity.this)) {
                // Asks for the page stored in picPage as request 113, which loadMorePage appends.
                ApiRequest.getVideoAndPhoto(userId, picPage).send(getSelf(), 113, "loadmore");
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.finishLoadMore();
                    }
                }, 200);
                showToast2("您的网络不给力，请稍后重试");

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed child screens leave the lists unchanged.
        if (resultCode != RESULT_OK)
            return;
        Logger.d("requestCode", "" + requestCode);
        switch (requestCode) {
            case 551: // 图片详情页返回
                List<Pic> tempList = (List<Pic>) data.getSerializableExtra("listphoto");
                if (tempList != null) {
                    // Replaces the contents in place, keeping the same list object.
                    photos.clear();
                    photos.addAll(tempList);
                    refreshPhotos();
                }

                break;
            case 552:// 视频详情页返回
                // The id arrives as a string in the "voidPicId" extra and is compared to each
                // video's id as a long.
                String videoId = data.getStringExtra("voidPicId");
                Long videoIdL;
                if (videoId != null && videos != null) {
                    videoIdL = Long.valueOf(videoId);
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).getId().longValue() == videoIdL.longValue()) {
                            videos.remove(i);
                            refreshVideos();
                        }
                    }

                }

                break;
            // 发布动态返回 sex:1 图片 2视频
            case 331:
                // The sex field carries the type here (1 picture, 2 video) and createTime carries
                // the id, mirroring how case 36 packed videos.
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                if (dynamic == null)
                    return;
                switch (dynamic.getSex()) {
                    // A new picture goes in at index 0, so it shows first.
                    case 1:
                        Pic pic = new Pic();
                        pic.setId(dynamic.getCreateTime());
                        pic.setCity(dynamic.getCity());
                        pic.setCoverUrl(dynamic.getCoverUrl());
                        if (photos == null) {
                            photos = new ArrayList<>();
                        }
                        photos.add(0,pic);
                        refreshPhotos();
                        break;
                    case 2:
                        Video v = new Video();
                        v.setId(dynamic.getCreateTime());
                        v.setCity(dynamic.getCity());
                        v.setAddress(dynamic.getAddress());
                        if (videos == null) {
                            videos = new ArrayList<>();
                        }
                        videos.add(0,v);
                        refreshVideos();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Used after any wholesale change, so both empty views, the header height and both adapters
     * are updated together.
     */
    void refreshLists() {
        refreshPhotos();
        refreshVideos();

    }

    private void refreshPhotos() {
        // The empty photo view is shown both for a null list and for an empty one.
        if (photos == null || photos.size() == 0) {
            headerView.emptyPhotoView.setVisibility(View.VISIBLE);
        } else {
            headerView.emptyPhotoView.setVisibility(View.GONE);
        }
        photoAdapter.setPics(photos, isEditing);
    }

    private void refreshVideos() {
        if (videos == null || videos.size() == 0) {
            headerView.emptyVideoView.setVisibility(View.VISIBLE);
            headerView.videoLayout.getLayoutParams().height = singleRowHeight;
        } else {
            headerView.emptyVideoView.setVisibility(View.GONE);
            // Three or more videos get the taller header. Example: with 3 videos multiRowHeight
            // applies; with 2, singleRowHeight.
            if (videos.size() > 2) {
                headerView.videoLayout.getLayoutParams().height = multiRowHeight;
            } else {
                headerView.videoLayout.getLayoutParams().height = singleRowHeight;
            }
        }
        videoAdapter.setVideos(videos, isEditing);
    }

    /**
     * Clears selection on both lists. Called when leaving edit mode without deleting.
     */
    private void clearSelection() {
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setSelected(false);
            }
        }
        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                photos.get(i).setSelected(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode only leaves edit mode. It returns without calling super, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditing) {
            clearSelection();
            editText.setText("编辑");
            bottomLayout.setVisibility(View.GONE);
            isEditing = false;

            videoAdapter.setVideos(videos, isEditing);
            photoAdapter.setPics(photos, isEditing);
            return false;
        }
        // For any other key event the owner's cover result is set before default handling. For
        // back, that default handling finishes the activity.
        if (isMe && videoAdapter != null && photoAdapter != null) {
            setCoversResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets RESULT_OK carrying cover URLs; an empty list leaves its extra out entirely.
     */
    void setCoversResult() {
        Intent intent = new Intent();
        // The arrays follow list order, so newly added items, inserted at index 0, come first.
        if (videos != null && videos.size() > 0) {
            String[] vPath = new String[videos.size()];
            for (int i = 0; i < videos.size(); i++) {
                vPath[i] = videos.get(i).getCoverUrl();
            }
            intent.putExtra("videos", vPath);
        }
        if (photos != null && photos.size() > 0) {
            String[] photoPath = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                photoPath[i] = photos.get(i).getCoverUrl();
            }
            intent.putExtra("pics", photoPath);
        }
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onStateRefreshed() {
        super.onStateRefreshed();
        // Set by the publish flow. onCreate clears it, so only posts made after this screen opened
        // are added here.
        if (MyApplication.dynamic != null) {
            // 说明发送动态成功 dynamic sex:1 图片 0视频
            if (MyApplication.dynamic.getSex() == 0) {
                // 拼装videos
                Video v = new Video();
                v.setId(MyApplication.dynamic.getCreateTime());
                v.setCity(MyApplication.dynamic.getCity());
                v.setAddress(MyApplication.dynamic.getAddress());
                v.setDynamicId(MyApplication.dynamic.getDynamicId());
                //开启内审
                if (MyApplication.dataConfig != null && MyApplication.dataConfig.isReviewEnabled()) {
                    v.setReviewState(1);
                }
                if (videos == null) {
                    videos = new ArrayList<>();
                }
                videos.add(0, v);
                refreshVideos();
            } else if (MyApplication.dynamic.getSex() == 1 && MyApplication.dynamic.getPictures() != null) {
                // Each picture is inserted at index 0, so the batch ends up reversed. Pictures A,
                // B become B, A at the front of photos.
                for (MultiPictureBean p : MyApplication.dynamic.getPictures()) {
                    Pic pic = new Pic();
                    pic.setId(p.getId());
                    pic.setCoverUrl(p.getUrl());
                    pic.setWidth(p.getWidth());
                    pic.setHeight(p.getHeight());
                    pic.setDynamicId(MyApplication.dynamic.getDynamicId());
                    //开启内审
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.isReviewEnabled()) {
                        pic.setReviewState(1);
                    }
                    if (photos == null) {
                        photos = new ArrayList<>();
                    }

                    photos.add(0, pic);
                }
                refreshPhotos();
            }
            // Cleared after merging so the same post is not added again on the next state refresh.
            MyApplication.dynamic = null;
        }

    }
}
