package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.user.adapter.GoodsPackageAdapter;
import cn.pelderix.meetoftuhao.module.user.lists.TagGiftListFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

/**
 * 收到的礼物 of the user whose id the opener saved under "gift_userId" (my own when none).
 */
public class GiftActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_gift);
		TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
		titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "礼物");
		titleBar.backView.setOnClickListener(backClickListener);
		long userId = SharedPrefsUtil.loadAppLong("gift_userId");
		if (userId <= 0 && MyApplication.getUserId_2() != null) {
			userId = MyApplication.getUserId_2();
		}
		GoodsPackageAdapter adapter = new GoodsPackageAdapter(getSelf(), new PageList<Goods>(), new Handler());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.user_gift_list_rl, new TagGiftListFragment(adapter, userId, 0))
				.commitAllowingStateLoss();
	}
}
