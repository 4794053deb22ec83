/*
 * Shows an event details page with a back row that closes the activity and a question label that
 * shows or hides the details text on each tap.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

public class EventDetailsActivity extends BaseActivity{

	private LinearLayout returnLayout;
	private TextView detailsText;
	private TextView questionText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_main);
		returnLayout = (LinearLayout) findViewById(R.id.event_detail_return_ll);
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detailsText = (TextView) findViewById(R.id.event_detail_details_tv);
		questionText = (TextView) findViewById(R.id.event_detail_question_tv);
		questionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the tap
				// shows the details. Only a VISIBLE text is switched to GONE.
				if(detailsText.getVisibility() != View.VISIBLE){
					detailsText.setVisibility(View.VISIBLE);
				}else{
					detailsText.setVisibility(View.GONE);
				}
			}
		});
		
	}
}
