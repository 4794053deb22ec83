/*
 * Lets the user pick a credit score on two rating bars, one for a negative range and one for a
 * positive range, and stores the result in the public stars field. Moving the first bar clears the
 * second and yields the first bar's rating minus five. Moving the second bar fills the first to
 * five and yields the second bar's rating. A shared syncing flag stops each bar's programmatic
 * reset from re-entering the other bar's listener. Only the cancel button gets a click handler
 * here.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.Logger;

public class CreditDialog extends Dialog {
	private View view;
	private Window window = null;
	private CancelClickListener clickListener;
	private TextView promptText,noText;

	public Button cancelButton, confirmButton;
	public RatingBar rating1Bar,rating2Bar;
	/**
	 * Null until either bar changes; after that it holds the last computed score.
	 */
	public Integer stars;
	/**
	 * True while one listener is setting the other bar's rating. That setRating call fires the
	 * other bar's listener, which returns at once instead of overwriting the user's choice.
	 */
	private boolean syncing = false;
	public CreditDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_date_creditdialog, null);
		setContentView(view);
		window = getWindow();
		// Width fills the screen and height wraps the content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		clickListener = new CancelClickListener();
		initViews();
	}

	void initViews() {
		cancelButton = (Button) view.findViewById(R.id.date_prompt_cancel_btn);
		cancelButton.setOnClickListener(clickListener);
		confirmButton = (Button) view.findViewById(R.id.date_prompt_confirm_btn);
		
		noText = (TextView) view.findViewById(R.id.date_credit_dialog_no_tx);
		// Hidden until a rating is picked, at which point it replaces the prompt text.
		noText.setVisibility(View.GONE);
		promptText= (TextView) view.findViewById(R.id.date_credit_dialog_promptb_tx);
		
		
		rating1Bar = (RatingBar) view.findViewById(R.id.date_credit1_ratingbar);
		rating2Bar = (RatingBar) view.findViewById(R.id.date_credit2_ratingbar);
		rating1Bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (syncing) return;
				syncing = true;
				// Without the syncing guard, this reset would trigger the second bar's listener.
				// That listener would set this bar back to 5 and discard the user's rating.
				rating2Bar.setRating(0);
				syncing = false;
				promptText.setVisibility(View.GONE);
				noText.setVisibility(View.VISIBLE);
				// The cast applies before the subtraction. A rating of 3.5 becomes 3, giving stars
				// of -2; a rating of 5 gives 0.
				stars=(int)rating1Bar.getRating()-5;
				noText.setText(stars+"星");
				Logger.d("111", rating1Bar.getRating()+"");
			}
		});
		rating2Bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (syncing) return;
				promptText.setVisibility(View.GONE);
				noText.setVisibility(View.VISIBLE);
				syncing = true;
				// 5 is the first-bar value that maps to a score of 0 under the minus-five rule
				// above.
				rating1Bar.setRating(5);
				syncing = false;
				// The rating is used as it is: a second-bar rating of 4 gives stars of 4.
				stars=(int)rating2Bar.getRating();
				noText.setText(stars+"星");
				Logger.d("222", rating2Bar.getRating()+"");
			}
		});
	}

	public class CancelClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Only the cancel id is handled; any other view using this listener is ignored.
			switch (view.getId()) {
			case R.id.date_prompt_cancel_btn:
				CreditDialog.this.dismiss();
				break;
			}
		}
	}
}
