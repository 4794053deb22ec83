/*
 * Shared top bar for the date-management screens, with a "published" tab, a "my dates" tab and a
 * back button. Each constructor call adds its hosting activity to one static list and registers a
 * lifecycle callback that removes that activity again when it is destroyed. A tab click starts the
 * matching list activity through startActivityClearTop. The back button finishes every activity
 * still in the list. Hosting screens should call selectTab first, so that clicking the tab already
 * shown does nothing.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyDateListActivity;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BaseClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:我的约会管理-发布的&我的约会公用bar
 */

public class DateManageTopBar extends BaseClickListener {

	/**
	 * Static, so all bar instances share it; activities are appended in the order their bars are
	 * built, and finish2 drains it.
	 */
	static List<Activity> activityStack = new ArrayList<Activity>();

	/*
	 * id of the currently selected tab; clicking it again does nothing
	 */
	public int checkedId = -1;
	public View rootView;

	/**
	 * 发布的按钮
	 */
	public RadioButton createBtn;

	/**
	 * 我的约会
	 */
	public RadioButton replyBtn;

	public RadioGroup radioGroup;

	/**
	 * 返回按钮
	 */
	public ImageView backImg;

	/**
	 * 红点
	 */
	public TextView newsTx;

	/**
	 * context must be an Activity, or the casts throw ClassCastException; contentView must contain
	 * the top_datemanage views used in initViews.
	 */
	public DateManageTopBar(Context context, View contentView) {
		super(context);
		activityStack.add((Activity) context);
		removeOnDestroy((Activity) context);
		this.rootView = contentView;
		initViews();
	}

	/**
	 * The callback is registered on the Application, so it sees every activity's destruction; the
	 * reference check keeps only the captured activity, and the callback unregisters itself so
	 * registrations do not pile up.
	 */
	private static void removeOnDestroy(final Activity activity) {
		activity.getApplication().registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity a, Bundle b) {
					}

					@Override
					public void onActivityStarted(Activity a) {
					}

					@Override
					public void onActivityResumed(Activity a) {
					}

					@Override
					public void onActivityPaused(Activity a) {
					}

					@Override
					public void onActivityStopped(Activity a) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity a, Bundle b) {
					}

					@Override
					public void onActivityDestroyed(Activity a) {
						if (a == activity) {
							activityStack.remove(a);
							a.getApplication().unregisterActivityLifecycleCallbacks(this);
						}
					}
				});
	}

	void initViews() {
		radioGroup = (RadioGroup) rootView
				.findViewById(R.id.top_datemanage_radioGroup);
		replyBtn = (RadioButton) rootView
				.findViewById(R.id.top_datemanage_replydate_btn);
		createBtn = (RadioButton) rootView
				.findViewById(R.id.top_datemanage_createdate_btn);
		backImg = (ImageView) rootView
				.findViewById(R.id.top_datemanage_back_img);
		newsTx = (TextView) rootView.findViewById(R.id.top_datemanage_news_tx);

		// Only the two buttons and the back image get this listener; the RadioGroup itself has
		// none.
		createBtn.setOnClickListener(this);
		replyBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);
	}

	/**
	 * Without this call checkedId stays -1, so clicking the current screen's own tab would start
	 * that activity again.
	 */
	public void selectTab(RadioButton button) {
		radioGroup.check(button.getId());
		checkedId = button.getId();
	}

	@Override
	public void onClick(View v) {
		// The back image id is never stored in checkedId, so a back click always gets past this
		// check.
		if (checkedId == v.getId()) {
			return;
		}
		if (v.getId() == R.id.top_datemanage_createdate_btn) {
			checkedId = v.getId();
			startActivityClearTop(CreateDateListActivity.class);
		} else if (v.getId() == R.id.top_datemanage_replydate_btn) {
			checkedId = v.getId();
			// Opening the replies tab resets the reply count of the red-point state before
			// navigating.
			MyApplication.redPointNews.setReplyNum(0);
			startActivityClearTop(ReplyDateListActivity.class);
		} else if (v.getId() == R.id.top_datemanage_back_img) {
			finish2();
		}
	}

	@Override
	public void finish2() {
		// Activities are finished in insertion order and the list is then cleared, so the later
		// destroy callbacks find nothing left to remove but still unregister themselves.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity currentActivity = activityStack.get(i);
			currentActivity.finish();
			Logger.d("-------name------", currentActivity.getClass().getName());
		}
		activityStack.clear();
	}
}
