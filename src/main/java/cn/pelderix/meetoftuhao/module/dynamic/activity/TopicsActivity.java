/*
 * Shows a topic list inside a TopicFragment and opens DynamicTopicActivity once a topic is picked.
 * onCreate sets up the layout, makes the back row finish the activity and calls initTopicFragment.
 * The adapter gets this activity's handler, so a pick comes back as message 666, and updateAdapter
 * stores the topic before starting the next screen.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.TopicsPageAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.detail.TopicFragment;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

public class TopicsActivity extends BaseActivity {
	private PageList<Topics> topics = new PageList<Topics>();
	private TopicsPageAdapter topicAdapter;
	private TopicFragment topicFragment;
	private LinearLayout backLayout;

	private Topics selectedTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_topic_topic);
		backLayout=(LinearLayout)findViewById(R.id.topics_back_ly);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initTopicFragment();
	}

	protected void initTopicFragment() {
		// The adapter and the fragment get the same tag string. The handler passed here is the one
		// that receives selections.
		topicAdapter = new TopicsPageAdapter(getSelf(), topics, handler, "TopicsAdapter");
		topicFragment = new TopicFragment(topicAdapter,"TopicsAdapter");
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.topics_rl, topicFragment);
		trans.commitAllowingStateLoss();
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 666:
				// Message 666 carries the chosen Topics in obj and its list position in arg2.
				// Other codes are ignored.
				selectedTopic=(Topics)msg.obj;
				selectedPosition=msg.arg2;
				updateAdapter();
				break;

			default:
				break;
			}
		};
	};
	private int selectedPosition;
	private void updateAdapter(){
		// The topic id is held as a string and parsed here. A non-numeric id throws
		// NumberFormatException before anything is saved or started.
		SharedPrefsUtil.saveAppLong("newhome_topicsId", Long.parseLong(selectedTopic.getTopicId()));
		SharedPrefsUtil.saveAppString("newhome_topic_content", selectedTopic.getContent());
		startActivity2(DynamicTopicActivity.class);
	}
}
