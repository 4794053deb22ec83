/*
 * Drives the screen where a logged-in user composes and publishes a date, taking a type, day and
 * time slot, place, theme text, payment type, a "by car" flag and an optional picture. onCreate
 * turns away users who are not logged in or have no invite binding, restores a preset theme place
 * from shared preferences and builds the dialogs in initViews. Picking a date type loads nearby
 * places (request 51), which feed the address dialog; picking one posts message 111 to the
 * handler, which fills the place fields and the picture. Publishing runs validateInput, then
 * either uploads the picture (request 333) or goes straight to fillCreateDate and the create call
 * (request 112). When the creation limit is reached, the form goes into CacheStore and the user is
 * sent to the VIP or charge screen instead.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.CreateDate;
import cn.pelderix.meetoftuhao.bean.RecommendPlace;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.date.adapter.PlaceAdapter;
import cn.pelderix.meetoftuhao.module.date.view.AddressDialog;
import cn.pelderix.meetoftuhao.module.date.view.CreateDateTimeDialog;
import cn.pelderix.meetoftuhao.module.date.view.CreateDateTypeDialog;
import cn.pelderix.meetoftuhao.module.date.view.PayTypeDialog;
import cn.pelderix.meetoftuhao.module.date.view.SolveHLvScrollView;
import cn.pelderix.meetoftuhao.module.date.view.TimeDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BindInvitationCodeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.SelectImgActivity;
import cn.pelderix.meetoftuhao.module.user.view.HeadDialog;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.AppEventTracker;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.cache.UriUtils;
import frame.callback.http.ApiResponse;
import frame.image.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PlaceAdapter.PlaceSelectListener, while the adapter itself is given the handler below
 * and reports picks through it.
 */
public class CreateDateActivity extends BaseActivity implements PlaceAdapter.PlaceSelectListener {

	private SimpleDraweeView picImage;
	private CreateDateTypeDialog dateTypeDialog;
	private CreateDateTimeDialog timeDialog;
	private TimeDialog dateDialog;
	private PayTypeDialog payTypeDialog;
	private AddressDialog addressDialog;
	private EditText themeEdit;
	private Button issueBtn;
	private Button addressBtn;
	private Button dateBtn;
	private ImageView backImage;
    private Button timeBtn;
    private String todayDate;
	private TextView addressText;
	private TextView dateTypeText;
	private TextView payTypeText;
	private TextView byCarText;
	/**
	 * Index chosen in the date type dialog; it is sent as the date type and also used as the tag
	 * for loading recommended places.
	 */
	private int dateTypeIndex;
 	/**
 	 * Time slot index from the time dialog, where -1 means none chosen; fillCreateDate maps it to
 	 * a time type.
 	 */
 	private int timeIndex = -1;
	/**
	 * Stays at 0 or 1 and is flipped by the "by car" text view.
	 */
	private int byCar = 0;
	/**
	 * Payment type id sent with the date, starting at 2 until the payment dialog reports another
	 * id.
	 */
	private int payType = 2;
	/**
	 * Index into dateOptions from the date dialog; initViews sets it to 0, the any-time entry.
	 */
	private int dateIndex = -1;
	private String address;
	private String latitude;
	private String longitude;
	/**
	 * Coordinates returned by the map picker (result 3333), used only when the selected place gave
	 * no latitude and longitude.
	 */
	private String longitudeFromMap;
	private String placeId;
	private String themeImageUrl;
	private String latitudeFromMap;
	private String dateTypeId;
    private String uploadedFileName;
    private String fileName;
    private String fileUrl;
    private String imgUrl;
    private String imgName;
    private String imagePath;
    /**
     * File URI handed to the camera as its output target, read back when camera result 1 arrives.
     */
    private Uri cameraUri;
    /**
     * Picture picked from the camera or album; it is what gets uploaded, and a null value keeps
     * the upload branch from running.
     */
    private File imageFile;
    WindowManager windowManager;
    boolean keyboardOpen;
    private boolean panelVisible;
	private HashMap<String, String> tagMap = new HashMap<>();
    private List<RecommendPlace> recommendPlaces = new ArrayList<>();
    private PlaceAdapter placeAdapter;
	private SolveHLvScrollView contentScrollView;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private CreateDate createDate = new CreateDate();

	private ImageView timeArrowImage;
	private ArrayList<String> dateOptions;
	private LinearLayout backLayout;
	private LinearLayout topLayout;
	private LinearLayout descLayout;
	private RelativeLayout picDisplayLayout;
	private RelativeLayout uploadPicLayout;

    /**
     * Handler created on the thread that constructs the activity, so PlaceAdapter and the address
     * dialog can post place picks (what 111) for handling on that thread.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 111:
                    // 选择了周边商家
                    RecommendPlace place = (RecommendPlace) msg.obj;
                    int position = msg.arg1;

                    if (place != null) {
                        // An id of 0 becomes a null placeId, so fillCreateDate later sends place
                        // id 0.
                        placeId = place.getId() == 0 ? null : place.getId() + "";
                        addressText.setText(place.getName());
                        longitude = place.getLongitude() == null ? null : place.getLongitude() + "";
                        latitude = place.getLatitude() == null ? null : place.getLatitude() + "";
                        address = place.getAddress();
                        // TYPE_NULL stops the keyboard from editing the place name once it comes
                        // from a picked place.
                        addressText.setInputType(InputType.TYPE_NULL);
                        // The map button stays enabled only when the place supplies both
                        // coordinates, checked through hasAddress.
                        addressBtn.setEnabled(hasAddress(longitude, latitude));
                        showPicView(true);
                        picImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(place.getImageUrl())));
                        // The tag marks this as the place's own picture, so the publish path will
                        // not upload it.
                        picImage.setTag("notCanUpload");
                    } else {
                        // 未选中商家时将商家信息置空
                        addressText.setText(address);
                        // With no place picked, the place coordinates and id are cleared, so
                        // fillCreateDate falls back to the map coordinates.
                        latitude = null;
                        longitude = null;
                        placeId = null;
                        picImage.setTag("canUpload");
                        // The picture area stays open only if the user already picked their own
                        // image.
                        if (imageFile == null) {
                            showPicView(false);
                        } else {
                            showPicView(true);
                        }
                    }
                    placeAdapter.notifyDataSetChanged();

                    picImage.requestLayout();
                    // Posted so the scroll runs after the layout request above has been measured.
                    contentScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int loc[] = new int[2];
                            descLayout.getLocationOnScreen(loc);
                            int tabTop = loc[1];
                            // Scrolls so the description block sits at the bottom edge of the
                            // scroll view, for example a block top of 1500 px and a view height of
                            // 1200 px gives 300 px, and negative targets are clamped to 0.
                            int scrollTo = tabTop - contentScrollView.getMeasuredHeight();
                            if (scrollTo < 0) {
                                scrollTo = 0;
                            }
                            contentScrollView.smoothScrollTo(0, scrollTo);
                        }
                    });
                    break;

                case 112:
                    RecommendPlace placeTemp = (RecommendPlace) msg.obj;
                    int positionTemp = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Refilled on each checkPermissions call; it only decides whether a request is needed.
	 */
	private List<String> deniedPermissions = new ArrayList<>();

	protected boolean checkLocationPermission() {
		String[] per = {Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};
		return checkPermissions(per, 6);
	}

	public boolean checkPermission(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			return false;
		}
		return true;
	}

	/**
	 * Returns true when every listed permission is granted. Otherwise it requests the whole list
	 * under requestCode and returns false, and the follow-up action then runs from
	 * onRequestPermissionsResult.
	 */
	public boolean checkPermissions(String[] permissions, int requestCode) {
		deniedPermissions.clear();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}
		if (deniedPermissions.size() > 0) {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
			return false;
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
		} else if (requestCode == 6) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openMap();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("xxx", "CreateDateActivity     onCreate");
		
		// A user who is not logged in goes to login with this class as the target, and the
		// activity closes before any view is built.
		if(MyApplication.user == null) {
			Navigator.toLogin(getSelf(), CreateDateActivity.class);
			finish();
			return;
		}
		
		// A user with bind state 0 and no invite code must bind a code first.
		if(MyApplication.user.getInviteBindState() == 0 && TextUtils.isEmpty(MyApplication.user.getInviteCode())) {
			startActivity2(BindInvitationCodeActivity.class);
			finish();
			return;
		}

        // Clears the form and picture stashed for the VIP or charge flow by an earlier visit.
        CacheStore.remove("jm_create_date_uploadimg_file");
        CacheStore.remove("jm_create_date_common_data");
        // These preferences hold a preset theme place; when address and id are both present,
        // initViews locks the place and date type fields, and a successful publish clears them.
        address = SharedPrefsUtil.loadAppStringOr("date_theme_adress", null);
        placeId = SharedPrefsUtil.loadAppStringOr("date_theme_id", null);
        latitude = SharedPrefsUtil.loadAppStringOr("date_theme_latitude", null);
        longitude = SharedPrefsUtil.loadAppStringOr("date_theme_longitude", null);
        themeImageUrl = SharedPrefsUtil.loadAppStringOr("date_theme_img_url", null);
        dateTypeId = SharedPrefsUtil.loadAppStringOr("date_theme_type_id", null);

        // initViews must run after setContentView, and refreshPlaceList(false) creates the adapter
        // that later calls refresh with true.
        setContentView(R.layout.meet_date_createdate);
		initViews();

        refreshPlaceList(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Another screen can bring this activity back with this extra set to "yes"; onNewIntent
        // stores the new intent so this check sees it, then the extra is nulled so it does not
        // fire twice.
        if(TextUtils.equals(getIntent().getStringExtra("create_am_success"), "yes")){
            Logger.d("xxx", "create_am_success");
            startActivity2(DetailTestActivitiy.class);
            getIntent().putExtra("create_am_success", (Serializable)null);
            finish();
        }

    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		
		Logger.d("xxx", "CreateDateActivity     onNewIntent");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.d("xxx", "CreateDateActivity     onDestory");
	}

    /**
     * 查询周边商家
     */
    private void loadRecommendPlaces(int tag) {

		// With no network nothing is sent and no loading dialog appears; the reply comes to
		// onResponse as request 51.
		if(NetworkUtils.isNetworkAvailable(getSelf())){
			showLoadingDialog("recommend_place");
			ApiRequest.getRecommendPlaces(MyApplication.getCity(), tag).send(getSelf(), 51, "recommend_place");
		}
	}

    /**
     * True only when both strings are non-empty.
     */
    protected boolean hasAddress(String longitude, String latitude) {
    	if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
    		return true;
    	}
    	return false;
    }

	@Override
	protected void onStart() {

		super.onStart();
	}

	void initViews() {
		descLayout = (LinearLayout) findViewById(R.id.meet_date_createdate_desc_ll);
		picDisplayLayout = (RelativeLayout) findViewById(R.id.yh_createdate_pic_display_rl);
		uploadPicLayout = (RelativeLayout) findViewById(R.id.yh_createdate_upload_pic_rl);
		uploadPicLayout.setOnClickListener(clickListener);
		picImage = (SimpleDraweeView) findViewById(R.id.createdate_pic_img);
		picImage.setOnClickListener(clickListener);
		picImage.setTag("notCanUpload");
		topLayout = (LinearLayout) findViewById(R.id.createdate_top_ly);
		contentScrollView = (SolveHLvScrollView) findViewById(R.id.createdate_content_sv);
		backLayout = (LinearLayout) findViewById(R.id.createdate_back_ll);
		backLayout.setOnClickListener(clickListener);
		backImage = (ImageView) findViewById(R.id.createdate_back_img);
		backImage.setOnClickListener(clickListener);
		windowManager = getWindowManager();
		dateBtn = (Button) findViewById(R.id.createdate_date_btn);
		dateBtn.setBackgroundResource(R.drawable.meet_createdate_date_shape);
		dateBtn.setOnClickListener(clickListener);
		
		timeBtn = (Button) findViewById(R.id.createdate_time_btn);
		timeBtn.setOnClickListener(clickListener);
		timeArrowImage = (ImageView) findViewById(R.id.createdate_time_img);
		issueBtn = (Button) findViewById(R.id.createdate_issue_btn);
		issueBtn.setOnClickListener(clickListener);
		addressBtn = (Button) findViewById(R.id.createdate_address_btn);
		addressBtn.setOnClickListener(clickListener);
		payTypeText = (TextView) findViewById(R.id.createdate_paytype_tv);
		payTypeText.setOnClickListener(clickListener);
		byCarText = (TextView) findViewById(R.id.createdate_bycar_tx);
		byCarText.setOnClickListener(clickListener);
		addressText = (TextView) findViewById(R.id.createdate_address_tv);
		addressText.setOnClickListener(clickListener);
        // A saved place with both address and id locks the address text and skips the date type
        // dialog further down.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(placeId)) {
            addressSet = true;
            addressText.setText(address);
            addressText.setInputType(InputType.TYPE_NULL);
            if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)){
				addressBtn.setEnabled(false);
			}
			else {
				addressBtn.setEnabled(true);
			}
        }
		dateTypeText = (TextView) findViewById(R.id.createdate_datetype_tv);
		dateTypeText.setOnClickListener(clickListener);
		themeEdit = (EditText) findViewById(R.id.createdate_theme_et);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		dateBtn.setText("");
		// The date button starts empty at index 0, which the date listener treats as any time.
		dateIndex =  0;

		// The list holds the any-time entry, then today, then 13 more days, 15 entries in all; the
		// lenient Calendar rolls day 31 plus 1 into the next month.
		dateOptions = new ArrayList<String>();
		dateOptions.add("");
		dateOptions.add(dateFormat.format(calendar.getTime()) + "");
		todayDate = dateFormat.format(calendar.getTime());
		for (int i = 0; i < 13; i++) {
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
			dateOptions.add(dateFormat.format(calendar.getTime()));
		}
		dateDialog = new TimeDialog(CreateDateActivity.this, R.style.Dialog, dateOptions);
		dateDialog.setListener(new TimeDialog.TimeSelectListener() {
			
			@Override
			public void onTimeSelected(String time, Integer index) {

				// Index 0 hides the time controls because an any-time date has no time slot; index
				// 1 shows the stored today string instead of the option text.
				dateIndex = index;
				dateBtn.setText(time);
				if(index == 0) { //任意时间
					timeBtn.setVisibility(View.GONE);
					timeArrowImage.setVisibility(View.GONE);
				} else if(index == 1) { //本日
					timeBtn.setVisibility(View.VISIBLE);
					timeArrowImage.setVisibility(View.VISIBLE);
					dateBtn.setText(todayDate);
				} else {
					timeBtn.setVisibility(View.VISIBLE);
					timeArrowImage.setVisibility(View.VISIBLE);
				}
			}
		});
		
		timeBtn.setText("");
		
		tagMap.put("", "");
		tagMap.put("", "一起去看场电影");
		tagMap.put("", "");
		tagMap.put("", "一起锻炼身体");
		tagMap.put("", "");
		tagMap.put("", "");
		tagMap.put("", "一场说走就走的旅行");
		tagMap.put("", "寻找有共同兴趣爱好的人");
		tagMap.put("", "谁能来教教我");
		tagMap.put("", "谁陪我去听他的演唱会");
		tagMap.put("", "做学霸，谁伴我左右");

        // Without a preset place, the type dialog opens at once, and picking a non-empty type
        // loads places for that type.
        if (!addressSet) {
			dateTypeDialog = new CreateDateTypeDialog(CreateDateActivity.this, R.style.Dialog);
			dateTypeDialog.setListener(new CreateDateTypeDialog.OnTypeSelectedListener() {

				@Override
				public void onSelected(String text, Integer index) {

                    dateTypeIndex = index;
                    if (!"".equals(text)) {
                        dateTypeText.setText(text);
                        dateTypeText.setEnabled(true);
                        loadRecommendPlaces(dateTypeIndex);
                    }
				}
			});
			dateTypeDialog.show();
        } else {
            // The preset type id is used as an index into MyApplication.dateType, and the field is
            // locked with its click listener removed.
            dateTypeIndex = Integer.parseInt(dateTypeId);
            dateTypeText.setText(MyApplication.dateType[dateTypeIndex]);
            dateTypeText.setInputType(InputType.TYPE_NULL);
            dateTypeText.setEnabled(false);
            dateTypeText.setOnClickListener(null);
        }

		// Index -1 from the time dialog clears the button, which fillCreateDate turns into time
		// type 1.
		timeDialog = new CreateDateTimeDialog(CreateDateActivity.this, R.style.Dialog);
		timeDialog.setListener(new CreateDateTimeDialog.OnItemSelectListener() {
			
			@Override
			public void onSelected(String text, Integer index) {

				timeIndex = index;
				if(index == -1) {
					timeBtn.setText("");
				} else {
					timeBtn.setText(text);
				}
			}
		});

		if (!TextUtils.isEmpty(themeImageUrl)) {
			Logger.d("StringUtils", "StringUtils");
			((RelativeLayout.LayoutParams) picDisplayLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
			// A preset picture gets a height of 312/720 of the screen width, for example 1080 px
			// wide gives 468 px.
			picDisplayLayout.getLayoutParams().height = MyApplication.phoneInfo.width * 312/720;
			picImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(themeImageUrl)));
			picImage.setTag("notCanUpload");
			picImage.setClickable(true);
			picImage.setVisibility(View.VISIBLE);
		}

		payTypeDialog = new PayTypeDialog(CreateDateActivity.this, R.style.Dialog);
		payTypeDialog.setListener(new PayTypeDialog.PayTypeListener() {

			@Override
			public void onPayTypeSelected(String payType, int payTypeId) {

				payTypeDialog.dismiss();
				payTypeText.setText(payType);
				CreateDateActivity.this.payType = payTypeId;
			}
		});
	}

	/**
	 * With false it builds the adapter over the current list; with true it hands the newly parsed
	 * list to that same adapter.
	 */
	private void refreshPlaceList(boolean refresh) {
        if (!refresh) {
            placeAdapter = new PlaceAdapter(this, handler, recommendPlaces);
        } else {
            placeAdapter.setData(recommendPlaces);
        }

	}

	/**
	 * True hides the upload prompt and shows the picture as a square the width of the screen;
	 * false brings the prompt back with a 15 dp bottom margin.
	 */
	private void showPicView(boolean hasPic) {

		if (hasPic) {
			uploadPicLayout.setVisibility(View.GONE);
			picImage.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) picDisplayLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
			picImage.getLayoutParams().height = MyApplication.phoneInfo.width;
			picImage.getLayoutParams().width = MyApplication.phoneInfo.width;
		} else {
			uploadPicLayout.setVisibility(View.VISIBLE);
			picImage.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) picDisplayLayout.getLayoutParams()).setMargins(0, 0, 0, MyApplication.phoneInfo.dpToPx(15));
		}
	}

    private void openMap() {
		// With a known address and coordinates, the map opens only to show the location; otherwise
		// MapActivity is opened for picking and returns as result 3333.
		if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			Intent intentMap = new Intent(this, DateMapActivity.class);
			intentMap.putExtra("addressLongitude", Double.parseDouble(longitude));
			intentMap.putExtra("addressLatitude", Double.parseDouble(latitude));
			intentMap.putExtra("place", address);
			intentMap.putExtra("title", "");
			startActivity(intentMap);
		} else {
			Intent intent = new Intent(CreateDateActivity.this,
					MapActivity.class);
			startActivityForResult(intent, 3333);
		}

	}


	private boolean addressSet = false;

	/**
	 * A non-VIP user goes to VipActivity with this class as the screen to open after success; a
	 * VIP user goes to the charge screen.
	 */
	protected void openVipOrCharge() {
		if (!MyApplication.isPrivilegeVip()) {
			startActivityWithClassExtra(VipActivity.class, "jump_class_after_openvip_success", CreateDateActivity.class);
		} else {
			startActivity2(ChargeCreateDateActivity.class);
		}
	}

	public void fillCreateDate() {
		// Copies the form into the shared createDate object; an empty placeId is sent as 0.
		createDate.placeId = TextUtils.isEmpty(placeId) ? 0 : Long.parseLong(placeId);
		createDate.type = dateTypeIndex;
		createDate.theme = themeEdit.getText().toString();
		String unit = "";
		// Time slot indexes -1, 0, 1 and 2 map to time types 1, 3, 4 and 5.
		if(timeIndex == -1) {
			createDate.timeType = 1;
		} else if(timeIndex == 0) {
			createDate.timeType = 3;
		} else if(timeIndex == 1) {
			createDate.timeType = 4;
		} else if(timeIndex == 2) {
			createDate.timeType = 5;
		}
		// Any time overrides the slot with type 2 and a date seven days ahead, for example day 28
		// of a 31-day month becomes day 4 of the next month.
		if(dateIndex == 0) { //任意时间
			createDate.timeType = 2;
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
			createDate.dateAt = dateFormat.format(calendar.getTime()) + unit;
		} else {
			createDate.dateAt = dateBtn.getText().toString() + unit;
		}
		createDate.address = addressText.getText().toString();
        // Place coordinates win only when both are present; otherwise the map picker's values are
        // sent, and these may be null.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            createDate.longitude = longitude;
            createDate.latitude = latitude;
        } else {
            createDate.longitude = longitudeFromMap;
            createDate.latitude = latitudeFromMap;
        }
		createDate.typeName = dateTypeText.getText().toString();
		createDate.paymentType = payType;
		createDate.byCar = byCar;
		createDate.imgName = imgName;
        createDate.fileName = fileName;
        createDate.uploadFileName = uploadedFileName;
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast.
	 */
	Boolean validateInput() {

		if(dateTypeText.getText().toString().equals("")) {
			showToast2("");
			return false;
		} else if (getMinutesToDate() < 0) {
            showToast2("不可以小于当前时间");
		    return false;
        } else if (getMinutesToDate() > 43200) {
            showToast2("");
			return false;
		} else if(addressText.getText().toString().equals("")) {
			showToast2("");
			return false;
		} else if(trimSpaces(themeEdit.getText().toString().trim()).equals("")) {
			showToast2("");
			return false;
		 }
		return true;
	}

    /**
     * Parses the date button and time button text as "yyyy-MM-dd HH:mm" and returns whole minutes
     * from now until then.
     */
    long getMinutesToDate(){
        Date dateToDate;
        Date currentDate;
		try{
			dateToDate = dateTimeFormat.parse(dateBtn.getText().toString() + " " + timeBtn.getText().toString());
			// Formatting and reparsing drops the seconds from the current time, so both sides are
			// whole minutes.
			currentDate = dateTimeFormat.parse(dateTimeFormat.format(new Date()).toString());
		}catch (ParseException ex){
            ex.printStackTrace();
            // Any parse failure returns 0, which passes both range checks in validateInput.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // Milliseconds divided by 1000 and then 60, so 90 000 ms gives 1 minute.
        return (dateToDate.getTime() - currentDate.getTime()) / 1000 / 60;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the form keeps its earlier picture and
        // address.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The captured photo's path goes to SelectImgActivity, and the processed path
                // comes back as result 4.
                imageFile = new File(UriUtils.getPath(getSelf(), cameraUri));
                Intent intent = new Intent(this, SelectImgActivity.class);
                intent.putExtra("img", imageFile.getPath());
                startActivityForResult(intent, 4);
                break;
            case 2:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                    try {
                        // Writes the returned bitmap as avatar.png in the image cache, and
                        // failures only show a toast.
                        File f = new File(MyApplication.IMAGE_CACHE, "avatar.png");
                        f.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast2("裁剪图片出错");
                    }
                }
                break;
            case 3:
                String filePath = data.getStringExtra("filePath");
                try {
                    imageFile = new File(filePath);
                    Logger.d("nnnnnnn", Uri.decode(imageFile.getPath()) + "");
                    Intent intent1 = new Intent(this, SelectImgActivity.class);
                    intent1.putExtra("img", Uri.decode(imageFile.getPath()));
                    startActivityForResult(intent1, 4);
                } catch (Exception e) {
                    showToast2("未知图片来源");
                }
                break;
            case 4:
                imagePath = data.getStringExtra("path");
                Logger.d("imgPath", imagePath + "");
                // The picture is shown only when a source file was chosen, and it is tagged
                // canUpload so publishing uploads imageFile.
                if (imageFile != null) {
                    Bitmap bm = BitmapUtils.getBitmap(imagePath);
                    picImage.setVisibility(View.VISIBLE);
                    picImage.setImageBitmap(bm);
                    picImage.setTag("canUpload");
                    showPicView(true);
                }
                break;

            // The map result sets only the map coordinates and the address text, leaving the place
            // id and place coordinates as they were.
            case 3333:
                // 地图
                latitudeFromMap = data.getExtras().getString("address_latitude");
                longitudeFromMap = data.getExtras().getString("address_longitude");
                String addressMap = data.getExtras().getString("address");
                addressText.setText(addressMap);
                break;
            default:
                break;
        }
    }

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
        // On success the returned file details are stored and the date is created as request 112;
        // on failure the loading dialog closes and the server message is shown.
        if (requestCode == 111) {
            if (response.getJson().optInt("") == 0) {
                fileName = response.getJson().optString("file_name");
                fileUrl = response.getJson().optString("url");
                imgUrl = response.getJson().optString("img_url");
                imgName = response.getJson().optString("img_name");
                fillCreateDate();
                ApiRequest.createDate(createDate).send(getSelf(), 112, "createdate");
            } else {
                dismissDialog();
                showToast2(response.getJson().optString("msg"));
            }
		} else if(requestCode == 112) {
			dismissDialog();
			if (response.getJson().optInt("") == 0) {
                // The success toast depends on whether the config puts dates under audit.
                if (MyApplication.dataConfig != null && MyApplication.dataConfig.isDateAudit()){
                    showToast2("约会审核中，请耐心等待");
                }else {
                    showToast2("发布约会成功");
                }

                SharedPrefsUtil.saveAppLong("appointmentID", response.getJson().optLong("date_id"));
                SharedPrefsUtil.saveAppLong("issueID", MyApplication.getUserId_2());
                SharedPrefsUtil.saveAppString("pageTag", "CreateDate");
                // Clears the preset place so the next visit starts with an empty form.
                SharedPrefsUtil.saveAppString("date_theme_adress", null);
                SharedPrefsUtil.saveAppString("date_theme_latitude", null);
                SharedPrefsUtil.saveAppString("date_theme_longitude", null);
                SharedPrefsUtil.saveAppString("date_theme_id", null);
                SharedPrefsUtil.saveAppString("date_theme_img_url", null);
                address = null;
				latitude = null;
				longitude = null;
				placeId = null;
				themeImageUrl = null;
				addressSet = false;

				startActivity2(DetailTestActivitiy.class);
				// Counts this creation against the limit checked before publishing, and saves the
				// application state.
				MyApplication.dataConfig.setCreateDateCount(MyApplication.dataConfig.getCreateDateCount() + 1);
				MyApplication.save();
                MobclickEventUtil.onCreateDateSuccess();
                AppEventTracker.createDate();
                finish();
            } else {
                showToast2(response.getJson().optString("msg"));
            }
        }else if(requestCode == 333){ // 上传约会主题图片
            if (response.getJson().optInt("") == 0) {
                uploadedFileName = response.getJson().optString("file_name");
                fillCreateDate();
                ApiRequest.createDate(createDate).send(getSelf(), 112, "createdate");
            }else {
                dismissDialog();
                showToast2(response.getJson().optString("msg"));
            }
        } else if (requestCode == 51) {
            dismissDialog();
            if (response.getJson().optInt("") == 0) {
                recommendPlaces = ResponseParser.parseRecommendPlaces(response.getJson());
                // An empty or null list leaves the adapter showing its earlier data.
                if (recommendPlaces != null && recommendPlaces.size() > 0) {
                    refreshPlaceList(true);
                }
            } else {
                showToast2(response.getJson().optString("msg"));
            }
        }
	}

	@Override
	public void onRequestError(int requestKey) {
		super.onRequestError(requestKey);
	}

	protected String trimSpaces(String value) {
		// Collapses each run of two or more spaces into one, for example "a   b" becomes "a b".
		return value.replaceAll(" {2,}", " ");
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// A new timestamped file name each time keeps a new capture from overwriting an older one.
		cameraUri = Uri.fromFile(new File(MyApplication.IMAGE_CACHE,
				"tmp_avatar_" + String.valueOf(System.currentTimeMillis())
						+ ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		try {
			// If no camera app can handle the intent, the exception is caught and nothing else
			// happens.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openAlbum() {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra("multiselect", false);
		startActivityForResult(intent, 3);
	}

	/**
	 * One listener serves every clickable view and picks the action by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@SuppressLint("ResourceAsColor") @Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.createdate_datetype_tv:
				// The type dialog is built here only when initViews skipped it for a preset place.
				if(dateTypeDialog == null){
					dateTypeDialog = new CreateDateTypeDialog(CreateDateActivity.this, R.style.Dialog);
					dateTypeDialog.setListener(new CreateDateTypeDialog.OnTypeSelectedListener() {

						@Override
						public void onSelected(String text, Integer index) {

                            dateTypeIndex = index;
                            if (!"".equals(text)) {
                                dateTypeText.setText(text);
                                dateTypeText.setEnabled(true);
                                loadRecommendPlaces(dateTypeIndex);
                            }

						}
					});
				}
				dateTypeDialog.show();
				break;
			case R.id.createdate_issue_btn:
				if (validateInput()) {
					showLoading("");
					    // The picture is uploaded only when it is the user's own choice (tag
					    // canUpload) and a file exists.
					    if ("canUpload".equals((String)picImage.getTag()) && imageFile != null) {
                            // A limit of -1 means no limit; otherwise, for example, limit 3 with
                            // count 3 stops publishing.
                            if (MyApplication.dataConfig.getCreateDateLimit() != -1
                                    && MyApplication.dataConfig.getCreateDateLimit() <= MyApplication.dataConfig.getCreateDateCount()) {
                                dismissDialog();

                                fillCreateDate();

                                //需要上传图片
                                CacheStore.put("jm_create_date_uploadimg_file", imageFile);
                                CacheStore.put("jm_create_date_common_data", createDate);

                                MobclickEventUtil.onCreateDateLimit();
                                openVipOrCharge();
                                return;
                            }
                            try {
                                // The upload reply comes back as request 333, which then creates
                                // the date.
                                ApiRequest.uploadDateImage(imageFile).send(getSelf(), 333, "upload_img");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Logger.d("xxx", "发布限制次数=  " + MyApplication.dataConfig.getCreateDateLimit() + "" + MyApplication.dataConfig.getCreateDateCount());

                            // Same limit check as the upload branch, but only the form is stashed
                            // because there is no picture.
                            if (MyApplication.dataConfig.getCreateDateLimit() != -1
                                    && MyApplication.dataConfig.getCreateDateLimit() <= MyApplication.dataConfig.getCreateDateCount()) {
                                dismissDialog();

                                fillCreateDate();

                                CacheStore.put("jm_create_date_common_data", createDate);

                                MobclickEventUtil.onCreateDateLimit();
                                openVipOrCharge();
                                return;
                            }

                            // With no picture to upload, the form is sent directly as request 112.
                            fillCreateDate();
                            ApiRequest.createDate(createDate).send(getSelf(), 112, "createdate");
                        }}
				
					break;
				case R.id.createdate_address_btn:
					// Without location permission this returns false and openMap runs later from
					// the permission callback.
					if (checkLocationPermission()) {
						openMap();
					}
					
					break;
				case R.id.createdate_paytype_tv:
					payTypeDialog.show();
					break;
				case R.id.createdate_back_ll:
					finish();
				break;
				case R.id.createdate_time_btn:
					timeDialog.show();
					break;
				case R.id.createdate_bycar_tx:
                    // Toggles between 0 and 1, switching the text color and check icon to match.
                    if (byCar == 1) {
                        byCarText.setTextColor(getResources().getColor(R.color.default_checkbox2));
                        byCarText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.issuedate_btn_choose_nor), null, null, null);
                        byCar = 0;
                    } else {
                        byCarText.setTextColor(getResources().getColor(R.color.meet_text_color));
                        byCarText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.issuedate_btn_choose_pre), null, null, null);
                        byCar = 1;

                    }
					break;
				case R.id.createdate_address_tv:
					// A new dialog over the current place list is built on each tap.
					addressDialog = new AddressDialog(CreateDateActivity.this, R.style.Dialog, recommendPlaces);
					addressDialog.setListener(new AddressDialog.AddressIssueListener() {

                        @Override
                        public void onIssue(String address, int position) {

                            addressDialog.dismiss();
                            CreateDateActivity.this.address = address;
                            RecommendPlace place = null;
                            // A negative position means no place was chosen, so a null place goes
                            // to the handler and clears the place fields.
                            if (position >= 0) {
                                place = recommendPlaces.get(position);
                            }

                            // Carries the place and its position as message 111 to the handler.
                            handler.obtainMessage(111, position, 0, place).sendToTarget();
                        }
                    });
					addressDialog.show();
					break;
				case R.id.createdate_date_btn:
					dateDialog.show();
					break;
                case R.id.createdate_pic_img:
                case R.id.yh_createdate_upload_pic_rl: //选择约会图片
                        final HeadDialog headDialog = new HeadDialog(CreateDateActivity.this,
                                R.style.Dialog);
                        headDialog.show();
                        headDialog.setSourceListener(new HeadDialog.SourceListener() {
                            @Override
                            public void onSourceSelected(String source) {
                                if (TextUtils.equals(source, "photograph")) {
                                    // Without camera permission, the request uses code 3 and the
                                    // camera opens from the permission callback.
                                    if (checkPermission(Manifest.permission.CAMERA, 3)) {
                                        openCamera();
                                    }

                                } else if (TextUtils.equals(source, "album")) {
                                    openAlbum();
                                }
                            }
                        });
                    break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Center and Enter key events are consumed here and never reach the views.
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public void onKeyboardStateChanged(boolean appeared, boolean panelAppeared) {
		// Stores the keyboard and panel state.
		this.keyboardOpen = appeared;
		this.panelVisible = panelAppeared;
	}
}
