package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicVideoPicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 一条视频或图片的全屏页。getSex() 为 0 是视频（地址在 address，封面 coverUrl），
 * 否则显示 pictures 里选中的那张（没有选中的就第一张）。
 */
@SuppressLint("ValidFragment")
public class VideoPicDetailFragment extends Fragment {
	private Dynamic dynamic;
	private int position;
	private String voidPicId;
	private TextureVideoView videoView;

	public VideoPicDetailFragment() {
	}

	public VideoPicDetailFragment(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("bundle_dynamic", dynamic);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (dynamic == null && savedInstanceState != null) {
			dynamic = (Dynamic) savedInstanceState.getSerializable("bundle_dynamic");
		}
		View root = inflater.inflate(R.layout.yh_dynamic_video_pic_detail, container, false);
		SimpleDraweeView image = (SimpleDraweeView) root.findViewById(R.id.video_pic_detail_img);
		videoView = (TextureVideoView) root.findViewById(R.id.video_pic_detail_video);
		final ImageView playButton = (ImageView) root.findViewById(R.id.video_pic_detail_play_img);
		final TextView progressText = (TextView) root.findViewById(R.id.video_pic_detail_progress_tx);
		final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.video_pic_detail_pb);
		root.findViewById(R.id.video_pic_detail_back_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof DynamicVideoPicDetailActivity) {
					((DynamicVideoPicDetailActivity) getActivity()).setDynamicsResult();
				}
				getActivity().finish();
			}
		});
		if (dynamic == null) return root;
		final boolean video = dynamic.getSex() != null && dynamic.getSex() == 0;
		playButton.setVisibility(video ? View.VISIBLE : View.GONE);
		if (video) {
			image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playButton.setVisibility(View.GONE);
					new VideoPlayer(dynamic.getAddress(), dynamic.getAddress() + position + "full").bindViews(progressText, videoView, progressBar);
				}
			});
		} else if (dynamic.getPictures() != null && !dynamic.getPictures().isEmpty()) {
			MultiPictureBean shown = dynamic.getPictures().get(0);
			for (MultiPictureBean p : dynamic.getPictures()) {
				if (p.isSelected()) {
					shown = p;
					break;
				}
			}
			image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(shown.getUrl())));
		} else {
			image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (videoView != null) videoView.release();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getVoidPicId() {
		return voidPicId;
	}

	public void setVoidPicId(String voidPicId) {
		this.voidPicId = voidPicId;
	}
}
