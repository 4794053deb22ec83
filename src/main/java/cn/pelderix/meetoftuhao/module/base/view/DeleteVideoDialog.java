/*
 * Shows a full-screen two-button prompt that ignores taps outside it. The cancel button only
 * dismisses, and the confirm button dismisses and then calls the ConfirmListener given to
 * setConfirmListener.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class DeleteVideoDialog extends Dialog{
	
	private Button cancelBtn,confirmBtn;
	private ButtonClickListener clickHandler;
	private View contentView;
	private Window window = null;
	private TextView promptTv;

	public DeleteVideoDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.yh_base_deletevideo, null);
        setContentView(contentView);
		// The full-screen flag plus the match-parent window layout make the dialog cover the whole
		// screen, status bar included.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		clickHandler = new ButtonClickListener();
		// clickHandler must exist before initViews, which attaches it to both buttons.
		initViews();
	}
	
	void initViews() {
		promptTv = (TextView) contentView.findViewById(R.id.date_prompt_prompt_tx);
		
		cancelBtn = (Button) contentView.findViewById(R.id.date_prompt_cancel_btn);
		cancelBtn.setOnClickListener(clickHandler);
		
		confirmBtn = (Button) contentView.findViewById(R.id.date_prompt_confirm_btn);
		confirmBtn.setOnClickListener(clickHandler);
	}
	

	public class ButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.date_prompt_cancel_btn:
					DeleteVideoDialog.this.dismiss();
					break;
					
				case R.id.date_prompt_confirm_btn:
					// Dismiss runs before the callback. setConfirmListener must be called before
					// confirm can be tapped, as listener is used without a null check.
					DeleteVideoDialog.this.dismiss();
					listener.onConfirm();
					break;

				default:
					break;
			}
		}
	}
	
	private ConfirmListener listener;
	public interface ConfirmListener{
		void onConfirm();
	}
	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
		
	}

}
