/*
 * Lets the user choose where a new head image comes from: a photo, the album or, after
 * showVideoOption, a video. Each option passes a fixed string ("photograph", "album" or "video")
 * to the SourceListener and then closes the dialog; cancel only closes it. initViews also shows a
 * warning row when the "openExamine" app preference is true or the global data config asks for it.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.cache.SharedPrefsUtil;

/**
 *@see 头像跳转对话框
 *
 */
public class HeadDialog extends Dialog {

	private View rootView;
	private RelativeLayout photographLayout, albumLayout,videoLayout;
	private LinearLayout warningLayout,cancelLayout;
	private View videoDivider;
	/**
	 * Must be set before any option is tapped, as each handler calls it directly.
	 */
	private SourceListener listener;
	private Window window = null;
	
	public interface SourceListener{
		void onSourceSelected(String sourceType);
	}
	
	public void setSourceListener(SourceListener listener){
		this.listener=listener;
	}

	public HeadDialog(Context context, int themeResId) {
		super(context, themeResId);
		// 设置点击dialog之外的地方取消dialog
		this.setCanceledOnTouchOutside(true);
		// 获取布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.yh_user_personaldetail_headdialog, null);
		// 设定对话框的内容视图
		setContentView(rootView);
		// 获得窗体
		window= getWindow();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, height of the content.
		window.setLayout(-1, -2);
		//初始化视图
		initViews();
		photographLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				//调用相应监听器方法
				listener.onSourceSelected("photograph");
				HeadDialog.this.dismiss();
			}
		});
		albumLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				//调用相应监听器方法
				listener.onSourceSelected("album");
				HeadDialog.this.dismiss();
			}
		});
		// 取消事件
		cancelLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				HeadDialog.this.dismiss();
			}
		});
		
	}
	
	/**
	 * Runs after setContentView, since findViewById searches the dialog's content view.
	 */
	void initViews() {
		photographLayout=(RelativeLayout) findViewById(R.id.personaldetail_editor_headdialog_photograph_rl);
		albumLayout=(RelativeLayout) findViewById(R.id.personaldetail_editor_headdialog_album_rl);
		cancelLayout=(LinearLayout) findViewById(R.id.personaldetail_editor_headdialog_cancel_ll);
		videoDivider=findViewById(R.id.personaldetail_editor_headdialog_video_vw);
		videoLayout=(RelativeLayout) findViewById(R.id.personaldetail_editor_headdialog_video_rl);
		warningLayout=(LinearLayout) findViewById(R.id.personaldetail_editor_headdialog_warning_ll);
		// dataConfig is checked for null first, so shouldShowWarning is only called when a config
		// is present.
		if(SharedPrefsUtil.loadAppBoolean("openExamine") || (MyApplication.dataConfig!=null && MyApplication.dataConfig.shouldShowWarning())){
	    	
	    	warningLayout.setVisibility(View.VISIBLE);
	    }else {
	    	warningLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The video row's click handler is attached here, not in the constructor, so the row reports
	 * "video" only after this has been called.
	 */
	public void showVideoOption(){
		videoDivider.setVisibility(View.VISIBLE);
		videoLayout.setVisibility(View.VISIBLE);
		videoLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				//调用相应监听器方法
				listener.onSourceSelected("video");
				HeadDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Hides only the row; the divider shown by showVideoOption keeps its visibility.
	 */
	public void hideVideoOption(){
		videoLayout.setVisibility(View.GONE);
	}

}
