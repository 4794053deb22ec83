/*
 * Builds and updates the header of a date-theme detail screen: title, interest count, a want-go
 * toggle and a row of interested users' avatars. The header talks back to its owner only through
 * the given Handler, posting what 10 with an Integer 1 or 0 when the toggle flips and what 12 when
 * an avatar is tapped. setData fills the header at first. addInterestView then adds or removes
 * single avatars while keeping at most six children, slots 0 to 4 for avatars and slot 5 for an
 * avatar or a "more" view. The toggle state lives in the image tag, "1" for collected and "0" for
 * not.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DateThemeHeader {

	public View headerView = null;
	private Context context;
	public SimpleDraweeView themePic;
	private TextView titleTx;
	private RelativeLayout numRl;
	private LinearLayout numLayout;
	private LinearLayout numDefaultLayout;
	private TextView wantGoNumTx;
	private TextView numDefaultTx;
	private LinearLayout wantGoLayout;
	private ImageView wantGoImg;
	/**
	 * Read by addInterestView to decide whether the row overflows; only setData assigns it in this
	 * class, though the field is public.
	 */
	public long interestNum;
	public LinearLayout interestContainer;
	private int columnCount = 1;
	private Handler handler;
	/**
	 * Value given to setData; when true the current user sits at index 0 of users, so the refill
	 * index after a removal is shifted by one.
	 */
	private boolean isCollected;
	/**
	 * The list from setData, possibly reordered; addInterestView reads users 4 to 6 from it when
	 * refilling slots.
	 */
	private List<User> users;

	public DateThemeHeader(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		// Inflated with no parent, so the owner must attach headerView itself.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.yh_date_theme_detail_head, null);
		initViews();
	}

	private void initViews() {
		themePic = (SimpleDraweeView) headerView
				.findViewById(R.id.yh_theme_detail_pic);
		titleTx = (TextView) headerView
				.findViewById(R.id.yh_theme_detail_title_tx);
		numRl = (RelativeLayout) headerView
				.findViewById(R.id.yh_theme_detail_header_num_rl);
		numLayout = (LinearLayout) headerView
				.findViewById(R.id.yh_theme_detail_header_num_ll);
		wantGoNumTx = (TextView) headerView
				.findViewById(R.id.yh_theme_detail_wantgo_num_tx);
		numDefaultLayout = (LinearLayout) headerView
				.findViewById(R.id.yh_theme_detail_header_num_default_ll);
		numDefaultTx = (TextView) headerView
				.findViewById(R.id.yh_theme_detail_wantgo_num_default_tx);
		interestContainer = (LinearLayout) headerView
				.findViewById(R.id.report);
		wantGoLayout = (LinearLayout) headerView
				.findViewById(R.id.yh_theme_detail_wantgo_img_ll);
		wantGoImg = (ImageView) headerView
				.findViewById(R.id.yh_theme_detail_wantgo_img);
		wantGoImg.setTag("0");
		wantGoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no logged-in user the toggle is left unchanged and login opens, with
				// "goBackOnlyFinish" set to true so it returns here.
				if (MyApplication.user == null) {
					Navigator.toLogin(context, DateThemeDetailActivity.class,
							"goBackOnlyFinish", true);
					return;
				}
				// The image and tag flip at once and the owner is told through the Handler; the
				// avatar row is not changed here.
				if ("0".equals(wantGoImg.getTag())) {
					wantGoImg.setImageResource(R.drawable.place_icon_collect);
					wantGoImg.setTag("1");
					handler.obtainMessage(10, 1).sendToTarget();
				} else {
					wantGoImg.setImageResource(R.drawable.place_icon_uncollect);
					wantGoImg.setTag("0");
					handler.obtainMessage(10, 0).sendToTarget();
				}
			}
		});
	}

	/**
	 * 添加 add 1 remove 0
	 * 
	 * @param type
	 */
	public void addInterestView(int type, User user, int index) {
		SimpleDraweeView imgView = null;
		RelativeLayout rl = null;

		View view = LayoutInflater.from(context).inflate(R.layout.imageview,
				null);
		imgView = (SimpleDraweeView) view.findViewById(R.id.add_img);
		rl = (RelativeLayout) view.findViewById(R.id.all_rl);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int position = 0;
		if (1 == type) {
			if (interestContainer.getChildCount() > 0
					&& interestContainer.getChildCount() < 6) {
				if (user != null) {
					imgView.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(user
							.getHeadUrl())));
				}
				lp.setMargins(0, 0, MyApplication.phoneInfo.dpToPx(11), 0);
				if (0 != index) {
					position = index;
				}
			} else if (interestContainer.getChildCount() == 6) {
				if (user != null) {
					if (interestNum >= 7) {
						Logger.d("interestNum >= 7", "5");
						interestContainer.removeViewAt(4);
						addInterestView(1, user, 0);
						return;
					} else {
						Logger.d("interestNum >= 7", "2");
						interestContainer.removeViews(4, 2);
						addInterestView(1, user, 0);
					}
				} else {
					interestContainer.removeViewAt(5);
				}
				rl.setVisibility(View.VISIBLE);
				imgView.setVisibility(View.GONE);
				lp.setMargins(0, 0, 0, 0);
				position = 5;
			} else {
				if (user != null) {
					imgView.setImageURI(Uri.parse(ImageUrlUtils
							.getFullUrl(user.getHeadUrl())));
				}
				lp.setMargins(0, 0, 0, 0);
			}
			view.setLayoutParams(lp);
			interestContainer.addView(view, position);
		} else if (0 == type) {
			if (interestContainer.getChildCount() > 0
					&& interestContainer.getChildCount() < 6) {
				interestContainer.removeViewAt(0);
			} else if (interestContainer.getChildCount() == 6) {
				// Example: interestNum 7, not collected. Slots 5 and 0 go, leaving four, then
				// users 4 and 5 fill slots 4 and 5, giving six avatars again.
				if (interestNum == 7) {
					interestContainer.removeViewAt(5);
					interestContainer.removeViewAt(0);
					if (isCollected) {
						addInterestView(1, users.get(5), 4);
						addInterestView(1, users.get(6), 5);
					} else {
						addInterestView(1, users.get(4), 4);
						addInterestView(1, users.get(5), 5);
					}
				} else if (interestNum > 7) {
					interestContainer.removeViewAt(0);
					if (isCollected) {
						addInterestView(1, users.get(5), 4);
					} else {
						addInterestView(1, users.get(4), 4);
					}
				} else {
					interestContainer.removeViewAt(0);
				}
			}
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage(12).sendToTarget();
			}
		});
	}

	public void setData(String name, List<User> users, boolean isCollected,
						long interestNum2) {
		this.interestNum = interestNum2;
		setInterestNum(interestNum2);
		this.isCollected = isCollected;
		if (isCollected) {
			wantGoImg.setImageResource(R.drawable.place_icon_collect);
			wantGoImg.setTag("1");
		} else {
			wantGoImg.setImageResource(R.drawable.place_icon_uncollect);
			wantGoImg.setTag("0");
		}
		// When collected, the loop moves the logged-in user to index 0, so their avatar comes
		// first.
		if (null != users && users.size() > 0) {
			if (isCollected && MyApplication.user!=null) {
				// move the current user to the front of the list
				int position = -1;
				for (int i = 0; i < users.size(); i++) {
					if (MyApplication.getUserId_2().longValue() == users.get(i)
							.getUserId().longValue()) {
						position = i;
						break;
					}
				}
				if (-1 != position) {
					if (position > 0) {
						User u = users.get(position);
						users.remove(position);
						users.add(0, u);
					}
				}
			}
			this.users = users;
			int length = users.size();
			// Example: eight users and interestNum 10. i runs from 5 to 0, each inserted at the
			// front, leaving users 0 to 5 in order; then the null call swaps slot 5 for the "more"
			// view.
			if (length > 6) {
				length = 5;
			} else {
				length = users.size() - 1;
			}
			for (int i = length; i >= 0; i--) {
				addInterestView(1, users.get(i), 0);
				if (0 == i) {
					if (interestNum2 > 6) {
						addInterestView(1, null, 0);
					}
				}
			}
		}
		titleTx.setText(name);
	}

	public void setInterestNum(long interestNum) {
		// A count of zero shows the default layout instead of the number.
		if (0 == interestNum) {
			numDefaultLayout.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.GONE);
		} else {
			wantGoNumTx.setText(interestNum + "");
			numDefaultLayout.setVisibility(View.GONE);
			numLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only 1 and 0 change anything, and the tag check skips the redraw when the state is
	 * unchanged; unlike a click, no Handler message is posted.
	 */
	public void setCollectState(Integer status) {
		if (status == 1) {
			if (!"1".equals(wantGoImg.getTag())) {
				wantGoImg.setImageResource(R.drawable.place_icon_collect);
				wantGoImg.setTag("1");
			}
		} else if (status == 0) {
			if (!"0".equals(wantGoImg.getTag())) {
				wantGoImg.setImageResource(R.drawable.place_icon_uncollect);
				wantGoImg.setTag("0");
			}
		}
	}

}
