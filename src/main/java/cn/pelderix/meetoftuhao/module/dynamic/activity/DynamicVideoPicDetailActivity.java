/*
 * Pages through a list of Dynamic items received as the serializable extra "dynamic", starting at
 * the index in extra "p" (default 0). Any video that VideoPlayer.currentPlayer is playing is
 * released on a page change and on pause. On a key press, the list, including entries changed by
 * replaceDynamic, is set as the OK result for the caller.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicPagerAdapter;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;

import java.util.ArrayList;

public class DynamicVideoPicDetailActivity extends BaseActivity{
	
	ViewPager pager;
	DynamicPagerAdapter adapter;
	ArrayList<Dynamic> dynamics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_dynamic_detail);
		
		pager = (ViewPager)findViewById(R.id.dynamic_detail_viewpage);
		dynamics = (ArrayList<Dynamic>) getIntent().getSerializableExtra("dynamic");
		int position = getIntent().getIntExtra("p", 0);
		
		adapter = new DynamicPagerAdapter(this, dynamics);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The player is released only while it is playing, so a video does not keep
				// playing on a page that is no longer shown.
				if (VideoPlayer.currentPlayer != null && VideoPlayer.currentPlayer.isPlaying()) {
					VideoPlayer.currentPlayer.release();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (VideoPlayer.currentPlayer != null && VideoPlayer.currentPlayer.isPlaying()) {
			VideoPlayer.currentPlayer.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set for every key, not only back, so a back press finishes with the
		// current list.
		setDynamicsResult();
		return super.onKeyDown(keyCode, event);
	}

	public void replaceDynamic(int position, Dynamic dynamic){
		// Replaces the item in place in the list that is later returned; position must be a valid
		// index.
		dynamics.set(position, dynamic);
	}
	public void setDynamicsResult() {
		Intent intent = new Intent();
		intent.putExtra("dynamic", dynamics);
		setResult(Activity.RESULT_OK, intent);
		
	}
}
