/*
 * Inflates one album row and fills it from an AlbumModel through bind, which sets the cover, name,
 * count and highlight. The cover goes to one of two image views: a Fresco drawee for JPEG files
 * within the size limit, or otherwise an ImageView loaded by Universal Image Loader. Each call
 * hides the unused view, so only one cover view shows after any call.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.AlbumModel;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import frame.image.FrescoHelper;
import frame.image.BitmapUtils;

/**
 * 相册封面条目的UI组件，用于相册列表
 *
 */
public class AlbumItem extends LinearLayout {
	private LinearLayout itemLayout;
	private SimpleDraweeView draweeThumb;
	private ImageView imageThumb;
	private TextView nameText;
	private TextView countText;
	
	public AlbumItem(Context context) {
		this(context, null);
	}

	/**
	 * defStyle is not passed on; this delegates to the two-argument constructor.
	 */
	public AlbumItem(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public AlbumItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.yh_base_choice_photo_album, this, true);
		itemLayout = (LinearLayout) findViewById(R.id.photo_album_item_ly);
		draweeThumb = (SimpleDraweeView) findViewById(R.id.photo_album_item_sdview);
		imageThumb = (ImageView) findViewById(R.id.photo_album_item_img);
		nameText = (TextView) findViewById(R.id.photo_album_item_name);
		countText = (TextView) findViewById(R.id.photo_album_item_num);
		// Caps the name at 0.618 of phoneInfo.width; for example, a width of 1080 gives 667 px
		// after the int cast.
		nameText.setMaxWidth((int)(MyApplication.phoneInfo.width*0.618));





	}
	
	

	public void setImage(String path, int size) {
		// path + "" turns a null path into the text "null", which fails the extension test. So a
		// null path never reaches toLowerCase and falls through to the ImageLoader branch.
		if (isSupportedImage(path + "")) {
			imageThumb.setVisibility(View.GONE);
			draweeThumb.setVisibility(View.VISIBLE);
			DraweeController controller = FrescoHelper.createController(draweeThumb, Uri.parse("file://" + path), size, size);
			draweeThumb.setController(controller);
		} else {
			draweeThumb.setVisibility(View.GONE);
			imageThumb.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://" + path, imageThumb);
		}
	}
	
	private boolean isSupportedImage(String path) {
		String lowerPath = path.toLowerCase();
		if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
			BitmapFactory.Options opt = BitmapUtils.readBitmapOptions(path);
			// If the header cannot be read, the file is still sent to Fresco.
			if (opt == null) {
				return true;
			} else {
				// Both sides must be at most phoneInfo.dpi; for example, with dpi 480 a 400x300
				// JPEG goes to Fresco and an 800x600 one goes to ImageLoader.
				if (opt.outWidth <= MyApplication.phoneInfo.dpi && opt.outHeight <= MyApplication.phoneInfo.dpi) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
	
	public void bind(AlbumModel album, int size) {
		setImage(album.getCoverPath(), size);
		setName(album.getName());
		setCount(album.getCount());
		setHighlighted(album.isSelected());
	}

	public void setName(CharSequence name) {
		nameText.setText(name);
	}

	public void setCount(int count) {
		// Renders a count of 12 as " ( 12 ) ".
		countText.setText(" ( " + count + " ) ");
	}

	/**
	 * Selected rows take the listview_selector color and others are set to white, so a row that
	 * loses selection drops the tint.
	 */
	public void setHighlighted(boolean highlighted) {
		if (highlighted) {
			itemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.listview_selector));
		} else {
			itemLayout.setBackgroundColor(Color.WHITE);
		}
	}
}
